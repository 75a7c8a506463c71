/*
 * Holds a county and state pair together with an associated integer count.
 */
package com.drarebex.tstclib;

public class CountyInfo {
	public String county;
	public String state;
	public int count;
	
	public CountyInfo(String county, String state, int count) {
		this.county = county;
		this.state = state;
		this.count = count;
	}
}
