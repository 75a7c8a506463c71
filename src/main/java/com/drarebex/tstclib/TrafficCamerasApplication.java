/*
 * Sets up shared, static state when the process starts: an HTML image getter, the image cache
 * manager, the settings and the camera list. The app itself is published to Util.theApp. Cameras
 * come either from parseDCCameras or from the bundled R.xml.cameras resource, depending on
 * getAppPackage. The map overlay is then built, and traffic events are fetched only when
 * isFreeTrialVersion returns false. The static getters hand these objects to other code; all
 * except the camera manager are null until onCreate has run.
 */
package com.drarebex.tstclib;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.Html;

public class TrafficCamerasApplication extends Application {
	
	/**
	 * Created at class load, unlike the other static fields, which are assigned in onCreate.
	 */
	private static CameraManager cameraManager=new CameraManager();
	
	private static ImageCacheManager imageCacheManager;
	private static MyHtmlImageGetter ig;
	private static Settings settings;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Published first, so the Util calls below can reach the app.
		Util.theApp = this;
		
	    ig = new MyHtmlImageGetter(this);
	    imageCacheManager = new ImageCacheManager();
	    settings = new Settings(this);
	    
	    if(getAppPackage()=="com.drarebex.ctcwdc") {
	        (getCameraManager()).parseDCCameras(true);
	    } else {	  	      
	    	Resources res = getResources();
	    	XmlResourceParser xpp = res.getXml(R.xml.cameras);
		    cameraManager.parseXmlResource(xpp);	  
	    }
	    
	    // Built after the cameras are parsed.
	    Util.buildCamerasMapOverlay();    
	    
	    if(!isFreeTrialVersion()) {
	    	Util.getTrafficEvents();
	    }
	}
	
	public static Settings getSettings() {
		return settings;
	}
	
	public static CameraManager getCameraManager() {
		return cameraManager;
	}
	
	public static ImageCacheManager getImageCacheManager() {
		return imageCacheManager;
	}

	/**
	 * These flag methods return fixed values here; the package name decides how cameras are loaded
	 * in onCreate.
	 */
	public boolean isFreeTrialVersion() { return true; }
	public boolean isCityVersion() { return false; }
	public boolean usePreFavorites() { return true; }
	public String getAppPackage() { return "com.drarebex.tstc"; }
	
	private class MyHtmlImageGetter implements Html.ImageGetter {
		private Context context;
		public MyHtmlImageGetter(Context context) {
			this.context = context;
		}
		
		/**
		 * Returns null for any source other than the two names matched.
		 */
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			if (source.equalsIgnoreCase("IMG_ONLINE_HELP/")) {
				drawable = context.getResources().getDrawable(R.drawable.icon_help);
				// Html needs bounds set on a returned drawable; these draw the icon at 20 by 20.
				drawable.setBounds(0, 0, 20, 20);
			} else if (source.equalsIgnoreCase("IMG_SETTINGS/")) {
				drawable = context.getResources().getDrawable(R.drawable.icon_settings);
				drawable.setBounds(0, 0, 20, 20);
			}
			return drawable;
		};
	}

	public static MyHtmlImageGetter getImageGetter() {
		return ig;
	}
}
