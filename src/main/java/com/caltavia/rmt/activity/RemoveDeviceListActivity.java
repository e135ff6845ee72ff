/*
 * Lists the known devices so the user can tick several and remove them, with online devices first
 * and offline ones after. screenDevice fills mSwitchList from CaltaviaApplication.allDeviceList.
 * SwitchListAdapter shows that same list object, so refilling it and calling notifyDataSetChanged
 * redraws the rows. Tapping a row's remove icon toggles the device in mDeleteSwitchList.
 * Confirming the dialog starts RenameDeleteDeviceTask, which sends a name packet to reachable
 * devices and removes each device from the network unit, and DeleteDeviceTask, which calls
 * deleteDevice for each selected device and then closes the screen.
 */
package com.caltavia.rmt.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLDeviceInfo;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.BitmapUtil;
import com.caltavia.rmt.common.FileUtils;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.common.SwitchControlAndSortUnit;
import com.caltavia.rmt.common.SwitchSortSelectedUnit;
import com.caltavia.rmt.db.dao.GroupContentDataDao;
import com.caltavia.rmt.db.dao.GroupDataDao;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.GroupContentData;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.udp.AsyncTaskCallBack;
import com.caltavia.rmt.udp.NewModuleNetUnit;
import com.caltavia.rmt.udp.OrderUnit;
import com.caltavia.rmt.view.CustomDialog;
import com.caltavia.rmt.view.MyProgressDialog;
import com.j256.ormlite.stmt.SelectArg;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RemoveDeviceListActivity extends TitleActivity {
	private ListView mSwitchListView;
	/**
	 * Rows currently shown. The adapter holds this very list, so it must be cleared and refilled
	 * in place rather than reassigned.
	 */
	private List<ManageDevice> mSwitchList = new ArrayList<ManageDevice>();
	/**
	 * Devices the user has ticked. The adapter reads it to draw each row's check state, and both
	 * removal tasks receive it on confirm.
	 */
	private List<ManageDevice> mDeleteSwitchList = new ArrayList<ManageDevice>();
	private SwitchListAdapter mSwitchListAdapter;
	private Button btnSave;
	private Button btnDelete;
	private SwitchControlAndSortUnit mSwitchControlAndSortUnit;
	private SwitchSortSelectedUnit mSwitchSortSelectedUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_device_list_layout);
		setLeftMenuButtonInvisible();
		setRightMenuButtonInvisible();
		setReturnButtonVisible();
		this.setTitle(R.string.right_menu_manage_remove_appliance);
		this.setTitleBackgroundColor(this.getResources().getColor(
				R.color.green_setting));

		mSwitchControlAndSortUnit = new SwitchControlAndSortUnit(this);
		mSwitchSortSelectedUnit = new SwitchSortSelectedUnit(this);

		findView();
		setListener();
		// The shared layout has both buttons; this screen shows only the delete button.
		btnSave.setVisibility(View.GONE);
		btnDelete.setVisibility(View.VISIBLE);

		// Must run before the adapter is built so the first draw has rows; onResume repeats it
		// right after.
		screenDevice();
		mSwitchListAdapter = new SwitchListAdapter(this, mSwitchList);
		mSwitchListView.setAdapter(mSwitchListAdapter);
	}

	private void findView() {
		mSwitchListView = (ListView) findViewById(R.id.switch_list_view);
		btnSave = (Button) findViewById(R.id.edit_btn_save);
		btnDelete = (Button) findViewById(R.id.btn_delete);
	}

	private void setListener() {
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog.setDialogCenterScreen();
				final CustomDialog customDialog = CustomDialog.createDialog(RemoveDeviceListActivity.this);
				// The left button confirms the removal; the right button only closes the dialog.
				customDialog.setLeftButtonClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						customDialog.dismiss();

						// reset and unregister the devices, then delete them from the database
						new RenameDeleteDeviceTask().execute(mDeleteSwitchList);
						// Both tasks receive the same selection list. Each copies it before
						// looping, so the removals that deleteDevice posts to the UI thread do not
						// change the list being iterated.
						new DeleteDeviceTask().execute(mDeleteSwitchList);
					}
				});
				customDialog.setRightButtonClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
				customDialog.show();
			}
		});
	}

	/**
	 * Runs on DeleteDeviceTask's background thread. The steps go in order: drop the device from
	 * the app-wide list, delete the database row keyed by MAC, delete the two icon files, then
	 * clear group membership. A SQLException skips the remaining steps, including the UI list
	 * update, and is only printed.
	 */
	private void deleteDevice(ManageDevice manageDevice) {
		
		try {
			// delete device from Application list
			CaltaviaApplication.allDeviceList.remove(manageDevice);

			// delete device from database
			ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
			manageDeviceDao.deleteById(manageDevice.getDeviceMac());

			// delete icon from phone
			File file = new File(Settings.DEVICE_ICON_PATH + File.separator
					+ manageDevice.getDeviceMac() + ".png");
			File fileTitle = new File(Settings.DEVICE_ICON_PATH
					+ File.separator + manageDevice.getDeviceMac() + "title"
					+ ".png");
			// File.delete returns false when the file is absent, so a device without stored icons
			// passes through this step.
			file.delete();
			fileTitle.delete();

			// delete device from group
			GroupDataDao groupDataDao = new GroupDataDao(getHelper());
			GroupContentDataDao groupContentDataDao = new GroupContentDataDao(
					getHelper());
			// Look up the groups before deleting the content rows, otherwise the group ids are gone.
			List<GroupContentData> groupContentDataList = groupContentDataDao
					.queryForEq("deviceMac", new SelectArg(manageDevice.getDeviceMac()));
			groupContentDataDao.deleteGroupContentByDeviceMac(manageDevice
					.getDeviceMac());
			// Deletes a group only when no content rows remain. Example: if the device was alone
			// in group 7, group 7's query returns an empty list and the group row is deleted; if
			// group 7 also held a second device, one row remains and the group stays.
			for (GroupContentData groupContentData : groupContentDataList) {
				List<GroupContentData> groupContent = groupContentDataDao
						.queryGroupContentByGroupId(groupContentData.getGroupId());
				if (groupContent != null && groupContent.isEmpty()) {
					groupDataDao.deleteById(groupContentData.getGroupId());
				}
			}
			// deleteDevice runs on the DeleteDeviceTask background thread, so the lists are changed
			// and the adapter notified on the UI thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// delete device from list
					mDeleteSwitchList.remove(manageDevice);
					mSwitchList.remove(manageDevice);
					mSwitchListAdapter.notifyDataSetChanged();
				}
			});
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends a device-info packet carrying the device's lock value and the localized device name,
	 * with a progress dialog shown during the send. It calls deleteDevice once the callback
	 * delivers a result, whatever that result is.
	 */
	private synchronized void deleteDBDevice(final ManageDevice manageDevice) {
		// save device name
		BLNetworkDataParse broadLinkNetworkData = BLNetworkDataParse
				.getInstance();

		String deviceNameStr = getString(R.string.device_name);
		try {
			byte[] deviceNameByte = deviceNameStr.getBytes("utf-8");
			BLDeviceInfo blDeviceInfo = new BLDeviceInfo();
			blDeviceInfo.deviceLock = manageDevice.getDeviceLock();
			blDeviceInfo.deviceName = deviceNameByte;

			byte[] sendData = broadLinkNetworkData
					.BLSetV2DeviceInfoBytes(blDeviceInfo);

			NewModuleNetUnit unit = new NewModuleNetUnit();
			unit.sendData(manageDevice, sendData, new AsyncTaskCallBack() {
				MyProgressDialog myProgressDialog;

				@Override
				public void onPreExecute() {
					myProgressDialog = MyProgressDialog
							.createDialog(RemoveDeviceListActivity.this);
					myProgressDialog.setMessage(R.string.saving);
					myProgressDialog.show();
				}

				@Override
				public void onPostExecute(SendDataResultInfo obj) {
					myProgressDialog.dismiss();
					deleteDevice(manageDevice);
				}
			});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		screenDevice();
		mSwitchListAdapter.notifyDataSetChanged();
	}

	/**
	 * Example: with A online, B offline, C online and sort menu 0, the result is A, C, B. When
	 * mBlNetworkUnit is null, no device is classed and the list stays empty.
	 */
	private void screenDevice() {
		mSwitchList.clear();
		List<ManageDevice> temp = new ArrayList<ManageDevice>();
		List<ManageDevice> onLinelist = new ArrayList<ManageDevice>();
		List<ManageDevice> offLinelist = new ArrayList<ManageDevice>();

		temp.addAll(CaltaviaApplication.allDeviceList);

		for (ManageDevice manageDevice : temp) {
			if (CaltaviaApplication.mBlNetworkUnit != null) {
				int module = CaltaviaApplication.mBlNetworkUnit
						.getDeviceNetState(manageDevice.getDeviceMac());
				// net states 3 and 0 count as offline
				if (module != OrderUnit.MODULE_OFFLINE
						&& module != 0) {
					onLinelist.add(manageDevice);
				} else {
					offLinelist.add(manageDevice);
				}
			}
		}

		// Only online devices are sorted. A value of 1 sorts by location, 2 sorts alphabetically,
		// and any other value keeps allDeviceList order.
		if (mSwitchSortSelectedUnit.getSwitchSortSelectedMenu() == 1) {
			mSwitchList.addAll(mSwitchControlAndSortUnit
					.sortSwitchListByLocation(onLinelist));
		} else if (mSwitchSortSelectedUnit.getSwitchSortSelectedMenu() == 2) {
			mSwitchList.addAll(mSwitchControlAndSortUnit
					.sortSwitchListByAlphaBetical(onLinelist));
		} else {
			mSwitchList.addAll(onLinelist);
		}

		// Offline devices are appended in allDeviceList order, unsorted.
		mSwitchList.addAll(offLinelist);
	}

	/**
	 * Holds no copy: mDeviceList is the activity's mSwitchList, so getCount reflects whatever
	 * screenDevice left there.
	 */
	class SwitchListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<ManageDevice> mDeviceList = new ArrayList<ManageDevice>();
		private Context mContext;

		public SwitchListAdapter(Context context,
				List<ManageDevice> deviceList) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mDeviceList = deviceList;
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
			// Position doubles as the id, so ids are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates only when there is no recycled row. The ViewHolder kept in the tag saves
			// repeated findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.switch_list_item_layout, null);
				holder.mDeviceIcon = (ImageView) convertView
						.findViewById(R.id.device_icon);

				holder.mDeviceName = (TextView) convertView
						.findViewById(R.id.device_name);
				holder.mDeviceLocation = (TextView) convertView
						.findViewById(R.id.device_position);

				holder.mTimerFlagIcon = (ImageView) convertView
						.findViewById(R.id.timer_flag);
				holder.mBtnSwitchLayout = (LinearLayout) convertView
						.findViewById(R.id.switch_layout);

				holder.mEditImgLayout = (LinearLayout) convertView
						.findViewById(R.id.edit_img_layout);

				holder.mDeleteImgLayout = (LinearLayout) convertView
						.findViewById(R.id.remove_device_layout);
				holder.mDeleteImg = (ImageView) convertView
						.findViewById(R.id.remove_device_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ManageDevice manageDevice = mDeviceList.get(position);

			File file = new File(Settings.DEVICE_ICON_PATH + File.separator
					+ manageDevice.getDeviceMac() + ".png");

			// When the icon file is missing, the default appliance drawable is written to that
			// path, so later calls find the file and load it from disk.
			if (file.exists()) {
				Bitmap bitmap = BitmapUtil.getBitmapFromFile(file);
				holder.mDeviceIcon.setImageBitmap(bitmap);
			} else {
				FileUtils
						.saveBitmapToFile(
								BitmapFactory
										.decodeResource(mContext.getResources(),
												R.drawable.left_menu_appliance_nomal),
								Settings.DEVICE_ICON_PATH + File.separator
										+ manageDevice.getDeviceMac() + ".png");

				holder.mDeviceIcon
						.setImageResource(R.drawable.left_menu_appliance_nomal);
			}

			holder.mDeviceName.setText(manageDevice.getDeviceName());
			holder.mDeviceLocation.setText(manageDevice.getLocation());

			// Every visibility and the check image are set on each call, because a recycled row
			// may carry state from another device.
			holder.mTimerFlagIcon.setVisibility(View.GONE);
			holder.mBtnSwitchLayout.setVisibility(View.GONE);
			holder.mEditImgLayout.setVisibility(View.GONE);
			holder.mDeleteImgLayout.setVisibility(View.VISIBLE);

			if (mDeleteSwitchList.contains(manageDevice)) {
				holder.mDeleteImg
						.setBackgroundResource(R.drawable.delete_device_checked);
			} else {
				holder.mDeleteImg
						.setBackgroundResource(R.drawable.delete_device_nomal);
			}

			// Each bind replaces the old listener, so a recycled row toggles the device now at
			// this position. A tap adds or removes the device in mDeleteSwitchList and swaps the
			// check image to match.
			holder.mDeleteImgLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mDeleteSwitchList.contains(manageDevice)) {
						mDeleteSwitchList.remove(manageDevice);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								holder.mDeleteImg
										.setBackgroundResource(R.drawable.delete_device_nomal);
							}
						});
					} else {
						mDeleteSwitchList.add(manageDevice);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								holder.mDeleteImg
										.setBackgroundResource(R.drawable.delete_device_checked);
							}
						});
					}

				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView mDeviceIcon;
			TextView mDeviceName;
			TextView mDeviceLocation;
			ImageView mTimerFlagIcon;

			LinearLayout mBtnSwitchLayout;

			LinearLayout mEditImgLayout;

			LinearLayout mDeleteImgLayout;
			ImageView mDeleteImg;
		}

	}

	/**
	 * Shows a progress dialog, runs deleteDevice for every selected device off the UI thread, then
	 * dismisses the dialog and finishes the activity.
	 */
	class DeleteDeviceTask extends AsyncTask<List<ManageDevice>, Void, Void> {
		MyProgressDialog myProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(RemoveDeviceListActivity.this);
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(List<ManageDevice>... list) {
			// The copy keeps the UI-thread removals from mDeleteSwitchList from disturbing this
			// loop.
			List<ManageDevice> deleteList = new ArrayList<ManageDevice>();
			deleteList.addAll(list[0]);
			for (ManageDevice manageDevice : deleteList) {
				deleteDevice(manageDevice);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myProgressDialog.dismiss();
			RemoveDeviceListActivity.this.finish();
		}
	}

	/**
	 * For each selected device with a net state that is neither MODULE_OFFLINE nor 0, sends a
	 * device-info packet with the localized name and that device's lock value. It then removes the
	 * device from the network unit whether or not anything was sent.
	 */
	class RenameDeleteDeviceTask extends
			AsyncTask<List<ManageDevice>, Void, Void> {

		@Override
		protected Void doInBackground(List<ManageDevice>... list) {
			List<ManageDevice> deleteList = new ArrayList<ManageDevice>();
			deleteList.addAll(list[0]);

			BLNetworkDataParse broadLinkNetworkData = BLNetworkDataParse
					.getInstance();

			String deviceNameStr = getString(R.string.device_name);
			try {
				byte[] deviceNameByte = deviceNameStr.getBytes("utf-8");
				BLDeviceInfo blDeviceInfo = new BLDeviceInfo();
				// One BLDeviceInfo is reused and only deviceLock changes per device. The packet is
				// rebuilt inside the loop so each send carries the current lock.
				blDeviceInfo.deviceName = deviceNameByte;

				for (ManageDevice manageDevice : deleteList) {
					blDeviceInfo.deviceLock = manageDevice.getDeviceLock();
					int state = CaltaviaApplication.mBlNetworkUnit
							.getDeviceNetState(manageDevice.getDeviceMac());
					// only reachable devices get their name reset
					if (state != OrderUnit.MODULE_OFFLINE
							&& state != 0) {
						byte[] sendData = broadLinkNetworkData
								.BLSetV2DeviceInfoBytes(blDeviceInfo);
						CaltaviaApplication.mBlNetworkUnit.sendData(
								manageDevice.getDeviceMac(), sendData, 1, 3, 2);
					}
					CaltaviaApplication.mBlNetworkUnit
							.removeDevice(manageDevice.getDeviceMac());
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return null;
		}
	}
}
