/*
 * Lists every known device from CaltaviaApplication.allDeviceList with its icon, name and
 * location, and lets the user open EditDeviceInfoActivity for any of them. Devices flagged as new
 * get a set-up button, and the others get an edit button. Returning from a set-up with RESULT_OK
 * replaces the "search again" button with a Save button that closes the screen. "Search again"
 * opens AddDeviceActivity.
 */
package com.caltavia.rmt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.caltavia.rmt.db.data.ManageDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddDeviceListActivity extends TitleActivity {
	
	private ListView mSwitchListView;
	/**
	 * This list is passed to the adapter by reference, so screenDevice and the adapter work on the
	 * same object.
	 */
	private List<ManageDevice> mSwitchList = new ArrayList<ManageDevice>();
	private SwitchListAdapter mSwitchListAdapter;
	private Button btnSave;
	private Button btnSearchAgain;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_device_list_layout);
		

		setLeftMenuButtonInvisible();
		setRightMenuButtonInvisible();
		setReturnButtonVisible();
		setTitle(R.string.right_menu_manage_add_appliance);
		setTitleBackgroundColor(getResources().getColor(R.color.green_setting));

		findView();
		setListener();
		btnSave.setVisibility(View.GONE);
		btnSearchAgain.setVisibility(View.VISIBLE);
		
		// Must run before the adapter is built, so the first layout already has the devices.
		screenDevice();
		
		mSwitchListAdapter = new SwitchListAdapter(this, mSwitchList);
		mSwitchListView.setAdapter(mSwitchListAdapter);
		
	}
	
	private void findView() {
		mSwitchListView = (ListView) findViewById(R.id.switch_list_view);
		btnSave = (Button) findViewById(R.id.edit_btn_save);
		btnSearchAgain = (Button) findViewById(R.id.btn_search_again);

	}
	
	private void setListener() {
		btnSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnSearchAgain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddDeviceListActivity.this,
						AddDeviceActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows so a device edited in EditDeviceInfoActivity shows its new name, location
		// or button state. The list itself is copied only once, in onCreate.
		mSwitchListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes only from the set-up button, so only a finished set-up makes Save
		// appear.
		if(requestCode == 1 && resultCode == RESULT_OK){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					btnSave.setVisibility(View.VISIBLE);
					btnSearchAgain.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void screenDevice() {
		// Copies the application-wide device list; the ManageDevice objects themselves are shared,
		// not copied.
		mSwitchList.clear();
		mSwitchList.addAll(CaltaviaApplication.allDeviceList);
	}

	class SwitchListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		/**
		 * Replaced by the constructor's list, so the initial empty list is never used.
		 */
		private List<ManageDevice> mDeviceList = new ArrayList<ManageDevice>();
		

		public SwitchListAdapter(Context context, List<ManageDevice> list) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mDeviceList = list;
		}
		
		class ViewHolder {
			ImageView mDeviceIcon;
			TextView mDeviceName;
			TextView mDeviceLocation;
			ImageView mTimerFlagIcon;
			LinearLayout mBtnSwitchLayout;
			LinearLayout mEditImgLayout;
			LinearLayout mSetUpImgLayout;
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
			// Positions serve as ids, since the rows have no other stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are recycled. The holder caches child lookups, so each branch below must
			// set every visible property again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.switch_list_item_layout,
						null);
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
				viewHolder.mSetUpImgLayout = (LinearLayout) convertView
						.findViewById(R.id.set_up_img_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final ManageDevice manageDevice = mDeviceList.get(position);
			// Icons are stored as <MAC>.png under DEVICE_ICON_PATH. When the file is missing, the
			// default drawable is written there, so later calls read it from disk.
			File fileIcon = new File(Settings.DEVICE_ICON_PATH + File.separator
					+ manageDevice.getDeviceMac() + ".png");
			if (fileIcon.exists()) {
				Bitmap iconBitmap = BitmapUtil.getBitmapFromFile(fileIcon);
				viewHolder.mDeviceIcon.setImageBitmap(iconBitmap);
			} else {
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
			// Timer and on/off controls belong to the layout but are hidden in this add-device
			// list.
			viewHolder.mTimerFlagIcon.setVisibility(View.GONE);
			viewHolder.mBtnSwitchLayout.setVisibility(View.GONE);
			
			if(manageDevice.isNews()){
				viewHolder.mSetUpImgLayout.setVisibility(View.VISIBLE);
				viewHolder.mEditImgLayout.setVisibility(View.GONE);
			}else {
				viewHolder.mSetUpImgLayout.setVisibility(View.GONE);
				viewHolder.mEditImgLayout.setVisibility(View.VISIBLE);
			}
			
			viewHolder.mSetUpImgLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clears the new flag before opening the editor, so after return the row shows
					// the edit button. Setting mControlDevice hands the chosen device to
					// EditDeviceInfoActivity.
					manageDevice.setNews(false);
					Intent intent = new Intent();
					intent.setClass(AddDeviceListActivity.this, EditDeviceInfoActivity.class);
					CaltaviaApplication.mControlDevice = manageDevice;
					startActivityForResult(intent, 1);
				}
			});
			
			viewHolder.mEditImgLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(AddDeviceListActivity.this, EditDeviceInfoActivity.class);
					CaltaviaApplication.mControlDevice = manageDevice;
					// Editing an existing device gives no result here, so the Save button stays
					// hidden.
					startActivity(intent);
				}
			});
			return convertView;
		}

	}
}
