/*
 * Sends a raw byte payload to a device's MAC on a background task through the shared network unit.
 * Timeouts can be set, the repeat count is fixed at 2, and an optional callback hears before and
 * after the send.
 */
package com.caltavia.rmt.udp;

import android.os.AsyncTask;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.db.data.ManageDevice;

public class NewModuleNetUnit {

	/**
	 * Defaults give timeouts of 1 and 3 with 2 repeats; LoginUnit changes the timeouts to 2 and 5.
	 */
	private int repeatCount = 2;
	private int sec1 = 1;
	private int sec2 = 3;

	public void sendData(ManageDevice mDevice, byte[] data,
			AsyncTaskCallBack callBack) {
		new NewModleSendDataTask(callBack, data).execute(mDevice);
	}

	/**
	 * The background step reads these fields when it runs, so set them before calling sendData.
	 */
	public void setTimeOut(int sec1, int sec2) {
		this.sec1 = sec1;
		this.sec2 = sec2;
	}

	class NewModleSendDataTask extends
			AsyncTask<ManageDevice, Void, SendDataResultInfo> {
		private AsyncTaskCallBack mCallBack;
		private byte[] data;

		public NewModleSendDataTask(AsyncTaskCallBack callBack,
				byte[] data) {
			this.mCallBack = callBack;
			this.data = data;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo resultData) {
			super.onPostExecute(resultData);
			// The callback may be null; the send still happens and its result is dropped.
			if (mCallBack != null) {
				mCallBack.onPostExecute(resultData);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mCallBack != null) {
				mCallBack.onPreExecute();
			}
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {

			return CaltaviaApplication.mBlNetworkUnit
					.sendData(params[0].getDeviceMac(), data, sec1, sec2,
							repeatCount);

		}

	}
}
