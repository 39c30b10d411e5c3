/*
 * Holds one part of a device's schedule listing: a part number and its ScheduleParameter entries,
 * with the address copied.
 */
package com.ralrirex.insona.bluebee.user.bean;

import com.ralrirex.connectedmesh.lib.MeshFunc;

import java.util.ArrayList;
import java.util.List;

/////////////////////////////// ScheduleList ////////////////////////////
public class ScheduleList {

	byte srcType;
	byte[] addr;
	int part;
	List<MeshFunc.ScheduleParameter>  scheduleList= new ArrayList<>();

	public ScheduleList(byte srcType,byte[] addr,int part,List<MeshFunc.ScheduleParameter> list) {
		this.srcType = srcType;
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}
		this.part = part;
		// list must be non-null. Its entries go into this object's own list, but the
		// ScheduleParameter objects themselves are shared references, not clones.
		this.scheduleList.addAll(list);
	}
}
////////////////////////// ScheduleList End ////////////////////////////
