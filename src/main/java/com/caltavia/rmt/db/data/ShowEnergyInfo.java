/*
 * EnergyInfo subtype that declares its own mac field, which hides the inherited EnergyInfo.mac.
 */
package com.caltavia.rmt.db.data;

public class ShowEnergyInfo extends EnergyInfo {
    private static final long serialVersionUID = -7170386683044588711L;
    public String             mac;
}
