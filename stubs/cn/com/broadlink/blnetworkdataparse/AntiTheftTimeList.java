// Stand-in for the plug SDK (written from how the app calls it): the random timer list.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class AntiTheftTimeList implements Serializable {
	public ArrayList<AntiTheftTimeInfo> antiList = new ArrayList<AntiTheftTimeInfo>();
}
