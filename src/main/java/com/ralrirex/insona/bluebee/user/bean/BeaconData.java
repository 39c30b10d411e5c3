/*
 * Carries beacon information for a device address in one of two shapes: a status report, or a
 * configuration with mode, interval, power level and advertising data.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class BeaconData {

    int mode;
    byte[] addr;
    int status;
    int interval;
    int powerLevel;
    byte[] advData;

    /**
     * Status form: mode, interval and powerLevel stay 0, and advData stays null.
     */
    public BeaconData(byte[] addr, int status) {
        super();

        if(addr!=null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.status = status;
    }


    /**
     * Configuration form: status stays 0. Both arrays are copied, and either one stays null when
     * passed null or empty.
     */
    public BeaconData(byte[] addr, int mode, int interval, int powerLevel, byte[] advData) {
        super();

        if(addr!=null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.mode = mode;
        this.interval = interval;
        this.powerLevel = powerLevel;

        if(advData!=null && advData.length>0){
            this.advData = new byte[advData.length];
            System.arraycopy(advData, 0, this.advData, 0, advData.length);
        }
    }
}
