/*
 * Shows one page of a group energy history as a bar graph and fills detail views in the hosting
 * GroupMenuHistoryActivity when a bar is tapped. setContentView reads the tariff, carbon ratio,
 * currency and paging arguments, then copies the per-bar list and the per-bar maximum list. It
 * then wires the click listener and builds the bars in initPeriodView. Each bar's value is
 * lowEnergy plus peakEnergy, each divided by 100000. A tap reads the same index from both lists,
 * shows energy, cost or carbon according to mode, and works out the tapped day's label from the
 * page position and the sizes of the first and last pages.
 */
package com.caltavia.rmt.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caltavia.rmt.R;
import com.caltavia.rmt.activity.GroupMenuHistoryActivity;
import com.caltavia.rmt.common.BitmapUtil;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.db.data.EnergyInfo;
import com.caltavia.rmt.view.Bar;
import com.caltavia.rmt.view.BarGraph;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupBarGraphFragment extends BaseFragment {

	private BarGraph mBarGraph;
	/**
	 * currentDailyBarSizeOnScreen picks the labelling: 7 and 14 use the week arrays, and any other
	 * value uses day-of-month numbers. mode is 0 for energy, 1 for cost and 2 for carbon, as the
	 * branches in initSingleBarView show.
	 */
	private int viewPagePosition, monthSize, currentYear, currentDailyBarSizeOnScreen, mode;
	private List<EnergyInfo> weekEnergyInfoList = new ArrayList<EnergyInfo>();
	/**
	 * Index i holds the maximum entry matching bar i of weekEnergyInfoList, so both lists must
	 * have the same length or a tap can go out of range.
	 */
	private List<EnergyInfo> maxEnergyInfoList = new ArrayList<EnergyInfo>();
	private	SettingUnit mSettingUnit;
	private	float electricity,carbonRatio;
	private	String months[];
	/**
	 * Holds the labels "1" to "31", filled in setContentView, so index d gives day d+1.
	 */
	private	String dayNumber[] = new String[31];
	/**
	 * Number of bars on the last page and on the first page; the pages in between hold a full
	 * screen of bars.
	 */
	private	int lastDailySize = 0;
	private	int firstDailySize = 0;
	private String currency = "$";

	@Override
	public View setContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bar_graph_fragment_layout, container, false);

		mSettingUnit = new SettingUnit(getActivity());
		electricity = mSettingUnit.getTariffRate();
		carbonRatio = mSettingUnit.getCarbonRatio();
		currency = mSettingUnit.getCurrencyValue();
		currentYear = CommonUnit.getYearByMill(System.currentTimeMillis());
		months = getResources().getStringArray(R.array.month_array);

		viewPagePosition = getArguments().getInt("position");
		currentDailyBarSizeOnScreen = getArguments().getInt("currentDailyBarSizeOnScreen");
		monthSize = getArguments().getInt("monthSize");
		lastDailySize = getArguments().getInt("lastDailySize");
		firstDailySize = getArguments().getInt("firstDailySize");
		// The selected history-units radio index becomes mode, which chooses the unit and scaling
		// of the tapped-bar figures.
		mode = getArguments().getInt("historyUnitsRadioSelected");
		Log.v("currentDailyBarSizeOnScreen", currentDailyBarSizeOnScreen+"");
		
		// The first element of each parcelled list holds the actual energy info list
		ArrayList weekList = getArguments().getParcelableArrayList("week_list");
		weekEnergyInfoList.clear();
		// The cast needs the first parcelled element to be a List; an empty parcelled list would
		// make get(0) throw.
		weekEnergyInfoList.addAll((List) weekList.get(0));
		
		ArrayList maxList = getArguments().getParcelableArrayList("max_list");
		maxEnergyInfoList.clear();
		maxEnergyInfoList.addAll((List) maxList.get(0));
		
	    for(int i=0;i<31;i++){
	    	dayNumber[i] = String.valueOf(i+1);
	    }
		
		// Order matters: mBarGraph must be found before the listener is set and before
		// initPeriodView configures it.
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
			public void onClick(int lineIndex, int barIndex, String xValue) {
				// barIndex indexes weekEnergyInfoList directly, so bars must be added in list
				// order, as initPeriodView does.
				initSingleBarView(weekEnergyInfoList.get(barIndex),barIndex,mode,xValue);
			}
		});
	}

	private void initSingleBarView(EnergyInfo energyInfo,int position, int mode, String xValue) {
		// The cast throws ClassCastException if this fragment is hosted by any other activity.
		GroupMenuHistoryActivity activity = (GroupMenuHistoryActivity) getActivity();
		activity.historyPeriodEnergyLayout.setVisibility(View.VISIBLE);
		activity.selectedTime.setVisibility(View.INVISIBLE);
		
		EnergyInfo maxInfo = maxEnergyInfoList.get(position);
		// The device icon is loaded from a PNG named after the maximum entry's mac field under
		// DEVICE_ICON_PATH.
		File file = new File(Settings.DEVICE_ICON_PATH + File.separator + maxInfo.mac + ".png");
		Bitmap bmp = BitmapUtil.getBitmapFromFile(file);
		activity.periodDeviceIcon.setImageBitmap(bmp);
		
		if (mode == 0) {
			activity.consumptionCurrency.setVisibility(View.GONE);
			activity.consumptionBit.setVisibility(View.VISIBLE);
			activity.consumptionBit.setText(R.string.kw_h);
			activity.highPeriodCurrency.setVisibility(View.GONE);
			activity.highPeriodPowerBit.setVisibility(View.VISIBLE);
			activity.highPeriodPowerBit.setText(R.string.kw_h);
			// Example: lowEnergy 150000 and peakEnergy 50000 give 1.5 + 0.5 = 2.0 before
			// two-decimal formatting.
			activity.consumptionValue.setText(CommonUnit.formatStringDec2(energyInfo.lowEnergy / 100000f+ energyInfo.peakEnergy / 100000f));
			activity.highPeroidPowerValue.setText(CommonUnit.formatStringDec2(maxInfo.lowEnergy / 100000f+ maxInfo.peakEnergy / 100000f));
		} else if (mode == 1) {
			activity.consumptionCurrency.setVisibility(View.VISIBLE);
			activity.consumptionBit.setVisibility(View.GONE);
			activity.consumptionCurrency.setText(currency);
			activity.highPeriodCurrency.setVisibility(View.VISIBLE);
			activity.highPeriodPowerBit.setVisibility(View.GONE);
			activity.highPeriodCurrency.setText(currency);
			// Each part is scaled by the tariff, so with electricity 0.2 the example above gives
			// 0.3 + 0.1 = 0.4, shown after the currency symbol.
			activity.consumptionValue.setText(CommonUnit.formatStringDec2(energyInfo.lowEnergy / 100000f * electricity + energyInfo.peakEnergy / 100000f * electricity));
			activity.highPeroidPowerValue.setText(CommonUnit.formatStringDec2(maxInfo.lowEnergy / 100000f * electricity + maxInfo.peakEnergy / 100000f * electricity));
		} else if (mode == 2){
			activity.consumptionCurrency.setVisibility(View.GONE);
			activity.consumptionBit.setVisibility(View.VISIBLE);
			activity.consumptionBit.setText(R.string.kilogram);
			activity.highPeriodCurrency.setVisibility(View.GONE);
			activity.highPeriodPowerBit.setVisibility(View.VISIBLE);
			activity.highPeriodPowerBit.setText(R.string.kilogram);
			// Same scaling with the carbon ratio, labelled in kilograms.
			activity.consumptionValue.setText(CommonUnit.formatStringDec2(energyInfo.lowEnergy / 100000f * carbonRatio + energyInfo.peakEnergy / 100000f * carbonRatio));
			activity.highPeroidPowerValue.setText(CommonUnit.formatStringDec2(maxInfo.lowEnergy / 100000f * carbonRatio + maxInfo.peakEnergy / 100000f* carbonRatio));
		}
		
		if (currentDailyBarSizeOnScreen == 7) {
			int dateNumber = 0;
			if(viewPagePosition == monthSize - 1){
				dateNumber = lastDailySize - position;
			}else if(viewPagePosition == 0){
				// Counts days back from today for the tapped bar. The last page holds
				// lastDailySize bars, each middle page 7 and the first page firstDailySize.
				// Example: monthSize=3, lastDailySize=4, firstDailySize=5 and position 1 gives dateNumber=3
				// on page 2, 4+7-1=10 on page 1 and 4+7+5-1=15 on page 0.
				dateNumber = lastDailySize + (monthSize - 2 - viewPagePosition) * 7 + firstDailySize - position;
			}else{
				// For a middle page, the later pages add (monthSize - 1 - viewPagePosition) full
				// weeks on top of the last page. Example: monthSize=4, lastDailySize=4, page 2,
				// position 3 gives 4+7-3=8.
				dateNumber = lastDailySize + (monthSize - 1 - viewPagePosition) * 7 - position;
			}
			// The negated count is passed to dateAddTwo to reach the tapped bar's date in the
			// past.
			Date date = CommonUnit.dateAddTwo(-dateNumber);
			SimpleDateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd");
			// dateParts is {year, month, day}, and the month is later used as a 1-based index into
			// months.
			String[] dateParts = sdfd.format(date).split("-");
			SimpleDateFormat sdf;
			// The weekday abbreviation uses the app's language setting; any unlisted language
			// falls back to US English.
			if (mSettingUnit.getLanguageValue().equals("en")) {   
				sdf=new SimpleDateFormat("E",Locale.US);
			} else if (mSettingUnit.getLanguageValue().equals("de")) {
				sdf=new SimpleDateFormat("E",new Locale("de"));
			} else if (mSettingUnit.getLanguageValue().equals("es")) {
				sdf=new SimpleDateFormat("E",new Locale("es"));
			} else if (mSettingUnit.getLanguageValue().equals("fr")) {
				sdf=new SimpleDateFormat("E",new Locale("fr"));
			} else if (mSettingUnit.getLanguageValue().equals("it")) {
				sdf=new SimpleDateFormat("E",new Locale("it"));
			}else if (mSettingUnit.getLanguageValue().equals("pt")) {
				sdf=new SimpleDateFormat("E",new Locale("pt"));
			}else if (mSettingUnit.getLanguageValue().equals("el")) {
				sdf=new SimpleDateFormat("E",new Locale("el"));
			}else if (mSettingUnit.getLanguageValue().equals("zh")) {
				sdf = new SimpleDateFormat("E", new Locale("zh"));
			}else if (mSettingUnit.getLanguageValue().equals("zh_TW")) {
				sdf = new SimpleDateFormat("E", new Locale("zh", "TW"));
			}else {   
				sdf=new SimpleDateFormat("E",Locale.US);
			}
			String weekDay = sdf.format(date);
			
			
			// A month part of "03" selects months[2], so the label reads weekday, day, month name.
			activity.selectedTimeTwo.setText(weekDay + " " + dateParts[2]+ " " + months[Integer.parseInt(dateParts[1]) - 1]);
		} else if(currentDailyBarSizeOnScreen == 14){
			int dateNumber = 0;
			if(viewPagePosition == monthSize - 1){
				dateNumber = lastDailySize - position;
			}else if(viewPagePosition == 0){
				dateNumber = lastDailySize + (monthSize - 2 - viewPagePosition) * 14 + firstDailySize - position;
			}else{
				dateNumber = lastDailySize + (monthSize - 1 - viewPagePosition) * 14 - position;
			}
			Date date = CommonUnit.dateAddTwo(-dateNumber);
			SimpleDateFormat sdfd = new SimpleDateFormat("yyyy-MM-dd");
			String[] dateParts = sdfd.format(date).split("-");
			SimpleDateFormat sdf;
			if (mSettingUnit.getLanguageValue().equals("en")) {   
				sdf=new SimpleDateFormat("E",Locale.US);
			} else if (mSettingUnit.getLanguageValue().equals("de")) {
				sdf=new SimpleDateFormat("E",new Locale("de"));
			} else if (mSettingUnit.getLanguageValue().equals("es")) {
				sdf=new SimpleDateFormat("E",new Locale("es"));
			} else if (mSettingUnit.getLanguageValue().equals("fr")) {
				sdf=new SimpleDateFormat("E",new Locale("fr"));
			} else if (mSettingUnit.getLanguageValue().equals("it")) {
				sdf=new SimpleDateFormat("E",new Locale("it"));
			}else if (mSettingUnit.getLanguageValue().equals("pt")) {
				sdf=new SimpleDateFormat("E",new Locale("pt"));
			}else if (mSettingUnit.getLanguageValue().equals("el")) {
				sdf=new SimpleDateFormat("E",new Locale("el"));
			}else if (mSettingUnit.getLanguageValue().equals("zh")) {
				sdf = new SimpleDateFormat("E", new Locale("zh"));
			}else if (mSettingUnit.getLanguageValue().equals("zh_TW")) {
				sdf = new SimpleDateFormat("E", new Locale("zh", "TW"));
			}else {   
				sdf=new SimpleDateFormat("E",Locale.US);
			}
			String weekDay = sdf.format(date);
			
			
			activity.selectedTimeTwo.setText(weekDay + " " + dateParts[2]+ " " + months[Integer.parseInt(dateParts[1]) - 1]);
		}else {
			// The text is split on '/', ',', '-', '.' and whitespace. Token 1 is parsed as the
			// first displayed day and token 2 is appended as the label's suffix.
			String[] timeInfo = activity.timeShow.getText().toString().split("[//,-/\\s]");
			if(viewPagePosition == 0){
				// The first page starts mid-period, so the day index is shifted by the displayed
				// start day minus firstDailySize; it must stay within 0..30 for dayNumber.
				activity.selectedTimeTwo.setText((dayNumber[Integer.parseInt(timeInfo[1]) + position - firstDailySize]) + " " + timeInfo[2]);
			}else{
				// On later pages bar i is day i+1 of the month.
				activity.selectedTimeTwo.setText((dayNumber[position]) + " " + timeInfo[2]);
			}
		}
	}

	private void initPeriodView(List<EnergyInfo> mEnergyInfoList) {
		ArrayList<Float> energyPointList = new ArrayList<Float>();
		ArrayList<Bar> totalBarList = new ArrayList<Bar>();

		for (EnergyInfo energyInfo : mEnergyInfoList) {
			// Same scaling as the tapped-bar energy figure, so bar heights and detail values
			// agree.
			float dayTotal = energyInfo.lowEnergy / 100000f + energyInfo.peakEnergy / 100000f;
			energyPointList.add(dayTotal);
		}

		int size = energyPointList.size();

		ViewGroup.LayoutParams layoutParams = mBarGraph.getLayoutParams();
		// The graph width comes from Settings.P_WIDTH; the params are applied after the bars are
		// built.
		layoutParams.width = Settings.P_WIDTH;
		String bar_name[] = getResources().getStringArray(R.array.week_array);
		String bar_name_two[] = getResources().getStringArray(R.array.week_array_two);
		for (int i = 0; i < size; i++) {
			Bar bar = new Bar();
			if (currentDailyBarSizeOnScreen == 7) {
			  if(viewPagePosition == 0){
				// Page 0 may be partly filled, so its bars are aligned to the end of the week.
				// Example: 3 bars use indexes 4, 5 and 6.
				bar.setName(bar_name[i+7-energyPointList.size()]);
			  }else{
				bar.setName(bar_name[i]);
			  }
			} else if(currentDailyBarSizeOnScreen == 14) {
			  if(viewPagePosition == 0){
				// Same end-alignment over the 14-entry array. Example: 10 bars use indexes 4 to
				// 13.
				bar.setName(bar_name_two[i+14-energyPointList.size()]);
			  }else{
				bar.setName(bar_name_two[i]);
			  }
			}else {
			    int thisMonth = CommonUnit.getMonthByMill(System.currentTimeMillis());
			    int thisDay = CommonUnit.getThisMonthClearDays();
			    // Month number of the period shown, derived from the current month and monthSize.
			    // When the pages hold no day of this month (12 pages, made on the 1st, which can be
			    // shown after midnight) or getThisMonthClearDays() returns 0, it is taken from the
			    // previous month instead (13 pages on 1 January, made in December, give 12).
			    int firstMonth = 12 - (monthSize - thisMonth) + 1;
				if(thisDay == 0 || monthSize == 12){
			    	firstMonth = 12 - (monthSize - (thisMonth - 1)) + 1;
			    }
				// Brings results of 0 or below back into the 1..12 range.
				if(firstMonth < 1){
					firstMonth += 12;
				}
				int dayInMonth = 0;
				switch(firstMonth){
					case 1:
					case 3:
					case 5:
					case 7:
					case 8:
					case 10:
					case 12:
						dayInMonth = 31;
						break;
					case 4:
					case 6:
					case 9:
					case 11:
						dayInMonth = 30;
						break;
					case 2:
						// Page 0 lies in the year before currentYear: 29 days when that is a leap year.
						if ((currentYear - 1) % 400 == 0 || ((currentYear - 1) % 4 == 0 && (currentYear - 1) % 100 != 0)) {
							dayInMonth = 29;
						} else {
							dayInMonth = 28;
						}
						break;
				}
			  if(viewPagePosition == 0){
				// Page 0 shows the last days of its month. Example: 10 bars in a 31-day month use
				// indexes 21 to 30, labelled 22 to 31.
				bar.setName(dayNumber[i + dayInMonth - energyPointList.size()]);
			  }else{
				bar.setName(dayNumber[i]);
			  }
			}
			bar.setValue((energyPointList.get(i)));
			totalBarList.add(bar);
		}

		mBarGraph.setLayoutParams(layoutParams);
		// Clears the previous bars so rebuilding does not stack new bars on old ones.
		mBarGraph.removeAllBar();
		
		mBarGraph.setPeriod(0);
		// Narrower bars for denser screens: 7 for the monthly layouts, 15 for 14 bars and 20 for 7
		// bars.
		if(currentDailyBarSizeOnScreen > 14){
			mBarGraph.setBarWidth(7.0f);
		}else if(currentDailyBarSizeOnScreen == 14){
			mBarGraph.setBarWidth(15.0f);
		}else{
			mBarGraph.setBarWidth(20.0f);
		}
		mBarGraph.setCurrentDailyBarSizeOnScreen(currentDailyBarSizeOnScreen);
		// Unselected bars use the same orange as the clicked colour with the alpha at 0x80.
		mBarGraph.setBarBaseColor(0x80F05C1C);
		mBarGraph.setBarClickedColor(0xFFF05C1C);
		// The bars are handed over last, after width, period and colours are set.
		mBarGraph.setBaseBars(totalBarList);
	}
}
