/*
 * Carries the identity of one discovered device: its Bluetooth address string plus integer ids,
 * version numbers, appearance and profile version, each stored exactly as passed, with no checks.
 */
package com.ralrirex.insona.bluebee.user.bean;

/////////////////////////// LowPowerDeviceFound ////////////////////////////
public class LowPowerDeviceFound {
	public LowPowerDeviceFound(String btAddr,int appid,int verMajor,int verMinor,
							   int companyId,int productId,int apperance,int profileVer){
		this.btAddr = btAddr;
		this.appid = appid;
		this.verMajor = verMajor;
		this.verMinor = verMinor;
		this.companyId = companyId;
		this.productId = productId;
		this.apperance = apperance;
		this.profileVer = profileVer;
	}

	/**
	 * Fields are package-private, so only code in this package can read them.
	 */
	String btAddr;
	int appid;
	int verMajor;
	int verMinor;
	int companyId;
	int productId;
	int apperance;
	int profileVer;
}
////////////////////////// LowPowerDeviceFound End ////////////////////////////
