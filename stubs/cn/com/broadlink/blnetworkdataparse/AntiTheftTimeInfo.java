// Stand-in for the plug SDK (written from how the app calls it): a random timer; runTime in minutes, weeks as in BLSP2PeriodicTaskInfo.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class AntiTheftTimeInfo implements Serializable {
	public int enable, startHour, startMin, endHour, endtMin, runTime;
	public int[] weeks = new int[7];
}
