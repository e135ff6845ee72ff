/*
 * Robolectric tests that drive the settings screen the way a user would, then read the results
 * back through SettingUnit and through the screens that use them. Clicks open the screens, an
 * input connection does the typing, and alert dialog items make the picks. The open and openPlug
 * helpers move from the device list to another screen, and AppRun.next hands on the activity that
 * follows. The type helper needs a fixed order of steps: open the field, commit the text, focus
 * the field, then tap outside. Each test starts from AppRun.home and ends in AppRun.end.
 */
package com.caltavia.rmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caltavia.rmt.activity.DeviceInfoActivity;
import com.caltavia.rmt.activity.LoadingActivity;
import com.caltavia.rmt.common.SettingUnit;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs after every test, so AppRun.end is always reached even when an assertion fails.
	 */
	@After
	public void end() throws Exception {
		AppRun.end();
	}

	/** Device list, left menu, Settings. */
	static Activity open(Activity list) throws Exception {
		list.findViewById(R.id.btn_left_menu).performClick();
		list.findViewById(R.id.left_menu_settings_layout).performClick();
		return AppRun.next(list, 2000);
	}

	/** Taps the first plug of the device list, which opens its screen. */
	static Activity openPlug(Activity list) throws Exception {
		ListView lv = list.findViewById(R.id.switch_list_view);
		// Waits until the adapter has more rows than headers, so at least one plug row exists;
		// with one header, position 1 is then the first plug.
		AppRun.waitFor(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount(), 10000);
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		return AppRun.next(list, 5000);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A touch outside the edit fields closes them. */
	static void tapOutside(Activity a) {
		// ACTION_DOWN at (1,1) with both times 0, near the window's top-left corner.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	static void type(Activity a, int button, int edit, String value) {
		a.findViewById(button).performClick();
		EditText field = a.findViewById(edit);
		// A cursor position of 1 places the cursor after the committed text.
		field.onCreateInputConnection(new EditorInfo()).commitText(value, 1);// as the keyboard types
		shadowOf(a).setCurrentFocus(field);// the window's focus, which Robolectric does not report
		// Focus is set before the tap, so the touch arrives while the field holds the window's
		// focus.
		tapOutside(a);
	}

	@Test
	public void tariffCurrencyAndCarbonAreSavedAndUsedByTheEnergyScreen() throws Exception {
		AppRun.plug("Lamp/Kitchen", 1000, true);
		Activity settings = open(AppRun.home(1));
		settings.findViewById(R.id.tariff_rate).performClick();
		// The tariff field takes a comma as the decimal mark, since "2,5" is read back below as
		// 2.5 and shown as "$2,5/kWh".
		type(settings, R.id.cost_kwh_edit_btn, R.id.cost_kwh_edit_text, "2,5");
		settings.findViewById(R.id.currency_layout).performClick();
		// Item index 2 of the currency dialog is the one shown as "$".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("Currency: $", text(settings, R.id.currency_text_value));
		assertEquals("$2,5/kWh", text(settings, R.id.cost_kwh_text_view));
		settings.findViewById(R.id.carbon_ratio).performClick();
		assertEquals(View.GONE, settings.findViewById(R.id.currency_layout).getVisibility());
		type(settings, R.id.co2_kwh_edit_btn, R.id.co2_kwh_edit_text, "0.4");
		assertEquals("0.4 kg.CO2/kWh", text(settings, R.id.co2_kwh_text_view));
		SettingUnit unit = new SettingUnit(settings);
		assertEquals(2.5f, unit.getTariffRate(), 0);
		assertEquals("$", unit.getCurrencyValue());
		assertEquals(0.4f, unit.getCarbonRatio(), 0);

		// left menu, Appliances, the plug: its now screen in cost, then carbon
		settings.findViewById(R.id.btn_left_menu).performClick();
		settings.findViewById(R.id.left_menu_appliances_layout).performClick();
		Activity info = openPlug(AppRun.next(settings, 2000));
		assertEquals(DeviceInfoActivity.class, info.getClass());
		Activity now = ((ActivityGroup) info).getLocalActivityManager().getCurrentActivity();
		info.findViewById(R.id.now_options_units_radio_cost).performClick();
		// waitFor returns whether the condition held in time, so a timeout fails the assertion
		// instead of passing silently; 2.50 is the 2.5 tariff shown with two decimals.
		assertTrue(AppRun.waitFor(() -> text(now, R.id.cost_now_value).equals("2.50"), 15000));
		assertEquals("$", text(now, R.id.cost_now_currency));
		info.findViewById(R.id.now_options_units_radio_carbon).performClick();
		assertTrue(AppRun.waitFor(() -> text(now, R.id.carbon_now_value).equals("0.40"), 15000));
	}

	@Test
	public void invalidNumbersFallBack() throws Exception {
		Activity settings = open(AppRun.home(0));
		settings.findViewById(R.id.tariff_rate).performClick();
		// "2." is not accepted, and neither is "0,4" for carbon, unlike the tariff's comma; the
		// asserted values 1.0 and 0.5 are used instead.
		type(settings, R.id.cost_kwh_edit_btn, R.id.cost_kwh_edit_text, "2.");
		settings.findViewById(R.id.carbon_ratio).performClick();
		type(settings, R.id.co2_kwh_edit_btn, R.id.co2_kwh_edit_text, "0,4");
		SettingUnit unit = new SettingUnit(settings);
		assertEquals(1.0f, unit.getTariffRate(), 0);
		assertEquals("\u20ac1.0/kWh", text(settings, R.id.cost_kwh_text_view));
		assertEquals(0.5f, unit.getCarbonRatio(), 0);
		assertEquals("0.5 kg.CO2/kWh", text(settings, R.id.co2_kwh_text_view));
		// closing the tariff section shows the settings arrow again
		settings.findViewById(R.id.tariff_rate).performClick();
		settings.findViewById(R.id.tariff_rate).performClick();
		assertEquals(R.drawable.settings_arrow_down,
				shadowOf(settings.findViewById(R.id.tariff_rate_arrow).getBackground()).getCreatedFromResId());
	}

	@Test
	public void languageIsSavedAndTheAppStartsAgainInIt() throws Exception {
		Activity list = AppRun.home(0);
		// codes[i] pairs with radios[i], so each pass picks one radio and expects its code.
		String[] codes = { "de", "zh_TW", "iw" };
		int[] radios = { R.id.deustch_radio, R.id.chinese_complicated_radio, R.id.israel_radio };
		for (int i = 0; i < codes.length; i++) {
			Activity settings = open(list);
			settings.findViewById(R.id.language).performClick();
			settings.findViewById(radios[i]).performClick();
			assertEquals(codes[i], new SettingUnit(settings).getLanguageValue());
			// A language pick finishes both the settings screen and the device list beneath it,
			// and the loading screen comes next.
			assertTrue(settings.isFinishing() && list.isFinishing());
			Activity loading = AppRun.next(settings, 2000);
			assertEquals(LoadingActivity.class, loading.getClass());
			// zh_TW is compared to Locale.TRADITIONAL_CHINESE, because new Locale("zh_TW") would
			// make the whole string a language with no country.
			assertEquals(i == 1 ? Locale.TRADITIONAL_CHINESE : new Locale(codes[i]),
					loading.getResources().getConfiguration().locale);
			// The new device list replaces the old one, so the next pass opens settings in the
			// restarted app.
			list = AppRun.next(loading, 5000);
			assertTrue(((RadioButton) open(list).findViewById(radios[i])).isChecked());
		}
		SettingUnit unit = new SettingUnit(list);
		assertEquals(0.5735f, unit.getTariffRate(), 0);
		assertEquals("\u20aa", unit.getCurrencyValue());
	}

	@Test
	public void notificationsOnOffIsSaved() throws Exception {
		Activity settings = open(AppRun.home(0));
		settings.findViewById(R.id.notifications).performClick();
		settings.findViewById(R.id.off_radio).performClick();
		assertEquals(false, new SettingUnit(settings).getNotificationsValue());
		// Starts settings again from its own intent, so the radio state below must come from the
		// saved value.
		settings = AppRun.start(settings.getIntent());
		assertTrue(((RadioButton) settings.findViewById(R.id.off_radio)).isChecked());
		settings.findViewById(R.id.on_radio).performClick();
		assertEquals(true, new SettingUnit(settings).getNotificationsValue());
	}
}
