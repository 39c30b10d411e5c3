/*
 * Pairs a Bluetooth address string with a touch status code, both public and stored as given.
 */
package com.ralrirex.insona.bluebee.user.bean;

///////////////////////////// TouchStatus ////////////////////////////////
public class TouchStatus {

	public int status;
	public String btAddr;

	public TouchStatus(String btAddr,int status) {
		this.status = status;
		this.btAddr = btAddr;
	}
}
/////////////////////////// TouchStatus End ////////////////////////////////
