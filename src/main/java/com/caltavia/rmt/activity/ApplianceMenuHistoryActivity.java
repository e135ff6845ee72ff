/*
 * Shows the energy history of CaltaviaApplication.mControlDevice as one of four charts picked by
 * an intent extra: a last-24-hours line graph, daily bar pages in a ViewPager, or weekly or
 * monthly bars in a horizontal scroll view, each in power or energy, cost or carbon units.
 * onCreate reads dates and settings, finds views and wires listeners before initData, since init
 * draws into those views. The year of records is fetched through GetEnergyDataUnit while its list
 * is empty and reused afterwards; the 24-hour chart comes from its own day-energy request to the
 * device. Arrow, scroll, pinch and bar-zoom handlers share the density, list and position fields
 * below.
 */
package com.caltavia.rmt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2DetailEnergy;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.common.GetEnergyDataUnit;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.db.data.EnergyInfo;
import com.caltavia.rmt.db.data.EnergyInfoTwo;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.fragment.ApplianceBarGraphFragment;
import com.caltavia.rmt.fragment.BaseFragment;
import com.caltavia.rmt.udp.AsyncTaskCallBack;
import com.caltavia.rmt.udp.NewModuleNetUnit;
import com.caltavia.rmt.udp.ResultCode;
import com.caltavia.rmt.view.Bar;
import com.caltavia.rmt.view.BarGraph;
import com.caltavia.rmt.view.Line;
import com.caltavia.rmt.view.LineGraph;
import com.caltavia.rmt.view.LinePoint;
import com.caltavia.rmt.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * One activity draws all four history charts. The line graph and the weekly or monthly bar graph
 * share one horizontal scroll view, while daily bars live in fragments paged by
 * mBarGraphViewPager.
 */
public class ApplianceMenuHistoryActivity extends FragmentActivity {

    /*
     * widget
     */
    private ViewPager mBarGraphViewPager;
    /**
     * Holds the line graph and the weekly or monthly bar graph. The arrow buttons move it by one
     * screen width, Settings.P_WIDTH, and a touch listener polls it to find when a fling has
     * stopped.
     */
    private HorizontalScrollView mHorizontalScrollView;
    private LineGraph mLineGraph;
    private BarGraph mBarGraph;

    /**
     * Shown and hidden to mark the ends of the data: only the left arrow is visible at the newest
     * end, only the right one at the oldest.
     */
    private ImageButton btnTimeLeft, btnTimeRight;
    /**
     * Title above the chart with the year or day range in view.
     */
    public TextView timeShow;

    private TextView averagePowerTextView;

    /**
     * Shown when a line-graph point is clicked, with the power, cost or carbon value of that half
     * hour.
     */
    private LinearLayout historyPowerLayout;
    private TextView averagePowerCurrency;
    private TextView averagePowerValue;
    private TextView averagePowerBit;

    /**
     * Shown when a weekly or monthly bar is clicked, with that period's dates, consumption and
     * time on.
     */
    public LinearLayout historyPeriodEnergyLayout;
    public TextView selectedTime;
    public TextView selectedTimeTwo;
    public TextView consumptionCurrency;
    public TextView consumptionValue;
    public TextView consumptionBit;
    public TextView timeUsedValueOne;
    public TextView timeUsedValueTwo;
    public TextView timeUsedValueThree;
    public TextView timeUsedValueFour;

    /**
     * Selections passed in through the intent
     */
    private int historyUnitsRadioSelected;
    /**
     * Picks the chart: 0 last 24 hours line graph, 1 daily bar pages, 2 weekly bars, 3 monthly
     * bars. The units field above picks 0 power or energy, 1 cost, 2 carbon; both default to 0
     * when the extra is missing.
     */
    private int historyConsumptionRadioSelected;

    /**
     * Fetches the year of records for queryYearData and turns it into the page groups and period
     * totals that init and the pinch handler draw.
     */
    private GetEnergyDataUnit mGetEnergyDataUnit;
    /**
     * One fragment per daily page, rebuilt by setDailyFragmentZoom. Its size is the page count
     * used by the adapter and by the right arrow.
     */
    private List<BaseFragment> mContentAllView = new ArrayList<BaseFragment>();
    private BLNetworkDataParse mBlNetworkDataParse;
    /**
     * Device whose history is read, taken from the application when the activity is created.
     */
    private ManageDevice mControlDevice;

    // unix time in ms
    private long currentPhoneTime, currentServerTime;

    // the data received from the device
    private ArrayList<Float> mTodayPowerDataList = new ArrayList<Float>();

    private ArrayList<Float> mTodayEnergyDataList = new ArrayList<Float>();

    /**
     * Year of records, filled by queryYearData. initData skips the query while it is non-empty,
     * and every bar chart is derived from it.
     */
    private List<EnergyInfo> mYearEnergyInfoList = new ArrayList<>();

    /**
     * One entry per bar, rebuilt by init. A clicked bar's index is its index here, and the last
     * currentWeek entries are named as weeks of the current year.
     */
    private List<EnergyInfoTwo> weeklyAllList = new ArrayList<>();
    private List<EnergyInfoTwo> monthlyAllList = new ArrayList<>();

    private String currency;

    private String kilogram;
    private String kWh;
    private SettingUnit mSettingUnit;

    /**
     * Tariff per kWh. The default is replaced in onCreate by the saved setting, and it multiplies
     * energy into cost.
     */
    private float electricity = 0.8f;
    /**
     * Kilograms per kWh, replaced in onCreate by the saved setting and used for every carbon
     * value.
     */
    private float carbonRatio = 0.5f;

    /**
     * Month names indexed 0 to 11. months is used at 7 bars per screen and in titles, monthsTwo at
     * denser zoom, and initSingleBarView maps a monthsTwo name back to months by index.
     */
    private String[] months, monthsTwo;
    /**
     * 1-based month, as months[currentMonth - 1] shows.
     */
    private int currentMonth;
    /**
     * Value from getThisMonthClearDays. Zero is handled as its own case, using the previous month,
     * in initSingleBarView and onPageSelected.
     */
    private int currentMonthDay;
    /**
     * Weekday from getWeekByDate; the value 1 makes onCreate count the current week one lower.
     */
    private int currentWeekDay;
    private int currentYearDay;

    /**
     * Current year and week number. Weekly bars after index size - currentWeek - 1 are named as
     * this year's weeks.
     */
    private int currentYear, currentWeek;
    /**
     * Weekday of 31 December of last year, used to find weeksLastYear.
     */
    int lastWeekDayLastYear;
    /**
     * Week number used to name last year's weekly bars so that they run on into this year's week
     * 1.
     */
    int weeksLastYear;

    // bar number on the screen when entering
    private int currentBarSizeOnScreen = 7;

    // index of the last clicked bar
    private int clickedBarPosition;

    /**
     * Set by initPeriodView to the week number or month index of bar 0 when that bar belongs to
     * last year.
     */
    int firstWeekLastYear, firstMonthLastYear;

    /**
     * 第一次触屏点间距离pinchStartDistance，move后触屏点间距离即为pinchDistance。记录当前触屏把柄在oldTouchPosition。以后作为move后历史数据加载参考把柄
     */
    float pinchDistance;
    int pinchStartDistance;
    private int oldTouchPosition;
    /**
     * Page chosen by setDailyFragmentZoom after each rebuild.
     */
    private int currentViewPageItem;
    /**
     * Page count and size of the newest page, written by the adapter's getItem and read by the
     * pinch handler to work out oldTouchPosition.
     */
    private int dailyTotalSize;
    private int dailyLastPageSize;
    /**
     * Days per daily page: 7, 14 or 31. Each value goes with a different grouping from
     * GetEnergyDataUnit and is passed to every page fragment.
     */
    private int currentDailyBarSizeOnScreen = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appliance_menu_history_layout);
        mControlDevice = CaltaviaApplication.mControlDevice;
        mGetEnergyDataUnit = new GetEnergyDataUnit(this);
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();
        // Date values come from the phone clock and are set only here, so they stay fixed while
        // the activity lives, even across onNewIntent.
        currentYear = CommonUnit.getYearByMill(System.currentTimeMillis());
        currentMonth = CommonUnit.getMonthByMill(System.currentTimeMillis());
        currentWeek = CommonUnit.getWeek(new Date(System.currentTimeMillis()));
        currentMonthDay = CommonUnit.getThisMonthClearDays();
        currentYearDay = CommonUnit.getThisYearDay();
        currentWeekDay = CommonUnit.getWeekByDate();
        // When getWeekByDate returns 1 the week number is stepped back by one, so that day counts
        // with the week before.
        if (currentWeekDay == 1) {
            currentWeek = currentWeek - 1;
        }
        // weeksLastYear is the week of a date a few days before 31 December: with
        // lastWeekDayLastYear 3, the day passed is 31 - 3 - 1 = 27.
        lastWeekDayLastYear = CommonUnit.getWeekDayByDate(currentYear - 1, 12, 31);
        weeksLastYear = CommonUnit.getWeek(currentYear - 1, 12, 31 - lastWeekDayLastYear - 1);

        // Tariff, carbon ratio and currency are read only here; onNewIntent does not read them
        // again.
        mSettingUnit = new SettingUnit(this);
        electricity = mSettingUnit.getTariffRate();
        carbonRatio = mSettingUnit.getCarbonRatio();
        currency = mSettingUnit.getCurrencyValue();
        kilogram = getResources().getString(R.string.kilogram);
        kWh = getResources().getString(R.string.kw_h);
        months = getResources().getStringArray(R.array.month_array);
        monthsTwo = getResources().getStringArray(R.array.month_array_two);

        // findView must run before setListener and initData, which attach to and draw into these
        // views.
        findView();
        setListener();
        initData(getIntent());
        //mBarGraphViewPager为画切换柱状图的viewpager
        mBarGraphViewPager.setOffscreenPageLimit(1);
    }

    /**
     * Reuses this activity for a new selection. initData redraws from the year data already held,
     * without a new query, when that list is non-empty.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.v("hello",""+mSettingUnit.getCarbonRatio()+mSettingUnit.getTariffRate());
        super.onNewIntent(intent);
        initData(intent);
    }

    /**
     * Missing extras default to 0, which gives the 24-hour power graph.
     */
    private void initData(Intent intent) {
        Log.e("currentYearDay",""+ currentYearDay);
        historyUnitsRadioSelected = intent.getIntExtra(
                "INTENT_HISTORY_UNITS_SELECTED", 0);
        historyConsumptionRadioSelected = intent.getIntExtra(
                "INTENT_HISTORY_CONSUMPTION_SELECTED", 0);

        // An empty list starts the query, whose success calls init. After a failed query the list
        // stays empty, so the next intent tries again.
        if (mYearEnergyInfoList.size()==0) {
            queryYearData();
        } else {
            init();
        }
    }

    private void findView() {
        mBarGraphViewPager = (ViewPager) findViewById(R.id.bar_graph_view_pager);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.line_scrollview);

        mLineGraph = (LineGraph) findViewById(R.id.energy_line_graph);
        mBarGraph = (BarGraph) findViewById(R.id.energy_bar_graph);
        /*
        the button is used to visualise other time slots after the graph is generated on the screen
         */
        btnTimeLeft = (ImageButton) findViewById(R.id.btn_time_left);
        timeShow = (TextView) findViewById(R.id.time_show_text_view);
        btnTimeRight = (ImageButton) findViewById(R.id.btn_time_right);

        historyPowerLayout = (LinearLayout) findViewById(R.id.history_power_layout);
        averagePowerTextView = (TextView) findViewById(R.id.average_power_text_view);
        averagePowerCurrency = (TextView) findViewById(R.id.average_currency);
        averagePowerValue = (TextView) findViewById(R.id.average_power_value);
        averagePowerBit = (TextView) findViewById(R.id.average_power_bit);

        historyPeriodEnergyLayout = (LinearLayout) findViewById(R.id.history_period_energy_layout);
        selectedTime = (TextView) findViewById(R.id.selected_time);
        selectedTimeTwo = (TextView) findViewById(R.id.selected_time_two);
        consumptionCurrency = (TextView) findViewById(R.id.consmption_currency);
        consumptionValue = (TextView) findViewById(R.id.consmption_value);
        consumptionBit = (TextView) findViewById(R.id.consmption_bit);

        timeUsedValueOne = (TextView) findViewById(R.id.time_used_value_one);
        timeUsedValueTwo = (TextView) findViewById(R.id.time_used_value_two);
        timeUsedValueThree = (TextView) findViewById(R.id.time_used_value_three);
        timeUsedValueFour = (TextView) findViewById(R.id.time_used_value_four);
    }

    /*
     页面监听
     */
    private void setListener() {
        /*
         *done on the left time arrow in History Menu Activity page
         */
        btnTimeLeft.setOnClickListener(new View.OnClickListener() {
            // Moves one screen width toward older data, then updates the arrows and title for the
            // position reached.
            @Override
            public void onClick(View v) {

                // HorizontalScrollView.scrollTo keeps the position within its content, so
                // getScrollX read next is the position actually reached.
                mHorizontalScrollView.scrollTo(mHorizontalScrollView.getScrollX()
                        - Settings.P_WIDTH, 0);
                // Moving left always leaves something to the right, so the right arrow is shown.
                btnTimeRight.setVisibility(View.VISIBLE);

                int lastX = mHorizontalScrollView.getScrollX();

                if (historyConsumptionRadioSelected == 2) {
                    // weekly bars
                    if (lastX > (Settings.P_WIDTH
                            / currentBarSizeOnScreen) * weeklyAllList.size()
                            - Settings.P_WIDTH) {
                        setLeftButtonVisible();
                    } else if (lastX <= 0) {
                        setRightButtonVisible();
                    }

                    // Index of the leftmost visible bar: with P_WIDTH 700 and 7 bars per screen, a
                    // scroll of 2100 gives bar 21.
                    int scrollPosition = lastX
                            / (Settings.P_WIDTH / currentBarSizeOnScreen);

                    // Bars from index size - currentWeek on belong to this year. With 60 bars,
                    // week 10 and 7 per screen, positions up to 43 show only last year, 44 to 49
                    // span both years, and 50 on only this year.
                    if(scrollPosition <= weeklyAllList.size()-currentWeek-currentBarSizeOnScreen) {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear - 1));
                    } else if (scrollPosition > weeklyAllList.size()-currentWeek-currentBarSizeOnScreen &&
                            scrollPosition < weeklyAllList.size()-currentWeek) {
                        timeShow.setText(String.format(getString(
                                R.string.week_format_two), currentYear - 1, currentYear));
                    } else {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear));
                    }

                } else if (historyConsumptionRadioSelected == 3) {
                    // monthly bars
                    if (lastX > (Settings.P_WIDTH
                            / currentBarSizeOnScreen) * monthlyAllList.size()
                            - Settings.P_WIDTH) {
                        setLeftButtonVisible();
                    } else if (lastX <= 0) {
                        setRightButtonVisible();
                    }

                    int scrollPosition = lastX
                            / (Settings.P_WIDTH / currentBarSizeOnScreen);

                    // Same split for months, with currentMonth as the count of this year's bars;
                    // the last-year and span cases reuse the week format strings.
                    if (scrollPosition <= monthlyAllList.size()-currentMonth-currentBarSizeOnScreen) {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear - 1));
                    } else if (scrollPosition > monthlyAllList.size()-currentMonth-currentBarSizeOnScreen &&
                            scrollPosition < monthlyAllList.size()-currentMonth){
                        timeShow.setText(String.format(getString(
                                R.string.week_format_two), currentYear - 1, currentYear));
                    } else {
                        timeShow.setText(String.format(getString(R.string.month_format_one), currentYear));
                    }

                }
                else if (historyConsumptionRadioSelected == 0) {
                    // last 24 hours line graph
                    if(mHorizontalScrollView.getScrollX() == 0) {
                            btnTimeLeft.setVisibility(View.GONE);
                    }
                }
                else if (historyConsumptionRadioSelected == 1) {
                    // daily bar graph pages
                    if (mBarGraphViewPager.getCurrentItem() - 1 >= 0) {
                        mBarGraphViewPager.setCurrentItem(mBarGraphViewPager.getCurrentItem() - 1);
                    } else {
                        mBarGraphViewPager.setCurrentItem(0);
                        btnTimeLeft.setVisibility(View.GONE);
                    }

                }
            }

        });
        /**
         * right时间箭头
         */
        btnTimeRight.setOnClickListener(new View.OnClickListener() {
            // Mirror of the left arrow: moves one screen width toward newer data and updates
            // arrows and title.
            @Override
            public void onClick(View v) {
                mHorizontalScrollView.scrollTo(mHorizontalScrollView
                        .getScrollX() + Settings.P_WIDTH, 0);
                btnTimeLeft.setVisibility(View.VISIBLE);
                int lastX = mHorizontalScrollView.getScrollX();

                if (historyConsumptionRadioSelected == 2) {

                    if (lastX > (Settings.P_WIDTH
                            / currentBarSizeOnScreen) * weeklyAllList.size()
                            - Settings.P_WIDTH) {
                        setLeftButtonVisible();
                    } else if (lastX <= 0) {
                        setRightButtonVisible();
                    }

                    int scrollPosition = lastX
                            / (Settings.P_WIDTH / currentBarSizeOnScreen);

                    if(scrollPosition <= weeklyAllList.size()-currentWeek-currentBarSizeOnScreen) {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear - 1));
                    } else if (scrollPosition > weeklyAllList.size()-currentWeek-currentBarSizeOnScreen &&
                            scrollPosition < weeklyAllList.size()-currentWeek) {
                        timeShow.setText(String.format(getString(
                                R.string.week_format_two), currentYear - 1, currentYear));
                    } else {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear));
                    }

                } else if (historyConsumptionRadioSelected == 3) {
                    // The right arrow is hidden first and shown again only when the position is at
                    // 0, where setRightButtonVisible runs.
                    btnTimeRight.setVisibility(View.GONE);
                    if (lastX > (Settings.P_WIDTH
                            / currentBarSizeOnScreen) * monthlyAllList.size()
                            - Settings.P_WIDTH) {
                        setLeftButtonVisible();
                    } else if (lastX <= 0) {
                        setRightButtonVisible();
                    }

                    int scrollPosition = lastX
                            / (Settings.P_WIDTH / currentBarSizeOnScreen);

                    if (scrollPosition <= monthlyAllList.size()-currentMonth-currentBarSizeOnScreen) {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear - 1));
                    } else if (scrollPosition > monthlyAllList.size()-currentMonth-currentBarSizeOnScreen &&
                            scrollPosition < monthlyAllList.size()-currentMonth){
                        timeShow.setText(String.format(getString(
                                R.string.week_format_two), currentYear - 1, currentYear));
                    } else {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear));
                    }

                } else if (historyConsumptionRadioSelected == 0) {
                    // The line graph is size * P_WIDTH / 7 wide, so with 48 points and P_WIDTH 700
                    // the right arrow hides from scroll 4100 on.
                    if (mHorizontalScrollView.getScrollX() >= (Settings.P_WIDTH
                                / 7) * mTodayPowerDataList.size()
                                - Settings.P_WIDTH) {
                            btnTimeRight.setVisibility(View.GONE);
                    }
                } else if (historyConsumptionRadioSelected == 1) {

                    // Steps one page newer; at the last page the right arrow is hidden.
                    if (mBarGraphViewPager.getCurrentItem() + 1 <= mContentAllView.size() - 1) {
                        mBarGraphViewPager.setCurrentItem(mBarGraphViewPager.getCurrentItem() + 1);
                    } else {
                        mBarGraphViewPager.setCurrentItem(mContentAllView.size() - 1);
                        btnTimeRight.setVisibility(View.GONE);
                    }
                }
            }
        });
        /**
         * 监听水平滚动视窗ScrollView滑动时间
         */
        mHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            // lastX is the scroll position seen at the previous poll; touchEventId tags the poll
            // messages so handleMessage ignores any others.
            int lastX = 0;
            int touchEventId = 0x1234;

            // polls the scroll position until it stops changing
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    View scroller = (View) msg.obj;

                    if (msg.what == touchEventId) {
                        // Two equal readings in a row mean the fling has stopped. Otherwise it
                        // polls again 5 ms later and keeps the new reading.
                        if (lastX == scroller.getScrollX()) {
                            scrollStop(scroller, lastX);
                        } else {
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 5);
                            lastX = scroller.getScrollX();
                        }
                    }
                }
            };


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int eventAction = event.getAction();
                int x = (int) event.getRawX();
                // lastX is cleared on every touch event, so the first poll after release compares
                // against 0 and stops at once only when the view sits at scroll 0.
                lastX = 0;

                switch (eventAction) {
                    case MotionEvent.ACTION_MOVE:
                        break;

                    case MotionEvent.ACTION_UP:

                        // lastX is 0 here, so the first poll is posted 10 ms after release unless
                        // the raw x is exactly 0.
                        if (lastX != x) {
                            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 10);
                        }
                        break;
                }

                // Returning false leaves the event to the scroll view, so it still scrolls and
                // flings.
                return false;
            }

            // Runs once scrolling settles: shows both arrows, hides the one at an end, and sets
            // the title for the bars in view, with the same rules as the arrow handlers.
            private void scrollStop(Object view, int lastX) {

                btnTimeLeft.setVisibility(View.VISIBLE);
                btnTimeRight.setVisibility(View.VISIBLE);

                if (historyConsumptionRadioSelected == 2) {

                    if (lastX > (Settings.P_WIDTH
                            / currentBarSizeOnScreen) * weeklyAllList.size()
                            - Settings.P_WIDTH) {
                        setLeftButtonVisible();
                    } else if (lastX <= 0) {
                        setRightButtonVisible();
                    }

                    int scrollPosition = lastX
                            / (Settings.P_WIDTH / currentBarSizeOnScreen);

                    if(scrollPosition <= weeklyAllList.size()-currentWeek-currentBarSizeOnScreen) {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear - 1));
                    } else if (scrollPosition > weeklyAllList.size()-currentWeek-currentBarSizeOnScreen &&
                            scrollPosition < weeklyAllList.size()-currentWeek) {
                        timeShow.setText(String.format(getString(
                                R.string.week_format_two), currentYear - 1, currentYear));
                    } else {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear));
                    }

                } else if (historyConsumptionRadioSelected == 3) {

                    if (lastX > (Settings.P_WIDTH
                            / currentBarSizeOnScreen) * monthlyAllList.size()
                            - Settings.P_WIDTH) {
                        setLeftButtonVisible();
                    } else if (lastX <= 0) {
                        setRightButtonVisible();
                    }

                    int scrollPosition = lastX
                            / (Settings.P_WIDTH / currentBarSizeOnScreen);

                    if (scrollPosition <= monthlyAllList.size()-currentMonth-currentBarSizeOnScreen) {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear - 1));
                    } else if (scrollPosition > monthlyAllList.size()-currentMonth-currentBarSizeOnScreen &&
                            scrollPosition < monthlyAllList.size()-currentMonth){
                        timeShow.setText(String.format(getString(
                                R.string.week_format_two), currentYear - 1, currentYear));
                    } else {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear));
                    }

                } else if (historyConsumptionRadioSelected == 0) {
                        if (lastX > (Settings.P_WIDTH
                                / 7) * mTodayPowerDataList.size()
                                - Settings.P_WIDTH) {
                            setLeftButtonVisible();
                        } else if (lastX <= 0) {
                            setRightButtonVisible();
                        }
                }
            }
        });
        /**
         * 点击线状图具体数值时间，用于小窗口展示，消耗数据等
         */
        mLineGraph.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {

            // pointIndex indexes mTodayPowerDataList, which keeps the unscaled averages even when
            // the graph shows cost or carbon.
            @Override
            public void onClick(int lineIndex, int pointIndex, String name) {
                if (historyConsumptionRadioSelected == 0) {

                    historyPowerLayout.setVisibility(View.VISIBLE);
                    historyPeriodEnergyLayout.setVisibility(View.GONE);

                    if (historyUnitsRadioSelected == 0) {

                        averagePowerTextView
                                .setText(R.string.average_power);
                        showAveragePowerBit();

                        // Values are treated as watts: 1500 shows as 1.5 kW, 800 as 800 Watts.
                        if (mTodayPowerDataList.get(pointIndex) >= 1000) {
                            setAveragePowerValueText(CommonUnit.formatFloatDec3(mTodayPowerDataList.get(pointIndex) / 1000) + "");
                            averagePowerBit.setText("kW");
                        } else {
                            setAveragePowerValueText(CommonUnit.formatStringDec0(mTodayPowerDataList.get(pointIndex)));
                            averagePowerBit.setText("Watts");
                        }

                    } else if (historyUnitsRadioSelected == 1) {
                        averagePowerTextView
                                .setText(R.string.average_cost);
                        averagePowerCurrency.setVisibility(View.VISIBLE);
                        averagePowerBit.setVisibility(View.GONE);
                        // Cost divides by 1000 and multiplies by the tariff: 2000 at 0.8 gives 1.6
                        // before formatting.
                        setAveragePowerValueText(CommonUnit.formatStringDec2(mTodayPowerDataList.get(pointIndex) / 1000
                                * electricity));
                        averagePowerCurrency.setText(currency);
                    } else if (historyUnitsRadioSelected == 2) {
                        averagePowerTextView
                                .setText(R.string.average_carbon);
                        showAveragePowerBit();

                        // Carbon is derived the same way with carbonRatio: 2000 at 0.5 gives 1.0
                        // before formatting.
                        setAveragePowerValueText(CommonUnit.formatStringDec2(mTodayPowerDataList.get(pointIndex) / 1000
                                * carbonRatio));
                        averagePowerBit.setText(kilogram);

                    }

                }

            }

        });
        /**
         * 点击柱状图数值时间，用于小窗口展示时间数据
         */
        mBarGraph.setOnBarClickedListener(new BarGraph.OnBarClickedListener() {

            // In initSingleBarView, period 0 means weekly and 1 means monthly, and usage 0, 1 and 2
            // mean energy, cost and carbon.
            @Override
            public void onClick(int lineIndex, int pointIndex, String name) {
                // Remembered so the zoom listener can scroll this bar back to the left edge after
                // redrawing.
                clickedBarPosition = pointIndex;
                historyPowerLayout.setVisibility(View.GONE);
                historyPeriodEnergyLayout.setVisibility(View.VISIBLE);
                // Bars are built in list order, so pointIndex indexes weeklyAllList or
                // monthlyAllList directly.
                if (historyConsumptionRadioSelected == 2) {
                    if (historyUnitsRadioSelected == 0) {
                        initSingleBarView(weeklyAllList.get(pointIndex), pointIndex, 0, 0, name);
                    } else if (historyUnitsRadioSelected == 1) {

                        initSingleBarView(weeklyAllList.get(pointIndex), pointIndex, 0, 1, name);
                    } else if (historyUnitsRadioSelected == 2) {
                        initSingleBarView(weeklyAllList.get(pointIndex), pointIndex, 0, 2, name);
                    }

                } else if (historyConsumptionRadioSelected == 3) {

                    if (historyUnitsRadioSelected == 0) {
                        initSingleBarView(monthlyAllList.get(pointIndex), pointIndex, 1, 0, name);
                    } else if (historyUnitsRadioSelected == 1) {
                        initSingleBarView(monthlyAllList.get(pointIndex), pointIndex, 1, 1, name);
                    } else if (historyUnitsRadioSelected == 2) {
                        initSingleBarView(monthlyAllList.get(pointIndex), pointIndex, 1, 2, name);
                    }

                }

            }
        });

        mBarGraph.setOnBarZoomListener(new BarGraph.OnBarZoomListener() {

            // mode 1 zooms in one step (31 to 14, 14 to 7) and 2 zooms fully in to 7. mode -1 zooms
            // out one step, and -2 zooms fully out. Monthly bars stop at 14 per screen, the others
            // at 31.
            @Override
            public void zoom(int mode) {

                if(mode == 1) {
                    if(currentBarSizeOnScreen == 7) {
                        currentBarSizeOnScreen = 7;
                    } else if(currentBarSizeOnScreen == 14) {
                        currentBarSizeOnScreen = 7;
                    } else {
                        currentBarSizeOnScreen = 14;
                    }
                } else if (mode == 2) {
                    currentBarSizeOnScreen = 7;
                } else if (mode == -1) {
                    if(currentBarSizeOnScreen == 7) {
                        currentBarSizeOnScreen = 14;
                    } else if (currentBarSizeOnScreen == 14) {
                        if (historyConsumptionRadioSelected == 3) {
                            currentBarSizeOnScreen = 14;
                        } else {
                            currentBarSizeOnScreen = 31;
                        }
                    } else {
                        if(historyConsumptionRadioSelected == 3) {
                            currentBarSizeOnScreen = 14;
                        } else {
                            currentBarSizeOnScreen = 31;
                        }
                    }
                } else if (mode == -2) {
                    if(historyConsumptionRadioSelected == 3) {
                        currentBarSizeOnScreen = 14;
                    } else {
                        currentBarSizeOnScreen = 31;
                    }
                }

                // Only the weekly and monthly charts are redrawn; for other selections the density
                // field still changes but nothing is drawn.
                if (historyConsumptionRadioSelected == 2) {
                    initPeriodView(weeklyAllList, currentBarSizeOnScreen);
                } else if (historyConsumptionRadioSelected == 3) {
                    initPeriodView(monthlyAllList, currentBarSizeOnScreen);
                }
                // Posted so the scroll runs after the new width is laid out: bar 30 at 14 per
                // screen with P_WIDTH 700 scrolls to 1500.
                mHorizontalScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mHorizontalScrollView.scrollTo(clickedBarPosition * Settings.P_WIDTH / currentBarSizeOnScreen, 0);
                    }
                });


            }

        });

        mBarGraphViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    // Only two-finger moves are measured, as the distance between the two pointers
                    // in pixels.
                    if (event.getPointerCount() == 2) {

                        float vector_x = event.getX(0) - event.getX(1);
                        float vector_y = event.getY(0) - event.getY(1);
                        pinchDistance = (float) Math.sqrt(vector_x * vector_x + vector_y * vector_y);
                        // pinchStartDistance is 0 until a pinch starts, and setDailyFragmentZoom resets it
                        // afterwards.
                        if (pinchStartDistance == 0) {
                            pinchStartDistance = (int) pinchDistance;
                        }

                        // Days from the newest day to the left end of the page shown: with 53
                        // pages, a 3-day newest page, 7 per page and page 50, it is 2 * 7 + 3 =
                        // 17.
                        oldTouchPosition = (dailyTotalSize - mBarGraphViewPager.getCurrentItem() - 1) * currentDailyBarSizeOnScreen
                                + dailyLastPageSize;

                    }

                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Spreading the fingers by more than 400 px jumps to 7 days per page, by more
                    // than 40 steps in once (31 to 14, 14 to 7). Pinching in by more than 400
                    // jumps to 31, by more than 40 steps out once. No rebuild runs when the
                    // density is already at the target.
                    if (pinchDistance - pinchStartDistance > 4 * 100) {
                        if (currentDailyBarSizeOnScreen > 7) {
                            currentDailyBarSizeOnScreen = 7;
                            List<List<EnergyInfo>> weekAllList = new ArrayList<List<EnergyInfo>>();
                            weekAllList
                                    .addAll(mGetEnergyDataUnit.getWeekAllListThisAndLastYear(mYearEnergyInfoList));
                            setDailyFragmentZoom(weekAllList);
                        }

                    } else if (pinchDistance - pinchStartDistance > 4 * 10) {
                        if (currentDailyBarSizeOnScreen > 14) {
                            currentDailyBarSizeOnScreen = 14;
                            List<List<EnergyInfo>> twoWeekAllList = new ArrayList<List<EnergyInfo>>();
                            twoWeekAllList
                                    .addAll(mGetEnergyDataUnit.getWeekTwoAllListThisAndLastYear(mYearEnergyInfoList));
                            setDailyFragmentZoom(twoWeekAllList);
                        } else if (currentDailyBarSizeOnScreen > 7) {
                            currentDailyBarSizeOnScreen = 7;
                            List<List<EnergyInfo>> weekAllList = new ArrayList<List<EnergyInfo>>();
                            weekAllList
                                    .addAll(mGetEnergyDataUnit.getWeekAllListThisAndLastYear(mYearEnergyInfoList));
                            setDailyFragmentZoom(weekAllList);
                        }

                    } else if (pinchStartDistance - pinchDistance > 4 * 100) {
                        if (currentDailyBarSizeOnScreen <= 14) {
                            currentDailyBarSizeOnScreen = 31;
                            List<List<EnergyInfo>> monthAllList = new ArrayList<List<EnergyInfo>>();
                            monthAllList
                                    .addAll(mGetEnergyDataUnit.getMonthAllListThisAndLastYear(mYearEnergyInfoList));
                            setDailyFragmentZoom(monthAllList);
                        }

                    } else if (pinchStartDistance - pinchDistance > 4 * 10) {
                        if (currentDailyBarSizeOnScreen > 7 && currentDailyBarSizeOnScreen <= 14) {
                            currentDailyBarSizeOnScreen = 31;
                            List<List<EnergyInfo>> monthAllList = new ArrayList<List<EnergyInfo>>();
                            monthAllList
                                    .addAll(mGetEnergyDataUnit.getMonthAllListThisAndLastYear(mYearEnergyInfoList));
                            setDailyFragmentZoom(monthAllList);
                        } else if (currentDailyBarSizeOnScreen <= 7) {
                            currentDailyBarSizeOnScreen = 14;
                            List<List<EnergyInfo>> twoWeekAllList = new ArrayList<List<EnergyInfo>>();
                            twoWeekAllList
                                    .addAll(mGetEnergyDataUnit.getWeekTwoAllListThisAndLastYear(mYearEnergyInfoList));
                            setDailyFragmentZoom(twoWeekAllList);
                        }
                    }

                }

                // Returning false lets the pager still handle swipes between pages.
                return false;
            }
        });

    }

    /**
     * 分别控制左右按钮的可见
     */
    private void setLeftButtonVisible() {
        btnTimeLeft.setVisibility(View.VISIBLE);
        btnTimeRight.setVisibility(View.GONE);
    }

    /**
     * Used at the oldest end: only the right arrow shows.
     */
    private void setRightButtonVisible() {
        btnTimeLeft.setVisibility(View.GONE);
        btnTimeRight.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the unit text and hides the currency, for power and carbon values.
     */
    private void showAveragePowerBit() {
        averagePowerCurrency.setVisibility(View.GONE);
        averagePowerBit.setVisibility(View.VISIBLE);
    }

    private void setAveragePowerValueText(String value) {
        averagePowerValue.setText(value);
    }

    /**
     * Draws the chart chosen by historyConsumptionRadioSelected from the held year data; the
     * 24-hour chart instead starts its own device request.
     */
    private void init() {
        btnTimeLeft.setVisibility(View.VISIBLE);
        if (historyConsumptionRadioSelected == 0) {
            setLineGraphVisible();
            queryTodayData(historyUnitsRadioSelected);
        } else if (historyConsumptionRadioSelected == 1) {
            // Daily pages start at 7 days each.
            currentDailyBarSizeOnScreen = 7;
            List<List<EnergyInfo>> weekAllList = new ArrayList<List<EnergyInfo>>();
            weekAllList
                    .addAll(mGetEnergyDataUnit.getWeekAllListThisAndLastYear(mYearEnergyInfoList));
            setDailyFragmentZoom(weekAllList);
        } else if (historyConsumptionRadioSelected == 2) {
            setBarGraphVisible();
            // The list is rebuilt from the year data each time, and the bars are drawn at 7 per
            // screen.
            weeklyAllList = new ArrayList<EnergyInfoTwo>();
            weeklyAllList.addAll(mGetEnergyDataUnit
                    .getWeeklyEnergyList(mYearEnergyInfoList));
            initPeriodView(weeklyAllList, 7);

        } else if (historyConsumptionRadioSelected == 3) {
            setBarGraphVisible();
            monthlyAllList = new ArrayList<EnergyInfoTwo>();
            monthlyAllList.addAll(mGetEnergyDataUnit.getMonthlyEnergyList(mYearEnergyInfoList));
            initPeriodView(monthlyAllList, 7);
        }
    }

    /**
     * Writes the week's first and last day with the month of its last day, so a week crossing a
     * month boundary is named by the later month.
     */
    private void formatSelectedWeekDay(int year, int week) {
        int firstDay = CommonUnit.getFirstDayOfTheWeekByYearAndWeek(year, week);
        int lastDay = CommonUnit.getLastDayOfTheWeekByYearAndWeek(year, week);
        int month = CommonUnit.getLastDayMonthOfTheWeekByYearAndWeek(year, week);
        selectedTimeTwo.setText(String.format(getString(R.string.daily_format_one), firstDay, lastDay, months[month-1]));
    }

    /**
     * Fills the detail panel for one clicked bar: the dates, the consumption in the chosen units
     * and the time on.
     */
    private void initSingleBarView(EnergyInfoTwo energyInfo, int pointIndex, int period, int usage , String xValue){
        historyPeriodEnergyLayout.setVisibility(View.VISIBLE);
        if (period == 0) {
            selectedTime.setVisibility(View.VISIBLE);
            // Bar names carry a leading w only at 7 per screen; it is removed so the number can be
            // parsed.
            if(xValue.contains("w")) {
                xValue = xValue.substring(1);
            }
            // The last bar is the current week, shown from its first day up to currentMonthDay.
            // When that is 0 the end is the last day of the previous month, and in January 31
            // December.
            if (pointIndex == weeklyAllList.size() -1 ) {
                selectedTime.setText("Wk " + xValue);
                if(currentMonthDay != 0) {
                    selectedTimeTwo.setText(String.format(getString(R.string.daily_format_one),
                            CommonUnit.getFirstDayOfTheWeekByYearAndWeek(currentYear, Integer.parseInt(xValue)),
                            currentMonthDay, months[currentMonth-1]));
                } else {
                    if(currentMonth > 1) {
                        selectedTimeTwo.setText(String.format(getString(R.string.daily_format_one),
                                CommonUnit.getFirstDayOfTheWeekByYearAndWeek(currentYear, Integer.parseInt(xValue)),
                                CommonUnit.getMonthClearDays(currentYear, currentMonth-1), months[currentMonth-2]));
                    } else {
                        selectedTimeTwo.setText(String.format(getString(R.string.daily_format_one),
                                CommonUnit.getFirstDayOfTheWeekByYearAndWeek(currentYear, Integer.parseInt(xValue)),
                                31, months[11]));
                    }
                }
            } else if(pointIndex > weeklyAllList.size()-currentWeek-1) {
                // Indices above size - currentWeek - 1 are this year's weeks: with 60 bars and
                // week 10, indices 50 to 58 reach here. Lower indices are dated in last year.
                selectedTime.setText("Wk " + xValue);
                formatSelectedWeekDay(currentYear, Integer.parseInt(xValue));
            } else {
                selectedTime.setText("Wk " + xValue);
                formatSelectedWeekDay(currentYear -1, Integer.parseInt(xValue));
            }
        } else if (period == 1) {
            selectedTime.setVisibility(View.INVISIBLE);
            // The bar name may be a short name from monthsTwo; it is swapped for the full name at
            // the same index.
            for (int i = 0; i < monthsTwo.length; i++) {
                if (xValue.equals(monthsTwo[i])) {
                    xValue = months[i];
                    break;
                }
            }
            // The last currentMonth bars are this year's months, the rest last year's.
            if(pointIndex > monthlyAllList.size()-currentMonth-1) {
                selectedTimeTwo.setText(xValue + " " + currentYear);
            } else {
                selectedTimeTwo.setText(xValue + " " + (currentYear-1));
            }
        }
        // Consumption is low plus peak energy, each scaled for cost or carbon: low 2 and peak 3 at
        // tariff 0.8 give 4.0 before formatting.
        if (usage == 0) {
            consumptionCurrency.setVisibility(View.GONE);
            consumptionBit.setVisibility(View.VISIBLE);
            consumptionValue.setText(CommonUnit.formatStringDec2(energyInfo.lowEnergy + energyInfo.peakEnergy));
            consumptionBit.setText(kWh);
        } else if (usage == 1) {
            consumptionCurrency.setVisibility(View.VISIBLE);
            consumptionBit.setVisibility(View.GONE);
            consumptionValue.setText(CommonUnit.formatStringDec2(energyInfo.lowEnergy*electricity + energyInfo.peakEnergy*electricity));
            consumptionCurrency.setText(currency);
        } else if (usage == 2) {
            consumptionCurrency.setVisibility(View.GONE);
            consumptionBit.setVisibility(View.VISIBLE);
            consumptionValue.setText(CommonUnit.formatStringDec2(((energyInfo.lowEnergy * carbonRatio) + (energyInfo.peakEnergy * carbonRatio))));
            consumptionBit.setText(kilogram);
        }
        // onTime is read as minutes. Above 24 hours the panel shows days and hours and drops the
        // minutes: 1590 gives 26 hours, shown as 1 day 2 hours. Otherwise hours and minutes: 90
        // gives 1 hour 30 min. Counts of 0 or 1 use the singular word.
        int totalHour = energyInfo.onTime / 60;
        int totalMin = energyInfo.onTime % 60;
        if (totalHour > 24) {
            timeUsedValueOne.setText(String.valueOf(totalHour / 24));
            timeUsedValueThree.setText(String.valueOf(totalHour % 24));
            if (totalHour / 24 > 1) {
                timeUsedValueTwo.setText(R.string.days);
            } else {
                timeUsedValueTwo.setText(R.string.day);
            }
            if (totalHour % 24 > 1) {
                timeUsedValueFour.setText(R.string.hours);
            } else {
                timeUsedValueFour.setText(R.string.hour);
            }
        } else {
            timeUsedValueOne.setText(String.valueOf(totalHour));
            if (totalHour > 1) {
                timeUsedValueTwo.setText(R.string.hours);
            } else {
                timeUsedValueTwo.setText(R.string.hour);
            }

            timeUsedValueThree.setText(String.valueOf(totalMin));
            timeUsedValueFour.setText(R.string.min);
        }
    }


    /**
     * Daily mode: only the pager shows, and both detail panels are hidden.
     */
    private void setViewPageVisible() {
        mHorizontalScrollView.setVisibility(View.GONE);
        mLineGraph.setVisibility(View.GONE);
        mBarGraphViewPager.setVisibility(View.VISIBLE);
        historyPowerLayout.setVisibility(View.GONE);
        historyPeriodEnergyLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Weekly and monthly mode: the bar graph shows inside the scroll view, and the detail panel is
     * INVISIBLE so it keeps its space until a bar is clicked.
     */
    private void setBarGraphVisible() {
        mHorizontalScrollView.setVisibility(View.VISIBLE);
        mLineGraph.setVisibility(View.GONE);
        mBarGraph.setVisibility(View.VISIBLE);
        mBarGraphViewPager.setVisibility(View.GONE);
        historyPowerLayout.setVisibility(View.GONE);
        historyPeriodEnergyLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 24-hour mode: the line graph shows in the scroll view, and the point panel keeps its space
     * until a point is clicked.
     */
    private void setLineGraphVisible() {
        mHorizontalScrollView.setVisibility(View.VISIBLE);
        mLineGraph.setVisibility(View.VISIBLE);
        mBarGraph.setVisibility(View.GONE);
        mBarGraphViewPager.setVisibility(View.GONE);
        historyPowerLayout.setVisibility(View.INVISIBLE);
        historyPeriodEnergyLayout.setVisibility(View.GONE);
    }

    /**
     * Clears the year list, shows a progress dialog and asks GetEnergyDataUnit for the year.
     * Success fills the list and calls init; failure only shows a network error.
     */
    private void queryYearData() {
        mYearEnergyInfoList.clear();
        final MyProgressDialog myProgressDialog = MyProgressDialog
                .createDialog(this);
        myProgressDialog.setMessage(R.string.querying);
        myProgressDialog.show();

        mGetEnergyDataUnit.getYearEnergyInfo(mControlDevice, new GetEnergyDataUnit.YearDataCallBack() {

            @Override
            public void success(List<EnergyInfo> energyInfoList) {
                mYearEnergyInfoList.addAll(energyInfoList);
                myProgressDialog.dismiss();
                init();
            }

            @Override
            public void fail() {
                myProgressDialog.dismiss();
                Toast.makeText(ApplianceMenuHistoryActivity.this, R.string.err_network,
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Requests the device's day energy. The 288 five-minute samples in the reply are averaged into
     * 48 half-hour values in mTodayPowerDataList and drawn in the units given by unitsId.
     */
    private void queryTodayData(final int unitsId) {

        final NewModuleNetUnit newModuleNetUnit = new NewModuleNetUnit();
        newModuleNetUnit.setTimeOut(5, 10);
        newModuleNetUnit.sendData(mControlDevice, mBlNetworkDataParse.BLSP2GetDayEnergyBytes(),
                new AsyncTaskCallBack() {
                    // Dialog created in onPreExecute and dismissed in onPostExecute, whatever the
                    // result.
                    MyProgressDialog myProgressDialog;

                    @Override
                    public void onPreExecute() {
                        myProgressDialog = MyProgressDialog
                                .createDialog(ApplianceMenuHistoryActivity.this);
                        myProgressDialog.setMessage(R.string.querying);
                        myProgressDialog.show();

                    }

                    @Override
                    public void onPostExecute(SendDataResultInfo resultData) {
                        myProgressDialog.dismiss();
                        // A null or failed result leaves the earlier graph data in place and shows
                        // no message.
                        if (resultData != null) {
                            if (resultData.resultCode == ResultCode.SUCCESS) {
                                Log.d("query_success", "-----------------------------");
                                BLSP2DetailEnergy blsp2DetailEnergy = mBlNetworkDataParse
                                        .BLSP2GetDayEnergyResultParse(resultData.data);
                                mTodayPowerDataList.clear();
                                mTodayEnergyDataList.clear();
                                mLineGraph.postInvalidate();

                                Log.i("sixsixsix","287:"+blsp2DetailEnergy.energy[287]+"286:"+blsp2DetailEnergy.energy[286]+"285:"+
                                        blsp2DetailEnergy.energy[285]+"284:"+blsp2DetailEnergy.energy[284]+"283:"+blsp2DetailEnergy.energy[283]+
                                        "282:"+blsp2DetailEnergy.energy[282]);

//								blsp2DetailEnergy.energy.length 的值是 288，即总计 24*60/5 = 288 个点。


                                currentPhoneTime = System.currentTimeMillis();

                                // Minute of the phone clock plus CaltaviaApplication.mTimeDiff
                                // reduced modulo 300000 ms, so at most five minutes of that offset
                                // is applied.
                                int phoneTimeMin = CommonUnit.getMinByMill(currentPhoneTime + CaltaviaApplication.mTimeDiff % 300000L);

                                // Number of five-minute samples into the current half hour: minute
                                // 17 gives 3, minute 47 gives (47 - 30) / 5 = 3, and minutes 0 to
                                // 4 or 30 to 34 give 0.
                                int points = 0;
                                if (phoneTimeMin < 30 && phoneTimeMin >= 5) {
                                    points = phoneTimeMin / 5;
                                } else if (phoneTimeMin >= 35) {
                                    points = (phoneTimeMin - 30) / 5;
                                }
                                float totalOnePowerData = 0;
                                Log.i("min+points", phoneTimeMin + "%%%" + points);

                                ArrayList<Float> powerDataList = new ArrayList<>();
                                // With points 3 the loop reads indices 284 down to 3, which is 282
                                // samples or 47 groups of 6, each averaged and put at the front;
                                // the newest 3 samples are left out. The same 282 samples are read
                                // for any points from 1 to 5.
                                if (points != 0) {
                                    // current_phone_time 有余数，所以不能等距分割24小时，得到288个点间隔为5分钟的数组。
                                    for (int i = blsp2DetailEnergy.energy.length - 1 - points; i > 5 - points; i--) {
                                        powerDataList.add(blsp2DetailEnergy.energy[i] / 1000.0f);
                                        if (powerDataList.size() % 6 == 0) {
                                            for (int j = 0; j < powerDataList.size(); j++) {
                                                // sum of the last 6 points values (each 5 min apart)
                                                totalOnePowerData += powerDataList.get(j);
                                            }
                                            // insert the average of the six points
                                            mTodayPowerDataList.add(0, (float)(Math.round(totalOnePowerData / 6 * 1000) / 1000.0));
                                            powerDataList.clear();
                                            totalOnePowerData = 0;
                                        }
                                    }

                                    // The 6 - points oldest samples form one short group, averaged
                                    // over their own count. points is at most 5, so the divisor is
                                    // never 0, and the list ends with 48 values.
                                    for (int i = 5 - points; i >= 0; i--) {
                                        powerDataList.add(blsp2DetailEnergy.energy[i] / 1000.0f);
                                    }
                                    for (int i = 0; i < powerDataList.size(); i++) {
                                        totalOnePowerData += powerDataList.get(i);
                                    }
                                    mTodayPowerDataList.add(0, (float)(Math.round(totalOnePowerData / (6 - points) * 1000) / 1000.0));
                                    powerDataList.clear();
                                } else {
                                    // On a half-hour boundary the 288 samples split evenly into 48
                                    // groups of 6, taken in index order.
                                    for (int i = 0; i < 48; i++) {
                                        int[] itemPowerData = new int[6];
                                        System.arraycopy(blsp2DetailEnergy.energy, i * 6, itemPowerData, 0, 6);
                                        float halfHourTotal = 0;
                                        for (int j = 0; j < itemPowerData.length; j++) {
                                            halfHourTotal += (itemPowerData[j] / 1000.0f);
                                        }
                                        // Averages are rounded to three decimals: 1.23456 becomes
                                        // 1.235.
                                        mTodayPowerDataList.add((float)(Math.round(halfHourTotal / 6 * 1000) / 1000.0));
                                    }
                                }

                                // The graph gets the averages scaled by the tariff or carbon
                                // ratio, while mTodayPowerDataList keeps them unscaled for the
                                // point click listener.
                                if (unitsId == 0) {
                                    initYesterdayView(mTodayPowerDataList);

                                } else if (unitsId == 1) {

                                    List<Float> todayCostDataList = new ArrayList<Float>();
                                    for(int i = 0; i < mTodayPowerDataList.size(); i++) {
                                        todayCostDataList.add(mTodayPowerDataList.get(i)*electricity);
                                    }
                                    initYesterdayView(todayCostDataList);

                                } else if (unitsId == 2) {
                                    historyPowerLayout.setVisibility(View.VISIBLE);
                                    historyPeriodEnergyLayout.setVisibility(View.GONE);
                                    List<Float> todayCarbonDataList = new ArrayList<Float>();
                                    for(int i = 0; i < mTodayPowerDataList.size(); i++) {
                                        todayCarbonDataList.add(mTodayPowerDataList.get(i)*carbonRatio);
                                    }

                                    initYesterdayView(todayCarbonDataList);
                                }
                            }

                        }

                    }
                });

    }

    /**
     * Draws one point per value, labelled with half-hour clock times that end at the current half
     * hour.
     */
    private void initYesterdayView(List<Float> todayDataList) {
        historyPowerLayout.setVisibility(View.INVISIBLE);
        historyPeriodEnergyLayout.setVisibility(View.GONE);
        Line powerChartLine = new Line();

        int hour = CommonUnit.getHourByMill(currentPhoneTime + CaltaviaApplication.mTimeDiff % 300000L);
        int min = CommonUnit.getMinByMill(currentPhoneTime + CaltaviaApplication.mTimeDiff % 300000L);
        CommonUnit.getMinByMill(currentServerTime);

        // Rounds down to the half hour, and each point adds 30 minutes first, so at 14:47 the
        // labels run 15:00, 15:30 and on to 14:30 for the 48th point.
        min = (min < 30) ? 0 : 30;

        // value used to setSubValue
        int subValue = -1;

        for (int i = 0; i < todayDataList.size(); i++) {
            LinePoint linePoint = new LinePoint();
            linePoint.setX(i);
            min = min + 30;
            if (min == 60) {
                min = 0;
                hour++;
            }
            // Empty branch: only hours of 24 or more need wrapping.
            if (hour < 24) {

            } else {
                hour = hour - 24;
            }

            // subValue is the index of the first point in hour 0, passed to setSubValue; it stays
            // -1 when no point falls in that hour.
            if (hour == 0 && subValue == -1) {
                subValue = i;
            }

            linePoint.setName(String.format("%02d:%02d", hour, min));
            linePoint.setY(todayDataList.get(i));
            powerChartLine.addPoint(linePoint);

        }

        final ViewGroup.LayoutParams layoutParams = mLineGraph.getLayoutParams();

        // Seven points per screen: 48 points with P_WIDTH 700 give a width of 4800.
        layoutParams.width = todayDataList.size() * Settings.P_WIDTH / 7;
        mLineGraph.setLayoutParams(layoutParams);

        mLineGraph.setLineColor(0xff8dc63f);
        mLineGraph.setClickedPointBitMap(R.drawable.history_graph_select_tool);

        mLineGraph.setSubValue(subValue);

        mLineGraph.setLineToFill(0);
        mLineGraph.addLine(powerChartLine);

        timeShow.setText(R.string.last_24_hours);

        // Posted so the scroll happens after layout. Scrolling to the full width lands at the end,
        // which shows the newest points.
        mHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                mHorizontalScrollView.scrollTo(layoutParams.width, 0);
            }
        });

    }

    /**
     * Builds one bar per entry, valued at low plus peak energy, sizes the graphs so that
     * maxBarSizeFullScreen bars fit one screen, names each bar by week or month, scrolls to the
     * newest bar and sets the title.
     */
    private void initPeriodView(List<EnergyInfoTwo> energyInfoList,
                                int maxBarSizeFullScreen) {

        ArrayList<Float> lineToFillList = new ArrayList<>();
        ArrayList<Float> periodValueList = new ArrayList<>();

        ArrayList<Bar> graphBarList = new ArrayList<>();

        float value;
        for (EnergyInfoTwo energyInfo: energyInfoList) {

            value = energyInfo.lowEnergy + energyInfo.peakEnergy;
            lineToFillList.add(value);
            periodValueList.add(value);

        }
        mLineGraph.setLineToFill(0);
        final ViewGroup.LayoutParams layoutParams = mLineGraph.getLayoutParams();

        // 60 bars at 7 per screen with P_WIDTH 700 give 6000.
        layoutParams.width = lineToFillList.size() * Settings.P_WIDTH / maxBarSizeFullScreen;
        mLineGraph.setLayoutParams(layoutParams);

        Line powerChartLine = new Line();

        int barNumber = lineToFillList.size();

        for (int i = 0; i < barNumber; i++) {
            Bar bar = new Bar();

            // More than 31 entries is taken as weekly data, otherwise monthly.
            if(barNumber > 31) {
                // weekly bars
                if(i > barNumber - currentWeek - 1) {
                    // This year's bars count up to currentWeek: with 60 bars and week 10, bar 50
                    // is week 1 and bar 59 week 10. The w prefix appears only at 7 per screen.
                    if (maxBarSizeFullScreen == 7) {
                        bar.setName("w" + (currentWeek - (barNumber-i)+1));
                    } else {
                        bar.setName("" + (currentWeek - (barNumber-i)+1));
                    }
                } else {
                    if (maxBarSizeFullScreen == 7) {
                        // Last year's bars count so that bar barNumber - currentWeek - 1 is
                        // weeksLastYear: with weeksLastYear 52, bar 0 is week 3 and bar 49 week
                        // 52.
                        bar.setName("w" + (weeksLastYear - (barNumber-currentWeek) + i + 1));
                    } else {
                        bar.setName(""  + (weeksLastYear - (barNumber-currentWeek) + i + 1));
                    }
                    if(i == 0) {
                        firstWeekLastYear = weeksLastYear - (barNumber-currentWeek) + i + 1;
                    }
                }

            } else {
                // monthly bars
                if(i > barNumber - currentMonth - 1) {
                    // The last bar is months[currentMonth - 1], the current month.
                    if (maxBarSizeFullScreen == 7) {
                        bar.setName(months[currentMonth - (barNumber-i)]);
                    } else {
                        bar.setName(monthsTwo[currentMonth - (barNumber-i)]);
                    }
                } else {
                    if (maxBarSizeFullScreen == 7) {
                        // With 13 bars in April, bars 0 to 8 are April to December of last year
                        // and 9 to 12 January to April. The index stays within the 12 names only
                        // while the list holds at most 13 entries.
                        bar.setName(months[currentMonth + i - 1]);
                    } else {
                        bar.setName(monthsTwo[currentMonth + i - 1]);
                    }

                    if(i == 0) {
                        firstMonthLastYear = currentMonth + i - 1;
                    }
                }

            }
            bar.setValue(lineToFillList.get(i));
            graphBarList.add(bar);
        }

        mLineGraph.addLine(powerChartLine);
        // The bar graph takes the same LayoutParams, so both graphs share the computed width.
        mBarGraph.setLayoutParams(layoutParams);
        mBarGraph.removeAllBar();
        // Thinner bars at higher densities: 20 at 7 per screen, 15 at 14, 7 otherwise.
        if (maxBarSizeFullScreen == 7) {
            mBarGraph.setBarWidth(20f);
        } else if (maxBarSizeFullScreen == 14) {
            mBarGraph.setBarWidth(15f);
        } else {
            mBarGraph.setBarWidth(7f);
        }

        mBarGraph.setBaseBars(graphBarList);

        // Scrolls to the end after layout so the newest bars show first.
        mHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                mHorizontalScrollView.scrollTo(layoutParams.width, 0);
            }
        });

        // The first screen shows the newest bars, so the title spans both years only when this
        // year has no more weeks or months than fit on one screen: week 5 at 7 per screen spans
        // both years, week 10 does not.
        if (energyInfoList.size() > 31) {
            mBarGraph.setPeriod(1);
            mBarGraph.setCurrentMaxBarScreen(maxBarSizeFullScreen);
            if(currentWeek > maxBarSizeFullScreen) {
                timeShow.setText(String.format(getString(R.string.week_format_one), currentYear));
            } else {
                timeShow.setText(String.format(getString(R.string.week_format_two),
                        currentYear - 1, currentYear));
            }

        } else {

            if(currentMonth > maxBarSizeFullScreen) {
                timeShow.setText(String.format(getString(R.string.week_format_one), currentYear));
            } else {
                timeShow.setText(String.format(getString(R.string.week_format_two),
                        currentYear - 1, currentYear));
            }

        }
    }

    /**
     * Sets the title to a date range counted in days back from today; lastDay gives the earlier
     * date and firstDay the later. Part 1 of each date is read as a 1-based month and part 2 as
     * the day, and two month names are used only when the months differ.
     */
    private void initDailyTime(int firstDay, int lastDay) {
        String[] first = CommonUnit.dateAdd(-lastDay).split("-");
        String[] last = CommonUnit.dateAdd(-firstDay).split("-");
        if (!last[1].equals(first[1])) {
            timeShow.setText(String.format(getString(R.string.daily_format_two),
                    first[2], months[Integer.parseInt(first[1]) - 1], last[2], months[Integer.parseInt(last[1]) - 1]));
        } else {
            timeShow.setText(String.format(getString(R.string.daily_format_one),
                    first[2], last[2], months[Integer.parseInt(last[1]) - 1]));
        }
    }

    /**
     * Rebuilds the daily pages: one new fragment per group, a new adapter, then a jump to the page
     * matching the last pinch position.
     */
    private void setDailyFragmentZoom(List<List<EnergyInfo>> weekAllList) {
        setViewPageVisible();
        mContentAllView.clear();//将记录弹出，放入新的
        int listNumber = weekAllList.size();
        for (int i = 0; i < listNumber; i++) {
            ApplianceBarGraphFragment fr = new ApplianceBarGraphFragment();
            mContentAllView.add(fr);
        }
        BarGraphAdapter adapter = new BarGraphAdapter(this, mContentAllView, weekAllList);
        mBarGraphViewPager.setAdapter(adapter);

        // Picks the page that holds the day at oldTouchPosition from the right under the new page
        // size. If no pinch position is recorded, the newest page is used. The pages are counted
        // back from the end: listNumber - (days - last page size) / page size, rounded up, - 1.
        if (oldTouchPosition != 0) {
            // With 27 pages of 14, a 3-day newest page and oldTouchPosition 17, the page is 27 -
            // (17 - 3 + 13) / 14 - 1 = 25, the second newest. Any exception, such as one from an
            // empty list, falls back to the newest page. oldTouchPosition is not cleared here, so
            // a later rebuild aims at the same place.
            try {
                currentViewPageItem = listNumber
                        - (oldTouchPosition
                        - weekAllList.get(listNumber - 1).size() + currentDailyBarSizeOnScreen - 1)
                        / currentDailyBarSizeOnScreen - 1;
            } catch (Exception e) {
                currentViewPageItem = listNumber - 1;
            }
        } else {
            currentViewPageItem = listNumber - 1;
        }

        // At once, so the end of the pinch's drag is measured from this page.
        mBarGraphViewPager.setCurrentItem(currentViewPageItem, false);
        // Clearing both distances lets the next two-finger move start a fresh pinch.
        pinchDistance = 0;
        pinchStartDistance = 0;
    }

    /**
     * Serves the prepared fragments as pages and, as the pager's page listener, updates the arrows
     * and the date title for the selected page.
     */
    public class BarGraphAdapter extends FragmentStatePagerAdapter implements
            ViewPager.OnPageChangeListener {

        private List<BaseFragment> mBarGraphs = new ArrayList<BaseFragment>();
        private List<List<EnergyInfo>> allList = new ArrayList<List<EnergyInfo>>();

        public BarGraphAdapter(FragmentActivity activity,
                               List<BaseFragment> mBarGraphs, List<List<EnergyInfo>> weekAllList) {
            super(activity.getSupportFragmentManager());
            // Registers itself as the pager's listener, replacing the listener of any earlier
            // adapter.
            mBarGraphViewPager.setOnPageChangeListener(this);
            this.mBarGraphs = mBarGraphs;
            allList = weekAllList;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prepared fragment for this position with its data in arguments; the
            // page's day list is wrapped in a one-element list to fit putParcelableArrayList.
            Fragment currentFragment = mBarGraphs.get(position);
            Bundle args = new Bundle();
            // 将每一页要显示的图表数据群也传给每一页
            ArrayList weekList = new ArrayList<>();
            weekList.add(allList.get(position));
            args.putParcelableArrayList("week_list", weekList);
            args.putInt("position", position);

            args.putInt("currentDailyBarSizeOnScreen",
                    currentDailyBarSizeOnScreen);
            args.putInt("monthSize", allList.size());
            args.putInt("lastDailySize",
                    allList.get(allList.size() - 1).size());
            args.putInt("firstDailySize",
                    allList.get(0).size());

            args.putInt("historyUnitsRadioSelected", historyUnitsRadioSelected);
            // Also records the page count and newest page size on the activity, for the pinch
            // handler's oldTouchPosition.
            dailyTotalSize = allList.size();
            dailyLastPageSize = allList.get(allList.size() - 1).size();
            currentFragment.setArguments(args);

            return currentFragment;

        }

        @Override
        public int getCount() {
            // Equal to the group count, since setDailyFragmentZoom makes one fragment per group.
            return mBarGraphs.size();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The newest page shows only the left arrow, the oldest only the right arrow, and any
            // other page both.
            if (position == mBarGraphs.size() - 1) {
                setLeftButtonVisible();
            } else if (position == 0) {
                setRightButtonVisible();
            } else {
                btnTimeLeft.setVisibility(View.VISIBLE);
                btnTimeRight.setVisibility(View.VISIBLE);
            }

            int listNumber = allList.size();
            int lastPage = allList.get(listNumber - 1).size();

            // Pages are counted back from today in days: the newest covers 1 to lastPage and each
            // earlier page 7 more. With 53 pages and a 3-day newest page, page 50 covers days 11
            // to 17 back.
            if (currentDailyBarSizeOnScreen == 7) {
                int firstDay = lastPage + 1 + (listNumber - 2 - position) * 7;
                int lastDay = lastPage + 1 + (listNumber - 1 - position) * 7 - 1;
                initDailyTime(firstDay, lastDay);
                // The oldest page may be short, so its end uses its own size. For both end pages
                // the second initDailyTime call replaces the first title.
                if (position == 0) {
                    lastDay = allList.get(0).size() + firstDay - 1;
                    initDailyTime(firstDay, lastDay);
                } else if (position == listNumber - 1) {
                    firstDay = 1;
                    lastDay = lastPage;
                    initDailyTime(firstDay, lastDay);
                }
            } else if (currentDailyBarSizeOnScreen == 14) {
                // Same rule at 14 days per page.
                int firstDay = lastPage + 1 + (listNumber - 2 - position) * 14;
                int lastDay = lastPage + 1 + (listNumber - 1 - position) * 14 - 1;
                initDailyTime(firstDay, lastDay);
                if (position == 0) {
                    lastDay = allList.get(0).size() + firstDay - 1;
                    initDailyTime(firstDay, lastDay);
                } else if (position == listNumber - 1) {
                    firstDay = 1;
                    lastDay = lastPage;
                    initDailyTime(firstDay, lastDay);
                }
            } else {
                int listSize = allList.get(position).size();
                // The oldest month page starts one day past all later pages: if pages 1 to 12 hold
                // 340 days, it covers days 341 to 340 plus its own size.
                if (position == 0) {
                    int monthDay = 0;
                    for (int i = 1; i < listNumber; i++) {
                        monthDay = monthDay + allList.get(i).size();
                    }
                    monthDay = monthDay + 1;
                    int lastDay = allList.get(0).size() + monthDay - 1;
                    initDailyTime(monthDay, lastDay);
                    return;
                }
                // Other month pages are titled 1 to their size with a month name. With 13 pages
                // and currentMonth 4, pages after 12 - currentMonth are this year's, so page 12
                // gets months[3], April, and page 1 gets months[4], May of last year. A list of
                // any other length shifts each index up by one.
                if (currentMonthDay != 0) {
                    if (position > listNumber - 1 - currentMonth) {
                        if (listNumber == 13) {
                            timeShow.setText(String
                                    .format(getString(R.string.daily_format_one),
                                            1, listSize, months[currentMonth
                                            + position - 13]));
                        } else {
                            timeShow.setText(String
                                    .format(getString(R.string.daily_format_one),
                                            1, listSize, months[currentMonth
                                            + position - 12]));
                        }

                    } else {
                        if (listNumber == 13) {
                            timeShow.setText(String
                                    .format(getString(R.string.daily_format_one),
                                            1, listSize, months[currentMonth
                                            + position - 1]));
                        } else {
                            timeShow.setText(String
                                    .format(getString(R.string.daily_format_one),
                                            1, listSize, months[currentMonth
                                            + position]));
                        }

                    }
                } else {
                    // When currentMonthDay is 0 every index is one lower and the year boundary
                    // moves one page later, so the newest page is named for the previous month.
                    if (position > listNumber - currentMonth) {
                        if (listNumber == 13) {
                            timeShow.setText(String
                                    .format(getString(R.string.daily_format_one),
                                            1, listSize, months[currentMonth
                                            + position - 14]));
                        } else {
                            timeShow.setText(String
                                    .format(getString(R.string.daily_format_one),
                                            1, listSize, months[currentMonth
                                            + position - 13]));
                        }
                    } else {
                        if (listNumber == 13) {
                            timeShow.setText(String
                                    .format(getString(R.string.daily_format_one),
                                            1, listSize, months[currentMonth
                                            + position - 2]));
                        } else {
                            timeShow.setText(String
                                    .format(getString(R.string.daily_format_one),
                                            1, listSize, months[currentMonth
                                            + position - 1]));
                        }

                    }

                }

            }

        }
    }

}
