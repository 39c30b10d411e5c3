/*
 * Holds a message received on a channel from a Bluetooth address, with a private copy of its
 * bytes.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class ChannelMsgReceived {
    String btAddr;
    int channel;
    byte[] data;

    public ChannelMsgReceived(String btAddr, byte channel, byte[] data) {
        super();
        this.btAddr = btAddr;
        // The byte is widened with sign extension, so values above 127 arrive negative; for
        // example, 0x80 becomes -128.
        this.channel = channel;

        if(data!=null && data.length>0){
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }

    }
}
