/*
 * Holds a storage status reply with optional MAC, sid and vid values; the three constructors
 * differ only in which of these they take.
 */
package com.ralrirex.insona.bluebee.user.bean;

////////////////////////// StorageStatus ///////////////////////
public class StorageStatus {

	public int status;
	public String mac;

	public int sid;
	public int vid;

	public int sceneVersion;

	/**
	 * sid and vid become zero when only an address and status are known.
	 */
	public StorageStatus(String mac,int status){
		this.mac = mac;
		this.status = status;
		this.sid = 0;
		this.vid = 0;
		this.sceneVersion = 0;
	}

	/**
	 * Without an address, mac becomes the empty string rather than null.
	 */
	public StorageStatus(int status,int sid,int vid){
		this.mac = "";
		this.status = status;
		this.sid = sid;
		this.vid = vid;
		this.sceneVersion = 0;
	}

	public StorageStatus(String mac,int status,int sid,int vid){
		this.mac = mac;
		this.status = status;
		this.sid = sid;
		this.vid = vid;
		// sceneVersion starts at zero in every constructor; being public, it can only get another
		// value by direct assignment afterwards.
		this.sceneVersion = 0;
	}
}
//////////////////// StorageStatus End /////////////////
