// Stand-in for the plug SDK (written from how the app calls it): 288 average powers in mW, one per 5 minutes of the last 24 h, oldest first.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2DetailEnergy implements Serializable {
	public int[] energy = new int[288];
}
