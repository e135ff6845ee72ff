/*
 * Sends an edited timer schedule to a device. editTimerTask starts a background task that builds a
 * timer config from the device's lock flag, its name and location, and the given periodic and
 * timer task lists. The task encodes that config with the parse library and sends it to the
 * device's MAC through the shared network unit. The caller's callback is told before the send and
 * gets the send result afterwards on the UI thread.
 */
package com.caltavia.rmt.udp;

import android.os.AsyncTask;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.db.data.ManageDevice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class EditSp2TimerUnit {

	private BLNetworkDataParse mBroadLinkNetworkData = BLNetworkDataParse
			.getInstance();

	/**
	 * These three go to sendData, in that order, as the local timeout, the remote timeout and the
	 * repeat count.
	 */
	public final static int LOCAL_TIME_OUT = 1;
	public final static int REMOTE_TIME_OUT = 3;
	public final static int REPEAT_COUNT = 2;

	public void editTimerTask(ManageDevice mDevice,
			ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList,
			ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList,
			AsyncTaskCallBack taskCallBack) {
		// An AsyncTask can run only once, so each edit builds a new task.
		new EditSp2TimerTask(sp2PeriodicTaskList, sp2TimerTaskInfoList,
				taskCallBack).execute(mDevice);
	}

	class EditSp2TimerTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo> {

		private AsyncTaskCallBack taskCallBack;
		private ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList;
		private ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList;

		public EditSp2TimerTask(
				ArrayList<BLSP2PeriodicTaskInfo> sp2PeriodicTaskList,
				ArrayList<BLSP2TimerTaskInfo> sp2TimerTaskInfoList,
				AsyncTaskCallBack taskCallBack) {

			this.taskCallBack = taskCallBack;
			this.sp2PeriodicTaskList = sp2PeriodicTaskList;
			this.sp2TimerTaskInfoList = sp2TimerTaskInfoList;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			taskCallBack.onPreExecute();

		}

		@Override
		protected SendDataResultInfo doInBackground(
				ManageDevice... params) {

			BLSP2TimerConfig blsp2TimerConfig = new BLSP2TimerConfig();
			// Name and location are joined with "/" ("Lamp" and "Hall" give "Lamp/Hall"), the form
			// LoginUnit splits back apart.
			blsp2TimerConfig.deviceLock = params[0].getDeviceLock();
			try {
				blsp2TimerConfig.deviceName = (params[0].getDeviceName() + "/"
						+ params[0].getLocation()).getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a charset every Java platform must support, so this branch does not run
				// in practice and deviceName is always set.
				e.printStackTrace();
			}

			blsp2TimerConfig.periodicTaskList = sp2PeriodicTaskList;

			blsp2TimerConfig.timerTaskList = sp2TimerTaskInfoList;

			byte[] data = mBroadLinkNetworkData
					.BLSP2SetTimerBytes(blsp2TimerConfig);

			// The result may be null; the callback gets it unchanged and has to check it.
			return CaltaviaApplication.mBlNetworkUnit.sendData(params[0]
					.getDeviceMac(), data, LOCAL_TIME_OUT, REMOTE_TIME_OUT,
					REPEAT_COUNT);

		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			taskCallBack.onPostExecute(result);
		}
	}
}
