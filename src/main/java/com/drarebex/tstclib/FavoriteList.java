/*
 * Ordered camera id strings with a name, id and predefined and hidden flags. containsCamera,
 * addFavorite and removeFavorite compare ids ignoring case, while moveUp and moveDown find ids
 * with indexOf, which is case-sensitive.
 */
package com.drarebex.tstclib;

import java.util.ArrayList;

public class FavoriteList extends ArrayList<String> {
	public String name;
	public String id;

	public boolean isPredefined = false;
	public boolean isHidden = false;

	public FavoriteList(String _name, String _id, boolean _isPredefined) {
		name = _name;
		id = _id;
		isPredefined = _isPredefined;
	}

	public void setHidden(boolean _isHidden) {
		isHidden = _isHidden;
	}

	public boolean getHidden() {
		return isHidden;
	}

	public boolean getPredefined() {
		return isPredefined;
	}

	public boolean containsCamera(String cctvIDToCheck) {
		for (String c : this) {
			if (c.equalsIgnoreCase(cctvIDToCheck)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Skips ids already present ignoring case, so this method adds no duplicates; the inherited
	 * add() does not check.
	 */
	public void addFavorite(String cctvIDToAdd) {
		boolean foundCC = false;
		for (String c : this) {
			if (c.equalsIgnoreCase(cctvIDToAdd)) {
				foundCC = true;
				break;
			}
		}
		if (!foundCC) {
			this.add(cctvIDToAdd);
		}
	}

	/**
	 * Removes only the first match.
	 */
	public void removeFavorite(String cctvIDToRemove) {
		for (int i = 0; i < this.size(); i++) {
			if (this.get(i).equalsIgnoreCase(cctvIDToRemove)) {
				this.remove(i);
				break;
			}
		}
	}

	/**
	 * Swaps the id with its predecessor and returns its new index: [a,b,c] with "c" becomes
	 * [a,c,b] and returns 1; -1 when it is first, absent or the list has fewer than two ids.
	 */
	public int moveUp(String ccid) {
		if (this.size() > 1) {
			int index = this.indexOf(ccid);
			if (index > 0) {
				String src = this.set(index - 1, ccid);
				this.set(index, src);
				return index - 1;
			}
		}
		return -1;
	}

	/**
	 * Swaps the id with its successor: [a,b,c] with "a" becomes [b,a,c] and returns 1; -1 when it
	 * is already last or the list has fewer than two ids.
	 */
	public int moveDown(String ccid) {
		if (this.size() > 1) {
			int index = this.indexOf(ccid);
			if (index < this.size() - 1) {
				String src = this.set(index + 1, ccid);
				this.set(index, src);
				return index + 1;
			}
		}
		return -1;
	}
}
