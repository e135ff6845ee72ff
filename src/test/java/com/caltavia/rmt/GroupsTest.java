/*
 * Walks the Groups screens as a user would: from the home screen's left menu through the group
 * list, the group editor and a group's Now and History tabs. openGroups builds the list activity
 * from the intent the home screen started and keeps its controller in groups. editor and save use
 * that controller to pause and resume the list around the editor, so openGroups must come first.
 * Every click waits out the repeat guard and any progress dialog, and row lookups wait for the row
 * to appear. Energy figures are checked against sums worked from each plug's watts and hours on,
 * with SettingUnit supplying tariff and carbon ratio.
 */
package com.caltavia.rmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.SimPlug;

import com.caltavia.rmt.activity.DeviceListActivity;
import com.caltavia.rmt.activity.GroupsListActivity;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.db.data.GroupContentData;
import com.caltavia.rmt.db.data.GroupData;
import com.caltavia.rmt.udp.ServiceSceneSendUnit;
import com.caltavia.rmt.view.BarGraph;
import com.caltavia.rmt.view.LineGraph;
import com.caltavia.rmt.view.MyProgressDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Groups, from the device list's left menu: list, switch, add/edit/delete, Now and History tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupsTest {
	/**
	 * The controller of the list opened last by openGroups; null until then, and replaced on each
	 * call.
	 */
	ActivityController<GroupsListActivity> groups;

	@After
	public void end() throws Exception {
		AppRun.end();
	}

	/** A plug whose relay has been on (drawing the load) for the given days. */
	static String plug(String name, int watts, int days) {
		// The day length is a long literal so the product cannot overflow an int: 400 days give
		// 34,560,000,000 ms, past the int range. The relay counts as on from that moment.
		return SimPlug.add(RuntimeEnvironment.getApplication(), name, watts, System.currentTimeMillis() - days * 86400000L);
	}

	/** Follows the device list's left menu to Groups. */
	GroupsListActivity openGroups(Activity home) throws Exception {
		// The menu opens and its entry starts GroupsListActivity. The intent is taken from the
		// home shadow and run through create, start and resume by setup.
		click(home.findViewById(R.id.btn_left_menu));
		click(home.findViewById(R.id.left_menu_groups_layout));
		groups = Robolectric.buildActivity(GroupsListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		return groups.get();
	}

	/** Clicks a view that opens the group editor and returns the editor. */
	Activity editor(View trigger) throws Exception {
		click(trigger);
		// Pausing the list mirrors leaving it for the editor, so the resume in save acts as the
		// return to it.
		groups.pause();
		return AppRun.next(groups.get(), 2000);
	}

	/** Names the group, ticks or unticks the named plugs ("*": select all), saves and is back on the list. */
	void save(Activity add, String name, String... plugs) throws Exception {
		// Opens the name field before typing into it.
		click(add.findViewById(R.id.edit_group_name_layout));
		((TextView) add.findViewById(R.id.group_name_edit_text)).setText(name);
		for (String plug : plugs) {
			// A plug name flips that row's checkbox, so a name already ticked by select all or by
			// an edit is unticked.
			click(plug.equals("*") ? add.findViewById(R.id.select_all_checkbox)
					: row(add, R.id.device_listview, R.id.device_name, plug).findViewById(R.id.select_checkbox));
		}
		click(add.findViewById(R.id.btn_save));
		assertTrue(AppRun.waitFor(add::isFinishing, 5000));
		// In edit mode the list expects the editor's result, so the result is handed over through
		// the shadow before the resume. An added group needs no result.
		if ("edit".equals(add.getIntent().getStringExtra("INTENT_ADD_OR_EDIT_GROUP"))) {
			shadowOf(groups.get()).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		}
		groups.resume();
		// The lookup waits, and fails unless a row with the new name appears.
		row(groups.get(), R.id.group_list_view, R.id.group_name, name);
	}

	void addGroup(String name, String... plugs) throws Exception {
		save(editor(groups.get().findViewById(R.id.add_more_layout)), name, plugs);
	}

	/** Clicks as a user would: not twice within the app's repeat guard, not while a progress dialog shows. */
	static void click(View v) throws Exception {
		// performClick is true only when a listener took the click, so a view without one fails
		// here. The main looper then advances 600 ms, past the repeat guard. The wait holds until
		// no MyProgressDialog is showing, for up to 15 seconds.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(AppRun.waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof MyProgressDialog && d.isShowing()), 15000));
	}

	/** The list row whose text view shows the value (waits for it). */
	static View row(Activity a, int list, int id, String value) throws Exception {
		// Searches only the laid-out children, not the adapter, so the returned view is the one on
		// screen and later changes to it can be watched. The last match wins, and the value is the
		// failure message when nothing matched.
		ListView view = a.findViewById(list);
		View[] found = new View[1];
		AppRun.waitFor(() -> {
			for (int i = 0; i < view.getChildCount(); i++) {
				TextView t = view.getChildAt(i).findViewById(id);
				if (t != null && t.getText().toString().equals(value)) {
					found[0] = view.getChildAt(i);
				}
			}
			return found[0] != null;
		}, 5000);
		assertNotNull(value, found[0]);
		return found[0];
	}

	View groupRow(String name) throws Exception {
		return row(groups.get(), R.id.group_list_view, R.id.group_name, name);
	}

	static int rows(Activity a, int list) {
		ListView view = a.findViewById(list);
		// Adapter count less the header rows.
		return view.getAdapter().getCount() - view.getHeaderViewsCount();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static boolean shows(View v, int id, String value) throws Exception {
		// Waits up to 8 seconds and returns whether the text matched; callers assert the result.
		return AppRun.waitFor(() -> text(v, id).equals(value), 8000);
	}

	static void near(float expected, View v, int id, float delta) throws Exception {
		// Waits until the text parses near the expected value, then asserts so that a timeout
		// reports both numbers. An empty text is skipped before parsing.
		AppRun.waitFor(() -> text(v, id).length() > 0 && Math.abs(Float.parseFloat(text(v, id)) - expected) <= delta, 8000);
		assertEquals(expected, Float.parseFloat(text(v, id)), delta);
	}

	/** How many member icons of a group row carry the offline mark. */
	static int offline(View row) {
		// Each member icon is a group whose first child is the icon, and any further child is an
		// offline mark, so an icon with two children counts 1.
		ViewGroup icons = row.findViewById(R.id.group_content_img_layout);
		int n = 0;
		for (int i = 0; i < icons.getChildCount(); i++) {
			n += ((ViewGroup) icons.getChildAt(i)).getChildCount() - 1;
		}
		return n;
	}

	/** A touch event at height y with a finger at each x. */
	static MotionEvent ev(int action, float y, float... xs) {
		// Pointer ids run from 0 to n-1, and all fingers share height y. Precision is 1, and zero
		// is passed for meta state, buttons, device, edge flags, source and flags.
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xs[i];
			c[i].y = y;
		}
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, xs.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static void tap(View v, float x, float y) {
		// Calls onTouchEvent directly, bypassing dispatch through parents, then idles so the
		// view's response is applied.
		v.onTouchEvent(ev(MotionEvent.ACTION_DOWN, y, x));
		v.onTouchEvent(ev(MotionEvent.ACTION_UP, y, x));
		AppRun.idle();
	}

	/** Taps the bar counted from the right (1: the newest) of n bars. */
	static void tapBar(View bars, int n, int fromRight) {
		// Aims at the bar's middle. With width 700, n 7 and fromRight 2 it gives 700 × 5.5 / 7 =
		// 550, the sixth bar from the left; fromRight n hits the first.
		tap(bars, bars.getWidth() * (n - fromRight + 0.5f) / n, bars.getHeight() / 2);
	}

	/** Pulls the list down past its header, lets go and waits until the refresh is over. */
	static void pull(Activity a) throws Exception {
		ListView list = a.findViewById(R.id.group_list_view);
		// A 690-pixel drag down pulls past the header. Right after release the header sits fully
		// open with padding top 0, and the refresh is over once that padding goes negative again.
		list.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 10, 10));
		list.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 700, 10));
		list.onTouchEvent(ev(MotionEvent.ACTION_UP, 700, 10));
		assertEquals(0, list.getChildAt(0).getPaddingTop());
		assertTrue(AppRun.waitFor(() -> list.getChildAt(0).getPaddingTop() < 0, 8000));
	}

	/** Taps the group's row, which opens its details. */
	ActivityGroup openGroup(String name) throws Exception {
		ListView list = groups.get().findViewById(R.id.group_list_view);
		View row = groupRow(name);
		// Positions include the header, so the adapter position is read from the row itself.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return (ActivityGroup) AppRun.next(groups.get(), 2000);
	}

	@Test
	public void listShowsMembersHowManyAreOnOfflinePlugsAndRefreshesOnPull() throws Exception {
		String lamp = AppRun.plug("Lamp/Hall", 100, true);
		String fan = AppRun.plug("Fan/Hall", 300, true);
		AppRun.plug("Tv/Den", 50, false);
		GroupsListActivity list = openGroups(AppRun.home(3));
		// Hall holds Lamp and Fan; All holds every plug.
		addGroup("Hall", "Lamp", "Fan");
		addGroup("All", "*");
		String on = list.getString(R.string.switch_state_on), off = list.getString(R.string.switch_state_off);
		View hall = groupRow("Hall"), all = groupRow("All");
		// Hall has two members, both on, so its state reads on.
		assertEquals("2 " + list.getString(R.string.appliances), text(hall, R.id.appliances_size));
		assertEquals(2, ((ViewGroup) hall.findViewById(R.id.group_content_img_layout)).getChildCount());
		assertEquals("2" + on, text(hall, R.id.group_content_size) + text(hall, R.id.group_state));
		// All has two plugs on and the Tv off, so its state reads off while its count still says
		// 2.
		assertEquals("2" + off, text(all, R.id.group_content_size) + text(all, R.id.group_state));

		// A member goes offline: after a pull its icon is marked and the others still count.
		SimPlug.setOnline(list, lamp, false);
		// After the pull the offline Lamp is marked and left out of the count, leaving the Fan as
		// the one plug on.
		pull(list);
		assertEquals(1, offline(hall));
		assertEquals("1" + on, text(hall, R.id.group_content_size) + text(hall, R.id.group_state));
		// The group switch skips the offline plug and turns the rest off.
		click(hall.findViewById(R.id.group_switch_layout));
		assertTrue(shows(hall, R.id.group_content_size, "0"));
		assertEquals(off, text(hall, R.id.group_state));

		// Every member offline: the row says so instead of offering a switch.
		SimPlug.setOnline(list, fan, false);
		pull(list);
		assertEquals(2, offline(hall));
		assertEquals(View.VISIBLE, hall.findViewById(R.id.group_off_line_layout).getVisibility());
		assertEquals(View.GONE, hall.findViewById(R.id.group_switch_layout).getVisibility());
	}

	@Test
	public void groupSwitchTurnsEveryPlugOnThenOff() throws Exception {
		AppRun.plug("Lamp/Hall", 100, true);
		AppRun.plug("Fan/Hall", 300, false);
		GroupsListActivity list = openGroups(AppRun.home(2));
		addGroup("Hall", "*");
		View hall = groupRow("Hall");
		// Before the switch only the Lamp is on.
		assertEquals("1", text(hall, R.id.group_content_size));
		click(hall.findViewById(R.id.group_switch_layout));
		assertTrue(shows(hall, R.id.group_content_size, "2"));
		// The plugs themselves report the new state on the next refresh.
		pull(list);
		assertEquals("2" + list.getString(R.string.switch_state_on), text(hall, R.id.group_content_size) + text(hall, R.id.group_state));
		click(hall.findViewById(R.id.group_switch_layout));
		assertTrue(shows(hall, R.id.group_content_size, "0"));
		pull(list);
		assertEquals("0", text(hall, R.id.group_content_size));
	}

	@Test
	public void groupsAreCreatedEditedAndDeletedAfterConfirming() throws Exception {
		AppRun.plug("Lamp/Hall", 100, true);
		AppRun.plug("Fan/Hall", 300, true);
		AppRun.plug("Tv/Den", 50, true);
		GroupsListActivity list = openGroups(AppRun.home(3));
		String appliances = " " + list.getString(R.string.appliances);
		click(list.findViewById(R.id.btn_right_menu));
		// The right menu's add entry opens the same editor as the list's add row.
		Activity add = editor(list.findViewById(R.id.add_group_layout));
		// Saving needs a plug and a name.
		click(add.findViewById(R.id.btn_save));
		assertEquals(add.getString(R.string.add_group_appliance_msg), ShadowToast.getTextOfLatestToast());
		click(add.findViewById(R.id.select_all_checkbox));
		assertEquals("3" + appliances, ((TextView) add.findViewById(R.id.select_appliances_size_value)).getText().toString());
		click(add.findViewById(R.id.btn_save));
		assertEquals(add.getString(R.string.msg_write_name), ShadowToast.getTextOfLatestToast());
		// No plug names are given, since select all already ticked all three.
		save(add, "All");
		assertEquals("3" + appliances, text(groupRow("All"), R.id.appliances_size));

		// Edit: the editor opens with the name and the plugs ticked; rename and drop one.
		click(list.findViewById(R.id.btn_right_menu));
		// Edit mode comes first, then the row's own edit button opens the editor filled in.
		click(list.findViewById(R.id.right_menu_layout).findViewById(R.id.edit_group_layout));
		Activity edit = editor(groupRow("All").findViewById(R.id.edit_group_layout));
		assertEquals("All", ((TextView) edit.findViewById(R.id.group_name_text_value)).getText().toString());
		assertTrue(((CheckBox) row(edit, R.id.device_listview, R.id.device_name, "Tv").findViewById(R.id.select_checkbox)).isChecked());
		// Renaming to Two and unticking Tv leaves two plugs.
		save(edit, "Two", "Tv");
		assertEquals("2" + appliances, text(groupRow("Two"), R.id.appliances_size));
		// The return button leaves edit mode.
		click(list.findViewById(R.id.btn_group_edit_return));

		// Delete: a picked group stays marked when the list is drawn again, and a return drops the pick.
		addGroup("Solo", "Lamp");
		click(list.findViewById(R.id.btn_right_menu));
		click(list.findViewById(R.id.right_menu_layout).findViewById(R.id.delete_group_layout));
		// A pull redraws the rows, and the picked Solo must keep its checked mark through it.
		click(groupRow("Solo").findViewById(R.id.delete_group_layout));
		pull(list);
		assertEquals(R.drawable.delete_device_checked,
				shadowOf(groupRow("Solo").findViewById(R.id.delete_group_img).getBackground()).getCreatedFromResId());
		// Return drops the pick, so the later delete removes only the group picked after it.
		click(list.findViewById(R.id.btn_group_edit_return));
		// Pick another group, cancel once, then confirm: only that group goes.
		click(list.findViewById(R.id.btn_right_menu));
		click(list.findViewById(R.id.right_menu_layout).findViewById(R.id.delete_group_layout));
		click(groupRow("Two").findViewById(R.id.delete_group_layout));
		click(list.findViewById(R.id.btn_delete_group));
		// Cancel in the confirm dialog removes nothing.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
		assertEquals(2, rows(list, R.id.group_list_view));
		click(list.findViewById(R.id.btn_delete_group));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete));
		assertTrue(AppRun.waitFor(() -> rows(list, R.id.group_list_view) == 1, 5000));
		// Solo is still there, so only Two was deleted.
		groupRow("Solo");
	}

	@Test
	public void editorKeepsTicksAfterSelectAllWasUntickedAndTheListScrolls() throws Exception {
		// Eight plugs make the editor's list longer than its screen, so scrolling recycles rows.
		for (int i = 1; i <= 8; i++) {
			AppRun.plug("P" + i + "/Hall", 100, true);
		}
		openGroups(AppRun.home(8));
		// Touch mode is set as a finger would leave it, before the editor opens.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);// a finger scrolls the list
		Activity add = editor(groups.get().findViewById(R.id.add_more_layout));
		// Ticking and unticking select all leaves nothing ticked; then P1 alone is ticked.
		click(add.findViewById(R.id.select_all_checkbox));
		click(add.findViewById(R.id.select_all_checkbox));
		click(row(add, R.id.device_listview, R.id.device_name, "P1").findViewById(R.id.select_checkbox));
		ListView list = add.findViewById(R.id.device_listview);
		// Scrolling a full list height down and back sends P1's row out of view and back, so its
		// tick must come from stored state rather than the old view.
		list.scrollListBy(list.getHeight());
		AppRun.idle();
		list.scrollListBy(-list.getHeight());
		AppRun.idle();
		assertTrue(((CheckBox) row(add, R.id.device_listview, R.id.device_name, "P1").findViewById(R.id.select_checkbox)).isChecked());
		assertEquals("1 " + add.getString(R.string.appliances), text(add.getWindow().getDecorView(), R.id.select_appliances_size_value));
	}

	@Test
	public void nowTabShowsPowerPeriodsEstimatesInEachUnitAndPerPlugRows() throws Exception {
		// the Lamp has been on for the last hour, or since midnight: the whole days below are the Fan's alone
		long since = Math.max(System.currentTimeMillis() - 3600000L, LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
		String lamp = SimPlug.add(RuntimeEnvironment.getApplication(), "Lamp/Hall", 100, since);
		// Yesterday, the last 24 hours, is the Fan's 0.3 kW × 24 h = 7.2 kWh plus 0.1 kWh for each
		// hour the Lamp has been on, e.g. 7.3 kWh after one hour.
		float yesterday = 7.2f + 0.1f * (System.currentTimeMillis() - since) / 3600000f;
		// The Fan has drawn 300 W for 400 days, covering every period below.
		plug("Fan/Hall", 300, 400);
		openGroups(AppRun.home(2));
		addGroup("Hall", "*");
		ActivityGroup info = openGroup("Hall");
		View top = info.getWindow().getDecorView();
		assertEquals("Hall 2 " + info.getString(R.string.appliances), text(top, R.id.title) + " " + text(top, R.id.size));
		Activity tab = info.getLocalActivityManager().getActivity("0");
		View now = tab.getWindow().getDecorView();
		// Power now is both plugs: 100 W + 300 W = 400 W.
		assertTrue(shows(now, R.id.power_now_value, "400"));
		// Yesterday is the last 24 hours: the Lamp's time at 100 W and 24 h of 300 W; the week ahead is 7 such days, priced.
		SettingUnit settings = new SettingUnit(info);
		// Tariff and carbon ratio come from the app's settings, so the expected values follow
		// whatever they hold.
		float tariff = settings.getTariffRate(), ratio = settings.getCarbonRatio();
		near(yesterday, now, R.id.power_consumption_value, 0.03f);
		near(yesterday * 7 * tariff, now, R.id.power_estimated_value, 0.2f);
		click(now.findViewById(R.id.power_now_layout));
		// The power row opens a per-plug list with each plug's watts.
		assertTrue(shows(row(tab, R.id.power_now_listview, R.id.device_name, "Fan"), R.id.list_item_text_value_one, "300"));
		assertTrue(shows(row(tab, R.id.power_now_listview, R.id.device_name, "Lamp"), R.id.list_item_text_value_one, "100"));

		// Cost and CO2 now: 0.4 kW (read again, not added to the first reading) at the tariff or carbon ratio.
		click(top.findViewById(R.id.btn_right_menu));
		click(top.findViewById(R.id.now_options_units_radio_cost));
		near(0.4f * tariff, now, R.id.cost_now_value, 0.001f);
		click(now.findViewById(R.id.cost_now_layout));
		near(0.3f * tariff, row(tab, R.id.cost_now_listview, R.id.device_name, "Fan"), R.id.list_item_text_value_one, 0.001f);
		click(top.findViewById(R.id.btn_right_menu));
		click(top.findViewById(R.id.now_options_units_radio_carbon));
		near(0.4f * ratio, now, R.id.carbon_now_value, 0.001f);
		click(now.findViewById(R.id.carbon_now_layout));
		near(0.1f * ratio, row(tab, R.id.carbon_now_listview, R.id.device_name, "Lamp"), R.id.list_item_text_value_one, 0.001f);

		// This week, month and year so far: whole days of 300 W; estimates at that daily rate, priced.
		Calendar today = Calendar.getInstance();
		// Counts the days already over in the month, the week and the year. Calendar numbers
		// Sunday 1 and Monday 2, so (DAY_OF_WEEK + 5) % 7 gives 0 on Monday, 1 on Tuesday and 6 on
		// Sunday.
		int days = today.get(Calendar.DAY_OF_MONTH) - 1, weekDays = (today.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int yearDays = today.get(Calendar.DAY_OF_YEAR) - 1;
		click(top.findViewById(R.id.btn_right_menu));
		click(top.findViewById(R.id.now_options_units_radio_power));
		click(top.findViewById(R.id.btn_right_menu));
		click(top.findViewById(R.id.now_options_consumption_radio_week));
		near(7.2f * weekDays, now, R.id.power_consumption_value, 0.01f);
		// On a Monday no whole day of the week has passed, so the estimate is 0. Otherwise it is
		// 7.2 kWh a day over the days of the current month, priced by the tariff.
		float weekEstimate = weekDays == 0 ? 0 : 7.2f * today.getActualMaximum(Calendar.DAY_OF_MONTH) * tariff;
		near(weekEstimate, now, R.id.power_estimated_value, 0.1f);
		// Each plug's estimate row, in each unit, also divides by the days passed: the Fan's is the group's.
		for (int[] unit : new int[][] { { R.id.now_options_units_radio_cost, R.id.cost_estimated_layout, R.id.cost_estimated_listview },
				{ R.id.now_options_units_radio_carbon, R.id.carbon_estimated_layout, R.id.carbon_estimated_listview },
				{ R.id.now_options_units_radio_power, R.id.power_estimated_layout, R.id.power_estimated_listview } }) {
			click(top.findViewById(R.id.btn_right_menu));
			click(top.findViewById(unit[0]));
			click(now.findViewById(unit[1]));
			near(weekEstimate, row(tab, unit[2], R.id.device_name, "Fan"), R.id.list_item_text_value_one, 0.1f);
		}
		click(top.findViewById(R.id.btn_right_menu));
		click(top.findViewById(R.id.now_options_consumption_radio_month));
		near(7.2f * days, now, R.id.power_consumption_value, 0.01f);
		// The month figure is whole days at 7.2 kWh. Its estimate is 7.2 × 365 priced by the
		// tariff, and 0 on the first of the month.
		near(days == 0 ? 0 : 7.2f * 365 * tariff, now, R.id.power_estimated_value, 0.1f);
		click(now.findViewById(R.id.power_consumption_layout));
		near(7.2f * days, row(tab, R.id.power_consumption_listview, R.id.device_name, "Fan"), R.id.list_item_text_value_one, 0.01f);
		near(0, row(tab, R.id.power_consumption_listview, R.id.device_name, "Lamp"), R.id.list_item_text_value_one, 0.001f);

		// A plug goes offline: the group's power leaves it out and its row is marked offline.
		SimPlug.setOnline(info, lamp, false);
		click(top.findViewById(R.id.btn_right_menu));
		click(top.findViewById(R.id.now_options_consumption_radio_year));
		near(7.2f * yearDays, now, R.id.power_consumption_value, 0.05f);
		near(yearDays == 0 ? 0 : 7.2f * 365 * tariff, now, R.id.power_estimated_value, 0.1f);
		// Waits for the 300 W reading before asserting it.
		shows(now, R.id.power_now_value, "300");
		assertEquals("300", text(now, R.id.power_now_value));
		View off = row(tab, R.id.power_consumption_listview, R.id.device_name, "Lamp");
		assertEquals(View.VISIBLE, off.findViewById(R.id.off_line_img).getVisibility());
	}

	@Test
	public void historyTabShowsLineAndBarsTapsNameTheTopPlugAndZoomKeepsThePlace() throws Exception {
		// Both plugs have been on for 70 days, so every history bar is full: 400 W for the group,
		// 300 W of it from the Fan.
		plug("Lamp/Hall", 100, 70);
		plug("Fan/Hall", 300, 70);
		openGroups(AppRun.home(2));
		addGroup("Hall", "*");
		ActivityGroup info = openGroup("Hall");
		View top = info.getWindow().getDecorView();
		click(top.findViewById(R.id.group_menu_history_layout));
		View history = info.getLocalActivityManager().getActivity("1").getWindow().getDecorView();
		// Last 24 hours, a point per half hour: a tap shows the group's average and the top plug's.
		LineGraph line = history.findViewById(R.id.energy_line_graph);
		// 24 hours at one point per half hour make 48 points.
		assertEquals(48, line.getLine(0).getPoints().size());
		AppRun.screenshot(info, "group-history-24h");
		// Taps the centre of the first point's hit region.
		Rect point = line.getLine(0).getPoints().get(0).getRegion().getBounds();
		tap(line, point.centerX(), point.centerY());
		assertEquals("400 300", text(history, R.id.average_power_value) + " " + text(history, R.id.high_average_power_value));

		// Weekly bars: a week of the group, the top plug's share 3/4 of it; a pinch shows twice the weeks.
		click(top.findViewById(R.id.btn_right_menu));
		click(top.findViewById(R.id.history_options_consumption_radio_weekly));
		BarGraph bars = history.findViewById(R.id.energy_bar_graph);
		// The graph fits 7 bars in Settings.P_WIDTH, so the bar count is read back from its width:
		// twice P_WIDTH gives 14 weeks.
		int weeks = Math.round(bars.getLayoutParams().width * 7f / Settings.P_WIDTH);
		tapBar(bars, weeks, 2);
		assertTrue(text(history, R.id.selected_time).startsWith("Wk "));
		float week = Float.parseFloat(text(history, R.id.consmption_value));
		assertTrue(week > 0);
		// The Fan's share is 300 of 400 W, three quarters.
		near(week * 3 / 4, history, R.id.high_period_power_value, 0.02f);
		// Puts the second pointer's index into the action bits, for the pointer down and pointer
		// up actions.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The fingers start 500 pixels apart and end 200 apart. The pinch doubles the bars per
		// screen, so the width becomes weeks × P_WIDTH / 14.
		bars.onTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 100));
		bars.onTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | second, 50, 100, 600));
		bars.onTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, 100, 300));
		bars.onTouchEvent(ev(MotionEvent.ACTION_POINTER_UP | second, 50, 100, 300));
		assertEquals(weeks * Settings.P_WIDTH / 14, bars.getLayoutParams().width);

		// Monthly bars: last month, named with its year.
		click(top.findViewById(R.id.btn_right_menu));
		click(top.findViewById(R.id.history_options_consumption_radio_monthly));
		Calendar month = Calendar.getInstance();
		month.add(Calendar.MONTH, -1);
		tapBar(bars, Math.round(bars.getLayoutParams().width * 7f / Settings.P_WIDTH), 2);
		// Month names come from R.array.month_array, indexed by Calendar's month counted from 0.
		assertEquals(info.getResources().getStringArray(R.array.month_array)[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR),
				text(history, R.id.selected_time_two));
		near(Float.parseFloat(text(history, R.id.consmption_value)) * 3 / 4, history, R.id.high_period_power_value, 0.02f);

		// Daily pages of 7 days: a day's bar. On a page 3 weeks before the newest page of 14 days (4 pages back, or 3
		// on a Monday, whose newest page is last week), a pinch to 14 days a page shows the day that page began with.
		click(top.findViewById(R.id.btn_right_menu));
		click(top.findViewById(R.id.history_options_consumption_radio_daily));
		ViewPager pager = history.findViewById(R.id.bar_graph_view_pager);
		// Taps the leftmost bar of the newest page. A full day of 400 W is 9.60 kWh, 7.20 kWh of
		// it the Fan's.
		tapBar(shown(pager), 7, 7);
		assertEquals("9.60 7.20", text(history, R.id.consmption_value) + " " + text(history, R.id.high_period_power_value));
		int back = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? 3 : 4;
		// Each left arrow goes one page back, which the current item then confirms.
		for (int i = 0; i < back; i++) {
			click(history.findViewById(R.id.btn_time_left));
		}
		assertEquals(pager.getAdapter().getCount() - 1 - back, pager.getCurrentItem());
		// Records the first day of this page, to find it again after the pinch.
		tapBar(shown(pager), 7, 7);
		String first = text(history, R.id.selected_time_two);
		// The fingers start 500 pixels apart and close to 160 in steps of 17, dragging the pages
		// as they close. x runs 60, 77 … 230 while the second finger goes from 560 down to 390.
		// Afterwards each page holds 14 days.
		pager.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, 60));
		pager.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | second, 50, 60, 560));
		for (int x = 60; x <= 230; x += 17) {// the fingers close and drag the pages
			pager.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, x, 620 - x));
		}
		pager.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_UP | second, 50, 230, 390));
		pager.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 50, 230));
		List<String> days = new ArrayList<String>();
		// Taps all 14 bars of the page now shown, starting from the newest at the right.
		for (int i = 1; i <= 14; i++) {
			tapBar(shown(pager), 14, i);
			days.add(text(history, R.id.selected_time_two));
		}
		assertTrue(first + " in " + days, days.contains(first));

		// A new intent for the group screen keeps the History tab on its own choice, the daily pages.
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(info);
		instrumentation.callActivityOnNewIntent(info, new Intent(info.getIntent()));
		instrumentation.callActivityOnResume(info);
		AppRun.idle();
		// The pager staying visible shows the daily choice was kept.
		assertEquals(View.VISIBLE, pager.getVisibility());
	}

	@Test
	@Config(shadows = ShadowToday.class)
	public void theOldestMonthPageNamesItsDaysInALeapFebruaryAndPastMidnight() throws Exception {
		ShadowToday.set(2029, Calendar.FEBRUARY, 10);// the oldest month page holds 11 to 29 February 2028
		plug("Lamp/Hall", 100, 70);
		openGroups(AppRun.home(1));
		addGroup("Hall", "*");
		ActivityGroup info = openGroup("Hall");
		View top = info.getWindow().getDecorView();
		click(top.findViewById(R.id.group_menu_history_layout));
		View history = info.getLocalActivityManager().getActivity("1").getWindow().getDecorView();
		ViewPager pager = history.findViewById(R.id.bar_graph_view_pager);
		// Month pages are built first; the left arrow then reaches the oldest page, whose bar
		// names are read as drawn.
		monthPages(top, pager);
		assertEquals(days(11, 29), oldestPage(history.findViewById(R.id.btn_time_left), pager));
		// month pages made on 1 December (none for December yet); the oldest is first shown on the 2nd
		ShadowToday.set(2027, Calendar.DECEMBER, 1);
		monthPages(top, pager);
		ShadowToday.set(2027, Calendar.DECEMBER, 2);
		assertEquals(days(1, 31), oldestPage(history.findViewById(R.id.btn_time_left), pager));
	}

	/** Daily pages, then a wide pinch with the fingers left of the pages: a page a month. */
	static void monthPages(View top, ViewPager pager) throws Exception {
		click(top.findViewById(R.id.btn_right_menu));
		// The pinch needs daily pages first.
		click(top.findViewById(R.id.history_options_consumption_radio_daily));
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// The fingers start 800 pixels apart and close to 50, both at negative x, left of the
		// pages; the pinch ends at one page per month.
		pager.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 50, -850));
		pager.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_DOWN | second, 50, -850, -50));
		pager.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, -850, -50));
		pager.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 50, -475, -425));
		pager.dispatchTouchEvent(ev(MotionEvent.ACTION_POINTER_UP | second, 50, -475, -425));
		pager.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 50, -475));
		AppRun.idle();
	}

	/** The names under the bars of the oldest daily page, reached with the left arrow, as the graph draws them. */
	static List<String> oldestPage(View left, ViewPager pager) throws Exception {
		// Clicks at most 13 times, stopping once page 0 is current.
		for (int i = 0; i < 13 && pager.getCurrentItem() > 0; i++) {
			click(left);
		}
		View bars = shown(pager);
		List<String> names = new ArrayList<String>();
		// A Canvas that records every drawText string instead of drawing it, so the names come out
		// in drawing order.
		bars.draw(new Canvas(Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				names.add(text);
			}
		});
		return names;
	}

	static List<String> days(int first, int last) {
		List<String> days = new ArrayList<String>();
		for (int d = first; d <= last; d++) {
			days.add(String.valueOf(d));
		}
		return days;
	}

	/** The bars of the page that the pager shows once its scroll has ended, as the frames of 600 ms would end it. */
	static View shown(ViewPager pager) {
		// Lets 600 ms of frames run and finishes the scroll, then picks the child whose left edge
		// equals the scroll position, the page in view. Returns null when no child lines up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		pager.computeScroll();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i).findViewById(R.id.bar_graph);
			}
		}
		return null;
	}

	@Test
	public void removingAPlugTakesItOutOfItsGroupsAndDropsTheGroupsLeftEmpty() throws Exception {
		AppRun.plug("Lamp/Hall", 100, true);
		AppRun.plug("Fan/Hall", 300, true);
		GroupsListActivity list = openGroups(AppRun.home(2));
		addGroup("Both", "*");
		addGroup("Solo", "Lamp");
		click(list.findViewById(R.id.btn_left_menu));
		// The left menu's appliances entry goes back to the home list, whose right menu opens the
		// remove screen.
		click(list.findViewById(R.id.left_menu_appliances_layout));
		Activity home = AppRun.next(list, 2000);
		click(home.findViewById(R.id.btn_right_menu));
		click(home.findViewById(R.id.device_list_remove_layout));
		Activity remove = AppRun.next(home, 2000);
		click(row(remove, R.id.switch_list_view, R.id.device_name, "Lamp").findViewById(R.id.remove_device_layout));
		click(remove.findViewById(R.id.btn_delete));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete));
		assertTrue(AppRun.waitFor(remove::isFinishing, 8000));
		// Reopening Groups reloads them. Both keeps one plug, shown in the singular, and Solo,
		// left empty, is gone.
		list = openGroups(home);
		assertEquals("1 " + list.getString(R.string.appliance), text(groupRow("Both"), R.id.appliances_size));
		assertEquals(1, rows(list, R.id.group_list_view));
	}

	@Test
	public void executeSceneSucceedsOnlyWhenEveryPlugIsStored() throws Exception {
		String lamp = AppRun.plug("Lamp/Hall", 100, true);
		DeviceListActivity home = AppRun.home(1);
		// Builds the scene sender directly over the home activity's database helper.
		ServiceSceneSendUnit unit = new ServiceSceneSendUnit(home, home.getHelper());
		List<GroupContentData> plugs = new ArrayList<GroupContentData>();
		// The callback writes the code into the array, which a lambda may change. It is reset to
		// -1 before each run so a new reply can be told from an old one.
		int[] result = { -1 };
		// The first run holds only the Lamp, which is stored. The second adds a MAC that was never
		// registered, and the whole scene then fails with FAIL_DEVICE_RESET.
		for (String mac : new String[] { lamp, "02ffffffffff" }) {
			GroupContentData member = new GroupContentData();
			member.setDeviceMac(mac);
			plugs.add(member);
			result[0] = -1;
			unit.executeScene(new GroupData(), plugs, (group, code) -> result[0] = code);
			assertTrue(AppRun.waitFor(() -> result[0] != -1, 5000));
			assertEquals(plugs.size() == 1 ? ServiceSceneSendUnit.SUCCESS : ServiceSceneSendUnit.FAIL_DEVICE_RESET, result[0]);
		}
	}
}
