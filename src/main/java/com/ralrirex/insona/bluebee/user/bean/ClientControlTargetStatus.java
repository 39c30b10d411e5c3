/*
 * Holds a client control-target report: source type, address, status, control type and
 * control-target bytes.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class ClientControlTargetStatus {
    byte srcType;
    byte[] addr;
    byte status;
    byte controlType;
    byte[] controlTarget;

    public ClientControlTargetStatus(byte srcType, byte[] addr, byte status, byte controlType, byte[] controlTarget) {
        super();

        this.srcType = srcType;

        if(addr!=null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.status = status;
        this.controlType = controlType;

        // Unlike addr, an empty controlTarget is still copied as a zero-length array; only null
        // leaves the field null.
        if(controlTarget!=null){
            this.controlTarget = new byte[controlTarget.length];
            System.arraycopy(controlTarget, 0, this.controlTarget, 0, controlTarget.length);
        }
    }
}
