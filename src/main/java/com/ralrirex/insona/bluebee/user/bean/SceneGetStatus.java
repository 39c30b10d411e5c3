/*
 * Holds a scene query result for one unit at a device address. The seven-argument constructor
 * stores the status, scene id, function id and a copied payload, and leaves scenes null. The
 * three-argument constructor zeroes those values, leaves data null and creates an empty scenes map
 * for other code to fill.
 */
package com.ralrirex.insona.bluebee.user.bean;

import java.util.HashMap;
import java.util.Map;

///////////////////////// SceneGetStatus /////////////////////////////////
public class SceneGetStatus {

	int status;
	int sceneId;
	short funcId;
	byte[] data;
	byte[] addr;
	byte srcType;
	byte unitIndex;
	/**
	 * Raw map, public so entries can be added after construction; it is null unless the
	 * three-argument constructor was used.
	 */
	public Map scenes;

	public SceneGetStatus(byte srcType,byte[] addr,byte index,
						  int status,int sceneId,short funcId,byte[] data){
		this.srcType = srcType;
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}
		this.unitIndex = index;
		this.status = status;
		this.sceneId = sceneId;
		this.funcId = funcId;

		// A null or empty payload leaves data null rather than a zero-length array.
		if(data != null && data.length > 0)
		{
			this.data = new byte[data.length];
			System.arraycopy(data,0,this.data,0,data.length);
		}
	}

	public SceneGetStatus(byte srcType,byte[] addr,byte index){
		this.srcType = srcType;
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}
		this.unitIndex = index;
		this.status = 0;
		this.sceneId = 0;
		this.funcId = 0;

		this.scenes = new HashMap();
	}
}
////////////////////////// SceneGetStatus  End ////////////////////////////////
