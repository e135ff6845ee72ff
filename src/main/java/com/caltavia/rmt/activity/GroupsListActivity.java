/*
 * Shows the stored device groups in a pull-to-refresh list and lets the user switch a group's
 * online members on or off. Each row sums its members' icons, online state and on count. onResume
 * reloads the groups from the database, copies the application's device list into mSwitchList and
 * starts RefreshTask, which asks each device for its state in the background and then redraws the
 * list. The field mode (0 normal, 1 edit, 2 delete) is set by the menu handlers and read by the
 * adapter's getView, which shows edit or delete controls for each row. Groups picked in delete
 * mode collect in mDeleteGroupList and are removed by DeleteGroupTask after a confirm dialog.
 */
package com.caltavia.rmt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.EfergySPInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.BitmapUtil;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.db.dao.GroupContentDataDao;
import com.caltavia.rmt.db.dao.GroupDataDao;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.GroupContentData;
import com.caltavia.rmt.db.data.GroupData;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.udp.AsyncTaskCallBack;
import com.caltavia.rmt.udp.ErrCodeParseUnit;
import com.caltavia.rmt.udp.NewModuleNetUnit;
import com.caltavia.rmt.udp.OrderUnit;
import com.caltavia.rmt.udp.ResultCode;
import com.caltavia.rmt.udp.SwitchState;
import com.caltavia.rmt.view.CustomDialog;
import com.caltavia.rmt.view.MyProgressDialog;
import com.caltavia.rmt.view.PullToRefreshListView;
import com.caltavia.rmt.view.PullToRefreshListView.OnRefreshListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The title bar's left menu, right menu and edit-return buttons are driven through methods
 * inherited via TitleActivity; this screen only sets their handlers and visibility.
 */
public class GroupsListActivity extends TitleActivity {
	
	private PullToRefreshListView mGroupListView;
	private TextView upTextView; // 菜单展开时的遮罩，点击收起菜单
	private LinearLayout addGroupLayout, editGroupLayout ,deleteGroupLayout; //右侧菜单栏
	private LinearLayout leftMenuLayout; // 左侧菜单栏
	private LinearLayout rigthMenuLayout; //右侧菜单栏
	private LinearLayout leftMenuAppliancesLayout, leftMenuGroupsLayout,leftMenuCompareLayout,	leftMenuSettingsLayout; // 左侧菜单各个按键布局
	private ImageView leftMenuGroupsImg; 
	private TextView leftMenuGroupsText;
	
	private BLNetworkDataParse mBlNetworkDataParse; 
	/**
	 * The adapter holds this same list object, so it is always refilled in place and never
	 * reassigned; notifyDataSetChanged then shows the new rows.
	 */
	private List<GroupData> mGroupList = new ArrayList<GroupData>();
	/**
	 * Groups picked in delete mode. Matching uses List.contains and remove, so it relies on
	 * GroupData.equals; after a delete, retainAll against the reloaded mGroupList drops stale
	 * picks.
	 */
	private ArrayList<GroupData> mDeleteGroupList = new ArrayList<GroupData>();
	/**
	 * Members of the last tapped group, rebuilt on each row tap and copied into
	 * CaltaviaApplication.mGroupDeviceList before GroupInfoActivity opens.
	 */
	private List<ManageDevice> mGroupDeviceList = new ArrayList<ManageDevice>();
	/**
	 * Filled by screenDevice from CaltaviaApplication.allDeviceList. getView and the row switch
	 * find group members here by MAC and read their switch state from these objects.
	 */
	private List<ManageDevice> mSwitchList = new ArrayList<ManageDevice>();
	private LinearLayout addMoreLayout;
	private Button deleteGroupBtn;
	
	/**
	 * Read by getView on every redraw, so each change to it is followed by notifyDataSetChanged.
	 */
	private int mode = 0; //普通模式
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only looks up views and wires listeners; the group list and the adapter are set up in
		// onResume, which runs after this.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groups_list_layout);
		setTitle(R.string.left_menu_groups);
		setTitleBackgroundColor(getResources().getColor(R.color.red_title));
		
		// Parser that builds the switch and refresh byte orders sent to devices and reads the
		// refresh replies.
		mBlNetworkDataParse = BLNetworkDataParse.getInstance();
		
		findView();
		setListener();
	}

	
	
	
	 
	/**
	 * Binds every view field, so it must run before setListener, which registers handlers on these
	 * views.
	 */
	private void findView() {
		mGroupListView = (PullToRefreshListView)findViewById(R.id.group_list_view);
		upTextView = (TextView)findViewById(R.id.group_list_up_textview);
		leftMenuLayout = (LinearLayout)findViewById(R.id.left_menu_layout);
		rigthMenuLayout = (LinearLayout)findViewById(R.id.right_menu_layout);
		leftMenuAppliancesLayout = (LinearLayout)findViewById(R.id.left_menu_appliances_layout);
		leftMenuGroupsLayout = (LinearLayout)findViewById(R.id.left_menu_groups_layout);
		leftMenuCompareLayout = (LinearLayout)findViewById(R.id.left_menu_compare_layout);
		leftMenuSettingsLayout = (LinearLayout)findViewById(R.id.left_menu_settings_layout);
		leftMenuGroupsImg = (ImageView)findViewById(R.id.left_menu_groups_img);
		leftMenuGroupsText = (TextView)findViewById(R.id.left_menu_groups_text);
		
		addMoreLayout = (LinearLayout)findViewById(R.id.add_more_layout);
		deleteGroupBtn = (Button)findViewById(R.id.btn_delete_group);
		
		addGroupLayout = (LinearLayout)findViewById(R.id.add_group_layout);
		editGroupLayout = (LinearLayout)findViewById(R.id.edit_group_layout);
		deleteGroupLayout = (LinearLayout)findViewById(R.id.delete_group_layout);
		
	}


	
	
	/**
	 * Shows the overlay that covers the screen while a side menu is open; its click handler closes
	 * both menus.
	 */
	private void setUpTextViewVisible() {
		upTextView.setVisibility(View.VISIBLE);
		upTextView.setClickable(true);		// for avoiding press event
	}
	
	
	private void setUpTextViewInvisible() {
		upTextView.setVisibility(View.GONE);
	}
	
	
	/**
	 * Registers all handlers: pull-to-refresh, row taps, the two side menus, the add, edit and
	 * delete entries, the edit-return button, the delete confirm and the overlay.
	 */
	private void setListener() {
		
		mGroupListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The device copy is retaken before the task is built, because RefreshTask copies
				// its argument in its constructor.
				screenDevice();
				new RefreshTask(mSwitchList).execute();
			}
		}, getResources().getColor(R.color.red_title),getResources().getColor(R.color.red_options));
		
		
		mGroupListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Members are read from the database here, not from mSwitchList. GroupInfoActivity
				// opens only if at least one member is stored; otherwise a hint toast is shown.
				try {
					final GroupData groupData = mGroupList.get(position);
					final GroupContentDataDao mGroupContentDataDao = new GroupContentDataDao(getHelper());
					ManageDeviceDao mManageDeviceDao = new ManageDeviceDao(getHelper());
					final List<GroupContentData> mGroupContentDataList = mGroupContentDataDao.queryGroupContentByGroupId(groupData.getId());
					mGroupDeviceList.clear();
					for (GroupContentData groupContentdata : mGroupContentDataList) {
						ManageDevice manageDevice = mManageDeviceDao.getDeviceByMac(groupContentdata.getDeviceMac());
						// A member that is not stored has no device to show.
						if (manageDevice != null) {
							mGroupDeviceList.add(manageDevice);
						}
					}
					if(mGroupDeviceList.size() > 0) {
						// Cleared before filling, so GroupInfoActivity sees only this group's
						// devices; they reach it through this static list, while the intent
						// carries only the GroupData.
						CaltaviaApplication.mGroupDeviceList.clear();
						CaltaviaApplication.mGroupDeviceList.addAll(mGroupDeviceList);
						Intent intent = new Intent();
						intent.setClass(GroupsListActivity.this, GroupInfoActivity.class);
						intent.putExtra("groupData", groupData);
						startActivity(intent);
					}
					else {
						Toast.makeText(GroupsListActivity.this, R.string.add_device_to_group_hint, Toast.LENGTH_SHORT).show();
					}	
				} catch (SQLException e) {
					e.printStackTrace();
				}
			
			}
		});
		
		
		// Each main-screen entry starts its screen and finishes this one, so these screens replace
		// each other rather than stack up.
		leftMenuAppliancesLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				Intent intent = new Intent();
				intent.setClass(GroupsListActivity.this,DeviceListActivity.class);
				GroupsListActivity.this.startActivity(intent);
				GroupsListActivity.this.finish();
				GroupsListActivity.this.overridePendingTransition(R.anim.roll_right, R.anim.roll_out);
			}
		});
		
		
		
		// This is already the groups screen, so the entry only closes the menu.
		leftMenuGroupsLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
			}
		});
		
		leftMenuCompareLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				Intent intent = new Intent();
				intent.setClass(GroupsListActivity.this, CompareActivity.class);
				GroupsListActivity.this.startActivity(intent);
				GroupsListActivity.this.finish();
				GroupsListActivity.this.overridePendingTransition(R.anim.roll_right, R.anim.roll_out);
			}
		});
		
		leftMenuSettingsLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				Intent intent = new Intent();
				intent.setClass(GroupsListActivity.this, SettingsActivity.class);
				GroupsListActivity.this.startActivity(intent);
				GroupsListActivity.this.finish();
				GroupsListActivity.this.overridePendingTransition(R.anim.roll_right, R.anim.roll_out);
			}
		});
		
		
		// Opening the left menu highlights the groups entry and hides the right menu, so at most
		// one side menu shows at a time.
		setLeftMenuButtonOnclick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(leftMenuLayout.getVisibility() == View.VISIBLE) {
					leftMenuLayout.setVisibility(View.GONE);		
					setUpTextViewInvisible();
				}
				else {
					leftMenuLayout.setVisibility(View.VISIBLE);
					leftMenuLayout.setBackgroundResource(R.drawable.layout_shape_right_red);
					leftMenuGroupsImg.setBackgroundResource(R.drawable.left_menu_groups_selected);
					leftMenuGroupsText.setTextColor(GroupsListActivity.this.getResources().getColor(R.color.red_title));
					rigthMenuLayout.setVisibility(View.GONE);
					setUpTextViewVisible();
				}
			}
		});
		
		
		// Opening the right menu hides the left menu, matching the left-menu toggle above.
		setRightMenuButtonOnclick(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(rigthMenuLayout.getVisibility() == View.VISIBLE) {
					rigthMenuLayout.setVisibility(View.GONE);		
					setUpTextViewInvisible();
				}
				else {
					rigthMenuLayout.setVisibility(View.VISIBLE);
					leftMenuLayout.setVisibility(View.GONE);
					setUpTextViewVisible();
				}
			}
		});
		
		
		// Both this row and the right menu's add entry open AddGroupActivity with "add" and no
		// result request; a new group shows up through onResume on return.
		addMoreLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GroupsListActivity.this, AddGroupActivity.class);
				intent.putExtra("INTENT_ADD_OR_EDIT_GROUP", "add");
				startActivity(intent);
			}
		});
		
		addGroupLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rigthMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				Intent intent = new Intent();
				intent.setClass(GroupsListActivity.this, AddGroupActivity.class);
				intent.putExtra("INTENT_ADD_OR_EDIT_GROUP", "add");
				startActivity(intent);
			}
		});
		
		
		// Enters edit mode (1): rows redraw with their edit buttons, and the add row and left menu
		// button give way to the return button.
		editGroupLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mode = 1;	
						rigthMenuLayout.setVisibility(View.GONE);
						setUpTextViewInvisible();
						mGroupsListAdapter.notifyDataSetChanged();
						addMoreLayout.setVisibility(View.GONE);
						setLeftMenuButtonInvisible();
						setGroupEditReturnBtnVisible();
					}
				});	
			}
		});
		
		
		// Returns to normal mode from either edit or delete mode, drops the delete picks and
		// restores the buttons those modes hid.
		setGroupEditReturnBtnListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mode = 0;	
				// Groups picked in delete mode are not kept for a later delete.
				mDeleteGroupList.clear();
				rigthMenuLayout.setVisibility(View.GONE);
				mGroupsListAdapter.notifyDataSetChanged();
				setGroupEditReturnBtnInVisible();
				setLeftMenuButtonVisible();
				addMoreLayout.setVisibility(View.VISIBLE);
				// Only delete mode shows this button, so leaving either mode hides it.
				deleteGroupBtn.setVisibility(View.GONE);
			}
		});
		
		
		
		
		// Enters delete mode (2): rows redraw with a pick image, the delete button is shown, and
		// the add row and left menu button give way to the return button.
		deleteGroupLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mode = 2;
						rigthMenuLayout.setVisibility(View.GONE);
						setUpTextViewInvisible();
						mGroupsListAdapter.notifyDataSetChanged();
						deleteGroupBtn.setVisibility(View.VISIBLE);
						addMoreLayout.setVisibility(View.GONE);
						setLeftMenuButtonInvisible();
						setGroupEditReturnBtnVisible();
					}
				});		
					
			}
		});
		
		
		// The left dialog button starts DeleteGroupTask with the live mDeleteGroupList itself. An
		// empty pick list still runs the task, which then deletes nothing and just reloads.
		deleteGroupBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomDialog.setDialogCenterScreen();
				final CustomDialog customDialog = CustomDialog.createDialog(GroupsListActivity.this);
				customDialog.setLeftButtonBackground(getResources().getColor(R.color.red_title));
				customDialog.setLeftButtonClick(new OnClickListener() {
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						new DeleteGroupTask().execute(mDeleteGroupList);
					}
				});
				customDialog.setRightButtonClick(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
					}
				});
				customDialog.show();
				
			}
		});
		
		
		// Tapping the overlay closes whichever side menu is open.
		upTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rigthMenuLayout.setVisibility(View.GONE);
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
			}
		});
		
	}


	
	/**
	 * set other end to switchState(realized to on/off)
	 * 
	 * @param mContrDevice
	 * @param state
	 */

	private void sp2SwitchControl(final ManageDevice mContrDevice, final int state) {
		// Only send the order while the device reports on/off, i.e. it is online.
		if (mContrDevice.getSwitchState() == SwitchState.ON || mContrDevice.getSwitchState() == SwitchState.OFF) {
			// Sends the order for the target state asynchronously. Only a SUCCESS result changes
			// the in-memory switch state, and nothing is written to the database. An error code
			// shows its parsed message, and a null result shows a network error.
			byte[] sendData = mBlNetworkDataParse.BLSP2SwitchControlBytes(state);

			NewModuleNetUnit mNewModuleNetUnit = new NewModuleNetUnit();
			mNewModuleNetUnit.sendData(mContrDevice, sendData, new AsyncTaskCallBack() {

						@Override
						public void onPreExecute() {
							
						}

						@Override
						public void onPostExecute(SendDataResultInfo resultData) {
							if (resultData != null) {
								if (resultData.getResultCode() == ResultCode.SUCCESS) {
									mContrDevice.setSwitchState(state);
								} else {
									CommonUnit.toastShow(GroupsListActivity.this, ErrCodeParseUnit.parser(GroupsListActivity.this,resultData.getResultCode()));
								}
							} else {
								CommonUnit.toastShow(GroupsListActivity.this, R.string.err_network);
							}
							// The redraw is posted through runOnUiThread on success and failure
							// alike, so the adapter is notified on the UI thread whichever thread
							// runs the callback.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mGroupsListAdapter.notifyDataSetChanged();
								}
							});
						}
					});
		}
	}
	
	
	/**
	 * If queryForAll throws, the list stays empty, since it was already cleared.
	 */
	private void queryGroupList() {
		try {
			GroupDataDao groupDataDao = new GroupDataDao(getHelper());
			mGroupList.clear();
			mGroupList.addAll(groupDataDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on every return to this screen, including from AddGroupActivity and GroupInfoActivity,
	 * so their changes show up. The adapter is created once, after the first load; later resumes
	 * only notify it. RefreshTask starts before the adapter exists on the first resume, which
	 * works because its onPostExecute is posted to the UI thread and cannot run until this method
	 * returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		queryGroupList();
		screenDevice();
		new RefreshTask(mSwitchList).execute();
		if (mGroupsListAdapter == null) {
			mGroupsListAdapter = new GroupsListAdapter(this, mGroupList);
			mGroupListView.setAdapter(mGroupsListAdapter);
		}
		else {
			mGroupsListAdapter.notifyDataSetChanged();
		}
	}
	
	
	
	
	/**
	 * Handles the edit screen started with request code 1. On RESULT_OK it resets mode to 0 only
	 * when exactly one group exists; the list itself is reloaded by onResume, which follows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (mGroupList.size() == 1) {
				mode = 0;
			}
		}
	}

	
	/**
	 * Only the list is copied: the ManageDevice objects are shared with the application list, so
	 * switch states set on them by RefreshTask or sp2SwitchControl show here too.
	 */
	private void screenDevice() {
		mSwitchList.clear();
		mSwitchList.addAll(CaltaviaApplication.allDeviceList);
	}
	
	
	/**
	 * Null until the first onResume; every handler that calls notifyDataSetChanged relies on
	 * onResume having run.
	 */
	private GroupsListAdapter mGroupsListAdapter;
	/**
	 * Draws one row per group. Each getView queries the database for the group's members and
	 * rebuilds the member icon strip, so the work done grows with the number of members in the
	 * row.
	 */
	class GroupsListAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private int imgWidth;
		private int smallOffLineImgWidth;
		private int imgLayoutWidth;
		/**
		 * The constructor replaces this with the activity's mGroupList, so both names refer to the
		 * same list.
		 */
		private List<GroupData> mGroupList = new ArrayList<GroupData>();

		public GroupsListAdapter(Context context, List<GroupData> list) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mGroupList = list;
			// Sizes in pixels: a 20dp member icon centred in a 25dp frame, with a 15dp offline
			// badge centred over it.
			imgWidth = CommonUnit.dip2px(context, 20);
			smallOffLineImgWidth = CommonUnit.dip2px(context, 15);
			imgLayoutWidth = CommonUnit.dip2px(context, 25);
		}

		@Override
		public int getCount() {
			return mGroupList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through ViewHolder, so every visibility, colour and image set in one
		 * branch is set again in the others, and the counters are reset on each call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.groups_list_item_layout, null);
				viewHolder.mGroupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
				viewHolder.mGroupContentSizeText = (TextView) convertView.findViewById(R.id.group_content_size);
				viewHolder.mGroupName = (TextView) convertView.findViewById(R.id.group_name);
				viewHolder.mAppliancesSize = (TextView) convertView.findViewById(R.id.appliances_size);
				viewHolder.mGroupContentImgLayout = (LinearLayout) convertView.findViewById(R.id.group_content_img_layout);

				viewHolder.mEditGroupLayout = (LinearLayout) convertView.findViewById(R.id.edit_group_layout);
				viewHolder.mDeleteGroupLayout = (LinearLayout) convertView.findViewById(R.id.delete_group_layout);
				viewHolder.mDeleteGroupImg = (ImageView) convertView.findViewById(R.id.delete_group_img);

				viewHolder.mGroupBtnSwitchLayout = (LinearLayout) convertView.findViewById(R.id.group_switch_layout);
				viewHolder.mGroupBtnSwitch = (ImageView) convertView.findViewById(R.id.group_btn_switch);
				viewHolder.mGroupState = (TextView) convertView.findViewById(R.id.group_state);
				viewHolder.mGroupOffLineLayout = (LinearLayout) convertView.findViewById(R.id.group_off_line_layout);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final GroupData groupData = mGroupList.get(position);
			try {
				final GroupContentDataDao mGroupContentDataDao = new GroupContentDataDao(getHelper());
				final ManageDeviceDao mManageDeviceDao = new ManageDeviceDao(getHelper());
				final List<GroupContentData> mGroupContentDataList = mGroupContentDataDao.queryGroupContentByGroupId(groupData.getId());
				viewHolder.mGroupName.setText(groupData.getName());
				//设置分组里有n个设备
				if (mGroupContentDataList.size() > 1) {
					// The count comes from the database members, including any missing from
					// mSwitchList, so it can exceed the icons drawn. Sizes 0 and 1 use the
					// singular string, and 2 or more use the plural.
					viewHolder.mAppliancesSize.setText(mGroupContentDataList.size() + " " + getString(R.string.appliances));
				}
				else {
					viewHolder.mAppliancesSize.setText(mGroupContentDataList.size() + " " + getString(R.string.appliance));
				}
				
				// The icons are rebuilt from scratch, because a recycled row may still hold
				// another group's icons.
				viewHolder.mGroupContentImgLayout.removeAllViews();
				viewHolder.offLineCount = 0;
				viewHolder.switchOnCount = 0;
				for (GroupContentData groupContentdata : mGroupContentDataList) {
					ManageDevice manageDevice = null;
					// A linear search by MAC that stops at the first match.
					for (ManageDevice md : mSwitchList) {
						if (md.getDeviceMac().equals(groupContentdata.getDeviceMac())) {
							manageDevice = md;
							break;
						}
					}
					// A member that is not among the loaded devices is not shown.
					if (manageDevice == null) {
						continue;
					}
					
					// Each icon file is named after the device MAC plus ".png" under
					// DEVICE_ICON_PATH.
					File fileIcon = new File(Settings.DEVICE_ICON_PATH + File.separator + manageDevice.getDeviceMac() + ".png");
					FrameLayout.LayoutParams layoutParamsImg = new FrameLayout.LayoutParams(imgWidth, imgWidth);
					layoutParamsImg.gravity = Gravity.CENTER;
					ImageView imageView = new ImageView(mContext);
					imageView.setImageBitmap(BitmapUtil.getBitmapFromFile(fileIcon)); 
					imageView.setLayoutParams(layoutParamsImg);
					FrameLayout frameLayout = new FrameLayout(mContext);
					frameLayout.setLayoutParams(new FrameLayout.LayoutParams(imgLayoutWidth, imgLayoutWidth));
					frameLayout.addView(imageView);
					// Any state other than ON or OFF counts as offline and gets the badge;
					// RefreshTask sets 3 for devices the network unit reports as offline.
					if (manageDevice.getSwitchState() == SwitchState.ON || manageDevice.getSwitchState() == SwitchState.OFF) {
							
					} else {
						viewHolder.offLineCount++;
						FrameLayout.LayoutParams layoutParamssmallOffLine = new FrameLayout.LayoutParams(smallOffLineImgWidth, smallOffLineImgWidth);
						layoutParamssmallOffLine.gravity = Gravity.CENTER;
						ImageView smallOffLine = new ImageView(mContext);
						smallOffLine.setBackgroundResource(R.drawable.switch_off_line);
						smallOffLine.setLayoutParams(layoutParamssmallOffLine);
						frameLayout.addView(smallOffLine);
					}
					viewHolder.mGroupContentImgLayout.addView(frameLayout);
					Log.v(manageDevice.getDeviceName(), manageDevice.getSwitchState() + "*********");
					if (manageDevice.getSwitchState() == SwitchState.ON) {
						viewHolder.switchOnCount++;
					}
				}
				viewHolder.mGroupContentSizeText.setText(viewHolder.switchOnCount + "");
				Log.v(viewHolder.switchOnCount + "",viewHolder.switchOnCount + "" + mGroupContentDataList.size());
				// Example with 3 members. If all 3 are offline, the offline layout shows. If 1 is
				// offline and 2 are on, 2+1 == 3 and the row shows on. If 1 is offline, 1 on and 1
				// off, 2 != 3 and the row shows off. Members missing from mSwitchList count in the
				// size but in neither counter, so they turn the row off. An empty group shows off.
				if (viewHolder.offLineCount == mGroupContentDataList.size()  && viewHolder.offLineCount != 0) {
					viewHolder.mGroupState.setTextColor(getResources().getColor(R.color.text_gray_color));
					viewHolder.mGroupContentSizeText.setTextColor(getResources().getColor(R.color.text_gray_color));
					viewHolder.mGroupBtnSwitchLayout.setVisibility(View.GONE);
					viewHolder.mGroupOffLineLayout.setVisibility(View.VISIBLE);
				} else {
					if (mGroupContentDataList.size() == 0 || viewHolder.switchOnCount + viewHolder.offLineCount != mGroupContentDataList.size()) {
						viewHolder.mGroupState.setTextColor(getResources().getColor(R.color.text_gray_color));
						viewHolder.mGroupContentSizeText.setTextColor(getResources().getColor(R.color.text_gray_color));
						viewHolder.mGroupBtnSwitchLayout.setVisibility(View.VISIBLE);
						viewHolder.mGroupBtnSwitch.setBackgroundResource(R.drawable.switch_off);
						viewHolder.mGroupState.setText(R.string.switch_state_off);
						viewHolder.mGroupState.setTextColor(getResources().getColor(R.color.text_gray_color));
						viewHolder.mGroupOffLineLayout.setVisibility(View.GONE);
					} else {
						viewHolder.mGroupContentSizeText.setTextColor(getResources().getColor(R.color.green_title));
						viewHolder.mGroupBtnSwitchLayout.setVisibility(View.VISIBLE);
						viewHolder.mGroupBtnSwitch.setBackgroundResource(R.drawable.switch_on);
						viewHolder.mGroupState.setText(R.string.switch_state_on);
						viewHolder.mGroupState.setTextColor(getResources().getColor(R.color.green_title));
						viewHolder.mGroupOffLineLayout.setVisibility(View.GONE);
					}
				}
				
				// The group icon is the first member's icon, read from the database entry for that
				// MAC. A member that is not stored gives none.
				if (mGroupContentDataList.size() != 0) {
					ManageDevice manageDevice = mManageDeviceDao.getDeviceByMac(mGroupContentDataList.get(0).getDeviceMac());
					if (manageDevice != null) {
						File fileIcon = new File(Settings.DEVICE_ICON_PATH + File.separator + manageDevice.getDeviceMac() + ".png");
						viewHolder.mGroupIcon.setImageBitmap(BitmapUtil.getBitmapFromFile(fileIcon)); 
					}
				}
				
				// The click handler reads the counts from the holder when clicked. They match this
				// row, because each getView that rebinds the holder also sets a new listener.
				final ViewHolder holder = viewHolder;
				viewHolder.mGroupBtnSwitchLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Log.i("s*********",holder.offLineCount +" "+mGroupContentDataList.size()+" "+holder.switchOnCount);
						// Every matched member gets the same order. If all online members are on
						// (switchOnCount == size − offLineCount), OFF is sent, otherwise ON. For
						// example, with 4 members, 1 offline and 3 on, 3 == 4−1, so OFF is sent.
						// sp2SwitchControl itself skips members that are not ON or OFF.
						for (GroupContentData groupContentdata : mGroupContentDataList) {
							ManageDevice manageDevice = null;
							for (ManageDevice md : mSwitchList) {
								if (md.getDeviceMac().equals(groupContentdata.getDeviceMac())) {
									manageDevice = md;
									break;
								}
							}
							if (manageDevice == null) {
								continue;
							}
							// When every member is offline, no order is sent.
							if (!(holder.offLineCount == mGroupContentDataList.size() && holder.offLineCount !=0)) {
								// 在线设备全部打开时关闭，否则全部打开
								if (mGroupContentDataList.size() != 0 && holder.switchOnCount == mGroupContentDataList.size() - holder.offLineCount) {
									sp2SwitchControl(manageDevice, SwitchState.OFF);
								}
								else {
									sp2SwitchControl(manageDevice, SwitchState.ON);
								}
							}
						}
					}
				});
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Mode 0 keeps the switch or offline layout chosen above. Modes 1 and 2 hide both, so
			// a row shows either its state or its edit or delete control.
			if (mode == 0) {
				viewHolder.mEditGroupLayout.setVisibility(View.GONE);
				viewHolder.mDeleteGroupLayout.setVisibility(View.GONE);
			}
			else if (mode == 1) {
				viewHolder.mEditGroupLayout.setVisibility(View.VISIBLE);
				viewHolder.mDeleteGroupLayout.setVisibility(View.GONE);
				viewHolder.mGroupBtnSwitchLayout.setVisibility(View.GONE);
				viewHolder.mGroupOffLineLayout.setVisibility(View.GONE);
			}
			else if (mode == 2) {
				// The pick image is set from mDeleteGroupList on every draw, so recycled rows show
				// the right check state.
				viewHolder.mDeleteGroupImg.setBackgroundResource(mDeleteGroupList.contains(groupData)
						? R.drawable.delete_device_checked : R.drawable.delete_device_nomal);
				viewHolder.mDeleteGroupLayout.setVisibility(View.VISIBLE);
				viewHolder.mEditGroupLayout.setVisibility(View.GONE);
				viewHolder.mGroupBtnSwitchLayout.setVisibility(View.GONE);
				viewHolder.mGroupOffLineLayout.setVisibility(View.GONE);
			}
			
			
			// Set in every mode but visible only in edit mode. It opens AddGroupActivity with
			// "edit" and the group for request code 1, which onActivityResult handles.
			viewHolder.mEditGroupLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(GroupsListActivity.this, AddGroupActivity.class);
					intent.putExtra("INTENT_ADD_OR_EDIT_GROUP", "edit");
					intent.putExtra("INTENT_GROUP", groupData);
					startActivityForResult(intent, 1);
				}
			});
			
			final ViewHolder holder = viewHolder;
			// Toggles this group in the pick list and updates its image at once, without a full
			// redraw.
			viewHolder.mDeleteGroupLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDeleteGroupList.contains(groupData)) {
						mDeleteGroupList.remove(groupData);		
						holder.mDeleteGroupImg.setBackgroundResource(R.drawable.delete_device_nomal);
					}
					else {
						mDeleteGroupList.add(groupData);
						holder.mDeleteGroupImg.setBackgroundResource(R.drawable.delete_device_checked);
					}
				}
			});
			return convertView;
		}

		/**
		 * Besides the row views, it carries the offline and on counts from the row's last draw,
		 * which the switch click handler reads.
		 */
		class ViewHolder {
			ImageView mGroupIcon, mGroupBtnSwitch;
			TextView mGroupName, mGroupContentSizeText, mAppliancesSize, mGroupState;
			
			LinearLayout mEditGroupLayout, mDeleteGroupLayout, mGroupOffLineLayout, mGroupBtnSwitchLayout;
			ImageView mDeleteGroupImg;
			LinearLayout mGroupContentImgLayout;
			int offLineCount = 0;
			int switchOnCount = 0;
		}
	}
	
	
	/**
	 * Deletes the picked groups off the UI thread behind a progress dialog, then reloads and
	 * redraws on the UI thread.
	 */
	class DeleteGroupTask extends AsyncTask<ArrayList<GroupData>, Void, Void> {

		MyProgressDialog myProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = MyProgressDialog.createDialog(GroupsListActivity.this);
			myProgressDialog.setMessage(getString(R.string.deleting));
			myProgressDialog.show();
		}
		
		@Override
		protected Void doInBackground(ArrayList<GroupData>... params) {
			try {
				GroupDataDao groupDataDao = new GroupDataDao(getHelper());
				// params[0] is the same list object as mDeleteGroupList. It is only read here; the
				// picks are dropped in onPostExecute, on the UI thread.
				for(GroupData groupData : params[0]) {
					// The try wraps the whole loop, so one SQLException stops it and leaves the
					// remaining picks undeleted.
					groupDataDao.deleteGroupByGroupId(groupData);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Reloaded here, on the UI thread, as the adapter's list may only change there. The
			// picks of the groups now gone are dropped; if a delete threw, the others stay picked.
			queryGroupList();
			mDeleteGroupList.retainAll(mGroupList);
			myProgressDialog.dismiss();
			// With no groups left, the screen goes back to normal mode (0), hides the delete
			// button and shows the add row again.
			if (mGroupList.size() == 0) {
				mode = 0;				
				deleteGroupBtn.setVisibility(View.GONE); 
				addMoreLayout.setVisibility(View.VISIBLE);
			}
			mGroupsListAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Copies the list it is given, so later changes to mSwitchList do not affect a running task;
	 * the ManageDevice objects are still shared, so states set here appear in getView.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Void> {

		private List<ManageDevice> deviceList = new ArrayList<ManageDevice>();
		
		public RefreshTask(List<ManageDevice> list) {
			deviceList.addAll(list);
		}
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			int netType;
			for (ManageDevice manageDevice : deviceList) {
				// Reset for each device to a value that matches neither offline test, so when
				// mBlNetworkUnit is null the null check alone decides.
				netType = Integer.MAX_VALUE;
				if(CaltaviaApplication.mBlNetworkUnit != null) {
					netType = CaltaviaApplication.mBlNetworkUnit.getDeviceNetState(manageDevice.getDeviceMac());
					// A net state of MODULE_OFFLINE or 0 marks the device offline (state 3) and
					// skips the refresh below.
					if(netType == OrderUnit.MODULE_OFFLINE 
							|| netType == 0) {
						manageDevice.setSwitchState(3); //离线
					}
				}

				// Without the network unit no refresh can be sent, and the device keeps its state.
				if (netType == OrderUnit.MODULE_OFFLINE
						|| netType == 0 || CaltaviaApplication.mBlNetworkUnit == null) {
				} else {
					byte[] refreshData = mBlNetworkDataParse.BLSP2RefreshBytes();
					// A blocking send, which runs here on the background thread.
					SendDataResultInfo resultData = CaltaviaApplication.mBlNetworkUnit.sendData(manageDevice.getDeviceMac(), 
							refreshData, 2, 6, 2);
					if (resultData != null && resultData.resultCode == ResultCode.SUCCESS) {
						// A null parse result leaves the device unchanged; otherwise the switch
						// state and both task lists are set in memory before the name is handled.
						EfergySPInfo mCaltaviaSPInfo = mBlNetworkDataParse.caltaviaSPInfoParse(resultData.data);
						if (mCaltaviaSPInfo != null) {
							//设置开关状态
							manageDevice.setSwitchState(mCaltaviaSPInfo.switchState);
							manageDevice.setSp2PeriodicTaskList(mCaltaviaSPInfo.periodicTaskList);
							manageDevice.setSp2TimerTaskInfoList(mCaltaviaSPInfo.timerTaskList);
							try {
								//设备名称
								String deviceName = new String(mCaltaviaSPInfo.deviceName, "utf-8");
								String name;
								String location;
								//设备名称格式为 "名称/房间"
								if (deviceName.contains("/")) {
									// For example, "Lamp/Kitchen" gives name "Lamp" and location
									// "Kitchen", and "Lamp" alone gives location " ". The -1 limit
									// keeps a trailing empty part, so "Lamp/" gives location ""
									// instead of an index error.
									name = deviceName.split("/")[0];
									location = deviceName.split("/", -1)[1];
								}
								else {
									name = deviceName.trim();
									location = " ";
								}
								Log.v(manageDevice.getDeviceName(), manageDevice.getSwitchState() +"");
								//把信息更新进数据库
								if (!name.equals(manageDevice.getDeviceName()) ||
										!location.equals(manageDevice.getLocation()) || 
										mCaltaviaSPInfo.deviceLock != manageDevice.getDeviceLock()) {
									manageDevice.setDeviceName(name);
									manageDevice.setLocation(location);
									manageDevice.setDeviceLock(mCaltaviaSPInfo.deviceLock);
									ManageDeviceDao manageDeviceDao = new ManageDeviceDao(getHelper());
									manageDeviceDao.createOrUpdate(manageDevice);
								}
							} catch (Exception e) {
								// Covers decoding and database errors alike; fields already set on
								// the in-memory device stay set.
								e.printStackTrace();
							}
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after the loop, so this redraw shows the states the background
			// loop set, and the pull-to-refresh indicator is reset.
			mGroupListView.onRefreshComplete();
			mGroupsListAdapter.notifyDataSetChanged();
		}
	}
	
	
	public interface QuerySp2Rm2Listener {
		public void callBack(SendDataResultInfo resultInfo);	
	}
	
}
