/*
 * Plain holder for one traffic event's fields, all kept as strings, including latitude, longitude,
 * dates and location points.
 */
package com.drarebex.tstclib;

public class EventInfo {
	public String lat;
	public String lon;

	public String articleCode;
	public String direction;
	public String eventDescription;
	public String endDate;
	public String eventClass;
	public String eventState;
	public String toLocPoint;
	public String eventType;
	public String facilityName;
	public String fromLocPoint;
	public String lastUpdate;
	public String startDate;
	public String createTime;
	
}
