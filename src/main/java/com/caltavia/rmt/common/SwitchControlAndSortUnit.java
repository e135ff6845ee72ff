/*
 * Switches groups of smart-plug devices on or off, sorts device lists with a language-aware
 * collator, and reads one device's current power. Bulk switching copies the caller's list and
 * hands it to a background AsyncTask, which sends one control payload to each device in turn and
 * updates a device's stored switch state only when its send succeeds. Both sorts share one
 * Collator chosen in the constructor, so a later language change needs a new instance. Power
 * requests go through NewModuleNetUnit asynchronously and report the scaled reading through the
 * CallBack interface.
 */
package com.caltavia.rmt.common;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2CurrentPower;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.db.DatabaseHelper;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.udp.AsyncTaskCallBack;
import com.caltavia.rmt.udp.ErrCodeParseUnit;
import com.caltavia.rmt.udp.LoginUnit;
import com.caltavia.rmt.udp.NewModuleNetUnit;
import com.caltavia.rmt.udp.ResultCode;
import com.caltavia.rmt.udp.SwitchState;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SwitchControlAndSortUnit {
	
	private Context mContext;
	private LoginUnit mLoginUnit;
	private SettingUnit mSettingUnit;
	private NewModuleNetUnit mNewModuleNetUnit;
	private BLNetworkDataParse mBlNetworkDataParse;
	private Collator collator;

	public SwitchControlAndSortUnit(Context context) {
		mContext = context;

		mLoginUnit = new LoginUnit(context, OpenHelperManager.getHelper(context, DatabaseHelper.class));
		mNewModuleNetUnit = new NewModuleNetUnit();
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		mSettingUnit = new SettingUnit(context);
		// getCollator reads mSettingUnit, so this call must come after mSettingUnit is assigned on
		// the line above.
		collator = getCollator();
	}

	/**
	 * The copy gives the background task its own list, so later additions or removals in the
	 * caller's list do not affect the loop. The ManageDevice objects themselves are still shared
	 * and get their state updated.
	 */
	public void switchControlAllOn(List<ManageDevice> mSwitchList) {
		List<ManageDevice> list = new ArrayList<ManageDevice>();
		list.addAll(mSwitchList);
		sp2SwitchControl(list, SwitchState.ON);
	}

	/**
	 * Same as switchControlAllOn, but with SwitchState.OFF.
	 */
	public void switchControlAllOff(List<ManageDevice> mSwitchList) {
		List<ManageDevice> list = new ArrayList<ManageDevice>();
		list.addAll(mSwitchList);
		sp2SwitchControl(list, SwitchState.OFF);
	}

	private void sp2SwitchControlDevice(final ManageDevice mContrDevice,final int switchState) {
		byte[] sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(switchState);
		mNewModuleNetUnit.sendData(mContrDevice, sendData, new AsyncTaskCallBack() {
			@Override
			public void onPreExecute() {

			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				if (resultData != null) {
					if (resultData.getResultCode() == ResultCode.SUCCESS) {
						mContrDevice.setSwitchState(switchState);
					} else{
						CommonUnit.toastShow(mContext, ErrCodeParseUnit.parser(mContext,resultData.getResultCode()));
					}
				} else {
					CommonUnit.toastShow(mContext, R.string.err_network);
				}
			}
		});
	}
	
	/**
	 * Each call starts a new task. execute() passes no params, so the task reads its constructor
	 * fields instead.
	 */
	private void sp2SwitchControl(List<ManageDevice> deviceList, int switchState) {
		new sp2SwitchControlTask(deviceList,switchState).execute();
	}
	
	/**
	 * Switches every device in deviceList to one state. It has no onPostExecute, so results are
	 * not reported to the caller.
	 */
	class sp2SwitchControlTask extends AsyncTask<List<ManageDevice>, Void, SendDataResultInfo> {
		
		private List<ManageDevice> deviceList;
		private int switchState;
		
		public sp2SwitchControlTask(List<ManageDevice> deviceList, int switchState) {
			this.deviceList = deviceList;
			this.switchState = switchState;
		}
		
		@Override
		protected SendDataResultInfo doInBackground(List<ManageDevice>... params) {
			// The payload depends only on switchState, so it is built once and reused for every
			// device.
			byte[] sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(switchState);
			for (ManageDevice device : deviceList) {
				// Sends go one device at a time on the task's thread, addressed by MAC. A null
				// result or any non-SUCCESS code leaves that device's switchState unchanged.
				SendDataResultInfo sendDataResultInfo = CaltaviaApplication.mBlNetworkUnit.sendData(
						device.getDeviceMac(), sendData, 1, 3, 2);
				if (sendDataResultInfo != null) {
					if (sendDataResultInfo.getResultCode() == ResultCode.SUCCESS) {
						device.setSwitchState(switchState);
					}
				}
			}
			return null; 
		}
	}
	
	/**
	 * Sorts the given list in place by location, using the collator's rules, and returns the same
	 * list object.
	 */
	public List<ManageDevice> sortSwitchListByLocation(List<ManageDevice> switchList) {
		Collections.sort(switchList,new Comparator<ManageDevice>() {
			@Override
			public int compare(ManageDevice lhs, ManageDevice rhs) {
				return collator.compare(lhs.getLocation(),rhs.getLocation());
			}
		});
		return switchList;
	}

	/**
	 * Same in-place sort, keyed by device name instead.
	 */
	public List<ManageDevice> sortSwitchListByAlphaBetical(List<ManageDevice> switchList) {
		Collections.sort(switchList,new Comparator<ManageDevice>() {
			@Override
			public int compare(ManageDevice lhs, ManageDevice rhs) {
				return collator.compare(lhs.getDeviceName(),rhs.getDeviceName());
			}
		});
		return switchList;
	}

	/**
	 * Maps the stored language code to a Collator. Any code not listed falls back to the English
	 * collator created first. For example, "zh_TW" gets a zh/TW locale, while "zh" gets plain zh.
	 */
	private Collator getCollator() {
		Collator collator = Collator.getInstance(Locale.ENGLISH);
		if (mSettingUnit.getLanguageValue().equals("en")) {
			collator = Collator.getInstance(Locale.ENGLISH);
		} else if( mSettingUnit.getLanguageValue().equals("de")){
			collator = Collator.getInstance(new Locale("de"));
		} else if( mSettingUnit.getLanguageValue().equals("es")){
			collator = Collator.getInstance(new Locale("es"));
		} else if( mSettingUnit.getLanguageValue().equals("fr")){
			collator = Collator.getInstance(new Locale("fr"));
		} else if( mSettingUnit.getLanguageValue().equals("it")){
			collator = Collator.getInstance(new Locale("it"));
		} else if( mSettingUnit.getLanguageValue().equals("pt")){
			collator = Collator.getInstance(new Locale("pt"));
		} else if( mSettingUnit.getLanguageValue().equals("el")){
			collator = Collator.getInstance(new Locale("el"));
		} else if( mSettingUnit.getLanguageValue().equals("zh")){
			collator = Collator.getInstance(new Locale("zh"));
		} else if( mSettingUnit.getLanguageValue().equals("zh_TW")){
			collator = Collator.getInstance(new Locale("zh", "TW"));
		} 
		
		return collator;
	}
	
	/**
	 * Holds the latest reading. It is written inside the network callback and shared across calls.
	 */
	private float power;
	public void getCurrentPower(final ManageDevice mControlDevice,final CallBack callBack){
		mNewModuleNetUnit.setTimeOut(5, 10);
		mNewModuleNetUnit.sendData(mControlDevice, mBlNetworkDataParse.BLSP2GetCurrentPowerBytes(), new AsyncTaskCallBack() {
			
			@Override
			public void onPreExecute() {
				
			}
			
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				// callBack runs only on a non-null SUCCESS result. On null or an error code, the
				// caller receives no call.
				if (resultData != null ) {
					if (resultData.resultCode == ResultCode.SUCCESS) {
						BLSP2CurrentPower blsp2CurrentPower =  mBlNetworkDataParse.BLSP2GetCurrentPowerResultParse(resultData.data);
						// The parsed integer is divided by 1000 as a float, so a raw 1500 becomes
						// 1.5.
						power = (float)blsp2CurrentPower.power /1000;
						callBack.success(power);
					}
				}
			}
		});
	}
	
	public interface CallBack{
		public void success(float power);
	}
}
