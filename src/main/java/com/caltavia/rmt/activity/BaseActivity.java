/*
 * Base screen class that ties each screen's lifetime to shared state. On create it caches the
 * application and adds itself to the application's mActivityList; on destroy it removes itself and
 * releases the database helper if one was taken. getHelper opens the helper lazily through
 * OpenHelperManager, so a screen that used the database holds exactly one reference until
 * onDestroy.
 */
package com.caltavia.rmt.activity;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Base of every screen. An ActivityGroup, so a screen can embed others through
 * getLocalActivityManager(). Each screen registers in the application's activity list while it
 * lives, and the database helper is taken on first use and released when the screen is destroyed.
 */
public class BaseActivity extends ActivityGroup {

	protected CaltaviaApplication mApplication;

	private DatabaseHelper mDatabaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (CaltaviaApplication) getApplication();
		// Added after super.onCreate and paired with the remove in onDestroy, so each screen is in
		// the list only while it lives.
		mApplication.mActivityList.add(this);
	}

	/**
	 * Also called from worker threads, hence synchronized: one helper reference per screen.
	 */
	public synchronized DatabaseHelper getHelper() {
		if (mDatabaseHelper == null) {
			// Only the first call per screen acquires a helper; later calls return the cached one.
			mDatabaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return mDatabaseHelper;
	}

	public void back() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mApplication.mActivityList.remove(this);
		// Same lock as getHelper, so a worker thread cannot acquire a helper while this one is
		// being released.
		synchronized (this) {
			if (mDatabaseHelper != null) {
				// One release per acquire; clearing the field keeps a second pass from releasing
				// again.
				OpenHelperManager.releaseHelper();
				mDatabaseHelper = null;
			}
		}
	}
}
