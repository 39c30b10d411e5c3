/*
 * Holds a device's time report: status, calendar date and clock time, day of week, zone and a
 * running-seconds count, all stored as given.
 */
package com.ralrirex.insona.bluebee.user.bean;

//////////////////////////// TimeStatus ///////////////////////////////////
public class TimeStatus {
	byte srcType;
	byte[] addr;
	byte status;
	int year;
	int month;
	int day;
	int hour;
	int minute;
	int second;
	int dayofWeek;
	int zone;
	int runningSecond;

	public TimeStatus(byte srcType,byte[] addr,byte status,int year,int month,int day,
					  int hour,int minute,int second,int dayofWeek,int zone,int runningSecond){
		this.srcType = srcType;
		// A null or empty address becomes a zero-length array here, so addr is never null after
		// construction.
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}else
			this.addr = new byte[0];

		this.status = status;
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.dayofWeek = dayofWeek;
		this.zone = zone;
		this.runningSecond = runningSecond;
	}
}
////////////////////////// TimeStatus End /////////////////////////////////
