/*
 * Holds one astronomical-clock registration result for a mesh address, made up of source type,
 * address, status and a list of DeviceBean.AstroClock entries.
 */
package com.ralrirex.insona.bluebee.user.bean;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class AstroRegStatus {
    byte srcType;
    byte[] addr;
    byte status;
    List<DeviceBean.AstroClock> astroList;

    /**
     * Takes a private copy of addr, which stays null when given null or empty. The list is always
     * a new list that shares its elements, and it is empty when given null or empty.
     */
    public AstroRegStatus(byte srcType, byte[] addr, byte status, List<DeviceBean.AstroClock> astroList) {
        super();

        this.astroList = new ArrayList<DeviceBean.AstroClock>();

        this.srcType = srcType;

        if(addr!=null && addr.length>0){
            this.addr = new byte[addr.length];
            System.arraycopy(addr, 0, this.addr, 0, addr.length);
        }

        this.status = status;

        if(astroList!=null && astroList.size()>0){
            this.astroList.addAll(astroList);
        }
    }
}
