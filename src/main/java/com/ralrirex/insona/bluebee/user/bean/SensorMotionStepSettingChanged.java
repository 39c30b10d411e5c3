/*
 * Holds a device's motion-step setting report for one unit. It has an enable flag, then a first
 * step with time, function, level and two parameters. Next comes a second step with time and
 * level, then a final level and an off duration. Every value is stored as passed; only the address
 * is copied, and it stays null when empty.
 */
package com.ralrirex.insona.bluebee.user.bean;

public class SensorMotionStepSettingChanged {
	byte srcType;
	byte[] addr;
	byte unitIndex;
	byte status;

	byte enable;
	int step1Time;
	short funcion;

	int step1Level;
	int step1Para1;
	int step1Para2;

	int step2Time;
	int step2Level;

	int finalLevel;
	int offDuration;


	public SensorMotionStepSettingChanged(byte srcType, byte[] addr, byte unitIndex, byte status,
										  byte enable, int step1Time,short funcion,
										  int step1Level,int step1Para1,int step1Para2,
										  int step2Time,int step2Level,
										  int finalLevel,int offDuration
	){
		this.srcType = srcType;
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}
		this.unitIndex = unitIndex;
		this.status = status;
		this.enable = enable;
		this.step1Time = step1Time;
		this.funcion = funcion;
		this.step1Level = step1Level;
		this.step1Para1 = step1Para1;
		this.step1Para2 = step1Para2;
		this.step2Time = step2Time;
		this.step2Level = step2Level;
		this.finalLevel = finalLevel;
		this.offDuration = offDuration;
	}
}
