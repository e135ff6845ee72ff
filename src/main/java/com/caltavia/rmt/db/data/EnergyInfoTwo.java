/*
 * Same shape as EnergyInfo but with float energy totals; it declares no serialVersionUID, so Java
 * computes its serial version ID.
 */
package com.caltavia.rmt.db.data;

import cn.com.broadlink.blnetworkdataparse.BLSP2EnergyInfo;

import java.io.Serializable;

public class EnergyInfoTwo extends BLSP2EnergyInfo implements Serializable {
    public String mac;
    public int    onTime;
    public float  lowEnergy;
    public float  peakEnergy;
    public float  stanbyEnergy;

}
