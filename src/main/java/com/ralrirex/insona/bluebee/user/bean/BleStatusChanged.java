/*
 * Holds a Bluetooth address string and a status code, both set once by the constructor.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class BleStatusChanged {
    String addr;
    int status;

    public BleStatusChanged(String addr, int status) {
        super();

        this.addr = addr;
        this.status = status;
    }
}
