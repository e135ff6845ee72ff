/*
 * Shows an energy comparison screen, with a header of this period, last period and an estimate,
 * and a list of per-device or per-group figures, in energy, cost or carbon over yesterday, a week,
 * a month or a year. onCreate reads date values and the saved choices, copies the application's
 * device list, and getData asks GetEnergyDataUnit for each device's year of data and adds it into
 * shared period totals. When the last device has answered, initView fills the header and
 * updateAdapter binds the list. The radio listeners store each choice through RadioUnit and call
 * initView again. Yesterday figures arrive by callback and are checked against counters, so an
 * answer for an earlier request is dropped.
 */
package com.caltavia.rmt.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.BitmapUtil;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.common.FileUtils;
import com.caltavia.rmt.common.GetEnergyDataUnit;
import com.caltavia.rmt.common.RadioUnit;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.db.dao.GroupContentDataDao;
import com.caltavia.rmt.db.dao.GroupDataDao;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.EnergyInfo;
import com.caltavia.rmt.db.data.GroupContentData;
import com.caltavia.rmt.db.data.GroupData;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.udp.OrderUnit;
import com.caltavia.rmt.view.OnSingleClickListener;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CompareActivity extends TitleActivity {

	/**
	 * Source of every energy request and period sum on this screen: per-device year data and
	 * yesterday values by callback, and week, month and year totals computed from a year list.
	 */
	private GetEnergyDataUnit mGetEnergyDataUnit;


	private LinearLayout leftMenuLayout;
	private LinearLayout rigthMenuLayout;
	/**
	 * Backdrop shown while the left or right menu is open; tapping it closes both menus.
	 */
	private TextView upTextView;

	private LinearLayout leftMenuAppliancesLayout;
	private LinearLayout leftMenuGroupsLayout;
	private LinearLayout leftMenuCompareLayout;
	private LinearLayout leftMenuSettingsLayout;

	private ImageView leftMenuCompareImg;
	private TextView leftMenuCompareText;

	private RadioButton compareOptionsCompareRadioAppliances;
	private RadioButton compareOptionsCompareRadioGroups;
	private RadioButton compareOptionsUnitsRadioEnergy;
	private RadioButton compareOptionsUnitsRadioCost;
	private RadioButton compareOptionsUnitsRadioCarbon;
	private RadioButton compareOptionsReviewPeroidRadioYesterday;
	private RadioButton compareOptionsReviewPeroidRadioWeek;
	private RadioButton compareOptionsReviewPeroidRadioMonth;
	private RadioButton compareOptionsReviewPeroidRadioYear;
	private TextView thisPeriodValue;
	private TextView thisPeriodCurrency;
	private TextView thisPeriodValueBit;
	private TextView thisPeriodConsumptionValue;
	private TextView lastPeriodValue;
	private TextView lastPeriodCurrency;
	private TextView lastPeriodValueBit;
	private TextView lastPeriodConsumptionValue;
	private TextView estimatedPeriodValue;
	private TextView estimatedPeriodCurrency;
	private TextView estimatedPeriodValueBit;
	private TextView estimatedPeriodConsumptionValue;
	private ListView listView;
	/**
	 * Devices shown and summed here, copied from the application list in screenDevice. The same
	 * list object is handed to SwitchListAdapter and searched by MAC in group rows, so it is
	 * refilled in place with clear and addAll and never reassigned.
	 */
	private List<ManageDevice> mSwitchList = new ArrayList<ManageDevice>();
	/**
	 * Groups read from the database by queryGroupList. It is shared by reference with
	 * GroupsListAdapter, so a refill shows up after notifyDataSetChanged or a new adapter.
	 */
	private List<GroupData> mGroupList = new ArrayList<GroupData>();

	private SwitchListAdapter mSwitchListAdapter;
	private GroupsListAdapter mGroupsListAdapter;

	/**
	 * 0 lists devices and 1 lists groups. It starts at 0 on every launch because, unlike the two
	 * indexes below, it is not stored in RadioUnit.
	 */
	private int selectedCompareRadioIndex;
	/**
	 * 0 energy, 1 cost, 2 carbon. The value is restored from RadioUnit in onCreate and saved again
	 * by the unit radio listeners.
	 */
	private int selectedUnitsRadioIndex = 0;
	/**
	 * 0 yesterday, 1 week, 2 month, 3 year. It is restored from and saved to RadioUnit in the same
	 * way as the unit index.
	 */
	private int selectedReviewRadioIndex = 0;
	/**
	 * Multiplier from energy to cost, and electricity's companion carbonRatio turns energy into
	 * carbon. Both initial values are replaced from SettingUnit in onCreate before any figure is
	 * drawn.
	 */
	private float electricity = 0.8f;
	private float carbonRatio = 0.5f;
	/**
	 * Currency text shown beside cost figures and put into the cost radio label.
	 */
	private String currency;

	/**
	 * Unit labels for the energy and carbon figures, read from resources in onCreate.
	 */
	private String kWh;
	private String kilogram;

	/**
	 * Date values computed once in onCreate and used as divisors and multipliers by the estimates
	 * in initView; they are not recomputed while the activity stays open.
	 */
	private int currentMonth;
	private int currentMonthDay;
	private int currentWeekDay;
	private int currentMonthClearDays;
	private int currentYear;
	private int currentYearDay;

	/**
	 * Persists the unit and period choices between launches.
	 */
	private RadioUnit mRadioUnit;

	/**
	 * Supplies currency, tariff, carbon ratio and the language code that picks where unit labels
	 * sit.
	 */
	private SettingUnit mSettingUnit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.compare_layout);

		setTitle(R.string.left_menu_compare);
		setTitleBackgroundColor(getResources().getColor(R.color.yellow_title));

		// Created before the date values and before getData, which uses it for every device
		// request.
		mGetEnergyDataUnit = new GetEnergyDataUnit(this);
		// Both calls read the current time separately, and the month's value is then passed with
		// the year to getMonthClearDays.
		currentYear = CommonUnit
				.getYearByMill(System.currentTimeMillis());
		currentMonth = CommonUnit.getMonthByMill(System
				.currentTimeMillis());
		currentMonthClearDays = CommonUnit.getMonthClearDays(
				currentYear, currentMonth);
		currentWeekDay = CommonUnit.getWeekByDate();
		currentMonthDay = CommonUnit.getThisMonthClearDays();
		currentYearDay = CommonUnit.getThisYearDay();

		// Restores the saved unit and period indexes so the first initView draws with the last
		// used choices.
		mRadioUnit = new RadioUnit(this);
		selectedUnitsRadioIndex = mRadioUnit.getCompareUnitSelected();
		selectedReviewRadioIndex = mRadioUnit.getComparePeriodSelected();
		Log.v("selectedReviewRadioIndex",""+selectedReviewRadioIndex);
		// mSettingUnit must exist before findView, which reads its language value to choose the
		// unit-label views.
		mSettingUnit = new SettingUnit(this);
		currency = mSettingUnit.getCurrencyValue();
		electricity = mSettingUnit.getTariffRate();
		carbonRatio = mSettingUnit.getCarbonRatio();

		kilogram = getResources().getString(R.string.kilogram);
		kWh = getResources().getString(R.string.kw_h);

		// findView has to run first because setListener and every later step use the fields it
		// assigns.
		findView();
		setListener();

		// Puts the configured currency into the cost option's format string, for example a
		// currency text of "EUR" in place of the string's placeholder.
		compareOptionsUnitsRadioCost.setText(String.format(
				getString(R.string.options_cost), currency));

		// screenDevice fills mSwitchList before getData loops over it. If the list is empty, no
		// callback comes back, initView is not reached from getData and the header keeps its
		// layout values.
		screenDevice();
		getData();
		initSelectedRadio();
	}

	/**
	 * Checks the radio buttons that match the restored indexes. setChecked does not invoke the
	 * click listeners set in setListener, so this only restores the buttons; the figures come from
	 * getData's callbacks. An index outside the handled range checks no button in that group.
	 */
	private void initSelectedRadio() {
		switch (selectedUnitsRadioIndex) {
		case 0:
			compareOptionsUnitsRadioEnergy.setChecked(true);
			break;
		case 1:
			compareOptionsUnitsRadioCost.setChecked(true);
			break;
		case 2:
			compareOptionsUnitsRadioCarbon.setChecked(true);
			break;
		default:
			break;
		}

		switch (selectedReviewRadioIndex) {
		case 0:
			compareOptionsReviewPeroidRadioYesterday.setChecked(true);
			break;
		case 1:
			compareOptionsReviewPeroidRadioWeek.setChecked(true);
			break;
		case 2:
			compareOptionsReviewPeroidRadioMonth.setChecked(true);
			break;
		case 3:
			compareOptionsReviewPeroidRadioYear.setChecked(true);
			break;
		default:
			break;
		}

	}

	/**
	 * Fills the three header figures for one period and unit, sets their labels and text size,
	 * then refreshes the list. Cost multiplies each energy value by electricity, and carbon
	 * multiplies it by carbonRatio. Week, month and year read totals already summed by getData.
	 * Yesterday asks every device again and sums the answers as they arrive. Indexes outside the
	 * handled ranges change nothing after the counter is raised.
	 */
	private void initView(int unitsIndex, int periodIndex) {
		// Numbers this call; the yesterday answers of an earlier call are dropped, so they neither
		// add to the total reset below nor overwrite the figures of a later choice.
		final int call = ++initViewCount;
		if (periodIndex == 0) {
			thisPeriodValue.setText(R.string.options_yesterday);
			lastPeriodValue.setText(R.string.last_yesterday);
			estimatedPeriodValue.setText(R.string.weekly_est);
			
			// The total is reset before the per-device requests go out. Each callback of this call
			// adds its device and redraws, so the shown figure grows as answers arrive and is
			// complete only after the last one.
			last24HourEnergy=0;
			//this 24 hour energy
			if (unitsIndex == 0) {
				// Unit labels are set before the requests go out, so the kWh text is in place when
				// the first answer is drawn.
				setEnergyViewVisible();
				for (final ManageDevice manageDevice : mSwitchList) {
					mGetEnergyDataUnit.getYesterdayEnergyData(manageDevice,
							new GetEnergyDataUnit.CallBack() {

								@Override
								public void success(float energy) {
									if (call != initViewCount) {
										return;
									}
									last24HourEnergy += energy;
									setViewTextSize(last24HourEnergy,
											thisPeriodConsumptionValue);
									// The weekly estimate is the running yesterday total times 7.
									// For example, answers of 1.5 and 2.5 show 1.5 and 10.5 after
									// the first, then 4 and 28 after the second.
									setViewTextSize(last24HourEnergy * 7,
											estimatedPeriodConsumptionValue);
									
									thisPeriodConsumptionValue
									.setText(CommonUnit.formatStringDec2(last24HourEnergy));
															
									estimatedPeriodConsumptionValue
									.setText(CommonUnit.formatStringDec2(last24HourEnergy * 7));
									
								}
							});
				}
				// The last-period figure needs no request. It is dayBeforeYesterdayEnergy as
				// summed by getData and is written at once, while the other two figures wait for
				// callbacks.
				setViewTextSize(dayBeforeYesterdayEnergy,
						lastPeriodConsumptionValue);
				lastPeriodConsumptionValue
						.setText(CommonUnit
								.formatStringDec2(dayBeforeYesterdayEnergy));
				// The list is refreshed straight away; the rows make their own yesterday requests
				// when they bind.
				updateAdapter();
			} else if (unitsIndex == 1) {
				setCostViewVisible();
				for (final ManageDevice manageDevice : mSwitchList) {
					mGetEnergyDataUnit.getYesterdayEnergyData(manageDevice,
							new GetEnergyDataUnit.CallBack() {

								@Override
								public void success(float energy) {
									if (call != initViewCount) {
										return;
									}
									last24HourEnergy += energy;
									// Each answer is added as energy and converted only for
									// display. With electricity 0.8 and a total of 5, the figure
									// is 4 and the weekly estimate is 28.
									setViewTextSize(last24HourEnergy
											* electricity,
											thisPeriodConsumptionValue);
									setViewTextSize(last24HourEnergy * 7
											* electricity,
											estimatedPeriodConsumptionValue);
									thisPeriodConsumptionValue
									.setText(CommonUnit
											.formatStringDec2(last24HourEnergy*electricity));
															
									estimatedPeriodConsumptionValue
									.setText(CommonUnit
											.formatStringDec2(last24HourEnergy * 7 * electricity));
								}
							});
				}
				// Same last-period value as in the energy case, scaled by the tariff.
				setViewTextSize(dayBeforeYesterdayEnergy * electricity,
						lastPeriodConsumptionValue);
				lastPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(dayBeforeYesterdayEnergy
								* electricity));
				updateAdapter();
			} else if (unitsIndex == 2) {
				setCarbonViewVisible();
				for (final ManageDevice manageDevice : mSwitchList) {
					mGetEnergyDataUnit.getYesterdayEnergyData(manageDevice,
							new GetEnergyDataUnit.CallBack() {

								@Override
								public void success(float energy) {
									if (call != initViewCount) {
										return;
									}
									last24HourEnergy += energy;
									// With carbonRatio 0.5 and a running total of 5, the figure is
									// 2.5 and the weekly estimate is 17.5.
									setViewTextSize(last24HourEnergy
											* carbonRatio,
											thisPeriodConsumptionValue);
									setViewTextSize(last24HourEnergy * 7
											* carbonRatio,
											estimatedPeriodConsumptionValue);
									thisPeriodConsumptionValue
									.setText(CommonUnit
											.formatStringDec2(last24HourEnergy*carbonRatio));
															
									estimatedPeriodConsumptionValue
									.setText(CommonUnit
											.formatStringDec2(last24HourEnergy * 7 * carbonRatio));
								}
							});
				}
				// Same last-period value as in the energy case, scaled by carbonRatio.
				setViewTextSize(dayBeforeYesterdayEnergy * carbonRatio,
						lastPeriodConsumptionValue);
				
				lastPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(dayBeforeYesterdayEnergy
								* carbonRatio));
				updateAdapter();
			}

		} else if (periodIndex == 1) {
			// The week's estimate is labelled monthly: an average day is found from the week's
			// data and multiplied by currentMonthClearDays.
			thisPeriodValue.setText(R.string.options_week);
			lastPeriodValue.setText(R.string.last_week);
			estimatedPeriodValue.setText(R.string.monthly_est);

			if (unitsIndex == 0) {
				setEnergyViewVisible();
				setViewTextSize(thisWeekEnergy, thisPeriodConsumptionValue);
				setViewTextSize(lastWeekEnergy, lastPeriodConsumptionValue);

				thisPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(thisWeekEnergy));
				lastPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(lastWeekEnergy));

				// When currentWeekDay is 1, last week's total over 7 days gives the daily average.
				// With lastWeekEnergy 14 and currentMonthClearDays 30, the estimate is 2 times 30,
				// which is 60.
				if (currentWeekDay == 1) {
					float consumptionValue = lastWeekEnergy / 7
							* currentMonthClearDays;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				} else if (currentWeekDay == 0) {
					// When currentWeekDay is 0, this week's total is spread over 6 days. With
					// thisWeekEnergy 12 and 30 days, the estimate is 2 times 30, which is 60.
					float consumptionValue = thisWeekEnergy / 6
							* currentMonthClearDays;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				} else {
					// Otherwise the divisor is currentWeekDay minus 1. With currentWeekDay 4,
					// thisWeekEnergy 6 and 30 days, the estimate is 6 divided by 3, times 30,
					// which is 60. The two branches above keep this divisor away from 0.
					float consumptionValue = thisWeekEnergy
							/ (currentWeekDay - 1) * currentMonthClearDays;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				}
				updateAdapter();
			} else if (unitsIndex == 1) {
				setCostViewVisible();
				setViewTextSize(thisWeekEnergy * electricity,
						thisPeriodConsumptionValue);
				setViewTextSize(lastWeekEnergy * electricity,
						lastPeriodConsumptionValue);

				thisPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(thisWeekEnergy * electricity));
				lastPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(lastWeekEnergy * electricity));

				if (currentWeekDay == 1) {
					// Same three estimate rules as in the energy case, with the result multiplied
					// by electricity.
					float consumptionValue = lastWeekEnergy / 7
							* currentMonthClearDays * electricity;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				} else if (currentWeekDay == 0) {
					float consumptionValue = thisWeekEnergy / 6
							* currentMonthClearDays * electricity;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				} else {
					float consumptionValue = thisWeekEnergy
							/ (currentWeekDay - 1) * currentMonthClearDays
							* electricity;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				}
				updateAdapter();
			} else if (unitsIndex == 2) {
				setCarbonViewVisible();
				setViewTextSize(thisWeekEnergy * carbonRatio,
						thisPeriodConsumptionValue);
				setViewTextSize(lastWeekEnergy * carbonRatio,
						lastPeriodConsumptionValue);
				thisPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(thisWeekEnergy * carbonRatio));
				lastPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(lastWeekEnergy * carbonRatio));
				// Same three estimate rules as in the energy case, with the result multiplied by
				// carbonRatio.
				if (currentWeekDay == 1) {
					float consumptionValue = lastWeekEnergy / 7
							* currentMonthClearDays * carbonRatio;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue.setText(CommonUnit
							.formatStringDec2(lastWeekEnergy / 7
									* currentMonthClearDays * carbonRatio));
				} else if (currentWeekDay == 0) {
					float consumptionValue = thisWeekEnergy / 6
							* currentMonthClearDays * carbonRatio;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue.setText(CommonUnit
							.formatStringDec2(consumptionValue));
				} else {
					float consumptionValue = thisWeekEnergy
							/ (currentWeekDay - 1) * currentMonthClearDays
							* carbonRatio;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue.setText(CommonUnit
							.formatStringDec2(consumptionValue));
				}
				updateAdapter();
			}
		} else if (periodIndex == 2) {
			// The month's estimate is labelled yearly: a daily average times 365.
			thisPeriodValue.setText(R.string.options_month);
			lastPeriodValue.setText(R.string.last_month);
			estimatedPeriodValue.setText(R.string.yearly_est);
			if (unitsIndex == 0) {
				setEnergyViewVisible();
				setViewTextSize(thisMonthEnergy, thisPeriodConsumptionValue);
				setViewTextSize(lastMonthEnergy, lastPeriodConsumptionValue);

				thisPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(thisMonthEnergy));
				lastPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(lastMonthEnergy));
				// When currentMonthDay is 0, last month over 30 days is used. A lastMonthEnergy of
				// 60 gives 2 times 365, which is 730.
				if (currentMonthDay == 0) {
					float consumptionValue = lastMonthEnergy / 30 * 365;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				} else {
					// Otherwise this month's total is divided by currentMonthDay. A
					// thisMonthEnergy of 45 on currentMonthDay 15 gives 3 times 365, which is
					// 1095. The branch above keeps the divisor from being 0.
					float consumptionValue = thisMonthEnergy / currentMonthDay
							* 365;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				}
				updateAdapter();
			} else if (unitsIndex == 1) {
				setCostViewVisible();
				setViewTextSize(thisMonthEnergy * electricity,
						thisPeriodConsumptionValue);
				setViewTextSize(lastMonthEnergy * electricity,
						lastPeriodConsumptionValue);
				thisPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(thisMonthEnergy * electricity));
				lastPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(lastMonthEnergy * electricity));
				// Same two estimate rules as in the energy case, multiplied by electricity.
				if (currentMonthDay == 0) {
					float consumptionValue = lastMonthEnergy / 30 * 365
							* electricity;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				} else {
					float consumptionValue = thisMonthEnergy / currentMonthDay
							* 365 * electricity;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				}
				updateAdapter();
			} else if (unitsIndex == 2) {
				setCarbonViewVisible();
				setViewTextSize(thisMonthEnergy * carbonRatio,
						thisPeriodConsumptionValue);
				setViewTextSize(lastMonthEnergy * carbonRatio,
						lastPeriodConsumptionValue);
				thisPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(thisMonthEnergy * carbonRatio));
				lastPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(lastMonthEnergy * carbonRatio));
				// Same two estimate rules as in the energy case, multiplied by carbonRatio.
				if (currentMonthDay == 0) {
					float consumptionValue = lastMonthEnergy / 30 * 365
							* carbonRatio;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				} else {
					float consumptionValue = thisMonthEnergy / currentMonthDay
							* 365 * carbonRatio;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				}
				updateAdapter();
			}
		} else if (periodIndex == 3) {
			thisPeriodValue.setText(R.string.options_year);
			lastPeriodValue.setText(R.string.last_year);
			// The year period uses the same yearly estimate label as the month period.
			estimatedPeriodValue.setText(R.string.yearly_est);
			if (unitsIndex == 0) {
				setEnergyViewVisible();
				setViewTextSize(thisYearEnergy, thisPeriodConsumptionValue);
				setViewTextSize(lastYearEnergy, lastPeriodConsumptionValue);
				thisPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(thisYearEnergy));
				lastPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(lastYearEnergy));
				// With currentYearDay 0 there is no day to divide by, so the estimate shows this
				// year's total unchanged.
				if (currentYearDay == 0) {
					setViewTextSize(thisYearEnergy,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue.setText(CommonUnit
							.formatStringDec2(thisYearEnergy));
				} else {
					// The estimate scales the year so far to 365 days: a thisYearEnergy of 100 at
					// currentYearDay 50 gives 730.
					float consumptionValue = thisYearEnergy / currentYearDay
							* 365;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				}
				updateAdapter();
			} else if (unitsIndex == 1) {
				setCostViewVisible();
				setViewTextSize(thisYearEnergy * electricity,
						thisPeriodConsumptionValue);
				setViewTextSize(lastYearEnergy * electricity,
						lastPeriodConsumptionValue);
				thisPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(thisYearEnergy * electricity));
				lastPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(lastYearEnergy * electricity));
				if (currentYearDay == 0) {
					// Same zero-day rule as in the energy case, so the estimate is this year's
					// total times the tariff.
					float consumptionValue = thisYearEnergy * electricity;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				} else {
					float consumptionValue = thisYearEnergy / currentYearDay
							* 365 * electricity;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				}
				updateAdapter();
			} else if (unitsIndex == 2) {
				setCarbonViewVisible();
				setViewTextSize(thisYearEnergy * carbonRatio,
						thisPeriodConsumptionValue);
				setViewTextSize(lastYearEnergy * carbonRatio,
						lastPeriodConsumptionValue);
				thisPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(thisYearEnergy * carbonRatio));
				lastPeriodConsumptionValue.setText(CommonUnit
						.formatStringDec2(lastYearEnergy * carbonRatio));
				if (currentYearDay == 0) {
					// Same zero-day rule as in the energy case, so the estimate is this year's
					// total times carbonRatio.
					float consumptionValue = thisYearEnergy * carbonRatio;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				} else {
					float consumptionValue = thisYearEnergy / currentYearDay
							* 365 * carbonRatio;
					setViewTextSize(consumptionValue,
							estimatedPeriodConsumptionValue);
					estimatedPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(consumptionValue));
				}
				updateAdapter();
			}
		}
	}

	/**
	 * Binds or refreshes the adapter that matches the compare choice. Each adapter is created the
	 * first time it is needed and then only notified, so rows are bound again with the current
	 * indexes.
	 */
	private void updateAdapter() {
		if (selectedCompareRadioIndex == 0) {
			if (mSwitchListAdapter == null) {
				mSwitchListAdapter = new SwitchListAdapter(
						CompareActivity.this, mSwitchList);
				listView.setAdapter(mSwitchListAdapter);
			} else {
				mSwitchListAdapter.notifyDataSetChanged();
			}
		} else if (selectedCompareRadioIndex == 1) {
			if (mGroupsListAdapter == null) {
				// The group list is read from the database only when the group adapter is first
				// created here; the groups radio listener reads it again on each selection.
				queryGroupList();
				mGroupsListAdapter = new GroupsListAdapter(CompareActivity.this,
						mGroupList);
				listView.setAdapter(mGroupsListAdapter);
			} else {
				mGroupsListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Energy display: the currency views are hidden and the unit views show kWh in all three
	 * header positions.
	 */
	private void setEnergyViewVisible() {
		thisPeriodCurrency.setVisibility(View.GONE);
		lastPeriodCurrency.setVisibility(View.GONE);
		estimatedPeriodCurrency.setVisibility(View.GONE);
		thisPeriodValueBit.setVisibility(View.VISIBLE);
		lastPeriodValueBit.setVisibility(View.VISIBLE);
		estimatedPeriodValueBit.setVisibility(View.VISIBLE);
		thisPeriodValueBit.setText(kWh);
		lastPeriodValueBit.setText(kWh);
		estimatedPeriodValueBit.setText(kWh);
	}

	/**
	 * Cost display: the currency views show the configured currency, and the unit views are
	 * hidden.
	 */
	private void setCostViewVisible() {
		thisPeriodCurrency.setVisibility(View.VISIBLE);
		lastPeriodCurrency.setVisibility(View.VISIBLE);
		estimatedPeriodCurrency.setVisibility(View.VISIBLE);
		thisPeriodValueBit.setVisibility(View.GONE);
		lastPeriodValueBit.setVisibility(View.GONE);
		estimatedPeriodValueBit.setVisibility(View.GONE);
		thisPeriodCurrency.setText(currency);
		lastPeriodCurrency.setText(currency);
		estimatedPeriodCurrency.setText(currency);
	}

	/**
	 * Carbon display: the same views as energy, with the kilogram label instead of kWh.
	 */
	private void setCarbonViewVisible() {
		thisPeriodCurrency.setVisibility(View.GONE);
		lastPeriodCurrency.setVisibility(View.GONE);
		estimatedPeriodCurrency.setVisibility(View.GONE);
		thisPeriodValueBit.setVisibility(View.VISIBLE);
		lastPeriodValueBit.setVisibility(View.VISIBLE);
		estimatedPeriodValueBit.setVisibility(View.VISIBLE);
		thisPeriodValueBit.setText(kilogram);
		lastPeriodValueBit.setText(kilogram);
		estimatedPeriodValueBit.setText(kilogram);
	}

	/**
	 * Looks up every view used by the header, the menus and the list. It must run after
	 * mSettingUnit is set, since the language value decides which unit-label views are used.
	 */
	private void findView() {
		upTextView = (TextView) findViewById(R.id.compare_up_textview);
		leftMenuLayout = (LinearLayout) findViewById(R.id.left_menu_layout);
		rigthMenuLayout = (LinearLayout) findViewById(R.id.right_menu_layout);

		leftMenuAppliancesLayout = (LinearLayout) findViewById(R.id.left_menu_appliances_layout);
		leftMenuGroupsLayout = (LinearLayout) findViewById(R.id.left_menu_groups_layout);
		leftMenuCompareLayout = (LinearLayout) findViewById(R.id.left_menu_compare_layout);
		leftMenuSettingsLayout = (LinearLayout) findViewById(R.id.left_menu_settings_layout);

		leftMenuCompareImg = (ImageView) findViewById(R.id.left_menu_compare_img);
		leftMenuCompareText = (TextView) findViewById(R.id.left_menu_compare_text);

		compareOptionsCompareRadioAppliances = (RadioButton) findViewById(R.id.compare_options_compare_radio_appliances);
		compareOptionsCompareRadioGroups = (RadioButton) findViewById(R.id.compare_options_compare_radio_groups);
		compareOptionsUnitsRadioEnergy = (RadioButton) findViewById(R.id.compare_options_units_radio_energy);
		compareOptionsUnitsRadioCost = (RadioButton) findViewById(R.id.compare_options_units_radio_cost);
		compareOptionsUnitsRadioCarbon = (RadioButton) findViewById(R.id.compare_options_units_radio_carbon);
		compareOptionsReviewPeroidRadioYesterday = (RadioButton) findViewById(R.id.compare_options_review_radio_yesterday);
		compareOptionsReviewPeroidRadioWeek = (RadioButton) findViewById(R.id.compare_options_review_radio_week);
		compareOptionsReviewPeroidRadioMonth = (RadioButton) findViewById(R.id.compare_options_review_radio_month);
		compareOptionsReviewPeroidRadioYear = (RadioButton) findViewById(R.id.compare_options_review_radio_year);

		thisPeriodValue = (TextView) findViewById(R.id.this_period);
		thisPeriodCurrency = (TextView) findViewById(R.id.this_period_currency);
		thisPeriodConsumptionValue = (TextView) findViewById(R.id.this_period_consumption_value);
		lastPeriodValue = (TextView) findViewById(R.id.last_period);
		lastPeriodCurrency = (TextView) findViewById(R.id.last_period_currency);
		lastPeriodConsumptionValue = (TextView) findViewById(R.id.last_period_consumption_value);
		estimatedPeriodValue = (TextView) findViewById(R.id.estimated_period);
		estimatedPeriodCurrency = (TextView) findViewById(R.id.estimated_period_currency);
		estimatedPeriodConsumptionValue = (TextView) findViewById(R.id.estimated_period_consumption_value);

		// unit labels sit on the left for Hebrew
		if (mSettingUnit.getLanguageValue().equals("iw")) {
			thisPeriodValueBit = (TextView) findViewById(R.id.left_this_period_value_bit);
			lastPeriodValueBit = (TextView) findViewById(R.id.left_last_period_value_bit);
			estimatedPeriodValueBit = (TextView) findViewById(R.id.left_estimated_period_value_bit);
		} else {
			thisPeriodValueBit = (TextView) findViewById(R.id.this_period_value_bit);
			lastPeriodValueBit = (TextView) findViewById(R.id.last_period_value_bit);
			estimatedPeriodValueBit = (TextView) findViewById(R.id.estimated_period_value_bit);
		}
		// The single list view is shared by both adapters; updateAdapter and the compare radio
		// listeners swap which one it shows.
		listView = (ListView) findViewById(R.id.compare_list_view);
	}

	/**
	 * Wires the menu entries, the two title menu buttons, the nine option radio buttons and the
	 * backdrop. Each option listener closes the right menu and hides the backdrop before acting.
	 */
	private void setListener() {

		// The appliances, groups and settings entries close the menu, start their activity and
		// finish this one with the roll animation. These listeners close the activity, not just
		// the menu.
		leftMenuAppliancesLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				Intent intent = new Intent();
				intent.setClass(CompareActivity.this, DeviceListActivity.class);
				startActivity(intent);

				finish();
				CompareActivity.this.overridePendingTransition(
						R.anim.roll_right, R.anim.roll_out);
			}
		});

		leftMenuGroupsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				Intent intent = new Intent();
				intent.setClass(CompareActivity.this, GroupsListActivity.class);
				startActivity(intent);

				finish();
				CompareActivity.this.overridePendingTransition(
						R.anim.roll_right, R.anim.roll_out);
			}
		});

		// Compare is this screen, so its entry only closes the menu.
		leftMenuCompareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
			}
		});

		leftMenuSettingsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
				Intent intent = new Intent();
				intent.setClass(CompareActivity.this, SettingsActivity.class);
				startActivity(intent);

				finish();
				CompareActivity.this.overridePendingTransition(
						R.anim.roll_right, R.anim.roll_out);
			}
		});

		// Opening the left menu hides the right one and highlights the Compare entry. upTextView is
		// shown as a backdrop while either menu is open.
		setLeftMenuButtonOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (leftMenuLayout.getVisibility() == View.VISIBLE) {
					leftMenuLayout.setVisibility(View.GONE);
					setUpTextViewInvisible();
				} else {
					leftMenuLayout.setVisibility(View.VISIBLE);
					leftMenuLayout
							.setBackgroundResource(R.drawable.layout_shape_right_yellow);
					leftMenuCompareImg
							.setBackgroundResource(R.drawable.left_menu_compare_selected);
					leftMenuCompareText.setTextColor(getResources().getColor(
							R.color.yellow_title));
					rigthMenuLayout.setVisibility(View.GONE);
					setUpTextViewVisible();
				}
			}
		});

		// Opening the right menu closes the left one, so at most one menu is visible after either
		// button.
		setRightMenuButtonOnclick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rigthMenuLayout.getVisibility() == View.VISIBLE) {
					rigthMenuLayout.setVisibility(View.GONE);
					setUpTextViewInvisible();
				} else {
					rigthMenuLayout.setVisibility(View.VISIBLE);
					leftMenuLayout.setVisibility(View.GONE);
					setUpTextViewVisible();
				}
			}
		});

		// Returning to devices sets the switch adapter back on the list, then initView recomputes
		// the header and calls updateAdapter, which creates the adapter if none exists yet or
		// refreshes it.
		compareOptionsCompareRadioAppliances
				.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						setUpTextViewInvisible();
						if (compareOptionsCompareRadioAppliances.isChecked()) {
							selectedCompareRadioIndex = 0;
							listView.setAdapter(mSwitchListAdapter);
							rigthMenuLayout.setVisibility(View.GONE);
							initView(selectedUnitsRadioIndex,
									selectedReviewRadioIndex);
						}
					}
				});

		// Choosing groups rereads the groups and builds a new adapter on every selection. initView
		// is not called, so the header keeps the device totals from the last call. With no groups,
		// the header figures are set to "0".
		compareOptionsCompareRadioGroups
				.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						setUpTextViewInvisible();
						if (compareOptionsCompareRadioGroups.isChecked()) {
							selectedCompareRadioIndex = 1;
							queryGroupList();
							mGroupsListAdapter = new GroupsListAdapter(
									CompareActivity.this, mGroupList);
							listView.setAdapter(mGroupsListAdapter);
							rigthMenuLayout.setVisibility(View.GONE);
							if (mGroupList.size() == 0) {
								thisPeriodConsumptionValue.setText("0");
								lastPeriodConsumptionValue.setText("0");
								estimatedPeriodConsumptionValue.setText("0");
							}
						}
					}
				});

		// Each unit listener stores its index, saves it through RadioUnit and redraws with the
		// current period. The state changes only when the button reports checked.
		compareOptionsUnitsRadioEnergy
				.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						setUpTextViewInvisible();
						if (compareOptionsUnitsRadioEnergy.isChecked()) {
							selectedUnitsRadioIndex = 0;
							rigthMenuLayout.setVisibility(View.GONE);
							// Saved at once, so the next launch restores this unit in onCreate.
							mRadioUnit
									.putCompareUnitSelected(selectedUnitsRadioIndex);
							initView(selectedUnitsRadioIndex,
									selectedReviewRadioIndex);
						}
					}
				});

		compareOptionsUnitsRadioCost
				.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						setUpTextViewInvisible();
						if (compareOptionsUnitsRadioCost.isChecked()) {
							selectedUnitsRadioIndex = 1;
							rigthMenuLayout.setVisibility(View.GONE);
							mRadioUnit
									.putCompareUnitSelected(selectedUnitsRadioIndex);
							initView(selectedUnitsRadioIndex,
									selectedReviewRadioIndex);
						}
					}
				});

		compareOptionsUnitsRadioCarbon
				.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						setUpTextViewInvisible();
						if (compareOptionsUnitsRadioCarbon.isChecked()) {
							selectedUnitsRadioIndex = 2;
							rigthMenuLayout.setVisibility(View.GONE);
							mRadioUnit
									.putCompareUnitSelected(selectedUnitsRadioIndex);
							initView(selectedUnitsRadioIndex,
									selectedReviewRadioIndex);
						}
					}
				});

		// Each period listener stores its index, saves it and redraws with the current unit.
		compareOptionsReviewPeroidRadioYesterday
				.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						setUpTextViewInvisible();
						if (compareOptionsReviewPeroidRadioYesterday
								.isChecked()) {
							selectedReviewRadioIndex = 0;
							rigthMenuLayout.setVisibility(View.GONE);
							mRadioUnit
									.putComparePeriodSelected(selectedReviewRadioIndex);
							initView(selectedUnitsRadioIndex,
									selectedReviewRadioIndex);
						}
					}
				});

		compareOptionsReviewPeroidRadioWeek
				.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						setUpTextViewInvisible();
						if (compareOptionsReviewPeroidRadioWeek.isChecked()) {
							selectedReviewRadioIndex = 1;
							rigthMenuLayout.setVisibility(View.GONE);
							mRadioUnit
									.putComparePeriodSelected(selectedReviewRadioIndex);
							initView(selectedUnitsRadioIndex,
									selectedReviewRadioIndex);
						}
					}
				});

		compareOptionsReviewPeroidRadioMonth
				.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						setUpTextViewInvisible();
						if (compareOptionsReviewPeroidRadioMonth.isChecked()) {
							selectedReviewRadioIndex = 2;
							rigthMenuLayout.setVisibility(View.GONE);
							mRadioUnit
									.putComparePeriodSelected(selectedReviewRadioIndex);
							initView(selectedUnitsRadioIndex,
									selectedReviewRadioIndex);
						}
					}
				});

		compareOptionsReviewPeroidRadioYear
				.setOnClickListener(new OnSingleClickListener() {

					@Override
					public void doOnClick(View v) {
						setUpTextViewInvisible();
						if (compareOptionsReviewPeroidRadioYear.isChecked()) {
							selectedReviewRadioIndex = 3;
							rigthMenuLayout.setVisibility(View.GONE);
							mRadioUnit
									.putComparePeriodSelected(selectedReviewRadioIndex);
							initView(selectedUnitsRadioIndex,
									selectedReviewRadioIndex);
						}
					}
				});

		// Tapping the backdrop closes both menus.
		upTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rigthMenuLayout.setVisibility(View.GONE);
				leftMenuLayout.setVisibility(View.GONE);
				setUpTextViewInvisible();
			}
		});

	}

	/**
	 * The backdrop is made clickable when shown so that its listener receives taps that would
	 * otherwise reach the views beneath it.
	 */
	private void setUpTextViewVisible() {
		upTextView.setVisibility(View.VISIBLE);
		upTextView.setClickable(true);
	}

	private void setUpTextViewInvisible() {
		upTextView.setVisibility(View.GONE);
	}

	/**
	 * Copies the application's device list into mSwitchList as it stands in onCreate. Devices
	 * added to the application list later are not seen until the activity is created again.
	 */
	private void screenDevice() {
		mSwitchList.clear();
		mSwitchList.addAll(CaltaviaApplication.allDeviceList);
	}

	/**
	 * Rereads all groups into mGroupList. If the DAO cannot be built, the list keeps its old
	 * contents. If the query fails, it has already been cleared and stays empty. Either error is
	 * only printed.
	 */
	private void queryGroupList() {
		try {
			GroupDataDao mGroupDataDao = new GroupDataDao(getHelper());
			mGroupList.clear();
			mGroupList.addAll(mGroupDataDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests one year of data for each device. Each success adds that device's share to the
	 * period totals. When the answer count reaches the device count, by success or by failure,
	 * initView draws the header once.
	 */
	private void getData() {
		// Only finishedDeviceCount is reset here; the period totals start from whatever values
		// they already hold.
		finishedDeviceCount = 0;
		for (final ManageDevice manageDevice : mSwitchList) {
			// A fresh list per device, so the sums below read only this device's year.
			final List<EnergyInfo> yearEnergyInfo = new ArrayList<EnergyInfo>();
			mGetEnergyDataUnit.getYearEnergyInfo(manageDevice,
					new GetEnergyDataUnit.YearDataCallBack() {

						@Override
						public void success(List<EnergyInfo> energyInfoList) {
							// The count is raised first on both paths, so a device that fails
							// still counts toward the total that triggers initView.
							finishedDeviceCount++;
							// The device keeps its own year list, which the device and group rows
							// read later to compute week, month and year values.
							manageDevice.setmYearEnergyInfoList(energyInfoList);
							yearEnergyInfo.addAll(energyInfoList);

							// Reads the second-to-last entry of the year list, so the list must
							// hold at least two entries. The cast to float comes before the
							// division by 100000, so fractions are kept. A lowEnergy of 150000 and
							// a peakEnergy of 50000 add 1.5 plus 0.5, which is 2.
							dayBeforeYesterdayEnergy = dayBeforeYesterdayEnergy
									+ ((float) yearEnergyInfo
											.get(yearEnergyInfo.size() - 2).lowEnergy / 100000)
									+ ((float) yearEnergyInfo
											.get(yearEnergyInfo.size() - 2).peakEnergy / 100000);
							// The week, month and year sums come from GetEnergyDataUnit applied to
							// this device's list and are added into the shared totals.
							thisWeekEnergy = thisWeekEnergy
									+ mGetEnergyDataUnit
											.getThisWeekTotalEnergy(yearEnergyInfo);
							lastWeekEnergy = lastWeekEnergy
									+ mGetEnergyDataUnit
											.getLastWeekTotalEnergy(yearEnergyInfo);
							thisMonthEnergy = thisMonthEnergy
									+ mGetEnergyDataUnit
											.getThisMonthEnergyInfo(yearEnergyInfo);
							lastMonthEnergy = lastMonthEnergy
									+ mGetEnergyDataUnit
											.getLastMonthEnergyInfo(yearEnergyInfo);
							thisYearEnergy = thisYearEnergy
									+ mGetEnergyDataUnit
											.getThisYearTotalEnergy(yearEnergyInfo);
							lastYearEnergy = lastYearEnergy
									+ mGetEnergyDataUnit
											.getLastYearTotalEnergy(yearEnergyInfo);
							// With three devices, the third answer makes the count 3 and draws the
							// header with every device's share included.
							if (finishedDeviceCount == mSwitchList.size()) {
								initView(selectedUnitsRadioIndex,
										selectedReviewRadioIndex);
							}
						}

						@Override
						public void fail() {
							finishedDeviceCount++;
							List<EnergyInfo> mYearEnergyInfoList = new ArrayList<EnergyInfo>();
							// A failed device gets 365 default entries carrying its MAC, so the
							// rows have a year list to sum. Nothing is added to the period totals.
							for (int i = 0; i < 365; i++) {
								EnergyInfo energy = new EnergyInfo();
								energy.mac = manageDevice.getDeviceMac();
								mYearEnergyInfoList.add(energy);
							}
							manageDevice.setmYearEnergyInfoList(mYearEnergyInfoList);
							// A failure can also be the last answer, so it also checks whether
							// this completes the count.
							if (finishedDeviceCount == mSwitchList.size()) {
								initView(selectedUnitsRadioIndex,
										selectedReviewRadioIndex);
							}
						}
					});
		}
	}

	/**
	 * Picks a smaller font for larger values so the figure fits: above 100000 gives 14, above
	 * 10000 gives 16, otherwise 22. Exactly 100000 gives 16, and 50000 also gives 16.
	 */
	private void setViewTextSize(float value, TextView thisPeriodConsumptionValue) {
		if (value > 100000) {
			thisPeriodConsumptionValue.setTextSize(14);
		} else if (value > 10000) {
			thisPeriodConsumptionValue.setTextSize(16);
		} else {
			thisPeriodConsumptionValue.setTextSize(22);
		}
	}

	/**
	 * Running week, month or year total for the group row being bound, shared by all rows and
	 * reset at the start of each row's member loop.
	 */
	private float evergyGroupEnergy;
	/**
	 * Period totals summed across devices by getData and read by initView. All are only added to,
	 * so they hold sums for every device answered so far.
	 */
	private float dayBeforeYesterdayEnergy;
	private float thisWeekEnergy;
	private float lastWeekEnergy;
	private float thisMonthEnergy;
	private float lastMonthEnergy;
	private float thisYearEnergy;
	private float lastYearEnergy;
	/**
	 * Running yesterday total for the header, reset by initView and added to by its callbacks.
	 */
	private float last24HourEnergy;
	/**
	 * Number of initView calls so far; see initView.
	 */
	private int initViewCount;
	/**
	 * Devices that have answered getData, by success or by failure, compared with the size of
	 * mSwitchList.
	 */
	int finishedDeviceCount;

	/**
	 * One row per device: icon, name, location, an offline panel, and the value for the chosen
	 * period and unit. Yesterday values are requested per bind, while the other periods are
	 * computed from the year list getData stored on the device.
	 */
	class SwitchListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private List<ManageDevice> mDeviceList = new ArrayList<ManageDevice>();

		public SwitchListAdapter(Context context, List<ManageDevice> deviceList) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			// The caller's list itself is kept, so changes to mSwitchList appear after
			// notifyDataSetChanged.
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// A new row view is inflated and its child views are stored in a holder on the tag. A
			// recycled view reuses its holder, and every field below is written again on each
			// bind.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.compare_switch_list_item_layout, null);
				viewHolder.switchListItemLayout = (LinearLayout) convertView
						.findViewById(R.id.swich_list_item_layout);
				viewHolder.mDeviceIcon = (ImageView) convertView
						.findViewById(R.id.device_icon);
				viewHolder.mDeviceName = (TextView) convertView
						.findViewById(R.id.device_name);
				viewHolder.mDeviceLocation = (TextView) convertView
						.findViewById(R.id.device_position);

				viewHolder.mEnergyInfoLayout = (LinearLayout) convertView
						.findViewById(R.id.energy_info_layout);
				viewHolder.mCurrency = (TextView) convertView
						.findViewById(R.id.currency);
				viewHolder.mPeriodConsumptionValue = (TextView) convertView
						.findViewById(R.id.period_consumption_value);
				// kwhBit
				if (mSettingUnit.getLanguageValue().equals("iw")) {
					viewHolder.mPeriodBalueBit = (TextView) convertView
							.findViewById(R.id.left_period_value_bit);
				} else {
					viewHolder.mPeriodBalueBit = (TextView) convertView
							.findViewById(R.id.period_value_bit);
				}
				viewHolder.mDeviceOffLineFLayout = (LinearLayout) convertView
						.findViewById(R.id.off_line_layout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Numbers this bind of the row; an answer for an earlier bind (another device, or
			// another unit) is dropped.
			final int bind = ++viewHolder.bindCount;
			// Reset on each bind, since a recycled view may carry an earlier background.
			viewHolder.switchListItemLayout
					.setBackgroundColor(Color.WHITE);

			final ManageDevice manageDevice = mDeviceList.get(position);
			File fileIcon = new File(Settings.DEVICE_ICON_PATH
					+ File.separator + manageDevice.getDeviceMac() + ".png");
			
			// The icon file is named by the device MAC under DEVICE_ICON_PATH.
			if (fileIcon.exists()){
				Bitmap iconBitmap = BitmapUtil.getBitmapFromFile(fileIcon);
	
				viewHolder.mDeviceIcon.setImageBitmap(iconBitmap);
			}else{
				// With no icon file, the default drawable is saved to that path, so later binds
				// and the group rows find a file, and the drawable is shown now.
				FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.left_menu_appliance_nomal), Settings.DEVICE_ICON_PATH
						+ File.separator + manageDevice.getDeviceMac() + ".png");
				viewHolder.mDeviceIcon
						.setImageResource(R.drawable.left_menu_appliance_nomal);
			}
			viewHolder.mDeviceName.setText(manageDevice.getDeviceName());
			viewHolder.mDeviceLocation.setText(manageDevice.getLocation());

			// state 3 means the device is offline
			if (CaltaviaApplication.mBlNetworkUnit != null) {
				
				if (CaltaviaApplication.mBlNetworkUnit.getDeviceNetState(manageDevice.getDeviceMac()) == OrderUnit.MODULE_OFFLINE) {
					viewHolder.mEnergyInfoLayout.setVisibility(View.GONE);
					viewHolder.mDeviceOffLineFLayout.setVisibility(View.VISIBLE);
				} else {
					viewHolder.mEnergyInfoLayout.setVisibility(View.VISIBLE);
					viewHolder.mDeviceOffLineFLayout.setVisibility(View.GONE);
				}
			}

			// Yesterday is the one period fetched asynchronously per row. Until the answer
			// arrives, the value keeps whatever text the view last held.
			if (selectedReviewRadioIndex == 0) {
				if (selectedUnitsRadioIndex == 0) {
					viewHolder.mCurrency.setVisibility(View.GONE);
					viewHolder.mPeriodBalueBit.setVisibility(View.VISIBLE);
					viewHolder.mPeriodBalueBit.setText(kWh);

					// Yesterday's value is requested on every bind and written into this row's
					// holder when the callback arrives, unless the row has been bound again.
					mGetEnergyDataUnit.getYesterdayEnergyData(manageDevice,
							new GetEnergyDataUnit.CallBack() {

								@Override
								public void success(float energy) {
									if (bind != viewHolder.bindCount) {
										return;
									}
									Log.i("yesterdayEnergy", manageDevice
											.getDeviceName()
											+ CommonUnit.formatStringDec2(energy));
									viewHolder.mPeriodConsumptionValue
											.setText(CommonUnit.formatStringDec2(energy));
								}
							});
				} else if (selectedUnitsRadioIndex == 1) {
					// Cost is yesterday's energy times electricity; with energy 2.5 and a tariff
					// of 0.8, the row shows 2.
					viewHolder.mCurrency.setVisibility(View.VISIBLE);
					viewHolder.mPeriodBalueBit.setVisibility(View.GONE);
					viewHolder.mCurrency.setText(currency);
					mGetEnergyDataUnit.getYesterdayEnergyData(manageDevice,
							new GetEnergyDataUnit.CallBack() {

								@Override
								public void success(float energy) {
									if (bind != viewHolder.bindCount) {
										return;
									}
									viewHolder.mPeriodConsumptionValue
											.setText(CommonUnit
													.formatStringDec2(electricity
															* energy));
								}
							});
				} else if (selectedUnitsRadioIndex == 2) {
					// Carbon is yesterday's energy times carbonRatio; with energy 2.5 and a ratio
					// of 0.5, the row shows 1.25.
					viewHolder.mCurrency.setVisibility(View.GONE);
					viewHolder.mPeriodBalueBit.setVisibility(View.VISIBLE);
					viewHolder.mPeriodBalueBit.setText(kilogram);
					mGetEnergyDataUnit.getYesterdayEnergyData(manageDevice,
							new GetEnergyDataUnit.CallBack() {

								@Override
								public void success(float energy) {
									if (bind != viewHolder.bindCount) {
										return;
									}
									viewHolder.mPeriodConsumptionValue
											.setText(CommonUnit
													.formatStringDec2(carbonRatio
															* energy));
								}
							});
				}
			} else if (selectedReviewRadioIndex == 1) {
				// The week value is computed at once from the device's stored year list, so no
				// counter check is needed.
				if (selectedUnitsRadioIndex == 0) {
					viewHolder.mCurrency.setVisibility(View.GONE);
					viewHolder.mPeriodBalueBit.setVisibility(View.VISIBLE);
					viewHolder.mPeriodBalueBit.setText(kWh);
					viewHolder.mPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(mGetEnergyDataUnit
											.getThisWeekTotalEnergy(manageDevice
													.getmYearEnergyInfoList())));
				} else if (selectedUnitsRadioIndex == 1) {
					viewHolder.mCurrency.setVisibility(View.VISIBLE);
					viewHolder.mPeriodBalueBit.setVisibility(View.GONE);
					viewHolder.mCurrency.setText(currency);
					viewHolder.mPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(mGetEnergyDataUnit
											.getThisWeekTotalEnergy(manageDevice
													.getmYearEnergyInfoList())
											* electricity));
				} else if (selectedUnitsRadioIndex == 2) {
					viewHolder.mCurrency.setVisibility(View.GONE);
					viewHolder.mPeriodBalueBit.setVisibility(View.VISIBLE);
					viewHolder.mPeriodBalueBit.setText(kilogram);
					viewHolder.mPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(mGetEnergyDataUnit
											.getThisWeekTotalEnergy(manageDevice
													.getmYearEnergyInfoList())
											* carbonRatio));
				}
			} else if (selectedReviewRadioIndex == 2) {
				// The month value for a row comes from getThisMonthTotalEnergy on the device's
				// year list, scaled by the unit as for the week.
				if (selectedUnitsRadioIndex == 0) {
					viewHolder.mCurrency.setVisibility(View.GONE);
					viewHolder.mPeriodBalueBit.setVisibility(View.VISIBLE);
					viewHolder.mPeriodBalueBit.setText(kWh);
					viewHolder.mPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(mGetEnergyDataUnit
											.getThisMonthTotalEnergy(manageDevice
													.getmYearEnergyInfoList())));
				} else if (selectedUnitsRadioIndex == 1) {
					viewHolder.mCurrency.setVisibility(View.VISIBLE);
					viewHolder.mPeriodBalueBit.setVisibility(View.GONE);
					viewHolder.mCurrency.setText(currency);
					viewHolder.mPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(mGetEnergyDataUnit
											.getThisMonthTotalEnergy(manageDevice
													.getmYearEnergyInfoList())
											* electricity));
				} else if (selectedUnitsRadioIndex == 2) {
					viewHolder.mCurrency.setVisibility(View.GONE);
					viewHolder.mPeriodBalueBit.setVisibility(View.VISIBLE);
					viewHolder.mPeriodBalueBit.setText(kilogram);
					viewHolder.mPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(mGetEnergyDataUnit
											.getThisMonthTotalEnergy(manageDevice
													.getmYearEnergyInfoList())
											* carbonRatio));
				}
			} else if (selectedReviewRadioIndex == 3) {
				// The year value for a row comes from getThisYearTotalEnergy on the device's year
				// list.
				if (selectedUnitsRadioIndex == 0) {
					viewHolder.mCurrency.setVisibility(View.GONE);
					viewHolder.mPeriodBalueBit.setVisibility(View.VISIBLE);
					viewHolder.mPeriodBalueBit.setText(kWh);
					viewHolder.mPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(mGetEnergyDataUnit
											.getThisYearTotalEnergy(manageDevice
													.getmYearEnergyInfoList())));
				} else if (selectedUnitsRadioIndex == 1) {
					viewHolder.mCurrency.setVisibility(View.VISIBLE);
					viewHolder.mPeriodBalueBit.setVisibility(View.GONE);
					viewHolder.mCurrency.setText(currency);
					viewHolder.mPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(mGetEnergyDataUnit
											.getThisYearTotalEnergy(manageDevice
													.getmYearEnergyInfoList())
											* electricity));
				} else if (selectedUnitsRadioIndex == 2) {
					viewHolder.mCurrency.setVisibility(View.GONE);
					viewHolder.mPeriodBalueBit.setVisibility(View.VISIBLE);
					viewHolder.mPeriodBalueBit.setText(kilogram);
					viewHolder.mPeriodConsumptionValue
							.setText(CommonUnit
									.formatStringDec2(mGetEnergyDataUnit
											.getThisYearTotalEnergy(manageDevice
													.getmYearEnergyInfoList())
											* carbonRatio));
				}
			}
			return convertView;
		}

		/**
		 * Child views of one device row, kept on the row view's tag so they are looked up once per
		 * inflated view.
		 */
		class ViewHolder {
			LinearLayout switchListItemLayout;

			ImageView mDeviceIcon;
			TextView mDeviceName;
			TextView mDeviceLocation;
			LinearLayout mDeviceOffLineFLayout;

			LinearLayout mEnergyInfoLayout;
			TextView mCurrency;
			TextView mPeriodBalueBit;
			TextView mPeriodConsumptionValue;
			/**
			 * Starts at 0 for a new holder and is raised on each bind before any request goes out;
			 * callbacks compare their own number with it.
			 */
			int bindCount;
		}
	}

	/**
	 * One row per group: member count, name, member icons, group icon, and the summed value of the
	 * members for the chosen period and unit. Member contents are read from the database each time
	 * a row is bound.
	 */
	class GroupsListAdapter extends BaseAdapter {
		private List<GroupData> mGroupList = new ArrayList<GroupData>();
		private Context mContext;
		private LayoutInflater mInflater;
		private int imgWidth;

		public GroupsListAdapter(Context context, List<GroupData> groupList) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			mGroupList = groupList;
			// Member icons are drawn as 20 dp squares, converted to pixels once here.
			imgWidth = CommonUnit.dip2px(context, 20);
		}

		@Override
		public int getCount() {
			return mGroupList.size();
		}

		@Override
		public Object getItem(int position) {
			// The position itself is returned as the item, not the GroupData.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.compare_groups_list_item_layout, null);
				viewHolder.mGroupIcon = (ImageView) convertView
						.findViewById(R.id.group_icon);
				viewHolder.mGroupContentSizeText = (TextView) convertView
						.findViewById(R.id.group_content_size);
				viewHolder.mGroupName = (TextView) convertView
						.findViewById(R.id.group_name);
				viewHolder.mAppliancesSize = (TextView) convertView
						.findViewById(R.id.appliances_size);
				viewHolder.mGroupContentImgLayout = (LinearLayout) convertView
						.findViewById(R.id.group_content_img_layout);

				viewHolder.mGroupEnergyInfoLayout = (LinearLayout) convertView
						.findViewById(R.id.group_energy_info_layout);
				viewHolder.groupCurrency = (TextView) convertView
						.findViewById(R.id.group_currency);
				viewHolder.groupPeriodConsumptionValue = (TextView) convertView
						.findViewById(R.id.group_period_consumption_value);
				// kwhBit
				if (mSettingUnit.getLanguageValue().equals("iw")) {
					viewHolder.groupPeriodBalueBit = (TextView) convertView
							.findViewById(R.id.left_group_period_value_bit);
				} else {
					viewHolder.groupPeriodBalueBit = (TextView) convertView
							.findViewById(R.id.group_period_value_bit);
				}
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The energy panel is made visible on each bind, since nothing on this screen hides
			// it.
			viewHolder.mGroupEnergyInfoLayout.setVisibility(View.VISIBLE);
			// Numbers this bind of the row; answers for an earlier bind are dropped.
			final int bind = ++viewHolder.bindCount;

			final GroupData groupData = mGroupList.get(position);
			try {
				// Both DAOs are created per bind; the SQLException catch below covers their
				// creation and queries.
				GroupContentDataDao mGroupContentDataDao = new GroupContentDataDao(
						getHelper());
				ManageDeviceDao mManageDeviceDao = new ManageDeviceDao(
						getHelper());
				List<GroupContentData> mGroupContentDataList = mGroupContentDataDao
						.queryGroupContentByGroupId(groupData.getId());

				viewHolder.mGroupContentSizeText
						.setText(String.valueOf(mGroupContentDataList.size()));
				viewHolder.mGroupContentSizeText.setTextColor(getResources()
						.getColor(R.color.yellow_title));
				viewHolder.mGroupName.setText(groupData.getName());

				// The plural label is used only above one member, so both 0 and 1 read
				// "appliance".
				if (mGroupContentDataList.size() > 1) {
					viewHolder.mAppliancesSize.setText(mGroupContentDataList
							.size() + " " + getString(R.string.appliances));
				} else {
					viewHolder.mAppliancesSize.setText(mGroupContentDataList
							.size() + " " + getString(R.string.appliance));
				}

				// A recycled row still holds the previous group's member icons, so they are
				// removed before new ones are added.
				viewHolder.mGroupContentImgLayout.removeAllViews();
				// The activity-level total is reset for each row, and each member's value is added
				// to it. Yesterday values arrive by callback into this row's own total.
				evergyGroupEnergy = 0;
				// A one-element array lets the callbacks add to a total that belongs to this bind
				// of this row alone.
				final float[] rowYesterdayEnergy = new float[1];
				for (GroupContentData groupContentdata : mGroupContentDataList) {
					// Each matched member adds its own icon view to the row.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							imgWidth, imgWidth);
					ImageView view = new ImageView(mContext);
					ManageDevice manageDevice = null;
					// Members are matched to loaded devices by MAC, and the first match is used. A
					// member that is not among them has no data here and is left out.
					for (ManageDevice md : mSwitchList) {
						if (md.getDeviceMac().equals(
								groupContentdata.getDeviceMac())) {
							manageDevice = md;
							break;
						}
					}
					if (manageDevice == null) {
						continue;
					}
					File fileIcon = new File(Settings.DEVICE_ICON_PATH
							+ File.separator + manageDevice.getDeviceMac()
							+ ".png");
					view.setImageBitmap(BitmapUtil.getBitmapFromFile(fileIcon));
					view.setLayoutParams(params);
					viewHolder.mGroupContentImgLayout.addView(view);

					// Unit labels and the value are written only inside this loop, so they are set
					// only when at least one member matches a loaded device.
					if (selectedReviewRadioIndex == 0) {
						if (selectedUnitsRadioIndex == 0) {
							viewHolder.groupCurrency.setVisibility(View.GONE);
							viewHolder.groupPeriodBalueBit
									.setVisibility(View.VISIBLE);
							viewHolder.groupPeriodBalueBit.setText(kWh);
							mGetEnergyDataUnit.getYesterdayEnergyData(
									manageDevice, new GetEnergyDataUnit.CallBack() {

										@Override
										public void success(float energy) {
											if (bind != viewHolder.bindCount) {
												return;
											}
											// Each answer adds to the row total and redraws it:
											// answers of 1 and 2 show 1, then 3.
											rowYesterdayEnergy[0] += energy;
											viewHolder.groupPeriodConsumptionValue
													.setText(CommonUnit
															.formatStringDec2(rowYesterdayEnergy[0]));
										}
									});
						} else if (selectedUnitsRadioIndex == 1) {
							viewHolder.groupCurrency.setVisibility(View.VISIBLE);
							viewHolder.groupPeriodBalueBit
									.setVisibility(View.GONE);
							viewHolder.groupCurrency.setText(currency);
							mGetEnergyDataUnit.getYesterdayEnergyData(
									manageDevice, new GetEnergyDataUnit.CallBack() {

										@Override
										public void success(float energy) {
											if (bind != viewHolder.bindCount) {
												return;
											}
											rowYesterdayEnergy[0] += energy;
											// The energy total is kept and converted on display,
											// so the cost shown after each answer is the full sum
											// so far times the tariff.
											viewHolder.groupPeriodConsumptionValue
													.setText(CommonUnit
															.formatStringDec2(rowYesterdayEnergy[0]
																	* electricity));
										}
									});
						} else if (selectedUnitsRadioIndex == 2) {
							viewHolder.groupCurrency.setVisibility(View.GONE);
							viewHolder.groupPeriodBalueBit
									.setVisibility(View.VISIBLE);
							viewHolder.groupPeriodBalueBit.setText(kilogram);
							mGetEnergyDataUnit.getYesterdayEnergyData(
									manageDevice, new GetEnergyDataUnit.CallBack() {

										@Override
										public void success(float energy) {
											if (bind != viewHolder.bindCount) {
												return;
											}
											rowYesterdayEnergy[0] += energy;
											viewHolder.groupPeriodConsumptionValue
													.setText(CommonUnit
															.formatStringDec2(rowYesterdayEnergy[0]
																	* carbonRatio));
										}
									});
						}
					} else if (selectedReviewRadioIndex == 1) {
						if (selectedUnitsRadioIndex == 0) {
							viewHolder.groupCurrency.setVisibility(View.GONE);
							viewHolder.groupPeriodBalueBit
									.setVisibility(View.VISIBLE);
							viewHolder.groupPeriodBalueBit.setText(kWh);
							// The text is rewritten after each member, so once the loop ends it
							// shows the full sum: week values of 2 and 3 show 2, then 5.
							evergyGroupEnergy += mGetEnergyDataUnit
									.getThisWeekTotalEnergy(manageDevice
											.getmYearEnergyInfoList());
							viewHolder.groupPeriodConsumptionValue
									.setText(CommonUnit
											.formatStringDec2(evergyGroupEnergy));
						} else if (selectedUnitsRadioIndex == 1) {
							viewHolder.groupCurrency.setVisibility(View.VISIBLE);
							viewHolder.groupPeriodBalueBit
									.setVisibility(View.GONE);
							viewHolder.groupCurrency.setText(currency);
							evergyGroupEnergy += mGetEnergyDataUnit
									.getThisWeekTotalEnergy(manageDevice
											.getmYearEnergyInfoList());
							viewHolder.groupPeriodConsumptionValue
									.setText(CommonUnit
											.formatStringDec2(evergyGroupEnergy
													* electricity));
						} else if (selectedUnitsRadioIndex == 2) {
							viewHolder.groupCurrency.setVisibility(View.GONE);
							viewHolder.groupPeriodBalueBit
									.setVisibility(View.VISIBLE);
							viewHolder.groupPeriodBalueBit.setText(kilogram);
							evergyGroupEnergy += mGetEnergyDataUnit
									.getThisWeekTotalEnergy(manageDevice
											.getmYearEnergyInfoList());
							viewHolder.groupPeriodConsumptionValue
									.setText(CommonUnit
											.formatStringDec2(evergyGroupEnergy
													* carbonRatio));
						}
					} else if (selectedReviewRadioIndex == 2) {
						if (selectedUnitsRadioIndex == 0) {
							viewHolder.groupCurrency.setVisibility(View.GONE);
							viewHolder.groupPeriodBalueBit
									.setVisibility(View.VISIBLE);
							viewHolder.groupPeriodBalueBit.setText(kWh);
							// Month values are summed the same way, using getThisMonthTotalEnergy
							// on each member's year list.
							evergyGroupEnergy += mGetEnergyDataUnit
									.getThisMonthTotalEnergy(manageDevice
											.getmYearEnergyInfoList());
							viewHolder.groupPeriodConsumptionValue
									.setText(CommonUnit
											.formatStringDec2(evergyGroupEnergy));
						} else if (selectedUnitsRadioIndex == 1) {
							viewHolder.groupCurrency.setVisibility(View.VISIBLE);
							viewHolder.groupPeriodBalueBit
									.setVisibility(View.GONE);
							viewHolder.groupCurrency.setText(currency);
							evergyGroupEnergy += mGetEnergyDataUnit
									.getThisMonthTotalEnergy(manageDevice
											.getmYearEnergyInfoList());
							viewHolder.groupPeriodConsumptionValue
									.setText(CommonUnit
											.formatStringDec2(evergyGroupEnergy
													* electricity));
						} else if (selectedUnitsRadioIndex == 2) {
							viewHolder.groupCurrency.setVisibility(View.GONE);
							viewHolder.groupPeriodBalueBit
									.setVisibility(View.VISIBLE);
							viewHolder.groupPeriodBalueBit.setText(kilogram);
							evergyGroupEnergy += mGetEnergyDataUnit
									.getThisMonthTotalEnergy(manageDevice
											.getmYearEnergyInfoList());
							viewHolder.groupPeriodConsumptionValue
									.setText(CommonUnit
											.formatStringDec2(evergyGroupEnergy
													* carbonRatio));
						}
					} else if (selectedReviewRadioIndex == 3) {
						if (selectedUnitsRadioIndex == 0) {
							viewHolder.groupCurrency.setVisibility(View.GONE);
							viewHolder.groupPeriodBalueBit
									.setVisibility(View.VISIBLE);
							viewHolder.groupPeriodBalueBit.setText(kWh);
							// Year values are summed the same way, using getThisYearTotalEnergy.
							evergyGroupEnergy += mGetEnergyDataUnit
									.getThisYearTotalEnergy(manageDevice
											.getmYearEnergyInfoList());
							viewHolder.groupPeriodConsumptionValue
									.setText(CommonUnit
											.formatStringDec2(evergyGroupEnergy));
						} else if (selectedUnitsRadioIndex == 1) {
							viewHolder.groupCurrency.setVisibility(View.VISIBLE);
							viewHolder.groupPeriodBalueBit
									.setVisibility(View.GONE);
							viewHolder.groupCurrency.setText(currency);
							evergyGroupEnergy += mGetEnergyDataUnit
									.getThisYearTotalEnergy(manageDevice
											.getmYearEnergyInfoList());
							viewHolder.groupPeriodConsumptionValue
									.setText(CommonUnit
											.formatStringDec2(evergyGroupEnergy
													* electricity));
						} else if (selectedUnitsRadioIndex == 2) {
							viewHolder.groupCurrency.setVisibility(View.GONE);
							viewHolder.groupPeriodBalueBit
									.setVisibility(View.VISIBLE);
							viewHolder.groupPeriodBalueBit.setText(kilogram);
							evergyGroupEnergy += mGetEnergyDataUnit
									.getThisYearTotalEnergy(manageDevice
											.getmYearEnergyInfoList());
							viewHolder.groupPeriodConsumptionValue
									.setText(CommonUnit
											.formatStringDec2(evergyGroupEnergy
													* carbonRatio));
						}
					}

				}
				// The group icon is the icon file of the first member, looked up through the DAO.
				// A member that is not stored gives none.
				if (mGroupContentDataList.size() > 0) {
					ManageDevice manageDevice = mManageDeviceDao
							.getDeviceByMac(mGroupContentDataList.get(0)
									.getDeviceMac());
					if (manageDevice != null) {
						File fileIcon = new File(Settings.DEVICE_ICON_PATH
								+ File.separator + manageDevice.getDeviceMac()
								+ ".png");
						viewHolder.mGroupIcon.setImageBitmap(BitmapUtil
								.getBitmapFromFile(fileIcon));
					}
				}
			} catch (SQLException e) {
				// On a database error the stack trace is printed and the row is returned with
				// whatever fields were set before the failure.
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Child views of one group row, kept on the row view's tag; bindCount works as in the
		 * device holder.
		 */
		class ViewHolder {
			ImageView mGroupIcon;
			TextView mGroupContentSizeText;
			TextView mGroupName;
			TextView mAppliancesSize;
			LinearLayout mGroupContentImgLayout;

			LinearLayout mGroupEnergyInfoLayout;
			TextView groupCurrency;
			TextView groupPeriodBalueBit;
			TextView groupPeriodConsumptionValue;
			int bindCount;
		}
	}

}
