/*
 * Lists the devices from the application's shared device list as editable rows, online devices
 * first, and opens the device editor when a row's edit area is tapped. On every resume,
 * screenDevice rebuilds mSwitchList from CaltaviaApplication.allDeviceList. The adapter is created
 * once and holds that same list object, so notifyDataSetChanged picks up the rebuilt contents.
 * Tapping a row's edit area clears the device's new flag, stores the device through the DAO, and
 * hands it to the editor through the static CaltaviaApplication.mControlDevice. The save button
 * only closes the screen.
 */
package com.caltavia.rmt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.BitmapUtil;
import com.caltavia.rmt.common.FileUtils;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.common.SwitchControlAndSortUnit;
import com.caltavia.rmt.common.SwitchSortSelectedUnit;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.udp.OrderUnit;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EditDeviceListActivity extends TitleActivity {

	private ListView mSwitchListView;

	private SwitchListAdapter mSwitchListAdapter;

	/**
	 * The adapter receives this same instance, so the list must be cleared and refilled in place,
	 * never reassigned, or the adapter would keep showing the old list.
	 */
	private List<ManageDevice> mSwitchList = new ArrayList<ManageDevice>();

	private Button btnSave;

	private SwitchControlAndSortUnit mSwitchControlAndSortUnit;

	private SwitchSortSelectedUnit mSwitchSortSelectedUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_device_list_layout);
		setLeftMenuButtonInvisible();
		setRightMenuButtonInvisible();
		setReturnButtonVisible();
		setTitle(R.string.right_menu_manage_edit_appliance);
		setTitleBackgroundColor(getResources().getColor(R.color.green_setting));
		mSwitchControlAndSortUnit = new SwitchControlAndSortUnit(this);
		mSwitchSortSelectedUnit = new SwitchSortSelectedUnit(this);
		findView();
		setListener();
	}

	private void findView() {
		mSwitchListView = (ListView) findViewById(R.id.switch_list_view);
		btnSave = (Button) findViewById(R.id.edit_btn_save);
	}

	private void setListener() {
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing is all this button does; the only database write on this screen happens
				// when a row's edit area is tapped.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the editor shows the current contents of
		// allDeviceList.
		screenDevice();
		// The adapter is built on the first resume only; later resumes just tell it that the
		// shared list's contents changed.
		if (mSwitchListAdapter == null) {
			mSwitchListAdapter = new SwitchListAdapter(this, mSwitchList);
			mSwitchListView.setAdapter(mSwitchListAdapter);
		} else {
			mSwitchListAdapter.notifyDataSetChanged();
		}
	}

	// Online devices come first (sorted by the selected menu), offline ones after them
	private void screenDevice() {
		mSwitchList.clear();
		// The loop walks a copy of the application-wide list rather than the shared list itself.
		List<ManageDevice> list = new ArrayList<ManageDevice>();
		List<ManageDevice> onLinelist = new ArrayList<ManageDevice>();
		List<ManageDevice> offLinelist = new ArrayList<ManageDevice>();
		list.addAll(CaltaviaApplication.allDeviceList);
		for (ManageDevice manageDevice : list) {
			// When the network unit is null, no device lands in either list, so the screen comes
			// up empty.
			if (CaltaviaApplication.mBlNetworkUnit != null) {
				int module = CaltaviaApplication.mBlNetworkUnit.getDeviceNetState(manageDevice
						.getDeviceMac());
				// states 0 and 3 count as offline
				if (module != OrderUnit.MODULE_OFFLINE && module != 0) {
					onLinelist.add(manageDevice);
				} else {
					offLinelist.add(manageDevice);
				}
			}
		}
		// Menu value 1 sorts online devices by location and 2 sorts them alphabetically; any other
		// value keeps the order of allDeviceList. Offline devices are always appended unsorted.
		if (mSwitchSortSelectedUnit.getSwitchSortSelectedMenu() == 1) {
			mSwitchList.addAll(mSwitchControlAndSortUnit
					.sortSwitchListByLocation(onLinelist));
		} else if (mSwitchSortSelectedUnit.getSwitchSortSelectedMenu() == 2) {
			mSwitchList.addAll(mSwitchControlAndSortUnit
					.sortSwitchListByAlphaBetical(onLinelist));
		} else {
			mSwitchList.addAll(onLinelist);
		}
		mSwitchList.addAll(offLinelist);
	}

	class SwitchListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private Context mContext;

		private List<ManageDevice> mDeviceList = new ArrayList<ManageDevice>();

		public SwitchListAdapter(Context context, List<ManageDevice> list) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mDeviceList = list;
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
			// The id is the row position, so a device's id changes whenever the list is reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view property below is set on each call, not only when a
			// row is first inflated.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.switch_list_item_layout, null);
				viewHolder.mDeviceIcon = (ImageView) convertView
						.findViewById(R.id.device_icon);
				viewHolder.mDeviceName = (TextView) convertView
						.findViewById(R.id.device_name);
				viewHolder.mDeviceLocation = (TextView) convertView
						.findViewById(R.id.device_position);
				viewHolder.mTimerFlagIcon = (ImageView) convertView
						.findViewById(R.id.timer_flag);
				viewHolder.mBtnSwitchLayout = (LinearLayout) convertView
						.findViewById(R.id.switch_layout);
				viewHolder.mEditImgLayout = (LinearLayout) convertView
						.findViewById(R.id.edit_img_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ManageDevice manageDevice = mDeviceList.get(position);
			// The icon file is named after the device MAC: for a MAC value m, the path is
			// DEVICE_ICON_PATH/m.png.
			File fileIcon = new File(Settings.DEVICE_ICON_PATH + File.separator
					+ manageDevice.getDeviceMac() + ".png");
			if (fileIcon.exists()) {
				Bitmap iconBitmap = BitmapUtil.getBitmapFromFile(fileIcon);
				viewHolder.mDeviceIcon.setImageBitmap(iconBitmap);
			} else {
				// When no icon file exists yet, the default appliance drawable is written to that
				// path so later calls load it from the file, and this time the drawable is shown
				// directly.
				FileUtils.saveBitmapToFile(
						BitmapFactory.decodeResource(mContext.getResources(),
								R.drawable.left_menu_appliance_nomal),
						Settings.DEVICE_ICON_PATH + File.separator
								+ manageDevice.getDeviceMac() + ".png");
				viewHolder.mDeviceIcon
						.setImageResource(R.drawable.left_menu_appliance_nomal);
			}
			viewHolder.mDeviceName.setText(manageDevice.getDeviceName());
			viewHolder.mDeviceLocation.setText(manageDevice.getLocation());
			// These three visibilities are set on every call because a recycled row keeps whatever
			// visibility it had before, which leaves the edit area as the only control shown in
			// each row.
			viewHolder.mTimerFlagIcon.setVisibility(View.GONE);
			viewHolder.mBtnSwitchLayout.setVisibility(View.GONE);
			viewHolder.mEditImgLayout.setVisibility(View.VISIBLE);
			viewHolder.mEditImgLayout
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								// The new flag is cleared and the device stored before the editor
								// opens; if the DAO throws SQLException, the stack trace is
								// printed and the editor is not started.
								manageDevice.setNews(false);
								ManageDeviceDao manageDeviceDao = new ManageDeviceDao(
										getHelper());
								manageDeviceDao.createOrUpdate(manageDevice);
								Intent intent = new Intent();
								intent.setClass(EditDeviceListActivity.this,
										EditDeviceInfoActivity.class);
								// The editor gets the device through this static field rather than
								// intent extras, so it must be set before startActivity.
								CaltaviaApplication.mControlDevice = manageDevice;
								startActivity(intent);
							} catch (SQLException e) {
								e.printStackTrace();
							}

						}
					});
			return convertView;
		}

		/**
		 * Stored as the row's tag so findViewById runs only when a row is inflated, not on every
		 * recycle.
		 */
		class ViewHolder {

			ImageView mDeviceIcon;

			TextView mDeviceName;

			TextView mDeviceLocation;

			ImageView mTimerFlagIcon;

			LinearLayout mBtnSwitchLayout;

			LinearLayout mEditImgLayout;
		}

	}
}
