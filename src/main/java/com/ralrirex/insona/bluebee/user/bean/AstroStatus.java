/*
 * Value holder for an astronomical-clock status report: source type, address, status, enable flag,
 * zone, longitude, latitude and clock type, all set once by the constructor.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class AstroStatus {
    byte srcType;
    byte[] addr;
    byte status;
    byte enable;
    byte zone;
    float longitude;
    float latitude;
    byte clockType;

    public AstroStatus(byte srcType, byte[] addr, byte status, byte enable, byte zone, float longitude, float latitude, byte clockType) {
        super();

        this.srcType = srcType;

        // Copied into a new array so the caller can reuse its buffer; null or empty input leaves
        // addr null.
        if(addr!=null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.status = status;
        this.enable = enable;
        this.zone = zone;
        this.longitude = longitude;
        this.latitude = latitude;
        this.clockType = clockType;
    }
}
