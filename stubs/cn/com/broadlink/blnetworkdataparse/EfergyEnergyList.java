// Stand-in for the plug SDK (written from how the app calls it): one page (73 days) of the year.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;
import java.util.ArrayList;

public class EfergyEnergyList implements Serializable {
	public ArrayList<BLSP2EnergyInfo> energyList = new ArrayList<BLSP2EnergyInfo>();
}
