/*
 * Pairs a MAC address string with an RSSI setting value, both stored as given and readable only
 * within this package.
 */
package com.ralrirex.insona.bluebee.user.bean;

/////////////////////////// SettingRssi ////////////////////////////
public class SettingRssi {
	public SettingRssi(String mac, int setting_rssi) {
		this.mac = mac;
		this.setting_rssi = setting_rssi;
	}

	String mac;
	int setting_rssi;
}
////////////////////////// SettingRssi End ////////////////////////////
