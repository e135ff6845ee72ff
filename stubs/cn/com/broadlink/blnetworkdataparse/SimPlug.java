// Stand-in for the plug SDK: the simulated plugs behind BLNetworkUnit and BroadLinkConfig (not a
// class of the SDK itself).
//
// One state per MAC, in a map that outlives every BLNetworkUnit. After each request the map is
// saved to <dir>/rmt-plugs.ser; dir is the system property "rmt.plugs.dir", else the app's files dir.
// The system property "rmt.plugs" names a plug list, read when that store is opened; each line
//   mac|name/location|load in W|since|firmware
// (since "yyyy-MM-dd HH:mm" or "yyyy-MM-dd": the relay has been on, drawing the load, since then;
// empty: off. firmware is optional, default 1. Lines starting with '#' are comments) adds a plug the
// store doesn't hold yet. Power is the load while the relay is on; energy comes from the relay's
// on/off history. Due timers and the auto standby-off act when the plug is next asked.
// Force update: the plug reads the file at the URL (http: or file:); its trimmed text is the
// version number it has afterwards. A URL it can't read leaves the version. The system property
// "rmt.plugs.firmware" is the URL of the maker's firmware folder, ending in '/': asked its version,
// the plug reports the number in <folder>sp2.html as the newest (or the highest it has had, if higher
// or unreadable), and an empty update URL installs <folder>sp2.bin.
// Test hooks: add(context, name, loadW, since) adds a plug and returns its MAC;
// setOnline(context, mac, false) makes a plug time out.
package cn.com.broadlink.blnetworkdataparse;

import static cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;
import java.util.Scanner;

import android.content.Context;

public class SimPlug implements Serializable {
	private static final long MIN = 60000, HOUR = 60 * MIN, DAY_MS = 24 * HOUR;
	private static File sFile;
	private static HashMap<String, SimPlug> sPlugs = new HashMap<String, SimPlug>();

	public String mac;
	public byte[] name;
	public int lock, password, id;
	public byte[] key = new byte[16];
	public volatile boolean online = true;
	private int relay, load, version, latest;// load in mW
	private ArrayList<BLSP2PeriodicTaskInfo> periodic = new ArrayList<BLSP2PeriodicTaskInfo>();
	private ArrayList<BLSP2TimerTaskInfo> countdown = new ArrayList<BLSP2TimerTaskInfo>();
	private ArrayList<AntiTheftTimeInfo> random = new ArrayList<AntiTheftTimeInfo>();
	private EfergyStandbyMode standby = new EfergyStandbyMode();
	private long checked, onSince, standbySince, saveFrom, saved;// saved in mW*ms
	private ArrayList<long[]> ledger = new ArrayList<long[]>();// {since, relay}

	private SimPlug(String mac, String name, int load, long since, int version) {
		Random r = new Random(mac.hashCode());
		this.mac = mac;
		this.name = name.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		this.load = load;
		this.version = latest = version;
		password = r.nextInt();
		id = r.nextInt(100000);
		r.nextBytes(key);
		relay = since > 0 ? 1 : 0;
		checked = onSince = standbySince = since > 0 ? since : System.currentTimeMillis();
		ledger.add(new long[] { checked, relay });
	}

	/** Opens the store of this app; a store already open stays as it is. */
	@SuppressWarnings("unchecked")
	public static synchronized void open(Context context) {
		String dir = System.getProperty("rmt.plugs.dir");
		File file = new File(dir != null ? new File(dir) : context.getFilesDir(), "rmt-plugs.ser");
		if (file.equals(sFile)) {
			return;
		}
		sFile = file;
		file.getParentFile().mkdirs();
		sPlugs = new HashMap<String, SimPlug>();
		if (file.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				sPlugs = (HashMap<String, SimPlug>) in.readObject();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String list = System.getProperty("rmt.plugs");
		if (list == null) {
			return;
		}
		try {
			Scanner in = new Scanner(new File(list), "UTF-8");
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			while (in.hasNextLine()) {
				String[] f = (in.nextLine() + "||||").split("\\|", -1);
				String mac = f[0].trim(), since = f[3].trim(), firmware = f[4].trim();
				if (mac.length() > 0 && !mac.startsWith("#") && !sPlugs.containsKey(mac)) {
					long t = since.length() == 0 ? 0 : format.parse(since.length() > 10 ? since : since + " 00:00").getTime();
					sPlugs.put(mac, new SimPlug(mac, f[1].trim(), (int) (Double.parseDouble(f[2].trim()) * 1000), t,
							firmware.length() == 0 ? 1 : Integer.parseInt(firmware)));
				}
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		save();
	}

	public static synchronized SimPlug get(String mac) {
		return sPlugs.get(mac);
	}

	public static synchronized ArrayList<SimPlug> all() {
		return new ArrayList<SimPlug>(sPlugs.values());
	}

	/** Adds a plug (relay on since 'since', or off if since is 0) and returns its new MAC. */
	public static synchronized String add(Context context, String name, int loadW, long since) {
		open(context);
		String mac;
		int n = sPlugs.size();
		do {
			mac = String.format("02%010x", ++n);
		} while (sPlugs.containsKey(mac));
		sPlugs.put(mac, new SimPlug(mac, name, loadW * 1000, since, 1));
		save();
		return mac;
	}

	public static synchronized void setOnline(Context context, String mac, boolean online) {
		open(context);
		sPlugs.get(mac).online = online;
		save();
	}

	private static synchronized void save() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(sFile));
			out.writeObject(sPlugs);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private synchronized void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	/** Acts on a request frame and returns the reply frame, or null for a request it doesn't know. */
	public byte[] handle(byte[] request) {
		byte[] reply;
		synchronized (this) {
			try {
				reply = act(request, System.currentTimeMillis());
			} catch (RuntimeException e) {
				reply = null;
			}
		}
		save();
		return reply;
	}

	private byte[] act(byte[] request, long now) {
		ByteBuffer b = BLNetworkDataParse.open(request, 0);
		if (b == null) {
			return null;
		}
		advance(now);
		int cmd = request[2];
		ByteArrayOutputStream o = frame(cmd, 1);
		Calendar c = midnight(now);
		switch (cmd) {
		case SWITCH:
			int state = u8(b);
			if (state > 1) {
				return null;
			}
			switchRelay(state, now);
			o.write(relay);
			break;
		case SET_TIMER:
			ArrayList<BLSP2PeriodicTaskInfo> p = new ArrayList<BLSP2PeriodicTaskInfo>();
			ArrayList<BLSP2TimerTaskInfo> t = new ArrayList<BLSP2TimerTaskInfo>();
			int newLock = u8(b);
			byte[] newName = str(b);
			timers(b, p, t);
			lock = newLock;
			name = newName;
			periodic = p;
			countdown = t;
			// the reply is the new state, as for a refresh
		case REFRESH:
			o.write(relay);
			o.write(lock);
			str(o, name);
			timers(o, periodic, countdown);
			break;
		case SET_RANDOM:
			ArrayList<AntiTheftTimeInfo> r = new ArrayList<AntiTheftTimeInfo>();
			randoms(b, r);
			random = r;
			// the reply is the new list
		case GET_RANDOM:
			randoms(o, random);
			break;
		case POWER:
			i32(o, relay * load);
			break;
		case SET_STANDBY:
			EfergyStandbyMode m = standby(b);
			if (m.clear == 1) {
				saved = 0;
			}
			m.clear = 0;
			standby = m;
			standbySince = now;
			// the reply is the new mode
		case GET_STANDBY:
			standby.save = (int) (saved / 36000000L);
			standby(o, standby);
			break;
		case DAY:
			u16(o, 288);
			long s = now - now % (5 * MIN) - 287 * 5 * MIN;
			for (int k = 0; k < 288; k++) {
				i32(o, (int) (load * onMs(s + k * 5 * MIN, s + (k + 1) * 5 * MIN) / (5 * MIN)));
			}
			break;
		case WEEK:
			c.setFirstDayOfWeek(Calendar.MONDAY);
			c.setMinimalDaysInFirstWeek(1);
			c.set(Calendar.WEEK_OF_YEAR, b.getInt());
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			days(o, energy(c, 7));
			break;
		case MONTH:
			c.set(b.getInt(), u8(b) - 1, 1);
			days(o, energy(c, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
			break;
		case YEAR:
			int page = u8(b);
			if (page > 4) {
				return null;
			}
			c.add(Calendar.DATE, 73 * page - 365);
			days(o, energy(c, 73));
			break;
		case SET_INFO:
			lock = u8(b);
			name = str(b);
			break;
		case VERSION:
			try {
				latest = Math.max(latest, read(System.getProperty("rmt.plugs.firmware", "") + "sp2.html"));
			} catch (Exception e) {
				// the maker's server can't be reached: the plug knows no newer firmware
			}
			i32(o, version);
			i32(o, latest);
			break;
		case UPDATE:
			String url = new String(str(b), java.nio.charset.StandardCharsets.UTF_8);
			update(url.length() > 0 ? url : System.getProperty("rmt.plugs.firmware", "") + "sp2.bin");
			break;
		default:
			return null;
		}
		return o.toByteArray();
	}

	/** Applies the due timers and the auto standby-off, in time order, up to now. */
	private void advance(long now) {
		ArrayList<long[]> events = new ArrayList<long[]>();
		long from = Math.max(checked, now - 400 * DAY_MS);
		for (BLSP2TimerTaskInfo t : countdown) {
			if (t.onEnable == 1) {
				at(events, millis(t.onTime), 1, from, now);
			}
			if (t.offEnable == 1) {
				at(events, millis(t.offTime), 0, from, now);
			}
		}
		Calendar c = midnight(from);
		for (c.add(Calendar.DATE, -1); c.getTimeInMillis() <= now; c.add(Calendar.DATE, 1)) {
			long d0 = c.getTimeInMillis();
			int day = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			for (BLSP2PeriodicTaskInfo p : periodic) {
				if (p.enable == 1 && p.weeks[day] == 1) {
					at(events, d0 + (p.onHour * 60 + p.onMin) * MIN, 1, from, now);
					at(events, d0 + (p.offHour * 60 + p.offMin) * MIN, 0, from, now);
				}
			}
			for (AntiTheftTimeInfo a : random) {
				if (a.enable == 1 && a.weeks[day] == 1) {
					long start = d0 + (a.startHour * 60 + a.startMin) * MIN, end = d0 + (a.endHour * 60 + a.endtMin) * MIN;
					end += end <= start ? DAY_MS : 0;
					for (long t = start; t < end; t += Math.max(1, a.runTime) * MIN) {
						at(events, t, new Random(mac.hashCode() + t).nextInt(2), from, now);
					}
					at(events, end, 0, from, now);
				}
			}
		}
		Collections.sort(events, new Comparator<long[]>() {
			public int compare(long[] a, long[] b) {
				return Long.compare(a[0], b[0]);
			}
		});
		for (long[] e : events) {
			autoOff(e[0]);
			switchRelay((int) e[1], e[0]);
		}
		autoOff(now);
		checked = now;
	}

	private static void at(ArrayList<long[]> events, long time, int state, long from, long to) {
		if (time > from && time <= to) {
			events.add(new long[] { time, state });
		}
	}

	/** Standby: a relay on with a load at most the learned power goes off after hour:min; what it
	 * would have used from then until switched on again counts as saved. */
	private void autoOff(long t) {
		if (relay == 1 && standby.autosave == 1 && load > 0 && load <= standby.power * 1000) {
			long off = Math.max(onSince, standbySince) + (standby.hour * 60 + standby.min) * MIN;
			if (off <= t) {
				switchRelay(0, off);
				saveFrom = off;
			}
		}
		if (saveFrom > 0 && t > saveFrom) {
			saved += load * (t - saveFrom);
			saveFrom = t;
		}
	}

	private void switchRelay(int state, long t) {
		if (state != relay) {
			relay = state;
			ledger.add(new long[] { t, state });
			if (state == 1) {
				onSince = t;
				saveFrom = 0;
			}
		}
	}

	/** Milliseconds the relay was on within [a, b). */
	private long onMs(long a, long b) {
		long on = 0;
		for (int i = 0; i < ledger.size(); i++) {
			long end = i + 1 < ledger.size() ? ledger.get(i + 1)[0] : checked;
			if (ledger.get(i)[1] == 1) {
				on += Math.max(0, Math.min(b, end) - Math.max(a, ledger.get(i)[0]));
			}
		}
		return on;
	}

	/** n days from the midnight c (c moves on); energy in 1e-5 kWh, low is 23:00-07:00. */
	private ArrayList<BLSP2EnergyInfo> energy(Calendar c, int n) {
		ArrayList<BLSP2EnergyInfo> list = new ArrayList<BLSP2EnergyInfo>();
		boolean standbyLoad = load > 0 && load <= standby.power * 1000;
		for (int i = 0; i < n; i++) {
			long d0 = c.getTimeInMillis();
			c.add(Calendar.DATE, 1);
			long d1 = c.getTimeInMillis(), on = onMs(d0, d1), low = onMs(d0, d0 + 7 * HOUR) + onMs(d1 - HOUR, d1);
			BLSP2EnergyInfo d = new BLSP2EnergyInfo();
			d.onTime = (int) (on / MIN);
			d.lowEnergy = units(low);
			d.peakEnergy = units(on - low);
			d.stanbyEnergy = standbyLoad ? units(on) : 0;
			list.add(d);
		}
		return list;
	}

	private int units(long ms) {
		return (int) (load * ms / 36000000L);
	}

	private static Calendar midnight(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** month 1-12 */
	private static long millis(BLSP2TimerTaskInfo.Time t) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
		return c.getTimeInMillis();
	}

	private void update(final String url) {
		new Thread() {
			public void run() {
				try {
					int v = read(url);
					synchronized (SimPlug.this) {
						version = v;
						latest = Math.max(latest, v);
					}
					save();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** The trimmed text of the file at the URL, as a number. */
	private static int read(String url) throws Exception {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		Scanner in = new Scanner(connection.getInputStream(), "UTF-8");
		int v = Integer.parseInt(in.useDelimiter("\\A").next().trim());
		in.close();
		return v;
	}
}
