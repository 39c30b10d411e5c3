/*
 * Records one progress report for a firmware update: a status code, a percentage, and the done and
 * total sizes, all public and stored exactly as given.
 */
package com.ralrirex.insona.bluebee.user.bean;

////////////////////////// OtaStatus ///////////////////////////////
public class OtaStatus {

	public int status;
	public int percent;

	public int realSize;
	public int totalSize;

	public OtaStatus(int status,int percent,int realSize,int totalSize) {
		this.status = status;
		this.percent = percent;
		this.realSize = realSize;
		this.totalSize = totalSize;
	}
}
////////////////////////// OtaStatus End ///////////////////////////////
