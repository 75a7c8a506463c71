/*
 * Maps web ids to cached URLs.
 */
package com.drarebex.tstclib;

import java.util.HashMap;

@SuppressWarnings("serial")
public class TLCameraUrlCacheMap extends HashMap<String, TLCameraUrlCache> {
	public boolean isUrlExpired(String webid) {
		boolean result = true;
		// An id with no entry counts as expired.
		if (!containsKey(webid)) {
			result = true;
		} else {
			TLCameraUrlCache c = get(webid);
			result = c.isUrlExpired();
		}
		return result;
	}
	
	public String getUrl(String webid) {
		// Returns an empty string when the id is unknown.
		String result = "";
		if (containsKey(webid)) {
			result = get(webid).url;
		} 
		return result;
	}
	
	public void setUrl(String webid, String url) {
		if (containsKey(webid)) {
			// Replacing the entry gives it a new timestamp, restarting its one-hour lifetime.
			remove(webid);
		} 
		put(webid, new TLCameraUrlCache(webid, url));
	}
}
