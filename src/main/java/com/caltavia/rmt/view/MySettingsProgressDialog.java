/*
 * Builds bottom-anchored, full-width dialogs in the SettingsProgressDialog style, sized to fill
 * the screen below the status and title bars. Both factory methods store the new dialog in one
 * shared static field. Both setMessage overloads write into the message TextView of whichever
 * dialog was created last, which may not be the instance they are called on.
 */
package com.caltavia.rmt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.caltavia.rmt.R;
import com.caltavia.rmt.common.Settings;

public class MySettingsProgressDialog extends Dialog {
	/**
	 * Holds the most recently created dialog, and each factory call replaces it.
	 */
	private static MySettingsProgressDialog customProgressDialog = null;

	public MySettingsProgressDialog(Context context) {
		super(context);
	}

	public MySettingsProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static MySettingsProgressDialog createDialog(Context context) {
		customProgressDialog = new MySettingsProgressDialog(context,
				R.style.SettingsProgressDialog);
		customProgressDialog.setContentView(R.layout.my_settings_progress_layout);

		WindowManager.LayoutParams wmlp = customProgressDialog
				.getWindow().getAttributes();
		wmlp.width = WindowManager.LayoutParams.FILL_PARENT;
		// Screen height minus status-bar and title-bar heights, for example 1280 - 50 - 96 = 1134
		// pixels.
		wmlp.height = Settings.P_HEIGHT - Settings.STATUS_HEIGHT
				- Settings.TITLE_HEIGHT; // 设置窗口高度
		wmlp.gravity = Gravity.BOTTOM; // 设置重心
		customProgressDialog.setCanceledOnTouchOutside(false);
		return customProgressDialog;
	}

	/**
	 * Uses the same window setup as createDialog but sets no content view, so setMessage finds
	 * nothing unless the caller sets a view with the message id.
	 */
	public static MySettingsProgressDialog createNoContentDialog(Context context) {
		customProgressDialog = new MySettingsProgressDialog(context,
				R.style.SettingsProgressDialog);

		WindowManager.LayoutParams wmlp = customProgressDialog
				.getWindow().getAttributes();
		wmlp.width = WindowManager.LayoutParams.FILL_PARENT;
		wmlp.height = Settings.P_HEIGHT - Settings.STATUS_HEIGHT
				- Settings.TITLE_HEIGHT; // 设置窗口高度
		wmlp.gravity = Gravity.BOTTOM; // 设置重心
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
	 * Skips the update when no view has that id, and returns the shared dialog so calls can be
	 * chained.
	 */
	public MySettingsProgressDialog setMessage(String strMessage) {
		TextView tvMsg = (TextView) customProgressDialog
				.findViewById(R.id.message);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return customProgressDialog;
	}

	public MySettingsProgressDialog setMessage(int messageId) {
		TextView tvMsg = (TextView) customProgressDialog
				.findViewById(R.id.message);

		if (tvMsg != null) {
			// The int is treated as a string resource id, which the TextView resolves.
			tvMsg.setText(messageId);
		}

		return customProgressDialog;

	}

}
