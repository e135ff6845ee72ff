/*
 * Drives the home screen through real activity lifecycles. Each test registers plugs with
 * AppRun.plug and starts the app with AppRun.home. It then reads rows straight from the list
 * adapter and asserts their text, visibility and order. Plugs are changed behind the app's back
 * through SimPlug and through program, which sends timer bytes over
 * CaltaviaApplication.mBlNetworkUnit; program therefore only works after a home start has set that
 * unit. Waits go through AppRun.waitFor, whose result the tests assert; false means the condition
 * never held within the limit.
 */
package com.caltavia.rmt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.BLSP2PeriodicTaskInfo;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerConfig;
import cn.com.broadlink.blnetworkdataparse.BLSP2TimerTaskInfo;
import cn.com.broadlink.blnetworkdataparse.SimPlug;
import cn.com.broadlink.blnetworkunit.BLNetworkUnit;

import com.caltavia.rmt.activity.*;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.ManageDevice;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The device list (home screen) and MenuActivity, run from the app's start with stand-in plugs. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	/**
	 * Runs after every test, passing or failing, so AppRun.end is reached even when an assertion
	 * has thrown.
	 */
	@After
	public void end() throws Exception {
		AppRun.end();
	}

	/**
	 * Calls onPause through the instrumentation directly, without a controller, so a test can
	 * interleave pause and resume with a refresh it is holding open.
	 */
	static void pause(Activity a) {
		((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnPause(a);
	}

	static void resume(Activity a) {
		((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnResume(a);
	}

	/**
	 * Header rows count in the adapter, so they are subtracted: 3 adapter items with 1 header give
	 * 2 plugs.
	 */
	static int count(ListView v) {
		return v.getAdapter().getCount() - v.getHeaderViewsCount();
	}

	/**
	 * Opening home again with the same plug count acts as a new start of the app; the plugs keep
	 * what earlier steps set on them.
	 */
	DeviceListActivity restart(int plugs) throws Exception {
		return AppRun.home(plugs);
	}

	/**
	 * Builds each row from the adapter with no view to recycle, so the result reflects the
	 * adapter's current data even for rows off screen. Returns the first row whose name matches,
	 * or null when no row matches.
	 */
	static View row(Activity list, String name) {
		ListView v = list.findViewById(R.id.switch_list_view);
		for (int i = v.getHeaderViewsCount(); i < v.getAdapter().getCount(); i++) {
			View row = v.getAdapter().getView(i, null, v);
			if (name.equals(text(row, R.id.device_name))) {
				return row;
			}
		}
		return null;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Tolerates null so it can wrap row(), which returns null while a plug is not listed yet.
	 */
	static boolean shows(View v, int id) {
		return v != null && v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * True only when the row exists, its state text is the given string and its switch is shown,
	 * so an offline row never counts as on or off.
	 */
	static boolean state(Activity list, String name, int res) {
		View r = row(list, name);
		return r != null && text(r, R.id.device_state).equals(list.getString(res)) && shows(r, R.id.switch_layout);
	}

	/**
	 * Reads the ManageDevice items in adapter order after the headers. With Alpha, Beta and Gamma
	 * listed it returns "Alpha Beta Gamma", the trailing space cut by trim.
	 */
	static String order(Activity list) {
		ListView v = list.findViewById(R.id.switch_list_view);
		String s = "";
		for (int i = v.getHeaderViewsCount(); i < v.getAdapter().getCount(); i++) {
			s += ((ManageDevice) v.getItemAtPosition(i)).getDeviceName() + " ";
		}
		return s.trim();
	}

	/**
	 * Lets AppRun.idle run pending work after the click, so menus and posted updates are in place
	 * before the next lookup.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppRun.idle();
	}

	/** Programs a plug as another phone would: name, lock, a daily timer or an off-timer at offAt. */
	static void program(String mac, String name, int lock, boolean daily, long offAt) {
		// The config carries the name as raw bytes, in the same "name/location" form the plugs are
		// created with.
		BLSP2TimerConfig c = new BLSP2TimerConfig();
		c.deviceLock = lock;
		c.deviceName = name.getBytes();
		if (daily) {
			BLSP2PeriodicTaskInfo p = new BLSP2PeriodicTaskInfo();
			p.enable = 1;
			// A daily task is marked for all seven weekdays.
			p.weeks = new int[] { 1, 1, 1, 1, 1, 1, 1 };
			c.periodicTaskList.add(p);
		} else {
			BLSP2TimerTaskInfo t = new BLSP2TimerTaskInfo();
			Calendar d = Calendar.getInstance();
			d.setTimeInMillis(offAt);
			t.offEnable = 1;
			t.offTime.year = d.get(Calendar.YEAR);
			// Calendar months count from 0, so the plug's month is shifted by one: March reads 2
			// and is sent as 3.
			t.offTime.month = d.get(Calendar.MONTH) + 1;
			t.offTime.day = d.get(Calendar.DAY_OF_MONTH);
			t.offTime.hour = d.get(Calendar.HOUR_OF_DAY);
			t.offTime.minute = d.get(Calendar.MINUTE);
			c.timerTaskList.add(t);
		}
		// Sends over the application's network unit, so the app must have been started first, or
		// the field is null.
		CaltaviaApplication.mBlNetworkUnit.sendData(mac, BLNetworkDataParse.getInstance().BLSP2SetTimerBytes(c), 1, 3, 2);
	}

	@Test
	public void listShowsSavedPlugsWithStateTimerAndSetupMarks() throws Exception {
		// "Lamp/Hall" gives the name Lamp and the location Hall. The third argument sets whether
		// the relay starts on, as the later on and off states show.
		String lamp = AppRun.plug("Lamp/Hall", 20, true);
		String fan = AppRun.plug("Fan/Attic", 50, false);
		String heater = AppRun.plug("Heater", 0, false);
		AppRun.plug("Kettle/", 0, false);// its location left empty
		// The first start sets CaltaviaApplication.mBlNetworkUnit, which program needs. The plugs
		// are then changed and the app started again to read them.
		AppRun.home(4);
		SimPlug.setOnline(RuntimeEnvironment.getApplication(), heater, false);
		// One off-timer lies an hour ahead and one an hour past; only the pending one shows the
		// timer mark.
		program(lamp, "Lamp/Hall", 0, false, System.currentTimeMillis() + 3600000);
		program(fan, "Fan/Attic", 0, false, System.currentTimeMillis() - 3600000);
		DeviceListActivity list = restart(4);
		// Waits for the last updates to land, the timer mark and the offline row, before reading
		// the other rows.
		assertTrue(AppRun.waitFor(() -> shows(row(list, "Lamp"), R.id.timer_flag) && shows(row(list, "Heater"), R.id.off_line_layout), 10000));
		View l = row(list, "Lamp"), f = row(list, "Fan"), h = row(list, "Heater");
		assertEquals("Hall", text(l, R.id.device_position));
		assertEquals(list.getString(R.string.switch_state_on), text(l, R.id.device_state));
		// A newly added plug carries the setup mark until its editor has been opened.
		assertTrue(shows(l, R.id.setup_required_layout));
		assertNotNull(((android.widget.ImageView) l.findViewById(R.id.device_icon)).getDrawable());
		assertEquals("Attic", text(f, R.id.device_position));
		assertEquals(list.getString(R.string.switch_state_off), text(f, R.id.device_state));
		assertFalse(shows(f, R.id.timer_flag));
		// An offline row hides both the location and the switch.
		assertFalse(shows(h, R.id.device_position));
		assertFalse(shows(h, R.id.switch_layout));
		assertEquals("", text(row(list, "Kettle"), R.id.device_position));
		// Offline plugs sort after the online ones.
		assertTrue(order(list).endsWith("Heater"));
	}

	@Test
	public void switchTurnsAPlugOnAndTheNextRefreshReportsIt() throws Exception {
		AppRun.plug("Lamp/Hall", 20, false);
		String fan = AppRun.plug("Fan/Attic", 50, true);
		DeviceListActivity list = AppRun.home(2);
		// Waits for the first refresh before clicking, so the click acts on a loaded row.
		assertTrue(AppRun.waitFor(() -> state(list, "Fan", R.string.switch_state_on), 10000));
		row(list, "Lamp").findViewById(R.id.switch_layout).performClick();
		assertTrue(AppRun.waitFor(() -> state(list, "Lamp", R.string.switch_state_on), 10000));

		// Taking the Fan offline makes its switch fail with the network error, while the row keeps
		// its last state.
		SimPlug.setOnline(RuntimeEnvironment.getApplication(), fan, false);
		row(list, "Fan").findViewById(R.id.switch_layout).performClick();
		assertTrue(AppRun.waitFor(() -> list.getString(R.string.err_on_network).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(state(list, "Fan", R.string.switch_state_on));

		// A fresh start reads the plugs again. The Lamp's on state comes from the plug itself, and
		// the Fan is now shown offline.
		DeviceListActivity again = restart(2);
		assertTrue(AppRun.waitFor(() -> state(again, "Lamp", R.string.switch_state_on) && shows(row(again, "Fan"), R.id.off_line_layout), 10000));
	}

	@Test
	public void rightMenuSwitchesEveryPlugOffThenOn() throws Exception {
		AppRun.plug("Lamp/Hall", 20, true);
		AppRun.plug("Fan/Attic", 50, false);
		DeviceListActivity list = AppRun.home(2);
		assertTrue(AppRun.waitFor(() -> state(list, "Lamp", R.string.switch_state_on), 10000));
		// Each menu entry needs its menu opened first.
		click(list, R.id.btn_right_menu);
		click(list, R.id.device_list_all_off_layout);
		assertTrue(AppRun.waitFor(() -> state(list, "Lamp", R.string.switch_state_off), 10000));
		click(list, R.id.btn_right_menu);
		click(list, R.id.device_list_all_on_layout);
		// All on must reach both plugs, including the Fan that started off.
		assertTrue(AppRun.waitFor(() -> state(list, "Lamp", R.string.switch_state_on) && state(list, "Fan", R.string.switch_state_on), 10000));
		DeviceListActivity again = restart(2);
		assertTrue(AppRun.waitFor(() -> state(again, "Lamp", R.string.switch_state_on) && state(again, "Fan", R.string.switch_state_on), 10000));
	}

	@Test
	public void sortByLocationOrPowerIsKeptAcrossStarts() throws Exception {
		AppRun.plug("Alpha/Zoo", 20, true);
		AppRun.plug("Beta/Yard", 100, true);
		AppRun.plug("Gamma/Hall", 60, false);
		DeviceListActivity list = AppRun.home(3);
		// Without a sort choice the list reads Alpha Beta Gamma, which is both the order of adding
		// and the order of names.
		assertEquals("Alpha Beta Gamma", order(list));
		click(list, R.id.btn_right_menu);
		click(list, R.id.device_list_sort_radio_location);
		// Location sort is ascending by location text: Hall, Yard and Zoo give Gamma, Beta, Alpha.
		assertTrue(AppRun.waitFor(() -> order(list).equals("Gamma Beta Alpha"), 10000));

		DeviceListActivity second = restart(3);
		// The chosen sort is restored on the next start, both as the checked radio button and as
		// the order.
		assertTrue(((RadioButton) second.findViewById(R.id.device_list_sort_radio_location)).isChecked());
		assertEquals("Gamma Beta Alpha", order(second));
		click(second, R.id.btn_right_menu);
		click(second, R.id.device_list_sort_radio_power);
		// Power sort is ascending by power drawn. Gamma is off and draws 0, then comes Alpha at 20
		// W, then Beta at 100 W.
		assertTrue(AppRun.waitFor(() -> order(second).equals("Gamma Alpha Beta"), 10000));

		DeviceListActivity third = restart(3);
		assertTrue(((RadioButton) third.findViewById(R.id.device_list_sort_radio_power)).isChecked());
		assertTrue(AppRun.waitFor(() -> order(third).equals("Gamma Alpha Beta"), 10000));
	}

	@Test
	public void pullToRefreshReadsStateNameLockAndTimers() throws Exception {
		String lamp = AppRun.plug("Lamp/Hall", 20, true);
		DeviceListActivity list = AppRun.home(1);
		assertTrue(AppRun.waitFor(() -> state(list, "Lamp", R.string.switch_state_on), 10000));
		// Renames the plug to Desk/Study, locks it and gives it a daily timer, then turns its
		// relay off, all without the app taking part.
		program(lamp, "Desk/Study", 1, true, 0);
		CaltaviaApplication.mBlNetworkUnit.sendData(lamp, BLNetworkDataParse.getInstance().BLSP2SwitchControlBytes(0), 1, 3, 2);

		ListView view = list.findViewById(R.id.switch_list_view);
		long t = SystemClock.uptimeMillis();
		// A drag from y 0 to y 2000 pulls the list down past its header and starts its refresh.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 2000, 0));
		assertTrue(AppRun.waitFor(() -> state(list, "Desk", R.string.switch_state_off), 10000));
		View r = row(list, "Desk");
		assertEquals("Study", text(r, R.id.device_position));
		assertTrue(shows(r, R.id.timer_flag));
		// The refresh also writes the new name and lock back into the database.
		ManageDevice saved = new ManageDeviceDao(list.getHelper()).getDeviceByMac(lamp);
		assertEquals("Desk", saved.getDeviceName());
		assertEquals(1, saved.getDeviceLock());
	}

	@Test
	public void aRefreshEndingWhileTheListIsHiddenLeavesItHiddenUntilItShowsAgain() throws Exception {
		AppRun.plug("Lamp/Hall", 20, true);
		DeviceListActivity list = AppRun.home(1);
		ListView view = list.findViewById(R.id.switch_list_view);
		// The latch from AppRun.holdTasks keeps the work it holds waiting until countDown. As a
		// result, the refresh started by the next resume is still open at the second pause.
		CountDownLatch gate = AppRun.holdTasks();
		pause(list);
		resume(list);
		pause(list);// the user leaves while the refresh of the resume still runs
		gate.countDown();
		AppRun.afterTasks();
		AppRun.plug("Fan/Attic", 50, true);// found meanwhile
		// Within six seconds the paused list must not pick up the new Fan; assertFalse reads a
		// wait that timed out.
		assertFalse(AppRun.waitFor(() -> count(view) == 2, 6000));
		resume(list);
		// Only the resume brings the list to two plugs.
		assertTrue(AppRun.waitFor(() -> count(view) == 2, 5000));
	}

	@Test
	public void backWhileARefreshRunsEndsItWithoutAnError() throws Exception {
		AppRun.plug("Lamp/Hall", 20, true);
		DeviceListActivity list = AppRun.home(1);
		CountDownLatch gate = AppRun.holdTasks();
		pause(list);
		resume(list);
		// Back is pressed while the held refresh is still open. Releasing it afterwards must log
		// nothing under the application's tag within two seconds.
		list.onBackPressed();
		pause(list);
		gate.countDown();
		AppRun.afterTasks();
		assertFalse(AppRun.waitFor(() -> !ShadowLog.getLogsForTag(CaltaviaApplication.class.getName()).isEmpty(), 2000));
	}

	@Test
	public void tappingAPlugLogsInAndOpensItsInfoScreen() throws Exception {
		AppRun.plug("Lamp/Hall", 20, true);
		String fan = AppRun.plug("Fan/Attic", 50, false);
		DeviceListActivity list = AppRun.home(2);
		ListView view = list.findViewById(R.id.switch_list_view);
		SimPlug.setOnline(RuntimeEnvironment.getApplication(), fan, false);
		// Lamp before Fan confirms the offline Fan sorts last before any positions are used.
		assertTrue(AppRun.waitFor(() -> order(list).equals("Lamp Fan"), 10000));
		// Positions count the header at 0, so 2 is the Fan and 1 the Lamp. Tapping the offline Fan
		// shows the network error and starts nothing.
		view.performItemClick(null, 2, 0);
		assertTrue(AppRun.waitFor(() -> list.getString(R.string.err_on_network).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNull(shadowOf(list).getNextStartedActivity());

		view.performItemClick(null, 1, 0);
		Activity info = AppRun.next(list, 10000);
		assertEquals(DeviceInfoActivity.class, info.getClass());
		// The tapped plug becomes CaltaviaApplication.mControlDevice, and its new-plug mark is
		// cleared.
		assertEquals("Lamp", CaltaviaApplication.mControlDevice.getDeviceName());
		assertFalse(CaltaviaApplication.mControlDevice.isNews());
	}

	@Test
	public void setupRequiredOpensTheEditScreenAndClearsTheMark() throws Exception {
		String lamp = AppRun.plug("Lamp/Hall", 20, true);
		DeviceListActivity list = AppRun.home(1);
		// The setup mark is its own click target and opens the editor rather than the info screen.
		row(list, "Lamp").findViewById(R.id.setup_required_layout).performClick();
		Activity edit = AppRun.next(list, 5000);
		assertEquals(EditDeviceInfoActivity.class, edit.getClass());
		assertEquals(lamp, CaltaviaApplication.mControlDevice.getDeviceMac());
		// The mark disappears from the row at once and from the stored device.
		assertFalse(shows(row(list, "Lamp"), R.id.setup_required_layout));
		assertFalse(new ManageDeviceDao(list.getHelper()).getDeviceByMac(lamp).isNews());
	}

	@Test
	public void menusOpenTheirScreensAndBackClosesTheApp() throws Exception {
		String lamp = AppRun.plug("Lamp/Hall", 20, true);
		DeviceListActivity list = AppRun.home(1);
		// Pairs of menu button and entry, matched by index with the screens they must start.
		int[][] menus = { { R.id.btn_left_menu, R.id.left_menu_groups_layout }, { R.id.btn_left_menu, R.id.left_menu_compare_layout },
				{ R.id.btn_left_menu, R.id.left_menu_settings_layout }, { R.id.btn_right_menu, R.id.device_list_add_layout },
				{ R.id.btn_right_menu, R.id.device_list_edit_layout }, { R.id.btn_right_menu, R.id.device_list_remove_layout } };
		Class<?>[] screens = { GroupsListActivity.class, CompareActivity.class, SettingsActivity.class, AddDeviceActivity.class,
				EditDeviceListActivity.class, RemoveDeviceListActivity.class };
		Intent groups = null;
		for (int i = 0; i < menus.length; i++) {
			click(list, menus[i][0]);
			click(list, menus[i][1]);
			Intent started = shadowOf(list).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertFalse(shows(list.getWindow().getDecorView(), R.id.device_list_up_textview));
			// Keeps the first intent, the Groups screen's, to start later as a second open
			// activity.
			groups = groups == null ? started : groups;
		}
		// An open Groups screen and a file under Settings.CACHE_PATH give the exit something to
		// close and delete.
		Activity open = AppRun.start(groups);
		File cached = new File(Settings.CACHE_PATH, "x/y.tmp");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		BLNetworkUnit unit = CaltaviaApplication.mBlNetworkUnit;
		// The unit is kept in a local before exit, because exit sets the application's field to
		// null; its net state is compared before and after.
		assertEquals(1, unit.getDeviceNetState(lamp));

		// Back on the home screen ends the app: both activities finish, the network unit field is
		// cleared and the whole cache directory is removed.
		list.onBackPressed();
		pause(list);
		assertTrue(list.isFinishing() && open.isFinishing());
		assertNull(CaltaviaApplication.mBlNetworkUnit);
		assertEquals(3, unit.getDeviceNetState(lamp));
		assertFalse(new File(Settings.CACHE_PATH).exists());
	}

	@Test
	public void menuActivityStartedByAnIntentEmbedsTheListAndKeepsItsPosition() throws Exception {
		AppRun.plug("Lamp/Hall", 20, true);
		AppRun.home(1);
		// Ending the app and clearing the static device list and unit makes MenuActivity rebuild
		// them on its own.
		AppRun.end();
		CaltaviaApplication.allDeviceList.clear();
		CaltaviaApplication.mBlNetworkUnit = null;
		MenuActivity menu = (MenuActivity) AppRun.start(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
		// MenuActivity hosts the list as local activity "0" and puts that activity's decor view
		// first in R.id.body.
		Activity inner = menu.getLocalActivityManager().getActivity("0");
		assertEquals(DeviceListActivity.class, inner.getClass());
		assertSame(inner.getWindow().getDecorView(), ((android.view.ViewGroup) menu.findViewById(R.id.body)).getChildAt(0));
		assertTrue(AppRun.waitFor(() -> state(inner, "Lamp", R.string.switch_state_on), 10000));
		// Opening the list stores position 0 in menu_preferences_file.
		assertEquals(0, menu.getSharedPreferences("menu_preferences_file", 0).getInt("energy_menu_position", -1));
		// Choosing home while home is shown keeps the same embedded activity rather than making a
		// new one.
		click(menu, R.id.menu_switch_home_layout);
		assertSame(inner, menu.getLocalActivityManager().getActivity("0"));
	}
}
