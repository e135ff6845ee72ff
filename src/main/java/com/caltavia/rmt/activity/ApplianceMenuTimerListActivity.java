/*
 * Shows a plug's three kinds of timers (periodic on/off, random, and countdown) in three lists,
 * and lets the user add, edit, switch on or off, and delete them. Each change is built on a copy
 * of the device record's task lists and written to the plug through the network unit; on success
 * the record and the adapter lists are refilled. Periodic and countdown timers go out together in
 * one timer config, and random timers go out as a separate list. An active periodic or countdown
 * timer makes the code switch every random timer off, and an enabled random timer makes it clear
 * every countdown's offEnable. The intent extra picks the starting panel: 0 for the list, 1 to 3
 * for an add form, 4 for delete mode.
 */
package com.caltavia.rmt.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeInfo;
import cn.com.broadlink.blnetworkdataparse.AntiTheftTimeList;
import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.udp.AsyncTaskCallBack;
import com.caltavia.rmt.udp.EditSp2TimerUnit;
import com.caltavia.rmt.udp.ErrCodeParseUnit;
import com.caltavia.rmt.udp.NewModuleNetUnit;
import com.caltavia.rmt.udp.ResultCode;
import com.caltavia.rmt.view.MyProgressDialog;
import com.caltavia.rmt.view.NumericWheelAdapter;
import com.caltavia.rmt.view.OnSingleClickListener;
import com.caltavia.rmt.view.OnWheelChangedListener;
import com.caltavia.rmt.view.WheelView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * One page swaps between the list, the delete view, two edit forms and a day picker by changing
 * visibility, so at most one of these panels is meant to be visible at a time.
 */
public class ApplianceMenuTimerListActivity extends BaseActivity {
	
	/**
	 * These values are shared by timerOptionsRadioSelected, mEditTaskType and the
	 * INTENT_TIMER_SELECTED extra; 0 (plain list) and 4 (delete mode) have no constant.
	 */
	public static final int TASK_SCHEDULED = 1;
	public static final int TASK_RANDOM = 2;
	public static final int TASK_COUNTDOWN = 3;
	
	private ManageDevice mControlDevice;											//控制设备
	private EditSp2TimerUnit mEditSp2TimerUnit;
	private BLNetworkDataParse mBLNetworkDataParse;
	
	/**
	 * The layouts are static so that the static setEditScheduledTimeLayoutInVisible can reach one
	 * of them; each onCreate overwrites these fields with the views of the newest instance.
	 */
	public static LinearLayout timerListScrollViewLayout;							//定时列表布局
	private ListView scheduledListView;												//定时列表
	private ListView randomListView;												//随机列表
	private ListView countDownListView;												//倒数列表
	public static LinearLayout editScheduledOrRandomTimerLayout;					//编辑定时（循环和随机）布局
	public static LinearLayout editCountdownTimerLayout;							//编辑倒数定时布局
	public static LinearLayout weekDaySelectLayout;									//星期选择布局
	
	private WheelView scheduledStartTimeWheelHour;									//循环定时开始时间小时轮子
	private WheelView scheduledStartTimeWheelMin;									//循环定时开始时间分钟轮子
	private WheelView scheduledEndTimeWheelHour;									//循环定时结束时间小时轮子
	private WheelView scheduledEndTimeWheelMin;										//循环定时结束时间分钟轮子
	
	private WheelView countdownTimeWheelHour;										//倒数定时小时轮子
	private WheelView countdownTimeWheelMin;										//倒数定时分钟轮子

	private ArrayList<BLSP2TimerTaskInfo> countdownTimerTaskList = new ArrayList<BLSP2TimerTaskInfo>();	//倒数任务列表
	private ArrayList<BLSP2PeriodicTaskInfo> scheduledTimerTaskList = new ArrayList<BLSP2PeriodicTaskInfo>();	//循环任务列表
	private ArrayList<AntiTheftTimeInfo> randomTimerTaskList = new ArrayList<AntiTheftTimeInfo>();	//随机任务列表
	
	private ScheduledTaskAdapter scheduledTaskAdapter;
	private CountdownTaskAdapter countdownTaskAdapter;
	private RandomTaskAdapter randomTaskAdapter;
	
	private LinearLayout addMoreTimerLayout;
	private Button btnDeleteTimer;
	private NewModuleNetUnit mNewModuleNetUnit;
	
	/**
	 * All three adapters check this: 4 switches rows to delete mode, and any other value shows the
	 * enable checkbox. Successful writes reset it to 0.
	 */
	private int timerOptionsRadioSelected;											//选择了哪个需要添加的定时类型 0：定时列表  1:计划 2:随机  3:倒数  4:删除
	/**
	 * This picks the branch that saveTimeTask runs and the device list that initEditView reads.
	 * init sets it for a new task, and the three row-click handlers set it for an edit.
	 */
	private int mEditTaskType;														//定时类型
	/**
	 * When true, saveTimeTask refuses a ninth entry, appends the new entry and forces its enable
	 * flag to 1. When false, it replaces the entry at mEditPosition and keeps that entry's flag.
	 */
	private boolean mAddNewTask;													//是否是新添加的任务
	
	/**
	 * The tapped row's position, used directly as an index into the device record's lists by
	 * initEditView and saveTimeTask.
	 */
	private int mEditPosition;														//编辑定时在列表中的位置
	
	private CheckBox sundayCheckBox;
	private CheckBox mondayCheckBox;
	private CheckBox tuesdayCheckBox;
	private CheckBox wednesdayCheckBox;
	private CheckBox thursdayCheckBox;
	private CheckBox fridayCheckBox;
	private CheckBox saturdayCheckBox;
	private Button btnSaveWeek;
	private RelativeLayout timerModeLayout;
	private TextView timerModeText;
	private Button btnSaveScheduledOrRandomTimer;
	
	private Button btnSaveCountdownTimer;

	/**
	 * These hold the wheel positions in phone time. The wheel listeners keep them current and
	 * initAddView resets them to 0; saveTimeTask adds mTimeDiff before sending.
	 */
	private int newStartHourValue;
	private int newStartMinValue;
	private int newEndHourValue;
	private int newEndMinValue;
	
	/**
	 * The countdown span taken from the countdown wheels; saveTimeTask turns it into milliseconds
	 * after the current time.
	 */
	private int newCountdownHourValue;
	private int newCountdownMinValue;

	/**
	 * Seven 0/1 flags in phone order, index 0 for Sunday through 6 for Saturday. The day
	 * checkboxes write it, and saveTimeTask converts it with getNewWeeksFromPhoneToDevice. A fresh
	 * array replaces it before each add or edit.
	 */
	private int[] mWeeks;
	
	/**
	 * This is the run time stored in a random timer. A new task resets it to 6, and an edit copies
	 * it from the tapped entry; the random save check shows it in its error message.
	 */
	private int randomTimes = 6;
	
	/**
	 * Rows marked in delete mode. Each list holds the same objects as the matching adapter list,
	 * so the delete button and the row markers find them with contains and remove.
	 */
	private ArrayList<BLSP2PeriodicTaskInfo> mDeleteScheduledTimerTaskList = new ArrayList<BLSP2PeriodicTaskInfo>();
	private ArrayList<BLSP2TimerTaskInfo> mDeleteCountdownTimerTaskList = new ArrayList<BLSP2TimerTaskInfo>();
	private ArrayList<AntiTheftTimeInfo> mDeleteRandomTimerTaskList = new ArrayList<AntiTheftTimeInfo>();
	/**
	 * True while at least one random timer has enable 1. While it is set, periodic and countdown
	 * rows draw their checkbox unchecked, whatever their own flags say.
	 */
	private boolean isSetRandomTimer = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appliance_menu_timer_list_layout);
		
		// Every list on this page comes from this device record, which is read from an
		// application-wide field.
		mControlDevice = CaltaviaApplication.mControlDevice;
		mEditSp2TimerUnit = new EditSp2TimerUnit();
		mBLNetworkDataParse = BLNetworkDataParse.getInstance();
		mNewModuleNetUnit = new NewModuleNetUnit();
		findView();
		setListener();
		
		// Each adapter keeps a reference to one of these field lists. Later code therefore clears
		// and refills the same lists instead of replacing them, then calls notifyDataSetChanged.
		scheduledTaskAdapter = new ScheduledTaskAdapter(scheduledTimerTaskList);
		countdownTaskAdapter = new CountdownTaskAdapter(countdownTimerTaskList);
		randomTaskAdapter = new RandomTaskAdapter(randomTimerTaskList);
		
		scheduledListView.setAdapter(scheduledTaskAdapter);
		countDownListView.setAdapter(countdownTaskAdapter);
		randomListView.setAdapter(randomTaskAdapter);
		
		// These load the current tasks once for the first draw; init reloads them again for modes
		// 0 and 4.
		scheduledTimerTaskList.clear();
		countdownTimerTaskList.clear();
		randomTimerTaskList.clear();
		scheduledTimerTaskList.addAll(mControlDevice.getSp2PeriodicTaskList());
		countdownTimerTaskList.addAll(mControlDevice.getSp2TimerTaskInfoList());
		randomTimerTaskList.addAll(mControlDevice.getSp2AntiTheftTimeList());
		
		// isSetRandomTimer has to be known before the first rows are drawn, because the periodic
		// and countdown adapters read it.
		for(AntiTheftTimeInfo timerInfo: randomTimerTaskList){
			if(timerInfo.enable==1){
				isSetRandomTimer = true;
				break;
			}
		}
		
		// The wheels get their adapters before init moves them with setCurrentItem.
		initWheelView();
		
		initData(getIntent());
	}

	/**
	 * On a new intent only the mode is read again. The lists are reloaded from the device record
	 * only if the new mode is 0 or 4.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData(intent);
	}
	
	private void initData(Intent intent) {
		// A missing extra gives 0, which opens the plain list.
		timerOptionsRadioSelected = intent.getIntExtra("INTENT_TIMER_SELECTED", 0);
		init();
	}

	private void findView(){
		// Only views from this activity's layout are looked up here, and setListener uses them
		// right after, so findView must run first.
		timerListScrollViewLayout = (LinearLayout)findViewById(R.id.timer_scrollview_layout);
		scheduledListView = (ListView)findViewById(R.id.scheduled_timer_list_view);
		randomListView = (ListView)findViewById(R.id.random_timer_list_view);
		countDownListView = (ListView)findViewById(R.id.countdown_timer_list_view);
		addMoreTimerLayout = (LinearLayout)findViewById(R.id.add_more_timer_layout);
		btnDeleteTimer = (Button)findViewById(R.id.btn_delete_timer);
		
		//编辑循环或随机定时
		editScheduledOrRandomTimerLayout = (LinearLayout)findViewById(R.id.edit_scheduled_or_random_timer_layout);
		timerModeLayout = (RelativeLayout)findViewById(R.id.edit_page_timer_mode_layout);
		timerModeText = (TextView)findViewById(R.id.edit_page_timer_mode_text);
		scheduledStartTimeWheelHour = (WheelView)findViewById(R.id.scheduled_start_time_wheel_hour);
		scheduledStartTimeWheelMin = (WheelView)findViewById(R.id.scheduled_start_time_wheel_min);
		scheduledEndTimeWheelHour = (WheelView)findViewById(R.id.scheduled_end_time_wheel_hour);
		scheduledEndTimeWheelMin = (WheelView)findViewById(R.id.scheduled_end_time_wheel_min);
		btnSaveScheduledOrRandomTimer = (Button)findViewById(R.id.btn_save_schedule_timer);
		
		//编辑倒数定时
		editCountdownTimerLayout = (LinearLayout)findViewById(R.id.edit_countdown_timer_layout);
		countdownTimeWheelHour = (WheelView)findViewById(R.id.countdown_time_wheel_hour);
		countdownTimeWheelMin = (WheelView)findViewById(R.id.countdown_time_wheel_min);
		btnSaveCountdownTimer = (Button)findViewById(R.id.btn_save_countdown_timer);
		
		//选择一周中的某一天
		weekDaySelectLayout = (LinearLayout)findViewById(R.id.week_day_select_layout);
		sundayCheckBox = (CheckBox)findViewById(R.id.sunday_checkbox);
		mondayCheckBox = (CheckBox)findViewById(R.id.monday_checkbox);
		tuesdayCheckBox = (CheckBox)findViewById(R.id.tuesday_checkbox);
		wednesdayCheckBox = (CheckBox)findViewById(R.id.wednesday_checkbox);
		thursdayCheckBox = (CheckBox)findViewById(R.id.thursday_checkbox);
		fridayCheckBox = (CheckBox)findViewById(R.id.friday_checkbox);
		saturdayCheckBox = (CheckBox)findViewById(R.id.saturday_checkbox);
		btnSaveWeek = (Button)findViewById(R.id.btn_save_week);
	}
	
	/**
	 * Sets up the page for timerOptionsRadioSelected. Modes 1 and 2 open the shared
	 * periodic/random form for a new task, 3 opens the countdown form, and 0 and 4 rebuild the
	 * lists. Any other value leaves the panels as they are, apart from the new mWeeks.
	 */
	private void init(){
		if(mWeeks!=null){
			mWeeks = null;
		}
		// A new, all-zero day array makes a new task start with no days, whatever a previous edit
		// left in mWeeks.
		mWeeks = new int[7];
		if(timerOptionsRadioSelected==TASK_SCHEDULED){
			editScheduledOrRandomTimerLayout.setVisibility(View.VISIBLE);
			editScheduledOrRandomTimerLayout.setClickable(true);
			timerModeText.setText(getString(R.string.scheduled_timer));
			timerListScrollViewLayout.setVisibility(View.GONE);
			editCountdownTimerLayout.setVisibility(View.GONE);
			weekDaySelectLayout.setVisibility(View.GONE);
			mAddNewTask = true;
			mEditTaskType = TASK_SCHEDULED;
			initAddView();
		}else if(timerOptionsRadioSelected==TASK_RANDOM){
			editScheduledOrRandomTimerLayout.setVisibility(View.VISIBLE);
			editScheduledOrRandomTimerLayout.setClickable(true);
			timerModeText.setText(getString(R.string.random_timer));
			timerListScrollViewLayout.setVisibility(View.GONE);
			editCountdownTimerLayout.setVisibility(View.GONE);
			weekDaySelectLayout.setVisibility(View.GONE);
			mAddNewTask = true;
			mEditTaskType = TASK_RANDOM;
			initAddView();
		}else if(timerOptionsRadioSelected==TASK_COUNTDOWN){
			editCountdownTimerLayout.setVisibility(View.VISIBLE);
			editCountdownTimerLayout.setClickable(true);
			timerListScrollViewLayout.setVisibility(View.GONE);
			editScheduledOrRandomTimerLayout.setVisibility(View.GONE);
			weekDaySelectLayout.setVisibility(View.GONE);
			mAddNewTask = true;
			mEditTaskType = TASK_COUNTDOWN;
			initAddView();
		}else if(timerOptionsRadioSelected==0){
			initTimerListOrRemoveList();
		}else if(timerOptionsRadioSelected==4){
			// Delete mode reuses the list rebuild and then swaps the add row for the delete
			// button. This happens only if some list has entries; with all three empty the page
			// looks like mode 0.
			initTimerListOrRemoveList();
			if(scheduledTimerTaskList.size() != 0
					|| countdownTimerTaskList.size() != 0
					|| randomTimerTaskList.size() != 0){
				btnDeleteTimer.setVisibility(View.VISIBLE);
				addMoreTimerLayout.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Reloads the three adapter lists from the device record, drops every delete mark and shows
	 * the list with the add row. It leaves timerOptionsRadioSelected alone, so in mode 4 the rows
	 * still draw their delete markers.
	 */
	private void initTimerListOrRemoveList(){
		editScheduledOrRandomTimerLayout.setVisibility(View.GONE);
		editCountdownTimerLayout.setVisibility(View.GONE);
		weekDaySelectLayout.setVisibility(View.GONE);
		scheduledTimerTaskList.clear();
		countdownTimerTaskList.clear();
		randomTimerTaskList.clear();
		// The delete marks are cleared together with the lists, so that no mark refers to an
		// object that has just been dropped from them.
		mDeleteCountdownTimerTaskList.clear();
		mDeleteScheduledTimerTaskList.clear();
		mDeleteRandomTimerTaskList.clear();
		addMoreTimerLayout.setVisibility(View.VISIBLE);
		btnDeleteTimer.setVisibility(View.GONE);
		scheduledTimerTaskList.addAll(mControlDevice.getSp2PeriodicTaskList());
		countdownTimerTaskList.addAll(mControlDevice.getSp2TimerTaskInfoList());
		randomTimerTaskList.addAll(mControlDevice.getSp2AntiTheftTimeList());
		timerListScrollViewLayout.setVisibility(View.VISIBLE);
		// Back on the list, the title return button comes back and the timer return button goes
		// away.
		setBtnTitleReturnVisible();
		scheduledTaskAdapter.notifyDataSetChanged();
		countdownTaskAdapter.notifyDataSetChanged();
		randomTaskAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Resets only the fields of the form for the chosen type. It reads timerOptionsRadioSelected,
	 * so it suits the add path from init, where mode and task type match.
	 */
	private void initAddView(){
		setBtnTimerReturnVisible();
		if(timerOptionsRadioSelected==TASK_COUNTDOWN){
			newCountdownHourValue = 0;
			newCountdownMinValue = 0;
			countdownTimeWheelHour.setCurrentItem(newCountdownHourValue);
			countdownTimeWheelMin.setCurrentItem(newCountdownMinValue);
		}else{
			sundayCheckBox.setChecked(false);
			mondayCheckBox.setChecked(false);
			tuesdayCheckBox.setChecked(false);
			wednesdayCheckBox.setChecked(false);
			thursdayCheckBox.setChecked(false);
			fridayCheckBox.setChecked(false);
			saturdayCheckBox.setChecked(false);
			// A new random timer starts with a run time of 6, and all four time wheels start at
			// 00:00.
			randomTimes = 6;
			newStartHourValue = 0;
			newStartMinValue = 0;
			newEndHourValue = 0;
			newEndMinValue = 0;
			scheduledStartTimeWheelHour.setCurrentItem(newStartHourValue);
			scheduledStartTimeWheelMin.setCurrentItem(newStartMinValue);
			scheduledEndTimeWheelHour.setCurrentItem(newEndHourValue);
			scheduledEndTimeWheelMin.setCurrentItem(newEndMinValue);
		}
		
	}
	
	/**
	 * Loads the tapped task into the edit form; mEditTaskType and mEditPosition must be set before
	 * this is called.
	 */
	private void initEditView(View view){
		// An edit gets a fresh day array, which the branch below fills from the entry's weeks.
		setBtnTimerReturnVisible();
		if(mWeeks!=null){
			mWeeks = null;
		}
		mWeeks = new int[7];
		if(mEditTaskType == TASK_SCHEDULED){
			// This indexes the device record's list, not the adapter's list, with the row
			// position, so the two must be in the same order.
			BLSP2PeriodicTaskInfo currentScheduledTask = mControlDevice.getSp2PeriodicTaskList().get(mEditPosition);
			if(currentScheduledTask!=null){
				// Converts the device's weeks value into the phone-order 0/1 array before the day
				// boxes are set from it.
				mWeeks = CommonUnit.getNewWeeksFromDeviceToPhone(currentScheduledTask.weeks);
				initScheduleOrRandomTimerView(view);
			}
		}else if(mEditTaskType == TASK_RANDOM){
			AntiTheftTimeInfo currentRandomTask = mControlDevice.getSp2AntiTheftTimeList().get(mEditPosition);
			if(currentRandomTask!=null){
				mWeeks = CommonUnit.getNewWeeksFromDeviceToPhone(currentRandomTask.weeks);
				// Editing a random timer keeps its stored run time, and saveTimeTask writes it
				// back unchanged.
				randomTimes = currentRandomTask.runTime;
				initScheduleOrRandomTimerView(view);
			}
		}else if(mEditTaskType == TASK_COUNTDOWN){
			// The countdown form is filled from the row's displayed text, which the adapter worked
			// out as offTime minus onTime, not from fields of the task object.
			TextView offTimeText = (TextView)view.findViewById(R.id.off_time_text);
			String offTimeString = offTimeText.getText().toString();
			// The text must contain a colon. For "01:30", splitTime gives "01" and "30", and the
			// wheels move to 1 and 30.
			String[] offTime = splitTime(offTimeString);
			countdownTimeWheelHour.setCurrentItem(Integer.parseInt(offTime[0]));
			countdownTimeWheelMin.setCurrentItem(Integer.parseInt(offTime[1]));
		}
	}

	/**
	 * Moves the start and end wheels to the times shown in the tapped row, which the adapter
	 * already turned into phone time. It then sets each day box from mWeeks.
	 */
	private void initScheduleOrRandomTimerView(View view){
		TextView onTimeText = (TextView)view.findViewById(R.id.on_time_text);
		String onTimeString = onTimeText.getText().toString();
		String[] onTime = splitTime(onTimeString);
		scheduledStartTimeWheelHour.setCurrentItem(Integer.parseInt(onTime[0]));
		scheduledStartTimeWheelMin.setCurrentItem(Integer.parseInt(onTime[1]));
		
		TextView offTimeText = (TextView)view.findViewById(R.id.off_time_text);
		String offTimeString = offTimeText.getText().toString();
		String[] offTime = splitTime(offTimeString);
		scheduledEndTimeWheelHour.setCurrentItem(Integer.parseInt(offTime[0]));
		scheduledEndTimeWheelMin.setCurrentItem(Integer.parseInt(offTime[1]));
		
		// Setting a box calls its checked-change listener only if the state changes, and that
		// listener writes the same value back into mWeeks.
		if(mWeeks[0]==1){
			sundayCheckBox.setChecked(true);
		}else{
			sundayCheckBox.setChecked(false);
		}
		if(mWeeks[1]==1){
			mondayCheckBox.setChecked(true);
		}else{
			mondayCheckBox.setChecked(false);
		}
		if(mWeeks[2]==1){
			tuesdayCheckBox.setChecked(true);
		}else{
			tuesdayCheckBox.setChecked(false);
		}
		if(mWeeks[3]==1){
			wednesdayCheckBox.setChecked(true);
		}else{
			wednesdayCheckBox.setChecked(false);
		}
		if(mWeeks[4]==1){
			thursdayCheckBox.setChecked(true);
		}else{
			thursdayCheckBox.setChecked(false);
		}
		if(mWeeks[5]==1){
			fridayCheckBox.setChecked(true);
		}else{
			fridayCheckBox.setChecked(false);
		}
		if(mWeeks[6]==1){
			saturdayCheckBox.setChecked(true);
		}else{
			saturdayCheckBox.setChecked(false);
		}
	}
	/**
	 * Swaps the return buttons through DeviceInfoActivity's static methods: form screens show the
	 * timer return button and hide the title one.
	 */
	private void setBtnTimerReturnVisible(){
		DeviceInfoActivity.setTitleBtnReturnInvisible();
		DeviceInfoActivity.setTimerBtnReturnVisible();
	}
	
	private void setBtnTitleReturnVisible(){
		DeviceInfoActivity.setTitleBtnReturnVisible();
		DeviceInfoActivity.setTimerBtnReturnInvisible();
	}
	
	/**
	 * Called once from onCreate. Each row click opens the matching form in edit mode; the other
	 * listeners handle the day picker, the save buttons and the wheels.
	 */
	private void setListener() {
		scheduledListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// A periodic row shows the shared form with the periodic label, hides every other
				// panel and loads the row.
				editScheduledOrRandomTimerLayout.setVisibility(View.VISIBLE);
				editScheduledOrRandomTimerLayout.setClickable(true);
				timerListScrollViewLayout.setVisibility(View.GONE);
				editCountdownTimerLayout.setVisibility(View.GONE);
				weekDaySelectLayout.setVisibility(View.GONE);
				timerModeText.setText(getString(R.string.scheduled_timer));
				
				// These three fields must be set before initEditView, which reads mEditTaskType
				// and mEditPosition.
				mAddNewTask = false;
				mEditTaskType = TASK_SCHEDULED;
				mEditPosition = position;
				initEditView(view);
			}
		});
		
		randomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Same as a periodic row, but the shared form gets the random label and the task
				// type is TASK_RANDOM.
				editScheduledOrRandomTimerLayout.setVisibility(View.VISIBLE);
				editScheduledOrRandomTimerLayout.setClickable(true);
				timerListScrollViewLayout.setVisibility(View.GONE);
				editCountdownTimerLayout.setVisibility(View.GONE);
				weekDaySelectLayout.setVisibility(View.GONE);
				timerModeText.setText(getString(R.string.random_timer));
				
				mAddNewTask = false;
				mEditTaskType = TASK_RANDOM;
				mEditPosition = position;
				initEditView(view);
			}
		});
		
		countDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Countdown rows use their own form. timerModeText belongs to the periodic/random
				// form, which stays hidden here.
				editCountdownTimerLayout.setVisibility(View.VISIBLE);
				editCountdownTimerLayout.setClickable(true);
				timerListScrollViewLayout.setVisibility(View.GONE);
				editScheduledOrRandomTimerLayout.setVisibility(View.GONE);
				weekDaySelectLayout.setVisibility(View.GONE);
				timerModeText.setText(getString(R.string.scheduled_timer));
				
				mAddNewTask = false;
				mEditTaskType = TASK_COUNTDOWN;
				mEditPosition = position;
				initEditView(view);
			}
		});
		
		// The add row clears the day flags, shows the timer return button and asks
		// DeviceInfoActivity to show its timer-type options.
		addMoreTimerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mWeeks!=null){
					mWeeks = null;
				}
				mWeeks = new int[7];
				setBtnTimerReturnVisible();
				DeviceInfoActivity.setMenuTimerOptionsLayoutVisible();
			}
		});
		
		// Builds the lists that should remain by copying each adapter list and taking out the
		// marked entries; the remainder is then written. For example, 3 periodic tasks with the
		// second one marked leave 2 to send.
		btnDeleteTimer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<BLSP2PeriodicTaskInfo> scheduledTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
				ArrayList<BLSP2TimerTaskInfo> countdownTimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
				ArrayList<AntiTheftTimeInfo> randomTimerInfos = new ArrayList<AntiTheftTimeInfo>();

				scheduledTimerInfos.addAll(scheduledTimerTaskList);
				countdownTimerInfos.addAll(countdownTimerTaskList);
				randomTimerInfos.addAll(randomTimerTaskList);
				
				for(BLSP2PeriodicTaskInfo timerInfo: mDeleteScheduledTimerTaskList){
					if(scheduledTimerInfos.contains(timerInfo)){
						scheduledTimerInfos.remove(timerInfo);
					}
				}
				
				for(BLSP2TimerTaskInfo timerInfo: mDeleteCountdownTimerTaskList){
					if(countdownTimerInfos.contains(timerInfo)){
						countdownTimerInfos.remove(timerInfo);
					}
				}
				
				for(AntiTheftTimeInfo timerInfo: mDeleteRandomTimerTaskList){
					if(randomTimerInfos.contains(timerInfo)){
						randomTimerInfos.remove(timerInfo);
					}
				}
				
				// deleteTimer writes the periodic and countdown remainder first; the random
				// remainder follows only if that write succeeds.
				deleteTimer(scheduledTimerInfos, countdownTimerInfos, randomTimerInfos);
			}
		});
		
		// The mode row swaps the edit form for the day picker, and btnSaveWeek swaps back. The day
		// boxes write mWeeks as soon as they change, so the choices are kept however the picker is
		// left.
		timerModeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				weekDaySelectLayout.setVisibility(View.VISIBLE);
				weekDaySelectLayout.setClickable(true);
				editScheduledOrRandomTimerLayout.setVisibility(View.GONE);
				editCountdownTimerLayout.setVisibility(View.GONE);
			}
		});
		
		// Each day box sets or clears its own slot in mWeeks: Sunday is 0, Monday 1, and so on up
		// to Saturday 6.
		sundayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mWeeks[0]=1;
				}else{
					mWeeks[0]=0;
				}
			}
		});
		mondayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mWeeks[1]=1;
				}else{
					mWeeks[1]=0;
				}
			}
		});
		tuesdayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mWeeks[2]=1;
				}else{
					mWeeks[2]=0;
				}
			}
		});
		wednesdayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mWeeks[3]=1;
				}else{
					mWeeks[3]=0;
				}
			}
		});
		thursdayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mWeeks[4]=1;
				}else{
					mWeeks[4]=0;
				}
			}
		});
		fridayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mWeeks[5]=1;
				}else{
					mWeeks[5]=0;
				}
			}
		});
		saturdayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mWeeks[6]=1;
				}else{
					mWeeks[6]=0;
				}
			}
		});
		btnSaveWeek.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the shared periodic/random form is shown again, because the day picker is
				// reachable only from that form.
				weekDaySelectLayout.setVisibility(View.GONE);
				editScheduledOrRandomTimerLayout.setVisibility(View.VISIBLE);
			}
		});
		btnSaveScheduledOrRandomTimer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only random timers are checked for a minimum span; periodic timers are saved
				// with any start and end.
				if(mEditTaskType==TASK_RANDOM){
					// Both times get the current clock as a base, so their difference is the span
					// between the two wheel times. Start 10:00 and end 10:04 give 4 minutes, which
					// is refused; an end before the start gives a negative difference and passes.
					// The int products stay below 2^31, since 23 hours are 82,800,000 ms.
					long startTime = System.currentTimeMillis() + newStartHourValue * 60 * 60 * 1000 + newStartMinValue * 60 * 1000;
					long endTime = System.currentTimeMillis() + newEndHourValue * 60 * 60 * 1000 + newEndMinValue * 60 * 1000;
					long differenceValue = endTime - startTime;
					long minValue = differenceValue / 1000 / 60;
					// Spans of 0 to 5 whole minutes are refused, and the message is formatted with
					// randomTimes.
					if(differenceValue>=0 && minValue < 6){
						Toast.makeText(ApplianceMenuTimerListActivity.this, String.format(getString(R.string.format_random_timer_error), randomTimes), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				saveTimeTask();
			}
		});
		
		btnSaveCountdownTimer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Countdown saves have no span check, so a 00:00 countdown is sent as well.
				saveTimeTask();
			}
		});
		
		// Each wheel listener copies its new position to the matching field, which saveTimeTask
		// reads.
		scheduledStartTimeWheelHour.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newStartHourValue = newValue;
			}
		});
		scheduledStartTimeWheelMin.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newStartMinValue = newValue;
			}
		});
		scheduledEndTimeWheelHour.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newEndHourValue = newValue;
			}
		});
		scheduledEndTimeWheelMin.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newEndMinValue = newValue;
			}
		});
		countdownTimeWheelHour.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newCountdownHourValue = newValue;
			}
		});
		countdownTimeWheelMin.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newCountdownMinValue = newValue;
			}
		});
	}
	
	/**
	 * Every adapter range starts at 0, so a wheel position equals the hour or minute it shows. The
	 * code relies on this when it passes values to setCurrentItem and stores newValue from
	 * onChanged.
	 */
	private void initWheelView(){
		scheduledStartTimeWheelHour.setCyclic(true);
		scheduledStartTimeWheelMin.setCyclic(true);
		scheduledEndTimeWheelHour.setCyclic(true);
		scheduledEndTimeWheelMin.setCyclic(true);
		countdownTimeWheelHour.setCyclic(true);
		countdownTimeWheelMin.setCyclic(true);
		
		countdownTimeWheelHour.setLabel(getString(R.string.hours));
		countdownTimeWheelMin.setLabel(getString(R.string.mins));
		
		scheduledStartTimeWheelHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		scheduledStartTimeWheelMin.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		scheduledEndTimeWheelHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		scheduledEndTimeWheelMin.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		countdownTimeWheelHour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		countdownTimeWheelMin.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
	}
	
	
	/**
	 * Builds a list from copies of the device record's lists, adds or replaces one entry and sends
	 * it. Periodic and countdown lists go through saveTimerTask as one config, and the random list
	 * goes through editRandomTimer. Adding to a list that already has 8 entries is refused before
	 * anything is sent.
	 */
	private void saveTimeTask(){
		ArrayList<BLSP2PeriodicTaskInfo> scheduledTasks = new ArrayList<BLSP2PeriodicTaskInfo>();
		ArrayList<BLSP2TimerTaskInfo> countdownTasks = new ArrayList<BLSP2TimerTaskInfo>();
		ArrayList<AntiTheftTimeInfo> randomTasks = new ArrayList<AntiTheftTimeInfo>();
		
		// The periodic and countdown copies are both built because they are sent together, even
		// when only one of them changes.
		scheduledTasks.addAll(mControlDevice.getSp2PeriodicTaskList());
		countdownTasks.addAll(mControlDevice.getSp2TimerTaskInfoList());
		randomTasks.addAll(mControlDevice.getSp2AntiTheftTimeList());
		
		if(mEditTaskType == TASK_SCHEDULED){
			BLSP2PeriodicTaskInfo blsp2ScheduledTaskInfo;
			if(mAddNewTask){
				// The limit counts the device list, so an add to a list of 8 shows the error toast
				// and returns with nothing changed.
				if(scheduledTasks.size()>=8){
					CommonUnit.toastShow(ApplianceMenuTimerListActivity.this, R.string.error_max_8_timer_list);
					return;
				}
				blsp2ScheduledTaskInfo = new BLSP2PeriodicTaskInfo();
			}else{
				// Editing fills a new object, which replaces the entry in this copy of the list.
				// The entry itself is shared with the device and adapter lists (addAll copies
				// only references), so it keeps the values the plug holds until the plug accepts
				// the new ones.
				blsp2ScheduledTaskInfo = new BLSP2PeriodicTaskInfo();
			}
			
			// Both done flags are cleared on every save, including an edit.
			blsp2ScheduledTaskInfo.onTimeDone = 0;
			blsp2ScheduledTaskInfo.offTimeDone = 0;
			
			// Converts phone time to device time: the wheel hour and minute become milliseconds,
			// mTimeDiff is added, and the hour and minute are read back. The adapters subtract
			// mTimeDiff to display them, so an offset of one hour would send 07:15 as 08:15.
			long time = CommonUnit.changeDataToMill(newStartHourValue, newStartMinValue) + CaltaviaApplication.mTimeDiff;
			int onHour = CommonUnit.getHourByMill(time);
			int onMin = CommonUnit.getMinByMill(time);
			blsp2ScheduledTaskInfo.onHour = onHour;
			blsp2ScheduledTaskInfo.onMin = onMin;
			
			time = CommonUnit.changeDataToMill(newEndHourValue, newEndMinValue) + CaltaviaApplication.mTimeDiff;
			int offHour = CommonUnit.getHourByMill(time);
			int offMin = CommonUnit.getMinByMill(time);
			blsp2ScheduledTaskInfo.offHour = offHour;
			blsp2ScheduledTaskInfo.offMin = offMin;
			
			// The phone-order day flags are converted into the device's weeks form for sending.
			blsp2ScheduledTaskInfo.weeks = CommonUnit.getNewWeeksFromPhoneToDevice(mWeeks);
			
			if(mAddNewTask){
				blsp2ScheduledTaskInfo.enable = 1;
				scheduledTasks.add(blsp2ScheduledTaskInfo);
			}else{
				// On edit this reads the flag of the entry being replaced, so an edited task keeps
				// its on/off state; only a new task is forced on.
				blsp2ScheduledTaskInfo.enable = scheduledTasks.get(mEditPosition).enable;
				scheduledTasks.set(mEditPosition, blsp2ScheduledTaskInfo);
			}
			// The countdown list goes out unchanged next to the edited periodic list.
			saveTimerTask(scheduledTasks, countdownTasks);
			
		}else if(mEditTaskType == TASK_RANDOM){
			AntiTheftTimeInfo blsp2RandomTaskInfo;
			if(mAddNewTask){
				if(randomTasks.size()>=8){
					CommonUnit.toastShow(ApplianceMenuTimerListActivity.this, R.string.error_max_8_timer_list);
					return;
				}
				blsp2RandomTaskInfo = new AntiTheftTimeInfo();
			}else{
				// A new object, as for a scheduled timer.
				blsp2RandomTaskInfo = new AntiTheftTimeInfo();
			}
			
			// The random timer's start and end use the same phone-to-device shift as a periodic
			// timer.
			long time = CommonUnit.changeDataToMill(newStartHourValue, newStartMinValue) + CaltaviaApplication.mTimeDiff;
			int startHour = CommonUnit.getHourByMill(time);
			int startMin = CommonUnit.getMinByMill(time);
			blsp2RandomTaskInfo.startHour = startHour;
			blsp2RandomTaskInfo.startMin = startMin;
			
			time = CommonUnit.changeDataToMill(newEndHourValue, newEndMinValue) + CaltaviaApplication.mTimeDiff;
			int endHour = CommonUnit.getHourByMill(time);
			int endMin = CommonUnit.getMinByMill(time);
			blsp2RandomTaskInfo.endHour = endHour;
			blsp2RandomTaskInfo.endtMin = endMin;
			
			blsp2RandomTaskInfo.weeks = CommonUnit.getNewWeeksFromPhoneToDevice(mWeeks);
			// The run time goes out as 6 for a new task, or with the value copied from the entry
			// when editing.
			blsp2RandomTaskInfo.runTime = randomTimes;
			if(mAddNewTask){
				blsp2RandomTaskInfo.enable = 1;
				randomTasks.add(blsp2RandomTaskInfo);
			}else{
				// As for a periodic timer, an edited random timer keeps the enable flag of the
				// entry it replaces.
				blsp2RandomTaskInfo.enable = randomTasks.get(mEditPosition).enable;
				randomTasks.set(mEditPosition, blsp2RandomTaskInfo);
			}
			// editRandomTimer sends the whole random list and, on success, may also clear the
			// countdowns.
			editRandomTimer(mControlDevice, randomTasks);
		}else if(mEditTaskType == TASK_COUNTDOWN){
			BLSP2TimerTaskInfo countdownTaskInfo;
			if(mAddNewTask){
				if(countdownTasks.size()>=8){
					CommonUnit.toastShow(ApplianceMenuTimerListActivity.this, R.string.error_max_8_timer_list);
					return;
				}
				countdownTaskInfo = new BLSP2TimerTaskInfo();
			}else{
				// A new object, as for a scheduled timer.
				countdownTaskInfo = new BLSP2TimerTaskInfo();
			}
			
			// A countdown here only switches off: onEnable 0 and offEnable 1. The on time is now
			// in device time, and the off time is now plus the wheel span.
			countdownTaskInfo.onEnable = 0;
			countdownTaskInfo.offEnable = 1;
			long onTime = System.currentTimeMillis() + CaltaviaApplication.mTimeDiff;
			countdownTaskInfo.onTime.year = CommonUnit.getYearByMill(onTime);
			countdownTaskInfo.onTime.month = CommonUnit.getMonthByMill(onTime);
			countdownTaskInfo.onTime.day = CommonUnit.getDayByMill(onTime);
			countdownTaskInfo.onTime.hour = CommonUnit.getHourByMill(onTime);
			countdownTaskInfo.onTime.minute = CommonUnit.getMinByMill(onTime);
			countdownTaskInfo.onTime.second = CommonUnit.getSecByMill(onTime);

			// With wheels at 1 and 30 this adds 5,400,000 ms. The int products stay below 2^31,
			// since 23 hours are 82,800,000 ms.
			long offTime = onTime + newCountdownHourValue * 60 * 60 * 1000 + newCountdownMinValue * 60 * 1000;
			countdownTaskInfo.offTime.year = CommonUnit.getYearByMill(offTime);
			countdownTaskInfo.offTime.month = CommonUnit.getMonthByMill(offTime);
			countdownTaskInfo.offTime.day = CommonUnit.getDayByMill(offTime);
			countdownTaskInfo.offTime.hour = CommonUnit.getHourByMill(offTime);
			countdownTaskInfo.offTime.minute = CommonUnit.getMinByMill(offTime);
			countdownTaskInfo.offTime.second = CommonUnit.getSecByMill(offTime);
			
			// A new countdown is appended, while an edit replaces the entry at mEditPosition with
			// a fresh on time and span.
			if(mAddNewTask){
				countdownTasks.add(countdownTaskInfo);
			}else{
				countdownTasks.set(mEditPosition, countdownTaskInfo);
			}
			saveTimerTask(scheduledTasks, countdownTasks);
		}
	}
	
	/**
	 * Sends the periodic and countdown lists through EditSp2TimerUnit behind a progress dialog. On
	 * success the device record and both adapter lists take the lists that were sent, and the list
	 * view comes back. On failure nothing is copied; the toast shows the text for the result code,
	 * or the network error when there is no result.
	 */
	private void saveTimerTask(final ArrayList<BLSP2PeriodicTaskInfo> scheduledTasks, 
			final ArrayList<BLSP2TimerTaskInfo> countdownTasks) {
		mEditSp2TimerUnit.editTimerTask(mControlDevice, scheduledTasks, countdownTasks, new AsyncTaskCallBack() {
			
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(ApplianceMenuTimerListActivity.this);
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData != null && resultData.resultCode == ResultCode.SUCCESS) {
					// The device record is cleared and refilled instead of replaced, so any holder
					// of those list objects sees the new entries.
					mControlDevice.getSp2TimerTaskInfoList().clear();
					mControlDevice.getSp2PeriodicTaskList().clear();
					mControlDevice.getSp2PeriodicTaskList().addAll(scheduledTasks);
					mControlDevice.getSp2TimerTaskInfoList().addAll(countdownTasks);
				
					// The adapter lists are refilled from the device record so that they hold the
					// same objects as the record.
					scheduledTimerTaskList.clear();
					countdownTimerTaskList.clear();
					scheduledTimerTaskList.addAll(mControlDevice.getSp2PeriodicTaskList());
					countdownTimerTaskList.addAll(mControlDevice.getSp2TimerTaskInfoList());
						
					// Both forms are hidden, whichever of them started the save.
					editScheduledOrRandomTimerLayout.setVisibility(View.GONE);
					editCountdownTimerLayout.setVisibility(View.GONE);
					timerListScrollViewLayout.setVisibility(View.VISIBLE);
					
					setBtnTitleReturnVisible();
					scheduledTaskAdapter.notifyDataSetChanged();
					countdownTaskAdapter.notifyDataSetChanged();
					randomTaskAdapter.notifyDataSetChanged();
				}else if (resultData != null) {
					CommonUnit.toastShow(ApplianceMenuTimerListActivity.this, ErrCodeParseUnit.parser(ApplianceMenuTimerListActivity.this, resultData.resultCode));
				}else {
					CommonUnit.toastShow(ApplianceMenuTimerListActivity.this, R.string.err_network);
				}
			}
		});
	}
	
	/**
	 * Runs EditTimerTask, which the periodic and countdown row checkboxes use to change one flag
	 * and write the lists at once.
	 */
	private void editTimer(ArrayList<BLSP2PeriodicTaskInfo> scheduledTimerInfos, ArrayList<BLSP2TimerTaskInfo> countdownTimerInfos){
		EditTimerTask editTimerTask;
		editTimerTask = new EditTimerTask(scheduledTimerInfos, countdownTimerInfos);
		editTimerTask.execute(mControlDevice);
	}
	
	/**
	 * Builds the same timer config as EditTimerTask and sends it, returning the raw result. It
	 * blocks until sendData returns, and its caller is EditRandomTask.doInBackground.
	 */
	private SendDataResultInfo setCountTimerDisable(ArrayList<BLSP2PeriodicTaskInfo> scheduledTimerInfos, ArrayList<BLSP2TimerTaskInfo> countdownTimerInfos){
		BLSP2TimerConfig blsp2TimerConfig = new BLSP2TimerConfig();
		blsp2TimerConfig.deviceLock = mControlDevice.getDeviceLock();
		try {
			// The device name is sent as name and location joined by a slash in UTF-8. Every Java
			// platform must support UTF-8, so the catch does not run.
			blsp2TimerConfig.deviceName = (mControlDevice.getDeviceName() + "/" + mControlDevice.getLocation()).getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		blsp2TimerConfig.periodicTaskList = scheduledTimerInfos;
		blsp2TimerConfig.timerTaskList = countdownTimerInfos;
		// The library encodes the config into the bytes that are sent to the device's MAC address.
		byte[] data = mBLNetworkDataParse.BLSP2SetTimerBytes(blsp2TimerConfig);
		return (CaltaviaApplication.mBlNetworkUnit.sendData(mControlDevice.getDeviceMac(), data, 1, 3, 2));
	}

	/**
	 * Encodes the whole random list at once and hands it to EditRandomTask. On success the list
	 * passed in becomes the device record's random list itself.
	 */
	private void editRandomTimer(ManageDevice manageDevice, ArrayList<AntiTheftTimeInfo> randomTimerInfos){
		AntiTheftTimeList list = new AntiTheftTimeList();
		list.antiList = randomTimerInfos;
		byte[] data = mBLNetworkDataParse.enoSetAntiTimerList(list);
		EditRandomTask editRandomTask = new EditRandomTask(data, randomTimerInfos);
		editRandomTask.execute(manageDevice);
	}
	
	/**
	 * Writes the periodic and countdown lists and, if any of them is then active, writes the
	 * random list again with every entry switched off. The device record is changed in
	 * doInBackground, and only the adapter refresh and toasts run on the main thread.
	 */
	class EditTimerTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo>{
		
		private ArrayList<BLSP2PeriodicTaskInfo> scheduledTimerInfos;
		private ArrayList<BLSP2TimerTaskInfo> countdownTimerInfos;
		MyProgressDialog myProgressDialog;
		
		public EditTimerTask(ArrayList<BLSP2PeriodicTaskInfo> scheduledTimerInfos, ArrayList<BLSP2TimerTaskInfo> countdownTimerInfos){
			this.scheduledTimerInfos = scheduledTimerInfos;
			this.countdownTimerInfos = countdownTimerInfos;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created in onPreExecute on the main thread and dismissed in
			// onPostExecute.
			myProgressDialog = MyProgressDialog.createDialog(ApplianceMenuTimerListActivity.this);
			myProgressDialog.setMessage(R.string.setting);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {
			// The config is built in the background from the device passed to execute, which is
			// mControlDevice for every caller in this class.
			BLSP2TimerConfig blsp2TimerConfig = new BLSP2TimerConfig();
			blsp2TimerConfig.deviceLock = params[0].getDeviceLock();
			try {
				blsp2TimerConfig.deviceName = (params[0].getDeviceName() + "/" + params[0].getLocation()).getBytes("utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			blsp2TimerConfig.periodicTaskList = scheduledTimerInfos;
			blsp2TimerConfig.timerTaskList = countdownTimerInfos;
			byte[] data = mBLNetworkDataParse.BLSP2SetTimerBytes(blsp2TimerConfig);
			SendDataResultInfo result = CaltaviaApplication.mBlNetworkUnit.sendData(params[0].getDeviceMac(), 
					data, 1, 3, 2);
			// On success the periodic and countdown delete marks are cleared, and the device
			// record takes the lists that were sent.
			if(result!=null && result.resultCode == ResultCode.SUCCESS){
				mDeleteCountdownTimerTaskList.clear();
				mDeleteScheduledTimerTaskList.clear();
				mControlDevice.getSp2PeriodicTaskList().clear();
				mControlDevice.getSp2PeriodicTaskList().addAll(scheduledTimerInfos);
				mControlDevice.getSp2TimerTaskInfoList().clear();
				mControlDevice.getSp2TimerTaskInfoList().addAll(countdownTimerInfos);
				
				// Active means a periodic task with enable 1 or a countdown with offEnable 1; null
				// entries are skipped, and countdowns are checked only when no periodic task is
				// active.
				boolean isPeriodOrTimeTaskEnable = false;
				for(BLSP2PeriodicTaskInfo blsp2: scheduledTimerInfos){
					if(blsp2!=null && blsp2.enable==1){
						isPeriodOrTimeTaskEnable = true;
						break;
					}
				}
				if(!isPeriodOrTimeTaskEnable){
					for(BLSP2TimerTaskInfo blsp2: countdownTimerInfos){
						if(blsp2!=null && blsp2.offEnable==1){
							isPeriodOrTimeTaskEnable = true;
							break;
						}
					}
				}
			
				//循环或倒数定时启用时，关闭所有随机定时
				if(isPeriodOrTimeTaskEnable){
					// Switched-off copies are sent, so the device list keeps the random timers' flags
					// until the plug accepts the new list.
					ArrayList<AntiTheftTimeInfo> randomTimerInfos = new ArrayList<AntiTheftTimeInfo>();
					for (AntiTheftTimeInfo timeInfo : mControlDevice.getSp2AntiTheftTimeList()) {
						AntiTheftTimeInfo offInfo = new AntiTheftTimeInfo();
						offInfo.startHour = timeInfo.startHour;
						offInfo.startMin = timeInfo.startMin;
						offInfo.endHour = timeInfo.endHour;
						offInfo.endtMin = timeInfo.endtMin;
						offInfo.weeks = timeInfo.weeks;
						offInfo.runTime = timeInfo.runTime;
						offInfo.enable = 0;
						randomTimerInfos.add(offInfo);
					}
					AntiTheftTimeList list = new AntiTheftTimeList();
					list.antiList = randomTimerInfos;
					SendDataResultInfo resultData = CaltaviaApplication.mBlNetworkUnit.sendData(params[0].getDeviceMac(),
							mBLNetworkDataParse.enoSetAntiTimerList(list), 1, 3, 2);
					// Success of the random write clears the random delete marks and stores the
					// switched-off copies in the device record.
					if (resultData != null && resultData.resultCode == ResultCode.SUCCESS) {
						mDeleteRandomTimerTaskList.clear();
						mControlDevice.setSp2AntiTheftTimeList(randomTimerInfos);
						timerOptionsRadioSelected=0;
						isSetRandomTimer = false;
					}else{
						// A failed second write replaces the result, so the toast reports it even
						// though the first write had already been stored.
						result = resultData;
					}
				}
			}
			// The result is null when sendData returned null, and onPostExecute then shows the
			// network error.
			return result;
		}

		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is looked at, so it closes on every
			// outcome.
			myProgressDialog.dismiss();
			if(result==null){
				CommonUnit.toastShow(ApplianceMenuTimerListActivity.this, R.string.err_network);
			}else if(result!=null && result.resultCode!=ResultCode.SUCCESS){
				CommonUnit.toastShow(ApplianceMenuTimerListActivity.this, ErrCodeParseUnit.parser(ApplianceMenuTimerListActivity.this, result.resultCode));
			}else if(result.resultCode == ResultCode.SUCCESS){
				// The random timers that were switched off are new objects in the device list.
				randomTimerTaskList.clear();
				randomTimerTaskList.addAll(mControlDevice.getSp2AntiTheftTimeList());
				scheduledTaskAdapter.notifyDataSetChanged();
				countdownTaskAdapter.notifyDataSetChanged();
				randomTaskAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Writes a list of random timers that is already encoded. On success the list becomes the
	 * device record's random list and isSetRandomTimer is worked out again. If a random timer is
	 * now enabled and periodic or countdown tasks exist, the timer config is sent again with every
	 * countdown's offEnable cleared.
	 */
	class EditRandomTask extends AsyncTask<ManageDevice, Void, SendDataResultInfo>{
		MyProgressDialog myProgressDialog;
		private byte[] data;
		private ArrayList<AntiTheftTimeInfo> randomTimerInfos;
		
		public EditRandomTask(byte[] data, ArrayList<AntiTheftTimeInfo> randomTimerInfos){
			this.data = data;
			this.randomTimerInfos = randomTimerInfos;
		}

		@Override
		public void onPreExecute() {
			myProgressDialog = MyProgressDialog.createDialog(ApplianceMenuTimerListActivity.this);
			myProgressDialog.setMessage(R.string.setting);
			myProgressDialog.show();
		}

		@Override
		protected SendDataResultInfo doInBackground(ManageDevice... params) {
			// The bytes were encoded on the main thread in editRandomTimer, so only the send
			// happens here.
			SendDataResultInfo resultData = CaltaviaApplication.mBlNetworkUnit.sendData(params[0].getDeviceMac(),
					data, 1, 3, 2);
			if (resultData != null && resultData.resultCode == ResultCode.SUCCESS) {
				mDeleteRandomTimerTaskList.clear();
				mControlDevice.setSp2AntiTheftTimeList(randomTimerInfos);
				timerOptionsRadioSelected=0;
				isSetRandomTimer = false;
				// isSetRandomTimer becomes true if any entry sent has enable 1, and stays false
				// for an empty list.
				for(AntiTheftTimeInfo info:randomTimerInfos){
					if(info.enable==1){
						isSetRandomTimer = true;
						break;
					}
				}
				
				//随机定时启用时，关闭所有倒数定时
				if(isSetRandomTimer && (mControlDevice.getSp2PeriodicTaskList().size()!=0 || mControlDevice.getSp2TimerTaskInfoList().size()!=0)){
					ArrayList<BLSP2PeriodicTaskInfo> scheduledTasks = new ArrayList<BLSP2PeriodicTaskInfo>();
					ArrayList<BLSP2TimerTaskInfo> countdownTasks = new ArrayList<BLSP2TimerTaskInfo>();
					// The periodic tasks go out unchanged next to the switched-off countdowns.
					scheduledTasks.addAll(mControlDevice.getSp2PeriodicTaskList());
					// Switched-off copies are sent, so the device list keeps the countdowns'
					// offEnable until the plug accepts them.
					for(BLSP2TimerTaskInfo timerTaskInfo : mControlDevice.getSp2TimerTaskInfoList()){
						BLSP2TimerTaskInfo offInfo = new BLSP2TimerTaskInfo();
						offInfo.onEnable = timerTaskInfo.onEnable;
						// The copies share onTime and offTime with the originals; only offEnable
						// differs.
						offInfo.onTime = timerTaskInfo.onTime;
						offInfo.offTime = timerTaskInfo.offTime;
						offInfo.offEnable = 0;
						countdownTasks.add(offInfo);
					}
					// The result of this second write does not reach onPostExecute, which still
					// gets the result of the random write.
					SendDataResultInfo result = setCountTimerDisable(scheduledTasks, countdownTasks);
					if(result!=null && result.resultCode == ResultCode.SUCCESS){
						mControlDevice.getSp2PeriodicTaskList().clear();
						mControlDevice.getSp2PeriodicTaskList().addAll(scheduledTasks);
						mControlDevice.getSp2TimerTaskInfoList().clear();
						mControlDevice.getSp2TimerTaskInfoList().addAll(countdownTasks);
						timerOptionsRadioSelected=0;
					}
				}
			}
			return resultData;
		}
		
		@Override
		protected void onPostExecute(SendDataResultInfo result) {
			// On success the whole page is rebuilt from the device record. The dialog is dismissed
			// after any of the three branches.
			if(result==null){
				CommonUnit.toastShow(ApplianceMenuTimerListActivity.this, R.string.err_network);
			}else if(result!=null && result.resultCode!=ResultCode.SUCCESS){
				CommonUnit.toastShow(ApplianceMenuTimerListActivity.this, ErrCodeParseUnit.parser(ApplianceMenuTimerListActivity.this, result.resultCode));
			}else if(result.resultCode == ResultCode.SUCCESS){
				initTimerListOrRemoveList();
			}
			myProgressDialog.dismiss();
		}
		
	}
	
	
	/**
	 * Draws periodic tasks from the list it was given, turning device times back into phone times.
	 * In mode 4 a row shows a delete marker; otherwise its checkbox writes the whole periodic list
	 * with that task's flag changed.
	 */
	class ScheduledTaskAdapter extends BaseAdapter{
		
		private ArrayList<BLSP2PeriodicTaskInfo> scheduledTaskList;
		
		public ScheduledTaskAdapter(ArrayList<BLSP2PeriodicTaskInfo> taskList){
			this.scheduledTaskList = taskList;
		}
		
		@Override
		public int getCount() {
			return scheduledTaskList.size();
		}

		@Override
		public BLSP2PeriodicTaskInfo getItem(int position) {
			return scheduledTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			// A new row view is inflated only when there is none to reuse; its views are found
			// once and kept in the tag.
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.timer_list_item_layout, null);
				viewHolder.onTime = (TextView)convertView.findViewById(R.id.on_time_text);
				viewHolder.offTime = (TextView)convertView.findViewById(R.id.off_time_text);
				viewHolder.timerMode = (TextView)convertView.findViewById(R.id.time_mode_text);
				viewHolder.weekLayout = (LinearLayout)convertView.findViewById(R.id.week_layout);
				viewHolder.weekSun = (TextView)convertView.findViewById(R.id.week_sun);
				viewHolder.weekMon = (TextView)convertView.findViewById(R.id.week_mon);
				viewHolder.weekTue = (TextView)convertView.findViewById(R.id.week_tue);
				viewHolder.weekWed = (TextView)convertView.findViewById(R.id.week_wed);
				viewHolder.weekThu = (TextView)convertView.findViewById(R.id.week_thu);
				viewHolder.weekFri = (TextView)convertView.findViewById(R.id.week_fri);
				viewHolder.weekSat = (TextView)convertView.findViewById(R.id.week_sat);
				viewHolder.countTimeLayout = (LinearLayout)convertView.findViewById(R.id.count_time_layout);
				viewHolder.countTimeText = (TextView)convertView.findViewById(R.id.count_time_text);
				viewHolder.selectTimerCheckbox = (CheckBox)convertView.findViewById(R.id.select_timer_checkbox);
				
				viewHolder.mDeleteImg = (ImageView)convertView.findViewById(R.id.remove_timer_img);
				viewHolder.mDeleteLayout = (LinearLayout)convertView.findViewById(R.id.remove_timer_layout);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// The mode is read on every redraw, so notifyDataSetChanged after a mode change moves
			// every row between the checkbox and the delete marker.
			if(timerOptionsRadioSelected==4){
				viewHolder.selectTimerCheckbox.setVisibility(View.GONE);
				viewHolder.mDeleteLayout.setVisibility(View.VISIBLE);
				// A redrawn row keeps the mark of an entry that is in the delete set.
				viewHolder.mDeleteImg.setBackgroundResource(mDeleteScheduledTimerTaskList.contains(scheduledTaskList.get(position))
						? R.drawable.delete_device_checked : R.drawable.delete_device_nomal);
			}else{
				viewHolder.selectTimerCheckbox.setVisibility(View.VISIBLE);
				viewHolder.mDeleteLayout.setVisibility(View.GONE);
			}
			
			final BLSP2PeriodicTaskInfo scheduledTimerInfo = scheduledTaskList.get(position);
			viewHolder.timerMode.setText(getString(R.string.scheduled_timer));
			
			// The checkbox shows the task's own enable flag first; an enabled random timer then
			// overrides it to unchecked.
			if(scheduledTimerInfo.enable==1){
				viewHolder.selectTimerCheckbox.setChecked(true);
			}else{
				viewHolder.selectTimerCheckbox.setChecked(false);
			}
			
			if(isSetRandomTimer){
				viewHolder.selectTimerCheckbox.setChecked(false);
			}
			
			final ViewHolder holder = viewHolder;
			// The listener is set again on every getView, so a reused row acts on its current
			// position.
			viewHolder.selectTimerCheckbox.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					// The new list shares its entries with the adapter list, so the enable change
					// below is made on the shared object itself.
					ArrayList<BLSP2PeriodicTaskInfo> scheduledTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
					scheduledTimerInfos.addAll(scheduledTaskList);
					ArrayList<BLSP2TimerTaskInfo> countdownTimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
					countdownTimerInfos.addAll(mControlDevice.getSp2TimerTaskInfoList());
					
					// The checkbox has already toggled when the click arrives, so isChecked gives
					// the state the user asked for.
					if(holder.selectTimerCheckbox.isChecked()){
						scheduledTimerInfos.get(position).enable = 1;
					}else{
						scheduledTimerInfos.get(position).enable = 0;
					}
					
					editTimer(scheduledTimerInfos, countdownTimerInfos);
				}
			});
			
			// Tapping the marker toggles the entry in the periodic delete set and swaps the marker
			// image to match.
			viewHolder.mDeleteLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mDeleteScheduledTimerTaskList.contains(scheduledTimerInfo)){
						mDeleteScheduledTimerTaskList.remove(scheduledTimerInfo);
						// Click listeners run on the main thread, where runOnUiThread runs the
						// action at once.
						runOnUiThread(new Runnable() {
						    public void run() {
						    	holder.mDeleteImg.setBackgroundResource(R.drawable.delete_device_nomal);
						    }
						});
					}else{
						mDeleteScheduledTimerTaskList.add(scheduledTimerInfo);
						runOnUiThread(new Runnable() {
						    public void run() {
						    	holder.mDeleteImg.setBackgroundResource(R.drawable.delete_device_checked);
						    }
						});
					}
				}
			});
			
			// Out-of-range device values are shown as toTime(0, 0) and are not converted.
			if(scheduledTimerInfo.onHour < 0 || scheduledTimerInfo.onHour>=24 
					|| scheduledTimerInfo.onMin < 0 || scheduledTimerInfo.onMin>=60){
				viewHolder.onTime.setText(CommonUnit.toTime(0, 0));
			}else{
				// Subtracting mTimeDiff undoes the shift that saveTimeTask added before sending.
				long onTime = CommonUnit.changeDataToMill(scheduledTimerInfo.onHour, scheduledTimerInfo.onMin) - CaltaviaApplication.mTimeDiff;
				viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime)));
			}
			
			if(scheduledTimerInfo.offHour < 0|| scheduledTimerInfo.offHour>=24
					|| scheduledTimerInfo.offMin < 0 || scheduledTimerInfo.offMin>=60){
				viewHolder.offTime.setText(CommonUnit.toTime(0, 0));
			}else{
				long offTime = CommonUnit.changeDataToMill(scheduledTimerInfo.offHour, scheduledTimerInfo.offMin) - CaltaviaApplication.mTimeDiff;
				viewHolder.offTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime), CommonUnit.getMinByMill(offTime)));
			}
			
			// The row's own days in phone order, index 0 Sunday (not the form's mWeeks field).
			int[] weeks = CommonUnit.getNewWeeksFromDeviceToPhone(scheduledTimerInfo.weeks);
			if(weeks[0]==1){
				viewHolder.weekSun.setTextColor(getResources().getColor(R.color.green_title));
			}else{
				viewHolder.weekSun.setTextColor(Color.GRAY);
			}
			if(weeks[1]==1){
				viewHolder.weekMon.setTextColor(getResources().getColor(R.color.green_title));
			}else{
				viewHolder.weekMon.setTextColor(Color.GRAY);
			}
			if(weeks[2]==1){
				viewHolder.weekTue.setTextColor(getResources().getColor(R.color.green_title));
			}else{
				viewHolder.weekTue.setTextColor(Color.GRAY);
			}
			if(weeks[3]==1){
				viewHolder.weekWed.setTextColor(getResources().getColor(R.color.green_title));
			}else{
				viewHolder.weekWed.setTextColor(Color.GRAY);
			}
			if(weeks[4]==1){
				viewHolder.weekThu.setTextColor(getResources().getColor(R.color.green_title));
			}else{
				viewHolder.weekThu.setTextColor(Color.GRAY);
			}
			if(weeks[5]==1){
				viewHolder.weekFri.setTextColor(getResources().getColor(R.color.green_title));
			}else{
				viewHolder.weekFri.setTextColor(Color.GRAY);
			}
			if(weeks[6]==1){
				viewHolder.weekSat.setTextColor(getResources().getColor(R.color.green_title));
			}else{
				viewHolder.weekSat.setTextColor(Color.GRAY);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			TextView onTime;
			TextView offTime;
			TextView timerMode;
			LinearLayout weekLayout;
			TextView weekSun;
			TextView weekMon;
			TextView weekTue;
			TextView weekWed;
			TextView weekThu;
			TextView weekFri;
			TextView weekSat;
			LinearLayout countTimeLayout;
			TextView countTimeText;
			CheckBox selectTimerCheckbox;
			LinearLayout mDeleteLayout;
			ImageView mDeleteImg;
		}
	}
	
	/**
	 * Draws countdown tasks as a span, computed as offTime minus onTime, without day flags. In
	 * mode 4 a row shows a delete marker; otherwise the checkbox restarts the countdown from now
	 * with the same span, or switches it off.
	 */
	class CountdownTaskAdapter extends BaseAdapter{
		
		private ArrayList<BLSP2TimerTaskInfo> countdownTaskList;
		
		public CountdownTaskAdapter(ArrayList<BLSP2TimerTaskInfo> taskList){
			this.countdownTaskList = taskList;
		}
		
		@Override
		public int getCount() {
			return countdownTaskList.size();
		}

		@Override
		public BLSP2TimerTaskInfo getItem(int position) {
			return countdownTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.timer_list_item_layout, null);
				viewHolder.onTime = (TextView)convertView.findViewById(R.id.on_time_text);
				viewHolder.offTime = (TextView)convertView.findViewById(R.id.off_time_text);
				viewHolder.timerMode = (TextView)convertView.findViewById(R.id.time_mode_text);
				viewHolder.weekLayout = (LinearLayout)convertView.findViewById(R.id.week_layout);
				viewHolder.weekSun = (TextView)convertView.findViewById(R.id.week_sun);
				viewHolder.weekMon = (TextView)convertView.findViewById(R.id.week_mon);
				viewHolder.weekTue = (TextView)convertView.findViewById(R.id.week_tue);
				viewHolder.weekWed = (TextView)convertView.findViewById(R.id.week_wed);
				viewHolder.weekThu = (TextView)convertView.findViewById(R.id.week_thu);
				viewHolder.weekFri = (TextView)convertView.findViewById(R.id.week_fri);
				viewHolder.weekSat = (TextView)convertView.findViewById(R.id.week_sat);
				viewHolder.countTimeLayout = (LinearLayout)convertView.findViewById(R.id.count_time_layout);
				viewHolder.countTimeText = (TextView)convertView.findViewById(R.id.count_time_text);
				viewHolder.selectTimerCheckbox = (CheckBox)convertView.findViewById(R.id.select_timer_checkbox);
				
				viewHolder.mDeleteImg = (ImageView)convertView.findViewById(R.id.remove_timer_img);
				viewHolder.mDeleteLayout = (LinearLayout)convertView.findViewById(R.id.remove_timer_layout);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// Delete mode works as in the periodic adapter, using the countdown delete set.
			if(timerOptionsRadioSelected==4){
				viewHolder.selectTimerCheckbox.setVisibility(View.GONE);
				viewHolder.mDeleteLayout.setVisibility(View.VISIBLE);
				viewHolder.mDeleteImg.setBackgroundResource(mDeleteCountdownTimerTaskList.contains(countdownTaskList.get(position))
						? R.drawable.delete_device_checked : R.drawable.delete_device_nomal);
			}else{
				viewHolder.selectTimerCheckbox.setVisibility(View.VISIBLE);
				viewHolder.mDeleteLayout.setVisibility(View.GONE);
			}
			
			final BLSP2TimerTaskInfo countdownTimerInfo = countdownTaskList.get(position);
			viewHolder.timerMode.setText(getString(R.string.countdown_timer));
			
			final ViewHolder holder = viewHolder;
			// Tapping the marker toggles the entry in the countdown delete set, as the periodic
			// rows do.
			viewHolder.mDeleteLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mDeleteCountdownTimerTaskList.contains(countdownTimerInfo)){
						mDeleteCountdownTimerTaskList.remove(countdownTimerInfo);
						runOnUiThread(new Runnable() {
						    public void run() {
						    	holder.mDeleteImg.setBackgroundResource(R.drawable.delete_device_nomal);
						    }
						});
					}else{
						mDeleteCountdownTimerTaskList.add(countdownTimerInfo);
						runOnUiThread(new Runnable() {
						    public void run() {
						    	holder.mDeleteImg.setBackgroundResource(R.drawable.delete_device_checked);
						    }
						});
					}
				}
			});
			
			// The day row and the start time are hidden; only the span and the countdown text are
			// shown.
			viewHolder.weekLayout.setVisibility(View.GONE);
			viewHolder.onTime.setVisibility(View.GONE);
			// Both timestamps are shifted by the same mTimeDiff, so the shift cancels in the span
			// but still sets offTime in phone time for the check below.
			long onTime = CommonUnit.changeDataToMill(countdownTimerInfo.onTime.year, countdownTimerInfo.onTime.month, 
					countdownTimerInfo.onTime.day, countdownTimerInfo.onTime.hour, 
					countdownTimerInfo.onTime.minute, countdownTimerInfo.onTime.second) - CaltaviaApplication.mTimeDiff;
			long offTime = CommonUnit.changeDataToMill(countdownTimerInfo.offTime.year, countdownTimerInfo.offTime.month, 
					countdownTimerInfo.offTime.day, countdownTimerInfo.offTime.hour, 
					countdownTimerInfo.offTime.minute, countdownTimerInfo.offTime.second) - CaltaviaApplication.mTimeDiff;
			
			// A span of 5,400,000 ms gives hour 1 and 90 % 60, that is min 30. A negative span, or
			// one of 24 hours or more, is clamped to 23 or 59.
			int hour = (int) ((offTime-onTime)/1000/60/60);
			int min = (int) ((offTime-onTime)/1000/60%60);
			if(hour>=24 || hour<0){
				hour = 23;
			}
			if(min>=60 ||min<0){
				min = 59;
			}
			
			viewHolder.offTime.setText(CommonUnit.toTime(hour, min));
			viewHolder.countTimeLayout.setVisibility(View.VISIBLE);
			// Spans under an hour show only the minutes, such as "30" followed by the minutes
			// label.
			if(hour>0){
				viewHolder.countTimeText.setText(hour + " " +getString(R.string.hours) + " " + min + " " +getString(R.string.mins));
			}else{
				viewHolder.countTimeText.setText(min + " " +getString(R.string.mins));
			}
			
			// The clamped span is captured for the click handler, which restarts the countdown
			// with it.
			final int newHour = hour;
			final int newMin = min;
			long currentTime = System.currentTimeMillis();
			// A countdown is checked only while it is switched on and its off time, in phone time,
			// has not passed.
			if(countdownTimerInfo.offEnable==1 && currentTime<offTime){
				viewHolder.selectTimerCheckbox.setChecked(true);
			}else{
				viewHolder.selectTimerCheckbox.setChecked(false);
			}
			
			if(isSetRandomTimer){
				viewHolder.selectTimerCheckbox.setChecked(false);
			}

			// The copy shares its entries with the adapter list, so the fields below change the
			// shared countdown object itself.
			viewHolder.selectTimerCheckbox.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					ArrayList<BLSP2TimerTaskInfo> countdownTimerInfos = new ArrayList<BLSP2TimerTaskInfo>();
					countdownTimerInfos.addAll(countdownTaskList);
					ArrayList<BLSP2PeriodicTaskInfo> scheduledTimerInfos = new ArrayList<BLSP2PeriodicTaskInfo>();
					scheduledTimerInfos.addAll(mControlDevice.getSp2PeriodicTaskList());
					
					if(holder.selectTimerCheckbox.isChecked()){
						countdownTimerInfos.get(position).onEnable = 0;
						countdownTimerInfos.get(position).offEnable = 1;
						// Restarting sets the on time to now in device time and the off time to
						// now plus the span shown in the row.
						long onTime = System.currentTimeMillis() + CaltaviaApplication.mTimeDiff;
						countdownTimerInfos.get(position).onTime.year = CommonUnit.getYearByMill(onTime);
						countdownTimerInfos.get(position).onTime.month = CommonUnit.getMonthByMill(onTime);
						countdownTimerInfos.get(position).onTime.day = CommonUnit.getDayByMill(onTime);
						countdownTimerInfos.get(position).onTime.hour = CommonUnit.getHourByMill(onTime);
						countdownTimerInfos.get(position).onTime.minute = CommonUnit.getMinByMill(onTime);
						countdownTimerInfos.get(position).onTime.second = CommonUnit.getSecByMill(onTime);

						long offTime = onTime + newHour * 60 * 60 * 1000 + newMin * 60 * 1000;
						countdownTimerInfos.get(position).offTime.year = CommonUnit.getYearByMill(offTime);
						countdownTimerInfos.get(position).offTime.month = CommonUnit.getMonthByMill(offTime);
						countdownTimerInfos.get(position).offTime.day = CommonUnit.getDayByMill(offTime);
						countdownTimerInfos.get(position).offTime.hour = CommonUnit.getHourByMill(offTime);
						countdownTimerInfos.get(position).offTime.minute = CommonUnit.getMinByMill(offTime);
						countdownTimerInfos.get(position).offTime.second = CommonUnit.getSecByMill(offTime);
					}else{
						// Unchecking clears both flags and keeps the stored times.
						countdownTimerInfos.get(position).onEnable = 0;
						countdownTimerInfos.get(position).offEnable = 0;
					}
					
					editTimer(scheduledTimerInfos, countdownTimerInfos);
					
				}
			});

			return convertView;
		}
		
		
		class ViewHolder {
			TextView onTime;
			TextView offTime;
			TextView timerMode;
			LinearLayout weekLayout;
			TextView weekSun;
			TextView weekMon;
			TextView weekTue;
			TextView weekWed;
			TextView weekThu;
			TextView weekFri;
			TextView weekSat;
			LinearLayout countTimeLayout;
			TextView countTimeText;
			CheckBox selectTimerCheckbox;
			LinearLayout mDeleteLayout;
			ImageView mDeleteImg;
		}
	}

	/**
	 * Draws random timers with their start, end and days, shifted back to phone time. In mode 4 a
	 * row shows a delete marker; otherwise the checkbox changes that entry's flag and writes the
	 * whole random list.
	 */
	class RandomTaskAdapter extends BaseAdapter{
		
		private ArrayList<AntiTheftTimeInfo> randomTaskList;
		
		public RandomTaskAdapter(ArrayList<AntiTheftTimeInfo> taskList){
			this.randomTaskList = taskList;
		}
		
		@Override
		public int getCount() {
			return randomTaskList.size();
		}

		@Override
		public AntiTheftTimeInfo getItem(int position) {
			return randomTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.timer_list_item_layout, null);
				viewHolder.onTime = (TextView)convertView.findViewById(R.id.on_time_text);
				viewHolder.offTime = (TextView)convertView.findViewById(R.id.off_time_text);
				viewHolder.timerMode = (TextView)convertView.findViewById(R.id.time_mode_text);
				viewHolder.weekLayout = (LinearLayout)convertView.findViewById(R.id.week_layout);
				viewHolder.weekSun = (TextView)convertView.findViewById(R.id.week_sun);
				viewHolder.weekMon = (TextView)convertView.findViewById(R.id.week_mon);
				viewHolder.weekTue = (TextView)convertView.findViewById(R.id.week_tue);
				viewHolder.weekWed = (TextView)convertView.findViewById(R.id.week_wed);
				viewHolder.weekThu = (TextView)convertView.findViewById(R.id.week_thu);
				viewHolder.weekFri = (TextView)convertView.findViewById(R.id.week_fri);
				viewHolder.weekSat = (TextView)convertView.findViewById(R.id.week_sat);
				viewHolder.countTimeLayout = (LinearLayout)convertView.findViewById(R.id.count_time_layout);
				viewHolder.countTimeText = (TextView)convertView.findViewById(R.id.count_time_text);
				viewHolder.selectTimerCheckbox = (CheckBox)convertView.findViewById(R.id.select_timer_checkbox);
				
				viewHolder.mDeleteImg = (ImageView)convertView.findViewById(R.id.remove_timer_img);
				viewHolder.mDeleteLayout = (LinearLayout)convertView.findViewById(R.id.remove_timer_layout);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			final AntiTheftTimeInfo randomTimerInfo = randomTaskList.get(position);
			
			// Delete mode works as in the periodic adapter, using the random delete set.
			if(timerOptionsRadioSelected==4){
				viewHolder.selectTimerCheckbox.setVisibility(View.GONE);
				viewHolder.mDeleteLayout.setVisibility(View.VISIBLE);
				viewHolder.mDeleteImg.setBackgroundResource(mDeleteRandomTimerTaskList.contains(randomTimerInfo)
						? R.drawable.delete_device_checked : R.drawable.delete_device_nomal);
			}else{
				viewHolder.selectTimerCheckbox.setVisibility(View.VISIBLE);
				viewHolder.mDeleteLayout.setVisibility(View.GONE);
			}
			
			viewHolder.timerMode.setText(getString(R.string.random_timer));
			
			// Random rows show their own flag without the override that the other two kinds apply.
			if(randomTimerInfo.enable == 1){
				viewHolder.selectTimerCheckbox.setChecked(true);
			}else{
				viewHolder.selectTimerCheckbox.setChecked(false);
			}
			
			final ViewHolder holder = viewHolder;
			viewHolder.selectTimerCheckbox.setOnClickListener(new OnSingleClickListener() {
				
				@Override
				public void doOnClick(View v) {
					// The list to send is copied from the device record, not from the adapter
					// list, and the tapped entry's flag is changed on the object shared with the
					// record.
					ArrayList<AntiTheftTimeInfo> randomTimerInfoList = new ArrayList<AntiTheftTimeInfo>();
					randomTimerInfoList.addAll(mControlDevice.getSp2AntiTheftTimeList());
					
					AntiTheftTimeInfo randomTimerInfo = randomTimerInfoList.get(position);
					if(holder.selectTimerCheckbox.isChecked()){
						randomTimerInfo.enable = 1;
						// editRandomTimer writes the whole list; on success EditRandomTask may
						// also clear the countdowns.
						editRandomTimer(mControlDevice, randomTimerInfoList);
					}else{
						randomTimerInfo.enable = 0;
						editRandomTimer(mControlDevice, randomTimerInfoList);
					}
				}
			});
			
			// Tapping the marker toggles the entry in the random delete set, as the periodic rows
			// do.
			viewHolder.mDeleteLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mDeleteRandomTimerTaskList.contains(randomTimerInfo)){
						mDeleteRandomTimerTaskList.remove(randomTimerInfo);
						runOnUiThread(new Runnable() {
						    public void run() {
						    	holder.mDeleteImg.setBackgroundResource(R.drawable.delete_device_nomal);
						    }
						});
					}else{
						mDeleteRandomTimerTaskList.add(randomTimerInfo);
						runOnUiThread(new Runnable() {
						    public void run() {
						    	holder.mDeleteImg.setBackgroundResource(R.drawable.delete_device_checked);
						    }
						});
					}
				}
			});
			
			
			// Out-of-range start or end values show as toTime(0, 0), and valid ones have mTimeDiff
			// subtracted, as in the periodic adapter.
			if(randomTimerInfo.startHour < 0 || randomTimerInfo.startHour>=24 || randomTimerInfo.startMin < 0 || randomTimerInfo.startMin>=60){
				viewHolder.onTime.setText(CommonUnit.toTime(0, 0));
			}else{
				long onTime = CommonUnit.changeDataToMill(randomTimerInfo.startHour, randomTimerInfo.startMin) - CaltaviaApplication.mTimeDiff;
				viewHolder.onTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(onTime), CommonUnit.getMinByMill(onTime)));
			}
			
			if(randomTimerInfo.endHour < 0 || randomTimerInfo.endHour>=24 || randomTimerInfo.endtMin < 0 || randomTimerInfo.endtMin>=60){
				viewHolder.offTime.setText(CommonUnit.toTime(0, 0));
			}else{
				long offTime = CommonUnit.changeDataToMill(randomTimerInfo.endHour, randomTimerInfo.endtMin) - CaltaviaApplication.mTimeDiff;
				viewHolder.offTime.setText(CommonUnit.toTime(CommonUnit.getHourByMill(offTime), CommonUnit.getMinByMill(offTime)));
			}
			
			// The day colours come from the row's own weeks converted to phone order, index 0 for
			// Sunday.
			int[] weeks = CommonUnit.getNewWeeksFromDeviceToPhone(randomTimerInfo.weeks);
			if(weeks[0]==1){
				viewHolder.weekSun.setTextColor(getResources().getColor(R.color.green_title));
			}else{
				viewHolder.weekSun.setTextColor(Color.GRAY);
			}
			if(weeks[1]==1){
				viewHolder.weekMon.setTextColor(getResources().getColor(R.color.green_title));
			}else{
				viewHolder.weekMon.setTextColor(Color.GRAY);
			}
			if(weeks[2]==1){
				viewHolder.weekTue.setTextColor(getResources().getColor(R.color.green_title));
			}else{
				viewHolder.weekTue.setTextColor(Color.GRAY);
			}
			if(weeks[3]==1){
				viewHolder.weekWed.setTextColor(getResources().getColor(R.color.green_title));
			}else{
				viewHolder.weekWed.setTextColor(Color.GRAY);
			}
			if(weeks[4]==1){
				viewHolder.weekThu.setTextColor(getResources().getColor(R.color.green_title));
			}else{
				viewHolder.weekThu.setTextColor(Color.GRAY);
			}
			if(weeks[5]==1){
				viewHolder.weekFri.setTextColor(getResources().getColor(R.color.green_title));
			}else{
				viewHolder.weekFri.setTextColor(Color.GRAY);
			}
			if(weeks[6]==1){
				viewHolder.weekSat.setTextColor(getResources().getColor(R.color.green_title));
			}else{
				viewHolder.weekSat.setTextColor(Color.GRAY);
			}
			
			return convertView;
		}
		
		
		
		class ViewHolder {
			TextView onTime;
			TextView offTime;
			TextView timerMode;
			LinearLayout weekLayout;
			TextView weekSun;
			TextView weekMon;
			TextView weekTue;
			TextView weekWed;
			TextView weekThu;
			TextView weekFri;
			TextView weekSat;
			LinearLayout countTimeLayout;
			TextView countTimeText;
			CheckBox selectTimerCheckbox;
			LinearLayout mDeleteLayout;
			ImageView mDeleteImg;
		}
	}
	
	/**
	 * Splits the displayed "HH:MM" text on the colon; the callers parse parts 0 and 1 as integers.
	 */
	private String[] splitTime(String time){
		return time.split(":");
	}
	
	/**
	 * Static, so other classes can hide the form; it acts on the view stored by the latest
	 * onCreate.
	 */
	public static void setEditScheduledTimeLayoutInVisible(){
		editScheduledOrRandomTimerLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Writes the remaining periodic and countdown lists first and, only after that succeeds, the
	 * remaining random list through editRandomTimer. If the first write fails, the error is shown
	 * and the random list is not sent.
	 */
	public void deleteTimer(final ArrayList<BLSP2PeriodicTaskInfo> scheduledTimerInfos,
			final ArrayList<BLSP2TimerTaskInfo> countdownTimerInfos, final ArrayList<AntiTheftTimeInfo> randomTimerInfos){
		
		mEditSp2TimerUnit.editTimerTask(mControlDevice, scheduledTimerInfos, countdownTimerInfos, new AsyncTaskCallBack() {
			
			MyProgressDialog myProgressDialog;

			@Override
			public void onPreExecute() {
				myProgressDialog = MyProgressDialog.createDialog(ApplianceMenuTimerListActivity.this);
				myProgressDialog.setMessage(R.string.setting);
				myProgressDialog.show();
			}

			@Override
			public void onPostExecute(SendDataResultInfo resultData) {
				myProgressDialog.dismiss();
				if (resultData != null && resultData.resultCode == ResultCode.SUCCESS) {
					// Both marks are cleared before initTimerListOrRemoveList, which also clears
					// the random marks; the random remainder was already computed by the caller.
					mDeleteCountdownTimerTaskList.clear();
					mDeleteScheduledTimerTaskList.clear();
					mControlDevice.getSp2PeriodicTaskList().clear();
					mControlDevice.getSp2PeriodicTaskList().addAll(scheduledTimerInfos);
					mControlDevice.getSp2TimerTaskInfoList().clear();
					mControlDevice.getSp2TimerTaskInfoList().addAll(countdownTimerInfos);
					// The plug holds the periodic and countdown lists now, so the page shows them
					// as a plain list whatever the random write below brings.
					timerOptionsRadioSelected = 0;
					initTimerListOrRemoveList();
				
					// The random list is written every time, even when none of its entries were
					// marked. On success that task rebuilds the list once more.
					editRandomTimer(mControlDevice, randomTimerInfos);
					// editRandomTimer only starts its task, so these two lines run before the
					// random write finishes.
					addMoreTimerLayout.setVisibility(View.VISIBLE);
					btnDeleteTimer.setVisibility(View.GONE);
					
				}else if (resultData != null) {
					CommonUnit.toastShow(ApplianceMenuTimerListActivity.this, ErrCodeParseUnit.parser(ApplianceMenuTimerListActivity.this, resultData.resultCode));
				}else {
					CommonUnit.toastShow(ApplianceMenuTimerListActivity.this, R.string.err_network);
				}
			}
		});
	}
}
