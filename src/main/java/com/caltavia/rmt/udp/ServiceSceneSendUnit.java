/*
 * Checks a scene's devices on a background task. executeScene starts a task that looks up each
 * scene entry's device by MAC in the database and passes a class-local result code, together with
 * the scene, to the callback on the UI thread.
 */
package com.caltavia.rmt.udp;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;

import com.caltavia.rmt.db.DatabaseHelper;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.GroupContentData;
import com.caltavia.rmt.db.data.GroupData;
import com.caltavia.rmt.db.data.ManageDevice;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ServiceSceneSendUnit {

	/**
	 * These codes belong to this class and are separate from ResultCode's values.
	 */
	public static final int SUCCESS = 0;

	public static final int FAIL_ERR_NET_WORK = 1;

	public static final int FAIL_DEVICE_RESET = 2;

	public static final int FAIL_IR_CODE = 3;

	private DatabaseHelper mHelper;

	private BLNetworkDataParse mBlNetworkDataParse;

	private int repeatCount = 4;
	private int sec1 = 1;
	private int sec2 = 3;

	public interface SceneSendCallBack {

		public void end(GroupData mSceneData, int resultCode);

	}

	public ServiceSceneSendUnit(Context context, DatabaseHelper helper) {
		this.mHelper = helper;
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
	}

	/**
	 * The lock covers only creating and starting the task; each call starts its own task.
	 */
	synchronized public void executeScene(GroupData mSceneData,
			List<GroupContentData> sceneContentList, SceneSendCallBack callBack) {
		new ExecuteSceneTask(mSceneData, callBack, sceneContentList).execute();
	}

	class ExecuteSceneTask extends AsyncTask<Void, Void, Integer> {

		private GroupData mSceneData;
		/**
		 * Filled only when the database throws, with the whole scene list.
		 */
		private ArrayList<GroupContentData> unExecuteContntList = new ArrayList<GroupContentData>();
		private List<GroupContentData> sceneContentList = new ArrayList<GroupContentData>();

		private SceneSendCallBack mCallBack;

		public ExecuteSceneTask(GroupData mSceneData,
				SceneSendCallBack callBack,
				List<GroupContentData> sceneContentList) {
			this.mSceneData = mSceneData;
			this.mCallBack = callBack;
			this.sceneContentList = sceneContentList;
		}

		@Override
		protected Integer doInBackground(Void... params) {

			try {
				ManageDeviceDao mManageDeviceDao = new ManageDeviceDao(mHelper);
				// The first device missing from the database stops the loop with
				// FAIL_DEVICE_RESET. An empty list returns SUCCESS.
				for (GroupContentData sceneContentData : sceneContentList) {
					// The device table is keyed by MAC, so a scene entry's MAC finds its device
					// directly.
					ManageDevice mDevice = mManageDeviceDao.queryForId(sceneContentData.getDeviceMac());
					if (null == mDevice) {
						return FAIL_DEVICE_RESET;
					}
					mDevice.getDeviceType();
				}

			} catch (SQLException e) {
				// A database error leaves the scene's devices unchecked, so they count as not
				// executed and the scene fails.
				e.printStackTrace();
				unExecuteContntList.addAll(sceneContentList);
			}

			if (!unExecuteContntList.isEmpty()) {

				return FAIL_ERR_NET_WORK;
			}
			return SUCCESS;
		}

		@Override
		protected void onPostExecute(Integer code) {
			super.onPostExecute(code);
			// The callback is called without a null check, so executeScene needs a non-null
			// callback.
			mCallBack.end(mSceneData, code);
		}
	}
}
