/*
 * Keeps the app lock's on/off flag and its password in a private preferences file. Until they are
 * set, the flag reads false and the password reads null.
 */
package com.caltavia.rmt.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoUnit {

	private static final String PASSWORD= "password";
	private static final String PASSWORD_ENABLE= "password_enable";
	private SharedPreferences mPasswordLock;
	
	public UserInfoUnit(Context context) {
		mPasswordLock = context.getSharedPreferences("passwordLock", Context.MODE_PRIVATE);
	}

	public void setAppPasswordLockEnable(boolean enable) {
		SharedPreferences.Editor editor = mPasswordLock.edit();
		editor.putBoolean(PASSWORD_ENABLE, enable);
		editor.commit();
	}
	
	public boolean appLockEnable(){
		return mPasswordLock.getBoolean(PASSWORD_ENABLE, false);
	}
	
	/**
	 * The password string is stored exactly as passed.
	 */
	public void putAppPasswordLock(String passWord) {
		SharedPreferences.Editor editor = mPasswordLock.edit();
		editor.putString(PASSWORD, passWord);
		editor.commit();
	}

	/**
	 * Returns null when no password has been stored, so callers must check for null before
	 * comparing.
	 */
	public String getAppLockPassword() {
		return mPasswordLock.getString(PASSWORD, null);
	}
}
