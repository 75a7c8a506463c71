/*
 * Map overlay item that ties an EventInfo to a point and lets the owning EventsOverlay supply the
 * marker it draws.
 */
package com.drarebex.tstclib;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class EventOverlayItem extends OverlayItem {
	private EventsOverlay eo;
	private EventInfo ei;

	public EventOverlayItem(EventsOverlay eo, EventInfo ei, GeoPoint point, String title,
			String snippet) {
		super(point, title, snippet);
		this.ei = ei;
		this.eo = eo;
	}
	
	public EventInfo getEventInfo() {
		return ei;
	}
	
    /**
     * Applies the given state bits only when this item is the overlay's focused item, and state 0
     * otherwise; a null default marker is returned unchanged.
     */
    public Drawable getMarker(int stateBitset) {
    	Drawable marker = eo.getDefaultMarker();
    	if (marker != null) {
    		OverlayItem focusedItem = eo.getFocus();

    		if (focusedItem != null && focusedItem == this) {
        		setState(marker, stateBitset);
        	} else {
        		setState(marker, 0);
        	}
    	}
    	
    	return marker;
    }	

}
