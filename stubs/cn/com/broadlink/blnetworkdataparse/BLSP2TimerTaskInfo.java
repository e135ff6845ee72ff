// Stand-in for the plug SDK (written from how the app calls it): a countdown; onTime/offTime are device clock, month 1-12.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2TimerTaskInfo implements Serializable {
	public int onEnable, offEnable;
	public Time onTime = new Time();
	public Time offTime = new Time();

	public static class Time implements Serializable {
		public int year, month, day, hour, minute, second;
	}
}
