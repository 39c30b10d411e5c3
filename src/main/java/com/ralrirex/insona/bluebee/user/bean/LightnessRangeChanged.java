/*
 * Holds one lightness-range report for a device address in one of two shapes. One shape is a
 * min/max pair with time set to zero. The other is a time value with min and max set to zero. The
 * address bytes are copied, and addr stays null when the caller passes null or an empty array.
 */
package com.ralrirex.insona.bluebee.user.bean;

/////////////////////////// LightnessRangeChanged ////////////////////////////////////
public class LightnessRangeChanged {

	byte status;
	byte[] addr;
	byte srcType;

	short min;
	short max;
	int time;

	public LightnessRangeChanged(byte srcType,byte[] addr,byte status,short min,short max){
		this.srcType = srcType;
		// Copying the bytes means later writes to the caller's array do not change this object.
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}
		this.status = status;
		this.min = min;
		this.max = max;
		this.time = 0;
	}

	public LightnessRangeChanged(byte srcType,byte[] addr,byte status,int time){
		this.srcType = srcType;
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}
		this.status = status;
		this.min = 0;
		this.max = 0;
		this.time = time;
	}
}
////////////////////////// LightnessRangeChanged End ////////////////////////////////
