/*
 * Records an on/off state for one unit of a device, together with the group ids that came with it.
 * The address is copied and stays null when it is empty.
 */
package com.ralrirex.insona.bluebee.user.bean;

import java.util.ArrayList;
import java.util.List;

////////////////////////// OnoffStatus ///////////////////////////////
public class OnoffStatus {

	byte onoff;
	byte[] addr;
	byte srcType;
	byte unitIndex;
	List<Integer> groupList = new ArrayList<>();

	public OnoffStatus(byte srcType,byte[] addr,byte index,byte onoff, List<Integer> groupList) {
		this.srcType = srcType;
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}
		this.unitIndex = index;
		this.onoff = onoff;
		// A null group list leaves the empty list from the field initializer; otherwise the ids
		// are copied in, so later changes to the caller's list are not seen here.
		if(groupList != null)
			this.groupList.addAll(groupList);
	}

}
//////////////////////////OnoffStatus End ///////////////////////////////
