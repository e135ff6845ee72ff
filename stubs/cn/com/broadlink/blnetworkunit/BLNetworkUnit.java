// Stand-in for the plug SDK (written from how the app calls it): the network unit. It talks to the
// simulated plugs of SimPlug (see there for the settings and the test hooks). A plug answers only
// once it has been added; an offline plug times out after a short wait. While probing, each online
// plug is reported once per probeRestart on a background thread, and a plug that joins later on
// the next round.
package cn.com.broadlink.blnetworkunit;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import cn.com.broadlink.blnetworkdataparse.SimPlug;

import com.caltavia.rmt.udp.ResultCode;

public class BLNetworkUnit {
	private Context mContext;
	private ScanDeviceListener mListener;
	private final Set<String> mAdded = Collections.synchronizedSet(new HashSet<String>());
	private final Set<String> mReported = Collections.synchronizedSet(new HashSet<String>());
	private volatile boolean mRunning = true;
	private volatile Thread mProbe;

	public static BLNetworkUnit getInstanceBlNetworkUnit(Context context, String host1, int port1, String host2, int port2, String host3, int port3) {
		BLNetworkUnit unit = new BLNetworkUnit();
		unit.mContext = context;
		SimPlug.open(context);
		return unit;
	}

	public void setScanDeviceListener(ScanDeviceListener listener) {
		mListener = listener;
	}

	public void addDevice(ScanDevice device) {
		mAdded.add(device.mac);
	}

	public void removeDevice(String mac) {
		mAdded.remove(mac);
	}

	/** 1 for a plug that answers, 3 otherwise. */
	public int getDeviceNetState(String mac) {
		SimPlug plug = SimPlug.get(mac);
		return mRunning && plug != null && plug.online && mAdded.contains(mac) ? 1 : 3;
	}

	public SendDataResultInfo sendData(String mac, byte[] data, int localTimeout, int remoteTimeout, int repeat) {
		SendDataResultInfo info = new SendDataResultInfo();
		SimPlug plug = SimPlug.get(mac);
		if (!mRunning) {
			info.resultCode = ResultCode.NETWORK_PAUSE;
		} else if (plug == null || !mAdded.contains(mac)) {
			info.resultCode = ResultCode.NOT_EXIST;
		} else if (!plug.online) {
			pause(200);
			info.resultCode = ResultCode.TIME_OUT;
		} else {
			pause(20);
			info.data = plug.handle(data);
			info.resultCode = info.data == null ? ResultCode.NOT_SUPPORT : ResultCode.SUCCESS;
		}
		return info;
	}

	/** The plugs know no old-style command. */
	public SendDataResultInfo oldSendData(String mac, byte[] data, short cmd, int localTimeout, int remoteTimeout, int repeat) {
		return sendData(mac, null, localTimeout, remoteTimeout, repeat);
	}

	public void probeRestart() {
		mRunning = true;
		mReported.clear();
		if (mProbe == null) {
			mProbe = new Thread() {
				public void run() {
					while (mProbe == this) {
						for (SimPlug plug : SimPlug.all()) {
							ScanDeviceListener listener = mListener;
							if (listener != null && plug.online && mReported.add(plug.mac)) {
								ScanDevice device = new ScanDevice();
								device.mac = plug.mac;
								device.deviceName = new String(plug.name, java.nio.charset.StandardCharsets.UTF_8);
								device.deviceType = 10013;
								device.lock = plug.lock;
								device.password = plug.password;
								device.publicKey = plug.key;
								device.id = plug.id;
								listener.deviceInfoCallBack(device);
							}
						}
						pause(1000);
					}
				}
			};
			mProbe.setDaemon(true);
			mProbe.start();
		}
	}

	public void probePause() {
		mProbe = null;
	}

	public void networkRestart() {
		mRunning = true;
		SimPlug.open(mContext);
	}

	public void networkDestory() {
		mRunning = false;
		mProbe = null;
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
