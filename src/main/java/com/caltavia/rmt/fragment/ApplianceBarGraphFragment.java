/*
 * Draws one page of an appliance's energy history as a bar graph. When a bar is tapped, it fills
 * the detail views of the hosting ApplianceMenuHistoryActivity with that bar's usage and date.
 * setContentView reads the settings and the page arguments. initPeriodView turns each EnergyInfo
 * into a bar valued in kWh with a weekday or day-of-month label, and the click listener passes the
 * matching list entry to initSingleBarView. Both methods use the same page geometry fields (bars
 * per screen, page index, page count, first and last page sizes) to work out labels and dates.
 */
package com.caltavia.rmt.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltavia.rmt.R;
import com.caltavia.rmt.activity.ApplianceMenuHistoryActivity;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.db.data.EnergyInfo;
import com.caltavia.rmt.view.Bar;
import com.caltavia.rmt.view.BarGraph;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ApplianceBarGraphFragment extends BaseFragment {
    private BarGraph          mBarGraph;
    /**
     * One entry per bar, in drawing order; a bar's click index is used directly as an index into
     * this list.
     */
    private List<EnergyInfo>  weekEnergyInfoList = new ArrayList<EnergyInfo>();
    private String[]          dayNumber        = new String[31];

    private SettingUnit       mSettingUnit;
    /**
     * Tariff, carbon ratio and currency are read once when the view is created, so this instance
     * does not pick up later settings changes.
     */
    private float             electricity;
    private float             carbonRatio;
    private String            currency;

    /**
     * Detail unit from the arguments: 0 is energy in kWh, 1 is cost, 2 is carbon in kilograms. Any
     * other value leaves the value views unchanged.
     */
    private int               mode;
    private int               currentYear;

    private String[]          months;
    /**
     * Page geometry from the arguments; viewPagePosition runs from 0 to monthSize-1, and the first
     * and last pages are handled separately using firstDailySize and lastDailySize.
     */
    private int               viewPagePosition;
    /**
     * 7 and 14 select weekday labels with dated details; any other value is treated as a month
     * view labelled by day numbers.
     */
    private int               currentDailyBarSizeOnScreen;
    private int               monthSize;
    private int               lastDailySize        = 0;
    private int               firstDailySize       = 0;

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bar_graph_fragment_layout, container, false);

        mSettingUnit = new SettingUnit(getActivity());
        electricity = mSettingUnit.getTariffRate();
        carbonRatio = mSettingUnit.getCarbonRatio();
        currency = mSettingUnit.getCurrencyValue();
        currentYear = CommonUnit.getYearByMill(System.currentTimeMillis());
        months = getResources().getStringArray(R.array.month_array);

        // The creator must supply every key read below; a missing int key reads as 0.
        viewPagePosition = getArguments().getInt("position");
        currentDailyBarSizeOnScreen = getArguments().getInt("currentDailyBarSizeOnScreen");
        monthSize =getArguments().getInt("monthSize");
        lastDailySize =getArguments().getInt("lastDailySize");
        firstDailySize = getArguments().getInt("firstDailySize");
        mode = getArguments().getInt("historyUnitsRadioSelected");

        Log.v("currentDailyBarSizeOnScreen", currentDailyBarSizeOnScreen +"");

        // The first element of week_list must be this page's List of EnergyInfo; the cast is
        // unchecked.
        ArrayList weekPageList = getArguments().getParcelableArrayList("week_list");
        weekEnergyInfoList.clear();
        weekEnergyInfoList.addAll((List<EnergyInfo>) weekPageList.get(0));
        // dayNumber[i] holds the day label i+1, so indexes 0..30 cover "1".."31".
        for (int i = 0; i < 31; i++) {
            dayNumber[i] = String.valueOf(i + 1);
        }

        // findView must run first, since setListener and initPeriodView both use mBarGraph.
        findView(view);
        setListener();

        initPeriodView(weekEnergyInfoList);

        return view;
    }

    private void findView(View view) {
        mBarGraph = (BarGraph) view.findViewById(R.id.bar_graph);
    }

    private void setListener() {
        mBarGraph.setOnBarClickedListener(new BarGraph.OnBarClickedListener() {

            @Override
            public void onClick(int lineIndex, int barIndex, String name) {
                // barIndex maps straight to weekEnergyInfoList because initPeriodView adds the
                // bars in list order.
                initSingleBarView(weekEnergyInfoList.get(barIndex), barIndex, mode, name);
            }
        });
    }

    /**
     * Shows one bar's details in the hosting activity, which must be an
     * ApplianceMenuHistoryActivity or the cast fails. It fills the value line for the current
     * mode, the on-time line and a date label.
     */
    private void initSingleBarView(EnergyInfo info, int position, int mode, String xValue) {
        ApplianceMenuHistoryActivity activity = (ApplianceMenuHistoryActivity) getActivity();
        activity.historyPeriodEnergyLayout.setVisibility(View.VISIBLE);
        activity.selectedTime.setVisibility(View.INVISIBLE);
        // Raw energy is divided by 100000 to get kWh: lowEnergy 150000 and peakEnergy 50000 give
        // 1.5 + 0.5 = 2. Mode 1 multiplies that by the tariff, so a tariff of 0.2 gives 0.4.
        if (mode == 0) {
            activity.consumptionCurrency.setVisibility(View.GONE);
            activity.consumptionBit.setVisibility(View.VISIBLE);
            activity.consumptionValue.setText(CommonUnit.formatStringDec2((info.lowEnergy / 100000f) + (info.peakEnergy / 100000f)));
            activity.consumptionBit.setText(R.string.kw_h);
        } else if (mode == 1) {
            activity.consumptionCurrency.setVisibility(View.VISIBLE);
            activity.consumptionBit.setVisibility(View.GONE);
            activity.consumptionValue.setText(CommonUnit.formatStringDec2((info.lowEnergy / 100000f)
                    * electricity + (info.peakEnergy / 100000f) * electricity));
            activity.consumptionCurrency.setText(currency);
        } else if (mode == 2) {
            activity.consumptionCurrency.setVisibility(View.GONE);
            activity.consumptionBit.setVisibility(View.VISIBLE);
            activity.consumptionValue.setText(CommonUnit.formatStringDec2((info.lowEnergy / 100000f)
                    * carbonRatio + (info.peakEnergy / 100000f) * carbonRatio));
            activity.consumptionBit.setText(R.string.kilogram);

        }

        // onTime counts minutes. For example, 1530 gives hours=25 and minutes=30.
        int hours = (int) (info.onTime / 60);
        int minutes = (int) (info.onTime % 60);
        // Above 24 hours the minutes are dropped and days plus leftover hours are shown. Exactly
        // 24 hours stays in the other branch and shows 24 hours plus minutes. Counts of 0 and 1
        // take the singular label.
        if(hours > 24){
            activity.timeUsedValueOne.setText(String.valueOf(hours/24));
            activity.timeUsedValueThree.setText(String.valueOf(hours%24));
            if(hours/24 > 1){
                activity.timeUsedValueTwo.setText(R.string.days);
            }else {
                activity.timeUsedValueTwo.setText(R.string.day);
            }

            if(hours%24 > 1){
                activity.timeUsedValueFour.setText(R.string.hours);
            }else {
                activity.timeUsedValueFour.setText(R.string.hour);
            }
        }else {
            activity.timeUsedValueOne.setText(String.valueOf(hours));
            if(hours > 1){
                activity.timeUsedValueTwo.setText(R.string.hours);
            }else {
                activity.timeUsedValueTwo.setText(R.string.hour);
            }
            activity.timeUsedValueThree.setText(String.valueOf(minutes));
            activity.timeUsedValueFour.setText(R.string.min);
        }
        
        // dateNumber is negated and passed to CommonUnit.dateAddTwo for the tapped bar. Each full
        // page adds 7, and page 0 adds firstDailySize in place of one full page. With monthSize 4,
        // lastDailySize 3, firstDailySize 5 and position 2: the last page gives 3-2=1, page 1
        // gives 3+2*7-2=15, and page 0 gives 3+2*7+5-2=20.
        if(currentDailyBarSizeOnScreen == 7){
            int dateNumber;
            if(viewPagePosition == monthSize - 1){
                dateNumber = lastDailySize - position;
            }else if(viewPagePosition == 0) {
                dateNumber = lastDailySize + (monthSize - 2 - viewPagePosition) * 7  + firstDailySize - position;
            }else {
                dateNumber = lastDailySize + (monthSize - 1 - viewPagePosition) * 7 - position;
            }
            Date date = CommonUnit.dateAddTwo(-dateNumber);
            SimpleDateFormat sdfd=new SimpleDateFormat("yyyy-MM-dd");
            // Splitting yyyy-MM-dd gives year, month and day; the month (1 to 12) indexes
            // month_array from 0, so that array needs 12 entries.
            String[] dateParts = sdfd.format(date).split("-");
            SimpleDateFormat sdf;
            // The weekday name follows the app's language setting, not the device locale; an
            // unlisted language falls back to US English.
            if(mSettingUnit.getLanguageValue().equals("en")){
                sdf = new SimpleDateFormat("E", Locale.US);
            }else if(mSettingUnit.getLanguageValue().equals("de")) {
                sdf = new SimpleDateFormat("E", new Locale("de"));
            }else if(mSettingUnit.getLanguageValue().equals("es")) {
                sdf = new SimpleDateFormat("E", new Locale("es"));
            }else if(mSettingUnit.getLanguageValue().equals("fr")) {
                sdf = new SimpleDateFormat("E", new Locale("fr"));
            }else if(mSettingUnit.getLanguageValue().equals("it")) {
                sdf = new SimpleDateFormat("E", new Locale("it"));
            }else if(mSettingUnit.getLanguageValue().equals("pt")) {
                sdf = new SimpleDateFormat("E", new Locale("pt"));
            }else if(mSettingUnit.getLanguageValue().equals("el")){
                sdf = new SimpleDateFormat("E", new Locale("el"));
            }else if(mSettingUnit.getLanguageValue().equals("zh")) {
                sdf = new SimpleDateFormat("E", new Locale("zh"));
            }else if(mSettingUnit.getLanguageValue().equals("zh_TW")){
                sdf = new SimpleDateFormat("E", new Locale("zh", "TW"));
            }else {
                sdf = new SimpleDateFormat("E", Locale.US);
            }
            String weekDay = sdf.format(date);
            activity.selectedTimeTwo.setText(weekDay + " " + dateParts[2] + " " + months[Integer.parseInt(dateParts[1])-1]);
        }else if(currentDailyBarSizeOnScreen == 14) {
            int dateNumber;
            if(viewPagePosition == monthSize - 1){
                dateNumber = lastDailySize - position;
            }else if(viewPagePosition == 0) {
                dateNumber = lastDailySize + (monthSize - 2 - viewPagePosition) * 14  + firstDailySize - position;
            }else {
                dateNumber = lastDailySize + (monthSize - 1 - viewPagePosition) * 14 - position;
            }
            Date date = CommonUnit.dateAddTwo(-dateNumber);
            SimpleDateFormat sdfd=new SimpleDateFormat("yyyy-MM-dd");
            String[] dateParts = sdfd.format(date).split("-");
            SimpleDateFormat sdf;
            if(mSettingUnit.getLanguageValue().equals("en")){
                sdf = new SimpleDateFormat("E", Locale.US);
            }else if(mSettingUnit.getLanguageValue().equals("de")) {
                sdf = new SimpleDateFormat("E", new Locale("de"));
            }else if(mSettingUnit.getLanguageValue().equals("es")) {
                sdf = new SimpleDateFormat("E", new Locale("es"));
            }else if(mSettingUnit.getLanguageValue().equals("fr")) {
                sdf = new SimpleDateFormat("E", new Locale("fr"));
            }else if(mSettingUnit.getLanguageValue().equals("it")) {
                sdf = new SimpleDateFormat("E", new Locale("it"));
            }else if(mSettingUnit.getLanguageValue().equals("pt")) {
                sdf = new SimpleDateFormat("E", new Locale("pt"));
            }else if(mSettingUnit.getLanguageValue().equals("el")){
                sdf = new SimpleDateFormat("E", new Locale("el"));
            }else if(mSettingUnit.getLanguageValue().equals("zh")) {
                sdf = new SimpleDateFormat("E", new Locale("zh"));
            }else if(mSettingUnit.getLanguageValue().equals("zh_TW")){
                sdf = new SimpleDateFormat("E", new Locale("zh", "TW"));
            }else {
                sdf = new SimpleDateFormat("E", Locale.US);
            }
            String weekDay = sdf.format(date);
            activity.selectedTimeTwo.setText(weekDay + " " + dateParts[2] + " " + months[Integer.parseInt(dateParts[1])-1]);
        }else{
            // Month view: the activity's timeShow text is split on commas, hyphens, dots, slashes
            // and whitespace. The second token must parse as an int, and the third is shown as the
            // month.
            String[] monthDay = activity.timeShow.getText().toString().split("[//,-/\\s]");
            if(viewPagePosition == 0){
                // On page 0 the label is shifted by that parsed number minus firstDailySize, and
                // the sum must stay within 0..30 to index dayNumber.
                activity.selectedTimeTwo.setText(dayNumber[position + Integer.parseInt(monthDay[1]) - firstDailySize] + " " + monthDay[2]);
            }else {
                activity.selectedTimeTwo.setText(dayNumber[position] + " " + monthDay[2]);
            }
        }
    }

    /**
     * Builds one labelled bar per EnergyInfo and hands them to mBarGraph; existing bars are
     * removed first, so a second call replaces the bars.
     */
    private void initPeriodView(List<EnergyInfo> weeklyList) {
        ArrayList<Float> points = new ArrayList<Float>();
        ArrayList<Bar> bars = new ArrayList<Bar>();
        for (EnergyInfo info : weeklyList) {
            // The graph always plots kWh (lowEnergy plus peakEnergy over 100000), whatever mode is
            // selected; mode only affects the tapped-bar details.
            float value = (info.lowEnergy / 100000f + info.peakEnergy / 100000f);
            points.add(value);
        }
        int point_size = points.size();
        ViewGroup.LayoutParams params = mBarGraph.getLayoutParams();
        // The graph width is fixed to Settings.P_WIDTH whatever the bar count.
        params.width = Settings.P_WIDTH;
        Bar bar;
        String[] week_stringArray = getResources().getStringArray(R.array.week_array);
        String[] week_stringTwo = getResources().getStringArray(R.array.week_array_two);
        for (int i = 0; i < point_size; i++) {
            bar = new Bar();
            if(currentDailyBarSizeOnScreen == 7){
                // Page 0 may hold fewer than 7 bars, and its labels are right-aligned to entry 6,
                // so 3 bars take entries 4, 5 and 6. That page must not hold more than 7 bars.
                if(viewPagePosition == 0){
                    bar.setName(week_stringArray[i + 7 - points.size()]);
                }else {
                    bar.setName(week_stringArray[i]);
                }
            }else if(currentDailyBarSizeOnScreen == 14) {
                // Same right-alignment over 14 labels from week_array_two.
                if(viewPagePosition == 0){
                    bar.setName(week_stringTwo[i + 14 - points.size()]);
                }else {
                    bar.setName(week_stringTwo[i]);
                }
            }else{
                // first_month is the calendar month shown on page 0.
                // With currentMonth=3 and monthSize=13 it gives 3. When the pages hold no day of
                // this month (12 pages, made on the 1st, which can be shown after midnight) or
                // getThisMonthClearDays returns 0, the range ends one month earlier: 12 pages
                // give 3, and 13 pages on the 1st, made last month, give 2 (12 in January).
                int currentMonth = CommonUnit.getMonthByMill(System.currentTimeMillis());
                int currentMonthDay = CommonUnit.getThisMonthClearDays();
                int first_month;
                if(currentMonthDay == 0 || monthSize == 12){
                    first_month = 12 - (monthSize - (currentMonth - 1))+ 1;
                }else{
                    first_month = 12 - (monthSize - currentMonth)+ 1;
                }
                if(first_month < 1){
                    first_month += 12;
                }
                // Days in first_month, used only to right-align the labels on page 0.
                int first_month_day=0;
                switch (first_month){
                    case 1:
                        first_month_day = 31;
                        break;
                    case 2:
                        // Page 0 lies in the year before currentYear, so February gets 29 days when
                        // that year is a leap year under the Gregorian rule. Otherwise it gets 28.
                        if(((currentYear - 1) % 400) == 0 || (((currentYear - 1) % 4) == 0  && ((currentYear - 1) % 100) != 0)){
                            first_month_day = 29;
                        }else {
                            first_month_day = 28;
                        }
                        break;
                    case 3:
                        first_month_day = 31;
                        break;
                    case 4:
                        first_month_day = 30;
                        break;
                    case 5:
                        first_month_day = 31;
                        break;
                    case 6:
                        first_month_day = 30;
                        break;
                    case 7:
                        first_month_day = 31;
                        break;
                    case 8:
                        first_month_day = 31;
                        break;
                    case 9:
                        first_month_day = 30;
                        break;
                    case 10:
                        first_month_day = 31;
                        break;
                    case 11:
                        first_month_day = 30;
                        break;
                    case 12:
                        first_month_day = 31;
                        break;
                }
                // Page 0 right-aligns the day labels to the end of the month: 10 bars in a 31-day
                // month use indexes 21 to 30, labelled "22" to "31".
                if(viewPagePosition == 0){
                    bar.setName(dayNumber[i + first_month_day - points.size()]);
                }else {
                    bar.setName(dayNumber[i]);
                }
            }
            bar.setValue(points.get(i));
            bars.add(bar);
        }
        mBarGraph.setLayoutParams(params);
        mBarGraph.removeAllBar();
        mBarGraph.setPeriod(0);
        // Over 14 bars per screen gives width 7, exactly 14 gives 15, and anything else gives 20.
        if(currentDailyBarSizeOnScreen > 14){
            mBarGraph.setBarWidth(7);
        }else if(currentDailyBarSizeOnScreen == 14){
            mBarGraph.setBarWidth(15);
        }else {
            mBarGraph.setBarWidth(20);
        }
        mBarGraph.setCurrentDailyBarSizeOnScreen(currentDailyBarSizeOnScreen);
        mBarGraph.setBaseBars(bars);
    }

}
