/*
 * Test helpers that run the app under Robolectric like a real launch and then tear it down. launch
 * resets the application's static state after end, resolves the manifest's launcher activity and
 * builds it through setup. next and start then follow each activity that another one starts.
 * waitFor is the one waiting loop: it idles the main looper and sleeps in real time, so background
 * threads such as the plug network's and AsyncTask's can progress. end must run after each test,
 * before the next launch reuses the static state.
 */
package com.caltavia.rmt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.com.broadlink.blnetworkdataparse.SimPlug;
import cn.com.broadlink.blnetworkunit.BLNetworkUnit;

import com.caltavia.rmt.activity.DeviceListActivity;
import com.caltavia.rmt.common.AppStartUnit;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Runs the app as the launcher would: starts the launcher activity of the manifest, then each
 * activity that the app itself starts, and saves what each screen shows.
 */
public class AppRun {

	/** Adds a plug to the stand-in network: on (drawing watts for the last hour) or off. */
	public static String plug(String name, int watts, boolean on) {
		// The last argument is when the plug went on, one hour before now, or 0 for off;
		// CommonUnitTest passes the returned string to later calls as the plug's MAC.
		return SimPlug.add(RuntimeEnvironment.getApplication(), name, watts, on ? System.currentTimeMillis() - 3600000L : 0);
	}

	/**
	 * Starts the app as a new process would (its static state cleared), past the first run, and
	 * returns the device list once it shows the given number of plugs.
	 */
	public static DeviceListActivity home(int plugs) throws Exception {
		new AppStartUnit(RuntimeEnvironment.getApplication()).putLoadFirst();
		// The launcher activity is expected to start the device list within 5 s; any other
		// activity makes the cast fail.
		DeviceListActivity list = (DeviceListActivity) next(launch(), 5000);
		ListView view = list.findViewById(R.id.switch_list_view);
		// The result is not checked, so the list is returned even if fewer plugs show after 10 s.
		waitFor(() -> view.getAdapter().getCount() - view.getHeaderViewsCount() >= plugs, 10000);
		return list;
	}

	/**
	 * Ends what a run of the app left going, as the end of its process would: the screens' timers
	 * (stopped in their onPause), the plug probe, the queued tasks and the list refresh that a task
	 * ending restarts; then the database helper is let go. Left running, such work reaches a later
	 * run's crash handler, which ends the test JVM. Every test class calls it after each test.
	 */
	public static void end() throws Exception {
		CaltaviaApplication app = (CaltaviaApplication) RuntimeEnvironment.getApplication();
		// Walks a copy, so onPause may change the live list without disturbing the loop.
		for (Activity a : new ArrayList<Activity>(app.mActivityList)) {
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		}
		if (CaltaviaApplication.mBlNetworkUnit != null) {
			CaltaviaApplication.mBlNetworkUnit.networkDestory();
		}
		// Waits for every thread whose class name starts with the network unit's class name, which
		// takes in its nested thread classes, to end after networkDestory.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(BLNetworkUnit.class.getName())), 5000);
		// Two passes: the first lets the queued tasks end, and since a task ending can restart the
		// list refresh, the second pass stops it and drains the queue again.
		for (int k = 0; k < 2; k++) {
			for (Activity a : app.mActivityList) {
				if (a instanceof DeviceListActivity) {
					((DeviceListActivity) a).stopRefreshTimer();
				}
			}
			AtomicBoolean done = new AtomicBoolean();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));// after the tasks queued before it
			// SERIAL_EXECUTOR runs tasks one at a time in order, so the flag is set only after
			// every earlier task; idle then delivers their results on the main thread.
			waitFor(done::get, 30000);
			idle();
		}
		// Drops the shared database helper so the next run opens its own.
		OpenHelperManager.setHelper(null);
	}

	/** Holds the app's background tasks, which run one at a time, until the latch is counted down (30 s at most). */
	public static CountDownLatch holdTasks() {
		CountDownLatch gate = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				// The held task blocks the serial queue, so every task queued after it waits; an
				// interrupt or the 30 s limit also releases them.
				gate.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		return gate;
	}

	/** Waits until every AsyncTask queued so far has ended and posted its result. */
	public static void afterTasks() throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		// Fails the test rather than going on with tasks still pending.
		if (!waitFor(done::get, 20000)) {
			throw new AssertionError("the queued tasks did not end");
		}
		idle();
	}

	/** Starts the activity that the manifest names as MAIN/LAUNCHER, in a fresh process state. */
	public static Activity launch() throws Exception {
		end();
		// Static fields outlive the activities within one JVM, so they are set back to the empty
		// state a new process starts with.
		CaltaviaApplication.allDeviceList.clear();
		CaltaviaApplication.mGroupDeviceList.clear();
		CaltaviaApplication.mBlNetworkUnit = null;
		CaltaviaApplication.mControlDevice = null;
		CaltaviaApplication.mTimeDiff = 0;
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Finds the activity declared with MAIN and LAUNCHER in this package; the explicit class
		// name then lets start load it.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		return start(main.setClassName(info.activityInfo.packageName, info.activityInfo.name));
	}

	/** Starts the activity that an intent names, through its whole start-up. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		// The intent must name a component; its class is loaded by name to build the activity.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, post-create and resume and makes the activity visible; idle
		// then runs what those steps posted.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Waits (bounded) for the activity to start another one, and starts that one. */
	public static Activity next(Activity from, long timeoutMs) throws Exception {
		Intent[] started = new Intent[1];
		// The array carries the intent out of the lambda; getNextStartedActivity takes it off the
		// queue, so each started intent is followed only once.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMs);
		// null when nothing started in time.
		return started[0] == null ? null : start(started[0]);
	}

	/** Runs the main looper and waits until the condition holds or the time is up. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// The looper runs before the first check, so even a timeout of 0 checks once after the
			// posted work.
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// A real sleep lets other threads run; the looper clock is not moved.
			Thread.sleep(50);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves the activity's window as target/screens/NAME.png and says which activity shows. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A window not yet laid out has size 0, so 480 by 800 is used instead.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens if it is missing before writing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("showing: " + activity.getClass().getName() + " -> " + file);
		return file;
	}
}
