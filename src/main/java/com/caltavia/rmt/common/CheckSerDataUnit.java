/*
 * Estimates the offset between the device servers' clock and the phone's with one UDP round trip
 * per server, trying them in order until one gives a valid answer. The request header comes from
 * NetHead as hex text and is turned into bytes. The reply is turned back into upper-case hex text
 * so ParseDataUnit can read it by character position.
 */
package com.caltavia.rmt.common;

import android.content.Context;

import com.caltavia.rmt.CaltaviaApplication;
import com.caltavia.rmt.udp.NetHead;
import com.caltavia.rmt.udp.OrderUnit;
import com.caltavia.rmt.udp.ParseDataUnit;
import com.caltavia.rmt.udp.SettingTime;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Locale;

/**
 * Reads the device servers' clock and stores CaltaviaApplication.mTimeDiff, the server clock less
 * the phone's in ms. The request is a NetHead of type GET_HTTP_SERVER sent over UDP to the device
 * servers that initBLNetWork names, the first first; the GET_HTTP_SERVER_RES answer carries the
 * time after its header (ParseDataUnit.paserSerTime). Blocks, so run it on a worker thread. When
 * no server answers, mTimeDiff is left as it is.
 */
public class CheckSerDataUnit {

	/**
	 * Parallel arrays: SERVER_PORT[i] belongs to SERVER_HOST[i], and both must keep the same
	 * length because the loop indexes both by i.
	 */
	private static final String[] SERVER_HOST = {"device-m.example", "device-b.example"};
	private static final int[] SERVER_PORT = {0x4000, 0x0714};
	/**
	 * Receive timeout in ms, so each server that stays silent adds at least 3 s to the call.
	 */
	private static final int TIME_OUT = 3000;

	private Context mContext;

	public CheckSerDataUnit(Context context) {
		mContext = context;
	}

	public void getSerDateDiff() {
		// With no connection it returns at once and leaves mTimeDiff unchanged.
		if (!CommonUnit.checkNetwork(mContext)) {
			return;
		}
		NetHead netHead = new NetHead();
		netHead.msg_type = OrderUnit.GET_HTTP_SERVER;
		byte[] request = hexToBytes(netHead.getNetHeadString());
		for (int i = 0; i < SERVER_HOST.length; i++) {
			DatagramSocket socket = null;
			try {
				socket = new DatagramSocket();
				socket.setSoTimeout(TIME_OUT);
				// Taken before the send so the round trip covers both directions.
				long sendTime = System.currentTimeMillis();
				socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(SERVER_HOST[i]), SERVER_PORT[i]));
				// A datagram longer than 1024 bytes is cut to this size; getLength reports what
				// was kept.
				byte[] buffer = new byte[1024];
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				// The server read its clock about halfway between sending and receiving.
				long phoneTime = (sendTime + System.currentTimeMillis()) / 2;
				// Two hex characters per byte, so the positions checked below are in characters,
				// e.g. 76-80 are bytes 38-39.
				String data = bytesToHex(buffer, packet.getLength());
				// Header (96) + year (4) + second, minute, hour, weekday, day, month (2 each).
				if (data.length() >= 112 && data.substring(76, 80).equals(OrderUnit.GET_HTTP_SERVER_RES)
						&& ParseDataUnit.getStatus(data) == 0) {
					SettingTime time = ParseDataUnit.paserSerTime(data);
					// Interpreted in the phone's time zone. E.g. a server time of 10:00:40 against
					// a phone midpoint of 10:00:05 gives 35000 ms, which is 0.583 minutes, rounded
					// to 1, so mTimeDiff becomes 60000.
					long serverTime = CommonUnit.changeDataToMill(time.getYear(), time.getMonth(), time.getDay(),
							time.getHour(), time.getMinute(), time.getSecond());
					// In whole minutes: timer times are sent as hour and minute plus this difference
					// and shown minus it, so a part of a minute would move them by one.
					CaltaviaApplication.mTimeDiff = Math.round((serverTime - phoneTime) / 60000.0) * 60000L;
					// The first valid answer wins; later servers are not asked.
					return;
				}
			} catch (Exception e) {
				// A timeout or lookup error moves on to the next server. A reply that fails the
				// check above does the same, without an exception.
				e.printStackTrace();
			} finally {
				// Closed on every path, so each attempt uses a fresh socket.
				if (socket != null) {
					socket.close();
				}
			}
		}
	}

	private static byte[] hexToBytes(String hex) {
		// Expects pairs of hex digits. An odd last character is dropped, e.g. "0A1" gives one
		// byte, 10.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}

	private static String bytesToHex(byte[] bytes, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// The mask turns a negative byte such as -1 into 255, printed as "FF".
			sb.append(String.format(Locale.US, "%02X", bytes[i] & 0xFF));
		}
		return sb.toString();
	}
}
