// Stand-in for the plug SDK (written from how the app calls it): standby: delay hour/min, autosave 0/1, power in W (0 = not learned), clear 1 resets save, save in 1e-5 kWh.
package cn.com.broadlink.blnetworkdataparse;

import java.io.Serializable;

public class EfergyStandbyMode implements Serializable {
	public int hour, min, autosave, power, clear, save;
}
