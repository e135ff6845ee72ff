// Stand-in for the plug SDK (written from how the app calls it): reply of the refresh.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class EfergySPInfo implements Serializable {
	public int switchState;
	public byte[] deviceName;
	public int deviceLock;
	public ArrayList<BLSP2PeriodicTaskInfo> periodicTaskList = new ArrayList<BLSP2PeriodicTaskInfo>();
	public ArrayList<BLSP2TimerTaskInfo> timerTaskList = new ArrayList<BLSP2TimerTaskInfo>();
}
