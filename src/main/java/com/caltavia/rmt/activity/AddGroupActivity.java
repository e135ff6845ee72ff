/*
 * Builds the screen for creating a new device group or editing an existing one. It lists every
 * device from the application's device list and lets the user tick devices one by one or all at
 * once, then name the group. On save, a background task writes the group row and replaces its
 * device rows in the database. Three fields are shared by the activity and its adapter:
 * mSwitchList (every device shown), mGroupSwitchList (the current selection) and isAllChecked (a
 * flag that forces every row ticked). In onCreate, screenDevice must fill mSwitchList before init
 * matches stored members against it, and both must run before the adapter is built.
 */
package com.caltavia.rmt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.BitmapUtil;
import com.caltavia.rmt.common.FileUtils;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.db.dao.GroupContentDataDao;
import com.caltavia.rmt.db.dao.GroupDataDao;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.GroupContentData;
import com.caltavia.rmt.db.data.GroupData;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.view.MyProgressDialog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Edit mode is chosen by the intent extra "INTENT_ADD_OR_EDIT_GROUP" equal to "edit", with the
 * group passed as the serializable extra "INTENT_GROUP"; otherwise groupData stays null and a new
 * group is created.
 */
public class AddGroupActivity extends TitleActivity {

	private TextView groupNameTextView,applianceSizeTextView;
	private LinearLayout editNameLayout;
	private EditText groupNameEditText;
	private CheckBox selectAllCheckBox;
	private ListView mSwitchListView;
	private SwitchListAdapter mSwitchListAdapter;
	
	private GroupData groupData;
	private GroupDataDao groupDataDao;
	private GroupContentDataDao groupContentDataDao;
	private ManageDeviceDao manageDeviceDao;
	
	
	
	/**
	 * The adapter keeps this same list instance, so refilling it changes what the list shows
	 * without passing a new list.
	 */
	private List<ManageDevice> mSwitchList = new ArrayList<ManageDevice>();
	/**
	 * Devices currently ticked, and exactly what the save task writes; saving is refused while it
	 * is empty.
	 */
	private List<ManageDevice> mGroupSwitchList = new ArrayList<ManageDevice>();
	
	/**
	 * While true, getView ticks every row without consulting mGroupSwitchList; unticking
	 * select-all or any single row sets it back to false.
	 */
	private boolean isAllChecked = false;
	
	private List<GroupContentData> mGroupContentDataList = new ArrayList<GroupContentData>();
	private String addOrEdit;
	/**
	 * Counts how many times select-all has been unticked.
	 */
	private int selectAllUntickCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_group_layout);
		
		setLeftMenuButtonInvisible();
		setRightMenuButtonInvisible();
		setReturnButtonVisible();
		setSaveButtonVisible();
		setTitle(R.string.add_group);
		setTitleBackgroundColor(getResources().getColor(R.color.red_title));
		
		// Only the exact string "edit" switches to edit mode; null or any other value keeps add
		// mode.
		addOrEdit = getIntent().getStringExtra("INTENT_ADD_OR_EDIT_GROUP");
		if (addOrEdit != null && addOrEdit.equals("edit")) {
			groupData = (GroupData) getIntent().getSerializableExtra("INTENT_GROUP");
			setTitle(R.string.edit_group);
		}
		
		findView();
		setListener();
		
		// Must come before init, because init ticks only those stored members that it finds in
		// mSwitchList.
		screenDevice();
		
		init();
		
		//load device adapter
		mSwitchListAdapter = new SwitchListAdapter(this, mSwitchList);
		mSwitchListView.setAdapter(mSwitchListAdapter);
		
		// With no devices to choose from, both select-all and save are disabled, since a group
		// needs at least one device.
		if (mSwitchList.size() == 0) {
			selectAllCheckBox.setClickable(false);
			setSaveButtonUnClickable();
		}else {
			selectAllCheckBox.setClickable(true);
			setSaveButtonClickable();
		}
		
	}

	private void findView() {
		
		groupNameTextView = (TextView) findViewById(R.id.group_name_text_value);
		groupNameEditText = (EditText) findViewById(R.id.group_name_edit_text);
		editNameLayout = (LinearLayout) findViewById(R.id.edit_group_name_layout);
		applianceSizeTextView = (TextView) findViewById(R.id.select_appliances_size_value);
		selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
		mSwitchListView = (ListView) findViewById(R.id.device_listview);
	}

	private void setListener() {
		
		super.setSaveButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (mGroupSwitchList.size() > 0) {
					
					// Only the name view that is visible is checked, and a name that is blank
					// after trimming is rejected with the same message in both cases.
					if (groupNameTextView.getVisibility() == View.VISIBLE && groupNameTextView.getText().toString().trim().equals("")) {
						Toast.makeText(AddGroupActivity.this, R.string.msg_write_name, Toast.LENGTH_SHORT).show();
					}else if (groupNameEditText.getVisibility() == View.VISIBLE && groupNameEditText.getText().toString().trim().equals("")) {
						Toast.makeText(AddGroupActivity.this, R.string.msg_write_name, Toast.LENGTH_SHORT).show();
					}else {
						new SaveGroupTask().execute();
					}
					
				}else {
					Toast.makeText(AddGroupActivity.this, R.string.add_group_appliance_msg, Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		editNameLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Swaps the label for the editor; nothing swaps back, so from here on save reads
				// the name from the edit text.
				groupNameTextView.setVisibility(View.GONE);
				groupNameEditText.setVisibility(View.VISIBLE);
				
				groupNameEditText.requestFocus();
				InputMethodManager inputManager =(InputMethodManager) groupNameEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(groupNameEditText, 0);
			}
		});
		
		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// By the time onClick runs the box has already toggled, so isChecked gives the new
				// state; ticking copies every device into the selection.
				if (selectAllCheckBox.isChecked()) {
					isAllChecked = true;
					mGroupSwitchList.clear();
					mGroupSwitchList.addAll(mSwitchList);
					// The listener already runs on the UI thread, so runOnUiThread executes this
					// at once.
					AddGroupActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							applianceSizeTextView.setText(mGroupSwitchList.size()+" "+AddGroupActivity.this.getString(R.string.appliances));
							mSwitchListAdapter.notifyDataSetChanged();
						}
					});
					
				}else {
					isAllChecked = false;
					selectAllUntickCount++;
					// Unticking clears the whole selection, including rows ticked by hand before
					// select-all was used.
					mGroupSwitchList.clear();
					AddGroupActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							applianceSizeTextView.setText(mGroupSwitchList.size()+" "+AddGroupActivity.this.getString(R.string.appliances));
							mSwitchListAdapter.notifyDataSetChanged();
						}
					});
					
				}
			}
		});
		
	}

	/**
	 * In edit mode, fills the name label and a count taken from the stored content rows, not from
	 * the ticked devices. For example, rows for MACs A, B and C, where C is no longer in the
	 * database, show "3 appliances" but tick only A and B; a count of 0 or 1 uses the singular
	 * string.
	 */
	private void init() {
		
		if (groupData != null) {
			groupNameTextView.setText(groupData.getName());
			try {
				groupDataDao = new GroupDataDao(getHelper());
				groupContentDataDao = new GroupContentDataDao(getHelper());
				
				mGroupContentDataList.addAll(groupContentDataDao.queryGroupContentByGroupId(groupData.getId()));
				
				if (mGroupContentDataList.size() > 1) {
					applianceSizeTextView.setText(mGroupContentDataList.size()+" "+getString(R.string.appliances));
				}else {
					applianceSizeTextView.setText(mGroupContentDataList.size()+" "+getString(R.string.appliance));
				}
				
				ManageDevice md = null;
				manageDeviceDao = new ManageDeviceDao(getHelper());
				
				if (mGroupContentDataList!= null && !mGroupContentDataList.isEmpty()) {
					
					for (int i=0; i< mGroupContentDataList.size(); i++) {
						GroupContentData groupContentData = mGroupContentDataList.get(i);
						// Adds the entry from mSwitchList rather than md, so that the adapter's
						// contains and remove checks, which use the rows' own objects, match it.
						md = manageDeviceDao.getDeviceByMac(groupContentData.getDeviceMac());
						
						for (ManageDevice manageDevice : mSwitchList) {
							
							// A member that is not stored (md null) is not ticked.
							if(md != null && md.getDeviceMac().equals(manageDevice.getDeviceMac())){
								
								// Several content rows with the same MAC still add the device only
								// once.
								if (!mGroupSwitchList.contains(manageDevice)) {
									mGroupSwitchList.add(manageDevice);
								}
								break;
							}
						}
					}
					
				}
			} catch (SQLException e) {
				// On a database error the screen stays usable with whatever was loaded before the
				// failure.
				e.printStackTrace();
			}
		}
	}

	private void screenDevice(){
		mSwitchList.clear();
		// Copies the references into the activity's own list, so clearing mSwitchList leaves the
		// application's list untouched.
		mSwitchList.addAll(CaltaviaApplication.allDeviceList);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Hides the keyboard when a touch lands outside both the name editor and its layout; the
		// touch is still passed on afterward.
		if (isTouchOutOfView(groupNameEditText, ev) && isTouchOutOfView(editNameLayout, ev)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private boolean isTouchOutOfView(View view, MotionEvent event){
		int[] location = new int[2];
		view.getLocationInWindow(location);
		// Compares window coordinates, and edges count as inside: for a view at (100, 200) that is
		// 300 by 50, a touch at (400, 250) is inside and one at (401, 250) is outside.
		if (event.getX() < location[0] || event.getX() > location[0] + view.getWidth()
				|| event.getY() < location[1] || event.getY() > location[1] + view.getHeight()) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Shows each device with a tick box; ticking changes the activity's mGroupSwitchList directly.
	 */
	class SwitchListAdapter extends BaseAdapter {
		
		private Context mContext;
		private LayoutInflater mInflater;
		private List<ManageDevice> mDeviceList = new ArrayList<ManageDevice>();
		
		public SwitchListAdapter(Context context,List<ManageDevice> list){
			this.mContext = context;
			this.mInflater = LayoutInflater.from(context);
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
			// The position doubles as the id, which is stable only as long as mSwitchList is not
			// reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse their ViewHolder through the view tag instead of looking up the
			// child views again.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.switch_list_item_layout, null);
				viewHolder.mDeviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
				viewHolder.mDeviceName = (TextView) convertView.findViewById(R.id.device_name);
				viewHolder.mDeviceLocation = (TextView) convertView.findViewById(R.id.device_position);
				viewHolder.mBtnSwitchLayout = (LinearLayout) convertView.findViewById(R.id.switch_layout);
				viewHolder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.select_checkbox);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			ManageDevice manageDevice = mDeviceList.get(position);
			
			//device icon; the default icon is saved to file if none exists
			File file = new File(Settings.DEVICE_ICON_PATH + File.separator + manageDevice.getDeviceMac() + ".png");
			// The icon file is keyed by MAC; when it is missing, the default drawable is written
			// to that path, so the next bind reads it from the file.
			if (file.exists()) {
				Bitmap bitmap = BitmapUtil.getBitmapFromFile(file);
				viewHolder.mDeviceIcon.setImageBitmap(bitmap);
				
			}else {
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.left_menu_appliance_nomal), Settings.DEVICE_ICON_PATH + File.separator + manageDevice.getDeviceMac() + ".png");
				viewHolder.mDeviceIcon.setImageResource(R.drawable.left_menu_appliance_nomal);
			}
			viewHolder.mDeviceName.setText(manageDevice.getDeviceName());
			viewHolder.mDeviceLocation.setText(manageDevice.getLocation());
			viewHolder.mBtnSwitchLayout.setVisibility(View.GONE);
			viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
			// Resets the tick first, because a recycled row keeps the state from the device it
			// showed before.
			viewHolder.selectCheckBox.setChecked(false);
			
			// Ticked under select-all, else when the device is among those that are saved.
			if (isAllChecked) {
				viewHolder.selectCheckBox.setChecked(true);
			}else {
				if (mGroupSwitchList.contains(manageDevice)) {
					viewHolder.selectCheckBox.setChecked(true);
				}
			}
			
			final ViewHolder holder = viewHolder;
			// A new listener is set on each bind, so the captured manageDevice always matches the
			// row's current device.
			viewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (holder.selectCheckBox.isChecked()) {
						if (!mGroupSwitchList.contains(manageDevice)) {
							mGroupSwitchList.add(manageDevice);
						}
						
						AddGroupActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								applianceSizeTextView.setText(mGroupSwitchList.size()+" "+AddGroupActivity.this.getString(R.string.appliances));
							}
						});
						
					}else {
						// After select-all filled the selection, unticking one row removes only
						// that device; the others stay ticked through mGroupSwitchList even though
						// isAllChecked is now false.
						isAllChecked = false;
						if (mGroupSwitchList.contains(manageDevice)) {
							mGroupSwitchList.remove(manageDevice);
						}
						
						AddGroupActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								applianceSizeTextView.setText(mGroupSwitchList.size()+" "+AddGroupActivity.this.getString(R.string.appliances));
								selectAllCheckBox.setChecked(false);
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
			LinearLayout mBtnSwitchLayout;//switch layout
			CheckBox selectCheckBox;
		}

	}
	
	/**
	 * Shows a non-cancellable progress dialog, writes the group off the UI thread, then either
	 * closes the screen or shows an error toast.
	 */
	class SaveGroupTask extends AsyncTask<Void,Void,Void> {

		MyProgressDialog myProgressDialog;
		/**
		 * Set when the database refused the group or its devices.
		 */
		boolean failed;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			myProgressDialog = MyProgressDialog.createDialog(AddGroupActivity.this);
			myProgressDialog.setCanceledOnTouchOutside(false);
			myProgressDialog.setMessage(AddGroupActivity.this.getString(R.string.saving));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				groupDataDao = new GroupDataDao(getHelper());
				List<GroupData> list = new ArrayList<GroupData>();
				list.addAll(groupDataDao.queryForAll());
				GroupData mGroupData = null;
				
				//if group not null, update group, or save new group.
				if (groupData != null) {
					mGroupData = groupData;
				}else {
					mGroupData = new GroupData();
					//group id
					if (list.isEmpty()) {
						mGroupData.setId(1L);
					}else {
						// A new id is the last queried group's id plus one: with ids 1, 2 and 5
						// returned in that order, the new group gets 6; with no groups it gets 1.
						mGroupData.setId(list.get(list.size()-1).getId()+1L);
					}
				}
				
				//group name
				if (groupNameEditText.getVisibility() == View.VISIBLE) {
					mGroupData.setName(groupNameEditText.getText().toString().trim());
				}else if (groupNameTextView.getVisibility() == View.VISIBLE) {
					mGroupData.setName(groupNameTextView.getText().toString().trim());
				}
				
				groupDataDao.createOrUpdate(mGroupData);
				
				//group content
				
				groupContentDataDao = new GroupContentDataDao(getHelper());
				//delete all group content
				groupContentDataDao.deleteGroupContentByGroupId(mGroupData.getId());
				
				GroupContentData groupContentData;
				for (int i = 0; i < mGroupSwitchList.size(); i++) {
					groupContentData = new GroupContentData();
					groupContentData.setDeviceMac(mGroupSwitchList.get(i).getDeviceMac());
					groupContentData.setGroupId(mGroupData.getId());
					groupContentDataDao.createOrUpdate(groupContentData);
				}
				return null;
			} catch (SQLException e) {
				e.printStackTrace();
				// Any SQLException skips the remaining writes, so rows written before it stay in
				// the database.
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			myProgressDialog.dismiss();
			// On a failure the screen stays, so the group can be saved again.
			if (failed) {
				Toast.makeText(AddGroupActivity.this, R.string.err_default, Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent();
			// The caller gets RESULT_OK with an empty intent only when no SQLException occurred.
			setResult(RESULT_OK, intent);
			AddGroupActivity.this.finish();
		}
		
	}
}
