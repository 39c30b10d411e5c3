/*
 * Holds a received channel payload as a private byte copy, with the channel number and a broadcast
 * flag.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class ChannelDataReceived {
    byte[] data;
    int channel;
    int broadcastFlag;

    public ChannelDataReceived(int channel, byte[] data, int broadcastFlag) {
        super();
        // Masking with 0xff keeps only the low byte, so a sign-extended value such as -1 is stored
        // as 255.
        this.channel = channel & 0xff;

        if(data!=null && data.length>0){
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }

        this.broadcastFlag = broadcastFlag;
    }
}
