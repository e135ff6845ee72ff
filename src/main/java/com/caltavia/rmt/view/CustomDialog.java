/*
 * Builds a confirmation dialog from one layout, with a title, a message and two buttons, placed
 * either near the bottom or in the centre. The static createDialog factory stores the new dialog
 * in a shared static field. Every instance setter then finds its views through that field, so the
 * setters act on the most recently created dialog. Placement lives in two static fields that
 * setDialogAboveView, setDialogCenterScreen or the raw setters fill in, and createDialog reads
 * them, so those calls must come before createDialog.
 */
package com.caltavia.rmt.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.caltavia.rmt.R;
import com.caltavia.rmt.common.Settings;

public class CustomDialog extends Dialog{
	/**
	 * Y offset copied into the window's layout params; being static, a value set for one dialog
	 * carries over to every later dialog until it is set again.
	 */
	private static int dialogPosition ;
	/**
	 * Gravity copied into the window's layout params, bottom unless changed, and shared by all
	 * later dialogs like dialogPosition.
	 */
	private static int dialogGravity = Gravity.BOTTOM;

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds the newest dialog; each createDialog call replaces it.
	 */
	private static CustomDialog customDialog = null;

	/**
	 * 得到自定义的progressDialog
	 */
	public static CustomDialog createDialog(Context context) {

		customDialog = new CustomDialog(context,
				R.style.CustomProgressDialog);
		customDialog.setContentView(R.layout.delete_device_dialog_layout);
		Window window = customDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Width is 85% of Settings.P_WIDTH, truncated; e.g. a P_WIDTH of 1080 gives 918.
		lp.width = (int) (Settings.P_WIDTH*0.85);
		customDialog.onWindowAttributesChanged(lp);
		customDialog.setCanceledOnTouchOutside(true);
		lp.y = dialogPosition;   //新位置Y坐标  
		lp.gravity = dialogGravity;
		return customDialog;
	}
	
	
	public static void setDialogPosition(int position){
		dialogPosition = position;
	}
	
	public static void setDialogGravity(int gravity){
		dialogGravity = gravity;
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (customDialog == null) {
			return;
		}

	}
	
	/**
	 * With bottom gravity, y counts up from the screen's bottom edge, so P_HEIGHT minus the view's
	 * top puts the dialog's bottom at the view's top; e.g. P_HEIGHT 1920 and a view top of 1500
	 * give 420.
	 */
	public static void setDialogAboveView(View view){
		
		int[] location = new int[2];
		view.getLocationOnScreen(location);  
		
		dialogGravity = Gravity.BOTTOM;
		dialogPosition = Settings.P_HEIGHT-location[1];
	}
	
	/**
	 * Centers the dialog: the y offset that setDialogAboveView left is cleared.
	 */
	public static void setDialogCenterScreen(){
		dialogGravity = Gravity.CENTER;
		dialogPosition = 0;
	}

	/**
	 * 设置提示信息
	 */
	public CustomDialog setMessage(String strMessage) {
		// The view is looked up on the static dialog, not on this; if the layout lacks
		// dialog_message, nothing changes and the dialog is still returned for chaining.
		TextView message = (TextView) customDialog
				.findViewById(R.id.dialog_message);

		if (message != null) {
			message.setText(strMessage);
		}

		return customDialog;
	}
	/**
	 * 设置提示信息的文字颜色
	 */
	public CustomDialog setMessageTextColor(int color) {
		TextView message = (TextView) customDialog
				.findViewById(R.id.dialog_message);

		if (message != null) {
			message.setTextColor(color);
		}

		return customDialog;
	}
	
	/**
	 * 设置提示信息
	 */
	public CustomDialog setMessage(int messageId) {
		TextView message = (TextView) customDialog
				.findViewById(R.id.dialog_message);
		if (message != null) {
			message.setText(messageId);
		}
		return customDialog;
	}

	/**
	 * 设置提示信息居中/居左
	 */
	public CustomDialog setMessageGravity(int gravity) {
		TextView message = (TextView) customDialog
				.findViewById(R.id.dialog_message);
		if (message != null) {
			message.setGravity(gravity);
		}
		return customDialog;
	}
	
	/**
	 * 设置标题
	 */
	public CustomDialog setDialogTitle(int titleId) {
		TextView title = (TextView) customDialog
				.findViewById(R.id.dialog_title);
		if (title != null) {
			title.setText(titleId);
		}
		return customDialog;
	}
	
	
	public void setLeftButtonClick(View.OnClickListener onClickListener){
		// Unlike the message setters there is no null check, so the layout must contain
		// btn_delete.
		Button yes = (Button)customDialog.findViewById(R.id.btn_delete);
		yes.setOnClickListener(onClickListener);
	}
	
	public void setLeftButtonBackground(int color){
		Button yes = (Button)customDialog.findViewById(R.id.btn_delete);
		yes.setBackgroundColor(color);
	}
	
	public void setRightButtonClick(View.OnClickListener onClickListener){
		Button no = (Button)customDialog.findViewById(R.id.btn_cancel);
		no.setOnClickListener(onClickListener);
	}
	
	/**
	 * btnText is a string resource id, not literal text.
	 */
	public void setLeftButtonTextAndClick(int btnText,View.OnClickListener onClickListener){
		Button yes = (Button)customDialog.findViewById(R.id.btn_delete);
		yes.setText(btnText);
		yes.setOnClickListener(onClickListener);
	}
	
	public void setRightButtonTextAndClick(int btnText,View.OnClickListener onClickListener){
		Button no = (Button)customDialog.findViewById(R.id.btn_cancel);
		no.setText(btnText);
		no.setOnClickListener(onClickListener);
	}
}
