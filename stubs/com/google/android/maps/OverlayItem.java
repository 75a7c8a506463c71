// Plain stand-in for the Google Maps add-on OverlayItem: a point with a title, snippet and marker.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.Arrays;

public class OverlayItem {
	public static final int ITEM_STATE_PRESSED_MASK = 1;
	public static final int ITEM_STATE_SELECTED_MASK = 2;
	public static final int ITEM_STATE_FOCUSED_MASK = 4;

	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/** Returns the item's own marker (in the given state), or null to use the overlay's default. */
	public Drawable getMarker(int stateBitset) {
		if (mMarker != null)
			setState(mMarker, stateBitset);
		return mMarker;
	}

	public static void setState(Drawable drawable, int stateBitset) {
		int[] states = new int[3];
		int n = 0;
		if ((stateBitset & ITEM_STATE_FOCUSED_MASK) != 0)
			states[n++] = android.R.attr.state_focused;
		if ((stateBitset & ITEM_STATE_SELECTED_MASK) != 0)
			states[n++] = android.R.attr.state_selected;
		if ((stateBitset & ITEM_STATE_PRESSED_MASK) != 0)
			states[n++] = android.R.attr.state_pressed;
		drawable.setState(Arrays.copyOf(states, n));
	}
}
