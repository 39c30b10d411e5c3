/*
 * Holds a dynamic clock status report: source type, address, status, enable flag, clock type, and
 * six minute values. The minute values give sunrise and sunset on the first day, a summer day and
 * a winter day. All fields are set once by the constructor.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class DynamicStatus {
    byte srcType;
    byte[] addr;
    byte status;
    byte enable;
    byte clockType;
    int firstDaySunRiseMinute;
    int firstDaySunSetMinute;
    int summerDaySunRiseMinute;
    int summerDaySunSetMinute;
    int winterDaySunRiseMinute;
    int winterDaySunSetMinute;

    public DynamicStatus(byte srcType, byte[] addr, byte status, byte enable, byte clockType, int firstDaySunRiseMinute, int firstDaySunSetMinute, int summerDaySunRiseMinute, int summerDaySunSetMinute, int winterDaySunRiseMinute, int winterDaySunSetMinute) {
        super();

        this.srcType = srcType;

        // Null or empty addr stays null. The minute values are stored as given, with no range
        // check.
        if(addr!=null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.status = status;
        this.enable = enable;
        this.clockType = clockType;
        this.firstDaySunRiseMinute = firstDaySunRiseMinute;
        this.firstDaySunSetMinute = firstDaySunSetMinute;
        this.summerDaySunRiseMinute = summerDaySunRiseMinute;
        this.summerDaySunSetMinute = summerDaySunSetMinute;
        this.winterDaySunRiseMinute = winterDaySunRiseMinute;
        this.winterDaySunSetMinute = winterDaySunSetMinute;
    }
}
