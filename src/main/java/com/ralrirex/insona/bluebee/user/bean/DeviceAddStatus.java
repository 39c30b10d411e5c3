/*
 * Holds a device-add result as an address string and a status code.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class DeviceAddStatus {
    int status;
    String addr;

    public DeviceAddStatus(String addr,int status) {

        super();

        this.addr = addr;
        this.status = status;
    }
}
