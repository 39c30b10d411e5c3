/*
 * Holds a device status report with source type, address and status, optionally with a second
 * address. The three constructors cover a report with status, a report with status and new
 * address, and a report with address only. Every array passed in is copied, so later changes by
 * the caller do not reach this object.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class DeviceStatus {

    byte srcType;
    byte[] addr;
    byte status;
    byte[] newAddr;

    /**
     * newAddr stays null in this form.
     */
    public DeviceStatus(byte srcType, byte[] addr, byte status) {
        super();

        this.srcType = srcType;

        if(addr!=null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.status = status;
    }

    /**
     * Both arrays are copied, and either one stays null when passed null or empty.
     */
    public DeviceStatus(byte srcType, byte[] addr, byte status, byte[] newAddr) {
        super();

        this.srcType = srcType;

        if(addr!=null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.status = status;

        if(newAddr!=null && newAddr.length>0){
            this.newAddr = new byte[newAddr.length];
            System.arraycopy(newAddr, 0, this.newAddr, 0, newAddr.length);
        }

    }

    public DeviceStatus(byte srcType, byte[] addr) {
        super();

        this.srcType = srcType;

        if(addr!=null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        // The address-only form sets status to 0x00.
        this.status = 0x00;
    }
}
