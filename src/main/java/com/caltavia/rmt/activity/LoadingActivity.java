/*
 * Splash screen that prepares shared device state and then moves on. On creation it applies the
 * language, starts or restarts the network unit, loads every saved device from the database into
 * CaltaviaApplication.allDeviceList and registers each with the network unit. It then schedules a
 * 2 s timer that opens the device list, and starts a thread that asks CheckSerDataUnit for the
 * server time difference. "Get started" opens the device list at once, "take the tour" opens the
 * guide, and both cancel the timer first.
 */
package com.caltavia.rmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.broadlink.blnetworkunit.ScanDevice;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.CheckSerDataUnit;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.ManageDevice;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 加载页面
 */
public class LoadingActivity extends BaseActivity {
	private Button btnGetStarted, btnTaketheTour;
	// Cancelled by either button, so it does not open the device list a second time.
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_layout);
		mApplication.initLanguage();
		findView();
		setListener();
		// Runs synchronously on the UI thread before the timer is scheduled, so the device list is
		// filled before the timer can open the next screen.
		querAllDevice();
		timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				// TimerTask.run executes on the Timer's own thread, not the main thread.
				toActivity();
			}
		};
		// One-shot, 2000 ms after creation.
		timer.schedule(task, 2000);
		getSerTimeDiff();
	}
	
	/**
	 * 获取布局
	 */
	private void findView() {
		btnGetStarted = (Button) findViewById(R.id.btn_get_started);
		btnTaketheTour = (Button) findViewById(R.id.btn_take_the_tour);
	}
	
	/**
	 * 监听事件
	 */
	private void setListener() {
		btnGetStarted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				timer.cancel();
				Intent intent = new Intent();
				intent.setClass(LoadingActivity.this, DeviceListActivity.class);
				startActivity(intent);
				finish();
			}
		});
		btnTaketheTour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished, and with the timer cancelled, returning from the
				// guide lands here with no automatic move on.
				timer.cancel();
				Intent intent = new Intent();
				intent.setClass(LoadingActivity.this, GuideActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * @describe 查询全部设备
	 */
	private void querAllDevice() {
		if(CaltaviaApplication.mBlNetworkUnit == null) {
			mApplication.initBLNetWork();
		}else {
			CaltaviaApplication.mBlNetworkUnit.networkRestart();
		}
		// probeRestart relies on initBLNetWork having assigned mBlNetworkUnit on the first launch.
		CaltaviaApplication.mBlNetworkUnit.probeRestart();
		try {
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			//查询全部设备
			synchronized (mApplication) {
			CaltaviaApplication.allDeviceList.clear();
			CaltaviaApplication.allDeviceList.addAll(manageDeviceDao.queryForAll());
			//将查询的设备添加到网络模块中
			for(ManageDevice manageDevice : CaltaviaApplication.allDeviceList) {
				// Each stored device is copied field by field into a ScanDevice so the network
				// unit can reach it.
				ScanDevice scanDevice = new ScanDevice();
				scanDevice.deviceName = manageDevice.getDeviceName();
				scanDevice.deviceType = manageDevice.getDeviceType();
				scanDevice.id = manageDevice.getTerminalId();
				scanDevice.lock = manageDevice.getDeviceLock();
				scanDevice.mac = manageDevice.getDeviceMac();
				scanDevice.password = manageDevice.getDevicePassword();
				scanDevice.publicKey = manageDevice.getPublicKey();
				scanDevice.subDevice = (short) manageDevice.getSubDevice();
				CaltaviaApplication.mBlNetworkUnit.addDevice(scanDevice);
			}
			}
		} catch (SQLException e) {
			// If the query throws, the list has already been cleared, so it stays empty and no
			// devices are registered.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
	}

	private void toActivity() {
		Intent intent = new Intent();
		intent.setClass(LoadingActivity.this, DeviceListActivity.class);
		startActivity(intent);
		// Finishing keeps Back on the device list from returning to this screen.
		finish();
	}

	private void getSerTimeDiff() {
		
		new Thread(new Runnable() {
			public void run() {
				CheckSerDataUnit checkSerDataUnit = new CheckSerDataUnit(LoadingActivity.this);
				// The result is handled inside CheckSerDataUnit; this screen does not wait for it.
				checkSerDataUnit.getSerDateDiff();
			}
		}).start();
	}
	
}
