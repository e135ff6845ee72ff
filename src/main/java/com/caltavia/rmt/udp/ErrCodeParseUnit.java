/*
 * Turns a ResultCode error value into a localized message from the app's string resources. Any
 * code without its own case gets a generic error text.
 */
package com.caltavia.rmt.udp;

import android.content.Context;

import com.caltavia.rmt.R;

public class ErrCodeParseUnit {

	public static String parser(Context context, int errCode) {
		String errStr = "";
		// SUCCESS (0), STRUCT_FAIL, DEVICE_FULL and any unknown value all fall to the default
		// branch.
		switch (errCode) {
		// A timeout shows the general network error text, not a message that names the timeout.
		case ResultCode.TIME_OUT:
			errStr = context.getString(R.string.err_on_network);
			break;
		case ResultCode.AUTH_FAIL:
			errStr = context.getString(R.string.err_auth_fail);
			break;
		case ResultCode.NOT_AUTH:
			errStr = context.getString(R.string.err_not_auth);
			break;
		case ResultCode.NOT_ACCESS:
			errStr = context.getString(R.string.err_not_access);
			break;
		case ResultCode.NOT_SUPPORT:
			errStr = context.getString(R.string.err_not_support);
			break;
		case ResultCode.DEVICE_RESET:
			errStr = context.getString(R.string.device_reset);
			break;

		case ResultCode.NO_MEMORY:
			errStr = context.getString(R.string.err_no_memory);
			break;

		case ResultCode.NOT_INIT:
			errStr = context.getString(R.string.err_not_init);
			break;
		case ResultCode.NOT_EXIST:
			errStr = context.getString(R.string.err_not_exist);
			break;
		case ResultCode.NETWORK_PAUSE:
			errStr = context.getString(R.string.err_not_network_pause);
			break;
		default:
			errStr = context.getString(R.string.err_default);
			break;
		}
		return errStr;
	}

}
