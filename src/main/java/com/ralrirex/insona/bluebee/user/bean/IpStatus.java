/*
 * Holds an IP status report: source type, address, status and IP bytes.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class IpStatus {
    byte srcType;
    byte[] addr;
    byte status;
    byte[] ip;

    public IpStatus(byte srcType, byte[] addr, byte status, byte[] ip) {
        super();

        this.srcType = srcType;

        if(addr!=null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.status = status;

        // Copied into a new array; null or empty ip leaves the field null, as with addr.
        if(ip!=null && ip.length>0){
            this.ip = new byte[ip.length];
            System.arraycopy(ip, 0, this.ip, 0, ip.length);
        }
    }
}
