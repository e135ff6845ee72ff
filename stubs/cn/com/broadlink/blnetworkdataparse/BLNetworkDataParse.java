// Stand-in for the plug SDK (written from how the app calls it): each builder encodes a request
// frame, each parser decodes the reply frame of a SimPlug. Frame: 'S' 'P', command, 0 (request) or
// 1 (reply), payload (big-endian). A parser returns null for a frame of another command.
package cn.com.broadlink.blnetworkdataparse;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BLNetworkDataParse {
	static final int SWITCH = 1, REFRESH = 2, SET_TIMER = 3, GET_RANDOM = 4, SET_RANDOM = 5, POWER = 6, GET_STANDBY = 7,
			SET_STANDBY = 8, DAY = 9, WEEK = 10, MONTH = 11, YEAR = 12, SET_INFO = 13, VERSION = 14, UPDATE = 15;

	private static final BLNetworkDataParse INSTANCE = new BLNetworkDataParse();

	public static BLNetworkDataParse getInstance() {
		return INSTANCE;
	}

	public byte[] BLSP2SwitchControlBytes(int state) {
		ByteArrayOutputStream o = frame(SWITCH, 0);
		o.write(state);
		return o.toByteArray();
	}

	public byte[] BLSP2RefreshBytes() {
		return frame(REFRESH, 0).toByteArray();
	}

	public EfergySPInfo caltaviaSPInfoParse(byte[] data) {
		return (EfergySPInfo) parse(data, REFRESH);
	}

	public byte[] enoGetAntiTimerListBytes() {
		return frame(GET_RANDOM, 0).toByteArray();
	}

	public AntiTheftTimeList enoAntiTimerListPasre(byte[] data) {
		return (AntiTheftTimeList) parse(data, GET_RANDOM);
	}

	public byte[] enoSetAntiTimerList(AntiTheftTimeList list) {
		ByteArrayOutputStream o = frame(SET_RANDOM, 0);
		randoms(o, list.antiList);
		return o.toByteArray();
	}

	public byte[] BLSP2SetTimerBytes(BLSP2TimerConfig config) {
		ByteArrayOutputStream o = frame(SET_TIMER, 0);
		o.write(config.deviceLock);
		str(o, config.deviceName);
		timers(o, config.periodicTaskList, config.timerTaskList);
		return o.toByteArray();
	}

	public byte[] BLSP2GetCurrentPowerBytes() {
		return frame(POWER, 0).toByteArray();
	}

	public BLSP2CurrentPower BLSP2GetCurrentPowerResultParse(byte[] data) {
		return (BLSP2CurrentPower) parse(data, POWER);
	}

	public byte[] BLSP2GetStandbyPowerBytes() {
		return frame(GET_STANDBY, 0).toByteArray();
	}

	/** Reads the standby reply of both the query and the set. */
	public EfergyStandbyMode caltaviaSetStandbyModeParse(byte[] data) {
		return (EfergyStandbyMode) parse(data, GET_STANDBY);
	}

	public byte[] caltaviaSetStandbyMode(EfergyStandbyMode mode) {
		ByteArrayOutputStream o = frame(SET_STANDBY, 0);
		standby(o, mode);
		return o.toByteArray();
	}

	public byte[] BLSP2GetDayEnergyBytes() {
		return frame(DAY, 0).toByteArray();
	}

	public BLSP2DetailEnergy BLSP2GetDayEnergyResultParse(byte[] data) {
		return (BLSP2DetailEnergy) parse(data, DAY);
	}

	/** Week of the current year, Monday first, the week holding 1 January is week 1. */
	public byte[] BLSP2GetWeekEnergyBytes(int week) {
		ByteArrayOutputStream o = frame(WEEK, 0);
		i32(o, week);
		return o.toByteArray();
	}

	/** month 1-12 */
	public byte[] BLSP2GetMonthEnergyBytes(int year, int month) {
		ByteArrayOutputStream o = frame(MONTH, 0);
		i32(o, year);
		o.write(month);
		return o.toByteArray();
	}

	/** Reads the week and the month reply. */
	public BLSP2EnergyList BLSP2GetEnergyListResultParse(byte[] data) {
		return (BLSP2EnergyList) parse(data, WEEK);
	}

	/** Page 0-4 of the last 365 days, 73 days each, oldest first; page 4 ends yesterday. */
	public byte[] caltaviaGetEnergyYear(int page) {
		ByteArrayOutputStream o = frame(YEAR, 0);
		o.write(page);
		return o.toByteArray();
	}

	public EfergyEnergyList caltaviaEnergyListParse(byte[] data) {
		return (EfergyEnergyList) parse(data, YEAR);
	}

	public byte[] BLSetV2DeviceInfoBytes(BLDeviceInfo info) {
		ByteArrayOutputStream o = frame(SET_INFO, 0);
		o.write(info.deviceLock);
		str(o, info.deviceName);
		return o.toByteArray();
	}

	public byte[] v2GetDeviceVersionInfo() {
		return frame(VERSION, 0).toByteArray();
	}

	public V2VersionInfo v2DeviceVersionParse(byte[] data) {
		return (V2VersionInfo) parse(data, VERSION);
	}

	public byte[] v2SetForceUpdate(byte[] url) {
		ByteArrayOutputStream o = frame(UPDATE, 0);
		str(o, url);
		return o.toByteArray();
	}

	private static Object parse(byte[] data, int cmd) {
		ByteBuffer b = open(data, 1);
		if (b == null) {
			return null;
		}
		int c = data[2] == SET_STANDBY ? GET_STANDBY : data[2] == MONTH ? WEEK : data[2];
		try {
			switch (c == cmd ? cmd : 0) {
			case REFRESH:
				EfergySPInfo info = new EfergySPInfo();
				info.switchState = u8(b);
				info.deviceLock = u8(b);
				info.deviceName = str(b);
				timers(b, info.periodicTaskList, info.timerTaskList);
				return info;
			case GET_RANDOM:
				AntiTheftTimeList random = new AntiTheftTimeList();
				randoms(b, random.antiList);
				return random;
			case POWER:
				BLSP2CurrentPower power = new BLSP2CurrentPower();
				power.power = b.getInt();
				return power;
			case GET_STANDBY:
				return standby(b);
			case DAY:
				BLSP2DetailEnergy detail = new BLSP2DetailEnergy();
				detail.energy = new int[b.getShort()];
				for (int i = 0; i < detail.energy.length; i++) {
					detail.energy[i] = b.getInt();
				}
				return detail;
			case WEEK:
				BLSP2EnergyList list = new BLSP2EnergyList();
				days(b, list.energyList);
				return list;
			case YEAR:
				EfergyEnergyList year = new EfergyEnergyList();
				days(b, year.energyList);
				return year;
			case VERSION:
				V2VersionInfo version = new V2VersionInfo();
				version.localVersion = b.getInt();
				version.remoteVersion = b.getInt();
				return version;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return null;
	}

	// The codec below is shared with SimPlug.

	static ByteArrayOutputStream frame(int cmd, int flags) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write('S');
		o.write('P');
		o.write(cmd);
		o.write(flags);
		return o;
	}

	/** The payload of a frame with these flags, or null. */
	static ByteBuffer open(byte[] data, int flags) {
		if (data == null || data.length < 4 || data[0] != 'S' || data[1] != 'P' || data[3] != flags) {
			return null;
		}
		ByteBuffer b = ByteBuffer.wrap(data);
		b.position(4);
		return b;
	}

	static int u8(ByteBuffer b) {
		return b.get() & 0xff;
	}

	static void i32(ByteArrayOutputStream o, int v) {
		o.write(v >>> 24);
		o.write(v >>> 16);
		o.write(v >>> 8);
		o.write(v);
	}

	static void u16(ByteArrayOutputStream o, int v) {
		o.write(v >>> 8);
		o.write(v);
	}

	static void str(ByteArrayOutputStream o, byte[] s) {
		int n = s == null ? 0 : s.length;
		u16(o, n);
		o.write(s == null ? new byte[0] : s, 0, n);
	}

	static byte[] str(ByteBuffer b) {
		byte[] s = new byte[b.getShort() & 0xffff];
		b.get(s);
		return s;
	}

	/** weeks[0] is Monday ... weeks[6] Sunday; one bit each. */
	static void weeks(ByteArrayOutputStream o, int[] weeks) {
		int m = 0;
		for (int i = 0; weeks != null && i < 7 && i < weeks.length; i++) {
			m |= weeks[i] != 0 ? 1 << i : 0;
		}
		o.write(m);
	}

	static int[] weeks(ByteBuffer b) {
		int m = u8(b);
		int[] weeks = new int[7];
		for (int i = 0; i < 7; i++) {
			weeks[i] = (m >> i) & 1;
		}
		return weeks;
	}

	static void time(ByteArrayOutputStream o, BLSP2TimerTaskInfo.Time t) {
		u16(o, t.year);
		o.write(t.month);
		o.write(t.day);
		o.write(t.hour);
		o.write(t.minute);
		o.write(t.second);
	}

	static BLSP2TimerTaskInfo.Time time(ByteBuffer b) {
		BLSP2TimerTaskInfo.Time t = new BLSP2TimerTaskInfo.Time();
		t.year = b.getShort() & 0xffff;
		t.month = u8(b);
		t.day = u8(b);
		t.hour = u8(b);
		t.minute = u8(b);
		t.second = u8(b);
		return t;
	}

	/** The periodic list then the countdown list. */
	static void timers(ByteArrayOutputStream o, ArrayList<BLSP2PeriodicTaskInfo> periodic, ArrayList<BLSP2TimerTaskInfo> countdown) {
		o.write(periodic.size());
		for (BLSP2PeriodicTaskInfo p : periodic) {
			for (int v : new int[] { p.enable, p.onHour, p.onMin, p.offHour, p.offMin, p.onTimeDone, p.offTimeDone }) {
				o.write(v);
			}
			weeks(o, p.weeks);
		}
		o.write(countdown.size());
		for (BLSP2TimerTaskInfo t : countdown) {
			o.write(t.onEnable);
			o.write(t.offEnable);
			time(o, t.onTime);
			time(o, t.offTime);
		}
	}

	static void timers(ByteBuffer b, ArrayList<BLSP2PeriodicTaskInfo> periodic, ArrayList<BLSP2TimerTaskInfo> countdown) {
		for (int n = u8(b); n > 0; n--) {
			BLSP2PeriodicTaskInfo p = new BLSP2PeriodicTaskInfo();
			p.enable = u8(b);
			p.onHour = u8(b);
			p.onMin = u8(b);
			p.offHour = u8(b);
			p.offMin = u8(b);
			p.onTimeDone = u8(b);
			p.offTimeDone = u8(b);
			p.weeks = weeks(b);
			periodic.add(p);
		}
		for (int n = u8(b); n > 0; n--) {
			BLSP2TimerTaskInfo t = new BLSP2TimerTaskInfo();
			t.onEnable = u8(b);
			t.offEnable = u8(b);
			t.onTime = time(b);
			t.offTime = time(b);
			countdown.add(t);
		}
	}

	static void randoms(ByteArrayOutputStream o, ArrayList<AntiTheftTimeInfo> list) {
		o.write(list.size());
		for (AntiTheftTimeInfo a : list) {
			for (int v : new int[] { a.enable, a.startHour, a.startMin, a.endHour, a.endtMin }) {
				o.write(v);
			}
			u16(o, a.runTime);
			weeks(o, a.weeks);
		}
	}

	static void randoms(ByteBuffer b, ArrayList<AntiTheftTimeInfo> list) {
		for (int n = u8(b); n > 0; n--) {
			AntiTheftTimeInfo a = new AntiTheftTimeInfo();
			a.enable = u8(b);
			a.startHour = u8(b);
			a.startMin = u8(b);
			a.endHour = u8(b);
			a.endtMin = u8(b);
			a.runTime = b.getShort() & 0xffff;
			a.weeks = weeks(b);
			list.add(a);
		}
	}

	static void standby(ByteArrayOutputStream o, EfergyStandbyMode m) {
		for (int v : new int[] { m.hour, m.min, m.autosave, m.clear }) {
			o.write(v);
		}
		i32(o, m.power);
		i32(o, m.save);
	}

	static EfergyStandbyMode standby(ByteBuffer b) {
		EfergyStandbyMode m = new EfergyStandbyMode();
		m.hour = u8(b);
		m.min = u8(b);
		m.autosave = u8(b);
		m.clear = u8(b);
		m.power = b.getInt();
		m.save = b.getInt();
		return m;
	}

	static void days(ByteArrayOutputStream o, ArrayList<BLSP2EnergyInfo> list) {
		u16(o, list.size());
		for (BLSP2EnergyInfo d : list) {
			for (int v : new int[] { d.onTime, d.lowEnergy, d.peakEnergy, d.stanbyEnergy }) {
				i32(o, v);
			}
		}
	}

	static void days(ByteBuffer b, ArrayList<BLSP2EnergyInfo> list) {
		for (int n = b.getShort() & 0xffff; n > 0; n--) {
			BLSP2EnergyInfo d = new BLSP2EnergyInfo();
			d.onTime = b.getInt();
			d.lowEnergy = b.getInt();
			d.peakEnergy = b.getInt();
			d.stanbyEnergy = b.getInt();
			list.add(d);
		}
	}
}
