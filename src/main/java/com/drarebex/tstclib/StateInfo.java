/*
 * Holds a state or province code with a count, and turns two-letter US state and Canadian province
 * codes into full names. The names come from a map built lazily, on first lookup, from a flat
 * array of code and name pairs. Lookup is case-insensitive because the code is upper-cased first;
 * an unknown or null code is returned unchanged.
 */
package com.drarebex.tstclib;

import java.util.HashMap;

/**
 * Plain holder for a state or province code and a count.
 */
public class StateInfo {
	public String state;
	public int count;

	/**
	 * Entries alternate code then name, so the array length must stay even or NAMES[i + 1] goes
	 * past the end.
	 */
	private static final String[] NAMES = {
		"AL", "Alabama", "AK", "Alaska", "AZ", "Arizona", "AR", "Arkansas", "CA", "California",
		"CO", "Colorado", "CT", "Connecticut", "DE", "Delaware", "DC", "District of Columbia",
		"FL", "Florida", "GA", "Georgia", "HI", "Hawaii", "ID", "Idaho", "IL", "Illinois",
		"IN", "Indiana", "IA", "Iowa", "KS", "Kansas", "KY", "Kentucky", "LA", "Louisiana",
		"ME", "Maine", "MD", "Maryland", "MA", "Massachusetts", "MI", "Michigan", "MN", "Minnesota",
		"MS", "Mississippi", "MO", "Missouri", "MT", "Montana", "NE", "Nebraska", "NV", "Nevada",
		"NH", "New Hampshire", "NJ", "New Jersey", "NM", "New Mexico", "NY", "New York",
		"NC", "North Carolina", "ND", "North Dakota", "OH", "Ohio", "OK", "Oklahoma", "OR", "Oregon",
		"PA", "Pennsylvania", "RI", "Rhode Island", "SC", "South Carolina", "SD", "South Dakota",
		"TN", "Tennessee", "TX", "Texas", "UT", "Utah", "VT", "Vermont", "VA", "Virginia",
		"WA", "Washington", "WV", "West Virginia", "WI", "Wisconsin", "WY", "Wyoming",
		"AB", "Alberta", "BC", "British Columbia", "MB", "Manitoba", "NB", "New Brunswick",
		"NL", "Newfoundland and Labrador", "NS", "Nova Scotia", "NT", "Northwest Territories",
		"NU", "Nunavut", "ON", "Ontario", "PE", "Prince Edward Island", "QC", "Quebec",
		"SK", "Saskatchewan", "YT", "Yukon" };
	private static HashMap<String, String> names = null;

	public StateInfo(String state, int count) {
		this.state = state;
		this.count = count;
	}

	public String getStateName() {
		return getStateNameFromPrefix(state);
	}

	/**
	 * Synchronized so the map is built once and never read half-filled, even if the first calls
	 * race.
	 */
	public static synchronized String getStateNameFromPrefix(String prefix) {
		if (null == names) {
			names = new HashMap<String, String>();
			for (int i = 0; i < NAMES.length; i += 2)
				names.put(NAMES[i], NAMES[i + 1]);
		}
		// For example, "on" is upper-cased to "ON" and returns "Ontario", "XX" is not in the map
		// and comes back as "XX", and null returns null.
		String name = (null == prefix) ? null : names.get(prefix.toUpperCase());
		return (null == name) ? prefix : name;
	}
}
