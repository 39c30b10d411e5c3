/*
 * Describes a home id that was found or entered, with address, name, central address, password,
 * mesh count and signal strength, all in public fields. The four constructors fill different
 * subsets. Every constructor sets centralAddr and password to a string, never null.
 */
package com.ralrirex.insona.bluebee.user.bean;

import com.ralrirex.connectedmesh.lib.util.Util;

public class HomeidFound {
    public String homeid;
    public String btAddr;
    public String name;
    public String centralAddr;
    public String password;
    public int meshNum;
    public int rssi;
    public boolean rebootFlag;
    public boolean linkDownFlag;

    public HomeidFound(String homeid, String name, String btAddr, String displayNum, int meshNum, int rssi) {

        this.homeid = homeid;
        this.btAddr = btAddr;
        this.name = name;
        // Util parses displayNum as hex bytes and formats them as a Bluetooth address. A null
        // result is replaced with the empty string so that toUpperCase cannot throw, and the
        // address is then uppercased.
        this.centralAddr = Util.byte2Btaddr(Util.hexStringToBytes(displayNum));

        if(this.centralAddr==null){
            this.centralAddr = "";
        }

        this.centralAddr = this.centralAddr.toUpperCase();

        this.password = "";
        this.meshNum = meshNum;
        this.rssi = rssi;
    }

    /**
     * Same as the first constructor plus reboot and link-down flags; the other constructors leave
     * both flags false.
     */
    public HomeidFound(String homeid, String name, String btAddr, String displayNum, int meshNum, int rssi, boolean rebootFlag, boolean linkDownFlag) {

        this.homeid = homeid;
        this.btAddr = btAddr;
        this.name = name;
        this.centralAddr = Util.byte2Btaddr(Util.hexStringToBytes(displayNum));

        if(this.centralAddr==null){
            this.centralAddr = "";
        }

        this.centralAddr = this.centralAddr.toUpperCase();

        this.password = "";
        this.meshNum = meshNum;
        this.rssi = rssi;

        this.rebootFlag = rebootFlag;
        this.linkDownFlag = linkDownFlag;
    }

    /**
     * Password form: btAddr, name and centralAddr are empty strings, and meshNum and rssi are 0.
     */
    public HomeidFound(String homeid, String password) {

        this.homeid = homeid;
        this.btAddr = "";
        this.name = "";
        this.centralAddr = "";

        this.password = password;
        this.meshNum = 0;
        this.rssi = 0;
    }

    public HomeidFound(String homeid, String name, String displayNum) {

        this.homeid = homeid;
        this.btAddr = "";

        // Only this constructor replaces a null name with the empty string; the others store name
        // as passed.
        if(name==null){
            this.name = "";
        }
        else{
            this.name = name;
        }

        this.centralAddr = Util.byte2Btaddr(Util.hexStringToBytes(displayNum));

        if(this.centralAddr==null){
            this.centralAddr = "";
        }

        this.centralAddr = this.centralAddr.toUpperCase();

        // btAddr is empty and the counts are 0 because this form carries only id, name and
        // address.
        this.password = "";
        this.meshNum = 0;
        this.rssi = 0;
    }
}
