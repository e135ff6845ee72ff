/*
 * Shows one device's screen with four tabs (now, history, timer and standby) for the device held
 * in CaltaviaApplication.mControlDevice, and embeds each tab's activity inside a ViewFlipper
 * through the local activity manager. onCreate binds the views, attaches the listeners and then
 * calls initData; onNewIntent calls initData again. initData restores the saved option indices
 * from RadioUnit, paints the title and the options panels, and loads the current tab. Tab changes
 * and most option picks go through toMenuActivity, which builds the tab's intent with the chosen
 * indices as extras, and then switchActivity, which repaints the tab bar, closes the options
 * panels and replaces the flipper's only child. Several views are static so that public static
 * setters can toggle the return buttons, the tabs and the timer panel, and the return listeners
 * read static layouts of the timer list and standby activities to step back one level.
 */
package com.caltavia.rmt.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.BitmapUtil;
import com.caltavia.rmt.common.MenuPreferencesUnit;
import com.caltavia.rmt.common.RadioUnit;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.view.OnSingleClickListener;

import java.io.File;

/**
 * Tab host: the right menu button opens a per-tab options panel over the embedded tab, and picking
 * an option reloads that tab with the new indices.
 */
public class DeviceInfoActivity extends BaseActivity {

		/**
		 * Static, like the other static views, so the public static setters at the end of the
		 * class can reach it without an instance; they act on the views of whichever instance last
		 * ran findView.
		 */
		private static Button btnReturn;
		private static Button timerBtnReturn;
		private static Button standbyBtnReturn;
		private static Button btnRightMenu;
		private TextView titleTextView;
		private ImageView mTitleImg;
		
		private static TextView upTextView;   //nowSet,historySet,timer:manage,standby set.
		
		/**
		 * Tab bar entries; clicking one switches tabs only when it is not already the selected
		 * tab.
		 */
		private static LinearLayout menuNowLayout;
		private static LinearLayout menuHistoryLayout;
		private static LinearLayout menuTimerLayout;
		private static LinearLayout menuStandbyLayout;
		private ImageView menuNowImg;
		private TextView menuNowText;
		private ImageView menuHistoryImg;
		private TextView menuHistoryText;
		private ImageView menuTimerImg;
		private TextView menuTimerText;
		private ImageView menuStandbyImg;
		private TextView menuStandbyText;

		/**
		 * Options panels, one per tab; at most one is shown at a time, and
		 * setAllOptionsLayoutInvisible hides all four.
		 */
		private LinearLayout menuNowOptionsLayout;
		private LinearLayout menuHistoryOptionsLayout;
		private static LinearLayout menuTimerOptionsLayout;
		private LinearLayout menuStandbyOptionsLayout;
		
		/**
		 * The now panel uses real RadioGroups, so its choices arrive through
		 * OnCheckedChangeListener and its indices follow button order: units 0 power, 1 cost, 2
		 * carbon; consumption 0 yesterday, 1 week, 2 month, 3 year.
		 */
		private RadioGroup nowOptionsUnitsRadioGroup;
		private RadioButton nowOptionsUnitsRadioPower;
		private RadioButton nowOptionsUnitsRadioCost;
		private RadioButton nowOptionsUnitsRadioCarbon;
		private RadioGroup nowOptionsConsumptionRadioGroup;
		private RadioButton nowOptionsConsumptionRadioYesterday;
		private RadioButton nowOptionsConsumptionRadioWeek;
		private RadioButton nowOptionsConsumptionRadioMonth;
		private RadioButton nowOptionsConsumptionRadioYear;
		
		/**
		 * The history panel imitates radio buttons with a layout, an image and a text per choice;
		 * the selected one gets the appliance_point_selected image and green_title text, and the
		 * others are reset to gray by the set*Choosable helpers.
		 */
		private LinearLayout historyOptionsUnitsRadioPower;
		private ImageView historyOptionsUnitsRadioPowerImg;
		private TextView historyOptionsUnitsRadioPowerText;
		private LinearLayout historyOptionsUnitsRadioCost;
		private ImageView historyOptionsUnitsRadioCostImg;
		private TextView historyOptionsUnitsRadioCostText;
		private LinearLayout historyOptionsUnitsRadioCarbon;
		private ImageView historyOptionsUnitsRadioCarbonImg;
		private TextView historyOptionsUnitsRadioCarbonText;
		private LinearLayout historyOptionsConsumptionRadioYesterday;
		private ImageView historyOptionsConsumptionRadioYesterdayImg;
		private TextView historyOptionsConsumptionRadioYesterdayText;
		private LinearLayout historyOptionsConsumptionRadioDaily;
		private ImageView historyOptionsConsumptionRadioDailyImg;
		private TextView historyOptionsConsumptionRadioDailyText;
		private LinearLayout historyOptionsConsumptionRadioWeekly;
		private ImageView historyOptionsConsumptionRadioWeeklyImg;
		private TextView historyOptionsConsumptionRadioWeeklyText;
		private LinearLayout historyOptionsConsumptionRadioMonthly;
		private ImageView historyOptionsConsumptionRadioMonthlyImg;
		private TextView historyOptionsConsumptionRadioMonthlyText;
		
		/**
		 * The timer panel has two states: the manage layout (add and delete), or the timer-type
		 * radio group shown after "add".
		 */
		private static LinearLayout timerOptionsManageLayout;
		private LinearLayout timerOptionsAddTimerLayout;
		private LinearLayout timerOptionsDeleteTimerLayout;
		private static RadioGroup timerOptionsRadioGroup;
		private static RadioButton timerOptionsRadioScheduled;
		private static RadioButton timerOptionsRadioRandom;
		private static RadioButton timerOptionsRadioCountdown;
		
		private RadioGroup standbyOptionsUnitsRadioGroup;
		private RadioButton standbyOptionsUnitsRadioCost;
		private RadioButton standbyOptionsUnitsRadioEnergy;
		private RadioButton standbyOptionsUnitsRadioCarbon;
		
		/**
		 * Always holds exactly one child, the decor view of the current tab's activity, because
		 * switchActivity removes all views before adding the new one.
		 */
		private ViewFlipper mBody;
			
		// 0 = now, 1 = history, 2 = timer, 3 = standby
		private int mSelectedMenu = 0;
		
		/**
		 * Read once in onCreate; onNewIntent does not read it again, so init() keeps using the
		 * device captured at creation for the title and the icon file names.
		 */
		private ManageDevice mControlDevice;
		/**
		 * Persists the now and history selections; the standby selection is held only in
		 * standbyUnitsRadioSelectedIndex and resets with each new instance.
		 */
		private RadioUnit mRadioUnit;
		private SettingUnit mSettingUnit;
		// record the current radio button selected index
		private int nowUnitsRadioSelectedIndex;
		private int nowConsumptionRadioSelectedIndex;
		private int historyUnitsRadioSelectedIndex;
		private int historyConsumptionRadioSelectedIndex;
		private int standbyUnitsRadioSelectedIndex;
		/**
		 * Holds the last chosen ApplianceMenuTimerListActivity task constant, which is sent as the
		 * timer tab's INTENT_TIMER_SELECTED extra.
		 */
		private int timerRadioSelectedIndex;
		
		/**
		 * Currency text from SettingUnit, inserted into the options_cost label of all three cost
		 * choices.
		 */
		private String currency;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.device_info_layout);
			// The order matters: findView must run before setListener and initData, because both
			// dereference the bound views.
			this.mControlDevice = CaltaviaApplication.mControlDevice;
			MenuPreferencesUnit.init(this);
			this.mRadioUnit = new RadioUnit(this);
			this.mSettingUnit = new SettingUnit(this);
			this.currency = mSettingUnit.getCurrencyValue();
			
			// setListener runs before initData, so the setChecked calls in initCheckedRadio fire
			// the now-panel change listeners, which store the same index again and reload the
			// current tab.
			findView();
			setListener();
			initData(getIntent());
		}
		/**
		 * Re-runs only initData; the views, the listeners, the device and the currency from
		 * onCreate are kept.
		 */
		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			initData(intent);
		}
		/**
		 * Loads the now indices before init(), because init() only reloads the history indices and
		 * the final toMenuActivity call needs both sets.
		 */
		private void initData(Intent intent) {
			nowUnitsRadioSelectedIndex = mRadioUnit.getApplianceNowUnitSelected();
			nowConsumptionRadioSelectedIndex = mRadioUnit.getApplianceNowConsumptionSelected();
			
			init();
			
			// Picks the unit index for the current tab. For example, mSelectedMenu 3 sends
			// standbyUnitsRadioSelectedIndex, mSelectedMenu 2 sends 0, and for every tab except
			// history the second argument is the now consumption index, which the timer and
			// standby branches of toMenuActivity do not put into the intent.
			int unitIndex = mSelectedMenu == 0 ? nowUnitsRadioSelectedIndex : mSelectedMenu == 1 ? historyUnitsRadioSelectedIndex : mSelectedMenu == 3 ? standbyUnitsRadioSelectedIndex : 0;
			toMenuActivity(mSelectedMenu, unitIndex, mSelectedMenu == 1 ? historyConsumptionRadioSelectedIndex : nowConsumptionRadioSelectedIndex);
		}
	
		/**
		 * Paints the title, the cost labels and the tab bar, ticks the saved choices, and only
		 * then loads the history indices from RadioUnit.
		 */
		private void init() {
			titleTextView.setText(mControlDevice.getDeviceName());
			// options_cost is a format string; the currency fills its placeholder, so the cost
			// label follows the SettingUnit setting each time init runs.
			nowOptionsUnitsRadioCost.setText(String.format(getString(R.string.options_cost), currency));
			historyOptionsUnitsRadioCostText.setText(String.format(getString(R.string.options_cost), currency));
			standbyOptionsUnitsRadioCost.setText(String.format(getString(R.string.options_cost), currency));
			
			// Prefers the "<mac>title.png" icon under DEVICE_ICON_PATH and falls back to
			// "<mac>.png"; the fallback is loaded without checking that the file exists.
			File fileIcon = new File(Settings.DEVICE_ICON_PATH + File.separator + mControlDevice.getDeviceMac() + "title" + ".png");
			if (fileIcon.exists()) {
				Bitmap iconBitmap = BitmapUtil.getBitmapFromFile(fileIcon);
				mTitleImg.setImageBitmap(iconBitmap);
			} else {
				File fallbackIcon = new File(Settings.DEVICE_ICON_PATH + File.separator + mControlDevice.getDeviceMac() + ".png");
				Bitmap iconBitmap = BitmapUtil.getBitmapFromFile(fallbackIcon);
				mTitleImg.setImageBitmap(iconBitmap);
			}
			
			// Paints the selected tab, the now tab on create.
			setSelectedMenu(mSelectedMenu);
			// Reads RadioUnit directly rather than the index fields, so the ticks match what is
			// persisted.
			initCheckedRadio();

			// The history indices are filled here, after initCheckedRadio has already painted from
			// RadioUnit, and they are then used by initData's toMenuActivity and by the history
			// tab click.
			this.historyUnitsRadioSelectedIndex = mRadioUnit.getApplianceHistoryUnitSelected();
			this.historyConsumptionRadioSelectedIndex = mRadioUnit.getApplianceHistoryConsumptionSelected();
		}
	
		/**
		 * Marks the saved choice in each group: the now groups through setChecked, the history
		 * groups by repainting image and text. An index outside the listed cases leaves that group
		 * unmarked.
		 */
		private void initCheckedRadio() {
			switch (mRadioUnit.getApplianceNowUnitSelected()) {
			case 0:
				nowOptionsUnitsRadioPower.setChecked(true);
				break;
			case 1:
				nowOptionsUnitsRadioCost.setChecked(true);
				break;
			case 2:
				nowOptionsUnitsRadioCarbon.setChecked(true);
				break;
				
			default:
				break;
			}
			
			switch (mRadioUnit.getApplianceNowConsumptionSelected()) {
			case 0:
				nowOptionsConsumptionRadioYesterday.setChecked(true);
				break;
			case 1:
				nowOptionsConsumptionRadioWeek.setChecked(true);
				break;
			case 2:
				nowOptionsConsumptionRadioMonth.setChecked(true);
				break;
			case 3:
				nowOptionsConsumptionRadioYear.setChecked(true);
				break;
				
			default:
				break;
			}
			
			// Only paints the selected history choice green; the other history choices keep
			// whatever look they already had, since no set*Choosable call is made here.
			switch (mRadioUnit.getApplianceHistoryUnitSelected()) {
			case 0:
				historyOptionsUnitsRadioPowerImg.setBackgroundResource(R.drawable.appliance_point_selected);
				historyOptionsUnitsRadioPowerText.setTextColor(getResources().getColor(R.color.green_title));
				break;
			case 1:
				historyOptionsUnitsRadioCostImg.setBackgroundResource(R.drawable.appliance_point_selected);
				historyOptionsUnitsRadioCostText.setTextColor(getResources().getColor(R.color.green_title));
				break;
			case 2:
				historyOptionsUnitsRadioCarbonImg.setBackgroundResource(R.drawable.appliance_point_selected);
				historyOptionsUnitsRadioCarbonText.setTextColor(getResources().getColor(R.color.green_title));
				break;
				
			default:
				break;
			}
			
			switch (mRadioUnit.getApplianceHistoryConsumptionSelected()) {
			case 0:
				historyOptionsConsumptionRadioYesterdayImg.setBackgroundResource(R.drawable.appliance_point_selected);
				historyOptionsConsumptionRadioYesterdayText.setTextColor(getResources().getColor(R.color.green_title));
				break;
			case 1:
				historyOptionsConsumptionRadioDailyImg.setBackgroundResource(R.drawable.appliance_point_selected);
				historyOptionsConsumptionRadioDailyText.setTextColor(getResources().getColor(R.color.green_title));
				break;
			case 2:
				historyOptionsConsumptionRadioWeeklyImg.setBackgroundResource(R.drawable.appliance_point_selected);
				historyOptionsConsumptionRadioWeeklyText.setTextColor(getResources().getColor(R.color.green_title));
				break;
			case 3:
				historyOptionsConsumptionRadioMonthlyImg.setBackgroundResource(R.drawable.appliance_point_selected);
				historyOptionsConsumptionRadioMonthlyText.setTextColor(getResources().getColor(R.color.green_title));
				break;
				
			default:
				break;
			}
		}
			
		/**
		 * Binds every field to its layout view; it must run before any static setter is used, or
		 * those setters see null views.
		 */
		private void findView(){
			btnReturn = (Button) findViewById(R.id.btn_return);
			timerBtnReturn = (Button) findViewById(R.id.timer_btn_return);
			standbyBtnReturn = (Button) findViewById(R.id.standby_btn_return);
			btnRightMenu = (Button) findViewById(R.id.btn_right_menu);
			titleTextView = (TextView) findViewById(R.id.title);
			mTitleImg = (ImageView) findViewById(R.id.title_img);
			// Tapping this text view closes the open options panel and shows the timer type
			// chooser; setUpTextViewVisible and setUpTextViewInvisible tie its visibility to the
			// panels.
			upTextView = (TextView) findViewById(R.id.device_info_up_textview);
			
			menuNowLayout = (LinearLayout) findViewById(R.id.menu_now_layout);
			menuHistoryLayout = (LinearLayout) findViewById(R.id.menu_history_layout);
			menuTimerLayout = (LinearLayout) findViewById(R.id.menu_timer_layout);
			menuStandbyLayout = (LinearLayout) findViewById(R.id.menu_standby_layout);
			menuNowImg = (ImageView)findViewById(R.id.menu_now_img);
			menuNowText = (TextView)findViewById(R.id.menu_now_text);
			menuHistoryImg = (ImageView)findViewById(R.id.menu_history_img);
			menuHistoryText = (TextView)findViewById(R.id.menu_history_text);
			menuTimerImg = (ImageView)findViewById(R.id.menu_timer_img);
			menuTimerText = (TextView)findViewById(R.id.menu_timer_text);
			menuStandbyImg = (ImageView)findViewById(R.id.menu_standby_img);
			menuStandbyText = (TextView)findViewById(R.id.menu_standby_text);

			menuNowOptionsLayout = (LinearLayout) findViewById(R.id.menu_now_options_set);
			menuHistoryOptionsLayout = (LinearLayout) findViewById(R.id.menu_history_options_set);
			menuTimerOptionsLayout = (LinearLayout) findViewById(R.id.menu_timer_options_set);
			menuStandbyOptionsLayout = (LinearLayout) findViewById(R.id.menu_standby_options_set);
			this.nowOptionsUnitsRadioGroup = (RadioGroup)findViewById(R.id.now_options_units_radio_group);
			this.nowOptionsUnitsRadioPower = (RadioButton)findViewById(R.id.now_options_units_radio_power);
			this.nowOptionsUnitsRadioCost = (RadioButton)findViewById(R.id.now_options_units_radio_cost);
			this.nowOptionsUnitsRadioCarbon = (RadioButton)findViewById(R.id.now_options_units_radio_carbon);
			this.nowOptionsConsumptionRadioGroup = (RadioGroup)findViewById(R.id.now_options_consumption_radio_group);
			this.nowOptionsConsumptionRadioYesterday = (RadioButton)findViewById(R.id.now_options_consumption_radio_yesterday);
			this.nowOptionsConsumptionRadioWeek = (RadioButton)findViewById(R.id.now_options_consumption_radio_week);
			this.nowOptionsConsumptionRadioMonth = (RadioButton)findViewById(R.id.now_options_consumption_radio_month);
			this.nowOptionsConsumptionRadioYear = (RadioButton)findViewById(R.id.now_options_consumption_radio_year);
			
			historyOptionsUnitsRadioPower = (LinearLayout)findViewById(R.id.history_options_units_radio_power);
			historyOptionsUnitsRadioPowerImg = (ImageView)findViewById(R.id.history_options_units_radio_power_img);
			historyOptionsUnitsRadioPowerText = (TextView)findViewById(R.id.history_options_units_radio_power_text);
			historyOptionsUnitsRadioCost = (LinearLayout)findViewById(R.id.history_options_units_radio_cost);
			historyOptionsUnitsRadioCostImg = (ImageView)findViewById(R.id.history_options_units_radio_cost_img);
			historyOptionsUnitsRadioCostText = (TextView)findViewById(R.id.history_options_units_radio_cost_text);
			historyOptionsUnitsRadioCarbon = (LinearLayout)findViewById(R.id.history_options_units_radio_carbon);
			historyOptionsUnitsRadioCarbonImg = (ImageView)findViewById(R.id.history_options_units_radio_carbon_img);
			historyOptionsUnitsRadioCarbonText = (TextView)findViewById(R.id.history_options_units_radio_carbon_text);
			
			historyOptionsConsumptionRadioYesterday = (LinearLayout)findViewById(R.id.history_options_consumption_radio_yesterday);
			historyOptionsConsumptionRadioYesterdayImg = (ImageView)findViewById(R.id.history_options_consumption_radio_yesterday_img);
			historyOptionsConsumptionRadioYesterdayText = (TextView)findViewById(R.id.history_options_consumption_radio_yesterday_text);
			historyOptionsConsumptionRadioDaily = (LinearLayout)findViewById(R.id.history_options_consumption_radio_daily);
			historyOptionsConsumptionRadioDailyImg = (ImageView)findViewById(R.id.history_options_consumption_radio_daily_img);
			historyOptionsConsumptionRadioDailyText = (TextView)findViewById(R.id.history_options_consumption_radio_daily_text);
			historyOptionsConsumptionRadioWeekly = (LinearLayout)findViewById(R.id.history_options_consumption_radio_weekly);
			historyOptionsConsumptionRadioWeeklyImg = (ImageView)findViewById(R.id.history_options_consumption_radio_weekly_img);
			historyOptionsConsumptionRadioWeeklyText = (TextView)findViewById(R.id.history_options_consumption_radio_weekly_text);
			historyOptionsConsumptionRadioMonthly = (LinearLayout)findViewById(R.id.history_options_consumption_radio_monthly);
			historyOptionsConsumptionRadioMonthlyImg = (ImageView)findViewById(R.id.history_options_consumption_radio_monthly_img);
			historyOptionsConsumptionRadioMonthlyText = (TextView)findViewById(R.id.history_options_consumption_radio_monthly_text);

			timerOptionsManageLayout = (LinearLayout) findViewById(R.id.timer_options_manage_layout);
			timerOptionsAddTimerLayout = (LinearLayout) findViewById(R.id.timer_options_add_timer_layout);
			timerOptionsDeleteTimerLayout = (LinearLayout) findViewById(R.id.timer_options_delete_timer_layout);
			timerOptionsRadioGroup = (RadioGroup) findViewById(R.id.timer_options_radio_group);
			timerOptionsRadioScheduled = (RadioButton) findViewById(R.id.timer_options_radio_scheduled);
			timerOptionsRadioRandom = (RadioButton) findViewById(R.id.timer_options_radio_random);
			timerOptionsRadioCountdown = (RadioButton) findViewById(R.id.timer_options_radio_countdown);

			this.standbyOptionsUnitsRadioGroup = (RadioGroup)findViewById(R.id.standby_options_units_radio_group);
			this.standbyOptionsUnitsRadioCost = (RadioButton)findViewById(R.id.standby_options_units_radio_cost);
			this.standbyOptionsUnitsRadioEnergy = (RadioButton)findViewById(R.id.standby_options_units_radio_energy);
			this.standbyOptionsUnitsRadioCarbon = (RadioButton)findViewById(R.id.standby_options_units_radio_carbon);
			
			// The ViewFlipper that receives each tab activity's decor view in switchActivity.
			mBody = (ViewFlipper) findViewById(R.id.body);
		}

		/**
		 * Wires every button, tab and options choice. The return handlers read static layouts of
		 * ApplianceMenuStandbyActivity and ApplianceMenuTimerListActivity, so those activities
		 * must have set those layouts before these buttons are pressed.
		 */
		private void setListener() {
			// Standby back button: acts only while the standby edit layout is showing, switches
			// back to the info layout, and swaps this button for the main return button.
			standbyBtnReturn.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					if (ApplianceMenuStandbyActivity.editStandbyTimerLayout.getVisibility() == View.VISIBLE) {
						ApplianceMenuStandbyActivity.editStandbyTimerLayout.setVisibility(View.GONE);
						ApplianceMenuStandbyActivity.standbyInfoLayout.setVisibility(View.VISIBLE);
						standbyBtnReturn.setVisibility(View.GONE);
						btnReturn.setVisibility(View.VISIBLE);
					}
				}
			});  
			
			// steps back one screen inside the timer menu
			timerBtnReturn.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					// The branches are checked in order and only the first visible layer is
					// closed. getVisibility reads the radio group's own flag, not whether its
					// parent panel is showing.
					if (timerOptionsRadioGroup.getVisibility() == View.VISIBLE) {
						menuTimerOptionsLayout.setVisibility(View.GONE);
						timerBtnReturn.setVisibility(View.GONE);
						btnReturn.setVisibility(View.VISIBLE);
						setUpTextViewInvisible();
					} else if (ApplianceMenuTimerListActivity.weekDaySelectLayout.getVisibility() == View.VISIBLE) {
						// Back from the weekday chooser keeps timerBtnReturn showing, because the
						// scheduled or random editor beneath it is still one level deep.
						ApplianceMenuTimerListActivity.weekDaySelectLayout.setVisibility(View.GONE);
						ApplianceMenuTimerListActivity.editScheduledOrRandomTimerLayout.setVisibility(View.VISIBLE);
					} else if (ApplianceMenuTimerListActivity.editScheduledOrRandomTimerLayout.getVisibility() == View.VISIBLE) {
						// Back from the scheduled or random editor goes to the timer list, so the
						// main return button replaces the timer one.
						ApplianceMenuTimerListActivity.setEditScheduledTimeLayoutInVisible();
						ApplianceMenuTimerListActivity.timerListScrollViewLayout.setVisibility(View.VISIBLE);
						timerBtnReturn.setVisibility(View.GONE);
						btnReturn.setVisibility(View.VISIBLE);
					} else if (ApplianceMenuTimerListActivity.editCountdownTimerLayout.getVisibility() == View.VISIBLE) {
						// Back from the countdown editor also lands on the timer list and restores
						// the main return button.
						ApplianceMenuTimerListActivity.editCountdownTimerLayout.setVisibility(View.GONE);
						ApplianceMenuTimerListActivity.timerListScrollViewLayout.setVisibility(View.VISIBLE);
						timerBtnReturn.setVisibility(View.GONE);
						btnReturn.setVisibility(View.VISIBLE);
					}
				}
			});
			
			// Re-enables the now, history and timer tabs, which setNowHistoryTimerLayoutUnEnable
			// may have disabled, before the activity finishes.
			btnReturn.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					setNowHistoryTimerLayoutEnable();
					finish();
				}
			});
			
			// Hides every panel, then sets only the timer radio group visible; its parent
			// menuTimerOptionsLayout stays hidden, so the chooser shows again only when that panel
			// is reopened.
			upTextView.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					setAllOptionsLayoutInvisible();
					setUpTextViewInvisible();
					timerOptionsRadioGroup.setVisibility(View.VISIBLE);
				}
			});
			
			// Toggles the options panel that belongs to mSelectedMenu: if it is showing, all
			// panels and the text view close; otherwise that panel opens, the other three close,
			// and the text view appears. A value outside 0 to 3 does nothing.
			btnRightMenu.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void doOnClick(View v) {
					if (mSelectedMenu == 0) {
						if (menuNowOptionsLayout.getVisibility() == View.VISIBLE) {
							setAllOptionsLayoutInvisible();
							setUpTextViewInvisible();
						} else {
							menuNowOptionsLayout.setVisibility(View.VISIBLE);
							setUpTextViewVisible();
							// setClickable(true) on the panel keeps taps on empty parts of the
							// panel from reaching the tab content beneath it.
							menuNowOptionsLayout.setClickable(true);
							menuHistoryOptionsLayout.setVisibility(View.GONE);
							menuTimerOptionsLayout.setVisibility(View.GONE);
							menuStandbyOptionsLayout.setVisibility(View.GONE);
						}
					} else if (mSelectedMenu == 1) {
						if (menuHistoryOptionsLayout.getVisibility() == View.VISIBLE) {
							setAllOptionsLayoutInvisible();
							setUpTextViewInvisible();
						} else {
							menuNowOptionsLayout.setVisibility(View.GONE);
							menuHistoryOptionsLayout.setVisibility(View.VISIBLE);
							menuHistoryOptionsLayout.setClickable(true);
							menuTimerOptionsLayout.setVisibility(View.GONE);
							menuStandbyOptionsLayout.setVisibility(View.GONE);
							setUpTextViewVisible();
						}
					} else if (mSelectedMenu == 2) {
						if (menuTimerOptionsLayout.getVisibility() == View.VISIBLE) {
							setAllOptionsLayoutInvisible();
							setUpTextViewInvisible();
						} else {
							menuNowOptionsLayout.setVisibility(View.GONE);
							menuHistoryOptionsLayout.setVisibility(View.GONE);
							menuTimerOptionsLayout.setVisibility(View.VISIBLE);
							menuTimerOptionsLayout.setClickable(true);
							// Opening the timer panel always resets it to the manage layout,
							// hiding any type chooser left showing from before.
							timerOptionsManageLayout.setVisibility(View.VISIBLE);
							timerOptionsRadioGroup.setVisibility(View.GONE);
							menuStandbyOptionsLayout.setVisibility(View.GONE);
							setUpTextViewVisible();
						}
					} else if (mSelectedMenu == 3) {
						if (menuStandbyOptionsLayout.getVisibility() == View.VISIBLE) {
							setAllOptionsLayoutInvisible();
							setUpTextViewInvisible();
						} else {
							menuNowOptionsLayout.setVisibility(View.GONE);
							menuHistoryOptionsLayout.setVisibility(View.GONE);
							menuTimerOptionsLayout.setVisibility(View.GONE);
							menuStandbyOptionsLayout.setVisibility(View.VISIBLE);
							menuStandbyOptionsLayout.setClickable(true);
							setUpTextViewVisible();
						}
					}
				}
				
			});
			
			// Tab clicks reuse the last indices kept for that tab, so switching back restores the
			// previous units and period without reading RadioUnit.
			menuNowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSelectedMenu != 0) {
						toMenuActivity(0, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
					}
				}
			});
			
			
			menuHistoryLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSelectedMenu != 1) {
						toMenuActivity(1, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
					}
				}
			});
			
			menuTimerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The timer tab always opens its list; standby opens with the unit its options
					// panel marks.
					if (mSelectedMenu != 2) {
						toMenuActivity(2, 0, 0);
					}
				}
			});
			
			menuStandbyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mSelectedMenu != 3) {
						// Standby opens with the last unit picked in its panel, 0 until one is
						// chosen.
						toMenuActivity(3, standbyUnitsRadioSelectedIndex, 0);
					}
				}
			});
			
			// Each now-unit choice sets the index, persists it and reloads the tab. mSelectedMenu
			// is 0 whenever this panel was opened from the right menu button. Choosing cost, for
			// example, stores 1 and sends INTENT_NOW_UNITS_SELECTED=1.
			this.nowOptionsUnitsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					setUpTextViewInvisible();
					if (checkedId == nowOptionsUnitsRadioPower.getId()) {
						nowUnitsRadioSelectedIndex = 0;
						mRadioUnit.putApplianceNowUnitSelected(nowUnitsRadioSelectedIndex);
						toMenuActivity(mSelectedMenu, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
					} else if (checkedId == nowOptionsUnitsRadioCost.getId()) {
						nowUnitsRadioSelectedIndex = 1;
						mRadioUnit.putApplianceNowUnitSelected(nowUnitsRadioSelectedIndex);
						toMenuActivity(mSelectedMenu, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
					} else if (checkedId == nowOptionsUnitsRadioCarbon.getId()) {
						nowUnitsRadioSelectedIndex = 2;
						mRadioUnit.putApplianceNowUnitSelected(nowUnitsRadioSelectedIndex);
						toMenuActivity(mSelectedMenu, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
					}
				}
			});
			
			// Same flow for the now period: yesterday 0, week 1, month 2, year 3, persisted
			// through putApplianceNowConsumptionSelected.
			this.nowOptionsConsumptionRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					setUpTextViewInvisible();
					if (checkedId == nowOptionsConsumptionRadioYesterday.getId()) {
						nowConsumptionRadioSelectedIndex = 0;
						mRadioUnit.putApplianceNowConsumptionSelected(nowConsumptionRadioSelectedIndex);
						toMenuActivity(mSelectedMenu, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
					} else if (checkedId == nowOptionsConsumptionRadioWeek.getId()) {
						nowConsumptionRadioSelectedIndex = 1;
						mRadioUnit.putApplianceNowConsumptionSelected(nowConsumptionRadioSelectedIndex);
						toMenuActivity(mSelectedMenu, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
					} else if (checkedId == nowOptionsConsumptionRadioMonth.getId()) {
						nowConsumptionRadioSelectedIndex = 2;
						mRadioUnit.putApplianceNowConsumptionSelected(nowConsumptionRadioSelectedIndex);
						toMenuActivity(mSelectedMenu, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
					} else if (checkedId == nowOptionsConsumptionRadioYear.getId()) {
						nowConsumptionRadioSelectedIndex = 3;
						mRadioUnit.putApplianceNowConsumptionSelected(nowConsumptionRadioSelectedIndex);
						toMenuActivity(mSelectedMenu, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
					}
				}
			});
			
			// History unit choice: paint this choice green, reset the other two to gray, close the
			// text view, persist the index and reload the tab. Choosing carbon stores 2 and sends
			// INTENT_HISTORY_UNITS_SELECTED=2.
			historyOptionsUnitsRadioPower.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					historyUnitsRadioSelectedIndex = 0;
					historyOptionsUnitsRadioPowerImg.setBackgroundResource(R.drawable.appliance_point_selected);
					historyOptionsUnitsRadioPowerText.setTextColor(getResources().getColor(R.color.green_title));
					setCostChoosable();
					setCarbonChoosable();
					setUpTextViewInvisible();
					mRadioUnit.putApplianceHistoryUnitSelected(historyUnitsRadioSelectedIndex);
					toMenuActivity(mSelectedMenu, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
				}
			});
			
			historyOptionsUnitsRadioCost.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					historyUnitsRadioSelectedIndex = 1;
					historyOptionsUnitsRadioCostImg.setBackgroundResource(R.drawable.appliance_point_selected);
					historyOptionsUnitsRadioCostText.setTextColor(getResources().getColor(R.color.green_title));
					setPowerChoosable();
					setCarbonChoosable();
					setUpTextViewInvisible();
					mRadioUnit.putApplianceHistoryUnitSelected(historyUnitsRadioSelectedIndex);
					toMenuActivity(mSelectedMenu, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
				}
			});
			
			historyOptionsUnitsRadioCarbon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					historyUnitsRadioSelectedIndex = 2;
					historyOptionsUnitsRadioCarbonImg.setBackgroundResource(R.drawable.appliance_point_selected);
					historyOptionsUnitsRadioCarbonText.setTextColor(getResources().getColor(R.color.green_title));
					setPowerChoosable();
					setCostChoosable();
					setUpTextViewInvisible();
					mRadioUnit.putApplianceHistoryUnitSelected(historyUnitsRadioSelectedIndex);
					toMenuActivity(mSelectedMenu, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
				}
			});
			
			// History period choices follow the same pattern with indices yesterday 0, daily 1,
			// weekly 2, monthly 3; each one resets the other three to gray.
			historyOptionsConsumptionRadioYesterday.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					historyConsumptionRadioSelectedIndex = 0;
					historyOptionsConsumptionRadioYesterdayImg.setBackgroundResource(R.drawable.appliance_point_selected);
					historyOptionsConsumptionRadioYesterdayText.setTextColor(getResources().getColor(R.color.green_title));
					setDailyChoosable();
					setWeeklyChoosable();
					setMonthlyChoosable();
					setUpTextViewInvisible();
					mRadioUnit.putApplianceHistoryConsumptionSelected(historyConsumptionRadioSelectedIndex);
					toMenuActivity(mSelectedMenu, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
				}
			});
			
			historyOptionsConsumptionRadioDaily.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					historyConsumptionRadioSelectedIndex = 1;
					historyOptionsConsumptionRadioDailyImg.setBackgroundResource(R.drawable.appliance_point_selected);
					historyOptionsConsumptionRadioDailyText.setTextColor(getResources().getColor(R.color.green_title));
					setYesterdayChoosable();
					setWeeklyChoosable();
					setMonthlyChoosable();
					setUpTextViewInvisible();
					mRadioUnit.putApplianceHistoryConsumptionSelected(historyConsumptionRadioSelectedIndex);
					toMenuActivity(mSelectedMenu, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
				}
			});
			
			historyOptionsConsumptionRadioWeekly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					historyConsumptionRadioSelectedIndex = 2;
					historyOptionsConsumptionRadioWeeklyImg.setBackgroundResource(R.drawable.appliance_point_selected);
					historyOptionsConsumptionRadioWeeklyText.setTextColor(getResources().getColor(R.color.green_title));
					setYesterdayChoosable();
					setDailyChoosable();
					setMonthlyChoosable();
					setUpTextViewInvisible();
					mRadioUnit.putApplianceHistoryConsumptionSelected(historyConsumptionRadioSelectedIndex);
					toMenuActivity(mSelectedMenu, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
				}
			});
			
			historyOptionsConsumptionRadioMonthly.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					historyConsumptionRadioSelectedIndex = 3;
					historyOptionsConsumptionRadioMonthlyImg.setBackgroundResource(R.drawable.appliance_point_selected);
					historyOptionsConsumptionRadioMonthlyText.setTextColor(getResources().getColor(R.color.green_title));
					setYesterdayChoosable();
					setDailyChoosable();
					setWeeklyChoosable();
					setUpTextViewInvisible();
					mRadioUnit.putApplianceHistoryConsumptionSelected(historyConsumptionRadioSelectedIndex);
					toMenuActivity(mSelectedMenu, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
				}
			});
			
			// "Add" switches the timer panel to the type chooser and swaps in timerBtnReturn,
			// whose first branch closes the panel again.
			timerOptionsAddTimerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					timerOptionsManageLayout.setVisibility(View.GONE);
					timerOptionsRadioGroup.setVisibility(View.VISIBLE);
					btnReturn.setVisibility(View.GONE);
					timerBtnReturn.setVisibility(View.VISIBLE);
				}
			});
			
			timerOptionsDeleteTimerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setUpTextViewInvisible();
					// 4 opens the timer list in delete mode
					toMenuActivity(2, 4, 0);
				}
			});
			
			// Each type choice hides the chooser, sends its TASK_ constant as the timer tab's
			// INTENT_TIMER_SELECTED, and unchecks the button so the group shows no choice the next
			// time it opens.
			timerOptionsRadioScheduled.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					timerOptionsRadioGroup.setVisibility(View.GONE);
					setUpTextViewInvisible();
					timerRadioSelectedIndex = ApplianceMenuTimerListActivity.TASK_SCHEDULED;
					timerOptionsRadioScheduled.setChecked(false);
					toMenuActivity(mSelectedMenu, timerRadioSelectedIndex, 0);
				}
			});
			
			timerOptionsRadioRandom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					timerOptionsRadioGroup.setVisibility(View.GONE);
					setUpTextViewInvisible();
					timerRadioSelectedIndex = ApplianceMenuTimerListActivity.TASK_RANDOM;
					timerOptionsRadioRandom.setChecked(false);
					toMenuActivity(mSelectedMenu, timerRadioSelectedIndex, 0);
				}
			});
			
			timerOptionsRadioCountdown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					timerOptionsRadioGroup.setVisibility(View.GONE);
					setUpTextViewInvisible();
					timerRadioSelectedIndex = ApplianceMenuTimerListActivity.TASK_COUNTDOWN;
					timerOptionsRadioCountdown.setChecked(false);
					toMenuActivity(mSelectedMenu, timerRadioSelectedIndex, 0);
				}
			});
			
			// Standby units: cost 0, energy 1, carbon 2. The choice reloads the standby tab but is
			// not saved through RadioUnit.
			this.standbyOptionsUnitsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					setUpTextViewInvisible();
					if (checkedId == standbyOptionsUnitsRadioCost.getId()) {
						standbyUnitsRadioSelectedIndex = 0;
						toMenuActivity(mSelectedMenu, standbyUnitsRadioSelectedIndex, 0);
					} else if (checkedId == standbyOptionsUnitsRadioEnergy.getId()) {
						standbyUnitsRadioSelectedIndex = 1;
						toMenuActivity(mSelectedMenu, standbyUnitsRadioSelectedIndex, 0);
					} else if (checkedId == standbyOptionsUnitsRadioCarbon.getId()) {
						standbyUnitsRadioSelectedIndex = 2;
						toMenuActivity(mSelectedMenu, standbyUnitsRadioSelectedIndex, 0);
					}
				}
			});
			
		}
		
		/**
		 * Also made clickable, because taps on it open the timer type chooser.
		 */
		private void setUpTextViewVisible() {
			upTextView.setVisibility(View.VISIBLE);
			upTextView.setClickable(true);
		}
		
		private void setUpTextViewInvisible() {
			upTextView.setVisibility(View.GONE);
		}
		
		/**
		 * Hides the four options panels; the text view is left as it is, so callers hide it
		 * themselves where needed.
		 */
		private void setAllOptionsLayoutInvisible() {
			menuNowOptionsLayout.setVisibility(View.GONE);
			menuHistoryOptionsLayout.setVisibility(View.GONE);
			menuTimerOptionsLayout.setVisibility(View.GONE);
			menuStandbyOptionsLayout.setVisibility(View.GONE);
		}
		
		/**
		 * Resets the history power choice to its unselected look (un_show_password image, gray
		 * text); the other set*Choosable helpers do the same for their own choice.
		 */
		private void setPowerChoosable() {
			historyOptionsUnitsRadioPowerImg.setBackgroundResource(R.drawable.un_show_password);
			historyOptionsUnitsRadioPowerText.setTextColor(getResources().getColor(R.color.text_gray_color));
		}
		
		private void setCostChoosable() {
			historyOptionsUnitsRadioCostImg.setBackgroundResource(R.drawable.un_show_password);
			historyOptionsUnitsRadioCostText.setTextColor(getResources().getColor(R.color.text_gray_color));
		}
		
		private void setCarbonChoosable() {
			historyOptionsUnitsRadioCarbonImg.setBackgroundResource(R.drawable.un_show_password);
			historyOptionsUnitsRadioCarbonText.setTextColor(getResources().getColor(R.color.text_gray_color));
		}
		
		private void setYesterdayChoosable() {
			historyOptionsConsumptionRadioYesterdayImg.setBackgroundResource(R.drawable.un_show_password);
			historyOptionsConsumptionRadioYesterdayText.setTextColor(getResources().getColor(R.color.text_gray_color));
		}
		
		private void setDailyChoosable() {
			historyOptionsConsumptionRadioDailyImg.setBackgroundResource(R.drawable.un_show_password);
			historyOptionsConsumptionRadioDailyText.setTextColor(getResources().getColor(R.color.text_gray_color));
		}
		
		private void setWeeklyChoosable() {
			historyOptionsConsumptionRadioWeeklyImg.setBackgroundResource(R.drawable.un_show_password);
			historyOptionsConsumptionRadioWeeklyText.setTextColor(getResources().getColor(R.color.text_gray_color));
		}
		
		private void setMonthlyChoosable() {
			historyOptionsConsumptionRadioMonthlyImg.setBackgroundResource(R.drawable.un_show_password);
			historyOptionsConsumptionRadioMonthlyText.setTextColor(getResources().getColor(R.color.text_gray_color));
		}
		
		/**
		 * Builds the intent for one tab and hands it to switchActivity. radioOneId is the units or
		 * timer index and radioTwoId the period index; only the now and history tabs read
		 * radioTwoId. Each tab shows the right menu button.
		 */
		private void toMenuActivity(int selectMenu, int radioOneId, int radioTwoId){
			Intent intent = new Intent();
			// Extra names differ per tab: now and history get units and consumption extras, timer
			// gets INTENT_TIMER_SELECTED, and standby gets INTENT_STANDBY_UNITS_SELECTED.
			switch (selectMenu) {
			case 0:
				setRightMenuBtnVisible();
				intent.setClass(this, ApplianceMenuNowActivity.class);
				intent.putExtra("INTENT_NOW_UNITS_SELECTED", radioOneId);
				intent.putExtra("INTENT_NOW_CONSUMPTION_SELECTED", radioTwoId);
				switchActivity(intent, selectMenu);
				break;
			case 1:
				setRightMenuBtnVisible();
				intent.setClass(this, ApplianceMenuHistoryActivity.class);
				intent.putExtra("INTENT_HISTORY_UNITS_SELECTED", radioOneId);
				intent.putExtra("INTENT_HISTORY_CONSUMPTION_SELECTED", radioTwoId);
				switchActivity(intent, selectMenu);
				break;
				
			case 2:
				setRightMenuBtnVisible();
				intent.setClass(this, ApplianceMenuTimerListActivity.class);
				intent.putExtra("INTENT_TIMER_SELECTED", radioOneId);
				switchActivity(intent, selectMenu);
				break;
			
			case 3:
				setRightMenuBtnVisible();
				intent.setClass(this, ApplianceMenuStandbyActivity.class);
				intent.putExtra("INTENT_STANDBY_UNITS_SELECTED", radioOneId);
				switchActivity(intent, selectMenu);
				break;
			// A selectMenu outside 0 to 3 starts nothing and leaves mSelectedMenu and the flipper
			// unchanged.
			default:
				break;
			}
		}
		
		/**
		 * Repaints the tab bar only on a real tab change, but always closes the panels and reloads
		 * the content, so an option change on the same tab still refreshes it.
		 */
		public void switchActivity(Intent intent, int selectMenu) {
			if (mSelectedMenu != selectMenu) {
				mSelectedMenu = selectMenu;
				setSelectedMenu(selectMenu);
			}
			setAllOptionsLayoutInvisible();
			// The embedded activity is keyed by its tab index as a string, so each tab has one
			// slot in the local activity manager and starting it again targets that same slot.
			View view = getLocalActivityManager().startActivity(String.valueOf(selectMenu), intent).getDecorView();
			// Clearing first keeps the flipper at a single child, so showNext has only that child
			// to display.
			mBody.removeAllViews();
			mBody.addView(view);
			mBody.showNext();
		}
		
		/**
		 * Paints each of the four tab entries checked or normal by comparing it with selectMenu;
		 * any value outside 0 to 3 leaves all four normal.
		 */
		private void setSelectedMenu(int selectMenu) {
			if (selectMenu == 0) {
				menuNowImg.setBackgroundResource(R.drawable.appliance_now_checked);
				menuNowText.setTextColor(getResources().getColor(R.color.green_menu_text));
			} else {
				menuNowImg.setBackgroundResource(R.drawable.appliance_now_nomal);
				menuNowText.setTextColor(getResources().getColor(R.color.text_gray_color));
			}
			if (1 == selectMenu) {
				menuHistoryImg.setBackgroundResource(R.drawable.appliance_history_checked);
				menuHistoryText.setTextColor(getResources().getColor(R.color.green_menu_text));
			} else {
				menuHistoryImg.setBackgroundResource(R.drawable.appliance_history_nomal);
				menuHistoryText.setTextColor(getResources().getColor(R.color.text_gray_color));
			}
			if (2 == selectMenu) {
				menuTimerImg.setBackgroundResource(R.drawable.appliance_timer_checked);
				menuTimerText.setTextColor(getResources().getColor(R.color.green_menu_text));
			} else {
				menuTimerImg.setBackgroundResource(R.drawable.appliance_timer_nomal);
				menuTimerText.setTextColor(getResources().getColor(R.color.text_gray_color));
			}
			if (3 == selectMenu) {
				menuStandbyImg.setBackgroundResource(R.drawable.appliance_standby_checked);
				menuStandbyText.setTextColor(getResources().getColor(R.color.green_menu_text));
			} else {
				menuStandbyImg.setBackgroundResource(R.drawable.appliance_standby_nomal);
				menuStandbyText.setTextColor(getResources().getColor(R.color.text_gray_color));
			}

		}
		
		/**
		 * Opens the timer panel straight at the type chooser rather than the manage layout, and
		 * shows the clickable text view so a tap can close it again.
		 */
		public static void setMenuTimerOptionsLayoutVisible() {
			menuTimerOptionsLayout.setVisibility(View.VISIBLE);
			timerOptionsManageLayout.setVisibility(View.GONE);
			timerOptionsRadioGroup.setVisibility(View.VISIBLE);
			upTextView.setVisibility(View.VISIBLE);
			upTextView.setClickable(true);
		}
		
		/**
		 * Visibility toggles for the back buttons; the return listeners above swap btnReturn with
		 * the matching tab's back button.
		 */
		public static void setStandbyBtnReturnVisible() {
			standbyBtnReturn.setVisibility(View.VISIBLE);
		}
		
		public static void setStandbyBtnReturnInVisible() {
			standbyBtnReturn.setVisibility(View.GONE);
		}

		
		public static void setTitleBtnReturnInvisible() {
			btnReturn.setVisibility(View.GONE);
		}
		
		public static void setTitleBtnReturnVisible() {
			btnReturn.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Shows the timer back button; the timerBtnReturn listener above hides it again when it
		 * steps back to the timer list or closes the timer panel.
		 */
		public static void setTimerBtnReturnVisible() {
			timerBtnReturn.setVisibility(View.VISIBLE);
		}
		
		public static void setTimerBtnReturnInvisible() {
			timerBtnReturn.setVisibility(View.GONE);
		}
		
		/**
		 * Hides the right menu button; toMenuActivity shows it again on the next tab load.
		 */
		public static void setRightMenuBtnInvisible() {
			btnRightMenu.setVisibility(View.GONE);
		}
		
		public static void setRightMenuBtnVisible() {
			btnRightMenu.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Enables the now, history and timer tabs; the standby tab is never disabled by the pair
		 * of methods here.
		 */
		public static void setNowHistoryTimerLayoutEnable() {
			menuNowLayout.setEnabled(true);
			menuHistoryLayout.setEnabled(true);
			menuTimerLayout.setEnabled(true);
		}
		
		/**
		 * Disables the now, history and timer tabs, so their click listeners stop firing until
		 * setNowHistoryTimerLayoutEnable runs, which the main return button also does.
		 */
		public static void setNowHistoryTimerLayoutUnEnable() {
			menuNowLayout.setEnabled(false);
			menuHistoryLayout.setEnabled(false);
			menuTimerLayout.setEnabled(false);
		}
	}
