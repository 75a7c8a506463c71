// Plain stand-in for the Google Maps add-on MyLocationOverlay: a dot at the last known location.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {
	private final Context context;
	private boolean enabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.context = context;
	}

	/**
	 * Only sets a flag and returns true; unlike the library, it registers for no location updates,
	 * and getMyLocation reads the last known fix on each call.
	 */
	public boolean enableMyLocation() {
		enabled = true;
		return true;
	}

	public void disableMyLocation() {
		enabled = false;
	}

	public GeoPoint getMyLocation() {
		if (!enabled)
			return null;
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (l == null)
				l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return l == null ? null : new GeoPoint((int) (l.getLatitude() * 1E6), (int) (l.getLongitude() * 1E6));
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint g = getMyLocation();
		if (shadow || g == null)
			return;
		Point p = mapView.getProjection().toPixels(g, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFF2060E0);
		canvas.drawCircle(p.x, p.y, 8 * context.getResources().getDisplayMetrics().density, paint);
	}
}
