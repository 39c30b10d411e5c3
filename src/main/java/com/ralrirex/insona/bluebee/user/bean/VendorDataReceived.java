/*
 * Carries vendor-specific data from one device. Its five constructors fill different subsets: a
 * raw payload, a payload with a status, a payload with an opcode and groups, the same plus a unit
 * byte, and a status/running/index triple with no payload. Fields a constructor does not take are
 * zeroed. Every constructor leaves data as a copied or zero-length array and groupList as a list,
 * so addr is the only field that can be null.
 */
package com.ralrirex.insona.bluebee.user.bean;

import java.util.ArrayList;
import java.util.List;

///////////////////////// VendorDataReceived ///////////////////////////////////////
public class VendorDataReceived {
	/**
	 * Each constructor either replaces this initial list or adds the given groups to it.
	 */
	List<Integer> groupList = new ArrayList<>();
	/**
	 * Public and set to zero by every constructor, so any other value must be assigned after
	 * construction.
	 */
	public byte unitIndex;
	byte srcType;
	byte status;
	byte[] addr;
	byte unit;
	byte running;
	byte index;
	short opcode;
	byte[] data;
	/**
	 * With a null or empty addr, this constructor and the next leave addr null, while the other
	 * three store a zero-length array.
	 */
	public VendorDataReceived(byte srcType,byte[] addr,byte[] data){
		this.srcType = srcType;
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}
		this.unit = 0;
		this.opcode = 0;
		if(data != null && data.length > 0)
		{
			this.data = new byte[data.length];
			System.arraycopy(data,0,this.data,0,data.length);
		}else
			this.data = new byte[0];
		this.status = 0;
		this.running = 0;
		this.index = 0;

		this.unitIndex = 0;
		this.groupList = new ArrayList<>();
	}

	/**
	 * Same as the raw-payload constructor, except that the status byte is kept instead of being
	 * zeroed.
	 */
	public VendorDataReceived(byte srcType,byte[] addr,byte status,byte[] data){
		this.srcType = srcType;
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}
		this.unit = 0;
		this.opcode = 0;
		if(data != null && data.length > 0)
		{
			this.data = new byte[data.length];
			System.arraycopy(data,0,this.data,0,data.length);
		}else
			this.data = new byte[0];
		this.status = status;
		this.running = 0;
		this.index = 0;


		this.unitIndex = 0;
		this.groupList = new ArrayList<>();
	}

	/**
	 * Takes an opcode and group ids; unit, status, running and index are zeroed.
	 */
	public VendorDataReceived(byte srcType,byte[] addr,short opcode,byte[] data,List<Integer> groups){
		this.srcType = srcType;
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}else
			this.addr = new byte[0];
		this.unit = 0;
		this.opcode = opcode;
		if(data != null && data.length > 0)
		{
			this.data = new byte[data.length];
			System.arraycopy(data,0,this.data,0,data.length);
		}else
			this.data = new byte[0];
		this.status = 0;
		this.running = 0;
		this.index = 0;


		this.unitIndex = 0;
		// The group ids are copied into this object's list, while a null argument gives a fresh
		// empty list.
		if(groups != null)
			this.groupList.addAll(groups);
		else {
			groupList = new ArrayList<>();
		}
	}

	/**
	 * Same as the opcode constructor, but it also records the unit byte, which is zero in every
	 * other constructor.
	 */
	public VendorDataReceived(byte srcType,byte[] addr,byte unit,short opcode,byte[] data,List<Integer> groups){
		this.srcType = srcType;
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}else
			this.addr = new byte[0];
		this.unit = unit;
		this.opcode = opcode;
		if(data != null && data.length > 0)
		{
			this.data = new byte[data.length];
			System.arraycopy(data,0,this.data,0,data.length);
		}else
			this.data = new byte[0];
		this.status = 0;
		this.running = 0;
		this.index = 0;

		this.unitIndex = 0;
		if(groups != null)
			this.groupList.addAll(groups);
		else {
			groupList = new ArrayList<>();
		}
	}

	/**
	 * Takes no payload, so data is set to a zero-length array instead of null, and opcode and unit
	 * are zero.
	 */
	public VendorDataReceived(byte srcType,byte[] addr,byte status,byte running,byte index){
		this.srcType = srcType;
		if(addr != null && addr.length > 0)
		{
			this.addr = new byte[addr.length];
			System.arraycopy(addr,0,this.addr,0,addr.length);
		}else
			this.addr = new byte[0];

		this.unit = 0;
		this.opcode = 0;
		this.data = new byte[0];
		this.status = status;
		this.running = running;
		this.index = index;

		this.unitIndex = 0;
		this.groupList = new ArrayList<>();
	}

}
//////////////////// VendorDataReceived End ///////////////////////
