/*
 * Robolectric shadow for SdkSandboxActivityAuthority at SDK 34 and up; isSdkSandboxActivityIntent
 * always returns false.
 */
package com.caltavia.rmt;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Lets LocalActivityManager start embedded activities under Robolectric at SDK 35, where the
 * framework hands this check a null context.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// The context is never used, so a null one does no harm.
		return false;
	}
}
