/*
 * Builds a group history screen from per-device energy data, in this order: onCreate fixes today's
 * calendar values, findView and setListener wire the widgets, and initData either starts
 * queryYearData or redraws through init from the year already loaded. queryYearData asks every
 * device for its year and sums the replies into mGroupYearEnergyInfoList, and it also keeps each
 * device's own year on its ManageDevice so that the top-device searches can read it later without
 * a new request. init picks one of four views from historyConsumptionRadioSelected: a live
 * 48-point line from queryTodayData, daily pages in a ViewPager, or weekly or monthly bars in a
 * scrolling BarGraph. The arrow buttons, the scroll-stop poller and the pinch and zoom handlers
 * all share the view-mode fields and the position fields. They move through the data and relabel
 * timeShow. Taps fill the detail panels with the group's value for the chosen period and with the
 * device that gave the largest share.
 */
package com.caltavia.rmt.activity;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2DetailEnergy;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.R;
import com.caltavia.rmt.common.BitmapUtil;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.common.GetEnergyDataUnit;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.db.data.EnergyInfo;
import com.caltavia.rmt.db.data.EnergyInfoTwo;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.fragment.BaseFragment;
import com.caltavia.rmt.fragment.GroupBarGraphFragment;
import com.caltavia.rmt.udp.AsyncTaskCallBack;
import com.caltavia.rmt.udp.NewModuleNetUnit;
import com.caltavia.rmt.udp.ResultCode;
import com.caltavia.rmt.view.Bar;
import com.caltavia.rmt.view.BarGraph;
import com.caltavia.rmt.view.Line;
import com.caltavia.rmt.view.LineGraph;
import com.caltavia.rmt.view.LinePoint;
import com.caltavia.rmt.view.MyProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Group history screen. It shows energy, cost or carbon summed over the devices in
 * CaltaviaApplication.mGroupDeviceList, as a 24-hour line, daily pages, or weekly or monthly bars.
 * For a selected point or bar it names the device with the highest share.
 */
public class GroupMenuHistoryActivity extends FragmentActivity {

    /**
     * Only one of these chart holders is shown at a time. The line graph and the bar graph both
     * sit inside the horizontal scroll view, and the pager holds the daily pages.
     */
    private ViewPager mBarGraphViewPager;
    private HorizontalScrollView mHorizontalScrollView;
    private LineGraph mLineGraph;
    private BarGraph mBarGraph;

    /**
     * Holds one fragment per daily page. setDailyFragmentZoom clears and refills it on every
     * rebuild, and the right arrow uses its size as the page count.
     */
    private List<BaseFragment> mContentAllView = new ArrayList<BaseFragment>();

    private ImageButton btnTimeLeft;
    private ImageButton btnTimeRight;
    public TextView timeShow;

    /**
     * Refers to the application's shared list, so the per-device year lists that queryYearData
     * stores on each ManageDevice are visible to every later search here.
     */
    private List<ManageDevice> mGroupDeviceList;

    private BLNetworkDataParse mBlNetworkDataParse;
    private GetEnergyDataUnit mGetEnergyDataUnit;

    /**
     * Holds 48 half-hour power values summed over all devices that have answered so far. The index
     * matches the two lists that follow.
     */
    private ArrayList<Float> mGroupTodayPowerDataList = new ArrayList<Float>();

    /**
     * Holds 365 daily entries summed over the group. Its size is zero only until the first
     * queryYearData, which is how initData tells a first load from a redraw.
     */
    private List<EnergyInfo> mGroupYearEnergyInfoList = new ArrayList<EnergyInfo>();

    /**
     * Counts the devices folded into the daily top-device search. It reaches the group size inside
     * the last loop pass, and that pass fires the callback.
     */
    private int processedDeviceCount;
    /**
     * For each half-hour slot, keeps the largest single-device value and, in the next list, the
     * device that gave it. Both are seeded with 0 and the first device.
     */
    private List<Float> mGroupYesterdayMaxPowerInfoList = new ArrayList<Float>();
    private List<ManageDevice> mGroupYesterdayMaxPowerDeviceManageList = new ArrayList<ManageDevice>();

    /**
     * Counts the devices whose year request has ended, whether it replied or failed. init runs
     * when it equals the group size.
     */
    private int finishedDeviceCount;

    private LinearLayout historyPowerLayout;
    private TextView averagePowerText;
    private TextView averagePowerTime;
    private TextView averagePowerCurrency;
    private TextView averagePowerValue;
    private TextView averagePowerBit;
    private ImageView averageDeviceIcon;
    private TextView highAverageCurrency;
    private TextView highAveragePowerValue;
    private TextView highAveragePowerBit;

    public LinearLayout historyPeriodEnergyLayout;
    public TextView selectedTime;
    public TextView selectedTimeTwo;
    public TextView consumptionCurrency;
    public TextView consumptionValue;
    public TextView consumptionBit;

    public TextView highPeriodCurrency;
    public TextView highPeroidPowerValue;
    public TextView highPeriodPowerBit;
    public ImageView periodDeviceIcon;

    /**
     * Holds the group's weekly totals and, in the second list, the per-week top-device entries
     * that initSingleBarView seeds and initHighUsedView raises.
     */
    private List<EnergyInfoTwo> mGroupWeeklyAllList = new ArrayList<EnergyInfoTwo>();
    private List<EnergyInfoTwo> mGroupWeekMaxEnergyInfoList = new ArrayList<EnergyInfoTwo>();

    /**
     * Monthly counterparts of the weekly lists, used in the same way when the month view is
     * active.
     */
    private List<EnergyInfoTwo> mGroupMonthlyAllList = new ArrayList<EnergyInfoTwo>();
    private List<EnergyInfoTwo> mGroupMonthMaxEnergyInfoList = new ArrayList<EnergyInfoTwo>();

    /**
     * Holds one entry per day of the year with the device that had the highest low+peak energy
     * that day, as built by getMaxDailyEnergyInfoList.
     */
    private List<EnergyInfo> mGroupDailyMaxEnergyInfoList = new ArrayList<EnergyInfo>();

    /**
     * Unit choice: 0 shows energy or power, 1 shows cost through the tariff, 2 shows carbon
     * through carbonRatio.
     */
    private int historyUnitsRadioSelected;
    /**
     * View choice: 0 is the 24-hour line, 1 the daily pager, 2 the weekly bars, 3 the monthly
     * bars. Every branch in the listeners tests this value.
     */
    private int historyConsumptionRadioSelected;
    /**
     * Sets how many weekly or monthly bars fill one screen width: 7, 14 or 31, where 31 is reached
     * only in the weekly view. Pixel offsets divide Settings.P_WIDTH by it.
     */
    private int currentBarSizeOnScreen = 7;

    /**
     * These values are read once in onCreate, and the week and month numbers split the bar lists
     * into last year's part and this year's part.
     */
    private int currentWeek;
    private int currentMonth;
    private int currentYear;
    private int currentMonthDay;
    private int currentYearDay;
    private int currentWeekDay;

    /**
     * Records the phone time of the latest successful day reply. initYesterdayView starts its
     * half-hour labels from it.
     */
    private long currentPhoneTime;

    /**
     * Records the week or month number of the first bar when that bar falls in last year.
     * initPeriodView sets it on bar 0.
     */
    int firstWeekLastYear;
    int firstMonthLastYear;
    /**
     * The week count used to number last year's weekly bars, counting back from the end of last
     * year.
     */
    int weeksLastYear;
    int lastWeekDayLastYear;

    /**
     * Long and short month labels. Indexes run from 0, so a 1-based month m reads months[m - 1],
     * and December is months[11].
     */
    private String[] months;
    private String[] monthsTwo;

    /**
     * The last bar tapped. After a zoom the scroll view is moved so that this bar comes back into
     * view.
     */
    private int clickedBarPosition;

    /**
     * Bars per daily page: 7, 14 or 31. It decides which page lists are built and how the pager
     * maps positions to dates.
     */
    private int currentDailyBarSizeOnScreen = 7;

    /**
     * These defaults apply only until onCreate reads the user's tariff, carbon ratio and currency.
     * Costs and carbon multiply energy by these factors.
     */
    private float electricity = 0.8f;
    private float carbonRatio = 0.5f;

    private String currency = "$";
    private String kilogram;
    private String kWh;

    private SettingUnit mSettingUnit;

    /**
     * Holds the current two-finger distance and the distance at the start of the pinch. The
     * difference between them chooses the new daily density when the finger lifts.
     */
    float pinchDistance;
    int pinchStartDistance;

    /**
     * Records the number of daily pages and the day count of the last page. getItem refreshes
     * both, and the pinch handler uses them to find how many days back the current page lies.
     */
    private int dailyTotalSize;
    /**
     * The last page covers only the days up to today, so it can hold fewer days than the page
     * size.
     */
    private int dailyLastPageSize;
    /**
     * oldTouchPosition holds how many days back from today the pinched page lies.
     * currentViewPageItem is the page chosen after a rebuild so that the same days stay in view.
     */
    private int oldTouchPosition, currentViewPageItem;

    /**
     * Reads the settings and today's calendar values before any drawing, because initData can draw
     * at once when year data is already held.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_menu_history_layout);

        // The list is shared by reference. Year lists set on its devices here stay on those
        // objects after this screen closes.
        mGroupDeviceList = CaltaviaApplication.mGroupDeviceList;

        mGetEnergyDataUnit = new GetEnergyDataUnit(GroupMenuHistoryActivity.this);
        mBlNetworkDataParse = BLNetworkDataParse.getInstance();

        mSettingUnit = new SettingUnit(GroupMenuHistoryActivity.this);

        // Cost and carbon values are the energy figures multiplied by these two factors, so they
        // must be read before init draws anything.
        electricity = mSettingUnit.getTariffRate();
        carbonRatio = mSettingUnit.getCarbonRatio();
        currency = mSettingUnit.getCurrencyValue();

        kilogram = getResources().getString(R.string.kilogram);
        kWh = getResources().getString(R.string.kw_h);

        // Provides the current year, month and week number. The bar views compare these against
        // list sizes to tell this year's entries from last year's.
        currentYear = CommonUnit.getYearByMill(System.currentTimeMillis());
        currentMonth = CommonUnit.getMonthByMill(System.currentTimeMillis());
        currentWeek = CommonUnit.getWeek(new Date(System.currentTimeMillis()));

        // currentMonthDay is later used as the last day of the current week's range. When it is 0
        // the previous month's day count is used instead.
        currentMonthDay = CommonUnit.getThisMonthClearDays();
        currentYearDay = CommonUnit.getThisYearDay();
        currentWeekDay = CommonUnit.getWeekByDate();

        // 相对于一年的第一个星期来说，今天是第几个星期
        if (currentWeekDay == 1) {
            // When the weekday value is 1, the week number drops by one, so today is counted in
            // the previous week's number.
            currentWeek = currentWeek - 1;
        }

        // 将去年的周数设为变量
        lastWeekDayLastYear = CommonUnit.getWeekDayByDate(currentYear - 1, 12, 31);
        // Takes last year's week count from a December day set back from the 31st by its weekday
        // value. For example, a weekday value of 3 gives 31 - 3 - 1, which is 27 December.
        weeksLastYear = CommonUnit.getWeek(currentYear - 1, 12, 31 - lastWeekDayLastYear - 1);

        months = getResources().getStringArray(R.array.month_array);
        monthsTwo = getResources().getStringArray(R.array.month_array_two);

        // Views must be found before listeners are attached, and both must exist before initData,
        // which can draw or show a dialog.
        findView();
        setListener();
        initData(getIntent());

        // Keeps one neighbouring daily page on each side alive, so a swipe reuses fragments that
        // already have their arguments.
        mBarGraphViewPager.setOffscreenPageLimit(1);
    }

    /**
     * When the activity is brought back with a new intent, only the unit and view choice change.
     * The year data already loaded is reused.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);
    }

    private void initData(Intent intent) {
        Log.e("currentYearDay", currentYearDay + "");

        // Both extras default to 0, which gives the energy line for the last 24 hours.
        historyUnitsRadioSelected = intent.getIntExtra("INTENT_HISTORY_UNITS_SELECTED", 0);
        historyConsumptionRadioSelected = intent.getIntExtra("INTENT_HISTORY_CONSUMPTION_SELECTED", 0);

        // An empty group year means nothing has been loaded yet. queryYearData then calls init
        // from its callbacks once every device has answered.
        if (mGroupYearEnergyInfoList.size() == 0) {
            queryYearData();
        } else {
            init();
        }
    }

    /**
     * Binds every widget that the listeners and the drawing methods write to. It must run before
     * setListener.
     */
    private void findView() {
        mBarGraphViewPager = (ViewPager) findViewById(R.id.bar_graph_view_pager);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.line_scrollview);
        mLineGraph = (LineGraph) findViewById(R.id.energy_line_graph);
        mBarGraph = (BarGraph) findViewById(R.id.energy_bar_graph);
        btnTimeLeft = (ImageButton) findViewById(R.id.btn_time_left);
        timeShow = (TextView) findViewById(R.id.time_show_text_view);
        btnTimeRight = (ImageButton) findViewById(R.id.btn_time_right);

        historyPowerLayout = (LinearLayout) findViewById(R.id.history_power_layout);
        averagePowerText = (TextView) findViewById(R.id.average_text);
        averagePowerTime = (TextView) findViewById(R.id.average_time);
        averagePowerCurrency = (TextView) findViewById(R.id.average_currency);
        averagePowerValue = (TextView) findViewById(R.id.average_power_value);
        averagePowerBit = (TextView) findViewById(R.id.average_power_bit);
        averageDeviceIcon = (ImageView) findViewById(R.id.average_device_icon);
        highAverageCurrency = (TextView) findViewById(R.id.high_average_currency);
        highAveragePowerValue = (TextView) findViewById(R.id.high_average_power_value);
        highAveragePowerBit = (TextView) findViewById(R.id.high_average_power_bit);

        historyPeriodEnergyLayout = (LinearLayout) findViewById(R.id.history_period_energy_layout);
        selectedTime = (TextView) findViewById(R.id.selected_time);
        selectedTimeTwo = (TextView) findViewById(R.id.selected_time_two);
        consumptionCurrency = (TextView) findViewById(R.id.consmption_currency);
        consumptionValue = (TextView) findViewById(R.id.consmption_value);
        consumptionBit = (TextView) findViewById(R.id.consmption_bit);
        periodDeviceIcon = (ImageView) findViewById(R.id.peroid_device_icon);
        highPeriodCurrency = (TextView) findViewById(R.id.high_period_currency);
        highPeroidPowerValue = (TextView) findViewById(R.id.high_period_power_value);
        highPeriodPowerBit = (TextView) findViewById(R.id.high_peroid_power_bit);
    }

    /**
     * Attaches the arrow buttons, the scroll-stop poller, the point and bar taps, the bar zoom and
     * the daily pinch handling. Each listener branches on historyConsumptionRadioSelected.
     */
    private void setListener() {
        btnTimeLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves back one screen width. Showing the right arrow first is correct because
                // any step left leaves something to the right.
                mHorizontalScrollView.scrollTo(mHorizontalScrollView.getScrollX() - Settings.P_WIDTH, 0);
                btnTimeRight.setVisibility(View.VISIBLE);

                // The position is read after the move, so the edge checks and labels below
                // describe the screen actually shown.
                int lastX = mHorizontalScrollView.getScrollX();
                if (historyConsumptionRadioSelected == 2) {

                    // 控制左右按钮隐藏
                    if (lastX > Settings.P_WIDTH / currentBarSizeOnScreen * mGroupWeeklyAllList.size() - Settings.P_WIDTH) {
                        // Within one screen of the right end only the left arrow shows. For
                        // example, with a 700-pixel width, 7 bars per screen and 60 weeks, the
                        // bars span 6000 pixels and the end threshold is 5300.
                        setLeftButtonVisible();
                    } else if (lastX <= 0) {
                        setRightButtonVisible();
                    }

                    // Turns the pixel offset into the index of the leftmost visible bar. With 100
                    // pixels per bar, an offset of 4400 gives bar 44.
                    int lastWeek = lastX / (Settings.P_WIDTH / currentBarSizeOnScreen);

                    // Bars from size - currentWeek onward belong to this year. With 60 weeks,
                    // currentWeek 10 and 7 per screen, a left bar up to 43 shows only last year,
                    // 44 to 49 spans both years, and 50 or more shows this year.
                    if (lastWeek <= mGroupWeeklyAllList.size() - currentWeek - currentBarSizeOnScreen) {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear - 1));
                    } else if (lastWeek > mGroupWeeklyAllList.size() - currentWeek - currentBarSizeOnScreen
                        && lastWeek < mGroupWeeklyAllList.size() - currentWeek) {
                        timeShow.setText(String.format(getString(R.string.week_format_two), currentYear - 1, currentYear));
                    } else {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear));
                    }

                } else if (historyConsumptionRadioSelected == 3) {

                    // 控制左右按钮隐藏
                    if (lastX > Settings.P_WIDTH / currentBarSizeOnScreen * mGroupMonthlyAllList.size() - Settings.P_WIDTH) {
                        // Applies the same end-of-range test as the weekly view, measured against
                        // the number of monthly bars.
                        setLeftButtonVisible();
                    } else if (lastX <= 0) {
                        setRightButtonVisible();
                    }

                    // Leftmost visible month index. It is split by currentMonth, as the week index
                    // is split by currentWeek.
                    int lastWeek = lastX / (Settings.P_WIDTH / currentBarSizeOnScreen);

                    // For example, with 13 months, currentMonth 3 and 7 per screen, a left bar up
                    // to 3 is all last year, 4 to 9 spans both years, and 10 or more is this year.
                    if (lastWeek <= mGroupMonthlyAllList.size() - currentMonth - currentBarSizeOnScreen) {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear - 1));
                    } else if (lastWeek > mGroupMonthlyAllList.size() - currentMonth - currentBarSizeOnScreen
                        && lastWeek < mGroupMonthlyAllList.size() - currentMonth) {
                        timeShow.setText(String.format(getString(R.string.week_format_two), currentYear - 1, currentYear));
                    } else {
                        timeShow.setText(String.format(getString(R.string.month_format_one), currentYear));
                    }

                } else if (historyConsumptionRadioSelected == 0) {
                    // The 24-hour line scrolls freely. Only reaching offset 0 hides the left
                    // arrow.
                    if (mHorizontalScrollView.getScrollX() == 0) {
                        btnTimeLeft.setVisibility(View.GONE);
                    }
                } else if (historyConsumptionRadioSelected == 1) {
                    // The daily pager steps back one page. On the first page it stays there and
                    // hides the left arrow.
                    if (mBarGraphViewPager.getCurrentItem() - 1 >= 0) {
                        mBarGraphViewPager.setCurrentItem(mBarGraphViewPager.getCurrentItem() - 1);
                    } else {
                        mBarGraphViewPager.setCurrentItem(0);
                        btnTimeLeft.setVisibility(View.GONE);
                    }
                }
            }
        });

        btnTimeRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves forward one screen width and reveals the left arrow, because anything
                // after a step right has something to its left.
                mHorizontalScrollView.scrollTo(mHorizontalScrollView.getScrollX() + Settings.P_WIDTH, 0);
                btnTimeLeft.setVisibility(View.VISIBLE);

                // The value is read after the move so that the checks see the new offset.
                int lastX = mHorizontalScrollView.getScrollX();
                if (historyConsumptionRadioSelected == 2) {

                    // 控制左右按钮隐藏
                    if (lastX > Settings.P_WIDTH / currentBarSizeOnScreen * mGroupWeeklyAllList.size() - Settings.P_WIDTH) {
                        setLeftButtonVisible();
                    } else if (lastX <= 0) {
                        setRightButtonVisible();
                    }

                    int lastWeek = lastX / (Settings.P_WIDTH / currentBarSizeOnScreen);

                    if (lastWeek <= mGroupWeeklyAllList.size() - currentWeek - currentBarSizeOnScreen) {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear - 1));
                    } else if (lastWeek > mGroupWeeklyAllList.size() - currentWeek - currentBarSizeOnScreen
                        && lastWeek < mGroupWeeklyAllList.size() - currentWeek) {
                        timeShow.setText(String.format(getString(R.string.week_format_two), currentYear - 1, currentYear));
                    } else {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear));
                    }

                } else if (historyConsumptionRadioSelected == 3) {
                    // In the month view the right arrow is hidden first, and only the
                    // start-of-range check below turns it back on.
                    btnTimeRight.setVisibility(View.GONE);

                    // 控制左右按钮隐藏
                    if (lastX > Settings.P_WIDTH / currentBarSizeOnScreen * mGroupMonthlyAllList.size() - Settings.P_WIDTH) {
                        setLeftButtonVisible();
                    } else if (lastX <= 0) {
                        setRightButtonVisible();
                    }

                    int lastWeek = lastX / (Settings.P_WIDTH / currentBarSizeOnScreen);

                    if (lastWeek <= mGroupMonthlyAllList.size() - currentMonth - currentBarSizeOnScreen) {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear - 1));
                    } else if (lastWeek > mGroupMonthlyAllList.size() - currentMonth - currentBarSizeOnScreen
                        && lastWeek < mGroupMonthlyAllList.size() - currentMonth) {
                        timeShow.setText(String.format(getString(R.string.week_format_two), currentYear - 1, currentYear));
                    } else {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear));
                    }

                } else if (historyConsumptionRadioSelected == 0) {
                    // The 48 half-hour points are laid out 7 per screen width. The right arrow
                    // hides once the offset reaches one screen before the end.
                    if ((mHorizontalScrollView.getScrollX() >= (Settings.P_WIDTH / 7 * mGroupTodayPowerDataList.size()) - Settings.P_WIDTH)) {
                        btnTimeRight.setVisibility(View.GONE);
                    }
                } else if (historyConsumptionRadioSelected == 1) {
                    // Steps forward one page. On the last page it stays and hides the right arrow.
                    if (mBarGraphViewPager.getCurrentItem() + 1 <= mContentAllView.size() - 1) {
                        mBarGraphViewPager.setCurrentItem(mBarGraphViewPager.getCurrentItem() + 1);
                    } else {
                        mBarGraphViewPager.setCurrentItem(mContentAllView.size() - 1);
                        btnTimeRight.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Fling scrolling goes on after the finger lifts, so the edge and label updates wait until
        // the scroll position stops changing.
        mHorizontalScrollView.setOnTouchListener(new View.OnTouchListener() {
            // Holds the scroll offset seen at the previous poll. The handler and onTouch share it.
            int lastX = 0;

            // Tags the handler's polling messages so that handleMessage acts only on them.
            private int touchEventId = 0x1234;
            // 轮询滚动位置，直到滚动停止
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    View scroller = (View) msg.obj;
                    if (msg.what == touchEventId) {
                        // Two polls five milliseconds apart that read the same offset mean the
                        // scroll has settled. Otherwise a new poll is posted and the offset is
                        // remembered.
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

                // The raw screen x of the event is compared only with lastX below.
                int eventAction = event.getAction();
                int x = (int) event.getRawX();

                // lastX is reset on every event, so at ACTION_UP polling starts unless the raw x
                // is 0. The first poll then sees movement unless the view rests at offset 0.
                lastX = 0;
                switch (eventAction) {
                case MotionEvent.ACTION_UP:
                    if (lastX != x) {
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 10);
                    }
                    break;

                default:
                    break;
                }

                // Returning false lets the scroll view handle the touch itself, so dragging and
                // flinging still work.
                return false;
            }

            // The lastX parameter is the settled offset. It hides the field of the same name
            // inside this method.
            private void scrollStop(Object view, int lastX) {
                btnTimeLeft.setVisibility(View.VISIBLE);
                btnTimeRight.setVisibility(View.VISIBLE);

                // Both arrows were shown above, and these branches then hide one of them at the
                // ends and relabel the period. The daily pager is not handled here because it does
                // not scroll this view.
                if (historyConsumptionRadioSelected == 2) {

                    if (lastX > Settings.P_WIDTH / currentBarSizeOnScreen * mGroupWeeklyAllList.size() - Settings.P_WIDTH) {
                        setLeftButtonVisible();
                    } else if (lastX <= 0) {
                        setRightButtonVisible();
                    }

                    int lastWeek = lastX / (Settings.P_WIDTH / currentBarSizeOnScreen);

                    if (lastWeek <= mGroupWeeklyAllList.size() - currentWeek - currentBarSizeOnScreen) {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear - 1));
                    } else if (lastWeek > mGroupWeeklyAllList.size() - currentWeek - currentBarSizeOnScreen
                        && lastWeek < mGroupWeeklyAllList.size() - currentWeek) {
                        timeShow.setText(String.format(getString(R.string.week_format_two), currentYear - 1, currentYear));
                    } else {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear));
                    }

                } else if (historyConsumptionRadioSelected == 3) {

                    if (lastX > Settings.P_WIDTH / currentBarSizeOnScreen * mGroupMonthlyAllList.size() - Settings.P_WIDTH) {
                        setLeftButtonVisible();
                    } else if (lastX <= 0) {
                        setRightButtonVisible();
                    }

                    int lastWeek = lastX / (Settings.P_WIDTH / currentBarSizeOnScreen);

                    if (lastWeek <= mGroupMonthlyAllList.size() - currentMonth - currentBarSizeOnScreen) {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear - 1));
                    } else if (lastWeek > mGroupMonthlyAllList.size() - currentMonth - currentBarSizeOnScreen
                        && lastWeek < mGroupMonthlyAllList.size() - currentMonth) {
                        timeShow.setText(String.format(getString(R.string.week_format_two), currentYear - 1, currentYear));
                    } else {
                        timeShow.setText(String.format(getString(R.string.week_format_one), currentYear));
                    }

                } else if (historyConsumptionRadioSelected == 0) {
                    // The 24-hour line only adjusts the arrows at the two ends. Its label stays as
                    // initYesterdayView set it.
                    if (lastX > Settings.P_WIDTH / 7 * mGroupTodayPowerDataList.size() - Settings.P_WIDTH) {
                        setLeftButtonVisible();
                    } else if (lastX <= 0) {
                        setRightButtonVisible();
                    }
                }

            }

        });

        // The point index from the line graph indexes the three parallel half-hour lists directly.
        mLineGraph.setOnPointClickedListener(new LineGraph.OnPointClickedListener() {

            @Override
            public void onClick(int lineIndex, int pointIndex, String nameStr) {
                // Point taps matter only in the 24-hour view. The other views draw bars or pages
                // instead.
                if (historyConsumptionRadioSelected == 0) {
                    historyPowerLayout.setVisibility(View.VISIBLE);
                    historyPeriodEnergyLayout.setVisibility(View.GONE);

                    // The tapped point's time label, such as "14:30", is shown as the period.
                    averagePowerTime.setText(nameStr);
                    if (historyUnitsRadioSelected == 0) {
                        averagePowerText.setText(R.string.options_power);
                        setHistoryAverageBitVisible();
                        // Values of 1000 W or more are shown in kW. For example, 1500 W becomes
                        // 1500 / 1000 = 1.5 with the unit kW, and 640 W stays in Watts with no
                        // decimals.
                        if (mGroupTodayPowerDataList.get(pointIndex) >= 1000) {

                            averagePowerValue.setText(CommonUnit.formatFloatDec3(mGroupTodayPowerDataList.get(pointIndex) / 1000) + "");
                            averagePowerBit.setText("kW");
                        } else {
                            averagePowerValue.setText(CommonUnit.formatStringDec0(mGroupTodayPowerDataList.get(pointIndex)));
                            averagePowerBit.setText("Watts");
                        }

                        // Reads the device icon from a file named after the device MAC under
                        // Settings.DEVICE_ICON_PATH.
                        ManageDevice maxMange = mGroupYesterdayMaxPowerDeviceManageList.get(pointIndex);
                        Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(Settings.DEVICE_ICON_PATH + File.separator + maxMange.getDeviceMac() + ".png"));
                        averageDeviceIcon.setImageBitmap(bitmap);

                        // This is the largest single-device value for the slot, which
                        // queryTodayData recorded together with the device shown in the icon.
                        Float retPower = mGroupYesterdayMaxPowerInfoList.get(pointIndex);
                        if (retPower >= 1000) {
                            highAveragePowerValue.setText(CommonUnit.formatFloatDec3(retPower / 1000) + "");
                            highAveragePowerBit.setText("kW");
                        } else {
                            highAveragePowerValue.setText(CommonUnit.formatStringDec0(retPower));
                            highAveragePowerBit.setText("Watts");
                        }
                    } else if (historyUnitsRadioSelected == 1) {
                        // Cost mode shows the currency sign in place of a unit, for both the group
                        // value and the top device's value.
                        averagePowerCurrency.setVisibility(View.VISIBLE);
                        highAverageCurrency.setVisibility(View.VISIBLE);
                        averagePowerBit.setVisibility(View.GONE);
                        highAveragePowerBit.setVisibility(View.GONE);

                        averagePowerText.setText(getString(R.string.cost) + getString(R.string.every_hour));
                        // Cost is the power in kW multiplied by the tariff. For example, 500 W
                        // gives 0.5 × 0.8 = 0.40 at the default rate.
                        averagePowerValue.setText(CommonUnit.formatStringDec2(mGroupTodayPowerDataList.get(pointIndex) / 1000 * electricity));
                        averagePowerCurrency.setText(currency);

                        ManageDevice maxMange = mGroupYesterdayMaxPowerDeviceManageList.get(pointIndex);
                        Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(Settings.DEVICE_ICON_PATH + File.separator + maxMange.getDeviceMac() + ".png"));
                        averageDeviceIcon.setImageBitmap(bitmap);

                        highAveragePowerValue.setText(CommonUnit.formatStringDec2(mGroupYesterdayMaxPowerInfoList.get(pointIndex) / 1000 * electricity));
                        highAverageCurrency.setText(currency);
                    } else if (historyUnitsRadioSelected == 2) {
                        setHistoryAverageBitVisible();
                        averagePowerText.setText(getString(R.string.carbon) + getString(R.string.every_hour));
                        // Carbon is the power in kW multiplied by carbonRatio. For example, 2000 W
                        // gives 2 × 0.5 = 1.00 kilograms at the default ratio.
                        averagePowerValue.setText(CommonUnit.formatStringDec2(mGroupTodayPowerDataList.get(pointIndex) / 1000 * carbonRatio));
                        averagePowerBit.setText(kilogram);

                        ManageDevice maxMange = mGroupYesterdayMaxPowerDeviceManageList.get(pointIndex);
                        Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(Settings.DEVICE_ICON_PATH + File.separator + maxMange.getDeviceMac() + ".png"));
                        averageDeviceIcon.setImageBitmap(bitmap);

                        highAveragePowerValue.setText(CommonUnit.formatStringDec2(mGroupYesterdayMaxPowerInfoList.get(pointIndex) / 1000 * carbonRatio));
                        highAveragePowerBit.setText(kilogram);
                    }
                }
            }
        });

        // Bar taps open the period panel for the tapped week or month. The index is kept for
        // re-centring after a zoom.
        mBarGraph.setOnBarClickedListener(new BarGraph.OnBarClickedListener() {

            @Override
            public void onClick(int lineIndex, int barIndex, String nameStr) {
                // Storing the index lets the zoom listener scroll back to this bar once the bars
                // are redrawn at another width.
                clickedBarPosition = barIndex;
                historyPowerLayout.setVisibility(View.GONE);
                historyPeriodEnergyLayout.setVisibility(View.VISIBLE);
                // The period argument is 0 for weeks and 1 for months, and the model argument
                // repeats historyUnitsRadioSelected. The branches differ only in those two values.
                if (historyConsumptionRadioSelected == 2) {
                    if (historyUnitsRadioSelected == 0) {
                        initSingleBarView(mGroupWeeklyAllList.get(barIndex), barIndex, 0, 0, nameStr);
                    } else if (historyUnitsRadioSelected == 1) {
                        initSingleBarView(mGroupWeeklyAllList.get(barIndex), barIndex, 0, 1, nameStr);
                    } else if (historyUnitsRadioSelected == 2) {
                        initSingleBarView(mGroupWeeklyAllList.get(barIndex), barIndex, 0, 2, nameStr);
                    }
                } else if (historyConsumptionRadioSelected == 3) {
                    if (historyUnitsRadioSelected == 0) {
                        initSingleBarView(mGroupMonthlyAllList.get(barIndex), barIndex, 1, 0, nameStr);
                    } else if (historyUnitsRadioSelected == 1) {
                        initSingleBarView(mGroupMonthlyAllList.get(barIndex), barIndex, 1, 1, nameStr);
                    } else if (historyUnitsRadioSelected == 2) {
                        initSingleBarView(mGroupMonthlyAllList.get(barIndex), barIndex, 1, 2, nameStr);
                    }
                }

            }
        });

        // The bar graph reports pinch steps as modes. The listener changes the bar count, redraws,
        // and then scrolls back to the last tapped bar.
        mBarGraph.setOnBarZoomListener(new BarGraph.OnBarZoomListener() {

            @Override
            public void zoom(int mode) {

                // Modes 1 and 2 lower the bar count. Mode 1 steps 31→14→7 and stays at 7, and mode
                // 2 jumps straight to 7.
                if (mode == 1) {
                    if (currentBarSizeOnScreen == 7) {
                        currentBarSizeOnScreen = 7;
                    } else if (currentBarSizeOnScreen == 14) {
                        currentBarSizeOnScreen = 7;
                    } else {
                        currentBarSizeOnScreen = 14;
                    }
                } else if (mode == 2) {
                    // Mode -1 raises the count one step, 7→14→31. The month view stops at 14,
                    // because a year of months fits on screen at that width.
                    currentBarSizeOnScreen = 7;
                } else if (mode == -1) {
                    if (currentBarSizeOnScreen == 7) {
                        currentBarSizeOnScreen = 14;
                    } else if (currentBarSizeOnScreen == 14) {
                        if (historyConsumptionRadioSelected == 3) {
                            currentBarSizeOnScreen = 14;
                        } else {
                            currentBarSizeOnScreen = 31;
                        }
                    } else {
                        if (historyConsumptionRadioSelected == 3) {
                            currentBarSizeOnScreen = 14;
                        } else {
                            currentBarSizeOnScreen = 31;
                        }
                    }
                } else if (mode == -2) {
                    // Mode -2 jumps to the widest density: 31 for weeks, 14 for months.
                    if (historyConsumptionRadioSelected == 3) {
                        currentBarSizeOnScreen = 14;
                    } else {
                        currentBarSizeOnScreen = 31;
                    }
                }

                // The bars are rebuilt from the same period list at the new density.
                // initPeriodView also resets the graph width to count × width / bars.
                if (historyConsumptionRadioSelected == 2) {
                    initPeriodView(mGroupWeeklyAllList, currentBarSizeOnScreen);
                } else if (historyConsumptionRadioSelected == 3) {
                    initPeriodView(mGroupMonthlyAllList, currentBarSizeOnScreen);
                }

                // The scroll is posted, so it runs after the relayout that applies the new width.
                // Without the post the old width could clamp the offset.
                mHorizontalScrollView.post(new Runnable() {

                    @Override
                    public void run() {
                        // Puts the tapped bar at the left edge. For example, bar 20 at 14 per
                        // screen on a 700-pixel width gives 20 × 700 / 14 = 1000.
                        mHorizontalScrollView.scrollTo((clickedBarPosition * Settings.P_WIDTH / currentBarSizeOnScreen), 0);
                    }
                });

            }
        });

        // Pinching on the daily pager changes the days per page among 7, 14 and 31. Each change
        // rebuilds the pages from the group year and the per-day top devices.
        mBarGraphViewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tracks the two-finger distance while moving. pinchStartDistance holds the first
                // distance of the gesture and stays until setDailyFragmentZoom clears it.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getPointerCount() == 2) {
                        float x = event.getX(0) - event.getX(1);
                        float y = event.getY(0) - event.getY(1);

                        // This is the straight-line pixel distance between the two fingers for the
                        // current move event.
                        pinchDistance = (float) Math.sqrt(x * x + y * y);
                        if (pinchStartDistance == 0) {
                            pinchStartDistance = (int) pinchDistance;
                        }

                        // Records how many days back the current page starts. With 53 pages, page
                        // 50, 7 days per page and 3 days on the last page, this gives (53 - 50 -
                        // 1) × 7 + 3 = 17.
                        oldTouchPosition = (dailyTotalSize - mBarGraphViewPager.getCurrentItem() - 1) * currentDailyBarSizeOnScreen + dailyLastPageSize;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A spread of more than 400 pixels goes straight to 7 days. A spread of more
                    // than 40 steps one level toward 7. A pinch together of more than 400 goes to
                    // 31, and one of more than 40 steps one level toward 31.
                    if (pinchDistance - pinchStartDistance > 400) {
                        // Nothing is rebuilt when the density is already at 7, so a repeated
                        // spread gesture has no effect.
                        if (currentDailyBarSizeOnScreen > 7) {
                            currentDailyBarSizeOnScreen = 7;

                            // Splits the group year into pages of up to 7 days, for this year and
                            // last year, for the pager's day bars.
                            final List<List<EnergyInfo>> weekAllList = new ArrayList<List<EnergyInfo>>();
                            weekAllList.addAll(mGetEnergyDataUnit.getWeekAllListThisAndLastYear(mGroupYearEnergyInfoList));

                            getMaxDailyEnergyInfoList(currentDailyBarSizeOnScreen, 1, new CallBack() {

                                @Override
                                public void success(List<List<EnergyInfo>> energyInfoListList) {
                                    setDailyFragmentZoom(weekAllList, energyInfoListList);
                                }
                            });
                        }
                    } else if (pinchDistance - pinchStartDistance > 40) {
                        // A medium spread from 31 goes to 14. From 14 it goes to 7 in the branch
                        // below.
                        if (currentDailyBarSizeOnScreen > 14) {
                            currentDailyBarSizeOnScreen = 14;

                            final List<List<EnergyInfo>> twoWeekAllList = new ArrayList<List<EnergyInfo>>();
                            twoWeekAllList.addAll(mGetEnergyDataUnit.getWeekTwoAllListThisAndLastYear(mGroupYearEnergyInfoList));

                            getMaxDailyEnergyInfoList(currentDailyBarSizeOnScreen, 1, new CallBack() {

                                @Override
                                public void success(List<List<EnergyInfo>> energyInfoListList) {
                                    setDailyFragmentZoom(twoWeekAllList, energyInfoListList);
                                }
                            });
                        } else if (currentDailyBarSizeOnScreen > 7) {
                            currentDailyBarSizeOnScreen = 7;

                            final List<List<EnergyInfo>> weekAllList = new ArrayList<List<EnergyInfo>>();
                            weekAllList.addAll(mGetEnergyDataUnit.getWeekAllListThisAndLastYear(mGroupYearEnergyInfoList));

                            getMaxDailyEnergyInfoList(currentDailyBarSizeOnScreen, 1, new CallBack() {

                                @Override
                                public void success(List<List<EnergyInfo>> energyInfoListList) {
                                    setDailyFragmentZoom(weekAllList, energyInfoListList);
                                }
                            });
                        }
                    } else if (pinchStartDistance - pinchDistance > 400) {
                        // A wide pinch together jumps to month pages from either 7 or 14.
                        if (currentDailyBarSizeOnScreen <= 14) {
                            currentDailyBarSizeOnScreen = 31;

                            final List<List<EnergyInfo>> monthAllList = new ArrayList<List<EnergyInfo>>();
                            monthAllList.addAll(mGetEnergyDataUnit.getMonthAllListThisAndLastYear(mGroupYearEnergyInfoList));

                            getMaxDailyEnergyInfoList(currentDailyBarSizeOnScreen, 1, new CallBack() {

                                @Override
                                public void success(List<List<EnergyInfo>> energyInfoListList) {
                                    setDailyFragmentZoom(monthAllList, energyInfoListList);
                                }
                            });
                        }
                    } else if (pinchStartDistance - pinchDistance > 40) {
                        // A medium pinch together steps 14 to 31 here and 7 to 14 below. At 31
                        // nothing changes.
                        if (currentDailyBarSizeOnScreen > 7 && currentDailyBarSizeOnScreen <= 14) {
                            currentDailyBarSizeOnScreen = 31;

                            final List<List<EnergyInfo>> monthAllList = new ArrayList<List<EnergyInfo>>();
                            monthAllList.addAll(mGetEnergyDataUnit.getMonthAllListThisAndLastYear(mGroupYearEnergyInfoList));

                            getMaxDailyEnergyInfoList(currentDailyBarSizeOnScreen, 1, new CallBack() {

                                @Override
                                public void success(List<List<EnergyInfo>> energyInfoListList) {
                                    setDailyFragmentZoom(monthAllList, energyInfoListList);
                                }
                            });

                        } else if (currentDailyBarSizeOnScreen <= 7) {
                            currentDailyBarSizeOnScreen = 14;

                            final List<List<EnergyInfo>> twoWeekAllList = new ArrayList<List<EnergyInfo>>();
                            twoWeekAllList.addAll(mGetEnergyDataUnit.getWeekTwoAllListThisAndLastYear(mGroupYearEnergyInfoList));

                            getMaxDailyEnergyInfoList(currentDailyBarSizeOnScreen, 1, new CallBack() {

                                @Override
                                public void success(List<List<EnergyInfo>> energyInfoListList) {
                                    setDailyFragmentZoom(twoWeekAllList, energyInfoListList);
                                }
                            });

                        }
                    }
                }

                // Returning false lets the pager still handle swipes between pages.
                return false;
            }
        });
    }

    /**
     * Shown at the right end of the range: only the left arrow can move.
     */
    private void setLeftButtonVisible() {
        btnTimeLeft.setVisibility(View.VISIBLE);
        btnTimeRight.setVisibility(View.GONE);
    }

    /**
     * Shown at the left end of the range: only the right arrow can move.
     */
    private void setRightButtonVisible() {
        btnTimeLeft.setVisibility(View.GONE);
        btnTimeRight.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the view selected in historyConsumptionRadioSelected. It expects
     * mGroupYearEnergyInfoList to be filled, except in the 24-hour view, which fetches its own
     * data.
     */
    private void init() {
        // The data ends at today, so the first screen is drawn at the newest end and only moving
        // back is possible at first.
        btnTimeLeft.setVisibility(View.VISIBLE);

        // Only writes a log entry when no monthly list has been built yet. It changes nothing.
        if (mGroupMonthlyAllList.size() == 0) {
            Log.e("monthlyAllList", mGroupMonthlyAllList.size() + "");
        }

        // The 24-hour view does not use the year data. It sends a live day request to each device.
        if (historyConsumptionRadioSelected == 0) {
            setLineGraphVisible();
            queryTodayData(historyUnitsRadioSelected);
        } else if (historyConsumptionRadioSelected == 1) {

            // Each entry into the daily view starts at 7 days per page, whatever density the last
            // pinch left.
            currentDailyBarSizeOnScreen = 7;
            final List<List<EnergyInfo>> weekAllList = new ArrayList<List<EnergyInfo>>();
            weekAllList.addAll(mGetEnergyDataUnit.getWeekAllListThisAndLastYear(mGroupYearEnergyInfoList));

            // The callback runs before getMaxDailyEnergyInfoList returns, so weekAllList is filled
            // and the pager is built at once. With no devices it never runs.
            getMaxDailyEnergyInfoList(currentDailyBarSizeOnScreen, 1, new CallBack() {

                @Override
                public void success(List<List<EnergyInfo>> energyInfoListList) {
                    setDailyFragmentZoom(weekAllList, energyInfoListList);
                }
            });

        } else if (historyConsumptionRadioSelected == 2) {
            setBarGraphVisible();
            // A fresh list replaces the old one, so weeks from an earlier intent do not linger
            // into a redraw.
            mGroupWeeklyAllList = new ArrayList<EnergyInfoTwo>();
            mGroupWeeklyAllList.addAll(mGetEnergyDataUnit.getWeeklyEnergyList(mGroupYearEnergyInfoList));
            initPeriodView(mGroupWeeklyAllList, 7);
        } else if (historyConsumptionRadioSelected == 3) {
            setBarGraphVisible();
            // The monthly totals are rebuilt from the group year and drawn at 7 per screen.
            mGroupMonthlyAllList = new ArrayList<EnergyInfoTwo>();
            mGroupMonthlyAllList.addAll(mGetEnergyDataUnit.getMonthlyEnergyList(mGroupYearEnergyInfoList));
            initPeriodView(mGroupMonthlyAllList, 7);
        }
    }

    private void formatSelectedWeekDay(int currentYear, int position) {
        // 获取一年中的第几个星期，返回这个星期的第一天是几号
        int firstDay = CommonUnit.getFirstDayOfTheWeekByYearAndWeek(currentYear, position);
        // 获取一年中的第几个星期，返回这个星期的最后一天是几号
        int lastDay = CommonUnit.getLastDayOfTheWeekByYearAndWeek(currentYear, position);
        // 获取一年中的第几个星期，返回这个星期的最后一天处在第几个月
        int monthFlag = CommonUnit.getLastDayMonthOfTheWeekByYearAndWeek(currentYear, position);

        // The month named is the month of the week's last day. For example, a week from the 29th
        // to the 4th is labelled with the month of the 4th, through months[monthFlag - 1].
        selectedTimeTwo.setText(String.format(getString(R.string.daily_format_one), firstDay, lastDay, months[monthFlag - 1]));
    }

    /**
     * Fills the period panel. It writes the date label and the group total at once, then fetches
     * the first device's year and asks initHighUsedView to find the top device. Period 0 is weeks
     * and 1 is months, and model selects energy, cost or carbon.
     */
    private void initSingleBarView(final EnergyInfoTwo energyInfo, final int position, final int period, final int model, String nameStr) {
        // The panel is shown before the data arrives, so the total appears at once and the top
        // device follows when the callback runs.
        historyPeriodEnergyLayout.setVisibility(View.VISIBLE);

        if (period == 0) {

            selectedTime.setVisibility(View.VISIBLE);
            // Week names drawn at 7 per screen carry a leading letter, which initPeriodView adds.
            // It is removed so that Integer.parseInt gets digits only.
            if (nameStr.contains("w")) {
                // "w31"
                nameStr = nameStr.substring(1);
            }

            // The last bar is the current, partial week. Its range ends on currentMonthDay instead
            // of the week's own last day.
            if (position == mGroupWeeklyAllList.size() - 1) {
                // 当前周的Energy
                selectedTime.setText("Wk " + nameStr);

                // When currentMonthDay is 0 the range ends on the day count of the previous month,
                // named from months[currentMonth - 2]. In January it falls back to 31 December.
                if (currentMonthDay != 0) {
                    // The start day comes from the week number in the bar name, and the end is
                    // currentMonthDay in the current month.
                    selectedTimeTwo.setText(String.format(getString(R.string.daily_format_one),
                        CommonUnit.getFirstDayOfTheWeekByYearAndWeek(currentYear, Integer.parseInt(nameStr)), currentMonthDay, months[currentMonth - 1]));
                } else {
                    if (currentMonth > 1) {
                        selectedTimeTwo.setText(String.format(getString(R.string.daily_format_one),
                            CommonUnit.getFirstDayOfTheWeekByYearAndWeek(currentYear, Integer.parseInt(nameStr)),
                            CommonUnit.getMonthClearDays(currentYear, currentMonth - 1), months[currentMonth - 2]));
                    } else {
                        selectedTimeTwo.setText(String.format(getString(R.string.daily_format_one),
                            CommonUnit.getFirstDayOfTheWeekByYearAndWeek(currentYear, Integer.parseInt(nameStr)), 31, months[11]));
                    }
                }
            } else if (position > mGroupWeeklyAllList.size() - currentWeek - 1) {
                // 当前周前几周的Energy
                selectedTime.setText("Wk " + nameStr);
                // These bars fall after last year's part and before the current week, so their
                // dates are looked up in currentYear.
                formatSelectedWeekDay(currentYear, Integer.parseInt(nameStr));

            } else {
                selectedTime.setText("Wk " + nameStr);
                // Earlier bars belong to last year, so the same week number is looked up in
                // currentYear - 1.
                formatSelectedWeekDay(currentYear - 1, Integer.parseInt(nameStr));
            }

        } else if (period == 1) {
            // Months need only one line. INVISIBLE keeps the first line's space so that the layout
            // does not shift.
            selectedTime.setVisibility(View.INVISIBLE);
            // Bars drawn at 14 per screen use the short labels. A match at index i is replaced
            // with months[i], so the panel always shows the long name.
            for (int i = 0; i < monthsTwo.length; i++) {
                if (nameStr.equals(monthsTwo[i])) {
                    nameStr = months[i];
                    break;
                }
            }
            // The last currentMonth bars are this year. For example, with 13 bars and currentMonth
            // 3, positions 10 to 12 get currentYear and positions 0 to 9 get currentYear - 1.
            if (position > mGroupMonthlyAllList.size() - currentMonth - 1) {
                selectedTimeTwo.setText(nameStr + " " + currentYear);
            } else {
                selectedTimeTwo.setText(nameStr + " " + (currentYear - 1));
            }

        }

        // The top-device search needs at least one device to seed from. With none, only the group
        // total below is shown.
        if (mGroupDeviceList.size() != 0) {
            final List<EnergyInfo> year = new ArrayList<EnergyInfo>();
            final List<EnergyInfoTwo> periodList = new ArrayList<EnergyInfoTwo>();

            // The first device's year is requested again. Its periods seed the max lists, and its
            // MAC is the starting winner.
            mGetEnergyDataUnit.getYearEnergyInfo(mGroupDeviceList.get(0), new GetEnergyDataUnit.YearDataCallBack() {

                @Override
                public void success(List<EnergyInfo> energyInfoList) {
                    year.addAll(energyInfoList);

                    // The max list is cleared and refilled inside the callback, so a quick second
                    // tap replaces the seed instead of adding to it.
                    if (period == 0) {
                        mGroupWeekMaxEnergyInfoList.clear();
                        periodList.addAll(mGetEnergyDataUnit.getWeeklyEnergyList(year));

                        // Each seed entry is stamped with the first device's MAC. Until another
                        // device beats it, that device's icon is the one shown.
                        int size = periodList.size();
                        for (int i = 0; i < size; i++) {
                            periodList.get(i).mac = mGroupDeviceList.get(0).getDeviceMac();
                            mGroupWeekMaxEnergyInfoList.add(periodList.get(i));
                        }

                        // Runs only after the seed exists. Calling it outside the callback would
                        // index an empty or stale max list.
                        initHighUsedView(period, model, position);
                    } else if (period == 1) {
                        mGroupMonthMaxEnergyInfoList.clear();
                        periodList.addAll(mGetEnergyDataUnit.getMonthlyEnergyList(year));

                        int size = periodList.size();
                        for (int i = 0; i < size; i++) {
                            periodList.get(i).mac = mGroupDeviceList.get(0).getDeviceMac();
                            mGroupMonthMaxEnergyInfoList.add(periodList.get(i));
                        }

                        initHighUsedView(period, model, position);
                    }
                }

                @Override
                public void fail() {
                    // The year list that queryYearData stored for the device stands in, so the
                    // top device is not left at the previous bar's.
                    success(mGroupDeviceList.get(0).getmYearEnergyInfoList());
                }
            });

        }

        // The group total comes straight from the tapped bar's entry. The panel shows it without
        // waiting for the device search.
        if (model == 0) {
            consumptionCurrency.setVisibility(View.GONE);
            consumptionBit.setVisibility(View.VISIBLE);

            // For example, low 3.2 and peak 1.8 give 5.00 kWh.
            consumptionValue.setText(CommonUnit.formatStringDec2(energyInfo.lowEnergy + energyInfo.peakEnergy));
            consumptionBit.setText(kWh);
            highPeriodPowerBit.setText(kWh);
        } else if (model == 1) {
            consumptionCurrency.setVisibility(View.VISIBLE);
            consumptionBit.setVisibility(View.GONE);

            // Both parts use the same tariff. For example, 3.2 + 1.8 kWh at 0.8 gives 4.00.
            consumptionValue.setText(CommonUnit.formatStringDec2(energyInfo.lowEnergy * electricity + energyInfo.peakEnergy * electricity));
            consumptionCurrency.setText(currency);
            highPeriodCurrency.setText(currency);
        } else if (model == 2) {
            consumptionCurrency.setVisibility(View.GONE);
            consumptionBit.setVisibility(View.VISIBLE);

            // Carbon uses the same sum multiplied by carbonRatio. For example, 5.0 kWh at 0.5
            // gives 2.50 kilograms.
            consumptionValue.setText(CommonUnit.formatStringDec2(energyInfo.lowEnergy * carbonRatio + energyInfo.peakEnergy * carbonRatio));
            consumptionBit.setText(kilogram);
            highPeriodPowerBit.setText(kilogram);
        }
    }

    /**
     * Walks every device and raises each period's max entry wherever the device's total is equal
     * or higher. It then draws the entry at the chosen position. The panel is redrawn after each
     * device, and the last pass leaves the final winner.
     */
    private void initHighUsedView(int period, int model, int position) {
        // Each device's period list is built from the year list that queryYearData, or its failure
        // path, stored on the device.
        for (ManageDevice manageDevice : mGroupDeviceList) {

            List<EnergyInfoTwo> periodList = new ArrayList<EnergyInfoTwo>();
            if (period == 0) {
                periodList.addAll(mGetEnergyDataUnit.getWeeklyEnergyList(manageDevice.getmYearEnergyInfoList()));
                // The loop runs over the seed's length, so each device's period list must have at
                // least as many entries as the first device's list.
                for (int i = 0; i < mGroupWeekMaxEnergyInfoList.size(); i++) {
                    EnergyInfoTwo e = periodList.get(i);
                    EnergyInfoTwo maxEnergy = mGroupWeekMaxEnergyInfoList.get(i);
                    // The test is >=, so on equal totals the later device in the list takes the
                    // slot. For example, with totals 3.5 and 3.5, the second device is named.
                    if (e.lowEnergy + e.peakEnergy >= maxEnergy.lowEnergy + maxEnergy.peakEnergy) {
                        maxEnergy.mac = manageDevice.getDeviceMac();
                        maxEnergy.lowEnergy = e.lowEnergy;
                        maxEnergy.peakEnergy = e.peakEnergy;
                    }
                }
            } else if (period == 1) {
                periodList.addAll(mGetEnergyDataUnit.getMonthlyEnergyList(manageDevice.getmYearEnergyInfoList()));
                for (int i = 0; i < mGroupMonthMaxEnergyInfoList.size(); i++) {
                    EnergyInfoTwo e = periodList.get(i);
                    EnergyInfoTwo maxEnergy = mGroupMonthMaxEnergyInfoList.get(i);
                    if (e.lowEnergy + e.peakEnergy >= maxEnergy.lowEnergy + maxEnergy.peakEnergy) {
                        maxEnergy.mac = manageDevice.getDeviceMac();
                        maxEnergy.lowEnergy = e.lowEnergy;
                        maxEnergy.peakEnergy = e.peakEnergy;
                    }
                }
            }

            // The position is the tapped bar's index. It assumes the max list lines up one for one
            // with the group's weekly or monthly bars.
            EnergyInfoTwo selectedMaxEnergy = null;
            if (period == 0) {
                selectedMaxEnergy = mGroupWeekMaxEnergyInfoList.get(position);
            } else if (period == 1) {
                selectedMaxEnergy = mGroupMonthMaxEnergyInfoList.get(position);
            }

            // The icon is read from the file named after the winning MAC in the device icon
            // folder.
            Bitmap bitmap = BitmapUtil.getBitmapFromFile(new File(Settings.DEVICE_ICON_PATH + File.separator + selectedMaxEnergy.mac + ".png"));
            periodDeviceIcon.setImageBitmap(bitmap);

            if (model == 0) {
                setHistoryHighPeriodBitVisible();
                highPeriodPowerBit.setText(kWh);
                highPeroidPowerValue.setText(CommonUnit.formatStringDec2(selectedMaxEnergy.lowEnergy + selectedMaxEnergy.peakEnergy));

            } else if (model == 1) {
                setHistoryHighPeriodCurrencyVisible();
                highPeriodCurrency.setText(currency);
                highPeroidPowerValue.setText(CommonUnit.formatStringDec2(selectedMaxEnergy.lowEnergy * electricity + selectedMaxEnergy.peakEnergy
                    * electricity));
            } else if (model == 2) {
                setHistoryHighPeriodBitVisible();
                highPeriodPowerBit.setText(kilogram);
                highPeroidPowerValue.setText(CommonUnit.formatStringDec2(selectedMaxEnergy.lowEnergy * carbonRatio + selectedMaxEnergy.peakEnergy
                    * carbonRatio));
            }
        }
    }

    /**
     * Shows only the daily pager. Both detail panels are hidden until a bar on a page is tapped.
     */
    private void setViewPageVisible() {
        mHorizontalScrollView.setVisibility(View.GONE);
        mLineGraph.setVisibility(View.GONE);
        mBarGraphViewPager.setVisibility(View.VISIBLE);
        historyPowerLayout.setVisibility(View.GONE);
        historyPeriodEnergyLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the bar graph in the scroll view. The period panel stays INVISIBLE, which keeps its
     * space, until a bar is tapped.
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
     * Shows the 24-hour line in the scroll view. The power panel is INVISIBLE until a point is
     * tapped.
     */
    private void setLineGraphVisible() {
        mHorizontalScrollView.setVisibility(View.VISIBLE);
        mLineGraph.setVisibility(View.VISIBLE);
        mBarGraph.setVisibility(View.GONE);
        mBarGraphViewPager.setVisibility(View.GONE);
        historyPowerLayout.setVisibility(View.INVISIBLE);
        historyPeriodEnergyLayout.setVisibility(View.GONE);
    }

    // 获取全年的能量信息,初始化界面的信息
    private void queryYearData() {
        // listTwo holds float running sums per day. Each reply adds into them, and the integer
        // group entries are rewritten from the sums.
        final List<EnergyInfoTwo> listTwo = new ArrayList<EnergyInfoTwo>();
        // The list is cleared so that a repeat query does not append a second year after the
        // first.
        mGroupYearEnergyInfoList.clear();
        // One dialog covers all devices. It is dismissed only when the last device has answered or
        // failed.
        final MyProgressDialog myProgressDialog = MyProgressDialog.createDialog(GroupMenuHistoryActivity.this);
        myProgressDialog.setMessage(R.string.querying);
        myProgressDialog.show();

        // Both lists start with 365 empty days, so any device's reply can be added by index.
        for (int i = 0; i < 365; i++) {
            EnergyInfo energyInfo = new EnergyInfo();
            EnergyInfoTwo energyInfoTwo = new EnergyInfoTwo();
            mGroupYearEnergyInfoList.add(energyInfo);
            listTwo.add(energyInfoTwo);
        }

        // Each callback reads this counter, so it must be zeroed before the requests start.
        finishedDeviceCount = 0;
        // One asynchronous request goes to each device. Replies can arrive in any order, and each
        // one adds into the same sums.
        for (final ManageDevice manageDevice : mGroupDeviceList) {
            final List<EnergyInfo> mYearEnergyInfoList = new ArrayList<EnergyInfo>();
            mGetEnergyDataUnit.getYearEnergyInfo(manageDevice, new GetEnergyDataUnit.YearDataCallBack() {
                @Override
                public void success(List<EnergyInfo> energyInfoList) {
                    finishedDeviceCount++;
                    // The device keeps its own year, which the top-device searches read later
                    // without asking the device again.
                    manageDevice.setmYearEnergyInfoList(energyInfoList);
                    mYearEnergyInfoList.addAll(energyInfoList);
                    // The loop reads group entries by the device's index, so a device list longer
                    // than 365 entries would run past the group list.
                    for (int i = 0; i < mYearEnergyInfoList.size(); i++) {
                        EnergyInfo energyInfo = mGroupYearEnergyInfoList.get(i);
                        EnergyInfo e = mYearEnergyInfoList.get(i);
                        EnergyInfoTwo en = listTwo.get(i);
                        // Values are scaled down by 100000 into floats, summed, and scaled back.
                        // For example, 250000 and 150000 give 2.5 + 1.5 = 4.0, stored as 400000.
                        en.lowEnergy += e.lowEnergy / 100000f;
                        en.peakEnergy += e.peakEnergy / 100000f;
                        en.onTime += e.onTime;
                        en.stanbyEnergy += e.stanbyEnergy / 100000f;

                        // The integer entries are rewritten from the running sums after every
                        // reply, so they hold the total of the devices that have answered so far.
                        energyInfo.lowEnergy = (int) (en.lowEnergy * 100000);
                        energyInfo.peakEnergy = (int) (en.peakEnergy * 100000);
                        energyInfo.onTime = en.onTime;
                        energyInfo.stanbyEnergy = (int) (en.stanbyEnergy * 100000);
                        // Each group entry carries the MAC of the last device whose reply was
                        // added.
                        energyInfo.mac = manageDevice.getDeviceMac();
                    }
                    // finishedDeviceCount counts both replies and failures, so init runs once, after
                    // the last device has answered either way.
                    if (finishedDeviceCount ==  mGroupDeviceList.size()) {
                        myProgressDialog.dismiss();
                        init();
                    }
                }

                @Override
                public void fail() {
                    finishedDeviceCount++;
                    // A failed device gets 365 empty days stamped with its MAC. Later searches
                    // then find a full list, and the group sums are left as they were.
                    List<EnergyInfo> mYearEnergyInfoList = new ArrayList<EnergyInfo>();
                    for (int i = 0; i < 365; i++) {
                        EnergyInfo energyInfo = new EnergyInfo();
                        energyInfo.mac = manageDevice.getDeviceMac();
                        mYearEnergyInfoList.add(energyInfo);
                    }
                    // Storing the empty year keeps getmYearEnergyInfoList usable for this device
                    // in initHighUsedView and getMaxDailyEnergyInfoList.
                    manageDevice.setmYearEnergyInfoList(mYearEnergyInfoList);
                    if (finishedDeviceCount ==  mGroupDeviceList.size()) {
                        myProgressDialog.dismiss();
                        init();
                    }
                }
            });
        }
        // Without devices no answer comes, so the screen is drawn from the empty year at once.
        if (mGroupDeviceList.size() == 0) {
            myProgressDialog.dismiss();
            init();
        }
    }

    // 得到今天以半个小时为单位的能量信息
    private void queryTodayData(final int units) {
        // All three lists are rebuilt from empty each time. Replies then add into fresh zeros
        // instead of into the previous run's totals.
        mGroupTodayPowerDataList.clear();
        mGroupYesterdayMaxPowerInfoList.clear();
        mGroupYesterdayMaxPowerDeviceManageList.clear();

        // Creates 48 half-hour slots. The max lists are seeded with 0 and the first device only
        // when a device exists.
        for (int i = 0; i < 48; i++) {
            mGroupTodayPowerDataList.add(0f);
            if (mGroupDeviceList.size() != 0) {
                mGroupYesterdayMaxPowerInfoList.add(0f);
                mGroupYesterdayMaxPowerDeviceManageList.add(mGroupDeviceList.get(0));
            }
        }

        // One network unit sends every device's request. setTimeOut is given its two arguments
        // before any send.
        NewModuleNetUnit newModuleNetUnit = new NewModuleNetUnit();
        newModuleNetUnit.setTimeOut(5, 10);

        for (final ManageDevice manageDevice : mGroupDeviceList) {

            // Each device gets the same day-energy request. Every reply folds its 48 values into
            // the group totals and redraws the line.
            newModuleNetUnit.sendData(manageDevice, mBlNetworkDataParse.BLSP2GetDayEnergyBytes(), new AsyncTaskCallBack() {
                MyProgressDialog myProgressDialog;

                // Each request shows its own dialog, so several can be open while several devices
                // are queried.
                @Override
                public void onPreExecute() {
                    myProgressDialog = MyProgressDialog.createDialog(GroupMenuHistoryActivity.this);
                    myProgressDialog.setMessage(R.string.querying);
                    myProgressDialog.show();
                }

                @Override
                public void onPostExecute(SendDataResultInfo resultData) {
                    myProgressDialog.dismiss();

                    // A null or unsuccessful reply is skipped. That device adds nothing, and the
                    // line keeps the other devices' values.
                    if (resultData != null && resultData.resultCode == ResultCode.SUCCESS) {

                        Log.d("query_success", "-----------------------------");
                        // The parsed energy array is read in 5-minute readings. Six readings make
                        // one half-hour value below.
                        BLSP2DetailEnergy blsp2DetailEnergy = mBlNetworkDataParse.BLSP2GetDayEnergyResultParse(resultData.data);
                        ArrayList<Float> mTodayPowerDataList = new ArrayList<Float>();

                        currentPhoneTime = System.currentTimeMillis();
                        // The % binds before +, so only the remainder of mTimeDiff modulo five
                        // minutes is added to the phone time before the minute is taken.
                        int mMinByMills = CommonUnit.getMinByMill(currentPhoneTime + CaltaviaApplication.mTimeDiff % (5 * 60 * 1000));

                        int tempIndex;
                        // tempIndex counts the 5-minute steps into the current half hour. Minute
                        // 17 gives 3, minute 47 gives (47 - 30) / 5 = 3, and minutes 0 to 4 and 30
                        // to 34 give 0.
                        if (mMinByMills < 30 && mMinByMills >= 5) {
                            tempIndex = mMinByMills / 5;
                        } else if (mMinByMills >= 35) {
                            tempIndex = (mMinByMills - 30) / 5;
                        } else {
                            tempIndex = 0;
                        }

                        // Collects readings until a group of six is complete, and then holds the
                        // short group at the low end of the array.
                        ArrayList<Float> temp = new ArrayList<Float>();
                        if (tempIndex != 0) {
                            float sum = 0;
                            // With tempIndex 3 and a 288-reading array, indexes 284 down to 3 form
                            // 47 groups of six, indexes 2 to 0 form a short group, and indexes 285
                            // to 287 are left out.
                            for (int i = blsp2DetailEnergy.energy.length - 1 - tempIndex; i > 5 - tempIndex; i--) {
                                temp.add(blsp2DetailEnergy.energy[i] / 1000f);
                                if (temp.size() % 6 == 0) {
                                    // 6个点求平均值
                                    for (int j = 0; j < temp.size(); j++) {
                                        // sum is cleared after each group, so each average uses
                                        // only its own six readings.
                                        sum += temp.get(j);
                                    }
                                    // Inserting at the front while walking down the array leaves
                                    // the list ordered by rising array index. The average is
                                    // rounded to three decimals.
                                    mTodayPowerDataList.add(0, (float) (Math.round((sum / 6) * 1000) / 1000.0));

                                    temp.clear();
                                    sum = 0;
                                }
                            }
                            // 增加上最后一个与first在同一个小时的点
                            for (int i = 5 - tempIndex; i >= 0; i--) {
                                // The readings left below the last full group form a group of 6 -
                                // tempIndex.
                                temp.add(blsp2DetailEnergy.energy[i] / 1000f);
                            }
                            for (int i = 0; i < temp.size(); i++) {
                                sum += temp.get(i);
                            }
                            // The short group is divided by its own size. For example, with
                            // tempIndex 3, readings summing to 0.9 give 0.9 / 3 = 0.3.
                            mTodayPowerDataList.add(0, (float) (Math.round((sum / (6 - tempIndex)) * 1000) / 1000.0));
                            temp.clear();

                        } else {

                            // 现在正好是时钟开始偶数点
                            for (int i = 0; i < 48; i++) {
                                // On a half-hour boundary, the first 288 readings split evenly
                                // into 48 groups of six in array order.
                                int[] points = new int[6];
                                System.arraycopy(blsp2DetailEnergy.energy, i * 6, points, 0, points.length);
                                float sum = 0;
                                for (int j = 0; j < points.length; j++) {
                                    sum += points[j] / 1000f;
                                }
                                // Rounds to three decimals: an average of 0.12345 becomes 0.123.
                                sum = (float) (Math.round((sum / 6) * 1000) / 1000.0);
                                mTodayPowerDataList.add(sum);
                            }
                        }

                        // Adds this device into the group total slot by slot. The device's list
                        // must not have more than 48 values.
                        for (int i = 0; i < mTodayPowerDataList.size(); i++) {
                            Float floatPower = mGroupTodayPowerDataList.get(i);
                            floatPower += mTodayPowerDataList.get(i);
                            mGroupTodayPowerDataList.set(i, floatPower);

                            Float ret = mGroupYesterdayMaxPowerInfoList.get(i);
                            // The test is strictly less than, so on a tie the device already
                            // recorded keeps the slot, and a device that reads 0 does not replace
                            // the seed.
                            if (ret < mTodayPowerDataList.get(i)) {
                                mGroupYesterdayMaxPowerInfoList.set(i, mTodayPowerDataList.get(i));
                                mGroupYesterdayMaxPowerDeviceManageList.set(i, manageDevice);
                            }
                        }

                        // The line is redrawn after each device's reply, so it grows as more
                        // devices answer. Cost and carbon are scaled copies and the group totals
                        // are left unchanged.
                        if (units == 0) {
                            initYesterdayView(mGroupTodayPowerDataList);
                        } else if (units == 1) {
                            List<Float> mTodayCostDataList = new ArrayList<Float>();
                            for (int i = 0; i < mGroupTodayPowerDataList.size(); i++) {
                                mTodayCostDataList.add(mGroupTodayPowerDataList.get(i) * electricity);
                            }
                            initYesterdayView(mTodayCostDataList);
                        } else if (units == 2) {
                            historyPowerLayout.setVisibility(View.VISIBLE);
                            historyPeriodEnergyLayout.setVisibility(View.GONE);
                            List<Float> mTodayCarbonDataList = new ArrayList<Float>();
                            for (int i = 0; i < mGroupTodayPowerDataList.size(); i++) {
                                mTodayCarbonDataList.add(mGroupTodayPowerDataList.get(i) * carbonRatio);
                            }
                            initYesterdayView(mTodayCarbonDataList);
                        }
                    }
                }
            });
        }
    }

    /**
     * Draws the 48 values as one filled line, labelled in half-hour steps from the current time,
     * and scrolls to the newest end.
     */
    private void initYesterdayView(List<Float> valueList) {
        historyPowerLayout.setVisibility(View.INVISIBLE);
        historyPeriodEnergyLayout.setVisibility(View.GONE);

        // Each value becomes one point, whose x is its index and whose name is its time label.
        final Line mPowerChartLine = new Line();
        // Uses the same time expression as queryTodayData, with the time recorded at the reply, so
        // the labels start from the same half hour as the grouping.
        int mHourByMills = CommonUnit.getHourByMill(currentPhoneTime + CaltaviaApplication.mTimeDiff % (5 * 60 * 1000));
        int mMinByMills = CommonUnit.getMinByMill(currentPhoneTime + CaltaviaApplication.mTimeDiff % (5 * 60 * 1000));
        int mSelectedIndex = -1;
        int mTempMin = 0;

        // Starts at the current half-hour mark. Each point then adds 30 minutes before it is
        // named, so at 14:10 the first label is 14:30.
        if (mMinByMills < 30) {
            mTempMin = 0;
        } else {
            mTempMin = 30;
        }

        for (int i = 0; i < valueList.size(); i++) {
            LinePoint p = new LinePoint();
            p.setX(i);

            // At 60 minutes the count rolls over to the next hour. Hours pass 23 during the run
            // and are wrapped below.
            mTempMin += 30;
            if (mTempMin == 60) {
                mTempMin = 0;
                mHourByMills++;
            }

            int hours;
            // The hour count can reach today's hour plus 24. For example, 38 is shown as 14.
            if (mHourByMills < 24) {
                hours = mHourByMills;
            } else {
                hours = mHourByMills - 24;
            }

            // Finds the first point labelled with hour 0 and hands its index to the graph. It
            // stays -1 when no label reaches hour 0.
            if (hours == 0 && mSelectedIndex == -1) {
                mSelectedIndex = i;
            }

            p.setName(String.format("%02d:%02d", hours, mTempMin));
            p.setY(valueList.get(i));
            mPowerChartLine.addPoint(p);
        }
        final ViewGroup.LayoutParams layoutParams = mLineGraph.getLayoutParams();
        // Sets the width to 7 points per screen width. For example, 48 points on a 700-pixel width
        // give 4800 pixels.
        layoutParams.width = valueList.size() * Settings.P_WIDTH / 7;
        mLineGraph.setLayoutParams(layoutParams);
        mLineGraph.setLineColor(0xfff05c1c);
        mLineGraph.setClickedPointBitMap(R.drawable.groups_history_graph_select_tool);
        // setSubValue receives the index of the first point at hour 0.
        mLineGraph.setSubValue(mSelectedIndex);
        mLineGraph.setLineToFill(0);
        mLineGraph.addLine(mPowerChartLine);

        timeShow.setText(R.string.last_24_hours);

        // Scrolling after layout puts the newest points on screen. The offset is the full width,
        // so the scroll goes to the right end.
        mHorizontalScrollView.post(new Runnable() {

            @Override
            public void run() {
                mHorizontalScrollView.scrollTo(layoutParams.width, 0);
            }
        });
    }

    /**
     * Builds one bar per weekly or monthly entry, names it by week number or month, sizes the
     * graph by barSize, and sets the period label for the newest screen.
     */
    private void initPeriodView(List<EnergyInfoTwo> allList, int barSize) {
        List<Float> energyList = new ArrayList<Float>();
        List<Float> standbyList = new ArrayList<Float>();
        List<Bar> totalbarList = new ArrayList<Bar>();

        float low = 0, peak = 0;
        // Each bar's value is the period's low plus peak energy.
        for (EnergyInfoTwo info : allList) {
            low = info.lowEnergy;
            peak = info.peakEnergy;
            energyList.add(low + peak);
            standbyList.add(low + peak);

        }

        mLineGraph.setLineToFill(0);
        final ViewGroup.LayoutParams layoutParams = mLineGraph.getLayoutParams();
        // For example, 60 weeks at 7 per screen on a 700-pixel width give 6000 pixels, and the bar
        // graph takes the same params.
        layoutParams.width = energyList.size() * Settings.P_WIDTH / barSize;
        mLineGraph.setLayoutParams(layoutParams);

        Line mPowerChartLine = new Line();

        for (int i = 0; i < energyList.size(); i++) {
            Bar b = new Bar();
            // A list longer than 31 entries is treated as weeks, and a shorter list as months.
            if (energyList.size() > 31) {
                // The last currentWeek bars are numbered 1 to currentWeek. With 60 bars and
                // currentWeek 10, bar 50 is 1 and bar 59 is 10.
                if (i > energyList.size() - currentWeek - 1) {
                    // 这一年
                    if (barSize == 7) {
                        // 一屏显示7个
                        b.setName("w" + (currentWeek - (energyList.size()- i) + 1));
                    } else {
                        b.setName("" + (currentWeek - (energyList.size()- i) + 1));
                    }
                } else {
                    // Earlier bars count up to weeksLastYear. With 60 bars, currentWeek 10 and 52
                    // weeks last year, bar 0 is 3 and bar 49 is 52.
                    if (barSize == 7) {
                        // 一屏显示7个
                        b.setName("w" + (weeksLastYear - (energyList.size() - currentWeek) + i + 1));
                    } else {
                        b.setName("" + (weeksLastYear - (energyList.size() - currentWeek) + i + 1));
                    }

                    // Remembers the first bar's week number when the list starts in last year.
                    if (i == 0) {
                        firstWeekLastYear = weeksLastYear - (energyList.size() - currentWeek) + i + 1;
                    }
                }
            } else {
                // The last currentMonth bars are this year's months. With 13 bars and currentMonth
                // 3, bars 10 to 12 read months[0] to months[2].
                if (i > energyList.size() - currentMonth - 1) {
                    if (barSize == 7) {
                        // 一屏显示7个
                        b.setName(months[currentMonth - (energyList.size() - i)]);
                    } else {
                        b.setName(monthsTwo[currentMonth - (energyList.size() - i)]);
                    }
                } else {
                    // Earlier bars run on from currentMonth - 1. With currentMonth 3, bar 0 reads
                    // months[2] and bar 9 reads months[11].
                    if (barSize == 7) {
                        // 一屏显示7个
                        b.setName(months[currentMonth + i - 1]);
                    } else {
                        b.setName(monthsTwo[currentMonth + i - 1]);
                    }

                    // Keeps the 0-based month index of the first bar when it falls in last year.
                    if (i == 0) {
                        firstMonthLastYear = currentMonth + i - 1;
                    }
                }

            }
            b.setValue(energyList.get(i));
            totalbarList.add(b);
        }

        mLineGraph.addLine(mPowerChartLine);

        mBarGraph.setLayoutParams(layoutParams);
        mBarGraph.removeAllBar();
        // Bars become thinner as more share a screen: 20 at 7, 15 at 14 and 8 at 31.
        if (barSize == 7) {
            mBarGraph.setBarWidth(20f);
        } else if (barSize == 14) {
            mBarGraph.setBarWidth(15f);
        } else {
            mBarGraph.setBarWidth(8f);
        }
        mBarGraph.setBarBaseColor(0x80f05c1c);
        mBarGraph.setBarClickedColor(0xfff05c1c);
        mBarGraph.setBaseBars(totalbarList);

        // The post scrolls to the newest end after the new width has been laid out.
        mHorizontalScrollView.post(new Runnable() {

            @Override
            public void run() {
                mHorizontalScrollView.scrollTo(layoutParams.width, 0);
            }
        });

        // Only the weekly view passes its period and bars per screen to the graph.
        if (energyList.size() > 31) {
            mBarGraph.setPeriod(1);
            mBarGraph.setCurrentMaxBarScreen(barSize);
            // If this year already has more periods than fit on a screen, the newest screen shows
            // only this year's label. Otherwise the label spans last year and this year.
            if (currentWeek > barSize) {
                timeShow.setText(String.format(getString(R.string.week_format_one), currentYear));
            } else {
                timeShow.setText(String.format(getString(R.string.week_format_two), currentYear - 1, currentYear));
            }
        } else {
            if (currentMonth > barSize) {
                timeShow.setText(String.format(getString(R.string.week_format_one), currentYear));
            } else {
                timeShow.setText(String.format(getString(R.string.week_format_two), currentYear - 1, currentYear));
            }
        }
    }

    // 显示距今天 last 天到 first 天之间的日期范围
    private void initDailyTime(int first, int last) {
        // The split parts are used as month at index 1 and day at index 2 of the date that
        // CommonUnit.dateAdd gives for that many days back.
        String[] array = CommonUnit.dateAdd(-last).split("-");
        String[] array2 = CommonUnit.dateAdd(-first).split("-");

        // A range that crosses a month boundary names both months. Otherwise one month follows the
        // two days.
        if (!array[1].equals(array2[1])) {
            timeShow.setText(String.format(getString(R.string.daily_format_two), array[2], months[Integer.parseInt(array[1]) - 1], array2[2],
                months[Integer.parseInt(array2[1]) - 1]));
        } else {
            timeShow.setText(String.format(getString(R.string.daily_format_one), array[2], array2[2], months[Integer.parseInt(array2[1]) - 1]));
        }
    }

    /**
     * Serves one reused fragment per daily page, each with that page's days and per-day top
     * devices. As page listener it also drives the arrows and the date label.
     */
    public class BarGraphAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * The fragments are created by setDailyFragmentZoom, which passes them in. getCount is
         * their number.
         */
        private List<BaseFragment> mBarGraphs = new ArrayList<BaseFragment>();

        /**
         * allList holds the group's days per page and allMaxList the top-device days per page, so
         * both must have the same page count.
         */
        private List<List<EnergyInfo>> allList = new ArrayList<List<EnergyInfo>>();
        private List<List<EnergyInfo>> allMaxList = new ArrayList<List<EnergyInfo>>();

        /**
         * Building an adapter also makes it the pager's page listener, so each rebuild replaces
         * the old listener.
         */
        public BarGraphAdapter(FragmentActivity mFa, List<BaseFragment> barGraphs, List<List<EnergyInfo>> weekAllList, List<List<EnergyInfo>> weekMaxAllList) {
            super(mFa.getSupportFragmentManager());

            mBarGraphViewPager.setOnPageChangeListener(this);

            mBarGraphs = barGraphs;
            allList = weekAllList;
            allMaxList = weekMaxAllList;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        /**
         * Hands the page's stored fragment its arguments. The two day lists are each wrapped in a
         * one-element list so that they fit putParcelableArrayList.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment mBarGraphItem = mBarGraphs.get(position);
            Bundle bundle = new Bundle();
            ArrayList weekList = new ArrayList();
            // The fragment receives its page's list under "week_list" and its top-device days
            // under "max_list".
            weekList.add(allList.get(position));
            bundle.putParcelableArrayList("week_list", weekList);
            ArrayList maxList = new ArrayList();
            maxList.add(allMaxList.get(position));
            bundle.putParcelableArrayList("max_list", maxList);
            bundle.putInt("position", position);
            bundle.putInt("currentDailyBarSizeOnScreen", currentDailyBarSizeOnScreen);
            bundle.putInt("monthSize", allList.size());
            bundle.putInt("lastDailySize", allList.get(allList.size() - 1).size());
            bundle.putInt("firstDailySize", allList.get(0).size());
            // Records the page count and the last page's size, which the pinch handler uses to
            // work out how many days back the current page lies.
            dailyTotalSize = allList.size();
            dailyLastPageSize = allList.get(allList.size() - 1).size();
            bundle.putInt("historyUnitsRadioSelected", historyUnitsRadioSelected);
            mBarGraphItem.setArguments(bundle);
            return mBarGraphItem;
        }

        @Override
        public int getCount() {
            return mBarGraphs.size();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Sets the arrows from the page's place in the range and labels the page with the dates it
         * covers, counted in days back from today.
         */
        @Override
        public void onPageSelected(int position) {
            // On the last, newest page only the left arrow shows, and on the first page only the
            // right one.
            if (position == mBarGraphs.size() - 1) {
                btnTimeLeft.setVisibility(View.VISIBLE);
                btnTimeRight.setVisibility(View.GONE);
            } else if (position == 0) {
                btnTimeLeft.setVisibility(View.GONE);
                btnTimeRight.setVisibility(View.VISIBLE);
            } else {
                btnTimeLeft.setVisibility(View.VISIBLE);
                btnTimeRight.setVisibility(View.VISIBLE);
            }

            // The last page holds lastDailySize days ending today, and the pages before it step
            // back by whole page sizes.
            int monthSize = allList.size();
            int lastDailySize = allList.get(monthSize - 1).size();

            if (currentDailyBarSizeOnScreen == 7) {
                // With 53 pages, 3 days on the last page and position 50, first is 3 + 1 + 1 × 7 =
                // 11 and last is 17, so the page covers 17 to 11 days back.
                int first = lastDailySize + 1 + (monthSize - 2 - position) * 7;
                int last = lastDailySize + 1 + (monthSize - 1 - position) * 7 - 1;
                initDailyTime(first, last);
                // The oldest page can be short, so its range is set to end after that page's own
                // size.
                if (position == 0) {
                    int second = first + allList.get(0).size() - 1;
                    initDailyTime(first, second);
                } else if (position == monthSize - 1) {
                    // The newest page runs from 1 day back to lastDailySize days back.
                    int second = 1;
                    last = lastDailySize;
                    initDailyTime(second, last);
                }
            } else if (currentDailyBarSizeOnScreen == 14) {
                // Uses the same arithmetic as the 7-day pages with a step of 14. For example, 5
                // days on the last page and position monthSize - 2 give 6 to 19 days back.
                int first = lastDailySize + 1 + (monthSize - 2 - position) * 14;
                int last = lastDailySize + 1 + (monthSize - 1 - position) * 14 - 1;
                initDailyTime(first, last);
                if (position == 0) {
                    int second = first + allList.get(0).size() - 1;
                    initDailyTime(first, second);
                } else if (position == monthSize - 1) {
                    int second = 1;
                    last = lastDailySize;
                    initDailyTime(second, last);
                }
            } else {
                // Month pages are labelled from day 1 to the page's day count. The count is read
                // here.
                int size = allList.get(position).size();
                // The oldest month page can start mid-month, so its range is counted in days back:
                // the sum of the later pages' sizes, plus 1, up to its own size.
                if (position == 0) {
                    int first = 0;
                    for (int i = 1; i < monthSize; i++) {
                        first += allList.get(i).size();
                    }
                    first = first + 1;
                    int second = first + allList.get(0).size() - 1;
                    initDailyTime(first, second);
                } else {
                    // The month index depends on whether currentMonthDay is 0 and on whether there
                    // are 13 pages. With 13 pages, currentMonth 3 and position 12, the index is 3
                    // + 12 - 13 = 2.
                    if (currentMonthDay != 0) {
                        // Pages after monthSize - 1 - currentMonth are this year's. For example,
                        // with 13 pages and currentMonth 3, positions 10 to 12 qualify.
                        if (position > monthSize - 1 - currentMonth) {
                            if (monthSize == 13) {
                                timeShow.setText(String.format(getString(R.string.daily_format_one), 1, size, months[currentMonth + position - 13]));
                            } else {
                                timeShow.setText(String.format(getString(R.string.daily_format_one), 1, size, months[currentMonth + position - 12]));
                            }
                        } else {
                            if (monthSize == 13) {
                                timeShow.setText(String.format(getString(R.string.daily_format_one), 1, size, months[currentMonth + position - 1]));
                            } else {
                                timeShow.setText(String.format(getString(R.string.daily_format_one), 1, size, months[currentMonth + position]));
                            }
                        }
                    } else {
                        // When currentMonthDay is 0 every index shifts back by one month, and the
                        // this-year split moves to monthSize - currentMonth.
                        if (position > monthSize - currentMonth) {
                            if (monthSize == 13) {
                                timeShow.setText(String.format(getString(R.string.daily_format_one), 1, size, months[currentMonth + position - 14]));
                            } else {
                                timeShow.setText(String.format(getString(R.string.daily_format_one), 1, size, months[currentMonth + position - 13]));
                            }
                        } else {
                            if (monthSize == 13) {
                                timeShow.setText(String.format(getString(R.string.daily_format_one), 1, size, months[currentMonth + position - 2]));
                            } else {
                                timeShow.setText(String.format(getString(R.string.daily_format_one), 1, size, months[currentMonth + position - 1]));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the daily pager for the current density and opens the page that holds the days seen
     * when the pinch began.
     */
    private void setDailyFragmentZoom(List<List<EnergyInfo>> weekAllList, List<List<EnergyInfo>> weekMaxAllList) {
        setViewPageVisible();

        // Every rebuild creates new fragments, one per page of weekAllList.
        mContentAllView.clear();
        int monthSize = weekAllList.size();
        for (int i = 0; i < monthSize; i++) {
            BaseFragment fr = new GroupBarGraphFragment();
            mContentAllView.add(fr);
        }

        // A new adapter replaces the old one, so the pager shows the new page count at once.
        mBarGraphViewPager.setAdapter(new BarGraphAdapter(GroupMenuHistoryActivity.this, mContentAllView, weekAllList, weekMaxAllList));

        // A zero position means no pinch was measured, so the newest page is opened.
        if (oldTouchPosition != 0) {
            try {
                // Rounds the days back, less the new last page, up to whole pages. For example, 17
                // days, a 5-day last page, 14 per page and 27 pages give (17 - 5 + 13) / 14 = 1,
                // so page 25 opens.
                currentViewPageItem = monthSize - (oldTouchPosition - weekAllList.get(monthSize - 1).size() + currentDailyBarSizeOnScreen - 1) / currentDailyBarSizeOnScreen - 1;
            } catch (Exception e) {
                // An exception in the mapping leaves the newest page as the target.
                currentViewPageItem = monthSize - 1;
            }
        } else {
            currentViewPageItem = monthSize - 1;
        }

        // At once, so the end of the pinch's drag is measured from this page.
        mBarGraphViewPager.setCurrentItem(currentViewPageItem, false);

        // Both distances are cleared, so the next pinch takes its own first distance as the start.
        pinchDistance = 0;
        pinchStartDistance = 0;
    }

    /**
     * Shows unit labels and hides currency signs for both power-panel values, as used in the
     * energy and carbon modes.
     */
    private void setHistoryAverageBitVisible() {
        averagePowerCurrency.setVisibility(View.GONE);
        averagePowerBit.setVisibility(View.VISIBLE);
        highAverageCurrency.setVisibility(View.GONE);
        highAveragePowerBit.setVisibility(View.VISIBLE);
    }

    /**
     * Cost mode for the period panel's top-device value: the currency sign is shown and the unit
     * is hidden.
     */
    private void setHistoryHighPeriodCurrencyVisible() {
        highPeriodCurrency.setVisibility(View.VISIBLE);
        highPeriodPowerBit.setVisibility(View.GONE);
    }

    /**
     * Energy and carbon modes for the period panel's top-device value: the unit is shown and the
     * currency is hidden.
     */
    private void setHistoryHighPeriodBitVisible() {
        highPeriodCurrency.setVisibility(View.GONE);
        highPeriodPowerBit.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the per-day top-device entries split into pages, in the same paging as the group
     * lists that the caller built.
     */
    public interface CallBack {
        void success(List<List<EnergyInfo>> energyInfoList);
    }

    /**
     * Finds, for each day of the year, the device with the largest low+peak energy, then pages the
     * result for the given density. The density parameter hides the field of the same name.
     */
    private void getMaxDailyEnergyInfoList(int currentDailyBarSizeOnScreen, int mode, final CallBack callBack) {

        // The 365 seed days carry the first device's MAC and zero energy, so a day where every
        // device reads zero names the first device.
        mGroupDailyMaxEnergyInfoList.clear();
        if (mGroupDeviceList.size() != 0) {
            for (int j = 0; j < 365; j++) {
                EnergyInfo energyInfo = new EnergyInfo();
                energyInfo.mac = mGroupDeviceList.get(0).getDeviceMac();
                mGroupDailyMaxEnergyInfoList.add(energyInfo);
            }
        }

        final List<List<EnergyInfo>> maxAllList = new ArrayList<List<EnergyInfo>>();

        // The counter is zeroed before the loop, so each call counts its devices from the start.
        processedDeviceCount = 0;
        for (final ManageDevice manageDevice : mGroupDeviceList) {

            // The count is raised before the device is compared, so it equals the group size
            // during the last pass.
            processedDeviceCount++;
            List<EnergyInfo> year = new ArrayList<EnergyInfo>();
            year.addAll(manageDevice.getmYearEnergyInfoList());
            for (int j = 0; j < year.size(); j++) {
                EnergyInfo e = year.get(j);
                EnergyInfo maxEnergy = mGroupDailyMaxEnergyInfoList.get(j);
                // The test is strictly greater, so on a tie the earlier device keeps the day. Each
                // device's year must have no more than 365 entries.
                if (e.lowEnergy / 100000f + e.peakEnergy / 100000f > maxEnergy.lowEnergy / 100000f + maxEnergy.peakEnergy / 100000f) {
                    maxEnergy.mac = manageDevice.getDeviceMac();
                    maxEnergy.lowEnergy = e.lowEnergy;
                    maxEnergy.peakEnergy = e.peakEnergy;
                }
            }

            // The paging matches the caller's density: 7-day pages, 14-day pages, or month pages.
            if (processedDeviceCount == mGroupDeviceList.size()) {
                if (currentDailyBarSizeOnScreen == 7) {
                    maxAllList.addAll(mGetEnergyDataUnit.getWeekAllListThisAndLastYear(mGroupDailyMaxEnergyInfoList));
                } else if (currentDailyBarSizeOnScreen == 14) {
                    maxAllList.addAll(mGetEnergyDataUnit.getWeekTwoAllListThisAndLastYear(mGroupDailyMaxEnergyInfoList));
                } else {
                    maxAllList.addAll(mGetEnergyDataUnit.getMonthAllListThisAndLastYear(mGroupDailyMaxEnergyInfoList));
                }

                // Runs inside the last loop pass, before this method returns. With no devices the
                // loop never runs and the callback is not called.
                callBack.success(maxAllList);
            }

        }

    }
}
