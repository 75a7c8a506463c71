/*
 * A map marker that groups one or more cameras at one point: the constructor seeds it with a first
 * camera and addCamera appends more at the same spot. The owning CamerasOverlay supplies the
 * shared marker drawable and the focused item, which getMarker uses to choose the drawn state.
 */
package com.drarebex.tstclib;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class CameraOverlayItem extends OverlayItem {
	
	private ArrayList<CameraInfo> carray = new ArrayList<CameraInfo>();
	private CamerasOverlay co;
	
	public CameraOverlayItem(CamerasOverlay co, CameraInfo ci, GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
		this.co = co;
		addCamera(ci);
	}
	
	public CameraInfo getCameraInfo() {
		return carray.get(0);
	}
	
	public ArrayList<CameraInfo> getCameras()
	{
		return carray;
	}
	
	/**
	 * An out-of-range index falls back to the first camera instead of throwing; the list is never
	 * empty because the constructor adds one.
	 */
	public CameraInfo getCameraInfo(int index) {
		if(index < 0 || index >= carray.size())
			return carray.get(0);
		else
			return carray.get(index);
	}
	
	@Override
	public Drawable getMarker(int stateBitset)
	{
	    Drawable marker = this.co.getDefaultMarker();

	    if (marker == null)
	    {
	        return null;
	    }
	    else
	    {
	        OverlayItem focusedItem = this.co.getFocus();

	        if ((focusedItem != null) && (focusedItem == this))
	            // we need to pass these states to make the default marker change its background when the state changes
	            OverlayItem.setState(marker, stateBitset);
	        else
	            OverlayItem.setState(marker, 0);

	        return marker;
	    }
	}

	public void addCamera(CameraInfo ci) {
		carray.add(ci);
	}
	
	public boolean isMultiCamera() {
		return carray.size() > 1;
	}
	
	public int getSize() {
		return carray.size();
	}
}
