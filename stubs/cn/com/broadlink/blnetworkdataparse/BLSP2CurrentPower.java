// Stand-in for the plug SDK (written from how the app calls it): power in mW.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class BLSP2CurrentPower implements Serializable {
	public int power;
}
