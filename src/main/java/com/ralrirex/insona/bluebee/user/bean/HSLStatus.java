/*
 * Holds a lightness, hue and saturation report for one unit of a device, tagged with a source type
 * and address.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class HSLStatus {
    byte srcType;
    byte[] addr;
    byte unitIndex;
    short lightness;
    short hue;
    short saturation;

    public HSLStatus(byte srcType, byte[] addr, byte unitIndex, short lightness, short hue, short saturation) {
        super();

        this.srcType = srcType;

        // Copied so the caller can reuse its array; null or empty leaves addr null.
        if(addr!=null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.unitIndex = unitIndex;
        this.lightness = lightness;
        this.hue = hue;
        this.saturation = saturation;
    }
}
