/*
 * Shows the live and historical energy figures for the device held by the application, in one of
 * three layouts: power, cost or carbon. The unit and period are read from intent extras. A year of
 * daily energy data is fetched once, stored on the device object and copied into a local list,
 * from which the week, month and year totals and estimates are computed. Current power, and
 * yesterday's energy for period 0, are polled every 6 seconds by two Timers. The timers are
 * created only when null and are cancelled in onPause or before a new intent, so a fresh init call
 * rebuilds them.
 */
package com.caltavia.rmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.common.GetEnergyDataUnit;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.db.data.EnergyInfo;
import com.caltavia.rmt.db.data.ManageDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 点击左侧菜单栏中NOW按钮进入的界面
 */
public class ApplianceMenuNowActivity extends BaseActivity{

	// 此控件是一个布局，里面有当前功率，上一天，上一周的用电情况，估算的电费
	private LinearLayout powerLayout;
	// 用以显示当前功率,和单位
	private TextView powerNowValue,powerNowValueW;
	// 用以显示上一天或者上一周
	private TextView powerSelectedPeriodOne;
	// 用以显示上一天或者上一周的用电功率,和单位
	private TextView powerConsumptionValue,powerConsumptionValueUnit;
	// 用以显示上一周或者上一月
	private TextView powerSelectedPeriodTwo;
	// 用以显示估算的电费的货币种类
	private TextView powerEstimatedCurrency;
	// 用以显示估算的电费的数字
	private TextView powerEstimatedValue;
	// 此控件是一个布局，里面有当前电费，上一天，上一周的用电情况，估算的电费
	private LinearLayout costLayout;
	// 用以显示当前的电费和货币种类
	private TextView costNowValue, costNowCurrency,costNowValueBit;
	// 用以显示上一天或者上一周
	private TextView costSelectedPeriodOne;
	// 用以显示上一天或者上一周的用电电费，和货币种类
	private TextView costConsumptionValue, costCurrencyOne;
	// 用以显示上一周或者上一月
	private TextView costSelectedPeriodTwo;
	// 用以显示估算的电费的数字，和货币种类
	private TextView costEstimatedValue, costCurrencyTwo;
	// 此控件是一个布局，里面有当前碳排放，上一天，上一周的用电情况，估算的电费
	private LinearLayout carbonLayout;
	// 用以显示当前碳排放，和单位
	private TextView carbonNowValue,carbonNowValueBit;
	// 用以显示上一天或者上一周
	private TextView carbonSelectedPeriodOne;
	// 用以显示上一天或者上一周的碳排放
	private TextView carbonConsumptionValue, carbonConsumptionValueBit;
	// 用以显示上一周或者上一月
	private TextView carbonSelectedPeriodTwo;
	// 用以显示估算的电费的货币种类
	private TextView carbonEstimatedCurrency;
	// 用以显示估算的电费的数字
	private TextView carbonEstimatedValue;
	
	// 服务设备对象
	private ManageDevice mControlDevice;
	// 保存用户设置信息的类对象
	private SettingUnit mSettingUnit;
	// 获取功率数据对象
	private GetEnergyDataUnit mGetEnergyDataUnit;
	
	// 获得当前年，月，日，周
	private int currentYear, currentMonth, currentMonthClearDays,
			currentWeekDay, currentMonthDay, currentYearDay;
	// 用电单位，0为功率，1为电费，2为碳排放量
	private int nowUnitsRadioSelected;
	// 活动时间，0为昨天，1为上周，2为本月，3为今年
	private int nowConsumptionRadioSelected;
	/**
	 * Latest watts from the current-power poll; each poll overwrites it, and the cost and carbon
	 * callbacks compute from it right after setting it.
	 */
	private float power;
	/**
	 * True between onResume and onPause.
	 */
	private boolean resumed;
	/**
	 * Polls current power every 6 seconds, starting at once; null means no poll is running, which
	 * is the condition init checks before creating one.
	 */
	private Timer powerTimer;
	/**
	 * Polls yesterday's energy every 6 seconds and is created only for period 0; stopTimers
	 * cancels and nulls it together with powerTimer.
	 */
	private Timer yesterdayTimer;
	// 电费
	private float electricity = 0.0f;
	// 碳排放量
	private float carbonRatio = 0.0f;
	// 货币
	private String currency;
	// 此设备一年的用电数据
	private List<EnergyInfo> yearEnergyInfoList = new ArrayList<EnergyInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appliance_menu_now_layout);
		// The device comes from a static field on the application, so the year list saved on it
		// here is seen again by later intents.
		mControlDevice = CaltaviaApplication.mControlDevice;
		mGetEnergyDataUnit = new GetEnergyDataUnit(this);
		// mSettingUnit must exist before findView runs, because findView reads the language
		// setting from it.
		mSettingUnit = new SettingUnit(this);
		currentYear = CommonUnit.getYearByMill(System.currentTimeMillis());
		currentMonth = CommonUnit.getMonthByMill(System.currentTimeMillis());
		// 获得今年这个月的天数
		currentMonthClearDays = CommonUnit.getMonthClearDays(currentYear,
				currentMonth);
		// 获得这周的时间
		currentWeekDay = CommonUnit.getWeekByDate();
		// 获得这个月的天数
		currentMonthDay = CommonUnit.getThisMonthClearDays();
		// 获得今年的第几天
		currentYearDay = CommonUnit.getThisYearDay();
		// findView must run before initData, since init writes into every view it looks up.
		findView();
		// 获得单位电费
		electricity = mSettingUnit.getTariffRate();
		// 获得碳排放系数
		carbonRatio = mSettingUnit.getCarbonRatio();
		// 获得货币种类
		currency = mSettingUnit.getCurrencyValue();
		// The first intent loads the data too; later ones arrive through onNewIntent.
		initData(getIntent());
	}
	
	/**
	 * 收到新的Intent时，根据其中的设置初始化数据
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent no longer comes with onPause, so the timers of the old choice are
		// stopped here; init then builds them for the new one.
		stopTimers();
		initData(intent);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(Intent intent){
		// 获取传过来的用电单位
		nowUnitsRadioSelected = intent.getIntExtra("INTENT_NOW_UNITS_SELECTED",
				0);
		// 获取活动时间
		nowConsumptionRadioSelected = intent.getIntExtra(
				"INTENT_NOW_CONSUMPTION_SELECTED", 0);
		// An empty list means no fetch has yet delivered data, whether it is still pending, failed
		// or returned nothing, so it is requested again; with data present, init runs directly
		// without checking resumed.
		if (yearEnergyInfoList.size() == 0) {
			getYearData(intent);
		} else {
			// 已有数据时，从设备对象中取最新的年数据
			if (mControlDevice.getmYearEnergyInfoList() != null
					&& mControlDevice.getmYearEnergyInfoList().size() != 0) {
				// The list is cleared and refilled rather than reassigned, so any other code that
				// holds this list sees the replacement.
				yearEnergyInfoList.clear();
				yearEnergyInfoList.addAll(mControlDevice.getmYearEnergyInfoList());
			}
			init();
		}
	}
	
	/**
	 * 获取一年的电量数据
	 */
	private void getYearData(Intent intent){
		// 获取传过来的用电单位
		nowUnitsRadioSelected = intent.getIntExtra("INTENT_NOW_UNITS_SELECTED",
				0);
		// 获取活动时间
		nowConsumptionRadioSelected = intent.getIntExtra(
				"INTENT_NOW_CONSUMPTION_SELECTED", 0);
		// The result is also stored on the device object, so that a later intent in initData can
		// take the data from there instead of fetching again.
		mGetEnergyDataUnit.getYearEnergyInfo(mControlDevice, new GetEnergyDataUnit.YearDataCallBack() {
			@Override
			public void success(List<EnergyInfo> energyInfoList) {
				// 把电量数据保存到设备对象中
				mControlDevice.setmYearEnergyInfoList(energyInfoList);
				yearEnergyInfoList.clear();
				yearEnergyInfoList.addAll(energyInfoList);
				// A screen that is paused or closed starts no timers; onResume runs init with
				// this data.
				if (resumed) {
					init();
				}
			}
			
			@Override
			public void fail() {
				// On failure the list stays empty, so onResume skips init and no timers start
				// until a later intent fetches again.
				Toast.makeText(ApplianceMenuNowActivity.this, R.string.err_network, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取组件
	 */
	private void findView() {
		// Exactly one of these three layouts is made visible by init, according to
		// nowUnitsRadioSelected.
		powerLayout = (LinearLayout) findViewById(R.id.power_layout);
		costLayout = (LinearLayout) findViewById(R.id.cost_layout);
		carbonLayout = (LinearLayout) findViewById(R.id.carbon_layout);

		powerNowValue = (TextView) findViewById(R.id.power_now_value);
		powerSelectedPeriodOne = (TextView) findViewById(R.id.power_selected_period_one);
		powerConsumptionValue = (TextView) findViewById(R.id.power_consumption_value);
		powerSelectedPeriodTwo = (TextView) findViewById(R.id.power_selected_period_two);
		powerEstimatedCurrency = (TextView) findViewById(R.id.power_estimated_currency);
		powerEstimatedValue = (TextView) findViewById(R.id.power_estimated_value);

		costNowValue = (TextView) findViewById(R.id.cost_now_value);
		costNowCurrency = (TextView) findViewById(R.id.cost_now_currency);
		costNowValueBit = (TextView) findViewById(R.id.cost_now_value_bit);
		costSelectedPeriodOne = (TextView) findViewById(R.id.cost_selected_period_one);
		costCurrencyOne = (TextView) findViewById(R.id.cost_currency1);
		costConsumptionValue = (TextView) findViewById(R.id.cost_consumption_value);
		costSelectedPeriodTwo = (TextView) findViewById(R.id.cost_selected_period_two);
		costCurrencyTwo = (TextView) findViewById(R.id.cost_currency2);
		costEstimatedValue = (TextView) findViewById(R.id.cost_estimated_value);

		carbonNowValue = (TextView) findViewById(R.id.carbon_now_value);
		carbonSelectedPeriodOne = (TextView) findViewById(R.id.carbon_selected_period_one);
		carbonConsumptionValue = (TextView) findViewById(R.id.carbon_consumption_value);
		carbonSelectedPeriodTwo = (TextView) findViewById(R.id.carbon_selected_period_two);
		carbonEstimatedCurrency = (TextView) findViewById(R.id.carbon_estimated_currency);
		carbonEstimatedValue = (TextView) findViewById(R.id.carbon_estimated_value);
		//希伯来语时，单位组件取自左侧的另一组组件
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
		// These unit labels are set once here; init rewrites carbonNowValueBit but never the power
		// consumption unit.
		powerConsumptionValueUnit.setText(R.string.kw_h);
		carbonNowValueBit.setText(R.string.kilogram);
		carbonConsumptionValueBit.setText(R.string.kilogram);
	}

	/**
	 * 初始化控件的显示内容，和显示隐藏
	 */
	private void init() {
		// Unit 0 is power, 1 is cost and 2 is carbon; any other value changes no visibility and
		// starts no timer.
		if (nowUnitsRadioSelected == 0) {
			powerLayout.setVisibility(View.VISIBLE);
			costLayout.setVisibility(View.GONE);
			carbonLayout.setVisibility(View.GONE);
			// 设置金额，此处金额为货币的标志，如€
			powerEstimatedCurrency.setText(currency);
			// A timer is created only when none exists, so a later call to init keeps the running
			// task, with the callback built for the unit chosen when it started, until onPause
			// or onNewIntent clears it.
			if (powerTimer == null) {
				// A delay of 0 and a period of 6000 ms runs the first poll immediately on the
				// Timer's own thread, then every 6 seconds.
				powerTimer = new Timer();
				powerTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						// Only success is overridden here, so a failed poll leaves the last shown
						// value in place.
						mGetEnergyDataUnit.getCurrentPower(mControlDevice, new GetEnergyDataUnit.CallBack() {

                            @Override
                            public void success(float p) {
                                power = p;
                                //语言如果是希伯来语的话，始终以瓦为单位显示
                                if(mSettingUnit.getLanguageValue().endsWith("iw")){
                                    // The value is cast to int, which truncates: 1500.7 W shows as
                                    // "1500" with the watts label.
                                    powerNowValue.setText(String.valueOf((int) p));
                                    powerNowValueW.setText(R.string.watts);
                                }
                                else{
                                    // 2500 W passes 2.5 to formatFloatDec3 with the kW label;
                                    // 999.9 W shows "999" with watts.
                                    if (p >= 1000) {
                                        powerNowValue.setText(String.valueOf(CommonUnit.formatFloatDec3(p
                                                / 1000)));
                                        powerNowValueW.setText(R.string.kw);
                                    } else {
                                        powerNowValue.setText(String.valueOf((int) p));
                                        powerNowValueW.setText(R.string.watts);
                                    }
                                }
                            }
                        });
					}
				}, 0, 6 * 1000);
			}
			// Period 0 is filled only by the yesterday timer; periods 1 to 3 are computed once
			// from the year list, so they change only when init runs again.
			if (nowConsumptionRadioSelected == 0) {
				powerSelectedPeriodOne.setText(R.string.options_yesterday);
				powerSelectedPeriodTwo.setText(R.string.options_week);
				if (yesterdayTimer == null) {
					yesterdayTimer = new Timer();
					yesterdayTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							mGetEnergyDataUnit.getYesterdayEnergyData(mControlDevice,
									new GetEnergyDataUnit.CallBack() {

										@Override
										public void success(float f) {
											// 保留2位小数
											float roundedEnergy = (float) (Math.round(f * 100) / 100.0);
											powerConsumptionValue
													.setText(CommonUnit.formatStringDec2(f));
											// 估算一周的电量
											float sevenDay = roundedEnergy* 7;
											float sevenDayBills = sevenDay
													* electricity;
											// The size is set from the bill before the text, so
											// values above 100000 get the smaller font.
											setViewTextSize(sevenDayBills, powerEstimatedValue);
											// 估算一周的花费
											powerEstimatedValue
													.setText(CommonUnit.formatStringDec2(sevenDayBills));
										}
									});
						}
					}, 0, 6 * 1000);
				}
			} else if (nowConsumptionRadioSelected == 1) {
				powerSelectedPeriodOne.setText(R.string.options_week);
				powerSelectedPeriodTwo.setText(R.string.options_month);
				// currentWeekDay 1 shows zeros, 0 divides by 6, and any other value divides by
				// currentWeekDay - 1; the result is scaled by currentMonthClearDays and the
				// tariff.
				if (currentWeekDay == 1) {
					powerConsumptionValue.setText("0");
					powerEstimatedValue.setText("0");
				} else if (currentWeekDay == 0) {
					float weekConsume = mGetEnergyDataUnit
							.getThisWeekTotalEnergy(yearEnergyInfoList);
					powerConsumptionValue
							.setText(CommonUnit.formatStringDec2(weekConsume));
					// weekConsume 12 gives 12 / 6 = 2, then 2 × 30 days × 0.2 = 12.
					float weekBills = (weekConsume / 6)
							* currentMonthClearDays * electricity;
					
					setViewTextSize(weekBills, powerEstimatedValue);
					
					powerEstimatedValue
							.setText(CommonUnit.formatStringDec2(weekBills));
				} else {
					float weekConsume = mGetEnergyDataUnit
							.getThisWeekTotalEnergy(yearEnergyInfoList);
					powerConsumptionValue
							.setText(CommonUnit.formatStringDec2(weekConsume));
					// currentWeekDay 4 with weekConsume 9 gives 9 / 3 = 3, then 3 × 31 × 0.2 =
					// 18.6.
					float weekBills = (weekConsume / (currentWeekDay - 1))
							* currentMonthClearDays * electricity;
					
					setViewTextSize(weekBills, powerEstimatedValue);
					
					powerEstimatedValue
							.setText(CommonUnit.formatStringDec2(weekBills));
				}
			} else if (nowConsumptionRadioSelected == 2) {
				powerSelectedPeriodOne.setText(R.string.options_month);
				powerSelectedPeriodTwo.setText(R.string.options_year);
				float monthConsume = mGetEnergyDataUnit
						.getThisMonthTotalEnergy(yearEnergyInfoList);
				powerConsumptionValue
						.setText(CommonUnit.formatStringDec2(monthConsume));
				// This guard keeps the float division from yielding Infinity or NaN, and shows "0"
				// instead.
				if (currentMonthDay == 0) {
					powerEstimatedValue.setText("0");
				} else {
					// monthConsume 60 over currentMonthDay 20 gives 3 per day, then 3 × 365 × 0.2
					// = 219.
					float monthBills = (monthConsume / currentMonthDay) * 365
							* electricity;
					setViewTextSize(monthBills, powerEstimatedValue);
					powerEstimatedValue
							.setText(CommonUnit.formatStringDec2(monthBills));
				}
			} else if (nowConsumptionRadioSelected == 3) {
				powerSelectedPeriodOne.setText(R.string.options_year);
				powerSelectedPeriodTwo.setText(R.string.options_year);
				float yearConsume = mGetEnergyDataUnit
						.getThisYearTotalEnergy(yearEnergyInfoList);
				
				// The year total can be large, so the consumption view gets the size check here as
				// well as the estimate.
				setViewTextSize(yearConsume, powerConsumptionValue);
				
				powerConsumptionValue
						.setText(CommonUnit.formatStringDec2(yearConsume));
				if (currentYearDay == 0) {
					powerEstimatedValue.setText("0");
				} else {
					// yearConsume 500 over currentYearDay 100 gives 5, then 5 × 365 × 0.2 = 365.
					float yearBills = (yearConsume / currentYearDay) * 365
							* electricity;
					setViewTextSize(yearBills, powerEstimatedValue);
					powerEstimatedValue
							.setText(CommonUnit.formatStringDec2(yearBills));
				}
			}
		} else if (nowUnitsRadioSelected == 1) {
			costLayout.setVisibility(View.VISIBLE);
			powerLayout.setVisibility(View.GONE);
			carbonLayout.setVisibility(View.GONE);
			// All three unit branches share powerTimer; because it is created only when null, a
			// switch of unit takes effect only after stopTimers has cleared it.
			if (powerTimer == null) {
				powerTimer = new Timer();
				powerTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						mGetEnergyDataUnit.getCurrentPower(mControlDevice, new GetEnergyDataUnit.CallBack() {

                            @Override
                            public void success(float p) {
                                power = p;
                                // 1500 W at a tariff of 0.2 gives 0.2 × 1500 / 1000 = 0.3.
                                float nowBill = electricity * power / 1000;
                                costNowValue.setText(CommonUnit.formatStringDec2(nowBill));
                            }
                        });
					}
				}, 0, 6 * 1000);
			}
			costNowCurrency.setText(currency);
			// The cost layout hides this extra label view; the currency appears in costNowCurrency
			// instead.
			costNowValueBit.setVisibility(View.GONE);
			costCurrencyOne.setText(currency);
			costCurrencyTwo.setText(currency);
			if (nowConsumptionRadioSelected == 0) {
				costSelectedPeriodOne.setText(R.string.options_yesterday);
				costSelectedPeriodTwo.setText(R.string.options_week);
				if (yesterdayTimer == null) {
					yesterdayTimer = new Timer();
					yesterdayTimer.schedule(new TimerTask() {

						@Override
						public void run() {
							mGetEnergyDataUnit.getYesterdayEnergyData(mControlDevice,
									new GetEnergyDataUnit.CallBack() {

										@Override
										public void success(float f) {
											// Unlike the power branch, f is not rounded before
											// use: 5 kWh × 0.2 = 1.0, and × 7 gives an estimate of
											// 7.0.
											float consumeValue = f
													* electricity;
											costConsumptionValue
													.setText(CommonUnit.formatStringDec2(consumeValue));
											// 估算一周的电费
											float sevenDay = consumeValue * 7;
											
											setViewTextSize(sevenDay, costEstimatedValue);
											
											costEstimatedValue
													.setText(CommonUnit.formatStringDec2(sevenDay));
										}
									});
						}
					}, 0, 6 * 1000);
				}
			} else if (nowConsumptionRadioSelected == 1) {
				costSelectedPeriodOne.setText(R.string.options_week);
				costSelectedPeriodTwo.setText(R.string.options_month);
				// The tariff is applied before dividing, so the estimates below do not multiply by
				// electricity again.
				float weekConsume = mGetEnergyDataUnit
						.getThisWeekTotalEnergy(yearEnergyInfoList)
						* electricity;
				// 当前周消耗
				costConsumptionValue.setText(CommonUnit
						.formatStringDec2(weekConsume));
				if (currentWeekDay == 1) {
					costEstimatedValue.setText("0");
				} else if (currentWeekDay == 0) {
					// A week cost of 6 gives 6 / 6 = 1, then 1 × 30 = 30.
					float weekBills = (weekConsume / 6) * currentMonthClearDays;
					
					setViewTextSize(weekBills, costEstimatedValue);
					
					costEstimatedValue.setText(CommonUnit
							.formatStringDec2(weekBills));
				} else {
					float weekBills = (weekConsume / (currentWeekDay - 1))
							* currentMonthClearDays;
					
					setViewTextSize(weekBills, costEstimatedValue);
					
					costEstimatedValue.setText(CommonUnit
							.formatStringDec2(weekBills));
				}
			} else if (nowConsumptionRadioSelected == 2) {
				costSelectedPeriodOne.setText(R.string.options_month);
				costSelectedPeriodTwo.setText(R.string.options_year);
				float monthConsume = mGetEnergyDataUnit
						.getThisMonthTotalEnergy(yearEnergyInfoList)
						* electricity;
				costConsumptionValue.setText(CommonUnit
						.formatStringDec2(monthConsume));
				if (currentMonthDay == 0) {
					costEstimatedValue.setText("0");
				} else {
					// A month cost of 40 over 20 days gives 2, then 2 × 365 = 730.
					float monthBills = (monthConsume / currentMonthDay) * 365;
					
					setViewTextSize(monthBills, costEstimatedValue);
					
					costEstimatedValue.setText(CommonUnit
							.formatStringDec2(monthBills));
				}
			} else if (nowConsumptionRadioSelected == 3) {
				costSelectedPeriodOne.setText(R.string.options_year);
				costSelectedPeriodTwo.setText(R.string.options_year);
				float yearConsume = mGetEnergyDataUnit
						.getThisYearTotalEnergy(yearEnergyInfoList)
						* electricity;
				
				setViewTextSize(yearConsume, costConsumptionValue);
				
				costConsumptionValue.setText(CommonUnit
						.formatStringDec2(yearConsume));
				if (currentYearDay == 0) {
					costEstimatedValue.setText("0");
				} else {
					// A year cost of 100 over 50 days gives 2, then 2 × 365 = 730.
					float yearBills = (yearConsume / currentYearDay) * 365;
					
					setViewTextSize(yearBills, costEstimatedValue);
					
					costEstimatedValue.setText(CommonUnit
							.formatStringDec2(yearBills));
				}
			}
		} else if (nowUnitsRadioSelected == 2) {
			carbonLayout.setVisibility(View.VISIBLE);
			powerLayout.setVisibility(View.GONE);
			costLayout.setVisibility(View.GONE);
			// Same polling pattern as the other units; only the callback differs.
			if(powerTimer == null){
				powerTimer = new Timer();
				powerTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						mGetEnergyDataUnit.getCurrentPower(mControlDevice,new GetEnergyDataUnit.CallBack() {

                            @Override
                            public void success(float f) {
                                power = f;
                                // 2000 W with a carbonRatio of 0.5 gives 0.5 × 2000 / 1000 = 1.0
                                // kg.
                                float currentCarbon = carbonRatio * power
                                        / 1000;
                                carbonNowValue
                                        .setText(CommonUnit.formatStringDec2(currentCarbon));
                            }
                        });
					}
				}, 0, 6 * 1000);
			}
			carbonNowValueBit.setText(getString(R.string.kilogram));
			// The carbon layout's estimate is a bill: it takes the currency label and is computed
			// with electricity, not carbonRatio.
			carbonEstimatedCurrency.setText(currency);
			if (nowConsumptionRadioSelected == 0) {
				carbonSelectedPeriodOne.setText(R.string.options_yesterday);
				carbonSelectedPeriodTwo.setText(R.string.options_week);
				if(yesterdayTimer == null){
					yesterdayTimer = new Timer();
					yesterdayTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							mGetEnergyDataUnit.getYesterdayEnergyData(
									mControlDevice, new GetEnergyDataUnit.CallBack() {

										@Override
										public void success(float f) {
											// Yesterday's carbon is f × carbonRatio: 4 kWh × 0.5 =
											// 2.0 kg.
											float carbon = f
													* carbonRatio;
											carbonConsumptionValue
													.setText(CommonUnit
															.formatStringDec2(carbon));
											// The weekly bill uses unrounded f: 4 × 7 × 0.2 = 5.6.
											float weekBills = f* 7
													* electricity;
											
											setViewTextSize(weekBills, carbonEstimatedValue);
											
											carbonEstimatedValue
													.setText(CommonUnit
															.formatStringDec2(weekBills));
										}
									});
						}
					}, 0, 6 * 1000);
				}
			} else if (nowConsumptionRadioSelected == 1) {
				carbonSelectedPeriodOne.setText(R.string.options_week);
				carbonSelectedPeriodTwo.setText(R.string.options_month);
				float weekCarbon = mGetEnergyDataUnit
						.getThisWeekTotalEnergy(yearEnergyInfoList)
						* carbonRatio;
				carbonConsumptionValue.setText(CommonUnit
						.formatStringDec2(weekCarbon));
				if (currentWeekDay == 1) {
					carbonEstimatedValue.setText("0");
				} else if (currentWeekDay == 0) {
					// The week total is fetched again here because weekCarbon already has
					// carbonRatio applied.
					float weekBills = (mGetEnergyDataUnit
							.getThisWeekTotalEnergy(yearEnergyInfoList) / 6)
							* currentMonthClearDays * electricity;
					
					setViewTextSize(weekBills, carbonEstimatedValue);
					
					carbonEstimatedValue.setText(CommonUnit
							.formatStringDec2(weekBills));
				} else {
					// currentWeekDay 3 with a week total of 8 gives 8 / 2 = 4, then 4 × 30 × 0.2 =
					// 24.
					float weekBills = (mGetEnergyDataUnit
							.getThisWeekTotalEnergy(yearEnergyInfoList) / (currentWeekDay - 1))
							* currentMonthClearDays * electricity;
					
					setViewTextSize(weekBills, carbonEstimatedValue);
					
					carbonEstimatedValue.setText(CommonUnit
							.formatStringDec2(weekBills));
				}
			} else if (nowConsumptionRadioSelected == 2) {
				carbonSelectedPeriodOne.setText(R.string.options_month);
				carbonSelectedPeriodTwo.setText(R.string.options_year);
				float monthCarbon = mGetEnergyDataUnit
						.getThisMonthTotalEnergy(yearEnergyInfoList)
						* carbonRatio;
				carbonConsumptionValue.setText(CommonUnit
						.formatStringDec2(monthCarbon));
				if (currentMonthDay == 0) {
					carbonEstimatedValue.setText("0");
				} else {
					// The month total is recomputed without carbonRatio: 30 / 10 × 365 × 0.2 =
					// 219.
					float monthBills = mGetEnergyDataUnit
							.getThisMonthTotalEnergy(yearEnergyInfoList)
							/ currentMonthDay * 365 * electricity;
					
					setViewTextSize(monthBills, carbonEstimatedValue);
					
					carbonEstimatedValue.setText(CommonUnit
							.formatStringDec2(monthBills));
				}
			} else if (nowConsumptionRadioSelected == 3) {
				carbonSelectedPeriodOne.setText(R.string.options_year);
				carbonSelectedPeriodTwo.setText(R.string.options_year);
				float yearConsume = mGetEnergyDataUnit
						.getThisYearTotalEnergy(yearEnergyInfoList);
				
				// The size is chosen from the energy total before carbonRatio is applied, while
				// the text shows carbonRatio × yearConsume.
				setViewTextSize(yearConsume, carbonConsumptionValue);
				
				carbonConsumptionValue.setText(CommonUnit
						.formatStringDec2(carbonRatio * yearConsume));
				if (currentYearDay == 0) {
					carbonEstimatedValue.setText("0");
				} else {
					// yearConsume 200 over 100 days gives 2, then 2 × 365 × 0.2 = 146.
					float yearBills = (yearConsume / currentYearDay) * 365
							* electricity;
					
					setViewTextSize(yearBills, carbonEstimatedValue);
					
					carbonEstimatedValue.setText(CommonUnit
							.formatStringDec2(yearBills));
				}
			}
		}
	}
	
	/**
	 * 如果金额超过了十万，则字变小
	 */
	private void setViewTextSize(float value,TextView tv){
		// The test is strict, so 100000 keeps 60 and 150000 gets 50; setTextSize(float) takes
		// scaled pixels.
		if(value > 100000){
			tv.setTextSize(50f);
		}else{ 
			tv.setTextSize(60f);
		}
	}

	/**
	 * Starts again the timers that onPause stopped, once the year data is there.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set before init, so a year-data callback that arrives later also calls init.
		resumed = true;
		// An empty list means the fetch is pending or has failed; its success callback calls init
		// if the screen is still resumed.
		if (yearEnergyInfoList.size() != 0) {
			init();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag is cleared first, so a year-data callback arriving while paused does not start
		// timers.
		resumed = false;
		stopTimers();
	}

	private void stopTimers() {
		if (powerTimer != null) {
			// cancel drops all scheduled runs, though a task already running finishes; nulling the
			// field lets init create a new timer.
			powerTimer.cancel();
			powerTimer = null;
		}
		if (yesterdayTimer != null) {
			yesterdayTimer.cancel();
			yesterdayTimer = null;
		}
	}
}
