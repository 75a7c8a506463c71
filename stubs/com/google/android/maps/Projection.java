// Plain stand-in for the Google Maps add-on Projection (geo point <-> view pixel).
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
