/*
 * Logs in to a device and loads its state. Sp2Login starts a task that shows a progress dialog,
 * sends a refresh request and, if the device reports a reset or no init, polls it again. On
 * success the reply is parsed into the device's switch state, timer lists, name, location and
 * lock. Changes are saved to the database, and then the device's anti-theft timer list is queried.
 * loginCallBack.success runs only after that query succeeds. Failures show a toast instead.
 */
package com.caltavia.rmt.udp;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeList;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.EfergySPInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.CheckSerDataUnit;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.db.DatabaseHelper;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.view.MyProgressDialog;

public class LoginUnit {

	private BLNetworkDataParse mBroadLinkNetworkData;
	private Context mContext;

	private DatabaseHelper mDatabaseHelper;

	/**
	 * The parser field is always null when the constructor runs, so this branch always runs and
	 * sets both the parser and the helper.
	 */
	public LoginUnit(Context context, DatabaseHelper databaseHelper) {
		this.mContext = context;
		if (mBroadLinkNetworkData == null) {
			mBroadLinkNetworkData = BLNetworkDataParse.getInstance();
			this.mDatabaseHelper = databaseHelper;
		}
	}

	/**
	 * mContext must be an Activity whenever the device answers with a reset or no init, because
	 * the background step casts it to post UI work.
	 */
	public void Sp2Login(ManageDevice mDevice, LoginCallBack loginCallBack) {
		new Sp2LoginTask(mDevice, loginCallBack).execute();
	}

	class Sp2LoginTask extends AsyncTask<Void, Void, SendDataResultInfo> {

		ManageDevice manageDevice;
		LoginCallBack loginCallBack;

		public Sp2LoginTask(ManageDevice manageDevice,
				LoginCallBack loginCallBack) {
			this.loginCallBack = loginCallBack;
			this.manageDevice = manageDevice;
		}

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		MyProgressDialog myProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Log.v("mContext", "" + mContext);
			
			myProgressDialog = MyProgressDialog.createDialog(mContext);
			myProgressDialog.setMessage(R.string.query_state);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(Void... params) {
			byte[] sendData = mBroadLinkNetworkData.BLSP2RefreshBytes();

			// Timeouts 2 and 6 with 2 repeats, longer than NewModuleNetUnit's defaults of 1 and 3.
			SendDataResultInfo resultData = CaltaviaApplication.mBlNetworkUnit
					.sendData(manageDevice.getDeviceMac(), sendData, 2, 6, 2);
			// device is resetting or not initialised yet: poll until it answers normally
			if (!(resultData != null
					&& resultData.resultCode == ResultCode.DEVICE_RESET && CaltaviaApplication.mBlNetworkUnit
					.getDeviceNetState(manageDevice.getDeviceMac()) != OrderUnit.MODULE_LOCAL)
					&& (resultData != null && (resultData.resultCode == ResultCode.DEVICE_RESET || resultData.resultCode == ResultCode.NOT_INIT))) {
				((Activity) mContext).runOnUiThread(new Runnable() {

					// The progress dialog can only be changed on the UI thread, and this code runs
					// on the background thread.
					@Override
					public void run() {
						myProgressDialog
								.setMessage(R.string.device_reset);
					}
				});
				// Polling runs for NOT_INIT in any net state, but for DEVICE_RESET only while the
				// device is MODULE_LOCAL. Up to 5 retries, 2 seconds apart, each with timeouts 2
				// and 5. A null reply or a reset or no-init reply keeps the loop going. If every
				// retry fails, the first result is returned and onPostExecute shows it as a toast.
				for (int i = 0; i < 5; i++) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					SendDataResultInfo refire = CaltaviaApplication.mBlNetworkUnit
							.sendData(manageDevice.getDeviceMac(), sendData, 2,
									5, 2);

					if (refire != null
							&& refire.resultCode != ResultCode.DEVICE_RESET
							&& refire.resultCode != ResultCode.NOT_INIT) {
						resultData = refire;
						break;
					}
				}
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			// The dialog is dismissed before any branch, so it closes on success, on an error code
			// and on no reply alike.
			myProgressDialog.dismiss();
			if (resultData != null) {
				if (resultData.resultCode == ResultCode.SUCCESS) {

					// If parsing fails and null comes back, no fields change, no toast shows and
					// the login callback is never called.
					final EfergySPInfo mCaltaviaSPInfo = mBroadLinkNetworkData
							.caltaviaSPInfoParse(resultData.data);
					if (mCaltaviaSPInfo != null) {
						manageDevice.setSwitchState(mCaltaviaSPInfo.switchState);

						manageDevice
								.setSp2PeriodicTaskList(mCaltaviaSPInfo.periodicTaskList);
						manageDevice
								.setSp2TimerTaskInfoList(mCaltaviaSPInfo.timerTaskList);
						try {

							String name;
							String location;

							// "Lamp/Hall" gives name "Lamp" and location "Hall", "Lamp/" name "Lamp"
							// and an empty location. "Lamp" gives name "Lamp" and location " ".
							String allName = new String(
									mCaltaviaSPInfo.deviceName, "utf-8");
							if (allName.contains("/")) {
								// The limit of -1 keeps a trailing empty part. Only the first two
								// parts are used, so "A/B/C" gives name "A" and location "B".
								name = allName.split("/", -1)[0];
								location = allName.split("/", -1)[1];
							} else {
								name = allName.trim();
								location = " ";
							}

							// The database is written only when the name, location or lock differs
							// from what is stored, or when the device is still flagged new.
							// Clearing that flag stops the next login from writing again when
							// nothing has changed.
							if (!name.equals(manageDevice.getDeviceName())
									|| !location.equals(manageDevice
											.getLocation())
									|| mCaltaviaSPInfo.deviceLock != manageDevice
											.getDeviceLock()
									|| manageDevice.isNews()) {
								manageDevice.setDeviceName(name);
								manageDevice.setLocation(location);
								manageDevice
										.setDeviceLock(mCaltaviaSPInfo.deviceLock);
								manageDevice.setNews(false);
								ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
										mDatabaseHelper);
								manageDeviceDao.createOrUpdate(manageDevice);

							}
						} catch (Exception e) {
							// A decode or database failure leaves the switch state and task lists
							// already set, and the anti-theft query still runs.
							e.printStackTrace();
						}
						// The query runs on its own task after this method returns, so success
						// arrives later. If the query does not succeed, success is never called.
						queryAntiTimerInfo(manageDevice,
								new QuerySp2Rm2Listener() {

									@Override
									public void callBack(
											SendDataResultInfo resultData) {
										AntiTheftTimeList list = mBroadLinkNetworkData
												.enoAntiTimerListPasre(resultData.data);
										// If parsing the list fails, the device keeps its earlier
										// anti-theft list and success is still reported.
										if (list != null) {
											Log.v("manageDevice",manageDevice.getDeviceName() +list.antiList);
											manageDevice
													.setSp2AntiTheftTimeList(list.antiList);
										}
										loginCallBack.success(manageDevice);
									}
								});
						// The server time offset is fetched on a plain thread while mTimeDiff is
						// still 0. Two logins that both find 0 each start a fetch.
						if (CaltaviaApplication.mTimeDiff == 0) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(
											mContext);
									checkSerDataUnit.getSerDateDiff();

								}
							}).start();
						}

					}

				} else {
					// A reply that arrived but is not SUCCESS is turned into a message by
					// ErrCodeParseUnit.
					CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(
							mContext, resultData.resultCode));
				}
			} else {
				// A null result means no reply was received at all.
				CommonUnit.toastShow(mContext, R.string.err_network);
			}
		}
	}

	/**
	 * Sends the anti-theft list request through NewModuleNetUnit with timeouts 2 and 5 and its
	 * default 2 repeats. The listener hears only a SUCCESS reply; any other result is dropped
	 * without a message.
	 */
	private void queryAntiTimerInfo(final ManageDevice manageDevice,
			final QuerySp2Rm2Listener querySp2Rm2Listener) {

		NewModuleNetUnit newModuleNetUnit = new NewModuleNetUnit();
		newModuleNetUnit.setTimeOut(2, 5);

		byte[] sendData = mBroadLinkNetworkData.enoGetAntiTimerListBytes();
		newModuleNetUnit.sendData(manageDevice, sendData,
				new AsyncTaskCallBack() {

					@Override
					public void onPreExecute() {

					}

					@Override
					public void onPostExecute(SendDataResultInfo resultData) {
						if (resultData != null
								&& resultData.resultCode == ResultCode.SUCCESS) {

							querySp2Rm2Listener.callBack(resultData);
						}

					}
				});

	}

	/**
	 * Called with the updated device once login and the anti-theft query have both finished.
	 */
	public interface LoginCallBack {
		public void success(ManageDevice device);
	};

	public interface QuerySp2Rm2Listener {
		public void callBack(SendDataResultInfo resultData);
	}
}
