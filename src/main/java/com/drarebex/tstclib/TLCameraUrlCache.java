/*
 * Holds a camera URL with the time it was stored; it counts as expired once an hour or more has
 * passed.
 */
package com.drarebex.tstclib;

import java.util.GregorianCalendar;

public class TLCameraUrlCache {
	TLCameraUrlCache(String webid, String url) {
		this.webid = webid;
		this.url = url;
		this.lastUpdate = new GregorianCalendar();
	}
	public boolean isUrlExpired() {
		GregorianCalendar dt = new GregorianCalendar();
		// 1000 * 60 * 60 = 3600000 ms, one hour.
		return dt.getTimeInMillis() - lastUpdate.getTimeInMillis() >= 1000 * 60 * 60;
	}
	public String webid;
	public String url;
	public GregorianCalendar lastUpdate;
}
