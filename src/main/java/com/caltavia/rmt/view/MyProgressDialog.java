/*
 * Builds dialogs in the CustomProgressDialog style through two static factories, which also keep
 * the newest dialog in a static field. createDialog gives a centred box with my_progress_layout.
 * createNoContentDialog gives a blank sheet anchored at the bottom. The setMessage methods look up
 * R.id.message in that newest dialog and return it, so calls can chain.
 */
package com.caltavia.rmt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.caltavia.rmt.R;
import com.caltavia.rmt.common.Settings;

public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context) {
		super(context);
	}

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds only the last created dialog; the message setters act on it, not on the object they
	 * are called on.
	 */
	private static MyProgressDialog customProgressDialog = null;

	/**
	 * 得到自定义的WaitingDialog
	 */
	public static MyProgressDialog createDialog(Context context) {
		// Replaces the static, so after a second create, setMessage reaches the newer dialog even
		// when called on the older one.
		customProgressDialog = new MyProgressDialog(context,
				R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.my_progress_layout);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		// Only outside touches are blocked; the back key can still cancel the dialog.
		customProgressDialog.setCanceledOnTouchOutside(false);
		return customProgressDialog;
	}

	/**
	 * 创建一个没有内容的dialog
	 */
	public static MyProgressDialog createNoContentDialog(Context context) {
		// No content view, so setMessage finds no message view and changes nothing.
		customProgressDialog = new MyProgressDialog(context,
				R.style.CustomProgressDialog);
		WindowManager.LayoutParams lp = customProgressDialog.getWindow().getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Covers the screen below the status and title bars.
		lp.height = Settings.P_HEIGHT - Settings.STATUS_HEIGHT - Settings.TITLE_HEIGHT;
		// With a 1920 px screen, a 60 px status bar and a 150 px title bar, the sheet is 1710 px
		// tall and sits at the bottom.
		lp.gravity = Gravity.BOTTOM;
		customProgressDialog.setCanceledOnTouchOutside(false);
		return customProgressDialog;
	}

	/**
	 * 设置提示信息
	 */
	public MyProgressDialog setMessage(String strMessage) {
		// A create method must have run first, since the static is read without a null check.
		TextView message = (TextView) customProgressDialog
				.findViewById(R.id.message);
		if (message != null) {
			message.setText(strMessage);
		}
		return customProgressDialog;
	}

	public MyProgressDialog setMessage(int messageId) {
		TextView message = (TextView) customProgressDialog
				.findViewById(R.id.message);
		if (message != null) {
			// Takes a string resource id, not a number to print.
			message.setText(messageId);
		}
		return customProgressDialog;
	}
}
