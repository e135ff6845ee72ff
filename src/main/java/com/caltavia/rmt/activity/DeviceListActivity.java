/*
 * Shows the user's switch devices as a list, keeps their on/off state, names and timer flags
 * current, and hosts the menus that lead to the other screens. On resume, devices are loaded from
 * the database into the application's shared list, but only when that list is empty. They are then
 * split into online and offline through the network unit and ordered by the saved sort choice. A
 * RefreshTask then queries each online device, and when it ends a Timer re-sorts the list every 3
 * seconds until the screen pauses. The adapter renders mSwitchList itself, so every change to that
 * list must be followed by notifyDataSetChanged on the UI thread.
 */
package com.caltavia.rmt.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeList;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.EfergySPInfo;
import cn.com.broadlink.blnetworkdataparse.V2VersionInfo;
import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.ScanDevice;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.BitmapUtil;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.common.FileUtils;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.common.SwitchControlAndSortUnit;
import com.caltavia.rmt.common.SwitchSortSelectedUnit;
import com.caltavia.rmt.data.UpdateInfo;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.udp.AsyncTaskCallBack;
import com.caltavia.rmt.udp.ErrCodeParseUnit;
import com.caltavia.rmt.udp.LoginUnit;
import com.caltavia.rmt.udp.NewModuleNetUnit;
import com.caltavia.rmt.udp.OrderUnit;
import com.caltavia.rmt.udp.ResultCode;
import com.caltavia.rmt.udp.SwitchState;
import com.caltavia.rmt.view.MyProgressDialog;
import com.caltavia.rmt.view.PullToRefreshListView;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DeviceListActivity extends TitleActivity {
	
	/**
	 * The list the adapter draws. The adapter holds this same instance, so screenDevice and
	 * updateSwitchListAdapter clear and refill it rather than replacing it.
	 */
	private List<ManageDevice> mSwitchList = new ArrayList<ManageDevice>();
	
	private BLNetworkDataParse mBlNetworkDataParse;
	
	private V2VersionInfo mV2VersionInfo = new V2VersionInfo();
	
	private SwitchControlAndSortUnit mSwitchControlAndSortUnit;
	private SwitchSortSelectedUnit mSwitchSortSelectedUnit;
	
	private LoginUnit mLoginUnit;
	
	private SwitchListAdapter mSwitchListAdapter;
	
	/**
	 * Null whenever no periodic re-sort is scheduled; startRefreshTimer and stopRefreshTimer rely
	 * on that to avoid running two timers.
	 */
	private Timer refreshTimer;
	// Set while the screen is paused, so a refresh task ending then does not restart the timer.
	private boolean mPaused;
	private SettingUnit mSettingUnit;
	
	private PullToRefreshListView mSwitchListView;
	private LinearLayout addMoreLayout;
	private TextView upTextView;
	
	private LinearLayout leftMenuLayout;
	private LinearLayout rigthMenuLayout;
	private LinearLayout leftMenuAppliancesLayout;
	private LinearLayout leftMenuGroupsLayout;
	private LinearLayout leftMenuCompareLayout;
	private LinearLayout leftMenuSettingsLayout;
	private NewModuleNetUnit mNewModuleNetUnit;

	private ImageView leftMenuAppliancesImg;
	private TextView leftMenuAppliancesText;
	
	private LinearLayout allOnLayout;
	private LinearLayout allOffLayout;
	private TextView allOnText;
	private TextView allOffText;
	
	private LinearLayout editLayout;
	private LinearLayout addLayout;
	private LinearLayout removeLayout;
	
	private RadioGroup sortRadioGroup;
	private RadioButton radioPower;
	private RadioButton radioLocation;
	private RadioButton radioAlphabetical;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list_layout);
		setTitle(R.string.left_menu_appliances);
		setTitleBackgroundColor(this.getResources().getColor(R.color.green_title));
		
		// The helper objects are built before findView and setListener because the listeners and
		// initSort call into them.
		mLoginUnit = new LoginUnit(this, this.getHelper());
		
		mSettingUnit = new SettingUnit(this);
		
		mNewModuleNetUnit = new NewModuleNetUnit();
		
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		
		mSwitchSortSelectedUnit = new SwitchSortSelectedUnit(this);
		
		mSwitchControlAndSortUnit = new SwitchControlAndSortUnit(this);
		
		// findView must run first because the listener and sort setup dereference the views it
		// looks up. setListener runs before initSort, so the check in initSort fires the radio
		// listener and writes the same sort index back.
		findView();
		setListener();
		initSort();
		
		mSwitchListAdapter = new SwitchListAdapter(this, mSwitchList);
		
		
		mSwitchListView.setAdapter(mSwitchListAdapter);
		
		
		// On the very first launch the add-device screen opens once; putLoadFirst records that, so
		// later launches skip it.
		if (mApplication.mAppStartUnit.loadFirst()) {
			Intent intent = new Intent();
			mApplication.mAppStartUnit.putLoadFirst();
			intent.setClass(this, AddDeviceActivity.class);
			startActivity(intent);
		}
		
		
		// Both update checks run once per creation, in the background, and only show a dialog when
		// they find something newer.
		new CheckUpdateTask().execute();
		new GetServiceVersionTask().execute();
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mPaused = false;
		// The order matters: the device list must exist before screenDevice splits it, and
		// RefreshTask copies mSwitchList when constructed, so it must be built after screenDevice
		// fills the list.
		initDeviceList();
		screenDevice();
		mSwitchListAdapter.notifyDataSetChanged();
		new RefreshTask(mSwitchList).execute();
	}
	

	
	/**
	 * Does nothing unless the shared device list is empty, which is the case after a fresh start
	 * or after onBackPressed tore the network down. It then creates the network unit or restarts
	 * the existing one, restarts probing, and reloads every saved device. Each saved device is
	 * registered with the network unit as a ScanDevice so its net state can be queried.
	 */
	private void initDeviceList()
	{
		if (CaltaviaApplication.allDeviceList.isEmpty()) {
			if (CaltaviaApplication.mBlNetworkUnit == null) {
				mApplication.initBLNetWork();
			}else {
				CaltaviaApplication.mBlNetworkUnit.networkRestart();
			}
			CaltaviaApplication.mBlNetworkUnit.probeRestart();
			try {
				ManageDeviceDao deviceDao = new ManageDeviceDao(getHelper());
				// The shared list is cleared and refilled while holding the application object's
				// lock, so other code locking the same object never sees it half-filled. A
				// database failure leaves the list empty, so the reload is attempted again on the
				// next resume.
				synchronized (mApplication) {
				CaltaviaApplication.allDeviceList.clear();
				CaltaviaApplication.allDeviceList.addAll(deviceDao.queryForAll());
				for (ManageDevice manageDevice : CaltaviaApplication.allDeviceList) {
					ScanDevice scanDevice = new ScanDevice();
					scanDevice.deviceName = manageDevice.getDeviceName();
					scanDevice.deviceType = manageDevice.getDeviceType();
					scanDevice.id = manageDevice.getTerminalId();
					scanDevice.lock = manageDevice.getDeviceLock();
					scanDevice.mac = manageDevice.getDeviceMac();
					scanDevice.password = manageDevice.getDevicePassword();
					scanDevice.publicKey = manageDevice.getPublicKey();
					scanDevice.subDevice = (short)manageDevice.getSubDevice();
					CaltaviaApplication.mBlNetworkUnit.addDevice(scanDevice);
				}
				}
				
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Re-records the title height each time the window gains or loses focus, at which point the
	 * layout has been measured.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		saveTitleHeight();
	}
	
	
	private void findView() {
		mSwitchListView = (PullToRefreshListView) findViewById(R.id.switch_list_view);
		addMoreLayout = (LinearLayout) findViewById(R.id.add_more_layout);
		upTextView = (TextView) findViewById(R.id.device_list_up_textview);
		
		leftMenuLayout = (LinearLayout) findViewById(R.id.left_menu_layout);
		rigthMenuLayout = (LinearLayout) findViewById(R.id.right_menu_layout);
		
		leftMenuAppliancesLayout = (LinearLayout) findViewById(R.id.left_menu_appliances_layout);
		leftMenuGroupsLayout = (LinearLayout) findViewById(R.id.left_menu_groups_layout);
		leftMenuCompareLayout = (LinearLayout) findViewById(R.id.left_menu_compare_layout);
		leftMenuSettingsLayout = (LinearLayout) findViewById(R.id.left_menu_settings_layout);
		
		leftMenuAppliancesImg = (ImageView) findViewById(R.id.left_menu_appliances_img);
		leftMenuAppliancesText = (TextView) findViewById(R.id.left_menu_appliances_text);
		
		allOnLayout = (LinearLayout) findViewById(R.id.device_list_all_on_layout);
		allOffLayout = (LinearLayout) findViewById(R.id.device_list_all_off_layout);
		
		allOnText = (TextView) findViewById(R.id.all_on_text);
		allOffText = (TextView) findViewById(R.id.all_off_text);
		
		editLayout = (LinearLayout) findViewById(R.id.device_list_edit_layout);
		addLayout = (LinearLayout) findViewById(R.id.device_list_add_layout);
		removeLayout = (LinearLayout) findViewById(R.id.device_list_remove_layout);
		
		sortRadioGroup = (RadioGroup) findViewById(R.id.device_list_sort_radio_group);
		radioPower = (RadioButton) findViewById(R.id.device_list_sort_radio_power);
		radioLocation = (RadioButton) findViewById(R.id.device_list_sort_radio_location);
		radioAlphabetical = (RadioButton) findViewById(R.id.device_list_sort_radio_alphabetical);
		
	}

	/**
	 * Maps the stored sort index to a radio button: 0 is power, 1 is location and 2 is
	 * alphabetical. Any other stored value leaves no button checked.
	 */
	private void initSort()
	{
		if (mSwitchSortSelectedUnit.getSwitchSortSelectedMenu() == 0) {
			sortRadioGroup.check(radioPower.getId());
		}else if (mSwitchSortSelectedUnit.getSwitchSortSelectedMenu() == 1) {
			sortRadioGroup.check(radioLocation.getId());
		}else if (mSwitchSortSelectedUnit.getSwitchSortSelectedMenu() == 2) {
			sortRadioGroup.check(radioAlphabetical.getId());
		}
	}
	
	
	private void setListener() {
		// Pull-to-refresh runs the same RefreshTask as onResume, on a fresh copy of the currently
		// shown list.
		mSwitchListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			@Override
			public void onRefresh() {
				new RefreshTask(mSwitchList).execute();
			}			
		},getResources().getColor(R.color.green_title), getResources().getColor(R.color.green_options));
		
		
		mSwitchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Opening a device first logs in to it. Only a successful login publishes it as
				// the application's control device and opens the info screen, so that screen can
				// read the device from there.
				final ManageDevice manageDevice = mSwitchList.get(position);
				mLoginUnit.Sp2Login(manageDevice, new LoginUnit.LoginCallBack() {
					
					@Override
					public void success(ManageDevice manageDevice) {
						CaltaviaApplication.mControlDevice = manageDevice;
						Intent intent = new Intent();
						intent.setClass(DeviceListActivity.this, DeviceInfoActivity.class);
						startActivity(intent);
					}
				});
				
			} 
		});
		
		
		
		// The left and right menus are never open together. Every action that closes a menu also
		// hides upTextView, which serves as a tap-to-close area while a menu is open.
		leftMenuAppliancesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
			}
		});
		leftMenuGroupsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				Intent intent = new Intent();
				intent.setClass(DeviceListActivity.this, GroupsListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_right, R.anim.roll_out);
			}
		});
		leftMenuCompareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				Intent intent = new Intent();
				intent.setClass(DeviceListActivity.this, CompareActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_right, R.anim.roll_out);
			}
		});
		leftMenuSettingsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				Intent intent = new Intent();
				intent.setClass(DeviceListActivity.this, SettingsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.roll_right, R.anim.roll_out);
			}
		});
		
		// The pressed styles are local to this screen: all-on marks itself pressed and all-off
		// normal, and the all-off handler does the reverse. The command goes to every entry
		// currently in mSwitchList, offline ones included.
		allOnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allOnText.setBackgroundResource(R.drawable.appliance_all_on_pressed);
				allOffText.setBackgroundResource(R.drawable.appliance_all_off_nomal);
				allOnText.setTextColor(Color.WHITE);
				allOffText.setTextColor(DeviceListActivity.this.getResources().getColor(R.color.text_gray_color));
				rigthMenuLayout.setVisibility(View.GONE);
				mSwitchControlAndSortUnit.switchControlAllOn(mSwitchList);
				
				setUpTextViewInvisible();
				
			}
		});
		
		allOffLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allOffText.setBackgroundResource(R.drawable.appliance_all_off_pressed);
				allOnText.setBackgroundResource(R.drawable.appliance_all_on_nomal);
				allOffText.setTextColor(Color.WHITE);
				allOnText.setTextColor(DeviceListActivity.this.getResources().getColor(R.color.green_options));
				rigthMenuLayout.setVisibility(View.GONE);
				mSwitchControlAndSortUnit.switchControlAllOff(mSwitchList);
				
				setUpTextViewInvisible();
			}
		});
		
		editLayout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				rigthMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				Intent intent = new Intent();
				intent.setClass(DeviceListActivity.this, EditDeviceListActivity.class);
				startActivity(intent);
				
			}
		});
		
		addLayout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				rigthMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				Intent intent = new Intent();
				intent.setClass(DeviceListActivity.this, AddDeviceActivity.class);
				startActivity(intent);
				
			}
		});
		
		removeLayout.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				rigthMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				Intent intent = new Intent();
				intent.setClass(DeviceListActivity.this, RemoveDeviceListActivity.class);
				startActivity(intent);
				
			}
		});
		
		// The chosen sort index is only saved here. The list is reordered on the next timer run or
		// the next screenDevice call.
		sortRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radioPower.getId()) {
					mSwitchSortSelectedUnit.putSwitchSortSelectedMenu(0);
					rigthMenuLayout.setVisibility(View.GONE);
					setUpTextViewInvisible();
				} else if (checkedId == radioLocation.getId()) {
					mSwitchSortSelectedUnit.putSwitchSortSelectedMenu(1);
					rigthMenuLayout.setVisibility(View.GONE);
					setUpTextViewInvisible();		
				} else if (checkedId == radioAlphabetical.getId()) {
					mSwitchSortSelectedUnit.putSwitchSortSelectedMenu(2);
					rigthMenuLayout.setVisibility(View.GONE);
					setUpTextViewInvisible();
				}
			}
		});
		
		// Toggles the left menu. Opening it also closes the right menu and highlights the
		// appliances entry, because this screen is that entry.
		setLeftMenuButtonOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftMenuLayout.getVisibility() == View.VISIBLE) {
					leftMenuLayout.setVisibility(View.GONE);
					setUpTextViewInvisible();
				}else {
					leftMenuLayout.setVisibility(View.VISIBLE);
					leftMenuLayout.setBackgroundResource(R.drawable.layout_shape_right_green);
					
					leftMenuAppliancesImg.setBackgroundResource(R.drawable.left_menu_appliance_selected);
					leftMenuAppliancesText.setTextColor(DeviceListActivity.this.getResources().getColor(R.color.green_title));
					
					rigthMenuLayout.setVisibility(View.GONE);
					setUpTextViewVisible();
				}
			}
		});
		
		// Toggles the right menu, closing the left one on open so only one is ever visible.
		setRightMenuButtonOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rigthMenuLayout.getVisibility() == View.VISIBLE) {
					rigthMenuLayout.setVisibility(View.GONE);
					setUpTextViewInvisible();
				}else {
					rigthMenuLayout.setVisibility(View.VISIBLE);
					leftMenuLayout.setVisibility(View.GONE);
					setUpTextViewVisible();
				}
			}
		});
		
		// A tap on the overlay closes whichever menu is open.
		upTextView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				rigthMenuLayout.setVisibility(View.GONE);
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				
			}
		});
		
		addMoreLayout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DeviceListActivity.this, AddDeviceActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	private void setUpTextViewVisible(){
		upTextView.setVisibility(View.VISIBLE);
		upTextView.setClickable(true);
	}
	/**
	 * Only visibility is reset; a view that is GONE receives no clicks, so clickable need not be
	 * cleared.
	 */
	private void setUpTextViewInvisible(){
		upTextView.setVisibility(View.GONE);
	}
	
	
	/**
	 * Flips the device's switch: a device reading ON is sent OFF, and any other state, including
	 * the offline marker, is sent ON. The local state changes only after the device reports
	 * SUCCESS, so a failed or timed-out command leaves the row as it was. A progress dialog covers
	 * the call.
	 */
	private void sp2SwitchControl(final ManageDevice mContrDevice) {
		byte[] sendData = null;
		final int newSwitchState;
		if (mContrDevice.getSwitchState() == SwitchState.ON) {
			newSwitchState = SwitchState.OFF;
			sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(SwitchState.OFF);
		}else {
			newSwitchState = SwitchState.ON;
			sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(SwitchState.ON);
		}
		mNewModuleNetUnit.setTimeOut(1, 5);
		mNewModuleNetUnit.sendData(mContrDevice, sendData,new AsyncTaskCallBack() {
			
			private MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(DeviceListActivity.this);
				myProgressDialog.show();
			}
			
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData != null) {
					if (resultData.getResultCode() == ResultCode.SUCCESS) {
						mContrDevice.setSwitchState(newSwitchState);
					}else {
						CommonUnit.toastShow(DeviceListActivity.this, ErrCodeParseUnit.parser(DeviceListActivity.this, resultData.getResultCode()));
					}
				}else {
					CommonUnit.toastShow(DeviceListActivity.this, R.string.err_network);
				}
				// The adapter is refreshed on every outcome, success or failure.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mSwitchListAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}
	
	

	/**
	 * Rebuilds mSwitchList synchronously: online devices first, ordered by the saved sort index,
	 * then offline devices in database order. Sort index 0 (power) keeps the online order
	 * unchanged here, because power readings arrive later through the timer. If the network unit
	 * is null, every device is skipped and the list ends up empty.
	 */
	private void screenDevice()
	{
		mSwitchList.clear();
		
		List<ManageDevice> list = new ArrayList<ManageDevice>();
		List<ManageDevice> onLinelist = new ArrayList<ManageDevice>();
		List<ManageDevice> offLinelist = new ArrayList<ManageDevice>();
		
		list.addAll(CaltaviaApplication.allDeviceList);
		
		for (ManageDevice manageDevice : list) {
			if (CaltaviaApplication.mBlNetworkUnit != null) {
				// net states 0 and 3 mean the device is offline
				int module = CaltaviaApplication.mBlNetworkUnit.getDeviceNetState(manageDevice.getDeviceMac());
				if (module == OrderUnit.MODULE_OFFLINE || module == 0) {
					offLinelist.add(manageDevice);
				}else {
					onLinelist.add(manageDevice);
				}
			}
		}
		
		if (mSwitchSortSelectedUnit.getSwitchSortSelectedMenu() == 1) {
			mSwitchList.addAll(mSwitchControlAndSortUnit.sortSwitchListByLocation(onLinelist));
		}else if (mSwitchSortSelectedUnit.getSwitchSortSelectedMenu() == 2) {
			mSwitchList.addAll(mSwitchControlAndSortUnit.sortSwitchListByAlphaBetical(onLinelist));
		}else {
			mSwitchList.addAll(onLinelist);
		}
		mSwitchList.addAll(offLinelist);
	}
	
	/**
	 * Starts a re-sort that runs immediately and then every 3000 ms on the Timer's own thread; it
	 * does nothing if a timer already exists. Each run rebuilds the same online/offline split as
	 * screenDevice from the shared device list and hands the result to updateSwitchListAdapter. A
	 * sort index outside 0 to 2 produces no update at all.
	 */
	public void startRefreshTimer() {
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			refreshTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					
					List<ManageDevice> list = new ArrayList<ManageDevice>();
					List<ManageDevice> onLinelist = new ArrayList<ManageDevice>();
					List<ManageDevice> offLinelist = new ArrayList<ManageDevice>();
					list.addAll(CaltaviaApplication.allDeviceList);
					for (ManageDevice manageDevice : list) {
						if (CaltaviaApplication.mBlNetworkUnit != null) {
							int module = CaltaviaApplication.mBlNetworkUnit.getDeviceNetState(manageDevice.getDeviceMac());
							if (module == OrderUnit.MODULE_OFFLINE || module == 0) {
								offLinelist.add(manageDevice);
							}else {
								onLinelist.add(manageDevice);
							}
						}
						
					}
					
					final List<ManageDevice> mSortSwitchList = new ArrayList<ManageDevice>();
					
					// In power mode, every online device's power is requested. Each reply sorts
					// the whole list again and pushes it, so the list is re-published once per
					// reply, and devices that have not replied yet sort by their previously stored
					// power.
					if (mSwitchSortSelectedUnit.getSwitchSortSelectedMenu() == 0) {
						mSortSwitchList.addAll(onLinelist);
						for (final ManageDevice manageDevice : onLinelist) {
							mSwitchControlAndSortUnit.getCurrentPower(manageDevice, new SwitchControlAndSortUnit.CallBack() {							
								@Override
								public void success(float power) {
									manageDevice.setCurrentPower(power);
									// The sort is ascending by power truncated to int, so 2.7 and
									// 2.2 both compare as 2 and keep their relative order.
									Collections.sort(mSortSwitchList, new Comparator<ManageDevice>() {
										@Override
										public int compare(ManageDevice o1, ManageDevice o2) {
											Integer sw1 = (int) o1.getCurrentPower();
											Integer sw2 = (int) o2.getCurrentPower();
											return sw1.compareTo(sw2);
										}
									});
									// offline plugs follow the sorted online ones, as in the other modes
									List<ManageDevice> shownList = new ArrayList<ManageDevice>(mSortSwitchList);
									shownList.addAll(offLinelist);
									updateSwitchListAdapter(shownList);
								}
							});
						}
						
						
					}else if (mSwitchSortSelectedUnit.getSwitchSortSelectedMenu() == 1) {
						
						// Location and alphabetical sorting need no device round trip, so the
						// result is published at once with offline devices appended.
						mSortSwitchList.addAll(mSwitchControlAndSortUnit.sortSwitchListByLocation(onLinelist));
						mSortSwitchList.addAll(offLinelist);
						
						updateSwitchListAdapter(mSortSwitchList);
						
					}else if (mSwitchSortSelectedUnit.getSwitchSortSelectedMenu() == 2){
						mSortSwitchList.addAll(mSwitchControlAndSortUnit.sortSwitchListByAlphaBetical(onLinelist));
						mSortSwitchList.addAll(offLinelist);
						
						updateSwitchListAdapter(mSortSwitchList);
					}
					
				}
			}, 0, 3000);
		}
	}
	
	/**
	 * Replaces the contents of the shared list rather than the list reference, because the adapter
	 * holds that instance.
	 */
	private void updateSwitchListAdapter(final List<ManageDevice> mSortSwitchList)
	{
		// Called from the refresh timer's thread, so the adapter's list is changed and the adapter
		// notified on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSwitchList.clear();
				mSwitchList.addAll(mSortSwitchList);
				mSwitchListAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Cancelling and nulling together lets a later startRefreshTimer create a fresh Timer; a
	 * cancelled Timer cannot be scheduled again.
	 */
	public void stopRefreshTimer()
	{
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The flag is set before the timer stops, so a RefreshTask that finishes after this point
		// sees it and does not restart the timer.
		mPaused = true;
		stopRefreshTimer();
	}
	
	
	
	/**
	 * Sends a state query to one device through the module network unit. The listener is called
	 * only on SUCCESS; a failure code or a null result shows a toast instead.
	 */
	private void QuerySp2State(final ManageDevice manageDevice,final QuerySp2Rm2Listener querySp2Rm2Listener) {
		byte[] refreshData = mBlNetworkDataParse.BLSP2RefreshBytes();
		mNewModuleNetUnit.setTimeOut(2, 6);
		mNewModuleNetUnit.sendData(manageDevice, refreshData, new AsyncTaskCallBack() {
			
			@Override
			public void onPreExecute() {
			}
			
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				if (resultData != null) {
					if (resultData.resultCode == ResultCode.SUCCESS) {
						querySp2Rm2Listener.callBack(resultData);
					}else {
						CommonUnit.toastShow(DeviceListActivity.this, ErrCodeParseUnit.parser(DeviceListActivity.this, resultData.getResultCode()));
					}
				}else {
					CommonUnit.toastShow(DeviceListActivity.this, R.string.err_network);
				}
			}
		});
		
	}
	
	/**
	 * Requests the device's anti-theft timer list. The listener runs only on a non-null SUCCESS
	 * result; failures are silently ignored, with no toast, unlike QuerySp2State.
	 */
	private void queryAntiTimerInfo(final ManageDevice manageDevice,final QuerySp2Rm2Listener querySp2Rm2Listener) {
		byte[] sendData = mBlNetworkDataParse.enoGetAntiTimerListBytes();
		mNewModuleNetUnit.setTimeOut(2, 6);
		mNewModuleNetUnit.sendData(manageDevice, sendData, new AsyncTaskCallBack() {
			
			@Override
			public void onPreExecute() {

			}
			
			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				if (resultData != null && resultData.resultCode == ResultCode.SUCCESS) {
					querySp2Rm2Listener.callBack(resultData);
				}
			}
		});
		
		
	}
	
	public interface QuerySp2Rm2Listener {
		void callBack(SendDataResultInfo resultData);
	}
	
	
	
	/**
	 * Queries every device in a snapshot list on a background thread, writing switch state, task
	 * lists, name, location and lock into the ManageDevice objects. Those objects are the same
	 * ones the shown list and the shared list reference, because addAll copies references only.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void>
	{
		
		private List<ManageDevice> deviceList = new ArrayList<ManageDevice>();
		
		
		
		public RefreshTask(List<ManageDevice> list)
		{
			deviceList.addAll(list);
		}
		
		
		/**
		 * The periodic re-sort is stopped for the duration of the query so it cannot replace the
		 * list while this task is updating the devices.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			stopRefreshTimer();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			for (final ManageDevice manageDevice : deviceList) {
				// Read once: the back button destroys the unit and clears the field meanwhile.
				BLNetworkUnit networkUnit = CaltaviaApplication.mBlNetworkUnit;
				// The initial value only matters when the network unit is null; the send branch
				// below also checks for null, so no query is made in that case.
				int module = Integer.MAX_VALUE;
				if (networkUnit != null) {
					module = networkUnit.getDeviceNetState(manageDevice.getDeviceMac());
					Log.i("status *******", manageDevice.getDeviceMac()+"*******"+module);
					if (module == OrderUnit.MODULE_OFFLINE || module == 0) {
						// Any state other than SwitchState.ON and OFF makes getView show the
						// offline layout instead of the switch.
						manageDevice.setSwitchState(3);
					}
				}
				
				if (networkUnit != null && module != OrderUnit.MODULE_OFFLINE && module != 0) {
					byte[] refreshData = mBlNetworkDataParse.BLSP2RefreshBytes();
					// Queries run one after another, so one refresh can take about the number of
					// online devices times the per-device timeout.
					final SendDataResultInfo resultData = networkUnit.sendData(manageDevice.getDeviceMac(), refreshData, 2, 6, 2);
					if (resultData != null) {
						if (resultData.resultCode == ResultCode.SUCCESS) {
							EfergySPInfo mCaltaviaSPInfo  = mBlNetworkDataParse.caltaviaSPInfoParse(resultData.data);
							if (mCaltaviaSPInfo != null) {
								manageDevice.setSwitchState(mCaltaviaSPInfo.switchState);
								manageDevice.setSp2PeriodicTaskList(mCaltaviaSPInfo.periodicTaskList);
								manageDevice.setSp2TimerTaskInfoList(mCaltaviaSPInfo.timerTaskList);
								String deviceName = "";
								String location = "";
								String name = "";
								try {
									// the device stores its name as "name/location"
									deviceName = new String(mCaltaviaSPInfo.deviceName,"utf-8");
									if (deviceName.contains("/")) {
										name = deviceName.split("/")[0];
										// Worked examples: "Lamp/Kitchen" gives name "Lamp" and
										// location "Kitchen", and "a/b/c" gives location "b". For
										// "Lamp/", the limit of -1 keeps the trailing empty field,
										// so index 1 exists and the location becomes "". Without
										// that limit, the split would return one element and
										// throw.
										location = deviceName.split("/", -1)[1];
									}else {
										name = deviceName.trim();
										// A single space is the marker getView checks to hide the
										// location line.
										location = " ";
									}
									
									Log.v(manageDevice.getDeviceName(), manageDevice.getSwitchState()+"");
									
									// The database is written only when the name, location or lock
									// differs from what is stored, so repeated refreshes with
									// unchanged data cause no writes. Any exception in decoding or
									// saving is swallowed, and the remaining devices are still
									// processed.
									if (!name.equals(manageDevice.getDeviceName()) || !location.equals(manageDevice.getLocation()) || mCaltaviaSPInfo.deviceLock != manageDevice.getDeviceLock()) {
							        	manageDevice.setDeviceName(name);
							        	manageDevice.setLocation(location);
							        	manageDevice.setDeviceLock(mCaltaviaSPInfo.deviceLock);
							        	ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
							        	manageDeviceDao.createOrUpdate(manageDevice);
							        }
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					
					// A second round trip fetches the anti-theft timer list, which getView also
					// uses to decide on the timer flag.
					byte[] sendData = mBlNetworkDataParse.enoGetAntiTimerListBytes();
					SendDataResultInfo result = networkUnit.sendData(manageDevice.getDeviceMac(), sendData, 2, 6, 2);
					if (result != null && result.resultCode == ResultCode.SUCCESS) {
						AntiTheftTimeList mAntiTheftTimeList = mBlNetworkDataParse.enoAntiTimerListPasre(result.data);
						if (mAntiTheftTimeList != null) {
							manageDevice.setSp2AntiTheftTimeList(mAntiTheftTimeList.antiList);
						}
					}
				}
				
			}
			return null;
		}
		
		/**
		 * Runs on the UI thread. It ends the pull-to-refresh animation and redraws the rows with
		 * the updated device objects. The timer restarts only if the screen is still in the
		 * foreground.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mSwitchListView.onRefreshComplete();
			mSwitchListAdapter.notifyDataSetChanged();
			if (!mPaused) {
				startRefreshTimer();
			}
		}
		
	}
	
	
	/**
	 * Besides closing the screen, this stops probing, destroys the network unit and clears the
	 * shared reference. The next initDeviceList therefore has to call initBLNetWork again, and
	 * running tasks must tolerate a null unit.
	 */
	@Override
	public void onBackPressed() {
		finish();
		CaltaviaApplication.mBlNetworkUnit.probePause();
		CaltaviaApplication.mBlNetworkUnit.networkDestory();
		CaltaviaApplication.mBlNetworkUnit = null;
		mApplication.finish();
	}
	
	/**
	 * Fetches a page whose body should be a single integer. The result string is that integer
	 * reformatted, so " 012\n" becomes "12". Any HTTP status other than 200 or any failure returns
	 * null, and then no dialog is shown.
	 */
	class GetServiceVersionTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String strResult = null;
			HttpGet httpRequest = new HttpGet("http://firmware.vendor.example/soft/sp2.html");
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
				// Shutting down in finally releases the client's connections on every path,
				// including exceptions.
				httpclient.getConnectionManager().shutdown();
			}
			return strResult;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// The stored version is updated before the dialog shows, so each newer number is
				// announced only once. A result equal to or lower than the stored one is ignored.
				if (mSettingUnit.getDeviceRemoteVersion() < Integer.parseInt(result)) {
					mSettingUnit.putDeviceRemoteVersion(Integer.parseInt(result));
					new AlertDialog.Builder(DeviceListActivity.this)
			        .setMessage(getString(R.string.update_firmware,Integer.parseInt(result)))
			        .setCancelable(true)
			        .setNegativeButton(R.string.ok, null)
			        .show();
				}
			}
			
		}
	}
	
	/**
	 * 检查Apk更新
	 * */
	private class CheckUpdateTask extends AsyncTask<Void, Void, UpdateInfo> {
		
		/**
		 * Downloads the response body into memory in 1 KB chunks and parses it as JSON into
		 * UpdateInfo. The bytes are decoded with the platform default charset. Any exception,
		 * including a non-200 response or malformed JSON, yields null.
		 */
		@Override
		protected UpdateInfo doInBackground(Void... params) {
			ByteArrayOutputStream baos = null;
			InputStream is = null;
			UpdateInfo info = null;
			HttpURLConnection conn = null;
			try {
				baos=new ByteArrayOutputStream();
				URL url=new URL("http://cloud.vendor.example/soft/app/update.apk");
				conn=(HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(4000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode()==200) {
					is=conn.getInputStream();
					byte[] b=new byte[1024];
					int len;
					while ((len=is.read(b))!=-1) {
						baos.write(b, 0, len);
					}
					String result=new String(baos.toByteArray());
					Gson mJson=new Gson();
					info = mJson.fromJson(result, UpdateInfo.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				// Streams are closed before the connection is disconnected. A failure while
				// closing is only logged, so the parsed result is still returned.
				try {
					if (is!=null) {
						is.close();
					}
					if (baos!=null) {
						baos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return info;
		}
		
		@Override
		protected void onPostExecute(final UpdateInfo result) {
			// The dialog appears for any reported version other than 8. It cannot be dismissed by
			// tapping outside, and Yes passes the reported URL to the application's updateApk.
			if (result != null && (8 != result.getVersion())) {
				new AlertDialog.Builder(DeviceListActivity.this).setMessage(result.getUpdates())
						.setCancelable(false)
						.setPositiveButton(R.string.yes
								, new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,int which) {
										mApplication.updateApk(result.getUrl());
									}
						}).setNegativeButton(R.string.cancel, null
						).show();
			}
		}

	}
	
	class Reset extends AsyncTask<String, Void, SendDataResultInfo>
	{

		/**
		 * Sends a raw command to the device given as params[0]. This reads the shared network unit
		 * without a null check, so it must only run while the unit exists.
		 */
		@Override
		protected SendDataResultInfo doInBackground(String... params) {
			return CaltaviaApplication.mBlNetworkUnit.oldSendData(params[0], null, (short)0x0076, 1, 3, 2);
		}
		
		/**
		 * A null result shows a failure toast; otherwise a toast reports the device's result code.
		 */
		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			if (result == null) {
				Toast.makeText(DeviceListActivity.this, "失败", Toast.LENGTH_LONG).show();
			}else {
				Toast.makeText(DeviceListActivity.this, result.getResultCode()+"成功", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
		
	}
	
	
	
	/**
	 * Draws one row per device in mDeviceList, which is the activity's mSwitchList itself, so the
	 * adapter follows every in-place change after notifyDataSetChanged. Rows are recycled through
	 * ViewHolder, so every view property set in one branch is also set in the other.
	 */
	class SwitchListAdapter extends BaseAdapter
	{
		private Context mContext;
		private List<ManageDevice> mDeviceList = new ArrayList<ManageDevice>();
		private LayoutInflater mInflater;
		
		public SwitchListAdapter(Context context,List<ManageDevice> list)
		{
			this.mContext = context;
			this.mInflater = LayoutInflater.from(context);
			// The assignment replaces the empty list created at the field, so the adapter keeps no
			// copy of its own.
			this.mDeviceList = list;
		}
		
		@Override
		public int getCount() {
			return mDeviceList.size();
		}

		@Override
		public ManageDevice getItem(int position) {
			return mDeviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.switch_list_item_layout, null);
				viewHolder.mDeviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
				viewHolder.mDeviceName = (TextView) convertView.findViewById(R.id.device_name);
				viewHolder.mDeviceLocation = (TextView) convertView.findViewById(R.id.device_position);
				viewHolder.mTimerFlagIcon = (ImageView) convertView.findViewById(R.id.timer_flag);
				viewHolder.mBtnSwitchLayout = (LinearLayout) convertView.findViewById(R.id.switch_layout);
				viewHolder.mBtnSwitch = (ImageView) convertView.findViewById(R.id.btn_switch);
				viewHolder.mDeviceState = (TextView) convertView.findViewById(R.id.device_state); 
				viewHolder.mDeviceOffLineFLayout = (LinearLayout) convertView.findViewById(R.id.off_line_layout); 
				viewHolder.mSetupRequiredLayout = (LinearLayout) convertView.findViewById(R.id.setup_required_layout);
				viewHolder.mSetupRequiredText   = (TextView) convertView.findViewById(R.id.setup_required_text);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ManageDevice manageDevice = mDeviceList.get(position);
			
			// The device icon is a PNG named after the MAC in the icon folder. If it is missing,
			// the default list icon and a default title icon are written to disk first, so the
			// next getView and other screens find files.
			File fileIcon = new File(Settings.DEVICE_ICON_PATH+File.separator+manageDevice.getDeviceMac()+".png");
			if (fileIcon.exists()) {
				Bitmap iconBitmap = BitmapUtil.getBitmapFromFile(fileIcon);
				viewHolder.mDeviceIcon.setImageBitmap(iconBitmap);
			}else {
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.left_menu_appliance_nomal), Settings.DEVICE_ICON_PATH+File.separator+manageDevice.getDeviceMac()+".png");
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(DeviceListActivity.this.getResources(), R.drawable.caltavia_ego_appliance_icons_defaulticon), Settings.DEVICE_ICON_PATH+File.separator+manageDevice.getDeviceMac()+"title"+".png");
				viewHolder.mDeviceIcon.setImageResource(R.drawable.left_menu_appliance_nomal);
			}
			// Rebound on every call because a recycled row may now show a different device; a
			// stale listener would toggle the wrong one.
			viewHolder.mBtnSwitchLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sp2SwitchControl(manageDevice);
				}
			});
				
			viewHolder.mDeviceName.setText(manageDevice.getDeviceName());
			if (manageDevice.getLocation().equals(" ")) {
				viewHolder.mDeviceLocation.setVisibility(View.GONE);
			}else {
				viewHolder.mDeviceLocation.setVisibility(View.VISIBLE);
				viewHolder.mDeviceLocation.setText(manageDevice.getLocation());
			}
			
			// show the timer flag if any periodic, pending timer or anti-theft task is enabled
			viewHolder.mTimerFlagIcon.setVisibility(View.GONE);
			if (manageDevice.getSp2PeriodicTaskList() != null) {
				for (BLSP2PeriodicTaskInfo periodTaskInfo : manageDevice.getSp2PeriodicTaskList()) {
					if (periodTaskInfo != null && periodTaskInfo.enable == 1) {
						viewHolder.mTimerFlagIcon.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
			
			if (viewHolder.mTimerFlagIcon.getVisibility() == View.GONE) {
				if (manageDevice.getSp2TimerTaskInfoList() != null) {
					for (BLSP2TimerTaskInfo timerTaskInfo : manageDevice.getSp2TimerTaskInfoList()) {
						// The off time is converted to epoch milliseconds and corrected by the
						// application's time difference. A timer counts only if its off action is
						// enabled and that moment is still in the future.
						long offTimeInMills = CommonUnit.changeDataToMill(timerTaskInfo.offTime.year, timerTaskInfo.offTime.month, timerTaskInfo.offTime.day, 
								timerTaskInfo.offTime.hour, timerTaskInfo.offTime.minute) - CaltaviaApplication.mTimeDiff;
						if (timerTaskInfo != null && timerTaskInfo.offEnable == 1) {
							if (System.currentTimeMillis() < offTimeInMills) {
								viewHolder.mTimerFlagIcon.setVisibility(View.VISIBLE);
								break;
							}
						}
					}
				}
			}
			if (viewHolder.mTimerFlagIcon.getVisibility() == View.GONE)	{
				if (manageDevice.getSp2AntiTheftTimeList() != null) {
					for (AntiTheftTimeInfo antiTheftTimeInfo : manageDevice.getSp2AntiTheftTimeList()) {
						if (antiTheftTimeInfo != null && antiTheftTimeInfo.enable == 1) {
							viewHolder.mTimerFlagIcon.setVisibility(View.VISIBLE);
							break;
						}
					}
				}
			}
			
			// Online rows show the switch in its on or off style. Any other state, such as the
			// value RefreshTask sets for offline devices, hides the switch and shows the offline
			// layout.
			if (manageDevice.getSwitchState() == SwitchState.ON) {
				viewHolder.mBtnSwitchLayout.setVisibility(View.VISIBLE);
				viewHolder.mDeviceOffLineFLayout.setVisibility(View.GONE);
				viewHolder.mBtnSwitch.setBackgroundResource(R.drawable.switch_on);
				viewHolder.mDeviceState.setText(R.string.switch_state_on);
				viewHolder.mDeviceState.setTextColor(DeviceListActivity.this.getResources().getColor(R.color.green_title));
			}else if(manageDevice.getSwitchState() == SwitchState.OFF){
				viewHolder.mBtnSwitchLayout.setVisibility(View.VISIBLE);
				viewHolder.mDeviceOffLineFLayout.setVisibility(View.GONE);
				viewHolder.mBtnSwitch.setBackgroundResource(R.drawable.switch_off);
				viewHolder.mDeviceState.setText(R.string.switch_state_off);
				viewHolder.mDeviceState.setTextColor(DeviceListActivity.this.getResources().getColor(R.color.text_gray_color));
			}else{
				viewHolder.mBtnSwitchLayout.setVisibility(View.GONE);
				viewHolder.mDeviceOffLineFLayout.setVisibility(View.VISIBLE);
			}
			
			if (mDeviceList.get(position).isNews()) {
				viewHolder.mSetupRequiredLayout.setVisibility(View.VISIBLE);
			}else {
				viewHolder.mSetupRequiredLayout.setVisibility(View.GONE);
			}
			
			// Tapping the setup-required banner clears the new flag and saves it, then opens the
			// edit screen for the device. If the save throws, the edit screen is not opened and
			// the flag stays cleared only in memory.
			viewHolder.mSetupRequiredLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						manageDevice.setNews(false);
						ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			        	manageDeviceDao.createOrUpdate(manageDevice);
						CaltaviaApplication.mControlDevice = manageDevice;
						Intent intent = new Intent();
						intent.setClass(DeviceListActivity.this, EditDeviceInfoActivity.class);
						startActivity(intent);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			});
			
			return convertView;
		}
		
		class ViewHolder
		{
			ImageView mDeviceIcon;
			TextView mDeviceName;
			TextView mDeviceLocation;
			ImageView mTimerFlagIcon;
			LinearLayout mBtnSwitchLayout;
			ImageView mBtnSwitch;
			TextView mDeviceState;
			LinearLayout mDeviceOffLineFLayout;
			LinearLayout mSetupRequiredLayout;
			TextView mSetupRequiredText;
		}
		
		
		
		/**
		 * Inserts a colon between each pair of characters: "a1b2c3" becomes "a1:b2:c3". An odd
		 * trailing character is dropped, so "a1b" becomes "a1", and input shorter than two
		 * characters gives "".
		 */
		public String toMacFormat(String mac)
		{
			String formatMac = "";
			for (int i = 0; i < (mac.length()/2); i++) {
				if (i == ((mac.length()/2)-1)) {
					formatMac = formatMac+mac.substring(i*2, i*2+2);
				}else {
					formatMac = formatMac+mac.substring(i*2, i*2+2)+":";
				}
			}
			return formatMac;
		}
	}
	
	
	
}
