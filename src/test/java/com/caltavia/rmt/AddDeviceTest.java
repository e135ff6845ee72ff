/*
 * Drives the add-device screens end to end under Robolectric against the simulated plug network.
 * It covers smart configuration from the add screen, its failure path and help link, the
 * access-point path through the network list, and the list of found devices. Each test builds its
 * home screen through AppRun and follows each started activity with AppRun.next. wifi sets the
 * phone's connected network, and later advances the main looper clock so the plug's replies
 * arrive. AppRun.end runs after every test and stops the work a run leaves going.
 */
package com.caltavia.rmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltavia.rmt.activity.AddDeviceActivity;
import com.caltavia.rmt.activity.AddDeviceListActivity;
import com.caltavia.rmt.activity.DeviceListActivity;
import com.caltavia.rmt.activity.EditDeviceInfoActivity;
import com.caltavia.rmt.activity.FAQActivity;
import com.caltavia.rmt.activity.WifiExpertConfigActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

	private static WifiManager wifi(String ssid) {
		// Each call changes the same system service, so the last SSID set is the one every screen
		// reads.
		WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(manager).setConnectionInfo(info);
		// The manager is returned so a test can set scan results on it too.
		return manager;
	}

	@After
	public void end() throws Exception {
		AppRun.end();
	}

	/** Lets the time pass in which the plug answers a configuration or a scan. */
	private static void later() {
		// Moves the looper clock, not real time, so delayed posts due within 1.6 s run now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
	}

	private static int listed(DeviceListActivity list) {
		ListView view = list.findViewById(R.id.switch_list_view);
		// The adapter a ListView returns counts its header views too, so they are subtracted to
		// count plugs.
		return view.getAdapter().getCount() - view.getHeaderViewsCount();
	}

	/** Opens the add screen from the list's right menu. */
	private static AddDeviceActivity addScreen(DeviceListActivity list) throws Exception {
		list.findViewById(R.id.device_list_add_layout).performClick();
		// Returns null if nothing starts within 1 s.
		return (AddDeviceActivity) AppRun.next(list, 1000);
	}

	@Test
	public void smartConfigAddsPlugToDeviceList() throws Exception {
		wifi("HomeNet");
		// One plug is already on the network, so home(1) waits for its row before the add screen
		// opens.
		AppRun.plug("Lamp/Hall", 40, true);
		DeviceListActivity list = AppRun.home(1);
		AddDeviceActivity add = addScreen(list);
		EditText name = add.findViewById(R.id.wifi_name), password = add.findViewById(R.id.wifi_password);
		// The network name comes filled in from the phone's connected SSID.
		assertEquals("HomeNet", name.getText().toString());
		password.setText("secret");
		add.findViewById(R.id.show_password_check_box).performClick();
		// The check box switches the password field to visible text input.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		add.findViewById(R.id.btn_connect).performClick();
		// While configuring, the connect button is off and the loading image shows.
		assertFalse(add.findViewById(R.id.btn_connect).isEnabled());
		assertEquals(View.VISIBLE, add.findViewById(R.id.config_wifi_img_loading).getVisibility());
		later();

		// On success the add screen starts a fresh device list and finishes itself.
		DeviceListActivity after = (DeviceListActivity) AppRun.next(add, 5000);
		assertTrue(add.isFinishing());
		assertEquals(add.getString(R.string.connect_success), ShadowToast.getTextOfLatestToast());
		// Polls for up to 8 s until the refreshed list shows two plug rows.
		assertTrue(AppRun.waitFor(() -> listed(after) == 2, 8000));
		// the password is kept for this network and offered next time
		assertEquals("secret", addScreen(after).<EditText>findViewById(R.id.wifi_password).getText().toString());
	}

	@Test
	public void failedConfigResetsScreenAndNeedHelpOpensFaq() throws Exception {
		wifi("HomeNet");
		AddDeviceActivity add = addScreen(AppRun.home(0));
		// With no plug on the network and the name cleared, the attempt ends without success once
		// the answer time has passed.
		add.<EditText>findViewById(R.id.wifi_name).setText("");
		add.findViewById(R.id.btn_connect).performClick();
		later();
		assertTrue(add.findViewById(R.id.btn_connect).isEnabled());
		assertEquals(View.GONE, add.findViewById(R.id.config_wifi_img_loading).getVisibility());
		assertTrue(add.findViewById(R.id.wifi_name).isEnabled());
		// After a failed attempt the add screen stays open with its fields editable again.
		assertFalse(add.isFinishing());

		// btn_welcome is clicked first; after that the help button is expected to open the FAQ
		// screen.
		add.findViewById(R.id.btn_welcome).performClick();
		add.findViewById(R.id.btn_need_help).performClick();
		assertEquals(FAQActivity.class, AppRun.next(add, 1000).getClass());
	}

	private static ScanResult network(String ssid, String capabilities, int level) {
		// The capabilities string follows the platform's bracketed form, so "[ESS]" is an open
		// network and "[WPA2-PSK-CCMP][ESS]" a WPA2 one.
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.capabilities = capabilities;
		result.level = level;
		return result;
	}

	@Test
	public void apModeListsNetworksAndConfiguresPlug() throws Exception {
		AppRun.plug("Lamp/Hall", 40, true);
		AddDeviceActivity add = addScreen(AppRun.home(1));
		add.findViewById(R.id.btn_ap_config).performClick();
		// Clicks btn_delete in the dialog that the AP button opens, which goes on to the expert
		// configuration screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		WifiExpertConfigActivity expert = (WifiExpertConfigActivity) AppRun.next(add, 1000);
		// On start the expert screen asks for the system Wi-Fi settings; only the intent is
		// checked, and that activity is never built.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(expert).getNextStartedActivity().getAction());

		ArrayList<ScanResult> networks = new ArrayList<ScanResult>();
		networks.add(network("Cafe", "[ESS]", -40));
		networks.add(network("Home", "[WPA2-PSK-CCMP][ESS]", -70));
		// The phone is shown connected to an SSID other than either scanned network, and the scan
		// results are set on that same manager.
		shadowOf(wifi("CaltaviaProv-01")).setScanResults(networks);
		ListView wifiList = expert.findViewById(R.id.wifi_list);
		// Refreshing twice checks that a second scan replaces the rows instead of adding to them;
		// each time a progress dialog shows until the reply time passes.
		for (int scan = 0; scan < 2; scan++) {
			expert.findViewById(R.id.btn_refresh).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			later();
			assertFalse(progress.isShowing());
			assertEquals(2, wifiList.getAdapter().getCount());
		}

		// Rows keep the scan order, so row 1 is the WPA2 network.
		View row = wifiList.getAdapter().getView(1, null, wifiList);
		assertEquals("Home", ((TextView) row.findViewById(R.id.wifi_name)).getText().toString());
		assertTrue(((TextView) row.findViewById(R.id.wifi_cecurity_type)).getText().toString().contains("WPA2"));
		// Row 0 is the open network, so the join popup hides the password field.
		wifiList.performItemClick(null, 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(View.GONE, popup.getContentView().findViewById(R.id.pass_layout).getVisibility());
		popup.getContentView().findViewById(R.id.cancel).performClick();
		// The PopupWindow object fetched after the first click is checked again, so the test
		// expects the screen to reuse one popup for each row.
		wifiList.performItemClick(null, 1, 1);
		assertEquals("Home", popup.getContentView().<EditText>findViewById(R.id.ap_wifi_name).getText().toString());
		assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.pass_layout).getVisibility());
		popup.getContentView().<EditText>findViewById(R.id.ap_wifi_password).setText("pw");
		// Confirming sends the chosen network and password; later lets the plug answer, and the
		// expert screen then moves on to a new device list.
		popup.getContentView().findViewById(R.id.yes).performClick();
		later();

		DeviceListActivity after = (DeviceListActivity) AppRun.next(expert, 5000);
		assertTrue(expert.isFinishing());
		assertTrue(AppRun.waitFor(() -> listed(after) == 2, 8000));
	}

	@Test
	public void addDeviceListSetsUpEditsAndSearchesAgain() throws Exception {
		AppRun.plug("Lamp/Hall", 40, true);
		DeviceListActivity home = AppRun.home(1);
		// Opened straight from an intent rather than through the add flow, with the one simulated
		// plug on the network.
		Activity list = AppRun.start(new Intent(home, AddDeviceListActivity.class));
		list.findViewById(R.id.btn_search_again).performClick();
		// Search again starts the add screen; this list screen is used further on, since the
		// started screen is only built.
		assertEquals(AddDeviceActivity.class, AppRun.next(list, 1000).getClass());

		ListView view = list.findViewById(R.id.switch_list_view);
		assertEquals(1, view.getAdapter().getCount());
		View row = view.getAdapter().getView(0, null, view);
		// The plug was added as "Lamp/Hall", and the row shows only "Lamp", the part before the
		// slash.
		assertEquals("Lamp", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
		// Before set-up, a row offers set-up and hides edit.
		assertEquals(View.GONE, row.findViewById(R.id.edit_img_layout).getVisibility());
		row.findViewById(R.id.set_up_img_layout).performClick();
		// Set-up is started for a result, so its intent comes from the result queue and the result
		// is fed back by hand below.
		IntentForResult setUp = shadowOf(list).getNextStartedActivityForResult();
		Activity editor = AppRun.start(setUp.intent);
		assertEquals(EditDeviceInfoActivity.class, editor.getClass());
		editor.findViewById(R.id.btn_save_edit).performClick();
		assertTrue(AppRun.waitFor(editor::isFinishing, 5000));
		// Hands the editor's result code and data to the list, as the platform would once the
		// editor finishes.
		shadowOf(list).receiveResult(setUp.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		// After a set-up, the screen shows its save button and hides search again.
		assertEquals(View.VISIBLE, list.findViewById(R.id.edit_btn_save).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.btn_search_again).getVisibility());

		// The row is rebuilt to pick up the adapter's new state: set-up is hidden, and edit opens
		// the editor as a plain start.
		row = view.getAdapter().getView(0, null, view);
		assertEquals(View.GONE, row.findViewById(R.id.set_up_img_layout).getVisibility());
		row.findViewById(R.id.edit_img_layout).performClick();
		assertEquals(EditDeviceInfoActivity.class, AppRun.next(list, 1000).getClass());
	}
}
