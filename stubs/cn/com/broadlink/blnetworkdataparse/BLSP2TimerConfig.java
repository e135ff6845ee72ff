// Stand-in for the plug SDK (written from how the app calls it): what a timer write sends (name and lock too).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLSP2TimerConfig implements Serializable {
	public int deviceLock;
	public byte[] deviceName;
	public ArrayList<BLSP2PeriodicTaskInfo> periodicTaskList = new ArrayList<BLSP2PeriodicTaskInfo>();
	public ArrayList<BLSP2TimerTaskInfo> timerTaskList = new ArrayList<BLSP2TimerTaskInfo>();
}
