/*
 * Hosts child activities inside a ViewFlipper through the LocalActivityManager. On creation it
 * restores the last saved menu position and switches to it; position 0, the device list, is the
 * only one mapped, so any other saved position leaves the body empty. Tapping the home layout
 * switches to position 0 unless it is already selected. Each switch records the position, swaps
 * the child's window into the flipper, hides the keyboard and saves the position again.
 */
package com.caltavia.rmt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.caltavia.rmt.R;
import com.caltavia.rmt.common.MenuPreferencesUnit;

public class MenuActivity extends BaseActivity {
	private LinearLayout mMenuSwitchHomeLayout;
	private ViewFlipper mBody;
	/**
	 * -1 means nothing is shown yet, so the first switch to 0 always goes ahead.
	 */
	private int mSelectedMenu = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.menu_layout);
		findView();
		setListener();
		MenuPreferencesUnit.init(this);
		toMenuActivity(MenuPreferencesUnit.getEnergyMenuPosition());
	}

	private void findView() {
		mBody = (ViewFlipper) findViewById(R.id.body);
		mMenuSwitchHomeLayout = (LinearLayout) findViewById(R.id.menu_switch_home_layout);
	}

	private void setListener() {
		mMenuSwitchHomeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSelectedMenu != 0) {
					toMenuActivity(0);
				}
			}
		});
	}

	private void toMenuActivity(int selectMenu) {
		Intent intent = new Intent();
		switch (selectMenu) {
		case 0:
			intent.setClass(this, DeviceListActivity.class);
			switchActivity(intent, selectMenu);
			break;

		default:
			break;
		}
	}

	public void switchActivity(Intent intent, int selectMenu) {
		if (mSelectedMenu != selectMenu) {
			mSelectedMenu = selectMenu;
			setSelectedMenu(selectMenu);
		}
		// The position string, e.g. "0", is the child's id in the LocalActivityManager, so repeat
		// switches to one menu address the same child.
		View view = getLocalActivityManager().startActivity(String.valueOf(mSelectedMenu), intent).getDecorView();
		// Old content is removed first so the flipper holds a single child, which showNext then
		// displays.
		mBody.removeAllViews();
		mBody.addView(view);
		mBody.showNext();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        
		// save energy menu position
		MenuPreferencesUnit.putEnergyMenuPosition(mSelectedMenu);
	}
	
	private void setSelectedMenu(int selectMenu) {
	}
}
