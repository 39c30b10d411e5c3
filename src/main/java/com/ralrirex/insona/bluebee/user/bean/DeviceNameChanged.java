/*
 * Holds the result of a device name change: source type, address, status and the new name string.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class DeviceNameChanged {
    byte srcType;
    byte[] addr;
    byte status;
    String name;

    public DeviceNameChanged(byte srcType, byte[] addr, byte status, String name) {
        super();

        this.srcType = srcType;

        // Null or empty addr leaves the field null; otherwise it holds a private copy.
        if(addr!=null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.status = status;
        this.name = name;
    }
}
