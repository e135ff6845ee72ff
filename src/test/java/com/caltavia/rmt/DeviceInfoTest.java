/*
 * Exercises a plug's detail screen: it adds a plug through SimPlug with over a year of load at a
 * chosen wattage, opens it from the device list, and drives the Now, History, Timer and Standby
 * tabs with clicks, wheel settings and built touch events. Tabs are found by index in the screen's
 * LocalActivityManager, while period and unit choices go through the frame's options panel via
 * menu(). Expected figures come from the wattage, the tariff rate and carbon ratio read in open(),
 * and the day counts set in setUp(). Waits poll with a 25 s cap, and tearDown stops the update
 * server, clears the clock offset property and ends the app run.
 */
package com.caltavia.rmt;

import static java.util.Calendar.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.SimPlug;

import com.caltavia.rmt.activity.DeviceInfoActivity;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.stub.UpdateServer;
import com.caltavia.rmt.view.BarGraph;
import com.caltavia.rmt.view.LineGraph;
import com.caltavia.rmt.view.WheelView;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * A plug's own screen reached from the device list, with its Now, History, Timer and Standby tabs,
 * on a plug of the stand-in that has drawn its load for over a year (24 kWh a day at 1 kW).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceInfoTest {

	/**
	 * Device list the plug screen is opened from; reopen() clicks in it again.
	 */
	private Activity list;
	/**
	 * Address of the plug added in open(), used to reach it through SimPlug.
	 */
	private String mac;
	/**
	 * Tariff rate and carbon ratio, read once the list activity exists.
	 */
	private float rate, co2;
	/**
	 * Taken once in setUp, so every expectation uses the same day.
	 */
	private Calendar now;
	private int week, month;// days of this week and month already over

	@Before
	public void setUp() {
		// UTC as the default zone keeps day, week and month boundaries the same on any host.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		now = Calendar.getInstance();
		// Calendar counts Sunday as 1 and Saturday as 7, so this maps Monday to 0, Tuesday to 1
		// and Sunday to 6: the weekdays already over in a week that starts on Monday.
		week = (now.get(DAY_OF_WEEK) + 5) % 7;
		month = now.get(DAY_OF_MONTH) - 1;
	}

	@After
	public void tearDown() throws Exception {
		UpdateServer.stop();
		System.clearProperty("rmt.clock.offset");
		AppRun.end();
	}

	private DeviceInfoActivity open(int watts) throws Exception {
		// Starts the plug 400 days back; the long literal keeps 400 × 86400000 from overflowing
		// int.
		mac = SimPlug.add(RuntimeEnvironment.getApplication(), "Heater/Hall", watts, System.currentTimeMillis() - 400 * 86400000L);
		list = AppRun.home(1);
		rate = new SettingUnit(list).getTariffRate();
		co2 = new SettingUnit(list).getCarbonRatio();
		return reopen();
	}

	private DeviceInfoActivity reopen() throws Exception {
		ListView plugs = list.findViewById(R.id.switch_list_view);
		// Clicks the list row at position 1 and waits up to 15 s for the plug screen it starts.
		plugs.performItemClick(plugs.getChildAt(1), 1, 0);
		return (DeviceInfoActivity) AppRun.next(list, 15000);
	}

	private static Activity tab(DeviceInfoActivity info, int n) {
		// The tabs are kept under "0" to "3": Now, History, Timer and Standby, as the tests use
		// them.
		return info.getLocalActivityManager().getActivity(String.valueOf(n));
	}

	private static String t(Object in, int id) {
		// Takes a View or an Activity; anything else fails the cast.
		return ((TextView) (in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id))).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String f2(float v) {
		// Expected strings use the app's own two-decimal format, so they can be compared as text.
		return CommonUnit.formatStringDec2(v);
	}

	private static void frame() {
		// Moves the main looper 600 ms on, letting posted work and animations run.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	private static void wait(BooleanSupplier condition) throws Exception {
		// Polls the condition for up to 25 s and fails the test if it never holds.
		assertTrue(AppRun.waitFor(condition, 25000));
	}

	/** Picks an option from the frame's options panel. */
	private static void menu(DeviceInfoActivity info, int option) {
		// A frame before and after lets pending UI work run around the two panel clicks.
		frame();
		click(info, R.id.btn_right_menu);
		click(info, option);
		frame();
	}

	/** One finger down and up at x, y, or two fingers going from one distance apart to another. */
	private static void touch(View v, float x, float y, float from, float to) {
		PointerProperties[] p = { new PointerProperties(), new PointerProperties() };
		PointerCoords[] c = { new PointerCoords(), new PointerCoords() };
		p[0].id = 0;
		p[1].id = 1;
		c[0].y = c[1].y = y;
		// Step -1 puts finger 0 down and, when from > 0, pointer index 1 (1 << 8 is the
		// pointer-index shift); steps 0 to 10 move the fingers from from apart to to apart in
		// tenths; step 11 lifts pointer 1 and step 12 lifts finger 0. With from 0 only one
		// finger's down and up at x are sent.
		for (int k = -1; k <= 12; k++) {
			// E.g. from 300 to 100, step 5 gives 300 − 200 × 5 / 10 = 200, so the fingers sit at x
			// − 100 and x + 100.
			float apart = k < 0 ? from : from + (to - from) * Math.min(k, 10) / 10;
			c[0].x = x - apart / 2;
			c[1].x = x + apart / 2;
			int action = k < 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << 8 : k > 10 ? MotionEvent.ACTION_POINTER_UP | 1 << 8 : MotionEvent.ACTION_MOVE;
			if (k == -1 || k == 12) {
				v.dispatchTouchEvent(MotionEvent.obtain(0, 0, k < 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, c[0].x, y, 0));
			}
			// Only a pinch sends two-pointer events; step 12 sends just the single-finger up.
			if (from > 0 && k < 12) {
				v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
			}
		}
		frame();
	}

	private void relay(int on) {
		// Feeds a switch-control packet straight to the plug: 0 turns its relay off, 1 on.
		SimPlug.get(mac).handle(BLNetworkDataParse.getInstance().BLSP2SwitchControlBytes(on));
	}

	private static void wheels(Activity a, int... idsAndValues) {
		// Arguments come in id, value pairs; an odd count fails on the missing value.
		for (int i = 0; i < idsAndValues.length; i += 2) {
			((WheelView) a.findViewById(idsAndValues[i])).setCurrentItem(idsAndValues[i + 1]);
		}
	}

	private static View row(Activity a, int list) {
		// First child on screen, which is adapter row 0 only while the list is at its top.
		return ((ListView) a.findViewById(list)).getChildAt(0);
	}

	private static String times(Activity a, int list) {
		return t(row(a, list), R.id.on_time_text) + " " + t(row(a, list), R.id.off_time_text);
	}

	private static int rows(Activity a, int list) {
		// Counts all the adapter's rows, including those off screen.
		return ((ListView) a.findViewById(list)).getAdapter().getCount();
	}

	private static boolean on(Activity a, int list) {
		return ((CheckBox) row(a, list).findViewById(R.id.select_timer_checkbox)).isChecked();
	}

	@Test
	public void nowShowsPowerCostAndCo2ForEachPeriodAndKeepsRefreshing() throws Exception {
		DeviceInfoActivity info = open(1000);
		Activity tab = tab(info, 0);
		// 1 kW shows as "1.0"; the wait also needs the consumption figure to have arrived.
		wait(() -> t(tab, R.id.power_now_value).equals("1.0") && t(tab, R.id.power_consumption_value).length() > 0);
		float day = Float.parseFloat(t(tab, R.id.power_consumption_value));
		// A day at 1 kW is 24 kWh.
		assertEquals(24, day, 0.1);
		assertEquals(day * 7 * rate, Float.parseFloat(t(tab, R.id.power_estimated_value)), 0.1);

		menu(info, R.id.now_options_units_radio_cost);
		wait(() -> t(tab, R.id.cost_now_value).equals(f2(rate)) && t(tab, R.id.cost_consumption_value).length() > 0);
		assertFalse(shown(tab, R.id.power_layout));
		assertEquals(24 * rate, Float.parseFloat(t(tab, R.id.cost_consumption_value)), 0.1);
		// Days of this year already over.
		int year = now.get(DAY_OF_YEAR) - 1;
		menu(info, R.id.now_options_consumption_radio_week);
		// E.g. on a Thursday week is 3, so 72 kWh times the rate.
		assertEquals(f2(24f * week * rate), t(tab, R.id.cost_consumption_value));
		if (week > 0) {
			assertEquals(f2(24f * week * rate / week * now.getActualMaximum(DAY_OF_MONTH)), t(tab, R.id.cost_estimated_value));
		}
		menu(info, R.id.now_options_consumption_radio_month);
		assertEquals(f2(24f * month * rate), t(tab, R.id.cost_consumption_value));
		// On the 1st no day is over and the estimate reads "0"; otherwise it is the daily rate
		// times 365.
		assertEquals(month == 0 ? "0" : f2(24f * month * rate / month * 365), t(tab, R.id.cost_estimated_value));
		menu(info, R.id.now_options_consumption_radio_year);
		assertEquals(f2(24f * year * rate), t(tab, R.id.cost_consumption_value));
		assertEquals(year == 0 ? "0" : f2(24f * year * rate / year * 365), t(tab, R.id.cost_estimated_value));

		menu(info, R.id.now_options_units_radio_carbon);
		wait(() -> t(tab, R.id.carbon_now_value).equals(f2(co2)));
		assertEquals(f2(co2 * (24f * year)), t(tab, R.id.carbon_consumption_value));
		// the screen goes off and on again, and the figure still follows the plug
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(info);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(info);
		relay(0);
		wait(() -> t(tab, R.id.carbon_now_value).equals(f2(0)));

		// on a Monday no day of the week is over, and the month's estimate is 0
		menu(info, R.id.now_options_units_radio_power);
		menu(info, R.id.now_options_consumption_radio_week);
		assertEquals(week == 0 ? "0" : f2(24f * week / week * now.getActualMaximum(DAY_OF_MONTH) * rate), t(tab, R.id.power_estimated_value));
	}

	@Test
	public void historyShowsTheDayLineAndDailyWeeklyMonthlyBarsWithTheirDetails() throws Exception {
		DeviceInfoActivity info = open(1000);
		click(info, R.id.menu_history_layout);
		Activity his = tab(info, 1);
		LineGraph line = his.findViewById(R.id.energy_line_graph);
		wait(() -> line.getSize() > 0);
		// The day line holds 48 points.
		assertEquals(48, line.getLine(0).getPoints().size());
		AppRun.screenshot(info, "history-line");
		Rect point = line.getLine(0).getPoints().get(10).getRegion().getBounds();
		// A tap on point 10 selects it and shows its average power.
		touch(line, point.centerX(), point.centerY(), 0, 0);
		assertEquals("1.0 kW", t(his, R.id.average_power_value) + " " + t(his, R.id.average_power_bit));
		menu(info, R.id.history_options_units_radio_cost);
		// In cost units the same point's height equals 1000 W times the rate.
		wait(() -> line.getSize() > 0 && line.getLine(0).getPoints().get(10).getY() == 1000 * rate);
		assertEquals(1000 * rate, line.getMaxY(), 0.001);

		int days = week == 0 ? 7 : week;// the newest page: this week, or last week on a Monday
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(DATE, -1);
		menu(info, R.id.history_options_consumption_radio_daily);
		ViewPager pager = his.findViewById(R.id.bar_graph_view_pager);
		int pages = pager.getAdapter().getCount();
		// The daily bars open on the newest page.
		assertEquals(pages - 1, pager.getCurrentItem());
		View bars = GroupsTest.shown(pager);
		// Taps the middle of bar number days out of seven, the last finished day: e.g. on a
		// Wednesday week is 2 and the tap lands at 1.5/7 of the width, on Tuesday.
		touch(bars, bars.getWidth() * (days - 0.5f) / 7, 50, 0, 0);
		assertEquals(new SimpleDateFormat("EEE dd MMMM", Locale.US).format(yesterday.getTime()), t(his, R.id.selected_time_two));
		assertEquals(f2(24 * rate), t(his, R.id.consmption_value));
		assertEquals("24", t(his, R.id.time_used_value_one));
		// a page 3 weeks before the newest page of 14 days (4 back, or 3 on a Monday): a pinch to 14 days a page
		// shows the day that page began with
		for (int i = 0; i < (week == 0 ? 3 : 4); i++) {
			click(his, R.id.btn_time_left);
		}
		bars = GroupsTest.shown(pager);
		// Taps the first bar of that older page and keeps its date.
		touch(bars, bars.getWidth() * 0.5f / 7, 50, 0, 0);
		String first = t(his, R.id.selected_time_two);
		touch(pager, 160, 50, 300, 100);
		// Closing the fingers from 300 to 100 apart leaves fewer pages.
		assertTrue(pager.getAdapter().getCount() < pages);
		List<String> shownDays = new ArrayList<String>();
		// Reads the date under each of the 14 bars of the page now shown.
		for (int i = 0; i < 14; i++) {
			bars = GroupsTest.shown(pager);
			touch(bars, bars.getWidth() * (i + 0.5f) / 14, 50, 0, 0);
			shownDays.add(t(his, R.id.selected_time_two));
		}
		assertTrue(first + " in " + shownDays, shownDays.contains(first));

		menu(info, R.id.history_options_consumption_radio_weekly);
		BarGraph strip = his.findViewById(R.id.energy_bar_graph);
		// Taps the rightmost weekly bar.
		touch(strip, strip.getWidth() - 1, 50, 0, 0);
		// On a Monday the newest bar is last week, whose number is one lower.
		assertEquals("Wk " + (CommonUnit.getWeek(now.getTime()) - (week == 0 ? 1 : 0)), t(his, R.id.selected_time));
		assertEquals(f2(24f * days * rate), t(his, R.id.consmption_value));
		int width = strip.getLayoutParams().width;
		// The same pinch halves the strip's width, within 1 px.
		touch(strip, 160, 50, 300, 100);
		assertEquals(width / 2, strip.getLayoutParams().width, 1);

		menu(info, R.id.history_options_consumption_radio_monthly);
		touch(strip, strip.getWidth() - 1, 50, 0, 0);
		// The newest month bar holds this month's finished days, or on the 1st all of last month,
		// whose length is yesterday's day of the month.
		assertEquals(f2(24f * (month > 0 ? month : yesterday.get(DAY_OF_MONTH)) * rate), t(his, R.id.consmption_value));
	}

	@Test
	@Config(shadows = ShadowToday.class)
	public void theOldestMonthPageNamesItsDaysInALeapFebruaryAndPastMidnight() throws Exception {
		ShadowToday.set(2029, FEBRUARY, 10);// the oldest month page holds 11 to 29 February 2028
		DeviceInfoActivity info = open(1000);
		click(info, R.id.menu_history_layout);
		Activity his = tab(info, 1);
		// The history tab must have loaded before daily bars are chosen.
		wait(() -> ((LineGraph) his.findViewById(R.id.energy_line_graph)).getSize() > 0);
		menu(info, R.id.history_options_consumption_radio_daily);
		ViewPager pager = his.findViewById(R.id.bar_graph_view_pager);
		touch(pager, -450, 50, 800, 50);// a wide pinch, the fingers left of the pages: a page a month
		// The oldest page, reached with the left button, must list exactly those days.
		assertEquals(GroupsTest.days(11, 29), GroupsTest.oldestPage(his.findViewById(R.id.btn_time_left), pager));
		// month pages made on 1 December (none for December yet); the oldest is first shown on the 2nd
		ShadowToday.set(2027, DECEMBER, 1);
		menu(info, R.id.history_options_consumption_radio_daily);
		touch(pager, -450, 50, 800, 50);
		ShadowToday.set(2027, DECEMBER, 2);
		assertEquals(GroupsTest.days(1, 31), GroupsTest.oldestPage(his.findViewById(R.id.btn_time_left), pager));
	}

	@Test
	public void timersAreAddedEditedSwitchedAndDeletedOnThePlug() throws Exception {
		System.setProperty("rmt.clock.offset", "90500");// the plugs' clock is 1.5 minutes ahead
		// Serves files from a new temporary directory on port 80; tearDown stops it.
		UpdateServer.start(Files.createTempDirectory("www").toString(), 80);
		DeviceInfoActivity info = open(1000);
		int sch = R.id.scheduled_timer_list_view, cd = R.id.countdown_timer_list_view, rnd = R.id.random_timer_list_view;
		click(info, R.id.menu_timer_layout);
		Activity tm = tab(info, 2);
		menu(info, R.id.timer_options_add_timer_layout);
		click(info, R.id.timer_options_radio_scheduled);
		// Scheduled timer from 07:30 to 22:15, then set to repeat on Monday.
		wheels(tm, R.id.scheduled_start_time_wheel_hour, 7, R.id.scheduled_start_time_wheel_min, 30,
				R.id.scheduled_end_time_wheel_hour, 22, R.id.scheduled_end_time_wheel_min, 15);
		click(tm, R.id.edit_page_timer_mode_layout);
		click(tm, R.id.monday_checkbox);
		click(tm, R.id.btn_save_week);
		click(tm, R.id.btn_save_schedule_timer);
		// Waits for the one row and for the list layout to be shown again.
		wait(() -> rows(tm, sch) == 1 && shown(tm, R.id.timer_scrollview_layout));
		frame();
		assertEquals("07:30 22:15", times(tm, sch));
		assertTrue(on(tm, sch));

		click(tm, R.id.add_more_timer_layout);
		click(info, R.id.timer_options_radio_countdown);
		wheels(tm, R.id.countdown_time_wheel_hour, 1, R.id.countdown_time_wheel_min, 30);
		click(tm, R.id.btn_save_countdown_timer);
		wait(() -> rows(tm, cd) == 1);
		frame();
		// The 1 h 30 min countdown is listed in words.
		assertEquals("1 hours 30 mins", t(row(tm, cd), R.id.count_time_text));

		click(tm, R.id.add_more_timer_layout);
		click(info, R.id.timer_options_radio_random);
		// A random window of only 20:00 to 20:05 is refused with the error toast, and nothing is
		// saved.
		wheels(tm, R.id.scheduled_start_time_wheel_hour, 20, R.id.scheduled_end_time_wheel_hour, 20, R.id.scheduled_end_time_wheel_min, 5);
		click(tm, R.id.btn_save_schedule_timer);
		assertEquals(String.format(info.getString(R.string.format_random_timer_error), 6), ShadowToast.getTextOfLatestToast());
		// Widened to 20:00 to 23:00, it is saved.
		wheels(tm, R.id.scheduled_end_time_wheel_hour, 23, R.id.scheduled_end_time_wheel_min, 0);
		click(tm, R.id.btn_save_schedule_timer);
		wait(() -> rows(tm, rnd) == 1);
		frame();
		assertTrue(on(tm, rnd));// and the others are switched off
		assertFalse(on(tm, sch) || on(tm, cd));

		((ListView) tm.findViewById(sch)).performItemClick(row(tm, sch), 0, 0);
		// Clicking the row opens the editor with its saved Monday repeat.
		assertTrue(((CheckBox) tm.findViewById(R.id.monday_checkbox)).isChecked());
		wheels(tm, R.id.scheduled_end_time_wheel_hour, 23);
		click(tm, R.id.btn_save_schedule_timer);
		// Only the end hour changes, to 23:15.
		wait(() -> times(tm, sch).equals("07:30 23:15"));
		// an edit that the plug doesn't take is not sent with the next change
		SimPlug.setOnline(info, mac, false);
		((ListView) tm.findViewById(sch)).performItemClick(row(tm, sch), 0, 0);
		// With the plug offline this 21:15 edit fails, and a toast reports it.
		wheels(tm, R.id.scheduled_end_time_wheel_hour, 21);
		ShadowToast.reset();
		click(tm, R.id.btn_save_schedule_timer);
		wait(() -> ShadowToast.getTextOfLatestToast() != null);
		SimPlug.setOnline(info, mac, true);
		click(info, R.id.timer_btn_return);
		// Switching the scheduled timer on turns the random one off and must keep 07:30 to 23:15,
		// not the refused 21:15.
		row(tm, sch).findViewById(R.id.select_timer_checkbox).performClick();
		wait(() -> !on(tm, rnd));
		assertTrue(on(tm, sch));
		assertEquals("07:30 23:15", times(tm, sch));

		menu(info, R.id.timer_options_delete_timer_layout);
		// In delete mode rows are marked first; btn_delete_timer removes the marked ones.
		row(tm, sch).findViewById(R.id.remove_timer_layout).performClick();
		row(tm, cd).findViewById(R.id.remove_timer_layout).performClick();
		click(tm, R.id.btn_delete_timer);
		wait(() -> rows(tm, sch) + rows(tm, cd) == 0);

		// the plug holds the result: a new login lists it again
		click(info, R.id.btn_return);
		DeviceInfoActivity again = reopen();
		click(again, R.id.menu_timer_layout);
		Activity tm2 = tab(again, 2);
		frame();
		assertEquals(0, rows(tm2, sch) + rows(tm2, cd));
		// Only the random timer remains on the plug, still 20:00 to 23:00 and switched off.
		assertEquals(1, rows(tm2, rnd));
		assertEquals("20:00 23:00", times(tm2, rnd));
		assertFalse(on(tm2, rnd));
	}

	@Test
	public void aTimerMarkedForDeletionStaysMarkedWhenTheListScrolls() throws Exception {
		DeviceInfoActivity info = open(1000);
		click(info, R.id.menu_timer_layout);
		Activity tm = tab(info, 2);
		ListView sch = tm.findViewById(R.id.scheduled_timer_list_view);
		// Six timers with default times make the list longer than the screen.
		for (int i = 1; i <= 6; i++) {
			click(tm, R.id.add_more_timer_layout);
			click(info, R.id.timer_options_radio_scheduled);
			click(tm, R.id.btn_save_schedule_timer);
			// Copied because the lambda needs an effectively final value.
			int n = i;
			wait(() -> sch.getAdapter().getCount() == n && shown(tm, R.id.timer_scrollview_layout));
		}
		menu(info, R.id.timer_options_delete_timer_layout);
		sch.getChildAt(0).findViewById(R.id.remove_timer_layout).performClick();
		// Scrolling far down and back again recycles the first row's view.
		sch.scrollListBy(2000);
		frame();
		assertTrue(sch.getFirstVisiblePosition() > 0);
		sch.scrollListBy(-2000);
		frame();
		assertEquals(0, sch.getFirstVisiblePosition());
		ImageView mark = sch.getChildAt(0).findViewById(R.id.remove_timer_img);
		// The mark must still use the checked drawable, compared by constant state.
		assertSame(tm.getDrawable(R.drawable.delete_device_checked).getConstantState(), mark.getBackground().getConstantState());
	}

	@Test
	public void standbyLearnsAutosavesAndShowsWhatIsWastedOrSaved() throws Exception {
		// A 10 kW plug, so the learned standby load reads 10000.
		DeviceInfoActivity info = open(10000);
		click(info, R.id.menu_standby_layout);
		Activity sb = tab(info, 3);
		wait(() -> shown(sb, R.id.learn_power_layout));
		// The standby tab hides the frame's options button.
		assertFalse(info.findViewById(R.id.btn_right_menu).isShown());
		click(sb, R.id.learn_button);
		wait(() -> shown(sb, R.id.standby_info_layout));
		assertEquals("10000", t(sb, R.id.standby_power_value));
		assertEquals(info.getString(R.string.wasted, info.getString(R.string.money)), t(sb, R.id.wasted_or_saved_info));
		click(sb, R.id.enable_button);
		wait(() -> t(sb, R.id.enable_value_text).equals(info.getString(R.string.enabled)));
		// Enabling starts with a 10 minute delay, set to 0 next.
		assertEquals("10", t(sb, R.id.delay_mins_value));
		click(sb, R.id.set_timer_layout);
		wheels(sb, R.id.standby_time_wheel_min, 0);
		click(sb, R.id.btn_save_standby_timer);
		wait(() -> t(sb, R.id.delay_mins_value).equals("0"));

		// the plug now switches its standby load off and counts what that saves
		BLNetworkDataParse parse = BLNetworkDataParse.getInstance();
		// Asks the plug itself for its standby figures until its saved count passes 1000.
		wait(() -> parse.caltaviaSetStandbyModeParse(SimPlug.get(mac).handle(parse.BLSP2GetStandbyPowerBytes())).save > 1000);
		click(info, R.id.btn_return);
		DeviceInfoActivity again = reopen();
		click(again, R.id.menu_standby_layout);
		Activity sb2 = tab(again, 3);
		wait(() -> shown(sb2, R.id.standby_info_layout));
		// After reopening, the tab reports money saved instead of wasted.
		assertEquals(info.getString(R.string.saved, info.getString(R.string.money)), t(sb2, R.id.wasted_or_saved_info));
		assertNotEquals(f2(0), t(sb2, R.id.wasted_or_saved_value));
		click(sb2, R.id.set_timer_layout);
		wheels(sb2, R.id.standby_time_wheel_min, 5);
		click(sb2, R.id.btn_save_standby_timer);
		wait(() -> t(sb2, R.id.delay_mins_value).equals("5"));
		// In energy units the figure is in kWh and still not zero.
		menu(again, R.id.standby_options_units_radio_energy);
		assertEquals(info.getString(R.string.kw_h), t(sb2, R.id.wasted_or_saved_value_bit));
		assertNotEquals(f2(0), t(sb2, R.id.wasted_or_saved_value));

		// relearning finds another load; the saved total is cleared
		relay(1);
		click(sb2, R.id.learn_power_again_layout);
		click(sb2, R.id.learn_button);
		wait(() -> t(sb2, R.id.learn_button).contains("kW"));
		relay(0);
		wait(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		wait(() -> shown(sb2, R.id.standby_info_layout));
		assertNotEquals("10000", t(sb2, R.id.standby_power_value));
		assertEquals(f2(0), t(sb2, R.id.wasted_or_saved_value));

		menu(again, R.id.standby_options_units_radio_carbon);
		click(sb2, R.id.enable_button);
		wait(() -> t(sb2, R.id.enable_value_text).equals(info.getString(R.string.disabled)));
		assertEquals(info.getString(R.string.wasted, info.getString(R.string.co2)), t(sb2, R.id.wasted_or_saved_info));
		// With standby disabled the CO2 figure equals 10 × 24 × 365 times the carbon ratio.
		assertEquals(f2(10 * 24f * 365 * co2), t(sb2, R.id.wasted_or_saved_value));
	}

	@Test
	public void tabsAndTheFrameReachEachOtherBothWays() throws Exception {
		DeviceInfoActivity info = open(1000);
		Activity nowTab = tab(info, 0);
		menu(info, R.id.now_options_units_radio_carbon);
		click(info, R.id.menu_history_layout);
		Activity his = tab(info, 1);
		wait(() -> ((LineGraph) his.findViewById(R.id.energy_line_graph)).getSize() > 0);
		menu(info, R.id.history_options_consumption_radio_weekly);
		click(info, R.id.menu_now_layout);
		// Going back to a tab gives the same activity, and the units and period chosen before
		// still apply.
		assertSame(nowTab, tab(info, 0));
		wait(() -> shown(nowTab, R.id.carbon_layout) && t(nowTab, R.id.carbon_now_value).equals(f2(co2)));
		click(info, R.id.menu_history_layout);
		assertSame(his, tab(info, 1));
		assertTrue(shown(his, R.id.energy_bar_graph));

		// the timer tab opens the frame's chooser, whose choice comes back to the tab
		click(info, R.id.menu_timer_layout);
		Activity tm = tab(info, 2);
		click(tm, R.id.add_more_timer_layout);
		assertTrue(info.findViewById(R.id.timer_options_radio_group).isShown());
		click(info, R.id.timer_options_radio_countdown);
		// The countdown editor shows in the tab and the frame swaps in its timer return button.
		assertTrue(shown(tm, R.id.edit_countdown_timer_layout) && shown(info, R.id.timer_btn_return));
		click(info, R.id.timer_btn_return);
		// Return brings back both the list in the tab and the frame's own return button.
		assertTrue(shown(tm, R.id.timer_scrollview_layout) && shown(info, R.id.btn_return));
	}

	@Test
	public void aPlugThatStopsAnsweringLeavesTheTabsEmptyWithAnError() throws Exception {
		DeviceInfoActivity info = open(1000);
		wait(() -> t(tab(info, 0), R.id.power_now_value).length() > 0);
		// The plug goes offline only after the first live figure has arrived.
		SimPlug.setOnline(info, mac, false);
		click(info, R.id.menu_history_layout);
		wait(() -> info.getString(R.string.err_network).equals(ShadowToast.getTextOfLatestToast()));
		// The history tab shows the network error and draws no line.
		assertEquals(0, ((LineGraph) tab(info, 1).findViewById(R.id.energy_line_graph)).getSize());
		ShadowToast.reset();
		click(info, R.id.menu_standby_layout);
		wait(() -> ShadowToast.getTextOfLatestToast() != null);
		// Standby shows neither its learn layout nor its info layout.
		assertFalse(shown(tab(info, 3), R.id.learn_power_layout) || shown(tab(info, 3), R.id.standby_info_layout));
	}
}
