/*
 * Holds a group status report with a copied address, status, group id and a DeviceBean.
 */
package com.ralrirex.insona.bluebee.user.bean;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

public class GroupStatus {
    byte srcType;
    byte[] addr;
    byte status;
    int groupId;
    DeviceBean deviceBean;

    public GroupStatus(byte srcType, byte[] addr, byte status, int groupId, DeviceBean deviceBean) {
        super();

        this.srcType = srcType;

        if(addr!=null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.status = status;
        this.groupId = groupId;
        // deviceBean is stored by reference, unlike addr, so later changes to that object show
        // through here.
        this.deviceBean = deviceBean;
    }
}
