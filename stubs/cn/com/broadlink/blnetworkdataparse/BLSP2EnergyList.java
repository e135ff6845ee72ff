// Stand-in for the plug SDK (written from how the app calls it): a list of days.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class BLSP2EnergyList implements Serializable {
	public ArrayList<BLSP2EnergyInfo> energyList = new ArrayList<BLSP2EnergyInfo>();
}
