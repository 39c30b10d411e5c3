/*
 * Holds the result of sending a home id share to a Bluetooth address, as a status code.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class HomeidShareSendResult {
    int status;
    String btAddr;

    public HomeidShareSendResult(String btAddr,int status) {

        super();

        this.btAddr = btAddr;
        this.status = status;
    }
}
