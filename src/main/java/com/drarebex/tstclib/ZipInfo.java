/*
 * Plain holder for a ZIP code with its city, county, state and an integer count.
 */
package com.drarebex.tstclib;

public class ZipInfo {

	public String zip;
	public String city;
	public String county;
	public String state;
	public int count;
	
	public ZipInfo(String z, String c, String co, String s, int a) {
		zip = z;
		city = c;
		county = co;
		state = s;
		count = a;
	}
	
}
