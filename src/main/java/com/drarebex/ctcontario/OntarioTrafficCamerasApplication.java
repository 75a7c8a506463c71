/*
 * Configures the shared traffic-camera application base for this Ontario build: it reports itself
 * as a free-trial, city version, turns off pre-set favorites and returns its own package name.
 */
package com.drarebex.ctcontario;

import android.location.Location;

import com.drarebex.tstclib.TrafficCamerasApplication;

public class OntarioTrafficCamerasApplication extends TrafficCamerasApplication {
	private Location location = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public boolean isFreeTrialVersion() {
		return true;
	}

	@Override
	public boolean isCityVersion() {
		return true;
	}
	
	@Override
	public boolean usePreFavorites() {
		return false;
	}
	
	@Override
	public String getAppPackage() {
		return "com.drarebex.ctcontario";
	}
}
