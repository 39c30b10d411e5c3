/*
 * Records a command change as an opcode plus data bytes. It is addressed to a list of groups, to
 * no target, or to one device address with a unit mask. Every constructor creates groupList, so it
 * is never null.
 */
package com.ralrirex.insona.bluebee.user.bean;

import java.util.ArrayList;
import java.util.List;

public class CmdChangeStatus {
    short unitMask;
    byte[] data;
    short opcode;
    List<Integer> groupList;
    String addr;

    /**
     * groupList must be non-null; its entries are copied into the new list.
     */
    public CmdChangeStatus(List<Integer> groupList, short opcode,byte[] data) {
        super();

        this.groupList = new ArrayList<Integer>();

        this.groupList.addAll(groupList);
        this.opcode = opcode;
        // In every constructor, null or empty data leaves the data field null; otherwise it holds
        // a private copy.
        if(data!=null && data.length>0){
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }

    /**
     * Leaves groupList empty, addr null and unitMask 0.
     */
    public CmdChangeStatus(short opcode,byte[] data) {
        super();

        this.groupList = new ArrayList<Integer>();

        this.opcode = opcode;
        if(data!=null && data.length>0){
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }

    /**
     * Targets one address with a unit mask, and groupList stays empty.
     */
    public CmdChangeStatus(String addr, short unitMask,short opcode,byte[] data) {
        super();

        this.groupList = new ArrayList<Integer>();

        this.addr = addr;
        this.unitMask = unitMask;
        this.opcode = opcode;
        if(data!=null && data.length>0){
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
    }
}
