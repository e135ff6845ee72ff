/*
 * Exercises the plug editing screens reached from the home list: the edit list, the per-plug
 * editor, the icon picker and the remove list. Each test registers plugs with AppRun.plug, starts
 * the home screen and walks to the screen under test with AppRun.next. It then checks the places a
 * change must reach: the screen, the plug's own SimPlug record and the ManageDeviceDao row. The
 * firmware test serves a folder through UpdateServer, and the end hook stops that server as well
 * as the app after every test.
 */
package com.caltavia.rmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.broadlink.blnetworkdataparse.SimPlug;

import com.caltavia.rmt.activity.DeviceListActivity;
import com.caltavia.rmt.activity.EditDeviceIconActivity;
import com.caltavia.rmt.activity.EditDeviceInfoActivity;
import com.caltavia.rmt.activity.EditDeviceListActivity;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.db.dao.GroupContentDataDao;
import com.caltavia.rmt.db.dao.GroupDataDao;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.db.data.GroupContentData;
import com.caltavia.rmt.db.data.GroupData;
import com.caltavia.rmt.db.data.ManageDevice;
import com.caltavia.rmt.stub.UpdateServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Edit list, plug editor (name, location, lock, firmware), icons and removal. Port 80: run under flock. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditDeviceTest {

	/**
	 * A new folder per test, removed by JUnit afterwards, holds the files UpdateServer serves.
	 */
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	@After
	public void stop() throws Exception {
		UpdateServer.stop();
		AppRun.end();
	}

	/**
	 * Takes raw adapter positions. In the edit and remove lists 0 is the first plug; in the home
	 * list 0 is the header and 1 the first plug. The view is built afresh from the adapter, with
	 * none to recycle.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static EditDeviceListActivity editList(DeviceListActivity list) throws Exception {
		// The edit entry is clicked without opening the right menu first; performClick runs the
		// listener whether or not the view is shown.
		list.findViewById(R.id.device_list_edit_layout).performClick();
		return (EditDeviceListActivity) AppRun.next(list, 1000);
	}

	/** Opens the editor of the first plug of the edit list. */
	private static EditDeviceInfoActivity editor(DeviceListActivity list) throws Exception {
		EditDeviceListActivity edit = editList(list);
		// Opens the editor through the row's edit button, not through the row itself.
		row(edit.findViewById(R.id.switch_list_view), 0).findViewById(R.id.edit_img_layout).performClick();
		return (EditDeviceInfoActivity) AppRun.next(edit, 1000);
	}

	private static ManageDevice stored(DeviceListActivity list, String mac) throws Exception {
		return new ManageDeviceDao(list.getHelper()).getDeviceByMac(mac);
	}

	private static boolean saved(EditDeviceInfoActivity editor) throws Exception {
		// Clears earlier toasts so any toast now comes from this save. The wait ends on finishing
		// or on the first toast, and a toast without finishing means the save was refused.
		ShadowToast.reset();
		editor.findViewById(R.id.btn_save_edit).performClick();
		AppRun.waitFor(() -> editor.isFinishing() || ShadowToast.shownToastCount() > 0, 5000);
		return editor.isFinishing();
	}

	@Test
	public void editListPutsOnlinePlugsFirstAndOpensEditor() throws Exception {
		String away = AppRun.plug("Aaa/Hall", 10, true);
		String lamp = AppRun.plug("Bbb/Den", 10, true);
		DeviceListActivity list = AppRun.home(2);
		// Aaa sorts first by name but is offline, so the online Bbb must lead the edit list.
		SimPlug.setOnline(RuntimeEnvironment.getApplication(), away, false);
		EditDeviceListActivity edit = editList(list);
		ListView view = edit.findViewById(R.id.switch_list_view);
		assertEquals("Bbb", text(row(view, 0), R.id.device_name));
		assertEquals("Aaa", text(row(view, 1), R.id.device_name));

		row(view, 0).findViewById(R.id.edit_img_layout).performClick();
		Activity editor = AppRun.next(edit, 1000);
		assertEquals(lamp, text(editor, R.id.mac_address_text_view));
		assertEquals("Den", text(editor, R.id.location_text_view));
		// Opening the editor clears the plug's new mark in the database.
		assertFalse(stored(list, lamp).isNews());
	}

	@Test
	public void renameLocateAndLockReachPlugAndDatabaseButEmptyNameIsRefused() throws Exception {
		String mac = AppRun.plug("Lamp/Hall", 10, true);
		DeviceListActivity list = AppRun.home(1);
		EditDeviceInfoActivity editor = editor(list);
		// Opening the name field and saving straight away gives an empty name. The save is refused
		// with the write-name message, and the plug's name is left untouched.
		editor.findViewById(R.id.edit_device_name).performClick();
		assertFalse(saved(editor));
		assertEquals(editor.getString(R.string.msg_write_name), ShadowToast.getTextOfLatestToast());
		assertEquals("Lamp/Hall", new String(SimPlug.get(mac).name, "UTF-8"));

		editor.<EditText>findViewById(R.id.device_name_edit_text).setText("Desk");
		editor.findViewById(R.id.edit_location_name).performClick();
		editor.<EditText>findViewById(R.id.location_edit_text).setText("Study");
		// The lock button toggles. After two clicks the screen offers to lock, and the third click
		// locks, so an odd count ends locked.
		View lock = editor.findViewById(R.id.lock_btn);
		lock.performClick();
		lock.performClick();
		assertEquals(editor.getString(R.string.lock_appliance), text(editor, R.id.lock_info_text_view));
		lock.performClick();
		assertEquals(editor.getString(R.string.appliance_locked), text(editor, R.id.lock_info_text_view));
		assertTrue(saved(editor));

		// The plug stores name and location joined by a slash, while the database keeps them
		// apart.
		assertEquals("Desk/Study", new String(SimPlug.get(mac).name, "UTF-8"));
		assertEquals(1, SimPlug.get(mac).lock);
		ManageDevice stored = stored(list, mac);
		assertEquals("Desk", stored.getDeviceName());
		assertEquals("Study", stored.getLocation());
		assertEquals(1, stored.getDeviceLock());
	}

	@Test
	public void plugThatDoesNotAnswerShowsErrorsAndKeepsItsData() throws Exception {
		String mac = AppRun.plug("Lamp/Hall", 10, true);
		DeviceListActivity list = AppRun.home(1);
		SimPlug.setOnline(RuntimeEnvironment.getApplication(), mac, false);
		EditDeviceInfoActivity editor = editor(list);
		String timeOut = editor.getString(R.string.err_on_network);
		// A plug that does not answer shows the network error as soon as the editor opens, and no
		// firmware update is offered.
		assertTrue(AppRun.waitFor(() -> timeOut.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(View.GONE, editor.findViewById(R.id.update_view).getVisibility());

		editor.findViewById(R.id.edit_device_name).performClick();
		editor.<EditText>findViewById(R.id.device_name_edit_text).setText("Desk");
		// The save fails with the same error, and the stored name stays Lamp.
		assertFalse(saved(editor));
		assertEquals(timeOut, ShadowToast.getTextOfLatestToast());
		assertEquals("Lamp", stored(list, mac).getDeviceName());
	}

	@Test
	public void firmwareVersionIsShownAndUpdatedToTheServersVersion() throws Exception {
		File soft = server.newFolder("soft");
		// The version page must hold a number; this one does not, so the first update fails.
		Files.writeString(new File(soft, "sp2.html").toPath(), "<html>Service unavailable</html>");
		Files.writeString(new File(soft, "sp2.bin").toPath(), "7");
		UpdateServer.start(server.getRoot().getPath(), 80);
		String mac = AppRun.plug("Lamp/Hall", 10, true);
		DeviceListActivity list = AppRun.home(1);
		EditDeviceInfoActivity editor = editor(list);
		TextView update = editor.findViewById(R.id.update_view);
		// The update button appears only once the editor has read the plug's firmware, shown here
		// as V1.
		assertTrue(AppRun.waitFor(() -> update.getVisibility() == View.VISIBLE, 5000));
		assertEquals("V1", text(editor, R.id.firmware_software_version));

		// a version page that is no number: the update fails and the plug keeps its firmware
		update.performClick();
		assertTrue(AppRun.waitFor(() -> editor.getString(R.string.err_network).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(editor.getString(R.string.update_version), update.getText().toString());
		assertEquals("V1", stored(list, mac).getDeviceFirmware());

		// With a numeric page the update runs: a progress bar shows until the text reaches 100%,
		// then both the screen and the database carry the new version.
		Files.writeString(new File(soft, "sp2.html").toPath(), "7\n");
		update.performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.update_progressbar).getVisibility());
		assertTrue(AppRun.waitFor(() -> "100%".equals(update.getText().toString()), 20000));
		assertEquals(View.GONE, editor.findViewById(R.id.update_progressbar).getVisibility());
		assertEquals("V7", text(editor, R.id.firmware_software_version));
		assertEquals("V7", stored(list, mac).getDeviceFirmware());
	}

	private static boolean shows(ImageView view, int drawable) {
		// Decodes the expected resource and compares the bitmaps with sameAs. Under native
		// graphics mode the bitmaps carry real pixels, so different icons do not match. Returns
		// false when the view holds no BitmapDrawable.
		Bitmap expected = BitmapFactory.decodeResource(view.getResources(), drawable);
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
	}

	@Test
	public void pickedIconIsSavedAndShownInListsAndPlugScreens() throws Exception {
		String mac = AppRun.plug("Lamp/Hall", 10, true);
		DeviceListActivity list = AppRun.home(1);
		EditDeviceInfoActivity editor = editor(list);
		editor.findViewById(R.id.edit_icon_layout).performClick();
		EditDeviceIconActivity icons = (EditDeviceIconActivity) AppRun.next(editor, 1000);
		GridView grid = icons.findViewById(R.id.icon_gridview);
		// Picks the fourth icon of the grid, position 3, passing its view as a real click would.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		icons.findViewById(R.id.select_icon_btn_save).performClick();
		assertTrue(icons.isFinishing());
		// The choice is saved as a file named by the MAC plus title.png under
		// Settings.DEVICE_ICON_PATH.
		assertTrue(new File(Settings.DEVICE_ICON_PATH, mac + "title.png").isFile());

		// Resumes the editor by hand, as on return from the picker, so it shows the new icon.
		new Instrumentation().callActivityOnResume(editor);
		assertTrue(shows(editor.findViewById(R.id.select_icon_img), R.drawable.caltavia_ego_appliance_icons_desklamp));
		AppRun.screenshot(editor, "edit-device-icon");
		ListView view = list.findViewById(R.id.switch_list_view);
		// Row 1 of the home list is the first plug, after the header. The info screen shows the
		// title version of the same icon.
		assertTrue(shows(row(view, 1).findViewById(R.id.device_icon), R.drawable.caltavia_ego_appliance_icons_desklamp));
		view.performItemClick(null, 1, 0);
		Activity info = AppRun.next(list, 10000);
		assertTrue(shows(info.findViewById(R.id.title_img), R.drawable.title_caltavia_ego_appliance_icons_desklamp));
	}

	@Test
	public void removedPlugsLeaveListDatabaseNetworkAndGroups() throws Exception {
		String lamp = AppRun.plug("Lamp/Hall", 10, true);
		String fan = AppRun.plug("Fan/Den", 10, true);
		String tv = AppRun.plug("Tv/Den", 10, true);
		DeviceListActivity list = AppRun.home(3);
		GroupDataDao groups = new GroupDataDao(list.getHelper());
		GroupContentDataDao members = new GroupContentDataDao(list.getHelper());
		// Groups 1 and 2 hold the Lamp and group 3 the Fan, and group 1 also holds the Tv.
		// Removing Lamp and Fan must therefore empty and drop groups 2 and 3 but keep group 1.
		for (long id = 1; id <= 3; id++) {
			GroupData group = new GroupData();
			group.setId(id);
			group.setName("G" + id);
			groups.create(group);
			GroupContentData member = new GroupContentData();
			member.setGroupId(id);
			member.setDeviceMac(id == 3 ? fan : lamp);
			members.create(member);
		}
		GroupContentData kept = new GroupContentData();
		kept.setGroupId(1);
		kept.setDeviceMac(tv);
		members.create(kept);

		list.findViewById(R.id.device_list_remove_layout).performClick();
		Activity remove = AppRun.next(list, 1000);
		ListView view = remove.findViewById(R.id.switch_list_view);
		// Marks every row but the Tv's, so the order of the remove list is not assumed.
		for (int i = 0; i < 3; i++) {
			View row = row(view, i);
			if (!text(row, R.id.device_name).equals("Tv")) {
				row.findViewById(R.id.remove_device_layout).performClick();
			}
		}
		remove.findViewById(R.id.btn_delete).performClick();
		// The first delete only asks; the dialog's own delete button confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		assertTrue(AppRun.waitFor(remove::isFinishing, 5000));

		// The remove screen's adapter is left with the Tv's row, and the home list with one plug
		// after its header.
		assertTrue(AppRun.waitFor(() -> view.getAdapter().getCount() == 1, 1000));
		ListView home = list.findViewById(R.id.switch_list_view);
		assertTrue(AppRun.waitFor(() -> home.getAdapter().getCount() - home.getHeaderViewsCount() == 1, 5000));
		// Each removed plug is gone from the database and from its groups, and its net state
		// becomes 3. Its name on the plug is reset to the app's device_name string.
		for (String mac : new String[] { lamp, fan }) {
			assertNull(stored(list, mac));
			assertEquals(3, CaltaviaApplication.mBlNetworkUnit.getDeviceNetState(mac));
			assertEquals(remove.getString(R.string.device_name), new String(SimPlug.get(mac).name, "UTF-8"));
			assertEquals(0, members.queryGroupContentSizeByDeviceMac(mac));
		}
		// Only the Tv stays in the static device list, and only group 1 is left, still holding the
		// Tv.
		assertEquals(1, CaltaviaApplication.allDeviceList.size());
		assertEquals(1, groups.countOf());
		assertEquals(tv, members.queryGroupContentByGroupId(1).get(0).getDeviceMac());
	}
}
