/*
 * Holds a device's sensor setting report: status, sensor property, on/off flag, sensitivity and
 * cadence, with the address copied and left null when empty.
 */
package com.ralrirex.insona.bluebee.user.bean;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

public class SensorSettingChanged {
	byte status;
	byte srcType;
	byte sensorProperty;
	byte onoff;
	short sensitivity;
	DeviceBean.SensorCadence cadence;
	byte[] addr;

	public SensorSettingChanged(byte srcType, byte[] addr,byte status,
								byte sensorProperty,byte onoff,short sensitivity,
								DeviceBean.SensorCadence cadence){
		this.srcType = srcType;
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}
		this.status = status;
		this.sensorProperty = sensorProperty;
		this.onoff = onoff;
		this.sensitivity = sensitivity;
		// cadence is kept by reference, so changes made to that object elsewhere show through
		// here.
		this.cadence = cadence;
	}
}
