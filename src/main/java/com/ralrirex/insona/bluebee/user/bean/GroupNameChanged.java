/*
 * Holds the result of a group rename: source type, address, status, group id and the new name.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class GroupNameChanged {
    byte srcType;
    byte[] addr;
    byte status;
    int groupId;
    String name;

    public GroupNameChanged(byte srcType, byte[] addr, byte status, int groupId, String name) {
        super();

        this.srcType = srcType;

        // Copied so the caller can reuse its array; null or empty leaves addr null.
        if(addr!=null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.status = status;
        this.groupId = groupId;
        this.name = name;
    }
}
