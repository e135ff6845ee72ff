/*
 * Tests the settings screen's export and import of plugs, groups and icons over Wi-Fi, with AppRun
 * supplying the plugs, the screens and the waits. The first test exports, then changes the
 * database, the in-memory device list and an icon as another phone would. It then imports from
 * this same process and checks that the exported data replaced every change. tearDown clears the
 * import host property and ends the app.
 */
package com.caltavia.rmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.datashare.PutInDataUnit;
import com.caltavia.rmt.db.DatabaseHelper;
import com.caltavia.rmt.db.dao.GroupContentDataDao;
import com.caltavia.rmt.db.dao.GroupDataDao;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.GroupContentData;
import com.caltavia.rmt.db.data.GroupData;
import com.caltavia.rmt.db.data.ManageDevice;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@After
	public void tearDown() throws Exception {
		// The property is process-wide, so if it stayed set, a later test's import would still aim
		// at localhost.
		System.clearProperty(PutInDataUnit.SHARE_HOST);
		AppRun.end();
	}

	static void wifi(boolean on) {
		Application app = RuntimeEnvironment.getApplication();
		// The last argument of newInstance is the connected flag, so wifi(false) reports a Wi-Fi
		// network that exists but is not connected. The SSID set below is what the sharing
		// dialog's title is later checked for.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
	}

	/**
	 * The group id is set by hand so the test can query the group's members by number, and the
	 * content row ties that id to the mac.
	 */
	static void group(DatabaseHelper db, long id, String name, String mac) throws Exception {
		GroupData group = new GroupData();
		group.setId(id);
		group.setName(name);
		new GroupDataDao(db).create(group);
		GroupContentData content = new GroupContentData();
		content.setGroupId(id);
		content.setDeviceMac(mac);
		new GroupContentDataDao(db).create(content);
	}

	@Test
	public void exportedPlugsGroupsAndIconsReplaceThoseOfTheImporterUntilCancel() throws Exception {
		wifi(true);
		String lamp = AppRun.plug("Lamp/Kitchen", 60, true);
		String bare = AppRun.plug("/", 10, true);// named with neither name nor location
		Activity list = AppRun.home(2);
		DatabaseHelper db = OpenHelperManager.getHelper(list, DatabaseHelper.class);
		group(db, 1, "Home", lamp);
		// Icons are files named by the plug's mac. The text written here is what the import must
		// bring back after the file is overwritten below.
		File icon = new File(Settings.DEVICE_ICON_PATH, lamp + ".png");
		Files.write(icon.toPath(), "lamp icon".getBytes());

		Activity settings = SettingsTest.open(list);
		settings.findViewById(R.id.export_data).performClick();
		assertEquals(settings.getString(R.string.data_compressing),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText());
		// Waits up to 10 s for the alert whose title names the network, the sign that the export
		// is being offered.
		assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().contains("HomeNet"), 10000));
		AlertDialog sharing = ShadowAlertDialog.getLatestAlertDialog();

		// the importer's own plugs, groups and icons differ
		ManageDevice fan = new ManageDevice();
		fan.setDeviceMac("fan");
		fan.setDeviceName("Fan");
		fan.setLocation("Hall");
		new ManageDeviceDao(db).create(fan);
		// The list now holds three plugs (lamp, bare, fan), and the import must bring it back to
		// the exported two.
		CaltaviaApplication.allDeviceList.add(fan);
		group(db, 2, "Hall", "fan");
		Files.write(icon.toPath(), "other icon".getBytes());

		// Sends the import to this same process, where the export above is still running.
		System.setProperty(PutInDataUnit.SHARE_HOST, "localhost");
		settings.findViewById(R.id.import_data).performClick();
		// Taken right after the tap, the latest dialog is the import's progress, and its closing
		// marks the end of the import.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.waitFor(() -> !progress.isShowing(), 20000));
		assertEquals(2, CaltaviaApplication.allDeviceList.size());
		assertTrue(CaltaviaApplication.allDeviceList.stream().anyMatch(d -> d.getDeviceMac().equals(lamp)));
		assertEquals("Lamp", new ManageDeviceDao(db).getDeviceByMac(lamp).getDeviceName());
		ManageDevice restored = new ManageDeviceDao(db).getDeviceByMac(bare);
		// The plug named "/" must come back with both name and location empty, and joining the two
		// checks both at once.
		assertEquals("", restored.getDeviceName() + restored.getLocation());
		assertEquals(2, new ManageDeviceDao(db).countOf());
		assertEquals("Home", new GroupDataDao(db).queryForAll().get(0).getName());
		assertEquals(1, new GroupDataDao(db).countOf());
		assertEquals(lamp, new GroupContentDataDao(db).queryGroupContentByGroupId(1).get(0).getDeviceMac());
		// read returns "" for a missing file, so the wait keeps retrying until the exported bytes
		// are back.
		assertTrue(AppRun.waitFor(() -> icon.isFile() && read(icon).equals("lamp icon"), 5000));

		// Cancel stops the service: no phone is found any more
		sharing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		settings.findViewById(R.id.import_data).performClick();
		// With the service stopped, the import finds no phone and reports this in a toast.
		assertTrue(AppRun.waitFor(() -> settings.getString(R.string.no_share_device).equals(ShadowToast.getTextOfLatestToast()), 10000));
		OpenHelperManager.releaseHelper();
	}

	static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void withoutWifiExportAndImportOnlySaySo() throws Exception {
		wifi(false);
		Activity settings = SettingsTest.open(AppRun.home(0));
		String toast = settings.getString(R.string.err_network_ont_wifi);
		settings.findViewById(R.id.export_data).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// Clears the first toast, so the second assertion cannot pass on it.
		ShadowToast.reset();
		settings.findViewById(R.id.import_data).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
