// Stand-in for the plug SDK (written from how the app calls it): one day: onTime in minutes, energies in 1e-5 kWh (low: 23:00-07:00).
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2EnergyInfo implements Serializable {
	public int onTime, lowEnergy, peakEnergy, stanbyEnergy;
}
