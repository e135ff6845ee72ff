/*
 * Tests the FAQ, support and firmware-update screens reached from settings. fromSettings opens the
 * home screen with a given number of plugs, then opens settings, taps one row and returns the
 * screen that row starts. The firmware tests serve a temporary folder through UpdateServer on port
 * 80 and talk to plugs simulated by SimPlug, reading each plug's version back through the plug
 * codec. tearDown stops the server and clears the plug properties, which are process-wide.
 */
package com.caltavia.rmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkdataparse.SimPlug;

import com.caltavia.rmt.activity.FAQActivity;
import com.caltavia.rmt.activity.HighUpdateActivity;
import com.caltavia.rmt.common.CommonUnit;
import com.caltavia.rmt.db.DatabaseHelper;
import com.caltavia.rmt.db.dao.ManageDeviceDao;
import com.caltavia.rmt.stub.UpdateServer;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() throws Exception {
		UpdateServer.stop();
		System.clearProperty("rmt.plugs");
		System.clearProperty("rmt.plugs.firmware");
		AppRun.end();
	}

	static Activity fromSettings(int plugs, int row) throws Exception {
		Activity settings = SettingsTest.open(AppRun.home(plugs));
		settings.findViewById(row).performClick();
		return AppRun.next(settings, 2000);
	}

	@Test
	public void faqQuestionsOpenAndCloseTheirAnswers() throws Exception {
		Activity faq = fromSettings(0, R.id.faqs);
		assertEquals(FAQActivity.class, faq.getClass());
		String p = faq.getPackageName();
		// For each of the seven questions, tapping it must show its own answer and hide the six
		// others; the ids are looked up by their faq_n names.
		for (int n = 1; n <= 7; n++) {
			faq.findViewById(faq.getResources().getIdentifier("faq_" + n + "_layout", "id", p)).performClick();
			for (int m = 1; m <= 7; m++) {
				View answer = faq.findViewById(faq.getResources().getIdentifier("faq_" + m + "_answer", "id", p));
				assertEquals(m == n ? View.VISIBLE : View.GONE, answer.getVisibility());
			}
		}
		// The loop leaves answer 7 open, so tapping its question again must close it.
		faq.findViewById(R.id.faq_7_layout).performClick();
		assertEquals(View.GONE, faq.findViewById(R.id.faq_7_answer).getVisibility());
	}

	/** Lets a second pass, so the layout and a smooth scroll run to their end, and draws the screen. */
	private static void settle(Activity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The bitmap is only a surface to draw on, and nothing is read back from it.
		a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
	}

	@Test
	@Config(qualifiers = "land")
	public void faqScrollsATappedQuestionToTheTopOfTheList() throws Exception {
		Activity faq = fromSettings(0, R.id.faqs);
		ScrollView scroll = faq.findViewById(R.id.faq_scrollview);
		View third = faq.findViewById(R.id.faq_3_layout);
		// Opening the last answer first makes the list long enough below question 3 for that
		// question to reach the top.
		faq.findViewById(R.id.faq_7_layout).performClick();
		settle(faq);
		scroll.scrollTo(0, 60);// the user scrolls partway
		third.performClick();
		settle(faq);
		assertEquals(View.VISIBLE, faq.findViewById(R.id.faq_3_answer).getVisibility());
		// A scroll offset equal to the question's top means the question sits at the very top of
		// the list's view.
		assertEquals(third.getTop(), scroll.getScrollY());
	}

	@Test
	public void supportShowsVersionAndOpensMailAndWebsite() throws Exception {
		Activity support = fromSettings(0, R.id.support);
		assertEquals("V" + CommonUnit.getVersionName(support), SettingsTest.text(support, R.id.app_version));
		support.findViewById(R.id.report_issue_layout).performClick();
		Intent mail = shadowOf(support).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@vendor.example", mail.getDataString());
		support.findViewById(R.id.website_layout).performClick();
		Intent web = shadowOf(support).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://" + support.getString(R.string.caltavia_website), web.getDataString());
	}

	@Test
	public void supportUpdatesTheFirmwareOfEveryPlug() throws Exception {
		File soft = folder.newFolder("soft");
		// sp2.html holds the offered version 9, and sp2.bin is the image served next to it.
		Files.write(new File(soft, "sp2.html").toPath(), "9\n".getBytes());
		Files.write(new File(soft, "sp2.bin").toPath(), "9".getBytes());
		UpdateServer.start(folder.getRoot().getPath(), 80);
		File plugs = folder.newFile("plugs");
		// One plug per line, with fields split by '|'; the three lines match the three plugs
		// fromSettings asks for.
		Files.write(plugs.toPath(), "020000000031|Lamp/Kitchen|60||3\n020000000032|Fan/Hall|40||5\n020000000033|Heater/Hall|900||4".getBytes());
		System.setProperty("rmt.plugs", plugs.getPath());
		System.setProperty("rmt.plugs.firmware", "http://firmware.example/soft/");
		Activity support = fromSettings(3, R.id.support);
		// The third plug is taken offline, so only the first two are expected to reach version 9.
		SimPlug.setOnline(support, "020000000033", false);
		support.findViewById(R.id.update_firmware_layout).performClick();
		assertEquals(View.VISIBLE, support.findViewById(R.id.update_progressbar).getVisibility());
		// The progress bar shows while the update runs, and the finish view replacing it marks the
		// end of the run.
		assertTrue(AppRun.waitFor(() -> support.findViewById(R.id.update_finish).getVisibility() == View.VISIBLE, 30000));
		assertEquals(View.GONE, support.findViewById(R.id.update_progressbar).getVisibility());
		assertEquals(9, firmware("020000000031"));
		assertEquals(9, firmware("020000000032"));
	}

	/** The firmware version that the plug reports. */
	private static int firmware(String mac) {
		BLNetworkDataParse parse = BLNetworkDataParse.getInstance();
		// Sends a version request frame to the simulated plug and parses its reply; localVersion
		// is the firmware the plug now runs.
		return parse.v2DeviceVersionParse(SimPlug.get(mac).handle(parse.v2GetDeviceVersionInfo())).localVersion;
	}

	@Test
	public void highUpdateForceUpdatesTheCurrentPlugFromAUrl() throws Exception {
		File soft = folder.newFolder("soft");
		Files.write(new File(soft, "version.html").toPath(), "30\n".getBytes());
		Files.write(new File(soft, "sp2.bin").toPath(), " 30\n".getBytes());
		UpdateServer.start(folder.getRoot().getPath(), 80);
		String mac = AppRun.plug("Lamp/Kitchen", 60, true);
		Activity list = AppRun.home(1);
		// Opens the plug so it becomes the current one that the high update screen acts on.
		SettingsTest.openPlug(list);
		Activity high = AppRun.start(new Intent(list, HighUpdateActivity.class));
		EditText url = high.findViewById(R.id.urltext_edit);
		url.setText("http://firmware.example/soft/sp2.txt");
		high.findViewById(R.id.btn_update).performClick();
		// The .txt URL is refused with this toast, while the .bin URL below is accepted.
		assertEquals("URL格式错误，请重新输入", ShadowToast.getTextOfLatestToast());
		url.setText("http://firmware.example/soft/sp2.bin");
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));// past the button's double-tap guard
		high.findViewById(R.id.btn_update).performClick();
		// Taken right after the tap, the latest dialog is the update's progress, and it closes
		// when the update ends.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(AppRun.waitFor(() -> !progress.isShowing(), 40000));
		assertEquals(high.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
		DatabaseHelper db = OpenHelperManager.getHelper(high, DatabaseHelper.class);
		assertEquals("V30", new ManageDeviceDao(db).getDeviceByMac(mac).getDeviceFirmware());
		// Balances the getHelper call above.
		OpenHelperManager.releaseHelper();
	}
}
