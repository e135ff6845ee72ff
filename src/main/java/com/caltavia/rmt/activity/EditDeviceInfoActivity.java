/*
 * Shows and edits one device's name, location, lock flag and icon, and can read and force-update
 * its firmware. onCreate takes the current device from the application, binds the views, fills
 * them from that device and asks the device for its firmware version; a successful reply reveals
 * the update control and stores the version. Name and location each switch between a label and an
 * edit box. Save checks whichever one is visible, sends the name and location joined by a slash
 * together with the lock state, and writes them back to the shared device object and the database
 * only after the device confirms. Force update sends a firmware URL picked from the stored
 * firmware number, then polls the device in a background task until its version reaches the one
 * the server publishes.
 */
package com.caltavia.rmt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.V2VersionInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.BitmapUtil;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.udp.AsyncTaskCallBack;
import com.caltavia.rmt.udp.ErrCodeParseUnit;
import com.caltavia.rmt.udp.NewModuleNetUnit;
import com.caltavia.rmt.udp.OrderUnit;
import com.caltavia.rmt.udp.ResultCode;
import com.caltavia.rmt.view.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 编辑设备信息
 * 
 */
public class EditDeviceInfoActivity extends TitleActivity {
	/**
	 * Shared parser instance that builds the outgoing command bytes and decodes the version
	 * replies.
	 */
	private BLNetworkDataParse mBlNetworkDataParse;

	private ImageView selectIcon;// 选择图标
	private LinearLayout editIconLayout;// 图标布局
	private TextView deviceNameTextView;// 设备名称
	private EditText deviceNameEditText;// 设备名称编辑框
	private TextView editDeviceName;
	private TextView locationTextView;// 位置
	private EditText locationEditText;// 位置编辑框
	private TextView deviceMacTextView;// 设备MAC地址
	private TextView lockInfoTextView;// 锁定提示
	private TextView updateView;// 固件提示
	private TextView firmwareVersion;// 固件版本
	private TextView editLocation;
	private ImageView lockImg;
	private Button btnSave;// 保存按钮
	private ProgressBar updateProgressBar;
	/**
	 * The same object the application holds, so edits saved here are seen by other screens without
	 * reloading.
	 */
	private ManageDevice mControlDevice;// 当前设备
	/**
	 * Lock state chosen on screen; it is sent on save and copied into mControlDevice only after
	 * the device accepts it.
	 */
	private int mDeviceLock;// 设备锁定状态
	private ManageDeviceDao manaDeviceDao;
	private NewModuleNetUnit mNewModuleNetUnit;
	/**
	 * Replaced by each successful version read; a parse that returns null leaves it null here.
	 */
	private V2VersionInfo mV2VersionInfo = new V2VersionInfo();// 固件版本

	/**
	 * Firmware URLs chosen in forceUpdate by the number parsed from the stored firmware string.
	 */
	private String UPDATE_URL_V22 = "http://firmware.example/soft/sp2_a.bin";
	private String UPDATE_URL_V23_V24_V25 = "http://firmware.example/soft/sp2_b.bin";

	private String UPDATE_URL = "http://firmware.example/soft/sp2.bin";
	/**
	 * Separate from manaDeviceDao; ForceUpdateTask creates a new one on every successful update.
	 */
	private ManageDeviceDao manageDeviceDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_device_info_layout);
		mControlDevice = CaltaviaApplication.mControlDevice;
		setLeftMenuButtonInvisible();
		setRightMenuButtonInvisible();

		setReturnButtonVisible();
		setTitle(R.string.set_up_appliance);
		setTitleBackgroundColor(getResources().getColor(R.color.green_setting));
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mNewModuleNetUnit = new NewModuleNetUnit();
		findView();
		setListener();
		initView();
		// Shows the last stored firmware string at once, before the live query in getDeviceVersion
		// answers.
		if (mControlDevice != null && mControlDevice.getDeviceFirmware() != null) {
			firmwareVersion.setText(mControlDevice.getDeviceFirmware());
		}
		getDeviceVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so an icon picked in EditDeviceIconActivity shows when the
		// user comes back. The file is named after the device MAC, with a .png extension, in the
		// icon folder.
		File fileIcon = new File(Settings.DEVICE_ICON_PATH + File.separator + mControlDevice.getDeviceMac() + ".png");
		if (fileIcon.exists()) {
			Bitmap iconBitmap = BitmapUtil.getBitmapFromFile(fileIcon);
			selectIcon.setImageBitmap(iconBitmap);
		} else {
			selectIcon.setImageResource(R.drawable.left_menu_settings_nomal);
		}

	}

	private void findView() {
		selectIcon = (ImageView) findViewById(R.id.select_icon_img);
		editIconLayout = (LinearLayout) findViewById(R.id.edit_icon_layout);
		deviceNameTextView = (TextView) findViewById(R.id.device_name_text_view);
		deviceNameEditText = (EditText) findViewById(R.id.device_name_edit_text);
		editDeviceName = (TextView) findViewById(R.id.edit_device_name);
		locationTextView = (TextView) findViewById(R.id.location_text_view);
		locationEditText = (EditText) findViewById(R.id.location_edit_text);
		editLocation = (TextView) findViewById(R.id.edit_location_name);
		deviceMacTextView = (TextView) findViewById(R.id.mac_address_text_view);
		lockInfoTextView = (TextView) findViewById(R.id.lock_info_text_view);
		lockImg = (ImageView) findViewById(R.id.lock_btn);
		updateView = (TextView) findViewById(R.id.update_view);
		updateProgressBar = (ProgressBar) findViewById(R.id.update_progressbar);
		firmwareVersion = (TextView) findViewById(R.id.firmware_software_version);
		btnSave = (Button) findViewById(R.id.btn_save_edit);
	}

	private void setListener() {
		editIconLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EditDeviceInfoActivity.this, EditDeviceIconActivity.class);
				startActivity(intent);
			}
		});
		editDeviceName.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Swaps the label for an empty edit box and opens the keyboard on it;
				// dispatchTouchEvent swaps back if the box is left empty.
				deviceNameTextView.setVisibility(View.GONE);
				deviceNameEditText.setVisibility(View.VISIBLE);
				deviceNameEditText.setText("");
				deviceNameEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) deviceNameEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(deviceNameEditText, 0);

			}
		});

		editLocation.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				locationTextView.setVisibility(View.GONE);
				locationEditText.setVisibility(View.VISIBLE);
				locationEditText.setText("");
				locationEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) locationEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(locationEditText, 0);

			}
		});
		lockImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only flips the pending state and its picture; nothing reaches the device until
				// save.
				if (mDeviceLock == OrderUnit.DEVICE_LOCK_ON) {
					mDeviceLock = OrderUnit.DEVICE_LOCK_OFF;
					lockImg.setBackgroundResource(R.drawable.lock_off);
					lockInfoTextView.setText(R.string.lock_appliance);
				} else {
					mDeviceLock = OrderUnit.DEVICE_LOCK_ON;
					lockImg.setBackgroundResource(R.drawable.lock_on);
					lockInfoTextView.setText(R.string.appliance_locked);
				}
			}
		});
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks only the visible widget of each pair. A location label still showing the
				// "not defined" text also blocks the save, so a device with no location must get
				// one typed in.
				if (deviceNameTextView.getVisibility() == View.VISIBLE && deviceNameTextView.getText().toString().trim().length() == 0) {
					Toast.makeText(EditDeviceInfoActivity.this, R.string.msg_write_name, Toast.LENGTH_SHORT).show();
				} else if (deviceNameEditText.getVisibility() == View.VISIBLE && deviceNameEditText.getText().toString().trim().length() == 0) {
					Toast.makeText(EditDeviceInfoActivity.this, R.string.msg_write_name, Toast.LENGTH_SHORT).show();
				} else if (locationTextView.getVisibility() == View.VISIBLE && ((locationTextView.getText().toString().trim().length() == 0) || locationTextView.getText().toString().equals(getString(R.string.not_defined)))) {
					Toast.makeText(EditDeviceInfoActivity.this, R.string.msg_write_location, Toast.LENGTH_SHORT).show();
				} else if (locationEditText.getVisibility() == View.VISIBLE && locationEditText.getText().toString().trim().length() == 0) {
					Toast.makeText(EditDeviceInfoActivity.this, R.string.msg_write_location, Toast.LENGTH_SHORT).show();
				} else {
					submitEdit();
				}
			}
		});
		updateView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				forceUpdate(mControlDevice);
			}
		});
	}

	private void forceUpdate(ManageDevice manageDevice) {
		byte[] urlbyte = null;
		try {
			// Drops the first character and parses the rest: a stored string such as "x23" gives
			// 23 and selects the second URL, and any number other than 22 to 25 falls through to
			// the general URL.
			int version = Integer.parseInt(manageDevice.getDeviceFirmware().substring(1));
			if (version == 22) {
				urlbyte = UPDATE_URL_V22.getBytes("utf-8");
			} else if (version == 23 || version == 24 || version == 25) {
				urlbyte = UPDATE_URL_V23_V24_V25.getBytes("utf-8");
			} else {
				urlbyte = UPDATE_URL.getBytes("utf-8");
			}
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		// The command is built from the URL bytes and sent by ForceUpdateTask, not by the network
		// unit.
		byte[] forceUpdateBytes = mBlNetworkDataParse.v2SetForceUpdate(urlbyte);
		new ForceUpdateTask(manageDevice).execute(forceUpdateBytes);
	}

	private void submitEdit() {

		byte[] nameByte = null;

		try {

			if (deviceNameTextView.getVisibility() == View.VISIBLE) {
				if (locationTextView.getVisibility() == View.VISIBLE) {
					// Name and location go to the device as one UTF-8 string, for example "Lamp"
					// and "Kitchen" become "Lamp/Kitchen".
					nameByte = (deviceNameTextView.getText().toString() + "/" + locationTextView.getText().toString()).getBytes("utf-8");
				} else if (locationEditText.getVisibility() == View.VISIBLE) {
					nameByte = (deviceNameTextView.getText().toString() + "/" + locationEditText.getText().toString()).getBytes("utf-8");
				}
			} else if (deviceNameEditText.getVisibility() == View.VISIBLE) {
				if (locationTextView.getVisibility() == View.VISIBLE) {
					nameByte = (deviceNameEditText.getText().toString() + "/" + locationTextView.getText().toString()).getBytes("utf-8");
				} else if (locationEditText.getVisibility() == View.VISIBLE) {
					nameByte = (deviceNameEditText.getText().toString() + "/" + locationEditText.getText().toString()).getBytes("utf-8");
				}
			}

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		BLDeviceInfo blDeviceInfo = new BLDeviceInfo();
		blDeviceInfo.deviceLock = mDeviceLock;
		blDeviceInfo.deviceName = nameByte;
		byte[] sendData = mBlNetworkDataParse.BLSetV2DeviceInfoBytes(blDeviceInfo);
		mNewModuleNetUnit.sendData(mControlDevice, sendData, new AsyncTaskCallBack() {
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				// The dialog is created here, so onPostExecute relies on onPreExecute having run
				// first.
				myProgressDialog = MyProgressDialog.createDialog(EditDeviceInfoActivity.this);
				myProgressDialog.setMessage(R.string.saving);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData != null) {
					if (resultData.resultCode == ResultCode.SUCCESS) {
						// The text is read again from whichever widget is visible at reply time,
						// so the local copy matches what was sent only if the user has not changed
						// the fields meanwhile.
						if (deviceNameTextView.getVisibility() == View.VISIBLE) {
							mControlDevice.setDeviceName(deviceNameTextView.getText().toString());
						} else if (deviceNameEditText.getVisibility() == View.VISIBLE) {
							mControlDevice.setDeviceName(deviceNameEditText.getText().toString());
						}
						if (locationTextView.getVisibility() == View.VISIBLE) {
							mControlDevice.setLocation(locationTextView.getText().toString());
						} else if (locationEditText.getVisibility() == View.VISIBLE) {
							mControlDevice.setLocation(locationEditText.getText().toString());
						}

						mControlDevice.setDeviceLock(mDeviceLock);
						try {
							ManageDeviceDao dao = new ManageDeviceDao(getHelper());
							dao.createOrUpdate(mControlDevice);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent();
						// Lets the calling screen know the device was changed before this one
						// closes.
						EditDeviceInfoActivity.this.setResult(RESULT_OK, intent);
						back();
					} else {
						// A non-success code is turned into a readable message; a null result
						// means no reply at all.
						CommonUnit.toastShow(EditDeviceInfoActivity.this, ErrCodeParseUnit.parser(EditDeviceInfoActivity.this, resultData.resultCode));
					}
				} else {
					CommonUnit.toastShow(EditDeviceInfoActivity.this, R.string.err_network);
				}

			}
		});
	}

	// 获取设备固件版本
	private void getDeviceVersion() {
		// Called before the query is sent.
		mNewModuleNetUnit.setTimeOut(5, 10);
		mNewModuleNetUnit.sendData(mControlDevice, mBlNetworkDataParse.v2GetDeviceVersionInfo(), new AsyncTaskCallBack() {
			@Override
			public void onPreExecute() {
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				if (resultData != null) {
					if (resultData.resultCode == ResultCode.SUCCESS) {
						mV2VersionInfo = mBlNetworkDataParse.v2DeviceVersionParse(resultData.data);
						if (mV2VersionInfo != null) {

							// The update control stays hidden until the version has been read, so
							// a force update is offered only for a device that answered.
							updateView.setVisibility(View.VISIBLE);
							firmwareVersion.setText(getString(R.string.format_firmware_version, mV2VersionInfo.localVersion));
							try {
								if (manaDeviceDao == null) {
									manaDeviceDao = new ManageDeviceDao(getHelper());
								}
								// The same formatted text shown on screen is stored as the
								// firmware string that forceUpdate later parses.
								mControlDevice.setDeviceFirmware(getString(R.string.format_firmware_version, mV2VersionInfo.localVersion));
								manaDeviceDao.createOrUpdate(mControlDevice);
							} catch (SQLException e) {
								e.printStackTrace();
							}
						}
					} else {
						CommonUnit.toastShow(EditDeviceInfoActivity.this, ErrCodeParseUnit.parser(EditDeviceInfoActivity.this, resultData.getResultCode()));
					}
				} else {
					CommonUnit.toastShow(EditDeviceInfoActivity.this, R.string.err_network);
				}
			}
		});
	}

	private void initView() {
		deviceNameTextView.setText(mControlDevice.getDeviceName());
		// A blank location shows the "not defined" text on the label and leaves the edit box
		// empty.
		if (mControlDevice.getLocation().trim().length() == 0) {
			locationTextView.setText(R.string.not_defined);
			locationEditText.setText("");
		} else {
			locationTextView.setText(mControlDevice.getLocation());
			locationEditText.setText(mControlDevice.getLocation());
		}

		deviceMacTextView.setText(mControlDevice.getDeviceMac());
		// Any value other than DEVICE_LOCK_ON is treated as unlocked, so mDeviceLock always starts
		// as one of the two known states.
		if (mControlDevice.getDeviceLock() == OrderUnit.DEVICE_LOCK_ON) {
			lockImg.setBackgroundResource(R.drawable.lock_on);
			mDeviceLock = OrderUnit.DEVICE_LOCK_ON;
			lockInfoTextView.setText(R.string.appliance_locked);
		} else {
			lockImg.setBackgroundResource(R.drawable.lock_off);
			mDeviceLock = OrderUnit.DEVICE_LOCK_OFF;
			lockInfoTextView.setText(R.string.lock_appliance);
		}
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch outside both name widgets and both location widgets hides the keyboard and turns
		// each empty edit box back into its label with the stored value.
		if (isTouchOutOfView(editDeviceName, ev) && isTouchOutOfView(deviceNameEditText, ev) && isTouchOutOfView(editLocation, ev) && isTouchOutOfView(locationEditText, ev)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Nothing is reverted unless some view holds focus.
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if (deviceNameEditText.getText().toString().equals("")) {
					deviceNameEditText.setVisibility(View.GONE);
					deviceNameTextView.setText(mControlDevice.getDeviceName());
					deviceNameTextView.setVisibility(View.VISIBLE);
				}
				if (locationEditText.getText().toString().equals("")) {
					locationEditText.setVisibility(View.GONE);
					// The label gets the raw stored location here, not the "not defined" text that
					// initView uses for a blank one.
					locationTextView.setText(mControlDevice.getLocation());
					locationTextView.setVisibility(View.VISIBLE);
				}
			}

		}
		// The touch is always passed on, so the tapped views still get their clicks.
		return super.dispatchTouchEvent(ev);
	}

	// 获取云端固件版本
	private String getServiceVersion() {
		// Null is returned for a non-200 status or any failure; ForceUpdateTask reads null as a
		// network error.
		String strResult = null;
		// This does blocking network I/O, so it is only called from
		// ForceUpdateTask.doInBackground.
		HttpGet httpRequest = new HttpGet("http://firmware.example/soft/sp2.html");
		HttpClient httpclient = new DefaultHttpClient();
		try {

			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				// a page that is not a number throws here and leaves the result null
				strResult = String.valueOf(Integer.parseInt(EntityUtils.toString(httpResponse.getEntity()).trim()));
			}

		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			// Runs on every path, so each call frees its own client.
			httpclient.getConnectionManager().shutdown();
		}
		return strResult;

	}

	private boolean isTouchOutOfView(View view, MotionEvent event) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// Compares the touch point with the view's box in window coordinates, and the edges count
		// as inside. For a view at (100, 200) that is 300 by 80, x runs from 100 to 400 and y from
		// 200 to 280; a touch at (50, 250) is outside.
		return event.getX() < location[0] || event.getX() > location[0] + view.getWidth() || event.getY() < location[1] || event.getY() > (location[1] + view.getHeight());
	}

	class ForceUpdateTask extends AsyncTask<byte[], Void, SendDataResultInfo> {

		private ManageDevice manageDevice;

		public ForceUpdateTask(ManageDevice manageDevice) {
			this.manageDevice = manageDevice;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The update control is hidden while the task runs, so it cannot be pressed a second
			// time.
			updateView.setVisibility(View.GONE);
			updateProgressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected SendDataResultInfo doInBackground(byte[]... params) {
			// The force-update command is sent straight through the application's network unit
			// with the device MAC; a failed or missing reply is returned as it is, so its error
			// code is shown.
			SendDataResultInfo forceUpdateReslut = CaltaviaApplication.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), params[0], 2, 5, 3);
			if (forceUpdateReslut != null && forceUpdateReslut.getResultCode() == ResultCode.SUCCESS) {
				// The target version is read from the server only after the device has accepted
				// the command.
				String serverVersion = getServiceVersion();
				if (serverVersion != null) {
					SendDataResultInfo queResultInfo = null;
					byte[] queryVersion = mBlNetworkDataParse.v2GetDeviceVersionInfo();
					// 轮询设备版本，直到不低于云端版本
					for (int i = 0; i <= 10; i++) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						queResultInfo = CaltaviaApplication.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), queryVersion, 2, 5, 3);

						if (queResultInfo != null && queResultInfo.resultCode == ResultCode.SUCCESS) {
							V2VersionInfo v2VersionInfo = mBlNetworkDataParse.v2DeviceVersionParse(queResultInfo.data);
							if (v2VersionInfo != null && v2VersionInfo.localVersion >= Integer.parseInt(serverVersion)) {
								return queResultInfo;
							}
						}

					}

				}
				// Returned both when the server version is unknown and when polling runs out, so
				// both show the network error.
				return null;
			}
			return forceUpdateReslut;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			updateProgressBar.setVisibility(View.GONE);
			updateView.setVisibility(View.VISIBLE);
			if (result != null) {
				if (result.resultCode == ResultCode.SUCCESS) {
					// Parses the polled reply again to show and store the new version, so this
					// branch only applies to the result returned from the polling loop.
					updateView.setText("100%");
					mV2VersionInfo = mBlNetworkDataParse.v2DeviceVersionParse(result.data);
					firmwareVersion.setText(getString(R.string.format_firmware_version, mV2VersionInfo.localVersion));
					mControlDevice.setDeviceFirmware(getString(R.string.format_firmware_version, mV2VersionInfo.localVersion));
					try {
						manageDeviceDao = new ManageDeviceDao(getHelper());
						manageDeviceDao.createOrUpdate(mControlDevice);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				} else {
					// Restores the button text after a failure so the user can try again.
					updateView.setText(R.string.update_version);
					CommonUnit.toastShow(EditDeviceInfoActivity.this, ErrCodeParseUnit.parser(EditDeviceInfoActivity.this, result.getResultCode()));
				}
			} else {
				updateView.setText(R.string.update_version);
				CommonUnit.toastShow(EditDeviceInfoActivity.this, R.string.err_network);
			}
		}

	}
}
