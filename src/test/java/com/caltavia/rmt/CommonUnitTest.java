/*
 * Checks CommonUnit's calendar helpers, GetEnergyDataUnit's sums over a year of daily records, and
 * the swap of week-array order between plug and phone. It also checks MiCyclView's turn detection
 * from synthetic touches and EditSp2TimerUnit's round trip of timers to a simulated plug. The date
 * and energy tests compare against java.util.Calendar for today, so they hold on any run date. The
 * timer test reads the plug back through the network unit the app set up, and AppRun.end after
 * each test stops whatever that left going.
 */
package com.caltavia.rmt;

import static java.util.Calendar.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.EfergySPInfo;
import cn.com.broadlink.blnetworkdataparse.SimPlug;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.common.GetEnergyDataUnit;
import com.caltavia.rmt.db.data.EnergyInfo;
import com.caltavia.rmt.db.data.EnergyInfoTwo;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.udp.AsyncTaskCallBack;
import com.caltavia.rmt.udp.EditSp2TimerUnit;
import com.caltavia.rmt.view.MiCyclView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * The rules the plug's tabs rest on: dates, the sums over the plug's year (oldest day first, the
 * last one yesterday) and sending timers to the plug; and the round control's turns.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonUnitTest {

	@After
	public void end() throws Exception {
		AppRun.end();
	}

	@Test
	public void weeksStartOnMondayWithTheWeekOfFirstJanuaryAsWeekOne() {
		assertEquals(1, CommonUnit.getWeek(2026, 1, 4));// Thursday 1 to Sunday 4
		assertEquals(2, CommonUnit.getWeek(2026, 1, 5));
		assertEquals(53, CommonUnit.getWeek(2025, 12, 31));// counted in its own year
		// Week 1 starts on the Monday of the previous year's last week, day 29, and ends on Sunday
		// the 4th, which falls in month 1.
		assertEquals(29, CommonUnit.getFirstDayOfTheWeekByYearAndWeek(2026, 1));
		assertEquals(4, CommonUnit.getLastDayOfTheWeekByYearAndWeek(2026, 1));
		assertEquals(1, CommonUnit.getLastDayMonthOfTheWeekByYearAndWeek(2026, 1));
		assertEquals(14, CommonUnit.getFirstDayOfTheWeekByYearAndWeek(2026, 51));
		// Weekday numbers start at 0 for Sunday, which matches Calendar's DAY_OF_WEEK minus 1, as
		// the next check shows.
		assertEquals(0, CommonUnit.getWeekDayByDate(2026, 12, 13));// Sunday
		assertEquals(1, CommonUnit.getWeekDayByDate(2026, 12, 14));
		assertEquals(Calendar.getInstance().get(DAY_OF_WEEK) - 1, CommonUnit.getWeekByDate());
	}

	@Test
	public void monthLengthsAndTheDaysAlreadyOver() {
		// Years divisible by 4 are leap, except centuries, which are leap only when divisible by
		// 400.
		assertEquals(29, CommonUnit.getMonthClearDays(2024, 2));
		assertEquals(28, CommonUnit.getMonthClearDays(2026, 2));
		assertEquals(28, CommonUnit.getMonthClearDays(2100, 2));
		assertEquals(29, CommonUnit.getMonthClearDays(2000, 2));
		assertEquals(30, CommonUnit.getMonthClearDays(2026, 4));
		assertEquals(31, CommonUnit.getMonthClearDays(2026, 12));
		Calendar now = Calendar.getInstance();
		// Only the days already over count, so today is left out.
		assertEquals(now.get(DAY_OF_MONTH) - 1, CommonUnit.getThisMonthClearDays());
		assertEquals(now.get(DAY_OF_YEAR) - 1, CommonUnit.getThisYearDay());
		now.add(DATE, -1);
		// dateAdd gives year-month-day with the month counted from 1 and no zero padding.
		assertEquals(now.get(YEAR) + "-" + (now.get(MONTH) + 1) + "-" + now.get(DAY_OF_MONTH), CommonUnit.dateAdd(-1));
	}

	@Test
	public void deviceWeeksRunMondayToSundayAndPhoneWeeksSundayToSaturday() {
		int[] device = { 1, 0, 1, 0, 0, 0, 1 };// Monday, Wednesday, Sunday
		int[] phone = CommonUnit.getNewWeeksFromDeviceToPhone(device);
		// Device arrays start on Monday and phone arrays on Sunday, so the last device entry moves
		// to the front: Sunday, Monday and Wednesday are set.
		assertArrayEquals(new int[] { 1, 1, 0, 1, 0, 0, 0 }, phone);
		// Converting back must give the original array.
		assertArrayEquals(device, CommonUnit.getNewWeeksFromPhoneToDevice(phone));
	}

	@Test
	public void weekMonthAndYearSumsTakeTheNewestDaysAndTheBarsCoverTheWholeYear() {
		List<EnergyInfo> year = new ArrayList<EnergyInfo>();
		for (int i = 1; i <= 365; i++) {// day i uses 2i kWh, 60 minutes on
			EnergyInfo day = new EnergyInfo();
			day.lowEnergy = i * 100000;
			day.peakEnergy = i * 100000;
			day.onTime = 60;
			year.add(day);
		}
		Calendar now = Calendar.getInstance();
		// week counts the days of the Monday-start week already over: Calendar's Monday (2) gives
		// 0 and Sunday (1) gives 6; month counts this month's days before today.
		int week = (now.get(DAY_OF_WEEK) + 5) % 7, month = now.get(DAY_OF_MONTH) - 1;
		GetEnergyDataUnit unit = new GetEnergyDataUnit(RuntimeEnvironment.getApplication());
		// The list ends yesterday, so each sum takes that many days from its end.
		assertEquals(newest(week), unit.getThisWeekTotalEnergy(year), 0.01);
		assertEquals(newest(month), unit.getThisMonthTotalEnergy(year), 0.01);
		assertEquals(newest(now.get(DAY_OF_YEAR) - 1), unit.getThisYearTotalEnergy(year), 0.01);

		List<EnergyInfoTwo> weeks = unit.getWeeklyEnergyList(year);
		List<EnergyInfoTwo> months = unit.getMonthlyEnergyList(year);
		// The bars share out all 365 days, so neither list drops or repeats a day.
		assertEquals(newest(365), sum(weeks), 0.01);
		assertEquals(newest(365), sum(months), 0.01);
		// On a Monday no day of this week is over yet, so the last bar holds the seven days before
		// it.
		int last = week == 0 ? 7 : week;// a Monday shows the whole last week
		assertEquals(newest(last), kWh(weeks.get(weeks.size() - 1)), 0.01);
		// A full week before the last bar has 7 days of 60 minutes each.
		assertEquals(7 * 60, weeks.get(weeks.size() - 2).onTime);
		now.add(DATE, -1);// the 1st shows the whole last month
		// Yesterday's day of the month is the number of days in the last bar; on the 1st that is
		// every day of the previous month.
		assertEquals(newest(now.get(DAY_OF_MONTH)), kWh(months.get(months.size() - 1)), 0.01);
	}

	@Test
	public void theRoundControlCountsTurnsAcrossTheLeftSideAndFromEachTouch() {
		MiCyclView round = new MiCyclView(RuntimeEnvironment.getApplication());
		int c = android.R.color.black;
		round.setBgList(new int[] { c, c, c, c, c });
		List<Boolean> turns = new ArrayList<Boolean>();
		round.setOnRoundListener(turns::add);
		round.layout(0, 0, 200, 200);
		// Laid out and drawn once at 200 by 200 before any touch, as it would be on screen.
		round.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		// clockwise from below through the left side to the top: one turn clockwise
		swipe(round, 100, 140, 170, 190, 210);
		// a new touch right of the center, moved a little down: no turn
		swipe(round, 0, 50, 60);
		// Only the first gesture produced a turn, reported as true.
		assertEquals(Arrays.asList(true), turns);
	}

	/** Down at the first angle (degrees, clockwise from the right), moves through the others, up. */
	private static void swipe(View v, int... degrees) {
		// There is one more step than there are angles: step 0 is the down, the middle steps are
		// moves, and the last step repeats the last angle as the up. For 0, 50, 60 that is down at
		// 0, moves to 50 and 60, and up at 60.
		for (int i = 0; i <= degrees.length; i++) {
			double a = Math.toRadians(degrees[Math.min(i, degrees.length - 1)]);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == degrees.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Points lie 80 px from the center of the 200 px view; screen y grows downward, so
			// growing angles run clockwise.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float) (100 + 80 * Math.cos(a)), (float) (100 + 80 * Math.sin(a)), 0));
		}
	}

	private static float newest(int days) {
		// Sums the newest days, with day i worth 2i. Those days run from 366 - days to 365, so the
		// total is days times (first + last). For example, newest(1) = 730 = 2 * 365 and
		// newest(365) = 365 * 366.
		return (365 + 366 - days) * days;
	}

	private static float kWh(EnergyInfoTwo e) {
		// A bar's total is its low and peak parts added.
		return e.lowEnergy + e.peakEnergy;
	}

	private static float sum(List<EnergyInfoTwo> list) {
		float total = 0;
		for (EnergyInfoTwo e : list) {
			total += kWh(e);
		}
		return total;
	}

	@Test
	public void timersSentToThePlugComeBackOnRefreshAndAPlugThatDoesNotAnswerGivesAnError() throws Exception {
		String mac = AppRun.plug("Lamp/Hall", 40, true);
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(AppRun.home(1));// no list refresh
		// The single simulated plug is the first entry of the shared device list.
		ManageDevice device = CaltaviaApplication.allDeviceList.get(0);
		BLSP2PeriodicTaskInfo scheduled = new BLSP2PeriodicTaskInfo();
		scheduled.enable = 1;
		scheduled.onHour = 7;
		scheduled.offHour = 22;
		scheduled.offMin = 15;
		scheduled.weeks = new int[] { 1, 0, 0, 0, 0, 0, 0 };
		BLSP2TimerTaskInfo countdown = new BLSP2TimerTaskInfo();
		countdown.offEnable = 1;
		// Only the year is set on the countdown's off time, and that field is the one checked on
		// read-back.
		countdown.offTime.year = 2099;
		SendDataResultInfo[] result = send(device, scheduled, countdown);
		// Result code 0 means the plug accepted the timers.
		assertEquals(0, result[0].resultCode);
		// Reads the plug's state back with the refresh request from the parser, through the
		// network unit the app created, and parses the reply.
		EfergySPInfo plug = BLNetworkDataParse.getInstance().caltaviaSPInfoParse(CaltaviaApplication.mBlNetworkUnit
				.sendData(mac, BLNetworkDataParse.getInstance().BLSP2RefreshBytes(), 1, 3, 2).data);
		// The plug holds name and location joined by a slash, the same form given to plug().
		assertEquals(device.getDeviceName() + "/" + device.getLocation(), new String(plug.deviceName, "UTF-8"));
		BLSP2PeriodicTaskInfo back = plug.periodicTaskList.get(0);
		// onMin comes back 0 because it was never set; the other fields come back as sent.
		assertEquals(Arrays.asList(1, 7, 0, 22, 15, 1), Arrays.asList(back.enable, back.onHour, back.onMin, back.offHour, back.offMin, back.weeks[0]));
		assertEquals(2099, plug.timerTaskList.get(0).offTime.year);

		// Once offline the plug does not answer, so the same send ends with a nonzero code.
		SimPlug.setOnline(RuntimeEnvironment.getApplication(), mac, false);
		assertNotEquals(0, send(device, scheduled, countdown)[0].resultCode);
	}

	private static SendDataResultInfo[] send(ManageDevice device, BLSP2PeriodicTaskInfo scheduled, BLSP2TimerTaskInfo countdown) throws Exception {
		// A one-element array lets the callback hand the result out of the anonymous class.
		final SendDataResultInfo[] result = new SendDataResultInfo[1];
		// The lists are wrapped in ArrayList, the type editTimerTask takes, since Arrays.asList
		// alone gives a fixed-size list.
		new EditSp2TimerUnit().editTimerTask(device, new ArrayList<BLSP2PeriodicTaskInfo>(Arrays.asList(scheduled)),
				new ArrayList<BLSP2TimerTaskInfo>(Arrays.asList(countdown)), new AsyncTaskCallBack() {
					public void onPreExecute() {
					}

					public void onPostExecute(SendDataResultInfo resultData) {
						result[0] = resultData;
					}
				});
		// Idles the looper for up to 10 s, and onPostExecute fills in the result during those
		// runs.
		assertTrue(AppRun.waitFor(() -> result[0] != null, 10000));
		return result;
	}
}
