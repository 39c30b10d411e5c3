/*
 * Holds a lightness, temperature and deltaUv report for one unit of a device, tagged with a source
 * type and address.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class CTLStatus {
    byte srcType;
    byte[] addr;
    byte unitIndex;
    short lightness;
    short temperature;
    short deltaUv;

    public CTLStatus(byte srcType, byte[] addr, byte unitIndex, short lightness, short temperature, short deltaUv) {
        super();

        this.srcType = srcType;

        // Copied so the caller can reuse its array; null or empty input leaves addr null.
        if(addr!=null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.unitIndex = unitIndex;
        this.lightness = lightness;
        this.temperature = temperature;
        this.deltaUv = deltaUv;
    }
}
