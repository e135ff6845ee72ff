/*
 * Drives the Compare screen from the left menu and checks its summary and row figures against
 * values worked out from each plug's wattage. Each test adds plugs, opens the home screen and
 * reaches Compare through compare(). It then switches period, unit or the plugs-or-groups choice
 * through the right-hand options panel. The last test holds background work so that two unit
 * choices and a scroll happen before any answer arrives, then checks that no late answer lands on
 * the wrong row.
 */
package com.caltavia.rmt;

import static com.caltavia.rmt.GroupsTest.click;
import static com.caltavia.rmt.GroupsTest.near;
import static com.caltavia.rmt.GroupsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltavia.rmt.common.SettingUnit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** Compare, reached from the left menu: every plug, or every group, by period and unit. */
@RunWith(RobolectricTestRunner.class)
public class CompareTest {
	/**
	 * Instance used only for the group-screen steps openGroups and addGroup.
	 */
	GroupsTest app = new GroupsTest();

	@After
	public void end() throws Exception {
		// Runs after every test, so each test starts from a fresh app run.
		AppRun.end();
	}

	/**
	 * Opens the left menu, picks Compare, and returns what AppRun.next gives within 2000 ms of
	 * those clicks, which the tests use as the Compare screen.
	 */
	static Activity compare(Activity from) throws Exception {
		click(from.findViewById(R.id.btn_left_menu));
		click(from.findViewById(R.id.left_menu_compare_layout));
		return AppRun.next(from, 2000);
	}

	/**
	 * Finds the row in the compare list whose device_name text equals the given name.
	 */
	static View plugRow(Activity compare, String name) throws Exception {
		return row(compare, R.id.compare_list_view, R.id.device_name, name);
	}

	@Test
	public void plugsCompareByPeriodAndUnit() throws Exception {
		// 100 W and 300 W over 24 hours give 2.4 and 7.2 kWh, 9.6 kWh between them.
		GroupsTest.plug("Lamp/Hall", 100, 70);
		GroupsTest.plug("Fan/Hall", 300, 70);
		Activity compare = compare(AppRun.home(2));
		View screen = compare.getWindow().getDecorView();
		// Yesterday (the last 24 hours): 9.6 kWh in all, the day before from the plugs' day list, a week ahead at that rate.
		near(9.6f, screen, R.id.this_period_consumption_value, 0.05f);
		near(9.6f, screen, R.id.last_period_consumption_value, 0.001f);
		// The week estimate is 9.6 × 7 = 67.2 kWh, with a wider tolerance than the day figures.
		near(9.6f * 7, screen, R.id.estimated_period_consumption_value, 0.35f);
		near(7.2f, plugRow(compare, "Fan"), R.id.period_consumption_value, 0.02f);
		near(2.4f, plugRow(compare, "Lamp"), R.id.period_consumption_value, 0.01f);

		// This month's whole days against all of last month, and a year at this month's rate.
		Calendar c = Calendar.getInstance();
		// Days of this month already over, e.g. 14 on the 15th, giving 9.6 × 14 = 134.4 kWh.
		int days = c.get(Calendar.DAY_OF_MONTH) - 1;
		c.add(Calendar.MONTH, -1);
		// All of last month at 9.6 kWh a day, e.g. 297.6 kWh for a 31-day month.
		float last = 9.6f * c.getActualMaximum(Calendar.DAY_OF_MONTH);
		click(compare.findViewById(R.id.btn_right_menu));
		click(compare.findViewById(R.id.compare_options_review_radio_month));
		near(9.6f * days, screen, R.id.this_period_consumption_value, 0.01f);
		near(last, screen, R.id.last_period_consumption_value, 0.01f);
		// On the 1st no day of this month is over, so the year estimate comes from last month
		// taken as 30 days; otherwise it is 9.6 × 365 = 3504 kWh.
		near(days == 0 ? last / 30 * 365 : 9.6f * 365, screen, R.id.estimated_period_consumption_value, 0.1f);
		near(7.2f * days, plugRow(compare, "Fan"), R.id.period_consumption_value, 0.01f);

		// The same in cost and in CO2.
		SettingUnit settings = new SettingUnit(compare);
		click(compare.findViewById(R.id.btn_right_menu));
		click(compare.findViewById(R.id.compare_options_units_radio_cost));
		near(9.6f * days * settings.getTariffRate(), screen, R.id.this_period_consumption_value, 0.01f);
		near(2.4f * days * settings.getTariffRate(), plugRow(compare, "Lamp"), R.id.period_consumption_value, 0.01f);
		click(compare.findViewById(R.id.btn_right_menu));
		click(compare.findViewById(R.id.compare_options_units_radio_carbon));
		near(last * settings.getCarbonRatio(), screen, R.id.last_period_consumption_value, 0.01f);
		near(7.2f * days * settings.getCarbonRatio(), plugRow(compare, "Fan"), R.id.period_consumption_value, 0.01f);
	}

	@Test
	public void groupsCompareEachGroupsOwnFigures() throws Exception {
		AppRun.plug("Lamp/Hall", 100, true);
		AppRun.plug("Fan/Hall", 300, true);
		Activity groups = app.openGroups(AppRun.home(2));
		app.addGroup("Lamps", "Lamp");
		app.addGroup("Fans", "Fan");
		Activity compare = compare(groups);
		click(compare.findViewById(R.id.btn_right_menu));
		// Switches the list from plugs to groups, each group holding one plug.
		click(compare.findViewById(R.id.compare_options_compare_radio_groups));
		// Yesterday (the last 24 hours): each group's own plugs, 1 h at 100 W and 1 h at 300 W.
		View lamps = row(compare, R.id.compare_list_view, R.id.group_name, "Lamps");
		View fans = row(compare, R.id.compare_list_view, R.id.group_name, "Fans");
		// With one plug in the group the size reads "1" followed by the singular appliance string.
		assertEquals("1 " + compare.getString(R.string.appliance), GroupsTest.text(lamps, R.id.appliances_size));
		near(0.1f, lamps, R.id.group_period_consumption_value, 0.001f);
		near(0.3f, fans, R.id.group_period_consumption_value, 0.001f);
		float tariff = new SettingUnit(compare).getTariffRate();
		click(compare.findViewById(R.id.btn_right_menu));
		click(compare.findViewById(R.id.compare_options_units_radio_cost));
		near(0.1f * tariff, lamps, R.id.group_period_consumption_value, 0.001f);
		near(0.3f * tariff, fans, R.id.group_period_consumption_value, 0.001f);
	}

	/** Waits until each row on screen shows its plug's figure: 0.1 kWh per 100 W of P1..P8, times the factor. */
	static void rowsShowTheirPlugs(ListView list, float factor) throws Exception {
		// The plug number is the name after its leading "P", e.g. "P3" gives 3 × 0.1 × factor =
		// 0.3 kWh at factor 1.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			near(Integer.parseInt(GroupsTest.text(row, R.id.device_name).substring(1)) * 0.1f * factor, row, R.id.period_consumption_value, 0.01f);
		}
	}

	@Test
	public void answersOfAnEarlierChoiceOrRowAreDropped() throws Exception {
		// Eight plugs of 100 to 800 W, 0.1 × (1 + … + 8) = 3.6 kWh in all.
		for (int i = 1; i <= 8; i++) {
			AppRun.plug("P" + i + "/Hall", 100 * i, true);
		}
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);// a finger moves the list
		Activity compare = compare(AppRun.home(8));
		View screen = compare.getWindow().getDecorView();
		ListView list = compare.findViewById(R.id.compare_list_view);
		near(3.6f, screen, R.id.this_period_consumption_value, 0.01f);
		rowsShowTheirPlugs(list, 1);
		float ratio = new SettingUnit(compare).getCarbonRatio();
		// Cost, then at once CO2, while no answer has come; meanwhile the list is scrolled a page on.
		List<String[]> shown = new ArrayList<String[]>();
		// Work started while the latch is held waits for countDown; the finally block always
		// releases it, so a failing step cannot leave tasks blocked.
		CountDownLatch held = AppRun.holdTasks();
		try {
			click(compare.findViewById(R.id.btn_right_menu));
			click(compare.findViewById(R.id.compare_options_units_radio_cost));
			click(compare.findViewById(R.id.btn_right_menu));
			click(compare.findViewById(R.id.compare_options_units_radio_carbon));
			int first = list.getFirstVisiblePosition();
			list.scrollListBy(list.getHeight());
			AppRun.idle();
			// The first visible position has moved by at least a page less one row, so the row
			// views on screen now belong to other plugs.
			assertTrue(list.getFirstVisiblePosition() >= first + list.getChildCount() - 1);
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				// Records every later text change together with the name the row shows at that
				// moment, so a figure meant for an earlier row or for the cost choice is caught.
				row.<TextView>findViewById(R.id.period_consumption_value).addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void afterTextChanged(Editable s) {
						shown.add(new String[] { GroupsTest.text(row, R.id.device_name), s.toString() });
					}
				});
			}
		} finally {
			// Releasing the latch lets the held cost and CO2 answers arrive.
			held.countDown();
		}
		// The summary holds each plug once, and each row only ever shows its own plug's figure.
		near(3.6f * ratio, screen, R.id.this_period_consumption_value, 0.01f);
		rowsShowTheirPlugs(list, ratio);
		// Every recorded figure must equal that plug's own kWh times the carbon ratio, e.g. "P5"
		// must show 0.5 × ratio.
		for (String[] s : shown) {
			assertEquals(s[0] + " showed " + s[1], Integer.parseInt(s[0].substring(1)) * 0.1f * ratio, Float.parseFloat(s[1]), 0.01f);
		}
	}
}
