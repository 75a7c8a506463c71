// Plain stand-in for the Google Maps add-on MapController: moves and zooms the stand-in MapView.
package com.google.android.maps;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		map.setView(point, map.scale);
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoomLevel) {
		int z = Math.max(1, Math.min(21, zoomLevel));
		map.setView(map.center, 360e6 / (256.0 * (1 << z)));
		return z;
	}

	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		map.setView(map.center, Math.max(latSpanE6 / (double) map.h(), lonSpanE6 / (double) map.w()));
	}
}
