/*
 * Stores one sensor reading: the source type, a copied address, a property byte and a copied
 * payload. The address and the payload each stay null when passed null or empty.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class SensorDataReceived {
	byte srcType;
	byte[] addr;
	byte sensorProperty;
	byte[] data;

	public SensorDataReceived(byte srcType, byte[] addr,byte sensorProperty,byte[] data){
		this.srcType = srcType;
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}
		this.sensorProperty = sensorProperty;
		if(data != null && data.length > 0)
		{
			this.data = new byte[data.length];
			System.arraycopy(data,0,this.data,0,data.length);
		}
	}
}
