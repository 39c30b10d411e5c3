/*
 * Holds a channel configuration report: source type, address, unit index, status and a list of
 * MeshFunc.ChannelConfigParameter entries.
 */
package com.ralrirex.insona.bluebee.user.bean;

import com.ralrirex.connectedmesh.lib.MeshFunc;

import java.util.ArrayList;
import java.util.List;

public class ChannelConfigStatus {
    byte srcType;
    byte[] addr;
    int unitIndex;
    int status;
    List<MeshFunc.ChannelConfigParameter> channelList;

    public ChannelConfigStatus(byte srcType, byte[] addr, int unitIndex, int status, List<MeshFunc.ChannelConfigParameter> channelList) {
        super();
        this.channelList = new ArrayList<MeshFunc.ChannelConfigParameter>();

        this.srcType = srcType;

        if(addr!=null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.unitIndex = unitIndex;
        this.status = status;

        // channelList must be non-null, because addAll throws NullPointerException on null. Only
        // the list is new; its elements are shared with the caller's list.
        this.channelList.addAll(channelList);
    }
}
