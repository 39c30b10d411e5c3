/*
 * Pairs a uuid string with a private copy of the data bytes; null or empty data leaves data null.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class BleData {

    String uuid;
    byte[] data;

    public BleData(byte[] data, String uuid) {
        super();

        if(data!=null && data.length>0){
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }

        this.uuid = uuid;
    }
}
