/*
 * Holds the reply to a scene registration query for one unit: a status byte and the list of scene
 * ids, with the address copied.
 */
package com.ralrirex.insona.bluebee.user.bean;

import java.util.ArrayList;
import java.util.List;

//////////////////////////// SceneRegStatus ///////////////////////
public class SceneRegStatus {

	byte status;
	byte[] addr;
	byte srcType;
	byte unitIndex;
	List<Integer> sceneList = new ArrayList<>();

	public SceneRegStatus(byte srcType,byte[] addr,byte unit,byte status,List<Integer> sceneList){
		this.srcType = srcType;
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}
		this.unitIndex = unit;
		this.status = status;
		// sceneList must be non-null, since addAll on null throws NullPointerException; the ids
		// are copied into this object's own list.
		this.sceneList.addAll(sceneList);
	}
}
///////////////////// SceneRegStatus End /////////////////////////////
