/*
 * Builds the waiting dialog in two forms through static factories that store the newest instance
 * in a shared static field. createDialog uses the progress layout, centred, and ignores touches
 * outside it. createNoContentDialog sets no layout and sizes the window full-width at the bottom,
 * as tall as the screen minus the status and title heights. The message setters find their view
 * through the static field, so they act on the newest dialog.
 */
package com.caltavia.rmt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.caltavia.rmt.R;
import com.caltavia.rmt.common.Settings;

public class MyProgressDialogSmall extends Dialog {

	public MyProgressDialogSmall(Context context) {
		super(context);
	}

	public MyProgressDialogSmall(Context context, int theme) {
		super(context, theme);
	}

	private static MyProgressDialogSmall customProgressDialog = null;

	/**
	 * 得到自定义的WaitingDialog
	 */
	public static MyProgressDialogSmall createDialog(Context context) {

		customProgressDialog = new MyProgressDialogSmall(context,
				R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.my_progress_layout);
		// The window's own attributes object is edited in place to centre the dialog.
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		customProgressDialog.setCanceledOnTouchOutside(false);
		return customProgressDialog;
	}

	/**
	 * 创建一个没有内容的dialog
	 */
	public static MyProgressDialogSmall createNoContentDialog(Context context) {
		customProgressDialog = new MyProgressDialogSmall(context,
				R.style.CustomProgressDialog);
		WindowManager.LayoutParams lp = customProgressDialog.getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// e.g. 1920 - 60 - 120 gives a height of 1740.
		lp.height = Settings.P_HEIGHT - Settings.STATUS_HEIGHT - Settings.TITLE_HEIGHT;
		lp.gravity = Gravity.BOTTOM;
		customProgressDialog.setCanceledOnTouchOutside(false);
		return customProgressDialog;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (customProgressDialog == null) {
			return;
		}
	}

	/**
	 * 设置提示信息
	 */
	public MyProgressDialogSmall setMessage(String strMessage) {
		// If the view is absent, as in a dialog built without a layout, nothing changes and the
		// dialog is still returned.
		TextView message = (TextView) customProgressDialog
				.findViewById(R.id.message);

		if (message != null) {
			message.setText(strMessage);
		}

		return customProgressDialog;
	}
	
	/**
	 * 隐藏提示信息
	 */
	public MyProgressDialogSmall setMessageInvisible() {
		TextView message = (TextView) customProgressDialog
				.findViewById(R.id.message);

		if (message != null) {
			// GONE rather than INVISIBLE, so the hidden text also gives up its space in the
			// layout.
			message.setVisibility(View.GONE);
		}

		return customProgressDialog;
	}

	public MyProgressDialogSmall setMessage(int messageId) {
		TextView message = (TextView) customProgressDialog
				.findViewById(R.id.message);
		if (message != null) {
			message.setText(messageId);
		}
		return customProgressDialog;
	}
}
