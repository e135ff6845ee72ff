/*
 * Launches the app through AppRun and checks which screen each step starts, saving a screenshot at
 * each step; the native graphics mode lets those screenshots hold real pixels. The loading
 * screen's timer, its two buttons and the state stored through AppStartUnit decide the path, and
 * end() closes the app after each test.
 */
package com.caltavia.rmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.caltavia.rmt.activity.AddDeviceActivity;
import com.caltavia.rmt.activity.DeviceListActivity;
import com.caltavia.rmt.activity.GuideActivity;
import com.caltavia.rmt.activity.LoadingActivity;
import com.caltavia.rmt.common.AppStartUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher opens the loading screen, which after its timer opens the device list;
 * a first run goes on to the add screen. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@After
	public void end() throws Exception {
		AppRun.end();
	}

	@Test
	public void launcherShowsLoadingThenDeviceListAndFirstRunGoesToAddScreen() throws Exception {
		Activity loading = AppRun.launch();
		assertEquals(LoadingActivity.class, loading.getClass());
		AppRun.screenshot(loading, "1-loading");

		Activity list = AppRun.next(loading, 5000);
		assertEquals(DeviceListActivity.class, list.getClass());
		AppRun.screenshot(list, "2-device-list");

		// On a first run the device list moves on to the add screen by itself, with no tap.
		Activity add = AppRun.next(list, 2000);
		assertEquals(AddDeviceActivity.class, add.getClass());
		AppRun.screenshot(add, "3-add-device");
	}

	@Test
	public void secondStartStaysOnTheDeviceList() throws Exception {
		Activity first = AppRun.next(AppRun.launch(), 5000);
		// Takes the first run's add-screen intent, so the check at the end sees only what the
		// second start opened.
		shadowOf(first).getNextStartedActivity();
		Activity second = AppRun.next(AppRun.launch(), 5000);
		assertEquals(DeviceListActivity.class, second.getClass());
		// Null means the second start stayed on the list, because the add screen follows only a
		// first run.
		assertEquals(null, shadowOf(second).getNextStartedActivity());
	}

	/** Whether the loading screen's timer starts another screen within 3 s (it is due 2 s after the start). */
	static boolean timerStartsAScreen(Activity loading) throws InterruptedException {
		// peek leaves the intent queued, unlike get.
		return AppRun.waitFor(() -> shadowOf(loading).peekNextStartedActivity() != null, 3000);
	}

	@Test
	public void getStartedOpensTheDeviceListOnce() throws Exception {
		new AppStartUnit(RuntimeEnvironment.getApplication()).putLoadFirst();
		Activity loading = AppRun.launch();
		loading.findViewById(R.id.btn_get_started).performClick();
		assertEquals(DeviceListActivity.class, AppRun.next(loading, 1000).getClass());
		// The button's own start must also cancel the timer, or a second screen would open after
		// it.
		assertFalse(timerStartsAScreen(loading));
	}

	@Test
	public void tourOpensFromTheLoadingScreenAndSwipes() throws Exception {
		Activity loading = AppRun.launch();
		loading.findViewById(R.id.btn_take_the_tour).performClick();
		Activity guide = AppRun.next(loading, 1000);
		assertEquals(GuideActivity.class, guide.getClass());
		android.support.v4.view.ViewPager pager = guide.findViewById(R.id.guide_image);
		pager.setCurrentItem(2);
		AppRun.idle();
		assertEquals(2, pager.getCurrentItem());
		AppRun.screenshot(guide, "guide");
		// The third page (index 2) is the one that shows get_started.
		assertTrue(guide.findViewById(R.id.get_started).getVisibility() == View.VISIBLE);
		assertFalse(timerStartsAScreen(loading));
	}
}
