/*
 * Shows one appliance group on two tabs, Now and History, and embeds the matching child activity's
 * view in the ViewFlipper below the tab bar. Each tab has an options panel, opened from
 * btnRightMenu, that picks a units index and a consumption-period index. The choices are stored
 * through mRadioUnit and sent as intent extras each time the child is started again. Control runs
 * from onCreate through findView and setListener to initData. initData loads the stored indices,
 * refreshes the header in init and calls toMenuActivity, which hands the intent to switchActivity.
 * mSelectedMenu (0 Now, 1 History) and the four index fields are shared by every handler, and
 * onNewIntent repeats initData.
 */
package com.caltavia.rmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.RadioUnit;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.db.data.GroupData;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.view.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoActivity extends BaseActivity {

	/**
	 * Read from the launching intent only once, in onCreate. Only its name is used, as the title,
	 * so a later onNewIntent keeps the first group's name.
	 */
	private GroupData groupData;

	/**
	 * Overlay raised while an options panel is open. setUpTextViewVisible and
	 * setUpTextViewInvisible are the only places that change its visibility.
	 */
	private TextView upTextView;
	private Button btnReturn;
	private Button btnRightMenu;
	private TextView titleTextView;
	private TextView sizeTextView;
	private LinearLayout menuNowLayout;
	private LinearLayout menuHistoryLayout;
	private ImageView menuNowImg;
	private TextView menuNowText;
	private ImageView menuHistoryImg;
	private TextView menuHistoryText;
	/**
	 * btnRightMenu shows one of these two panels and sets the other to GONE. switchActivity and
	 * the overlay tap close both.
	 */
	private LinearLayout menuNowOptionsLayout;
	private LinearLayout menuHistoryOptionsLayout;
	/**
	 * The Now options are real RadioButtons, whose checked state shows the choice. The History
	 * options further down are plain layouts whose image and text colour are repainted by hand.
	 */
	private RadioButton nowOptionsUnitsRadioPower;
	private RadioButton nowOptionsUnitsRadioCost;
	private RadioButton nowOptionsUnitsRadioCarbon;
	private RadioButton nowOptionsConsumptionRadioYesterday;
	private RadioButton nowOptionsConsumptionRadioWeek;
	private RadioButton nowOptionsConsumptionRadioMonth;
	private RadioButton nowOptionsConsumptionRadioYear;
	/**
	 * Each History option is a clickable row with an image and a text. The chosen row gets
	 * group_point_selected and red_title, and the rows reset by the ...Choosable helpers get
	 * un_show_password and text_gray_color.
	 */
	private LinearLayout historyOptionsUnitsRadioPower;
	private ImageView historyOptionsUnitsRadioPowerImg;
	private LinearLayout historyOptionsUnitsRadioCost;
	private ImageView historyOptionsUnitsRadioCostImg;
	private TextView historyOptionsUnitsRadioPowerText;
	private TextView historyOptionsUnitsRadioCostText;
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
	private LinearLayout historyOptionsUnitsRadioCarbon;
	private ImageView historyOptionsUnitsRadioCarbonImg;
	private TextView historyOptionsUnitsRadioCarbonText;
    /**
     * After switchActivity runs, its only child is the decor view of the current tab's child
     * activity.
     */
    private ViewFlipper mBody;
    
    /**
     * Used only to read the currency once in onCreate.
     */
    private SettingUnit mSettingUnit;
    /**
     * Holds the four selections. initData, init and initCheckedRadio read them back, and the
     * option handlers write them.
     */
    private RadioUnit mRadioUnit;
    /**
     * Inserted into both cost labels by init. It is not reread on onNewIntent.
     */
    private String currency;
    /**
     * Local copy of CaltaviaApplication.mGroupDeviceList, refilled on every init and used only for
     * the appliance count.
     */
    private List<ManageDevice> mGroupDeviceList = new ArrayList<ManageDevice>();
    /**
     * 0 is the Now tab and 1 is the History tab. Only switchActivity changes it, and its start
     * value of 0 makes the first display the Now tab.
     */
    private int mSelectedMenu = 0;
    /**
     * Units index 0 power, 1 cost, 2 carbon. The consumption index on the next line is 0
     * yesterday, 1 week, 2 month, 3 year.
     */
    private int nowUnitsRadioSelectedIndex;
    private int nowConsumptionRadioSelectedIndex;
    /**
     * Units index 0 power, 1 cost, 2 carbon. The consumption index on the next line is 0
     * yesterday, 1 daily, 2 weekly, 3 monthly.
     */
    private int historyUnitsRadioSelectedIndex;
    private int historyConsumptionRadioSelectedIndex;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findView looks up widgets. findView must also run before
		// setListener and initData, which dereference those fields.
		setContentView(R.layout.group_info_layout);
		groupData = (GroupData) getIntent().getSerializableExtra("groupData");
		mSettingUnit = new SettingUnit(this);
		// Must exist before initData, which reads the stored selections from it.
		mRadioUnit = new RadioUnit(this);
		currency = mSettingUnit.getCurrencyValue();
		findView();
		setListener();
        // Ends by starting the current tab's child activity and placing its view in mBody.
        initData(getIntent());
	}
	
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Repeats the whole refresh: selections, labels, device count and child view. groupData
        // and currency keep the values read in onCreate.
        initData(intent);
    }
    
    /**
     * Order matters here. The Now indices are read first and the History indices at the end of
     * init, so all four fields hold stored values before toMenuActivity sends two of them.
     */
    private void initData(Intent intent) {
    	// get group appliance now activity Menu's select status
        nowUnitsRadioSelectedIndex = mRadioUnit.getGroupNowUnitSelected();
        nowConsumptionRadioSelectedIndex = mRadioUnit.getGroupNowConsumptionSelected();
        init();
        // This reuses the current tab with its own indices, which init reloads for History.
        if (mSelectedMenu == 1) {
            toMenuActivity(mSelectedMenu, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
        } else {
            toMenuActivity(mSelectedMenu, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
        }
    }
    
    /**
     * Runs again on every onNewIntent, so each step here must be safe to repeat.
     */
    private void init() {
    	titleTextView.setText(groupData.getName());
    	// options_cost is used as a format string with currency as its argument. The Now and
    	// History cost labels get the same text.
    	nowOptionsUnitsRadioCost.setText(String.format(getString(R.string.options_cost), currency));
        historyOptionsUnitsRadioCostText.setText(String.format(getString(R.string.options_cost), currency));
        // clear comes before addAll so that a repeated init replaces the copied entries instead of
        // appending the global list a second time.
        mGroupDeviceList.clear();
        mGroupDeviceList.addAll(CaltaviaApplication.mGroupDeviceList);
        // Only counts above one take the plural string. For example, 3 gives "3 " plus appliances,
        // while 1 and 0 give "1 " and "0 " plus appliance.
        if (mGroupDeviceList.size() > 1) {
            sizeTextView.setText(mGroupDeviceList.size() + " " + getString(R.string.appliances));
        } else {
            sizeTextView.setText(mGroupDeviceList.size() + " " + getString(R.string.appliance));
        }
        // switchActivity only repaints the tabs when mSelectedMenu changes, and mSelectedMenu
        // starts at 0, so the first call for the Now tab skips setSelectedMenu. This line is what
        // marks the current tab (the Now tab on first display).
        setSelectedMenu(mSelectedMenu);
        // Reads mRadioUnit directly, so it does not depend on the History index fields set just
        // after it.
        initCheckedRadio();
        // The History indices are reloaded here. initData needs them only when mSelectedMenu is 1.
        historyUnitsRadioSelectedIndex = mRadioUnit.getGroupHistoryUnitSelected();
        historyConsumptionRadioSelectedIndex = mRadioUnit.getGroupHistoryConsumptionSelected();
    }
    
    /**
     * Marks the stored choice in each of the four groups. A stored value outside the listed cases
     * marks nothing in that group. Only the chosen History row is painted here; the other rows
     * keep whatever look they already had.
     */
    private void initCheckedRadio() {
        switch (mRadioUnit.getGroupNowUnitSelected()) {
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
        switch (mRadioUnit.getGroupNowConsumptionSelected()) {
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
        switch (mRadioUnit.getGroupHistoryUnitSelected()) {
        case 0:
            historyOptionsUnitsRadioPowerImg.setBackgroundResource(R.drawable.group_point_selected);
            historyOptionsUnitsRadioPowerText.setTextColor(getResources().getColor(R.color.red_title));
            break;
        case 1:
            historyOptionsUnitsRadioCostImg.setBackgroundResource(R.drawable.group_point_selected);
            historyOptionsUnitsRadioCostText.setTextColor(getResources().getColor(R.color.red_title));
            break;
        case 2:
            historyOptionsUnitsRadioCarbonImg.setBackgroundResource(R.drawable.group_point_selected);
            historyOptionsUnitsRadioCarbonText.setTextColor(getResources().getColor(R.color.red_title));
        // Without a break here, case 2 runs on into default, which only breaks, so the effect is
        // the same as a break.
        default:
            break;
        }
        switch (mRadioUnit.getGroupHistoryConsumptionSelected()) {
        case 0:
            historyOptionsConsumptionRadioYesterdayImg.setBackgroundResource(R.drawable.group_point_selected);
            historyOptionsConsumptionRadioYesterdayText.setTextColor(getResources().getColor(R.color.red_title));
            break;
        case 1:
            historyOptionsConsumptionRadioDailyImg.setBackgroundResource(R.drawable.group_point_selected);
            historyOptionsConsumptionRadioDailyText.setTextColor(getResources().getColor(R.color.red_title));
            break;
        case 2:
            historyOptionsConsumptionRadioWeeklyImg.setBackgroundResource(R.drawable.group_point_selected);
            historyOptionsConsumptionRadioWeeklyText.setTextColor(getResources().getColor(R.color.red_title));
            break;
        case 3:
            historyOptionsConsumptionRadioMonthlyImg.setBackgroundResource(R.drawable.group_point_selected);
            historyOptionsConsumptionRadioMonthlyText.setTextColor(getResources().getColor(R.color.red_title));
            break;
        default:
            break;
        }
    }

	/**
	 * Each cast must match the widget type in group_info_layout. The History options are fetched
	 * as a row LinearLayout plus its ImageView and TextView.
	 */
	private void findView() {
		upTextView = (TextView) findViewById(R.id.group_info_up_textview);
		btnReturn = (Button) findViewById(R.id.btn_return);
		btnRightMenu = (Button) findViewById(R.id.btn_right_menu);
		titleTextView = (TextView) findViewById(R.id.title);
		sizeTextView = (TextView) findViewById(R.id.size);
		menuNowLayout = (LinearLayout) findViewById(R.id.group_menu_now_layout);
		menuHistoryLayout = (LinearLayout) findViewById(R.id.group_menu_history_layout);
		menuNowImg = (ImageView) findViewById(R.id.group_menu_now_img);
		menuNowText = (TextView) findViewById(R.id.group_menu_now_text);
		menuHistoryImg = (ImageView) findViewById(R.id.group_menu_history_img);
		menuHistoryText = (TextView) findViewById(R.id.group_menu_history_text);
		menuNowOptionsLayout = (LinearLayout) findViewById(R.id.group_now_options_set);
		menuHistoryOptionsLayout = (LinearLayout) findViewById(R.id.group_history_options_set);
		nowOptionsUnitsRadioPower = (RadioButton) findViewById(R.id.now_options_units_radio_power);
		nowOptionsUnitsRadioCost = (RadioButton) findViewById(R.id.now_options_units_radio_cost);
		nowOptionsUnitsRadioCarbon = (RadioButton) findViewById(R.id.now_options_units_radio_carbon);
		nowOptionsConsumptionRadioYesterday = (RadioButton) findViewById(R.id.now_options_consumption_radio_yesterday);
		nowOptionsConsumptionRadioWeek = (RadioButton) findViewById(R.id.now_options_consumption_radio_week);
		nowOptionsConsumptionRadioMonth = (RadioButton) findViewById(R.id.now_options_consumption_radio_month);
		nowOptionsConsumptionRadioYear = (RadioButton) findViewById(R.id.now_options_consumption_radio_year);
		historyOptionsUnitsRadioPower = (LinearLayout) findViewById(R.id.history_options_units_radio_power);
		historyOptionsUnitsRadioPowerImg = (ImageView) findViewById(R.id.history_options_units_radio_power_img);
		historyOptionsUnitsRadioPowerText = (TextView) findViewById(R.id.history_options_units_radio_power_text);
		historyOptionsUnitsRadioCost = (LinearLayout) findViewById(R.id.history_options_units_radio_cost);
		historyOptionsUnitsRadioCostImg = (ImageView) findViewById(R.id.history_options_units_radio_cost_img);
		historyOptionsUnitsRadioCostText = (TextView) findViewById(R.id.history_options_units_radio_cost_text);
		historyOptionsUnitsRadioCarbon = (LinearLayout) findViewById(R.id.history_options_units_radio_carbon);
		historyOptionsUnitsRadioCarbonImg = (ImageView) findViewById(R.id.history_options_units_radio_carbon_img);
		historyOptionsUnitsRadioCarbonText = (TextView) findViewById(R.id.history_options_units_radio_carbon_text);
		historyOptionsConsumptionRadioYesterday = (LinearLayout) findViewById(R.id.history_options_consumption_radio_yesterday);
		historyOptionsConsumptionRadioYesterdayImg = (ImageView) findViewById(R.id.history_options_consumption_radio_yesterday_img);
		historyOptionsConsumptionRadioYesterdayText = (TextView) findViewById(R.id.history_options_consumption_radio_yesterday_text);
		historyOptionsConsumptionRadioDaily = (LinearLayout) findViewById(R.id.history_options_consumption_radio_daily);
		historyOptionsConsumptionRadioDailyImg = (ImageView) findViewById(R.id.history_options_consumption_radio_daily_img);
		historyOptionsConsumptionRadioDailyText = (TextView) findViewById(R.id.history_options_consumption_radio_daily_text);
		historyOptionsConsumptionRadioWeekly = (LinearLayout) findViewById(R.id.history_options_consumption_radio_weekly);
		historyOptionsConsumptionRadioWeeklyImg = (ImageView) findViewById(R.id.history_options_consumption_radio_weekly_img);
		historyOptionsConsumptionRadioWeeklyText = (TextView) findViewById(R.id.history_options_consumption_radio_weekly_text);
		historyOptionsConsumptionRadioMonthly = (LinearLayout) findViewById(R.id.history_options_consumption_radio_monthly);
		historyOptionsConsumptionRadioMonthlyImg = (ImageView) findViewById(R.id.history_options_consumption_radio_monthly_img);
		historyOptionsConsumptionRadioMonthlyText = (TextView) findViewById(R.id.history_options_consumption_radio_monthly_text);
		mBody = (ViewFlipper) findViewById(R.id.body);
	}

	/**
	 * Every units and consumption handler ends in toMenuActivity. That call restarts the child
	 * view with the new indices and, through switchActivity, closes any open panel.
	 */
	private void setListener() {
		// upTextView is shown as an overlay while an options panel is open. Tapping it closes both
		// panels and hides the overlay itself.
		upTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAllOptionsLayoutInvisible();
				setUpTextViewInvisible();
			}
		});
		
		btnReturn.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				GroupInfoActivity.this.finish();
			}
		});
		
		// Toggles the current tab's panel. A tap while that panel is open closes both panels and
		// the overlay. Otherwise the tap shows this tab's panel, hides the other and raises the
		// overlay. If mSelectedMenu is neither 0 nor 1, nothing happens.
		btnRightMenu.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void doOnClick(View v) {
				if (mSelectedMenu == 0) {
					if (menuNowOptionsLayout.getVisibility() == View.VISIBLE) {
						setAllOptionsLayoutInvisible();
						setUpTextViewInvisible();
					} else {
						menuNowOptionsLayout.setVisibility(View.VISIBLE);
						// Making the panel clickable lets it consume taps on itself, so they do
						// not pass to views behind it.
						menuNowOptionsLayout.setClickable(true);
						menuHistoryOptionsLayout.setVisibility(View.GONE);
						setUpTextViewVisible();
					}
				} else if (mSelectedMenu == 1) {
					if (menuHistoryOptionsLayout.getVisibility() == View.VISIBLE) {
						setAllOptionsLayoutInvisible();
						setUpTextViewInvisible();
					} else {
						menuNowOptionsLayout.setVisibility(View.GONE);
						menuHistoryOptionsLayout.setVisibility(View.VISIBLE);
						menuHistoryOptionsLayout.setClickable(true);
						setUpTextViewVisible();
					}
				}
			}
		});
		
		menuNowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skips the reload when Now is already shown. On a switch it passes the Now
				// indices kept in the fields, not History's.
				if (mSelectedMenu != 0) {
					toMenuActivity(0, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
				}
			}
		});
		
		menuHistoryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same guard for History. It passes the History indices loaded by init or set by
				// the History handlers.
				if (mSelectedMenu != 1) {
					toMenuActivity(1, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
				}
			}
		});
		
		// Clicking a RadioButton leaves it checked, so this body runs on every tap, including a
		// tap on the option already chosen, which reloads the child view.
		nowOptionsUnitsRadioPower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nowOptionsUnitsRadioPower.isChecked()) {
					setUpTextViewInvisible();
					nowUnitsRadioSelectedIndex = 0;
	                mRadioUnit.putGroupNowUnitSelected(nowUnitsRadioSelectedIndex);
					// Passes mSelectedMenu, which is 0 here because btnRightMenu opens the Now
					// panel only while mSelectedMenu is 0.
					toMenuActivity(mSelectedMenu, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
				}
			}
		});
		
		nowOptionsUnitsRadioCost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nowOptionsUnitsRadioCost.isChecked()) {
					setUpTextViewInvisible();
					nowUnitsRadioSelectedIndex = 1;
	                mRadioUnit.putGroupNowUnitSelected(nowUnitsRadioSelectedIndex);
	                toMenuActivity(mSelectedMenu, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
				}
			}
		});
		
		nowOptionsUnitsRadioCarbon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (nowOptionsUnitsRadioCarbon.isChecked()) {
            		setUpTextViewInvisible();
                    nowUnitsRadioSelectedIndex = 2;
                    mRadioUnit.putGroupNowUnitSelected(nowUnitsRadioSelectedIndex);
                    toMenuActivity(mSelectedMenu, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
            	}
            }
        });
		
		// Each consumption handler stores its index (Yesterday 0, Week 1, Month 2, Year 3) and
		// reloads with the unchanged units index.
		nowOptionsConsumptionRadioYesterday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nowOptionsConsumptionRadioYesterday.isChecked()) {
					setUpTextViewInvisible();
					nowConsumptionRadioSelectedIndex = 0;
					mRadioUnit.putGroupNowConsumptionSelected(nowConsumptionRadioSelectedIndex);
					toMenuActivity(mSelectedMenu, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
				}
			}
		});
		
		nowOptionsConsumptionRadioWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nowOptionsConsumptionRadioWeek.isChecked()) {
					setUpTextViewInvisible();
					nowConsumptionRadioSelectedIndex = 1;
					mRadioUnit.putGroupNowConsumptionSelected(nowConsumptionRadioSelectedIndex);
					toMenuActivity(mSelectedMenu, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
				}
			}
		});
		
		nowOptionsConsumptionRadioMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nowOptionsConsumptionRadioMonth.isChecked()) {
					setUpTextViewInvisible();
					nowConsumptionRadioSelectedIndex = 2;
					mRadioUnit.putGroupNowConsumptionSelected(nowConsumptionRadioSelectedIndex);
					toMenuActivity(mSelectedMenu, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
				}
			}
		});
		
		nowOptionsConsumptionRadioYear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nowOptionsConsumptionRadioYear.isChecked()) {
					setUpTextViewInvisible();
					nowConsumptionRadioSelectedIndex = 3;
					mRadioUnit.putGroupNowConsumptionSelected(nowConsumptionRadioSelectedIndex);
					toMenuActivity(mSelectedMenu, nowUnitsRadioSelectedIndex, nowConsumptionRadioSelectedIndex);
				}
			}
		});
		
		// Paints this row as chosen and resets the other two units rows, so after the tap exactly
		// one units row is red. It then hides the overlay, stores the index and reloads.
		historyOptionsUnitsRadioPower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				historyUnitsRadioSelectedIndex = 0;
				historyOptionsUnitsRadioPowerImg.setBackgroundResource(R.drawable.group_point_selected);
				historyOptionsUnitsRadioPowerText.setTextColor(getResources().getColor(R.color.red_title));
				setCostChoosable();
				setCarbonChoosable();
				setUpTextViewInvisible();
				// Stored before the reload so that a later initData, which rereads mRadioUnit,
				// restores this choice.
				mRadioUnit.putGroupHistoryUnitSelected(historyUnitsRadioSelectedIndex);
				toMenuActivity(mSelectedMenu, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
			}
		});
		
		historyOptionsUnitsRadioCost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				historyUnitsRadioSelectedIndex = 1;
				historyOptionsUnitsRadioCostImg.setBackgroundResource(R.drawable.group_point_selected);
				historyOptionsUnitsRadioCostText.setTextColor(getResources().getColor(R.color.red_title));
				setCarbonChoosable();
				setPowerChoosable();
				setUpTextViewInvisible();
				mRadioUnit.putGroupHistoryUnitSelected(historyUnitsRadioSelectedIndex);
				toMenuActivity(mSelectedMenu, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
			}
		});
		
		historyOptionsUnitsRadioCarbon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyUnitsRadioSelectedIndex = 2;
                historyOptionsUnitsRadioCarbonImg.setBackgroundResource(R.drawable.group_point_selected);
                historyOptionsUnitsRadioCarbonText.setTextColor(getResources().getColor(R.color.red_title));
                setCostChoosable();
                setPowerChoosable();
                setUpTextViewInvisible();
                mRadioUnit.putGroupHistoryUnitSelected(historyUnitsRadioSelectedIndex);
                toMenuActivity(mSelectedMenu, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
            }
        });
		
		// The consumption rows map Yesterday 0, Daily 1, Weekly 2, Monthly 3. Each handler paints
		// its own row and resets the other three.
		historyOptionsConsumptionRadioYesterday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				historyConsumptionRadioSelectedIndex = 0;
				historyOptionsConsumptionRadioYesterdayImg.setBackgroundResource(R.drawable.group_point_selected);
				historyOptionsConsumptionRadioYesterdayText.setTextColor(getResources().getColor(R.color.red_title));
				setDailyChoosable();
				setWeeklyChoosable();
				setMonthlyChoosable();
				setUpTextViewInvisible();
				mRadioUnit.putGroupHistoryConsumptionSelected(historyConsumptionRadioSelectedIndex);
				toMenuActivity(mSelectedMenu, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
			}
		});
		
		historyOptionsConsumptionRadioDaily.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				historyConsumptionRadioSelectedIndex = 1;
				historyOptionsConsumptionRadioDailyImg.setBackgroundResource(R.drawable.group_point_selected);
				historyOptionsConsumptionRadioDailyText.setTextColor(getResources().getColor(R.color.red_title));
				setYesterdayChoosable();
				setWeeklyChoosable();
				setMonthlyChoosable();
				setUpTextViewInvisible();
				mRadioUnit.putGroupHistoryConsumptionSelected(historyConsumptionRadioSelectedIndex);
				toMenuActivity(mSelectedMenu, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
			}
		});
		
		historyOptionsConsumptionRadioWeekly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				historyConsumptionRadioSelectedIndex = 2;
				historyOptionsConsumptionRadioWeeklyImg.setBackgroundResource(R.drawable.group_point_selected);
				historyOptionsConsumptionRadioWeeklyText.setTextColor(getResources().getColor(R.color.red_title));
				setYesterdayChoosable();
				setDailyChoosable();
				setMonthlyChoosable();
				setUpTextViewInvisible();
				mRadioUnit.putGroupHistoryConsumptionSelected(historyConsumptionRadioSelectedIndex);
				toMenuActivity(mSelectedMenu, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
			}
		});
		
		historyOptionsConsumptionRadioMonthly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				historyConsumptionRadioSelectedIndex = 3;
				historyOptionsConsumptionRadioMonthlyImg.setBackgroundResource(R.drawable.group_point_selected);
				historyOptionsConsumptionRadioMonthlyText.setTextColor(getResources().getColor(R.color.red_title));
				setYesterdayChoosable();
				setDailyChoosable();
				setWeeklyChoosable();
				setUpTextViewInvisible();
				mRadioUnit.putGroupHistoryConsumptionSelected(historyConsumptionRadioSelectedIndex);
				toMenuActivity(mSelectedMenu, historyUnitsRadioSelectedIndex, historyConsumptionRadioSelectedIndex);
			}
		});
	}

	/**
	 * Made clickable so that taps reach the listener set in setListener, which closes the panels.
	 */
	private void setUpTextViewVisible() {
		upTextView.setVisibility(View.VISIBLE);
		upTextView.setClickable(true);
	}

	/**
	 * GONE rather than INVISIBLE, so the overlay takes no space and receives no taps until it is
	 * shown again.
	 */
	private void setUpTextViewInvisible() {
		upTextView.setVisibility(View.GONE);
	}

	/**
	 * Paints one History row as not chosen. Each selection handler calls these helpers for every
	 * row in its group except the tapped one.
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
     * The units index and the consumption index are sent under extra keys
     * that differ per tab. A selectMenu other than 0 or 1 starts nothing and leaves the screen
     * unchanged.
     */
    private void toMenuActivity(int selectMenu, int unitsIndex, int consumptionIndex) {
        // The component and the extra keys are chosen per tab. An intent left without a component
        // never reaches switchActivity.
        Intent intent = new Intent();
        switch (selectMenu) {
        case 0:
            intent.setClass(this, GroupMenuNowActivity.class);
            intent.putExtra("INTENT_NOW_UNITS_SELECTED", unitsIndex);
            intent.putExtra("INTENT_NOW_CONSUMPTION_SELECTED", consumptionIndex);
            // switchActivity is called inside each case, so the default case neither changes
            // mSelectedMenu nor clears mBody.
            switchActivity(intent, selectMenu);
            break;
        case 1:
            intent.setClass(this, GroupMenuHistoryActivity.class);
            intent.putExtra("INTENT_HISTORY_UNITS_SELECTED", unitsIndex);
            intent.putExtra("INTENT_HISTORY_CONSUMPTION_SELECTED", consumptionIndex);
            switchActivity(intent, selectMenu);
            break;
        default:
            break;
        }
    }
    
    /**
     * Updates the tab state, closes the panels and then embeds the child activity. The child is
     * started through the local activity manager under the id "0" for Now or "1" for History.
     */
    public void switchActivity(Intent intent, int selectMenu) {
        if (mSelectedMenu != selectMenu) {
            mSelectedMenu = selectMenu;
            setSelectedMenu(selectMenu);
        }
        // This is what hides an open panel after an option tap. The overlay is hidden by the
        // handlers themselves.
        setAllOptionsLayoutInvisible();
        View view = getLocalActivityManager().startActivity(String.valueOf(selectMenu), intent).getDecorView();
        // removeAllViews followed by addView leaves exactly one child. With one child, showNext
        // wraps back to index 0, so the added view is the one displayed.
        mBody.removeAllViews();
        mBody.addView(view);
        mBody.showNext();
    }
	
    /**
     * 0 highlights Now and greys History, 1 does the reverse, and any other value greys both. The
     * two checks are independent, so each tab always ends up with one of its two looks.
     */
    private void setSelectedMenu(int selectMenu) {
        if (selectMenu == 0) {
            menuNowImg.setBackgroundResource(R.drawable.group_now_checked);
            menuNowText.setTextColor(getResources().getColor(R.color.red_menu_text));
        } else {
            menuNowImg.setBackgroundResource(R.drawable.appliance_now_nomal);
            menuNowText.setTextColor(getResources().getColor(R.color.text_gray_color));
        }
        if (1 == selectMenu) {
            menuHistoryImg.setBackgroundResource(R.drawable.group_history_checked);
            menuHistoryText.setTextColor(getResources().getColor(R.color.red_menu_text));
        } else {
            menuHistoryImg.setBackgroundResource(R.drawable.appliance_history_nomal);
            menuHistoryText.setTextColor(getResources().getColor(R.color.text_gray_color));
        }
    }
    
    /**
     * Hides both panels but leaves upTextView unchanged. Callers that also want the overlay gone
     * call setUpTextViewInvisible themselves. The null checks skip a panel that findViewById did
     * not find.
     */
    private void setAllOptionsLayoutInvisible() {
        if (menuNowOptionsLayout != null) {
            if (menuNowOptionsLayout.getVisibility() == View.VISIBLE) {
                menuNowOptionsLayout.setVisibility(View.GONE);
            }
        }
        if (menuHistoryOptionsLayout != null) {
            if (menuHistoryOptionsLayout.getVisibility() == View.VISIBLE) {
                menuHistoryOptionsLayout.setVisibility(View.GONE);
            }
        }
    }
}
