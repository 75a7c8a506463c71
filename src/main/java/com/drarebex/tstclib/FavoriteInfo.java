/*
 * Plain holder for one favorite's name, count, id and predefined flag, all public and mutable.
 */
package com.drarebex.tstclib;

public class FavoriteInfo {
	public String name;
	public int count;
	public String id;
	public boolean isPredefined;

	public FavoriteInfo(String name, int count, String id, boolean isPredefined) {
		this.name = name;
		this.count = count;
		this.id = id;
		this.isPredefined = isPredefined;
	}
}
