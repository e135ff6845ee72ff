/*
 * Tests the app's self-update, the firmware notice and the server time. Each test writes files
 * into a temporary folder that UpdateServer serves on port 80. offer writes the update description
 * and the apk body, and signDownloadWith sets the signatures the package manager reports for the
 * installed app and for the downloaded file. Tests either open the home screen, which runs the
 * checks, or drive updateApk, stopUpdate and mUpdateTask directly.
 */
package com.caltavia.rmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.caltavia.rmt.common.CheckSerDataUnit;
import com.caltavia.rmt.common.SettingUnit;
import com.caltavia.rmt.common.Settings;
import com.caltavia.rmt.stub.UpdateServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** App update, firmware notice and server time against the update server stand-in (port 80: run under flock). */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The url placed in the offer; its path matches the rmt.apk file that offer writes.
	 */
	private static final String APK = "http://cloud.vendor.example/soft/app/rmt.apk";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private final CaltaviaApplication app = (CaltaviaApplication) RuntimeEnvironment.getApplication();

	@After
	public void stopServer() throws Exception {
		UpdateServer.stop();
		System.clearProperty("rmt.clock.offset");
		AppRun.end();
	}

	private void serve(String path, String text) throws IOException {
		File file = new File(dir.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	private void offer(int version) throws IOException {
		// The updates text becomes the dialog message. offer(9) is expected to prompt the user,
		// while offer(8) in the last test is not.
		serve("soft/app/update.apk", "{\"version\":" + version + ",\"updates\":\"New app\",\"url\":\"" + APK + "\"}");
		serve("soft/app/rmt.apk", "apk");
	}

	/** This app is signed with "0a"; the platform reads the downloaded file as this package signed with sig. */
	private File signDownloadWith(String sig) {
		PackageManager pm = app.getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("0a")};
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] {new Signature(sig)};
		File apk = new File(Settings.TEMP_PATH, "update.apk");
		// getPackageArchiveInfo on the download path now returns archive, and the app compares its
		// signature with the installed one: "0a" matches, "0b" does not.
		shadowOf(pm).setPackageArchiveInfo(apk.getPath(), archive);
		return apk;
	}

	@Test
	public void newerAppIsAskedDownloadedAndInstalled() throws Exception {
		offer(9);
		File apk = signDownloadWith("0a");
		UpdateServer.start(dir.getRoot().getPath(), 80);
		AppRun.home(0);
		assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals("New app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// If the app calls System.exit after starting the install, this turns the call into a
		// SecurityException caught below instead of ending the test JVM. Every other permission
		// check passes.
		SecurityManager exitTrap = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		};
		System.setSecurityManager(exitTrap);
		try {
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Just waits 10 s for the download, unless the exit trap fires first.
			AppRun.waitFor(() -> false, 10000);
		} catch (SecurityException exit) {
		} finally {
			// Removed in finally, so the trap never outlives this test.
			System.setSecurityManager(null);
		}
		Intent install = shadowOf(app).getNextStartedActivity();
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("apk", new String(Files.readAllBytes(apk.toPath())));
		// No notifications left means the download notice was removed once the download finished.
		assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void downloadNotSignedAsThisAppIsDeletedAndNotInstalled() throws Exception {
		offer(9);
		File apk = signDownloadWith("0b");
		UpdateServer.start(dir.getRoot().getPath(), 80);
		app.updateApk(APK);
		assertNull(app.mUpdateTask.get(10, TimeUnit.SECONDS));
		AppRun.idle();
		assertFalse(apk.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void stopEndsADownload() throws Exception {
		NotificationManager notifications = app.getSystemService(NotificationManager.class);
		// Port 0 picks a free port, and accept gives up after 10 s, which fails the test.
		try (ServerSocket server = new ServerSocket(0)) {
			server.setSoTimeout(10000);
			// Removes any earlier download, so the check at the end proves this download left no
			// file.
			new File(Settings.TEMP_PATH, "update.apk").delete();
			app.updateApk("http://cloud.vendor.example:" + server.getLocalPort() + "/rmt.apk");
			assertEquals(app.getString(R.string.update_title, 0), shadowOf(notifications).getNotification(1).tickerText);
			Socket slow = server.accept();
			// Announces 100000 bytes but sends one byte every 20 ms, so the download is still
			// running when it is stopped. The write that fails after close ends this thread.
			new Thread(() -> {
				try {
					slow.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes());
					while (true) {
						slow.getOutputStream().write('a');
						Thread.sleep(20);
					}
				} catch (Exception end) {
				}
			}).start();
			File temp = new File(Settings.TEMP_PATH, "update.apk.tmp");
			// Waits for the partial file to get bytes, so the stop lands mid-download.
			assertTrue(AppRun.waitFor(() -> temp.length() > 0, 10000));
			// Kept before stopUpdate, so the test can still wait on the task.
			CaltaviaApplication.UpdateTask task = app.mUpdateTask;
			app.stopUpdate();
			assertNull(task.get(5, TimeUnit.SECONDS));
			assertEquals(0, shadowOf(notifications).size());
			assertFalse(new File(Settings.TEMP_PATH, "update.apk").exists());
			slow.close();
		}
	}

	@Test
	public void newerFirmwareNoticeShowsOnce() throws Exception {
		serve("soft/sp2.html", "31\n");
		UpdateServer.start(dir.getRoot().getPath(), 80);
		AppRun.home(0);
		assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals(app.getString(R.string.update_firmware, 31),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The offered version is stored, and the second home screen below sees it and asks
		// nothing.
		assertEquals(31, new SettingUnit(app).getDeviceRemoteVersion());
		// Clears the first dialog, so null below means no dialog was shown again.
		ShadowAlertDialog.reset();
		AppRun.home(0);
		AppRun.afterTasks();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void serverTimeSetsTheTimeDifference() throws Exception {
		System.setProperty("rmt.clock.offset", "3600000");
		UpdateServer.start(dir.getRoot().getPath(), 80);
		AppRun.launch();
		// The check allows 2 s either side of one hour, which leaves room for the request's own
		// delay.
		assertTrue(AppRun.waitFor(() -> Math.abs(CaltaviaApplication.mTimeDiff - 3600000) < 2000, 10000));
	}

	@Test
	public void noServerSameVersionOrAPageThatIsNoNumberAsksNothing() throws Exception {
		AppRun.home(0);
		AppRun.afterTasks();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With no server running, the time check leaves mTimeDiff at 0.
		new CheckSerDataUnit(app).getSerDateDiff();
		assertEquals(0, CaltaviaApplication.mTimeDiff);
		offer(8);
		// A firmware page that is not a number must not raise a notice.
		serve("soft/sp2.html", "<html>Not found</html>");
		UpdateServer.start(dir.getRoot().getPath(), 80);
		AppRun.home(0);
		AppRun.afterTasks();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
