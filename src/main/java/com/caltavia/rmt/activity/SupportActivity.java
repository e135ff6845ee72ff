/*
 * Shows a support screen with the app version, a mail link, a website link and a button that
 * pushes a forced firmware update to every device in the application's device list. onCreate sets
 * up the title bar, then copies CaltaviaApplication.allDeviceList into mSwitchList before any
 * update click can read it. ForceUpdateAllTask sends the update command to each device on a
 * background thread, then polls each device's version. It counts devices that did not finish in
 * the shared count field, and onPostExecute uses that count to choose between the arrow and the
 * finished label. ForceUpdateTask does the same for one device and writes the new firmware version
 * to the database on success.
 */
package com.caltavia.rmt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.V2VersionInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.udp.ErrCodeParseUnit;
import com.caltavia.rmt.udp.OrderUnit;
import com.caltavia.rmt.udp.ResultCode;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;

public class SupportActivity extends TitleActivity {
	private ArrayList<ManageDevice> mSwitchList = new ArrayList<ManageDevice>();
	private BLNetworkDataParse mBlNetworkDataParse;
	private V2VersionInfo mV2VersionInfo = new V2VersionInfo();
	/**
	 * Shared by both tasks: ForceUpdateTask adds one per started task, and ForceUpdateAllTask adds
	 * one per device it counts as not updated, then returns the total.
	 */
	private int count;
	private ManageDeviceDao manageDeviceDao;



	private TextView appVersion;
	private TextView updateArrowRight;
	private TextView updateFinish;
	private ProgressBar updateProgressBar;
	private RelativeLayout reportIssueLayout;
	private RelativeLayout websiteLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.support_layout);
		setTitle(R.string.support);
		setTitleBackgroundColor(getResources().getColor(R.color.green_setting));
		setReturnButtonVisible();

		setLeftMenuButtonInvisible();
		setRightMenuButtonInvisible();

		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		findView();
		setListener();
		// Must run before the update row can be clicked, because ForceUpdateAllTask walks
		// mSwitchList and not the application list.
		screenDevice();
		initView();
	}

	private void findView() {
		appVersion		= (TextView) findViewById(R.id.app_version);
		updateArrowRight = (TextView)findViewById(R.id.update_arrow_right);
		updateFinish 	= (TextView)findViewById(R.id.update_finish);
		updateProgressBar = (ProgressBar)findViewById(R.id.update_progressbar);
		reportIssueLayout = (RelativeLayout) findViewById(R.id.report_issue_layout);
		websiteLayout   	= (RelativeLayout) findViewById(R.id.website_layout);
	}

	private void screenDevice() {

		// Fills a separate list, so devices added to allDeviceList after this screen opens are not
		// included in an update.
		mSwitchList.addAll(CaltaviaApplication.allDeviceList);
	}

	private void initView() {

		//version
		appVersion.setText("V" + CommonUnit.getVersionName(this));
	}



	private void setListener() {

		reportIssueLayout.setOnClickListener(new View.OnClickListener(
		) {       
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI limits the chooser to mail apps, with the
				// subject and body prefilled.
				Intent data=new Intent(Intent.ACTION_SENDTO);
				data.setData(Uri.parse("mailto:support@vendor.example"));
				data.putExtra(Intent.EXTRA_SUBJECT, "Bug");
				data.putExtra(Intent.EXTRA_TEXT, "This is Content");
				startActivity(data);
			}
		});

		websiteLayout.setOnClickListener(new View.OnClickListener(
		) {       
			@Override
			public void onClick(View v) {
				// The website resource supplies only the part after the scheme, so http is
				// prepended here.
				Uri uri = Uri.parse("http://" + getString(R.string.caltavia_website));
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(it); 
			}
		});
		findViewById(R.id.update_firmware_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ForceUpdateAllTask().execute(mSwitchList);
			}
		});
	}


	/**
	 * Updates one device whose command bytes arrive as params[0]. A null result means the device
	 * never reported a caught-up version, and a non-success result means the update command itself
	 * was rejected.
	 */
	class ForceUpdateTask extends AsyncTask<byte[], Void, SendDataResultInfo> {
		private ManageDevice manageDevice;

		public ForceUpdateTask(ManageDevice manageDevice) {
			this.manageDevice = manageDevice;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			updateProgressBar.setVisibility(View.VISIBLE);
			// Counted at start so onPostExecute can hide the progress bar once the number of
			// started tasks equals the device count.
			count ++;
		}

		@Override
		protected SendDataResultInfo doInBackground(byte[]... params) {

			SendDataResultInfo forceUpdateReslut = CaltaviaApplication.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), params[0], 1, 3, 3);
			if (forceUpdateReslut != null) {
				if (forceUpdateReslut.getResultCode() == ResultCode.SUCCESS) {

					byte[] queryVersion = mBlNetworkDataParse.v2GetDeviceVersionInfo();
					// i runs from 0 to 10, so there are 11 polls 3 s apart, giving each device
					// about 33 s to finish.
					for (int i = 0; i <= 10; i++) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						SendDataResultInfo queResultInfo = CaltaviaApplication.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), queryVersion, 1, 3, 3);

						if (queResultInfo != null) {
							if (queResultInfo.resultCode == ResultCode.SUCCESS) {
								V2VersionInfo v2VersionInfo = mBlNetworkDataParse.v2DeviceVersionParse(queResultInfo.data);

								if (v2VersionInfo != null) {
									// The update is treated as done once the installed version has
									// reached the available one, for example local 5 and remote 5.
									if (v2VersionInfo.localVersion >= v2VersionInfo.remoteVersion) {
										return queResultInfo;
									}

								}

							}
						}
					}
					// Reached after all 11 polls fail to confirm the version, and it is reported
					// as a network error.
					return null;
				}else{
					return forceUpdateReslut;
				}
			}else{
				return forceUpdateReslut;
			}
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			if (result!=null) {
				if (result.resultCode == ResultCode.SUCCESS) {
					CommonUnit.toastShow(SupportActivity.this, R.string.update_success);
					// A SUCCESS result can only be a version-query reply from the polling loop,
					// because a failed update command is returned unchanged, so its data parses as
					// version info.
					mV2VersionInfo=mBlNetworkDataParse.v2DeviceVersionParse(result.data);
					try {
						manageDeviceDao = new ManageDeviceDao(SupportActivity.this.getHelper());
						ManageDevice md=    manageDeviceDao.getDeviceByMac(manageDevice.getDeviceMac());
						if (md!=null) {
							// Stores the confirmed installed version in the device record, using
							// the firmware format string.
							md.setDeviceFirmware(getString(R.string.format_firmware_version,mV2VersionInfo.localVersion));
							manageDeviceDao.createOrUpdate(md);

						}
					} catch (SQLException e) {
						e.printStackTrace();
					}

				}else{
					CommonUnit.toastShow(SupportActivity.this,ErrCodeParseUnit.parser(SupportActivity.this, result.getResultCode()));
				}
			}else{
				CommonUnit.toastShow(SupportActivity.this, R.string.err_network);
			}

			// The progress bar stays up until as many tasks have started as there are devices.
			if (count == mSwitchList.size()) {
				updateArrowRight.setVisibility(View.VISIBLE);
				updateProgressBar.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Ignores its argument and iterates mSwitchList directly, updating devices one after another
	 * on a single background thread.
	 */
	class ForceUpdateAllTask extends AsyncTask<ArrayList<ManageDevice>, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			updateProgressBar.setVisibility(View.VISIBLE);
			updateArrowRight.setVisibility(View.GONE);
		}

		@SuppressWarnings("static-access")
		@Override
		protected Integer doInBackground(ArrayList<ManageDevice>... params) {

			byte[] urlbyte = null;
			try {
				urlbyte = "".getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Built once and reused for every device in the loop.
			byte[] forceUpdateBytes = mBlNetworkDataParse.v2SetForceUpdate(urlbyte);

			for (ManageDevice manageDevice : mSwitchList) {
				SendDataResultInfo forceUpdateReslut = CaltaviaApplication.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), forceUpdateBytes, 1, 3, 3);
				if (forceUpdateReslut != null && forceUpdateReslut.getResultCode() == ResultCode.SUCCESS) {

					byte[] queryVersion = mBlNetworkDataParse.v2GetDeviceVersionInfo();
					for (int i = 0; i <= 10; i++) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						SendDataResultInfo queResultInfo = CaltaviaApplication.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), queryVersion, 1, 3, 3);

						if (queResultInfo != null) {
							if (queResultInfo.resultCode == ResultCode.SUCCESS) {
								V2VersionInfo v2VersionInfo = mBlNetworkDataParse.v2DeviceVersionParse(queResultInfo.data);

								if (v2VersionInfo != null) {
									if (v2VersionInfo.localVersion >= v2VersionInfo.remoteVersion) {
										// Stops polling this device and moves on to the next one
										// without counting it.
										break;
									}

								}
								// Counts only when the 11th poll itself succeeded but the version
								// still lagged, for example local 3 and remote 5. If that last
								// query fails, the device is not counted.
								if (i == 10) {
									// 升级失败
									count ++;
								}
							}
						}
					}
				}else{
					if (CaltaviaApplication.mBlNetworkUnit!=null) {
						int module = CaltaviaApplication.mBlNetworkUnit.getDeviceNetState(manageDevice.getDeviceMac());
						// A failed send is counted only when the device's network state is neither
						// offline nor 0, so unreachable devices do not add to the total.
						if (module!=OrderUnit.MODULE_OFFLINE && module!=0) {
							count ++;
						}
					}
				}
			}

			return count;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Any counted device brings the arrow back, while a count of 0 shows the finished
			// label instead.
			if (result>0) {
				updateProgressBar.setVisibility(View.GONE);
				updateArrowRight.setVisibility(View.VISIBLE);
			}else{
				updateProgressBar.setVisibility(View.GONE);
				updateFinish.setVisibility(View.VISIBLE);
			}
		}

	}


}
