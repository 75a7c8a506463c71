/*
 * Plain holder for a city's name, zip code, county, state and a count, all public and set by the
 * constructor.
 */
package com.drarebex.tstclib;

public class CityInfo
{
	public String name;
	public String zip;
	public String county;
	public String state;
	public int count;

	public CityInfo(String name, String zip, String county, String state, int count)
	{
		this.name = name;
		this.zip = zip;
		this.county = county;
		this.state = state;
		this.count = count;
	}
}
