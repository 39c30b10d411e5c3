/*
 * Combines a device's identity fields, read from a DeviceBean, with a type byte and an optional
 * payload from one ping reply.
 */
package com.ralrirex.insona.bluebee.user.bean;

import com.ralrirex.connectedmesh.lib.util.DeviceBean;

////////////////////////// PingStatusVendor ///////////////////////////
public class PingStatusVendor {
	public String btAddrStr = "";
	public byte type = 0;
	public short appId = 0;
	public short companyId = 0;
	public short productId = 0;
	public byte unitNum = 0;

	/**
	 * bean must be non-null, because its fields are read without a check.
	 */
	public PingStatusVendor(DeviceBean bean, byte type, byte[] data, int dataLen) {
		this.btAddrStr = bean.btAddrStr;
		this.type = type;
		this.appId = bean.appId;
		this.companyId = bean.companyId;
		this.productId = bean.productId;
		this.unitNum = bean.unitNum;

		// dataLen only decides whether to copy; when it is positive the whole data array is
		// copied, whatever dataLen's value. Otherwise data stays null.
		if (data != null && data.length > 0 && dataLen > 0) {
			this.data = new byte[data.length];
			System.arraycopy(data, 0, this.data, 0, data.length);
		}
	}

	byte[] data;
}
///////////////////////// PingStatusVendor End ////////////////////////////
