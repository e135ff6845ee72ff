/*
 * Saves and reads the chosen sort-menu id in a private preferences file, returning 2 when nothing
 * has been saved yet.
 */
package com.caltavia.rmt.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SwitchSortSelectedUnit {

	private SharedPreferences SortSelected;
	
	public SwitchSortSelectedUnit(Context context) {
		SortSelected = context.getSharedPreferences("sort_selected_file", Context.MODE_PRIVATE);
	}

	public int getSwitchSortSelectedMenu() {
		return SortSelected.getInt("sort_selected", 2);
	}

	public void putSwitchSortSelectedMenu(int sortMenuId) {
		SharedPreferences.Editor editor = SortSelected.edit();
		editor.putInt("sort_selected", sortMenuId);
		// commit() writes synchronously, so the value is stored before the method returns.
		editor.commit();
	}
}
