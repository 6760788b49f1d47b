/*
 * Serializable holder for an upgrade's version code, version name and download URL.
 */
package com.brivelia.live.upgrad;

import java.io.Serializable;

public class UpgradeInfo implements Serializable{
	public int versionCode;
	public String versionName;
	public String downloadUrl;
	
	@Override
	public String toString() {
		return super.toString();
	}
}
