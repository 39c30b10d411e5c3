/*
 * Holds the reply to storing a scene on one unit of a device: a status byte and the scene id. The
 * address is copied and left null when it is empty.
 */
package com.ralrirex.insona.bluebee.user.bean;

////////////////////////// SceneRegStoreStatus ///////////////////////
public class SceneRegStoreStatus {

	byte status;
	byte[] addr;
	byte srcType;
	byte unitIndex;
	int sceneId;

	public SceneRegStoreStatus(byte srcType,byte[] addr,byte unit,byte status,int sceneId){
		this.srcType = srcType;
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}
		this.unitIndex = unit;
		this.status = status;
		this.sceneId = sceneId;
	}
}
////////////////////// SceneRegStoreStatus End //////////////////////////
