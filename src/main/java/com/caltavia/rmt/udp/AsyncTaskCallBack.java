/*
 * Hooks that a background send task calls just before sending and again with its send result.
 */
package com.caltavia.rmt.udp;

import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

public interface AsyncTaskCallBack {

	void onPreExecute();

	void onPostExecute(SendDataResultInfo resultData);
}
