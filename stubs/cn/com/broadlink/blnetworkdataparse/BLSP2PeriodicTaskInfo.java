// Stand-in for the plug SDK (written from how the app calls it): a scheduled timer; weeks[0] is Monday ... weeks[6] Sunday (0/1).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2PeriodicTaskInfo implements Serializable {
	public int enable, onHour, onMin, offHour, offMin, onTimeDone, offTimeDone;
	public int[] weeks = new int[7];
}
