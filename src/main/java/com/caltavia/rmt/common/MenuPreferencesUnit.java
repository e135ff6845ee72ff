/*
 * The preferences live in a static field shared by every caller. init uses the application context
 * so the static reference holds no screen, and a repeated init just points at the same file again.
 */
package com.caltavia.rmt.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The energy menu position chosen last. Before init it reads 0 and does not save.
 */
public class MenuPreferencesUnit {

	private static final String ENERGY_MENU_POSITION = "energy_menu_position";
	private static SharedPreferences sMenuPreferences;

	public static void init(Context context) {
		sMenuPreferences = context.getApplicationContext().getSharedPreferences("menu_preferences_file", Context.MODE_PRIVATE);
	}

	public static int getEnergyMenuPosition() {
		if (sMenuPreferences == null) {
			return 0;
		}
		// 0 also when nothing has been saved yet.
		return sMenuPreferences.getInt(ENERGY_MENU_POSITION, 0);
	}

	public static void putEnergyMenuPosition(int position) {
		if (sMenuPreferences != null) {
			SharedPreferences.Editor editor = sMenuPreferences.edit();
			editor.putInt(ENERGY_MENU_POSITION, position);
			editor.commit();
		}
	}
}
