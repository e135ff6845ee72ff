/*
 * Lets the user enter a Wi-Fi name and password and sends them to a nearby device through the
 * BroadLink smart-config library, then opens the device list when the library reports success. On
 * each resume, checkWifi fills the name from the current connection and the password from a
 * per-network store. Pressing Connect locks the form and starts ConfigWiFi, and the library's
 * callback unlocks it through resetConfigPage. The title bar's AP-config button opens a dialog
 * that leads to WifiExpertConfigActivity instead.
 */
package com.caltavia.rmt.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.broadlinkconfig.BroadLinkConfig;
import cn.com.broadlink.broadlinkconfig.BroadLinkConfigResultListener;

import com.caltavia.rmt.R;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.view.CustomDialog;

import java.io.UnsupportedEncodingException;

public class AddDeviceActivity extends TitleActivity {

	private EditText wifiNameText;
	private EditText wifiPasswordText;
	private CheckBox mShowPasswordCheckBox;
	private ImageView wifiImg;
	private ProgressBar wifiLoadingImg;
	private Button connectBtn;
	private Button needHelpBtn;
	private ImageView helpArrowImg;
	private Button welcomeBtn;
	private TextView welcomeText;
	/**
	 * Holds the network name from the current connection, set by checkWifi, or the typed name, set
	 * by ConfigWiFi; it is also the key for the saved password.
	 */
	private String mSSID;
	private TextView upTextView;
	private BroadLinkConfig mBroadLinkConfig;
	/**
	 * The "shared_wifi" preferences map each network name to the last password sent for it.
	 */
	private SharedPreferences mWifiSharedPreferences;
	private CustomDialog customDialog;
	private TextView checkWifiDetailsText;
	private TextView lookingforEgoText;
	private SettingUnit mSettingUnit;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config_layout);
		mSettingUnit = new SettingUnit(this);

		setLeftMenuButtonInvisible();
		setRightMenuButtonInvisible();
		setReturnButtonVisible();
		setApConfigButtonVisible();
		setTitle(R.string.add_more);
		setTitleBackgroundColor(getResources().getColor(R.color.green_setting));

		mBroadLinkConfig = new BroadLinkConfig(this);
		mWifiSharedPreferences = getSharedPreferences("shared_wifi",
				Context.MODE_PRIVATE);
		// 锁定软件盘的弹出方式
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		findView();
		setListener();
	}

	@Override
	protected void onResume() {
		// The form is refilled on every resume, not only on creation, so a network change made in
		// system settings shows up on return.
		super.onResume();
		checkWifi();
	}

	private void findView() {
		checkWifiDetailsText = (TextView) findViewById(R.id.check_your_wifi_details_text);
		lookingforEgoText = (TextView) findViewById(R.id.looking_for_ego_smartplugs_txt);
		wifiNameText = (EditText) findViewById(R.id.wifi_name);
		wifiPasswordText = (EditText) findViewById(R.id.wifi_password);
		mShowPasswordCheckBox = (CheckBox) findViewById(R.id.show_password_check_box);
		wifiImg = (ImageView) findViewById(R.id.config_wifi_img);
		wifiLoadingImg = (ProgressBar) findViewById(R.id.config_wifi_img_loading);
		connectBtn = (Button) findViewById(R.id.btn_connect);
		needHelpBtn = (Button) findViewById(R.id.btn_need_help);
		welcomeBtn = (Button) findViewById(R.id.btn_welcome);
		helpArrowImg =(ImageView) findViewById(R.id.help_arrow);
		welcomeText = (TextView)findViewById(R.id.welcome_text);
		upTextView = (TextView) findViewById(R.id.config_up_textview);
	}

	private void setListener() {
		setApConfigButtonOnclick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// upTextView is visible only while the AP-config dialog is open; each way of
				// closing the dialog hides it again.
				upTextView.setVisibility(View.VISIBLE);
				CustomDialog.setDialogCenterScreen();
				customDialog = CustomDialog.createDialog(AddDeviceActivity.this);

				customDialog.setMessage(R.string.ap_config_info);
				// The language value "iw" gets right-aligned dialog text; every other language
				// gets left alignment.
				if (mSettingUnit.getLanguageValue().equals("iw")) {
					customDialog.setMessageGravity(Gravity.RIGHT);
				} else {
					customDialog.setMessageGravity(Gravity.LEFT);
				}
				customDialog.setDialogTitle(R.string.ap_connect);
				customDialog
						.setLeftButtonBackground(getResources().getColor(R.color.green_setting));
				customDialog.setLeftButtonTextAndClick(R.string.ok,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								customDialog.dismiss();
								upTextView.setVisibility(View.GONE);
								Intent intent = new Intent();
								intent.setClass(AddDeviceActivity.this,
										WifiExpertConfigActivity.class);
								startActivity(intent);
							}
						});
				customDialog.setRightButtonClick(new OnClickListener() {

					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						upTextView.setVisibility(View.GONE);

					}
				});
				customDialog
						.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								// Back closes the dialog and hides upTextView, but returning false
								// still lets the dialog handle the key itself.
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									customDialog.dismiss();
									upTextView.setVisibility(View.GONE);

								}
								return false;
							}
						});
				customDialog.setCanceledOnTouchOutside(false);
				customDialog.show();
			}
		});

		connectBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the form into its waiting state before configuration starts;
				// resetConfigPage undoes each of these changes when the library reports a result.
				checkWifiDetailsText.setVisibility(View.GONE);
				lookingforEgoText.setVisibility(View.VISIBLE);
				wifiImg.setVisibility(View.GONE);
				wifiLoadingImg.setVisibility(View.VISIBLE);
				wifiNameText.setEnabled(false);
				wifiPasswordText.setEnabled(false);
				connectBtn.setEnabled(false);
				welcomeBtn.setEnabled(false);
				ConfigWiFi();
			}
		});

		mShowPasswordCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Changing the input type moves the caret, so the selection below puts
							// it back at the end of the text.
							wifiPasswordText
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							wifiPasswordText
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}

						wifiPasswordText.setSelection(wifiPasswordText
								.getText().length());
					}
				});

		needHelpBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddDeviceActivity.this, FAQActivity.class);
				startActivity(intent);
			}
		});
		
		welcomeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the welcome button and text for the help button and turns the arrow
				// downward; nothing in this class reverses it.
				needHelpBtn.setVisibility(View.VISIBLE);
				welcomeBtn.setVisibility(View.GONE);
				helpArrowImg.setBackgroundResource(R.drawable.settings_arrow_down);
				welcomeText.setVisibility(View.GONE);
			}
		});
		
	}

	/**
	 * Saves the typed password under the typed name first, so the next checkWifi on the same
	 * network fills it back in. It then encodes both values as GB2312 bytes and starts smart
	 * config with a 60-second timeout.
	 */
	private void ConfigWiFi() {
		mSSID = wifiNameText.getText().toString();
		SharedPreferences.Editor editor = mWifiSharedPreferences.edit();
		editor.putString(mSSID, wifiPasswordText.getText().toString());
		editor.commit();

		byte[] ssidByte = null;
		byte[] passwordByte = null;

		try {
			ssidByte = mSSID.getBytes("gb2312");
			passwordByte = wifiPasswordText.getText().toString()
					.getBytes("gb2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// timeout 为命令超时时间，单位是秒
		mBroadLinkConfig.BroadLinkSmartconfigV2(ssidByte, passwordByte, 60);
		// The result listener is set after the start call. Result 0 returns to the form, shows a
		// success toast and replaces this screen with DeviceListActivity. Result 1 only unlocks
		// the form, and any other value leaves it locked.
		mBroadLinkConfig
				.setSmartConfgiCallbackListener(new BroadLinkConfigResultListener() {

					public void configResultCallBack(int result) {
						switch (result) {
						case 0:
							// runOnUiThread hands the view updates to the UI thread, whatever
							// thread the library uses for the callback.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									resetConfigPage();
									Toast.makeText(AddDeviceActivity.this,
											R.string.connect_success,
											Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
									intent.setClass(AddDeviceActivity.this,
											DeviceListActivity.class);
									startActivity(intent);
									finish();
								}
							});

							break;
						case 1:
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									resetConfigPage();

								}
							});

							break;
						}
					}
				});
	}

	private void resetConfigPage() {
		checkWifiDetailsText.setVisibility(View.VISIBLE);
		lookingforEgoText.setVisibility(View.GONE);
		wifiImg.setVisibility(View.VISIBLE);
		wifiLoadingImg.setVisibility(View.GONE);
		wifiNameText.setEnabled(true);
		wifiPasswordText.setEnabled(true);
		connectBtn.setEnabled(true);
		needHelpBtn.setEnabled(true);
		welcomeBtn.setEnabled(true);

	}

	public void checkWifi() {

		// get the wifi name
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Cleared first, so if reading the connection throws, the name stays an empty string.
		mSSID = "";
		try {
			// 获取当前wifi
			WifiInfo CurInfo = wifi.getConnectionInfo();
			String CurInfoStr = CurInfo.toString() + "";
			// getSSID() may return the name wrapped in double quotes, as in "Home". If so, or if that
			// exact string does not appear in the info text, every double quote is removed, giving Home.
			// A null result throws here and lands in the catch.
			String CurSsidStr = CurInfo.getSSID().toString() + "";
			if (CurInfoStr.contains(CurSsidStr) && !CurSsidStr.startsWith("\"")) {
				mSSID = CurSsidStr;
			} else {
				CurSsidStr = CurSsidStr.replaceAll("\"", "");
				mSSID = CurSsidStr + "";
			}
		} catch (Exception e) {

		}

		// Only a name containing a character outside printable ASCII falls back to the hint. An
		// empty name passes checkSSID and is set as empty text.
		if (!checkSSID(mSSID)) {
			wifiNameText.setHint(R.string.my_wifi_network);
		} else {
			wifiNameText.setText(mSSID);
		}

		// With no saved entry this gets null, which a TextView shows as empty text.
		wifiPasswordText

		.setText(mWifiSharedPreferences.getString(mSSID,

		null));

		wifiPasswordText
				.requestFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// An empty password field opens the keyboard on it so the user can type. A filled one
		// hides the keyboard, since Connect can be pressed right away.
		if (wifiPasswordText.getText().toString().equals("")) {
			InputMethodManager inputManager = (InputMethodManager) wifiPasswordText
					.getContext().getSystemService(

							Context.INPUT_METHOD_SERVICE);

			inputManager.showSoftInput(wifiPasswordText, 0);
		} else {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}

	/**
	 * Scans from the last character back and returns false at the first code below 0x20 or above
	 * 0x7e. For example, "Home" passes, and a name with an accented letter fails. An empty string
	 * returns true.
	 */
	public boolean checkSSID(String ssid) {
		int len = ssid.length();
		while (--len >= 0) {
			int ch = ssid.charAt(len);
			if (ch < (byte) 0x20 || ch > (byte) 0x7e)
				return false;
		}
		return true;

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch outside both text fields hides the keyboard. The event is always passed on, so
		// buttons and other views still get it.
		if (isTouchOutOfView(wifiNameText, ev)
				&& isTouchOutOfView(wifiPasswordText, ev)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the view's window position and size. For a field at x 40 with
	 * width 200, a touch at x 250 counts as outside.
	 */
	private boolean isTouchOutOfView(View view, MotionEvent event) {
		int viewLocationArray[] = new int[2];
		view.getLocationInWindow(viewLocationArray);
		return event.getX() < viewLocationArray[0]
				|| event.getX() > viewLocationArray[0] + view.getWidth()
				|| event.getY() < viewLocationArray[1]
				|| event.getY() > viewLocationArray[1] + view.getHeight();
	}
}
