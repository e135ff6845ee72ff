/*
 * Serializable energy record for one device, extending the library's BLSP2EnergyInfo with on-time
 * and energy totals held as integers.
 */
package com.caltavia.rmt.db.data;

import cn.com.broadlink.blnetworkdataparse.BLSP2EnergyInfo;

import java.io.Serializable;

public class EnergyInfo extends BLSP2EnergyInfo implements Serializable {

    private static final long serialVersionUID = -5719727861120431373L;
    public String mac;
    public int    onTime;
    public int    lowEnergy;
    public int    peakEnergy;
    public int    stanbyEnergy;

}
