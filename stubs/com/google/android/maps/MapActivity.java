// Plain stand-in for the Google Maps add-on MapActivity: an Activity that may host a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();

	protected boolean isLocationDisplayed() {
		return false;
	}
}
