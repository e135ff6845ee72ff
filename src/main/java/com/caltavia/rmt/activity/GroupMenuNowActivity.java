/*
 * Shows a device group's live power, period consumption and projected figures in one of three
 * sections: power, cost or carbon. onCreate reads the date figures, tariff, carbon ratio and
 * currency once, then binds the views and attaches the expand/collapse listeners. initData reads
 * the chosen unit and period from the intent extras, clears the running totals and asks
 * GetEnergyDataUnit for each device's year data. Only when that request reports back does init
 * fill the chosen section. init mixes callback-delivered values (current power, yesterday) with
 * sums over each device's year-info list. Each row's per-device list uses the inner adapter, whose
 * integer index selects which figure a device row shows.
 */
package com.caltavia.rmt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.BitmapUtil;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.common.FileUtils;
import com.caltavia.rmt.common.GetEnergyDataUnit;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.udp.OrderUnit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its state in fields: the view references found in findView, the settings and date figures
 * read in onCreate, and running totals that init adds to per device; init reads all three groups,
 * so they must be set before it runs.
 */
public class GroupMenuNowActivity extends BaseActivity {

	/**
	 * Each of these nine row layouts is a tap target in setListener; tapping one expands its own
	 * device list and hides the other two rows of the same section.
	 */
	private LinearLayout powerNowLayout;
	private LinearLayout powerConsumptionLayout;
	private LinearLayout powerEstimatedLayout;
	private LinearLayout costNowLayout;
	private LinearLayout costConsumptionLayout;
	private LinearLayout costEstimatedLayout;
	private LinearLayout carbonNowLayout;
	private LinearLayout carbonConsumptionLayout;
	private LinearLayout carbonEstimatedLayout;
	
	/**
	 * Views of the power section's current row: the value, an arrow swapped between up and down
	 * drawables on expand, and the device list that init binds to an adapter with index 1.
	 */
	private TextView powerNowValue;
	private ImageView powerNowArrow;
	private ListView powerNowListView;
	
	/**
	 * Period label of the consumption row; init sets it to yesterday, week, month or year from
	 * nowConsumptionRadioSelected.
	 */
	private TextView powerSelectedPeriodOne;
	private TextView powerConsumptionValue;
	/**
	 * Found in findView from one of two resource ids depending on the language setting, then given
	 * the kWh string there.
	 */
	private TextView powerConsumptionValueUnit;
	private ImageView powerConsumptionArrow;
	private ListView powerConsumptionListView;
	
	/**
	 * Views of the power projection row; powerEstimatedSeparate is shown only while this row's
	 * list is expanded.
	 */
	private TextView powerSelectedPeriodTwo;
	private TextView powerEstimatedValue;
	private TextView powerEstimatedCurrency;
	private ImageView powerEstimatedArrow;
	private TextView powerEstimatedSeparate;
	private ListView powerEstimatedListView;
	
	/**
	 * Cost section views; costNowValueBit is hidden whenever init fills the cost section, and the
	 * three currency labels get the configured currency.
	 */
	private TextView costNowCurrency;
	private TextView costNowValue;
	private TextView costNowValueBit;
	private ImageView costNowArrow;
	private ListView costNowListView;
	
	private TextView costSelectedPeriodOne;
	private TextView costCurrencyOne;
	private TextView costConsumptionValue;
	private ImageView costConsumptionArrow;
	private ListView costConsumptionListView;
	
	private TextView costSelectedPeriodTwo;
	private TextView costCurrencyTwo;
	private TextView costEstimatedValue;
	private ImageView costEstimatedArrow;
	private TextView costEstimatedSeparate;
	private ListView costEstimatedListView;
	
	/**
	 * Carbon section views; the two "Bit" labels are picked by language in findView and hold the
	 * kilogram unit.
	 */
	private TextView carbonNowValue;
	private TextView carbonNowValueBit;
	private ImageView carbonNowArrow;
	private ListView carbonNowListView;
	
	private TextView carbonSelectedPeriodOne;
	private TextView carbonConsumptionValue;
	private TextView carbonConsumptionValueBit;
	private ImageView carbonConsumptionArrow;
	private ListView carbonConsumptionListView;
	
	private TextView carbonSelectedPeriodTwo;
	private TextView carbonEstimatedValue;
	private TextView carbonEstimatedCurrency;
	private ImageView carbonEstimatedArrow;
	private TextView carbonEstimatedSeparate;
	private ListView carbonEstimatedListView;
	
	/**
	 * Section containers; init makes exactly one visible for a unit selection of 0, 1 or 2 and
	 * leaves all three as they were for any other value.
	 */
	private LinearLayout powerLayout;
	private LinearLayout costLayout;
	private LinearLayout carbonLayout;
	
	/**
	 * Unit label beside powerNowValue, switched between watts and kW by the current-power
	 * callback; which view it points to depends on the language setting.
	 */
	private TextView powerNowValueW;
	
	/**
	 * Replaced on every init run; the same three fields serve whichever section is showing, so
	 * only the lists of that section receive new adapters.
	 */
	private SwitchEnergyListAdapter mNowListAdapter;
	private SwitchEnergyListAdapter mConsumptionListAdapter;
	private SwitchEnergyListAdapter mEstimatedListAdapter;
	
	/**
	 * Assigned the same list object that CaltaviaApplication.mGroupDeviceList holds; the week,
	 * month and year sums read each device's year-info list, which getYearData loads before init
	 * runs.
	 */
	private List<ManageDevice> mGroupDeviceList;
	
	private GetEnergyDataUnit mGetEnergyDataUnit;
	private SettingUnit mSettingUnit;
	
	/**
	 * Totals written by the callbacks and loops in init; initData sets them back to 0 before each
	 * run because the loops add to them with +=.
	 */
	private float groupPower = 0;
	private float groupPowerCost = 0;
	private float groupPowerCarbon = 0;
	/**
	 * Unit choice from the intent: 0 selects the power section, 1 cost, 2 carbon; a missing extra
	 * gives 0.
	 */
	private int nowUnitsRadioSelected;
	/**
	 * Period choice from the intent: 0 yesterday, 1 week, 2 month, 3 year, going by the labels
	 * init assigns; a missing extra gives 0.
	 */
	private int nowConsumptionRadioSelected;
	private String currency;
	/**
	 * initData does not clear this field, so in the cost and carbon sections a nonzero value from
	 * an earlier init run on this instance is reused instead of being requested again.
	 */
	private float groupYesterdayConsumption = 0;
	private float groupThisWeekConsumption = 0;
	private float groupThisMonthConsumption = 0;
	private float groupThisYearConsumption = 0;
	/**
	 * Date figures computed once in onCreate from CommonUnit; onNewIntent reuses them without
	 * recomputing.
	 */
	private int currentYear;
	private int currentMonth;
	private int currentWeekDay;
	private int currentMonthDay;
	private int currentYearDay;
	/**
	 * Day count that init and the adapter multiply the weekly daily average by to project a month;
	 * for example 3 kWh per day × 30 gives 90 kWh.
	 */
	private int currentMonthClearDays;
	/**
	 * Starting values only; onCreate replaces both with the tariff rate and carbon ratio from
	 * SettingUnit. electricity turns kWh into currency and carbonRatio turns kWh into kilograms.
	 */
	private float electricity = 0.8f;
	private float carbonRatio = 0.5f;
	/**
	 * Unit strings loaded from resources in onCreate and written beside the per-device values by
	 * the adapter.
	 */
	private String kWh; // kw/h or kWh
	private String kilogram; // kg
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_menu_now_layout);
		// Date figures must exist before init runs, since the projections divide by them; they are
		// read here, ahead of initData.
		mGroupDeviceList = CaltaviaApplication.mGroupDeviceList;
		mGetEnergyDataUnit = new GetEnergyDataUnit(GroupMenuNowActivity.this);
		// The clock is read separately for year and month, so the two calls see slightly different
		// instants.
		currentYear = CommonUnit.getYearByMill(System.currentTimeMillis());
		currentMonth = CommonUnit.getMonthByMill(System.currentTimeMillis());
		currentMonthClearDays = CommonUnit.getMonthClearDays(currentYear, currentMonth);
		currentWeekDay = CommonUnit.getWeekByDate();
		currentMonthDay = CommonUnit.getThisMonthClearDays();
		currentYearDay = CommonUnit.getThisYearDay();
		// mSettingUnit must be created before findView, because findView reads the language
		// setting from it to choose between the two sets of unit views.
		mSettingUnit = new SettingUnit(this);
		electricity = mSettingUnit.getTariffRate();
		carbonRatio = mSettingUnit.getCarbonRatio();
		currency = mSettingUnit.getCurrencyValue();
		kilogram = getResources().getString(R.string.kilogram);
		kWh = getResources().getString(R.string.kw_h);
		
		// findView must run first, because setListener attaches to the views it finds and init
		// later writes into them.
		findView();
		setListener();
		initData(getIntent());
	}

	/**
	 * Lets a new selection redraw this same instance: only the extras are re-read, while the date
	 * figures and settings from onCreate stay as they were.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData(intent);
	}
	
	/**
	 * Reads the unit and period choices, defaulting to 0, and then starts the year-data load; the
	 * display is not updated until that load calls back.
	 */
	private void initData(Intent intent){
		nowUnitsRadioSelected = intent.getIntExtra("INTENT_NOW_UNITS_SELECTED", 0);
		nowConsumptionRadioSelected = intent.getIntExtra("INTENT_NOW_CONSUMPTION_SELECTED", 0);
		// Reset because the week, month and year loops in init add each device's total onto these
		// fields; without the reset a second intent would add onto the earlier sums.
		groupPower = 0;
		groupPowerCost = 0;
		groupPowerCarbon = 0;
		groupThisWeekConsumption = 0;
		groupThisMonthConsumption = 0;
		groupThisYearConsumption = 0;
		getYearData();
	}
	
	/**
	 * Hands the group's devices to GetEnergyDataUnit and runs init from the onPostExecute
	 * callback, so every sum over getmYearEnergyInfoList happens only after the year data has been
	 * requested and reported back.
	 */
	private void getYearData(){
		mGetEnergyDataUnit.getGroupYearEnergyInfo(mGroupDeviceList, new GetEnergyDataUnit.GroupYearInfoCallBack() {
			@Override
			public void onPostExecute() {
				init();
			}
		});
	}
	
	/**
	 * Looks up every section view once; most ids are fixed, but four unit labels come from left_
	 * resource ids when the language value ends with "iw".
	 */
	private void findView(){
		powerLayout = (LinearLayout) findViewById(R.id.power_layout);
		costLayout = (LinearLayout) findViewById(R.id.cost_layout);
		carbonLayout = (LinearLayout) findViewById(R.id.carbon_layout);
		
		powerNowLayout = (LinearLayout) findViewById(R.id.power_now_layout);
		powerNowValue = (TextView) findViewById(R.id.power_now_value);
		powerNowArrow = (ImageView) findViewById(R.id.power_now_arrow);
		powerNowListView = (ListView) findViewById(R.id.power_now_listview);
		
		powerConsumptionLayout = (LinearLayout) findViewById(R.id.power_consumption_layout);
		powerSelectedPeriodOne = (TextView) findViewById(R.id.power_selected_period_one);
		powerConsumptionValue = (TextView) findViewById(R.id.power_consumption_value);
		powerConsumptionArrow = (ImageView) findViewById(R.id.power_consumption_arrow);
		powerConsumptionListView = (ListView) findViewById(R.id.power_consumption_listview);
		
		powerEstimatedLayout = (LinearLayout) findViewById(R.id.power_estimated_layout);
		powerSelectedPeriodTwo = (TextView) findViewById(R.id.power_selected_period_two);
		powerEstimatedValue = (TextView) findViewById(R.id.power_estimated_value);
		powerEstimatedCurrency = (TextView) findViewById(R.id.power_estimated_currency);
		powerEstimatedArrow = (ImageView) findViewById(R.id.power_estimated_arrow);
		powerEstimatedSeparate = (TextView) findViewById(R.id.power_estimated_separate);
		powerEstimatedListView = (ListView) findViewById(R.id.power_estimated_listview);
	
		costNowLayout = (LinearLayout) findViewById(R.id.cost_now_layout);
		costNowCurrency = (TextView) findViewById(R.id.cost_now_currency);
		costNowValue = (TextView) findViewById(R.id.cost_now_value);
		costNowValueBit = (TextView) findViewById(R.id.cost_now_value_bit);
		costNowArrow = (ImageView) findViewById(R.id.cost_now_arrow);
		costNowListView = (ListView) findViewById(R.id.cost_now_listview);
		
		costConsumptionLayout = (LinearLayout) findViewById(R.id.cost_consumption_layout);
		costSelectedPeriodOne = (TextView) findViewById(R.id.cost_selected_period_one);
		costCurrencyOne = (TextView) findViewById(R.id.cost_currency1);
		costConsumptionValue = (TextView) findViewById(R.id.cost_consumption_value);
		costConsumptionArrow = (ImageView) findViewById(R.id.cost_consumption_arrow);
		costConsumptionListView = (ListView) findViewById(R.id.cost_consumption_listview);
		
		costEstimatedLayout = (LinearLayout) findViewById(R.id.cost_estimated_layout);
		costSelectedPeriodTwo = (TextView) findViewById(R.id.cost_selected_period_two);
		costCurrencyTwo = (TextView) findViewById(R.id.cost_currency2);
		costEstimatedValue = (TextView) findViewById(R.id.cost_estimated_value);
		costEstimatedArrow = (ImageView) findViewById(R.id.cost_estimated_arrow);
		costEstimatedSeparate = (TextView) findViewById(R.id.cost_estimated_separate);
		costEstimatedListView = (ListView) findViewById(R.id.cost_estimated_listview);
		
		carbonNowLayout = (LinearLayout) findViewById(R.id.carbon_now_layout);
		carbonNowValue = (TextView) findViewById(R.id.carbon_now_value);
		carbonNowArrow = (ImageView) findViewById(R.id.carbon_now_arrow);
		carbonNowListView = (ListView) findViewById(R.id.carbon_now_listview);
		
		carbonConsumptionLayout = (LinearLayout) findViewById(R.id.carbon_consumption_layout);
		carbonSelectedPeriodOne = (TextView) findViewById(R.id.carbon_selected_period_one);
		carbonConsumptionValue = (TextView) findViewById(R.id.carbon_consumption_value);
		carbonConsumptionArrow = (ImageView) findViewById(R.id.carbon_consumption_arrow);
		carbonConsumptionListView = (ListView) findViewById(R.id.carbon_consumption_listview);
		
		carbonEstimatedLayout = (LinearLayout) findViewById(R.id.carbon_estimated_layout);
		carbonSelectedPeriodTwo = (TextView) findViewById(R.id.carbon_selected_period_two);
		carbonEstimatedValue = (TextView) findViewById(R.id.carbon_estimated_value);
		carbonEstimatedCurrency = (TextView) findViewById(R.id.carbon_estimated_currency);
		carbonEstimatedArrow = (ImageView) findViewById(R.id.carbon_estimated_arrow);
		carbonEstimatedSeparate = (TextView) findViewById(R.id.carbon_estimated_separate);
		carbonEstimatedListView = (ListView) findViewById(R.id.carbon_estimated_listview);
		// The same choice is made again in the adapter and in the power callback, so all three
		// checks must use the same test on getLanguageValue.
		if(mSettingUnit.getLanguageValue().endsWith("iw")){
			powerNowValueW = (TextView) findViewById(R.id.left_power_now_value_w);
			powerConsumptionValueUnit = (TextView) findViewById(R.id.left_power_consumption_value_unit);
			carbonNowValueBit = (TextView) findViewById(R.id.left_carbon_now_value_bit);
			carbonConsumptionValueBit = (TextView) findViewById(R.id.left_carbon_consumption_value_bit);
		}else{
			powerNowValueW = (TextView) findViewById(R.id.power_now_value_w);
			powerConsumptionValueUnit = (TextView) findViewById(R.id.power_consumption_value_unit);
			carbonNowValueBit = (TextView) findViewById(R.id.carbon_now_value_bit);
			carbonConsumptionValueBit = (TextView) findViewById(R.id.carbon_consumption_value_bit);
		}
		
		// Written once here; init does not set these three unit labels again, apart from
		// carbonNowValueBit in the carbon branch.
		powerConsumptionValueUnit.setText(R.string.kw_h);
		carbonNowValueBit.setText(R.string.kilogram);
		carbonConsumptionValueBit.setText(R.string.kilogram);
	}
	
	/**
	 * Each of the three sections follows one pattern: a tap on a row shows that row's device list,
	 * hides the other two rows and points the arrow up, and a second tap reverses all of it.
	 */
	private void setListener(){
		// The visibility of the list itself is what marks the row as expanded; no other flag is
		// kept.
		powerNowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(powerNowListView.getVisibility()==View.VISIBLE){
					powerNowListView.setVisibility(View.GONE);
					powerConsumptionLayout.setVisibility(View.VISIBLE);
					powerEstimatedLayout.setVisibility(View.VISIBLE);
					powerNowArrow.setBackgroundResource(R.drawable.groups_arrow_down);
				}else{
					powerNowListView.setVisibility(View.VISIBLE);
					powerConsumptionLayout.setVisibility(View.GONE);
					powerEstimatedLayout.setVisibility(View.GONE);
					powerNowArrow.setBackgroundResource(R.drawable.groups_arrow_up);
				}
			}
		});
		
		powerConsumptionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(powerConsumptionListView.getVisibility()==View.VISIBLE){
					powerConsumptionListView.setVisibility(View.GONE);
					powerNowLayout.setVisibility(View.VISIBLE);
					powerEstimatedLayout.setVisibility(View.VISIBLE);
					powerConsumptionArrow.setBackgroundResource(R.drawable.groups_arrow_down);
				}else{
					powerConsumptionListView.setVisibility(View.VISIBLE);
					powerNowLayout.setVisibility(View.GONE);
					powerEstimatedLayout.setVisibility(View.GONE);
					powerConsumptionArrow.setBackgroundResource(R.drawable.groups_arrow_up);
				}
			}
		});
		
		// Same as the two rows above, except that the estimated row also toggles its separator
		// together with its list.
		powerEstimatedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(powerEstimatedListView.getVisibility()==View.VISIBLE){
					powerEstimatedListView.setVisibility(View.GONE);
					powerEstimatedSeparate.setVisibility(View.GONE);
					powerNowLayout.setVisibility(View.VISIBLE);
					powerConsumptionLayout.setVisibility(View.VISIBLE);
					powerEstimatedArrow.setBackgroundResource(R.drawable.groups_arrow_down);
				}else{
					powerEstimatedListView.setVisibility(View.VISIBLE);
					powerEstimatedSeparate.setVisibility(View.VISIBLE);
					powerNowLayout.setVisibility(View.GONE);
					powerConsumptionLayout.setVisibility(View.GONE);
					powerEstimatedArrow.setBackgroundResource(R.drawable.groups_arrow_up);
				}
			}
		});
		
		
		// Cost section: same expand/collapse pattern as the power rows.
		costNowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(costNowListView.getVisibility()==View.VISIBLE){
					costNowListView.setVisibility(View.GONE);
					costConsumptionLayout.setVisibility(View.VISIBLE);
					costEstimatedLayout.setVisibility(View.VISIBLE);
					costNowArrow.setBackgroundResource(R.drawable.groups_arrow_down);
				}else{
					costNowListView.setVisibility(View.VISIBLE);
					costConsumptionLayout.setVisibility(View.GONE);
					costEstimatedLayout.setVisibility(View.GONE);
					costNowArrow.setBackgroundResource(R.drawable.groups_arrow_up);
				}
			}
		});
		
		costConsumptionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(costConsumptionListView.getVisibility()==View.VISIBLE){
					costConsumptionListView.setVisibility(View.GONE);
					costNowLayout.setVisibility(View.VISIBLE);
					costEstimatedLayout.setVisibility(View.VISIBLE);
					costConsumptionArrow.setBackgroundResource(R.drawable.groups_arrow_down);
				}else{
					costConsumptionListView.setVisibility(View.VISIBLE);
					costNowLayout.setVisibility(View.GONE);
					costEstimatedLayout.setVisibility(View.GONE);
					costConsumptionArrow.setBackgroundResource(R.drawable.groups_arrow_up);
				}
			}
		});
		
		// Also shows or hides costEstimatedSeparate with the list.
		costEstimatedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(costEstimatedListView.getVisibility()==View.VISIBLE){
					costEstimatedListView.setVisibility(View.GONE);
					costEstimatedSeparate.setVisibility(View.GONE);
					costNowLayout.setVisibility(View.VISIBLE);
					costConsumptionLayout.setVisibility(View.VISIBLE);
					costEstimatedArrow.setBackgroundResource(R.drawable.groups_arrow_down);
				}else{
					costEstimatedListView.setVisibility(View.VISIBLE);
					costEstimatedSeparate.setVisibility(View.VISIBLE);
					costNowLayout.setVisibility(View.GONE);
					costConsumptionLayout.setVisibility(View.GONE);
					costEstimatedArrow.setBackgroundResource(R.drawable.groups_arrow_up);
				}
			}
		});
		
		
		// Carbon section: same expand/collapse pattern as the power and cost rows.
		carbonNowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(carbonNowListView.getVisibility()==View.VISIBLE){
					carbonNowListView.setVisibility(View.GONE);
					carbonConsumptionLayout.setVisibility(View.VISIBLE);
					carbonEstimatedLayout.setVisibility(View.VISIBLE);
					carbonNowArrow.setBackgroundResource(R.drawable.groups_arrow_down);
				}else{
					carbonNowListView.setVisibility(View.VISIBLE);
					carbonConsumptionLayout.setVisibility(View.GONE);
					carbonEstimatedLayout.setVisibility(View.GONE);
					carbonNowArrow.setBackgroundResource(R.drawable.groups_arrow_up);
				}
			}
		});
		
		carbonConsumptionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(carbonConsumptionListView.getVisibility()==View.VISIBLE){
					carbonConsumptionListView.setVisibility(View.GONE);
					carbonNowLayout.setVisibility(View.VISIBLE);
					carbonEstimatedLayout.setVisibility(View.VISIBLE);
					carbonConsumptionArrow.setBackgroundResource(R.drawable.groups_arrow_down);
				}else{
					carbonConsumptionListView.setVisibility(View.VISIBLE);
					carbonNowLayout.setVisibility(View.GONE);
					carbonEstimatedLayout.setVisibility(View.GONE);
					carbonConsumptionArrow.setBackgroundResource(R.drawable.groups_arrow_up);
				}
			}
		});
		
		// Also shows or hides carbonEstimatedSeparate with the list.
		carbonEstimatedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(carbonEstimatedListView.getVisibility()==View.VISIBLE){
					carbonEstimatedListView.setVisibility(View.GONE);
					carbonEstimatedSeparate.setVisibility(View.GONE);
					carbonNowLayout.setVisibility(View.VISIBLE);
					carbonConsumptionLayout.setVisibility(View.VISIBLE);
					carbonEstimatedArrow.setBackgroundResource(R.drawable.groups_arrow_down);
				}else{
					carbonEstimatedListView.setVisibility(View.VISIBLE);
					carbonEstimatedSeparate.setVisibility(View.VISIBLE);
					carbonNowLayout.setVisibility(View.GONE);
					carbonConsumptionLayout.setVisibility(View.GONE);
					carbonEstimatedArrow.setBackgroundResource(R.drawable.groups_arrow_up);
				}
			}
		});
	}
	
	/**
	 * Fills the section chosen by nowUnitsRadioSelected for the period chosen by
	 * nowConsumptionRadioSelected, then binds three new adapters whose index codes match that unit
	 * and period; it is called only from the getYearData callback.
	 */
	private void init(){
		if(nowUnitsRadioSelected==0){
			powerLayout.setVisibility(View.VISIBLE);
			costLayout.setVisibility(View.GONE);
			carbonLayout.setVisibility(View.GONE);
			// The power projection is priced with the tariff, so its label shows the currency
			// instead of an energy unit.
			powerEstimatedCurrency.setText(currency);
			// 当前用电量
			groupPower = 0;
			// The value arrives through the callback, so the labels are written only when success
			// runs.
			mGetEnergyDataUnit.getGroupCurrentPower(mGroupDeviceList, new GetEnergyDataUnit.CallBack() {
				@Override
				public void success(float energy) {
					groupPower = energy;		
					if(mSettingUnit.getLanguageValue().endsWith("iw")){
						powerNowValue.setText(String.valueOf((int)groupPower));
						powerNowValueW.setText(R.string.watts);
					}else{
						// For example, 1500 W shows as the formatFloatDec3 result of 1.5 with the
						// kW label, while 999.9 W is cast to int and shows "999" with watts.
						if(groupPower>=1000){
							powerNowValue.setText(String.valueOf(CommonUnit.formatFloatDec3(groupPower/1000)));
							powerNowValueW.setText(R.string.kw);
						}else{
							powerNowValue.setText(String.valueOf((int)groupPower));
							powerNowValueW.setText(R.string.watts);
						}
					}
				}
			});
			// 用电量（昨天)
			if(nowConsumptionRadioSelected==0){
				// The projection label reads one period longer than the consumption label:
				// yesterday leads to week, week to month, month to year.
				powerSelectedPeriodOne.setText(R.string.options_yesterday);
				powerSelectedPeriodTwo.setText(R.string.options_week);
				groupPower = 0;
				// Yesterday's group total arrives through the callback and is kept in
				// groupYesterdayConsumption, which the cost and carbon branches also read.
				mGetEnergyDataUnit.getGroupYesterdayEnergyData(mGroupDeviceList, new GetEnergyDataUnit.CallBack() {
					@Override
					public void success(float energy) {
						groupYesterdayConsumption = energy;
						powerConsumptionValue.setText(CommonUnit.formatStringDec2(energy));
						// Seven times yesterday's energy, priced with the tariff: 10 kWh × 7 × 0.8
						// = 56.
						float powerEstimated = groupYesterdayConsumption*7*electricity;
						setViewTextSize(powerEstimated,powerEstimatedValue);
						powerEstimatedValue.setText(CommonUnit.formatStringDec2(powerEstimated));
					}
				});
				// Index 1 shows each device's current power, 2 its yesterday energy and 3 its
				// priced week projection.
				mNowListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,1);
				powerNowListView.setAdapter(mNowListAdapter);
				mConsumptionListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,2);
				powerConsumptionListView.setAdapter(mConsumptionListAdapter);
				mEstimatedListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,3);
				powerEstimatedListView.setAdapter(mEstimatedListAdapter);
			}else{
				// 用电量(本周)
				if(nowConsumptionRadioSelected==1){
					powerSelectedPeriodOne.setText(R.string.options_week);
					powerSelectedPeriodTwo.setText(R.string.options_month);
					// The labels are rewritten on every pass with the running sum, so after the
					// last device they show the group total; with an empty device list neither
					// label is written.
					for (ManageDevice manageDevice : mGroupDeviceList) {
						// 本周用电总量
						groupThisWeekConsumption += mGetEnergyDataUnit.getThisWeekTotalEnergy(manageDevice.getmYearEnergyInfoList());
						powerConsumptionValue.setText(CommonUnit.formatStringDec2(groupThisWeekConsumption));
						// 本月预估
						if(currentWeekDay==1){
							// When currentWeekDay is 1 the divisor currentWeekDay-1 would be zero,
							// so "0" is shown without dividing.
							powerEstimatedValue.setText("0");
						}else{
							float powerEstimated = 0;
							if(currentWeekDay==0){
								// A currentWeekDay of 0 divides by 6; for example 12 kWh / 6 × 30
								// days × 0.8 = 96.
								powerEstimated = (groupThisWeekConsumption / 6)*currentMonthClearDays*electricity;
							}else{
								// Other days divide by currentWeekDay-1; with currentWeekDay 4 and
								// 9 kWh: 9 / 3 × 30 × 0.8 = 72.
								powerEstimated = (groupThisWeekConsumption / (currentWeekDay-1))*currentMonthClearDays*electricity;
							}
							setViewTextSize(powerEstimated,powerEstimatedValue);
							powerEstimatedValue.setText(CommonUnit.formatStringDec2(powerEstimated));
						}
					}
					// Index 1 again for current power, 4 for each device's week energy and 5 for
					// its priced month projection.
					mNowListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,1);
					powerNowListView.setAdapter(mNowListAdapter);
					mConsumptionListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,4);
					powerConsumptionListView.setAdapter(mConsumptionListAdapter);
					mEstimatedListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,5);
					powerEstimatedListView.setAdapter(mEstimatedListAdapter);
				}else{
					// 用电量(本月)
					if(nowConsumptionRadioSelected==2){
						powerSelectedPeriodOne.setText(R.string.options_month);
						powerSelectedPeriodTwo.setText(R.string.options_year);
						for (ManageDevice manageDevice : mGroupDeviceList) {
							// Sum of each device's month total from its year-info list; the label
							// is rewritten each pass, as in the week branch.
							groupThisMonthConsumption += mGetEnergyDataUnit.getThisMonthTotalEnergy(manageDevice.getmYearEnergyInfoList());
							powerConsumptionValue.setText(CommonUnit.formatStringDec2(groupThisMonthConsumption));
							// 本年预估
							if(currentMonthDay==0){
								// A currentMonthDay of 0 would be a division by zero, so "0" is
								// shown instead.
								powerEstimatedValue.setText("0");
							}else{
								// Daily average over the elapsed month days scaled to 365 days and
								// priced: 20 kWh / 10 × 365 × 0.8 = 584.
								float powerEstimated = (groupThisMonthConsumption / currentMonthDay)*365*electricity;
								setViewTextSize(powerEstimated,powerEstimatedValue);
								powerEstimatedValue.setText(CommonUnit.formatStringDec2(powerEstimated));
							}
						}
						// Index 6 shows each device's month energy and 7 its priced year
						// projection.
						mNowListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,1);
						powerNowListView.setAdapter(mNowListAdapter);
						mConsumptionListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,6);
						powerConsumptionListView.setAdapter(mConsumptionListAdapter);
						mEstimatedListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,7);
						powerEstimatedListView.setAdapter(mEstimatedListAdapter);
					}else{
						// 用电量(本年)
						if(nowConsumptionRadioSelected==3){
							// Both labels read year, since the projection for the year period is
							// also a full-year figure.
							powerSelectedPeriodOne.setText(R.string.options_year);
							powerSelectedPeriodTwo.setText(R.string.options_year);
							for (ManageDevice manageDevice : mGroupDeviceList) {
								groupThisYearConsumption += mGetEnergyDataUnit.getThisYearTotalEnergy(manageDevice.getmYearEnergyInfoList());
								// Year totals can be large, so here the consumption value also
								// gets the size check from setViewTextSize.
								setViewTextSize(groupThisYearConsumption,powerConsumptionValue);
								powerConsumptionValue.setText(CommonUnit.formatStringDec2(groupThisYearConsumption));
								// 本年预估
								if(currentYearDay==0){
									powerEstimatedValue.setText("0");
								}else{
									// For example 146 kWh over a currentYearDay of 73 gives 2 kWh
									// per day × 365 × 0.8 = 584.
									float powerEstimated = (groupThisYearConsumption / currentYearDay)*365*electricity;
									setViewTextSize(powerEstimated,powerEstimatedValue);
									powerEstimatedValue.setText(CommonUnit.formatStringDec2(powerEstimated));
								}
							}
							// Index 8 shows each device's year energy and 9 its priced year
							// projection.
							mNowListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,1);
							powerNowListView.setAdapter(mNowListAdapter);
							mConsumptionListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,8);
							powerConsumptionListView.setAdapter(mConsumptionListAdapter);
							mEstimatedListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,9);
							powerEstimatedListView.setAdapter(mEstimatedListAdapter);
						}
					}
				}
			}
		}else{
			// Cost section: the same periods and projections as the power branch, but with every
			// consumption figure priced with the tariff.
			if(nowUnitsRadioSelected==1){
				costLayout.setVisibility(View.VISIBLE);
				powerLayout.setVisibility(View.GONE);
				carbonLayout.setVisibility(View.GONE);
				
				// Every cost value carries the currency label, so the separate unit view of the
				// current row is hidden.
				costCurrencyOne.setText(currency);
				costCurrencyTwo.setText(currency);
				costNowCurrency.setText(currency);
				costNowValueBit.setVisibility(View.GONE);
				// 当前花费
				groupPower = 0;
				mGetEnergyDataUnit.getGroupCurrentPower(mGroupDeviceList, new GetEnergyDataUnit.CallBack() {
					@Override
					public void success(float energy) {
						groupPower = energy;		
						// Current cost is the group's current power in kW times the tariff rate.
						groupPowerCost = groupPower/1000*electricity;
						// For example 2500 W with a tariff of 0.8 gives 2.5 × 0.8, shown as 2.00.
						costNowValue.setText(CommonUnit.formatStringDec2(groupPowerCost));
					}
				});
				// 用电量（昨天)
				if(nowConsumptionRadioSelected==0){
					costSelectedPeriodOne.setText(R.string.options_yesterday);
					costSelectedPeriodTwo.setText(R.string.options_week);
					// A value of 0 is taken as not loaded and triggers the request; a nonzero
					// value left from an earlier run is priced directly in the else branch.
					if(groupYesterdayConsumption==0){
						mGetEnergyDataUnit.getGroupYesterdayEnergyData(mGroupDeviceList, new GetEnergyDataUnit.CallBack() {
							@Override
							public void success(float energy) {
								groupYesterdayConsumption = energy;
								costConsumptionValue.setText(CommonUnit.formatStringDec2(groupYesterdayConsumption*electricity));
								// Yesterday priced, then times seven: 10 kWh × 0.8 = 8 for
								// yesterday, and 8 × 7 = 56 for the projection.
								float costEstimated = (groupYesterdayConsumption*electricity)*7;
								setViewTextSize(costEstimated,costEstimatedValue);
								costEstimatedValue.setText(CommonUnit.formatStringDec2(costEstimated));
							}
						});
					}else{
						// Same arithmetic as the callback above, run at once with the stored
						// value.
						costConsumptionValue.setText(CommonUnit.formatStringDec2(groupYesterdayConsumption*electricity));
						float costEstimated = (groupYesterdayConsumption*electricity)*7;
						setViewTextSize(costEstimated,costEstimatedValue);
						costEstimatedValue.setText(CommonUnit.formatStringDec2(costEstimated));
					}
					// Index 10 shows each device's current cost, 11 its yesterday cost and 12 its
					// priced week projection.
					mNowListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,10);
					costNowListView.setAdapter(mNowListAdapter);
					mConsumptionListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,11);
					costConsumptionListView.setAdapter(mConsumptionListAdapter);
					mEstimatedListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,12);
					costEstimatedListView.setAdapter(mEstimatedListAdapter);
				}else{
					// 用电量(本周)
					if(nowConsumptionRadioSelected==1){
						costSelectedPeriodOne.setText(R.string.options_week);
						costSelectedPeriodTwo.setText(R.string.options_month);
						for (ManageDevice manageDevice : mGroupDeviceList) {
							// 本周用电总量
							groupThisWeekConsumption += mGetEnergyDataUnit.getThisWeekTotalEnergy(manageDevice.getmYearEnergyInfoList());
							// The running week total priced with the tariff; it is recomputed each
							// pass, so the last pass shows the full group cost.
							float cost = groupThisWeekConsumption*electricity;
							setViewTextSize(cost,costConsumptionValue);
							costConsumptionValue.setText(CommonUnit.formatStringDec2(cost));
							// 本月预估
							if(currentWeekDay==1){
								// A currentWeekDay of 1 would make the divisor zero, so the
								// projection shows "0".
								costEstimatedValue.setText("0");
							}else{
								float costEstimated = 0;
								if(currentWeekDay==0){
									// Same as the power branch, but with cost already priced. For
									// example, a cost of 24 with currentWeekDay 0 gives 24/6 × 30
									// = 120.
									costEstimated = (cost/6)*currentMonthClearDays;
									setViewTextSize(costEstimated,costEstimatedValue);
									costEstimatedValue.setText(CommonUnit.formatStringDec2(costEstimated));
								}else{
									// For example a cost of 9 with currentWeekDay 4 gives 9 / 3 ×
									// 30 = 90.
									costEstimated = (cost/(currentWeekDay-1))*currentMonthClearDays;
									setViewTextSize(costEstimated,costEstimatedValue);
									costEstimatedValue.setText(CommonUnit.formatStringDec2(costEstimated));
								}
							}
						}
						// Index 13 shows each device's week cost and 14 its week-based month
						// projection.
						mNowListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,10);
						costNowListView.setAdapter(mNowListAdapter);
						mConsumptionListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,13);
						costConsumptionListView.setAdapter(mConsumptionListAdapter);
						mEstimatedListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,14);
						costEstimatedListView.setAdapter(mEstimatedListAdapter);
					}else{
						// 用电量(本月)
						if(nowConsumptionRadioSelected==2){
							costSelectedPeriodOne.setText(R.string.options_month);
							costSelectedPeriodTwo.setText(R.string.options_year);
							for (ManageDevice manageDevice : mGroupDeviceList) {
								groupThisMonthConsumption += mGetEnergyDataUnit.getThisMonthTotalEnergy(manageDevice.getmYearEnergyInfoList());
								// The month total priced with the tariff: 20 kWh × 0.8 = 16.
								float cost = groupThisMonthConsumption*electricity;
								setViewTextSize(cost,costConsumptionValue);
								costConsumptionValue.setText(CommonUnit.formatStringDec2(cost));
								// 本年预估
								if(currentMonthDay==0){
									costEstimatedValue.setText("0");
								}else{
									// cost is already priced, so the 365-day projection is not
									// multiplied by electricity again.
									float costEstimated = (cost / currentMonthDay)*365;
									setViewTextSize(costEstimated,costEstimatedValue);
									costEstimatedValue.setText(CommonUnit.formatStringDec2(costEstimated));
								}
							}
							// Index 15 shows each device's month cost and 16 its year projection.
							mNowListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,10);
							costNowListView.setAdapter(mNowListAdapter);
							mConsumptionListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,15);
							costConsumptionListView.setAdapter(mConsumptionListAdapter);
							mEstimatedListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,16);
							costEstimatedListView.setAdapter(mEstimatedListAdapter);
						}else{
							// 用电量(本年)
							if(nowConsumptionRadioSelected==3){
								costSelectedPeriodOne.setText(R.string.options_year);
								costSelectedPeriodTwo.setText(R.string.options_year);
								for (ManageDevice manageDevice : mGroupDeviceList) {
									groupThisYearConsumption += mGetEnergyDataUnit.getThisYearTotalEnergy(manageDevice.getmYearEnergyInfoList());
									// The year total priced with the tariff, shown with the size
									// check applied.
									float cost = groupThisYearConsumption*electricity;
									setViewTextSize(cost,costConsumptionValue);
									costConsumptionValue.setText(CommonUnit.formatStringDec2(cost));
									// 本年预估
									if(currentYearDay==0){
										costEstimatedValue.setText("0");
									}else{
										// For example a cost of 116.8 over a currentYearDay of 73
										// gives 1.6 per day × 365 = 584.
										float costEstimated = (cost / currentYearDay)*365;
										setViewTextSize(costEstimated,costEstimatedValue);
										costEstimatedValue.setText(CommonUnit.formatStringDec2(costEstimated));
									}
								}
								// Index 17 shows each device's year cost and 18 its year
								// projection.
								mNowListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,10);
								costNowListView.setAdapter(mNowListAdapter);
								mConsumptionListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,17);
								costConsumptionListView.setAdapter(mConsumptionListAdapter);
								mEstimatedListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,18);
								costEstimatedListView.setAdapter(mEstimatedListAdapter);
							}
						}
					}
				}
			}else{
				if(nowUnitsRadioSelected==2){
					carbonLayout.setVisibility(View.VISIBLE);
					powerLayout.setVisibility(View.GONE);
					costLayout.setVisibility(View.GONE);
					carbonEstimatedCurrency.setText(currency);
					// 当前碳排放量
					groupPower = 0;
					// Same current-power request as the other sections; only the carbon value is
					// derived from it.
					mGetEnergyDataUnit.getGroupCurrentPower(mGroupDeviceList, new GetEnergyDataUnit.CallBack() {
						@Override
						public void success(float energy) {
							groupPower = energy;		
							// The current carbon value is the current group power in kW times
							// carbonRatio. For example, 2000 W × 0.5 = 1.00.
							groupPowerCarbon = groupPower/1000*carbonRatio;
							carbonNowValue.setText(CommonUnit.formatStringDec2(groupPowerCarbon));
						}
					});
					// Written here because the carbon current row shows kilograms regardless of
					// the unit that findView set earlier.
					carbonNowValueBit.setText(kilogram);
					// 用电量（昨天)
					if(nowConsumptionRadioSelected==0){
						carbonSelectedPeriodOne.setText(R.string.options_yesterday);
						carbonSelectedPeriodTwo.setText(R.string.options_week);
						// As in the cost branch, 0 means not yet loaded and a nonzero stored value
						// is reused.
						if(groupYesterdayConsumption==0){
							mGetEnergyDataUnit.getGroupYesterdayEnergyData(mGroupDeviceList, new GetEnergyDataUnit.CallBack() {
								@Override
								public void success(float energy) {
									groupYesterdayConsumption = energy;
									// Yesterday's energy times carbonRatio: 10 kWh × 0.5 gives
									// 5.00 kg.
									carbonConsumptionValue.setText(CommonUnit.formatStringDec2(groupYesterdayConsumption*carbonRatio));
									float carbonEstimated = (groupYesterdayConsumption*7)*electricity;
									setViewTextSize(carbonEstimated,carbonEstimatedValue);
									carbonEstimatedValue.setText(CommonUnit.formatStringDec2(carbonEstimated));
								}
							});
						}else{
							carbonConsumptionValue.setText(CommonUnit.formatStringDec2(groupYesterdayConsumption*carbonRatio));
							float carbonEstimated = (groupYesterdayConsumption*7)*electricity;
							setViewTextSize(carbonEstimated,carbonEstimatedValue);
							carbonEstimatedValue.setText(CommonUnit.formatStringDec2(carbonEstimated));
						}
						// Index 19 shows each device's current carbon, 20 its yesterday carbon and
						// 21 its week projection.
						mNowListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,19);
						carbonNowListView.setAdapter(mNowListAdapter);
						mConsumptionListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,20);
						carbonConsumptionListView.setAdapter(mConsumptionListAdapter);
						mEstimatedListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,21);
						carbonEstimatedListView.setAdapter(mEstimatedListAdapter);
					}else{
						// 用电量(本周)
						if(nowConsumptionRadioSelected==1){
							carbonSelectedPeriodOne.setText(R.string.options_week);
							carbonSelectedPeriodTwo.setText(R.string.options_month);
							for (ManageDevice manageDevice : mGroupDeviceList) {
								// 本周用电总量
								groupThisWeekConsumption += mGetEnergyDataUnit.getThisWeekTotalEnergy(manageDevice.getmYearEnergyInfoList());
								// The running week energy times carbonRatio, shown after each
								// device; 8 kWh × 0.5 = 4.00.
								float carbon = groupThisWeekConsumption*carbonRatio;
								setViewTextSize(carbon,carbonConsumptionValue);
								carbonConsumptionValue.setText(CommonUnit.formatStringDec2(carbon));
								// 本月预估
								if(currentWeekDay==1){
									carbonEstimatedValue.setText("0");
								}else{
									float carbonEstimated = 0;
									if(currentWeekDay==0){
										carbonEstimated = (groupThisWeekConsumption / 6)*currentMonthClearDays*electricity;
									}else{
										carbonEstimated = (groupThisWeekConsumption / (currentWeekDay-1))*currentMonthClearDays*electricity;
									}
									setViewTextSize(carbonEstimated,carbonEstimatedValue);
									carbonEstimatedValue.setText(CommonUnit.formatStringDec2(carbonEstimated));
								}
							}
							// Index 22 shows each device's week carbon and 23 its month
							// projection.
							mNowListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,19);
							carbonNowListView.setAdapter(mNowListAdapter);
							mConsumptionListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,22);
							carbonConsumptionListView.setAdapter(mConsumptionListAdapter);
							mEstimatedListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,23);
							carbonEstimatedListView.setAdapter(mEstimatedListAdapter);
						}else{
							// 用电量(本月)
							if(nowConsumptionRadioSelected==2){
								carbonSelectedPeriodOne.setText(R.string.options_month);
								carbonSelectedPeriodTwo.setText(R.string.options_year);
								for (ManageDevice manageDevice : mGroupDeviceList) {
									groupThisMonthConsumption += mGetEnergyDataUnit.getThisMonthTotalEnergy(manageDevice.getmYearEnergyInfoList());
									// Month energy times carbonRatio, rewritten each pass as the
									// sum grows.
									float carbon = groupThisMonthConsumption*carbonRatio;
									setViewTextSize(carbon,carbonConsumptionValue);
									carbonConsumptionValue.setText(CommonUnit.formatStringDec2(carbon));
									// 本年预估
									if(currentMonthDay==0){
										carbonEstimatedValue.setText("0");
									}else{
										float carbonEstimated = (groupThisMonthConsumption / currentMonthDay)*365*electricity;
										setViewTextSize(carbonEstimated,carbonEstimatedValue);
										carbonEstimatedValue.setText(CommonUnit.formatStringDec2(carbonEstimated));
									}
								}
								// Index 24 shows each device's month carbon and 25 its year
								// projection.
								mNowListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,19);
								carbonNowListView.setAdapter(mNowListAdapter);
								mConsumptionListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,24);
								carbonConsumptionListView.setAdapter(mConsumptionListAdapter);
								mEstimatedListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,25);
								carbonEstimatedListView.setAdapter(mEstimatedListAdapter);
							}else{
								// 用电量(本年)
								if(nowConsumptionRadioSelected==3){
									carbonSelectedPeriodOne.setText(R.string.options_year);
									carbonSelectedPeriodTwo.setText(R.string.options_year);
									for (ManageDevice manageDevice : mGroupDeviceList) {
										groupThisYearConsumption += mGetEnergyDataUnit.getThisYearTotalEnergy(manageDevice.getmYearEnergyInfoList());
										// Year energy times carbonRatio, with the size check
										// applied because year figures can be large.
										float carbon = groupThisYearConsumption*carbonRatio;
										setViewTextSize(carbon,carbonConsumptionValue);
										carbonConsumptionValue.setText(CommonUnit.formatStringDec2(carbon));
										// 本年预估
										if(currentYearDay==0){
											carbonEstimatedValue.setText("0");
										}else{
											float carbonEstimated = (groupThisYearConsumption / currentYearDay)*365*electricity;
											setViewTextSize(carbonEstimated,carbonEstimatedValue);
											carbonEstimatedValue.setText(CommonUnit.formatStringDec2(carbonEstimated));
										}
									}
									// Index 26 shows each device's year carbon and 27 its year
									// projection.
									mNowListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,19);
									carbonNowListView.setAdapter(mNowListAdapter);
									mConsumptionListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,26);
									carbonConsumptionListView.setAdapter(mConsumptionListAdapter);
									mEstimatedListAdapter = new SwitchEnergyListAdapter(GroupMenuNowActivity.this, mGroupDeviceList,27);
									carbonEstimatedListView.setAdapter(mEstimatedListAdapter);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Shrinks large values so they fit: above 100000 the size is 45, otherwise 50; exactly 100000
	 * stays at 50, while 123456.7 drops to 45.
	 */
	private void setViewTextSize(float value, TextView view){
		if(value>100000){
			view.setTextSize(45);
		}else{
			view.setTextSize(50);
		}
	}
	
	/**
	 * Adapter for the per-device rows under each expandable row; it reads the activity's settings,
	 * date figures and mGetEnergyDataUnit directly, so it is only usable inside this activity.
	 */
	class SwitchEnergyListAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		private Context mContext;
		/**
		 * Replaced in the constructor by the list passed in, so the rows follow the shared group
		 * list object rather than a copy.
		 */
		private List<ManageDevice> mDeviceList = new ArrayList<ManageDevice>();
		/**
		 * Figure code chosen by init: 1 to 9 power, 10 to 18 cost and 19 to 27 carbon, each block
		 * covering current, then consumption and projection per period.
		 */
		private int index;
		
		public SwitchEnergyListAdapter(Context context, List<ManageDevice> list, int index) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mDeviceList = list;
			this.index = index;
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

		/**
		 * Binds one device row, reusing a recycled view through its ViewHolder, then fills the
		 * value fields according to index.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// Inflated without a parent, so layout parameters from the list are not applied at
				// inflate time.
				convertView = mInflater.inflate(R.layout.group_energy_list_item_layout, null);
				viewHolder.mDeviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
				viewHolder.mDeviceName = (TextView) convertView.findViewById(R.id.device_name);
				viewHolder.mDeviceLocation = (TextView) convertView.findViewById(R.id.device_position);
				viewHolder.mListItemRightLayout = (LinearLayout) convertView.findViewById(R.id.list_item_right_layout);
				viewHolder.mListItemTextValueCurrency = (TextView) convertView.findViewById(R.id.list_item_text_value_currency);
				viewHolder.mListItemTextValueOne = (TextView) convertView.findViewById(R.id.list_item_text_value_one);
				// Mirrors findView: the unit view for the row comes from the left_ id when the
				// language value ends with "iw".
				if(mSettingUnit.getLanguageValue().endsWith("iw")){
					viewHolder.mListItemTextValueTwo = (TextView) convertView.findViewById(R.id.left_list_item_text_value_bit);
				}else{
					viewHolder.mListItemTextValueTwo = (TextView) convertView.findViewById(R.id.list_item_text_value_two);
				}
				viewHolder.mDeviceOffLineFlagImg = (ImageView) convertView.findViewById(R.id.off_line_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// A recycled row still shows the last device's values, so they are cleared first; the
			// cases that use a callback fill them in only once it runs.
			viewHolder.mListItemTextValueCurrency.setText(currency);
			viewHolder.mListItemTextValueOne.setText("");
			viewHolder.mListItemTextValueTwo.setText("");
			
			final ManageDevice manageDevice = mDeviceList.get(position);
			// The icon is looked up by the device's MAC as a .png file under
			// Settings.DEVICE_ICON_PATH.
			File fileIcon = new File(new StringBuilder().append(Settings.DEVICE_ICON_PATH).append(File.separator).append(manageDevice.getDeviceMac()).append(".png").toString());
			if(fileIcon.exists()){
				Bitmap iconBitmap = BitmapUtil.getBitmapFromFile(fileIcon);
				viewHolder.mDeviceIcon.setImageBitmap(iconBitmap);
			}else{
				// With no file yet, the default drawable is written to that path, so later binds
				// for the same device find a file and load it through BitmapUtil.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.left_menu_appliance_nomal), new StringBuilder().append(Settings.DEVICE_ICON_PATH).append(File.separator).append(manageDevice.getDeviceMac()).append(".png").toString());
				viewHolder.mDeviceIcon.setImageResource(R.drawable.left_menu_appliance_nomal);
			}
			viewHolder.mDeviceName.setText(manageDevice.getDeviceName());
			viewHolder.mDeviceLocation.setText(manageDevice.getLocation());
			// With no network unit the visibility of the offline image and of the value area is
			// left as the recycled view had it.
			if(CaltaviaApplication.mBlNetworkUnit!=null){
				// An offline device hides its value area and shows the offline image instead.
				if(CaltaviaApplication.mBlNetworkUnit.getDeviceNetState(manageDevice.getDeviceMac())==OrderUnit.MODULE_OFFLINE){
					viewHolder.mDeviceOffLineFlagImg.setVisibility(View.VISIBLE);
					viewHolder.mListItemRightLayout.setVisibility(View.GONE);
				}else{
					viewHolder.mListItemRightLayout.setVisibility(View.VISIBLE);
					viewHolder.mDeviceOffLineFlagImg.setVisibility(View.GONE);
				}
			}
			
			// Cases 1, 2, 3, 10, 11, 12, 19, 20 and 21 get their value through a callback; the
			// rest compute it at once from the device's year-info list.
			switch (index) {
			case 1:
				// 当前用电（W）
				mGetEnergyDataUnit.getCurrentPower(manageDevice, new GetEnergyDataUnit.CallBack() {
					@Override
					public void success(float energy) {
						if(mSettingUnit.getLanguageValue().endsWith("iw")){
							viewHolder.mListItemTextValueOne.setText(String.valueOf((int)energy));
							viewHolder.mListItemTextValueTwo.setText(R.string.watts);
						}else{
							if(energy>=1000){
								viewHolder.mListItemTextValueOne.setText(String.valueOf(CommonUnit.formatFloatDec3(energy/1000)));
								viewHolder.mListItemTextValueTwo.setText(R.string.kw);
							}else{
								viewHolder.mListItemTextValueOne.setText(String.valueOf((int)energy));
								viewHolder.mListItemTextValueTwo.setText(R.string.watts);
							}
						}
					}
				});
				break;
			case 2:
				// 用电（昨天）
				mGetEnergyDataUnit.getYesterdayEnergyData(manageDevice, new GetEnergyDataUnit.CallBack() {
					@Override
					public void success(float energy) {
						viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2(energy));
						viewHolder.mListItemTextValueTwo.setText(kWh);
					}
				});
				break;
			case 3:
				// 用电预估（昨天）
				mGetEnergyDataUnit.getYesterdayEnergyData(manageDevice, new GetEnergyDataUnit.CallBack() {
					@Override
					public void success(float energy) {
						Log.i("hahaname",manageDevice.getDeviceName()+energy);
						viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
						viewHolder.mListItemTextValueCurrency.setText(currency);
						viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2((energy*7)*electricity));
						
					}
				});
				break;
			case 4:
				// 用电量（本周）
				float thisWeekEnergy = mGetEnergyDataUnit.getThisWeekTotalEnergy(manageDevice.getmYearEnergyInfoList());
				viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2(thisWeekEnergy));
				viewHolder.mListItemTextValueTwo.setText(kWh);
				break;
			case 5:
				// 用电预估（本周）
				viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
				viewHolder.mListItemTextValueCurrency.setText(currency);
				// A currentWeekDay of 1 shows "0"; otherwise the divisor is 6 for day 0 and
				// currentWeekDay-1 for other days, as in init.
				if(currentWeekDay==1){
					viewHolder.mListItemTextValueOne.setText("0");
				}else{
					float tmpEnergy = mGetEnergyDataUnit.getThisWeekTotalEnergy(manageDevice.getmYearEnergyInfoList());
					// For example 30 days × 9 kWh / 3 × 0.8 = 72.
					viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2((currentMonthClearDays*tmpEnergy/(currentWeekDay==0?6:currentWeekDay-1))*electricity));
				}
				break;
			case 6:
				// 用电量（本月）
				float thisMonthEnergy = mGetEnergyDataUnit.getThisMonthTotalEnergy(manageDevice.getmYearEnergyInfoList());
				viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2(thisMonthEnergy));
				viewHolder.mListItemTextValueTwo.setText(kWh);
				break;
			case 7:
				// 用电预估（本月）
				viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
				viewHolder.mListItemTextValueCurrency.setText(currency);
				// A currentMonthDay of 0 shows "0" instead of dividing by zero.
				if(currentMonthDay==0){
					viewHolder.mListItemTextValueOne.setText("0");
				}else{
					float tmpEnergy = mGetEnergyDataUnit.getThisMonthTotalEnergy(manageDevice.getmYearEnergyInfoList());
					// For example 365 × 20 kWh / 10 × 0.8 = 584.
					viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2((365*tmpEnergy/currentMonthDay)*electricity));
				}
				break;
			case 8:
				// 用电量（本年）
				float thisYearEnergy = mGetEnergyDataUnit.getThisYearTotalEnergy(manageDevice.getmYearEnergyInfoList());
				viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2(thisYearEnergy));
				viewHolder.mListItemTextValueTwo.setText(kWh);
				break;
			case 9:
				// 用电预估（本年）
				viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
				viewHolder.mListItemTextValueCurrency.setText(currency);
				// A currentYearDay of 0 shows "0" instead of dividing by zero.
				if(currentYearDay==0){
					viewHolder.mListItemTextValueOne.setText("0");
				}else{
					float tmpEnergy = mGetEnergyDataUnit.getThisYearTotalEnergy(manageDevice.getmYearEnergyInfoList());
					// Year energy averaged over the elapsed days, scaled to 365 and priced.
					viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2((365*tmpEnergy/currentYearDay)*electricity));
				}
				break;
			case 10:
				// 当前花费
				mGetEnergyDataUnit.getCurrentPower(manageDevice, new GetEnergyDataUnit.CallBack() {
					@Override
					public void success(float energy) {
						viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2(energy/1000*electricity));
						viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
						viewHolder.mListItemTextValueCurrency.setText(currency);
					}
				});
				break;
			case 11:
				// 用电花费（昨天）
				mGetEnergyDataUnit.getYesterdayEnergyData(manageDevice, new GetEnergyDataUnit.CallBack() {
					@Override
					public void success(float energy) {
						viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
						viewHolder.mListItemTextValueCurrency.setText(currency);
						viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2(energy*electricity));
					}
				});
				break;
			case 12:
				// 用电预估（昨天）
				mGetEnergyDataUnit.getYesterdayEnergyData(manageDevice, new GetEnergyDataUnit.CallBack() {
					@Override
					public void success(float energy) {
						viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
						viewHolder.mListItemTextValueCurrency.setText(currency);
						viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2((energy*7)*electricity));
					}
				});
				break;
			case 13:
				// 用电花费(本周)
				float tmp = mGetEnergyDataUnit.getThisWeekTotalEnergy(manageDevice.getmYearEnergyInfoList());
				viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2(tmp*electricity));
				viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
				viewHolder.mListItemTextValueCurrency.setText(currency);
				break;
			case 14:
				// 用电预估(本周)
				viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
				viewHolder.mListItemTextValueCurrency.setText(currency);
				// Same day guard and divisor as case 5, with the same priced result.
				if(currentWeekDay==1){
					viewHolder.mListItemTextValueOne.setText("0");
				}else{
					float tmp2 = mGetEnergyDataUnit.getThisWeekTotalEnergy(manageDevice.getmYearEnergyInfoList());
					viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2((currentMonthClearDays*tmp2/(currentWeekDay==0?6:currentWeekDay-1))*electricity));
				}
				break;
			case 15:
				// 用电花费(本月)
				viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
				viewHolder.mListItemTextValueCurrency.setText(currency);
				// Month energy priced with the tariff.
				float tmp3 = mGetEnergyDataUnit.getThisMonthTotalEnergy(manageDevice.getmYearEnergyInfoList());
				viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2(tmp3*electricity));
				
				break;
			case 16:
				// 用电预估(本月)
				viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
				viewHolder.mListItemTextValueCurrency.setText(currency);
				// Same zero guard and 365-day scaling as case 7.
				if(currentMonthDay==0){
					viewHolder.mListItemTextValueOne.setText("0");
				}else{
					float tmp4 = mGetEnergyDataUnit.getThisMonthTotalEnergy(manageDevice.getmYearEnergyInfoList());
					viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2((365*tmp4/currentMonthDay)*electricity));
				}
				break;
			case 17:
				// 用电花费(本年)
				viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
				viewHolder.mListItemTextValueCurrency.setText(currency);
				// Year energy priced with the tariff, computed inline.
				viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2(mGetEnergyDataUnit.getThisYearTotalEnergy(manageDevice.getmYearEnergyInfoList())*electricity));
				break;
			case 18:
				// 用电预估(本年)
				viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
				viewHolder.mListItemTextValueCurrency.setText(currency);
				// Same zero guard and 365-day scaling as case 9.
				if(currentYearDay==0){
					viewHolder.mListItemTextValueOne.setText("0");
				}else{
					float tmp5 = mGetEnergyDataUnit.getThisYearTotalEnergy(manageDevice.getmYearEnergyInfoList());
					viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2((365*tmp5/currentYearDay)*electricity));
				}
				break;
			case 19:
				// 当前碳排放量
				mGetEnergyDataUnit.getCurrentPower(manageDevice, new GetEnergyDataUnit.CallBack() {
					@Override
					public void success(float energy) {
						viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2(energy/1000*carbonRatio));
						viewHolder.mListItemTextValueTwo.setText(new StringBuilder().append(kilogram).append(getString(R.string.every_hour)).toString());
					}
				});
				break;
			case 20:
				// 碳排放量（昨天）
				mGetEnergyDataUnit.getYesterdayEnergyData(manageDevice, new GetEnergyDataUnit.CallBack() {
					@Override
					public void success(float energy) {
						viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2(energy*carbonRatio));
						viewHolder.mListItemTextValueTwo.setText(kilogram);
					}
				});
				break;
			case 21:
				// 用电预估（本周）
				viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
				viewHolder.mListItemTextValueCurrency.setText(currency);
				mGetEnergyDataUnit.getYesterdayEnergyData(manageDevice, new GetEnergyDataUnit.CallBack() {
					@Override
					public void success(float energy) {
						viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2((energy*7)*electricity));
					}
				});
				break;
			case 22:
				// 碳排放量（本周）
				float thisWeekEnergy2 = mGetEnergyDataUnit.getThisWeekTotalEnergy(manageDevice.getmYearEnergyInfoList());
				viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2(thisWeekEnergy2*carbonRatio));
				viewHolder.mListItemTextValueTwo.setText(kilogram);
				break;
			case 23:
				// 用电预估（本周）
				viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
				viewHolder.mListItemTextValueCurrency.setText(currency);
				if(currentWeekDay==1){
					viewHolder.mListItemTextValueOne.setText("0");
				}else{
					float tmpEnergy = mGetEnergyDataUnit.getThisWeekTotalEnergy(manageDevice.getmYearEnergyInfoList());
					viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2((currentMonthClearDays*tmpEnergy/(currentWeekDay==0?6:currentWeekDay-1))*electricity));
				}
				break;
			case 24:
				// 碳排放量（本月）
				float thisMonthEnergy2 = mGetEnergyDataUnit.getThisMonthTotalEnergy(manageDevice.getmYearEnergyInfoList());
				viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2(thisMonthEnergy2*carbonRatio));
				viewHolder.mListItemTextValueTwo.setText(kilogram);
				break;
			case 25:
				// 用电预估（本月）
				viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
				viewHolder.mListItemTextValueCurrency.setText(currency);
				if(currentMonthDay==0){
					viewHolder.mListItemTextValueOne.setText("0");
				}else{
					float tmpEnergy = mGetEnergyDataUnit.getThisMonthTotalEnergy(manageDevice.getmYearEnergyInfoList());
					viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2((365*tmpEnergy/currentMonthDay)*electricity));
				}
				break;
			case 26:
				// 碳排放量（本年）
				viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2(mGetEnergyDataUnit.getThisYearTotalEnergy(manageDevice.getmYearEnergyInfoList())*carbonRatio));
				viewHolder.mListItemTextValueTwo.setText(kilogram);
				break;
			case 27:
				// 用电预估（本年）
				viewHolder.mListItemTextValueCurrency.setVisibility(View.VISIBLE);
				viewHolder.mListItemTextValueCurrency.setText(currency);
				if(currentYearDay==0){
					viewHolder.mListItemTextValueOne.setText("0");
				}else{
					float tmpEnergy = mGetEnergyDataUnit.getThisYearTotalEnergy(manageDevice.getmYearEnergyInfoList());
					viewHolder.mListItemTextValueOne.setText(CommonUnit.formatStringDec2((365*tmpEnergy/currentYearDay)*electricity));
				}
				break;
			}
			return convertView;
		}
		

	     /**
	      * Joins consecutive two-character pairs with colons: "A1B2C3" gives "A1:B2:C3", an empty
	      * string gives "", and an odd length leaves out the last character, so "ABCDE" gives
	      * "AB:CD".
	      */
	     public String toMacFormat(String mac){
	         String re = "";
	         for(int i =0;i<mac.length()/2;i++){
	             // No colon is added after the final pair.
	             if(i!=mac.length()/2-1){
	                 re+=mac.substring(2*i,2*i+2)+":";
	             }else{
	                 re+=mac.substring(2*i,2*i+2);
	            }
	       }
	        return re;
	    }
		
		/**
		 * Cached child views of one inflated row, stored as its tag so recycled rows skip
		 * findViewById.
		 */
		class ViewHolder{
			 ImageView mDeviceIcon;
			 TextView mDeviceName;
			 TextView mDeviceLocation;
			 TextView mListItemTextValueOne;
			 TextView mListItemTextValueTwo;
			 LinearLayout mListItemRightLayout;
			 ImageView mDeviceOffLineFlagImg;
			 TextView mListItemTextValueCurrency;
		}
	}
}
