/*
 * Holds the description of one camera: display text, image URL, refresh value, coordinates,
 * address parts, favorite flag, a load type code and extra header name/value pairs. Every string
 * field starts non-null and each string setter ignores null, so the string getters never return
 * null. The copy constructor rebuilds a second object field by field through the setters, giving
 * it its own header map.
 */
package com.drarebex.tstclib;

import java.util.HashMap;
import java.util.Iterator;

public class CameraInfo {

	/**
	 * Load type codes; setLoadType(String) maps text names onto 2 to 7, while 1 is the default and
	 * no name maps to it.
	 */
	public static final int LOAD_TYPE_URL = 1;
	public static final int LOAD_TYPE_TL = 2;
	public static final int LOAD_TYPE_OTTAWA = 3;
	public static final int LOAD_TYPE_ONTARIO = 4;
	public static final int LOAD_TYPE_QUEBEC = 5;
	public static final int LOAD_TYPE_DELAWARE = 6;
	public static final int LOAD_TYPE_DC = 7;
	
	private String name = "";
	private String desc = "";
	private String url = "";
	/**
	 * Kept as a string, defaulting to "2" rather than empty like the other text fields.
	 */
	private String update = "2";
	private String lat = "";
	private String lon = "";
	private int loadtype = LOAD_TYPE_URL; // 1 = url, 2 = trafficland, 3 = ottawa,
												// 4 = ontario, 5 = quebec, 6 = delaware, 7 = washington dc
	private String cctvid = "";
	private String state = "";
	private String county = "";
	private String uscity = "";
	private String usstnumber = "";
	private String usstaddress = "";
	private String zip = "";
	private String metro = "";
	private String route = "";

	private boolean bFav = false;
	
	/**
	 * Each header name appears once, so calling setHeaderOption again with the same name replaces
	 * the earlier value.
	 */
	private HashMap<String,String> headerOptions = new HashMap<String,String>();
	
	public CameraInfo() {
	}
	
	/**
	 * Copies every field through the setters, favorite flag included. Header entries go into this
	 * object's own map, so adding a header to one object later does not show up in the other.
	 */
	public CameraInfo(CameraInfo c) {
		setName(c.getName());
		setDesc(c.getDesc());
		setUrl(c.getUrl());
		setUpdate(c.getUpdate());
		setLat(c.getLat());
		setLon(c.getLon());
		setLoadType(c.getLoadType());
		setCctvid(c.getCctvid());
		setState(c.getState());
		setCounty(c.getCounty());
		setUSCity(c.getUSCity());
		setUSStNumber(c.getUSStNumber());
		setUSStAddress(c.getUSStAddress());
		setZip(c.getZip());
		setMetro(c.getMetro());
		setRoute(c.getRoute());
		setFav(c.getFav());
		// Add the headerOptions as well
        HashMap<String, String> headers = c.getHeaderOptions();
        Iterator<String> itHeaders = headers.keySet().iterator();
        while (itHeaders.hasNext()) {
            String headerName = itHeaders.next();
            String headerValue = headers.get(headerName);
            setHeaderOption(headerName, headerValue);
        }
	}
	
	/**
	 * Returns the live map, not a copy; changes made through it alter this camera's headers.
	 */
	public HashMap<String,String> getHeaderOptions() {
	    return headerOptions;
	}
	
	public void setHeaderOption(String headerName, String headerValue) {
	    headerOptions.put(headerName, headerValue);
	}
	
	public void setFav(boolean bFav) {
		this.bFav = bFav;
	}
	
	public boolean getFav() {
		return bFav;
	}
	
	/**
	 * Null leaves the current value unchanged, so name stays at least an empty string; the other
	 * string setters follow the same rule.
	 */
	public void setName(String name) {
		if (name == null)
			return;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDesc(String desc) {
		if (desc == null)
			return;
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public void setUrl(String url) {
		if (url == null)
			return;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setLat(String lat) {
		if (lat == null)
			return;
		this.lat = lat;
	}

	public String getLat() {
		return lat;
	}

	public void setLon(String lon) {
		if (lon == null)
			return;
		this.lon = lon;
	}

	public String getLon() {
		return lon;
	}

	public void setUpdate(String update) {
		if (update == null)
			return;
		this.update = update;
	}

	public String getUpdate() {
		return update;
	}

	/**
	 * Names match ignoring case, e.g. "Ontario" gives 4; null or an unknown name, including "url",
	 * leaves the current type as it was.
	 */
	public void setLoadType(String loadtype) {
		if (loadtype == null)
			return;
		if (loadtype.equalsIgnoreCase("trafficland"))
			this.loadtype = LOAD_TYPE_TL;
		else if (loadtype.equalsIgnoreCase("ottawa"))
			this.loadtype = LOAD_TYPE_OTTAWA;
		else if (loadtype.equalsIgnoreCase("ontario"))
			this.loadtype = LOAD_TYPE_ONTARIO;
		else if (loadtype.equalsIgnoreCase("quebec"))
			this.loadtype = LOAD_TYPE_QUEBEC;
		else if (loadtype.equalsIgnoreCase("delaware"))
			this.loadtype = LOAD_TYPE_DELAWARE;
		else if (loadtype.equalsIgnoreCase("washingtondc"))
			this.loadtype = LOAD_TYPE_DC;
	}

	/**
	 * Stores the code without checking it against the constants, so any int is accepted.
	 */
	public void setLoadType(int loadtype) {
		this.loadtype = loadtype;
	}

	public int getLoadType() {
		return loadtype;
	}

	public void setCctvid(String cctvid) {
		if (cctvid == null)
			return;
		this.cctvid = cctvid;
	}

	public String getCctvid() {
		return cctvid;
	}
	
	public void setState(String state) {
		if (state == null)
			return;
		this.state = state;
	}
	
	public String getState() {
		return state;
	}

	
	public void setCounty(String county) {
		if (county == null)
			return;
		this.county = county;
	}
	
	public String getCounty() {
		return county;
	}
	
	public void setUSCity(String uscity) {
		if (uscity == null)
			return;
		this.uscity = uscity;
	}
	
	public String getUSCity() {
		return uscity;
	}

	public void setUSStNumber(String usstnumber) {
		if (usstnumber == null)
			return;
		this.usstnumber = usstnumber;
	}
	
	public String getUSStNumber() {
		return usstnumber;
	}
	
	
	public void setUSStAddress(String usstaddress) {
		if (usstaddress == null)
			return;
		this.usstaddress = usstaddress;
	}
	
	public String getUSStAddress() {
		return usstaddress;
	}

	
	public void setZip(String zip) {
		if (zip == null)
			return;
		this.zip = zip;
	}
	
	public String getZip() {
		return zip;
	}

	
	public void setMetro(String metro) {
		if (metro == null)
			return;
		this.metro = metro;
	}
	
	public String getMetro() {
		return metro;
	}
	
	public void setRoute(String route) {
		if (route == null)
			return;
		this.route = route;
	}
	
	public String getRoute() {
		return route;
	}
}
