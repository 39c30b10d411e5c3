/*
 * Holds a status byte and a list of motion active limits reported by one device address.
 */
package com.ralrirex.insona.bluebee.user.bean;

import com.ralrirex.connectedmesh.lib.MeshFunc;

import java.util.ArrayList;
import java.util.List;

public class SensorMotionActiveLimit {
	byte srcType;
	byte[] addr;
	byte status;
	List<MeshFunc.MotionActiveLimit> limits = new ArrayList<>();

	public SensorMotionActiveLimit(byte srcType,byte[] addr,byte status,List<MeshFunc.MotionActiveLimit> limits){
		this.srcType = srcType;
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}
		this.status = status;
		// limits must be non-null; the entries are shared references placed in this object's own
		// list.
		this.limits.addAll(limits);
	}
}
