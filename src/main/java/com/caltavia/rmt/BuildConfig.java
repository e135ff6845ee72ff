package com.caltavia.rmt;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
