/*
 * Runs a map screen that shows traffic cameras, three kinds of traffic events, the device
 * position, and traffic or satellite layers on a MapView. onCreate reads the launch extras and
 * wires the header buttons. onResume starts location updates and restores the event overlays, then
 * either calls initMap at once or waits for a local broadcast saying the shared cameras overlay is
 * ready, with a progress dialog shown meanwhile. onPause stops updates and saves each overlay's
 * focused item, which the next initMap and initEvents restore. The Settings object decides which
 * layers are visible: the quick action popup flips its flags and then calls the matching toggle
 * method.
 */
package com.drarebex.tstclib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

public class CameraMapActivity extends MapActivity implements LocationListener{
	/**
	 * Ids of the quick action items; the click switch in showQuickAction dispatches on them, and
	 * setQuickActionProgress addresses items by them.
	 */
	private static final int QA_LOCATION	= 1;
	private static final int QA_CAMERA			= 2;
	private static final int QA_CONSTRUCTION = 3;
	private static final int QA_INCIDENT = 4;
	private static final int QA_SPECIAL = 5;
	private static final int QA_SPEED = 6;
	private static final int QA_REFRESH = 7;
	private static final int QA_EARTH = 8;
	
	/**
	 * Static, so all instances of this activity share the camera list and the overlay taken from
	 * Util; both are reassigned in each instance's first initMap.
	 */
	private static ArrayList<CameraInfo> cameraList;
	private static CamerasOverlay co = null;
	private MyLocationOverlay myLocationOverlay = null;
	/**
	 * Minimum time between location updates, in milliseconds (30000 ms is 30 s);
	 * requestLocationUpdates also gets a 1000 m minimum distance.
	 */
	private static int LOCATION_REFRESH_TIME = 30000;

	/**
	 * Guards the one-time setup in initMap, so repeated resumes do not add a second my-location
	 * overlay to the map.
	 */
	private boolean bInitialized = false;
	//bFromCreate makes sure the initial map positioning is only done
	// the first time initMap runs
	private boolean bFromCreate = true;
	
	/**
	 * Values of the "type" launch extra; type decides the first map position in initMap and
	 * whether the first location fix recenters the map.
	 */
	public static int TYPE_CAMERA = 1;
	public static int TYPE_MY_LOCATION = 2;
	private Context context;
	private Settings settings;
	
	private LinearLayout header;
	private MapView		mapView;
	private TextView		tvHeader2;
	/**
	 * Last filter dialog input, kept so the dialog opens prefilled with it.
	 */
	private String		filterString = "";
	private boolean		matchall = true;;
	/**
	 * Only the first location fix after onCreate may recenter the map; later fixes are only saved
	 * to settings.
	 */
	private boolean		firstLocationChanged = true;

	private int type = TYPE_MY_LOCATION;
	private String initcctvid;
	
	private static boolean bLocationMessageShown = false;

	/**
	 * Focused overlay items saved in onPause and focused again in initMap (camera) and initEvents
	 * (events).
	 */
	CameraOverlayItem lastCameraItem = null;
	EventOverlayItem lastConstructionItem = null;
	EventOverlayItem lastIncidentItem = null;
	EventOverlayItem lastSpecialItem = null;
	
	private View contextView;
	/**
	 * Progress dialog shown while the cameras overlay is not ready; it is dismissed by
	 * camerasOverlayReceiver or in onPause.
	 */
	private Dialog			coProgress = null;

	/**
	 * Registered from onCreate to onDestroy, so a finished event refresh reloads the enabled event
	 * layers and clears the quick action progress state even while the activity is paused.
	 */
	private BroadcastReceiver eventsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("BROADCAST_EVENTS_UPDATE_END")) {
				loadEventsOverlay();
				setQuickActionProgress(false);
				Toast.makeText(context, R.string.map_events_shown, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Registered only in onResume when the cameras overlay is not ready yet, and unregistered in
	 * onPause.
	 */
	private BroadcastReceiver camerasOverlayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("BROADCAST_LOAD_CAMERAS_OVERLAY")) {
				if (coProgress != null) {
					coProgress.dismiss();
				}
				// initMap has to wait for this broadcast, because it reads the cameras overlay
				// from Util and calls methods on it.
				initMap();
			}
		}
	};
	
	/**
	 * Applies each event layer's settings flag. setEventsOverlay replaces an overlay of the same
	 * type, so calling this again does not add duplicates.
	 */
	private void loadEventsOverlay() {
		toogleConstruction(settings.getMapConstruction());
		toogleSpecial(settings.getMapSpecial());
		toogleIncident(settings.getMapIncident());
	}

	// Event overlay types: 1 = construction, 2 = special, 0 = incident
	private void removeEventsOverlay() {
		removeEventsOverlay(1);
		removeEventsOverlay(2);
		removeEventsOverlay(0);
	}
	
	/**
	 * Removes the first EventsOverlay of the given type. The break is needed because the list is
	 * changed during the for-each loop, and continuing after remove would make the iterator fail.
	 */
	private void removeEventsOverlay(int type) {
		List<Overlay> overlays = mapView.getOverlays();
		for (Overlay ol: overlays) {
			if (ol instanceof EventsOverlay) {
				if (((EventsOverlay)ol).getType() == type) {
					((EventsOverlay) ol).hideAllBalloons(true);
					overlays.remove(ol);
					break;
				}
			}
		}
		mapView.invalidate();
	}
	
	/**
	 * If Util has no overlay of this type, nothing is added and the map is only redrawn.
	 */
	private void setEventsOverlay(int type) {
		EventsOverlay eo = Util.getEventOverlay(type);
		if (eo != null) {
			removeEventsOverlay(type);
			eo.setContext(this);
			eo.setMapView(mapView);
			// MapView draws overlays in list order, so index 0 puts event markers beneath the
			// cameras and location overlays.
			mapView.getOverlays().add(0, eo);
		}
		mapView.invalidate();
	}
	
	private void setCamerasOverlay() {
		// Removing first means at most one CamerasOverlay is in the list, however often the camera
		// layer is switched on.
		removeCamerasOverlay();
		List<Overlay> overlays = mapView.getOverlays();
		overlays.add(co);
		mapView.invalidate();
	}
	
	private void removeCamerasOverlay() {
		List<Overlay> overlays = mapView.getOverlays();
		for (Overlay ol: overlays) {
			if (ol instanceof CamerasOverlay) {
				((CamerasOverlay) ol).hideAllBalloons(true);
				overlays.remove(ol);
				break;
			}
		}
		mapView.invalidate();
	}
	
	private void toogleCamera(boolean selected) {
		if (selected) {
			setCamerasOverlay();
		} else {
			removeCamerasOverlay();
		}
	}
	
	private void toogleConstruction(boolean selected) {
		if (selected) {
			setEventsOverlay(1);
		} else {
			removeEventsOverlay(1);
		}
	}
	
	private void toogleSpecial(boolean selected) {
		if (selected) {
			setEventsOverlay(2);
		} else {
			removeEventsOverlay(2);
		}
	}
	
	private void toogleIncident(boolean selected) {
		if (selected) {
			setEventsOverlay(0);
		} else {
			removeEventsOverlay(0);
		}
	}
	
	private void toogleSpeed(boolean selected) {
		// Traffic layer of the map itself; the flag is not kept here but in settings
		// (getMapSpeed).
		mapView.setTraffic(selected);
	}
	
	private void toogleEarth(boolean selected) {
		mapView.setSatellite(selected);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any refresh can finish, so an event load started elsewhere still
		// reaches this screen.
		LocalBroadcastManager.getInstance(this).registerReceiver(eventsReceiver, new IntentFilter("BROADCAST_EVENTS_UPDATE_END"));
		setContentView(R.layout.map_layout);
		context = this;
		settings = Util.getSettings();
		firstLocationChanged = true;
		header = (LinearLayout) findViewById(R.id.HEADER);
		mapView = (MapView) findViewById(R.id.MAP_VIEW);
		mapView.setBuiltInZoomControls(false);
		
		// Title
		TextView tvHeader1 = (TextView) findViewById(R.id.HEADER_TITLE1);
		tvHeader1.setText(getResources().getString(R.string.map_title));
		tvHeader2 = (TextView) findViewById(R.id.HEADER_TITLE2);
		
		final Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras. A missing "type" reads as 0, which matches
		// neither TYPE_ value, so initMap leaves the map position as it is.
		type = bundle.getInt("type");
		// loadCurrentCamera calls length() on this id, so it must be non-null for TYPE_CAMERA
		// launches; an empty id finds no camera.
		initcctvid = bundle.getString("cctvid");
		
		//Home Icon
		ImageView ivHome = (ImageView) findViewById(R.id.HEADER_HOME);
		ivHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent favIntent = new Intent(context, CameraHomeActivity.class);
				startActivity(favIntent);
			}
		});
		
		//Favorite Icon
		ImageView ivFav = (ImageView) findViewById(R.id.HEADER_FAV);
		ivFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ListViewActivity.class);
				final Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});

		//QuickAction Icon
		ImageView ivQuickAction = (ImageView) findViewById(R.id.HEADER_QUICK_ACTION);
		ivQuickAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuickAction(v);
			}
		});

		//Search Icon
		ImageView ivSearch = (ImageView) findViewById(R.id.HEADER_SEARCH);
		ivSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				askForFilter();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(eventsReceiver);
		super.onDestroy();
	}
	
	//Shows the enabled event overlays and restores the last focused event item
	public void initEvents() {
		// In the free trial no event overlay is shown or focused.
		if (!Util.isFreeTrialVersion()) {
			toogleConstruction(settings.getMapConstruction());
			toogleSpecial(settings.getMapSpecial());
			toogleIncident(settings.getMapIncident());
			
			// Only one saved event focus is restored, checked in the order construction, incident,
			// special; the first non-null item wins.
			if (lastConstructionItem != null) {
				EventsOverlay eo = Util.getEventOverlay(1);
				eo.setFocus(lastConstructionItem);
		 		eo.bringIntoView();
			} else if (lastIncidentItem != null) {
				EventsOverlay eo = Util.getEventOverlay(0);
				eo.setFocus(lastIncidentItem);
		 		eo.bringIntoView();
			} else if (lastSpecialItem != null) {
				EventsOverlay eo = Util.getEventOverlay(2);
				eo.setFocus(lastSpecialItem);
		 		eo.bringIntoView();
			}
		}
	}

	//Called from onResume, or once the cameras overlay is ready
	//(BROADCAST_LOAD_CAMERAS_OVERLAY)
	public void initMap() {
		if(!bInitialized){
			CameraManager cm = Util.getCameraManager();
			cameraList = cm.getCameras();
			
			co = Util.molcameras.getCamerasOverlay();
			if (myLocationOverlay == null) {
				myLocationOverlay = new MyLocationOverlay(this, mapView); 
				
			}
			
			// Only reached on first setup; later resumes enable location in onResume, which
			// balances the disable in onPause.
			myLocationOverlay.enableMyLocation();
			mapView.getOverlays().add(myLocationOverlay);
			bInitialized = true;
		}
		
		co.setContext(this);
		co.setMapView(mapView);
		co.setContextCameras(Util.getCameraMapContextList());
		// Initial positioning happens once per instance, so later resumes keep the view the user
		// left.
		if (bFromCreate) {
			if(type == TYPE_MY_LOCATION){
				setMyLocation();
			} else if(type == TYPE_CAMERA) {
				MapController mc = mapView.getController();
				// Zoom 15 is kept when the requested camera is found; if it is not found, the map
				// instead zooms to fit every camera.
				mc.setZoom(15);
				if (!loadCurrentCamera(initcctvid)) {
					int latSpan = co.getLatSpanE6(); 
					int lonSpan = co.getLonSpanE6();
					// Zooms out to 1.4 times the overlay's span for a margin: a lat span of 100000
					// (0.1 degree in E6 units) becomes 140000.
					mc.zoomToSpan((int)(latSpan * 1.4), (int)(lonSpan * 1.4));
					Toast.makeText(this, R.string.map_no_camera,
							Toast.LENGTH_LONG).show();
				}
			}
			// The header shows the total size of the camera list.
			setHeaderTitle("", cameraList.size());
		}
				
		// If a camera is requested or was in focus, the camera overlay must be shown
		if (type == TYPE_CAMERA && (lastCameraItem != null ||bFromCreate)) {
			// Saved to settings, so the toogleCamera call below and the quick action icon both see
			// the camera layer as on.
			settings.setMapCamera(true); //camera is required
		}
		
		toogleSpeed(settings.getMapSpeed());
		toogleEarth(settings.getMapEarth());

		// Cleared before toogleCamera and the focus restore, so any later initMap call skips the
		// positioning block.
		bFromCreate = false;
		toogleCamera(settings.getMapCamera());

		// Focus saved by onPause; bringIntoView moves the map to it.
		if(lastCameraItem != null){
			co.setFocus(lastCameraItem);
	 		co.bringIntoView();
		}
				
		co.resume();
	}
	
	/**
	 * Centers on the position last stored in settings, not on a live fix; onLocationChanged keeps
	 * that position current.
	 */
	public void setMyLocation(){
		if(co != null){
			co.hideAllBalloons(true);
		}

		MapController mc = mapView.getController();
		Double lat = settings.getMapLastKnownLat();
		Double lon = settings.getMapLastKnownLon();
		
		// Degrees become integer microdegrees, e.g. 40.75 becomes 40750000.
		GeoPoint gp = new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));
		mc.setCenter(gp);
		int locationSpan = settings.getMapLocationSpan();
		// The same span is used for latitude and longitude: a setting of 5 gives 5 * 1E6 / 69.0,
		// about 72463 microdegrees, roughly 0.072 degree.
		mc.zoomToSpan((int)(locationSpan*1E6 / 69.0), (int)(locationSpan*1E6 / 69.0));
	}
	
	public void setHeaderTitle(String filterString, int filterCount) {
		// The singular string is used when the count is exactly 1; both strings are format
		// patterns given the count.
		String strHeader2 = getResources().getString(
				filterCount == 1 ? R.string.map_header2_1 : R.string.map_header2);
        tvHeader2.setText(String.format(strHeader2,
        		filterCount));
	}

	public void nextPicture() {
		co.nextPicture();
	}
	
	public void prevPicture() {
		co.prevPicture();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A new QuickAction is built on each header tap, so closing this one loses nothing.
		if (quickAction != null) {
			quickAction.dismiss();
		}
		Util.initAd(this, newConfig.orientation, false);
	}
	
	protected void onResume() {
		/*
		 * Try to stop threads from loading images so that the main thread can  
		 * finish drawing things.
		 */
		LoadImageTask.clearImageTaskQueue();
		super.onResume();
		
		// Read on each resume, so a change made in the settings screen applies on return.
		header.setVisibility(settings.getMapShowNav() ? View.VISIBLE : View.GONE);

		Util.initAd(this, getResources().getConfiguration().orientation, false);

		if(myLocationOverlay != null){
			myLocationOverlay.enableMyLocation();
		}
		
		// A value of 0 turns off location updates. Any other value only enables them; the interval
		// used is LOCATION_REFRESH_TIME.
		if (settings.getMapPosRefreshTime() != 0) {
			try {
				LocationManager locationManager = Util.getLocationManager();
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_REFRESH_TIME, 1000, this);
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_REFRESH_TIME, 1000, this);
				
				// GPS is preferred and network is the fallback. A known position is passed on at
				// once, so the first fix does not wait for an update.
				Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(location == null){
					location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				
				if(location != null){
					onLocationChanged(location);
				}
			} catch (Exception e) {
			}
		}
		
		// Event overlays are restored before the cameras overlay is appended by initMap, so the
		// cameras are drawn above them.
		initEvents();
		if (Util.isDoneCreatingCamerasMapOvelays()) {
			initMap();
		} else {
			// Until the broadcast arrives, the cameras overlay is not touched; onPause removes
			// this receiver again.
			LocalBroadcastManager.getInstance(this).registerReceiver(camerasOverlayReceiver, new IntentFilter("BROADCAST_LOAD_CAMERAS_OVERLAY"));
			String pstr = getResources().getString(R.string.map_progress);
			coProgress = ProgressDialog.show(this, "", pstr);
		}
	}
	
	protected void onPause() {
		LoadImageTask.clearImageTaskQueue();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(camerasOverlayReceiver);
		
		LocationManager	locationManager = Util.getLocationManager();
		// Stops both providers requested in onResume, since they share this listener.
		locationManager.removeUpdates(this);
		
		if(myLocationOverlay != null){
			myLocationOverlay.disableMyLocation();
		}

		if (co != null) {
			co.pause();
			// Focus is read after pause and saved here for the next initMap.
			lastCameraItem = co.getFocus();
		}
		
		// Event focus is saved only when initEvents could have shown the overlays; a null overlay
		// leaves the old saved item.
		if (!Util.isFreeTrialVersion()) {
			EventsOverlay eo = Util.getEventOverlay(1);
			if (eo != null) {
				lastConstructionItem = eo.getFocus();
			}
			eo = Util.getEventOverlay(0);
			if (eo != null) {
				lastIncidentItem = eo.getFocus();
			}
			eo = Util.getEventOverlay(2);
			if (eo != null) {
				lastSpecialItem = eo.getFocus();
			}
		}
		
		// Dismissed here so the dialog does not outlive the paused window; set to null so a later
		// broadcast does not dismiss it again.
		if (coProgress != null) {
			coProgress.dismiss();
			coProgress = null;
		}
		
		super.onPause();
	}

	/**
	 * Linear search ignoring case (so "abc" matches "ABC"); only the first match is used, and its
	 * SetCurrentCamera result is returned. An empty id returns false without searching.
	 */
	protected boolean loadCurrentCamera(String cctvid) {
		boolean bCurrentCamera = false;
		
		// Get Current Camera
		if(cctvid.length() > 0){
			for(int i = 0; i < cameraList.size(); i++){
				CameraInfo ci = cameraList.get(i);
				if(cctvid.compareToIgnoreCase(ci.getCctvid()) == 0){
					bCurrentCamera = co.SetCurrentCamera(ci.getCctvid());
					
					break;
				}
			}
		}

		return bCurrentCamera;
	}

	/**
	 * Required by MapActivity; this map shows no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	protected boolean isLocationDisplayed() {
		return false;
	}
	
	public void addFavoriteCamera(CameraInfo ca){
		Util.addToFavorite(Util.ADD_TO_FAV_MAP, this, ca);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Kept because onContextItemSelected receives only the item and must know which view
		// opened the menu; camera image views get the map menu and all other views get the event
		// menu.
		contextView = v;

		MenuInflater inflater = getMenuInflater();
		if (contextView instanceof TrafficImageView) {
			inflater.inflate(R.menu.menu_map, menu);
		} else {
			inflater.inflate(R.menu.menu_event, menu);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		// Get camera
		boolean result;
		// Camera actions use the CameraInfo held by the long-pressed image view; unknown ids go to
		// the superclass.
		if (contextView instanceof TrafficImageView) {
			TrafficImageView contextMenuImageView = (TrafficImageView)contextView;
			CameraInfo ca = contextMenuImageView.getCameraInfo();
			int id = item.getItemId();
			if (id == R.id.MENU_MAP_ADD_FAV) {	// Add Favorite
				addFavoriteCamera(ca);
				result = true;
			} else if(id == R.id.MENU_MAP_SHOW_INFO) {
				Util.showCameraSingle(this, ca.getCctvid());
				result = true;
			} else if(id == R.id.MENU_MAP_REFRESH) {
				contextMenuImageView.forceReload();
				result = true;
			} else if (id == R.id.MENU_MAP_SHARE) {
				Util.shareSnapshot(this, ca);
				result = true;
			} else {
				result = super.onContextItemSelected(item);
			}
		} else {
			int id = item.getItemId();
			if (id == R.id.MENU_EVENT_SHARE) {
				// Event views carry a URL string as their tag, and that string is what gets
				// shared.
				String url = (String)contextView.getTag();
				Util.shareEventSnapshot(this, url);
				result = true;
			} else {
				result = super.onContextItemSelected(item);
			}
		}
		return result;
	}
	
	/**
	 * Cancel changes nothing. OK stores the text and the match-all flag and applies them to the
	 * cameras overlay, which must already be loaded.
	 */
	private void askForFilter() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.fav_search_title);
		
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View innerView = inflater.inflate(R.layout.fav_search, null);
		
		final EditText et = (EditText) innerView.findViewById(R.id.FAV_SEARCH_EDIT);
		et.setSingleLine(true);
		et.setText(filterString);
		
		final CheckBox cb = (CheckBox)innerView.findViewById(R.id.FAV_SEARCH_CHECK);
		cb.setChecked(matchall);
		
		alert.setView(innerView);
	
		alert.setPositiveButton(getResources().getString(R.string.string_ok), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			filterString = et.getText().toString();
			matchall = cb.isChecked();
			co.setFilter(filterString, matchall);
		  }
		});
	
		alert.setNegativeButton(getResources().getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		  }
		});
	
		alert.show();
	}

	/**
	 * Each fix is saved to settings so setMyLocation, which only reads settings, centers on it.
	 * Only the first fix after onCreate recenters, and only in my-location mode.
	 */
	@Override
	public void onLocationChanged(Location location) {
		Settings settings = Util.getSettings();
		settings.setMapLastKnownLat(location.getLatitude());
		settings.setMapLastKnownLon(location.getLongitude());
		settings.saveSettings();
		
		if (firstLocationChanged) {
			firstLocationChanged = false;
			if (CameraMapActivity.TYPE_MY_LOCATION == type) {
				setMyLocation();
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true, so each handled id reports the item as consumed; only unknown ids ask the
		// superclass.
		boolean result = true;
		int id = item.getItemId();
		if (id == R.id.MENU_SETTINGS) {
			Util.startSettingsActivity(this);
		} else if (id == R.id.MENU_HELP) {
			Util.startHelpActivity(this);
		} else if (id == R.id.MENU_SHARE) {
			Util.shareAppLink(this);
		} else if (id == R.id.MENU_FEEDBACK) {
			Util.sendFeedback(this);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Rebuilt on every header tap; the item fields below point into the latest popup.
	 */
	private QuickAction quickAction = null;
	
	private QuickActionItem qaItemLocation = null;
	private QuickActionItem qaItemCamera = null;
	private QuickActionItem qaItemSpeed = null;
	private QuickActionItem qaItemConstruction = null;
	private QuickActionItem qaItemIncident = null;
	private QuickActionItem qaItemSpecial = null;
	private QuickActionItem qaItemRefresh = null;
	private QuickActionItem qaItemEarth = null;
	
	// Quick action groups: 0 = location and map items, 1 = event items
	private void showQuickAction(View v) {
		Resources res = getResources();
		quickAction = new QuickAction(this, 0);
		qaItemLocation = new QuickActionItem(QA_LOCATION, res.getDrawable(R.drawable.qa_my_location));
		qaItemLocation.setSticky(false);
		quickAction.addActionItem(qaItemLocation, 0);
		
		qaItemEarth = new QuickActionItem(QA_EARTH, 
				res.getDrawable(settings.getMapEarth() ? R.drawable.qa_earth_active : R.drawable.qa_earth_disabled));
		qaItemEarth.setSticky(true);
		quickAction.addActionItem(qaItemEarth, 0);
		
		qaItemCamera = new QuickActionItem(QA_CAMERA, 
				res.getDrawable(settings.getMapCamera() ? R.drawable.qa_camera_active : R.drawable.qa_camera_disabled));
		qaItemCamera.setSticky(true);
		quickAction.addActionItem(qaItemCamera, 0);
		
		qaItemSpeed = new QuickActionItem(QA_SPEED, 
				res.getDrawable(settings.getMapSpeed() ? R.drawable.qa_speed_active : R.drawable.qa_speed_disabled));
		qaItemSpeed.setSticky(true);
		quickAction.addActionItem(qaItemSpeed, 0);

		if (!Util.isCityVersion()) {
			qaItemConstruction = new QuickActionItem(QA_CONSTRUCTION, 
					res.getDrawable(settings.getMapConstruction() ? R.drawable.qa_event_construction_active : R.drawable.qa_event_construction_disabled));
			qaItemConstruction.setSticky(true);
			quickAction.addActionItem(qaItemConstruction, 1);
			
			qaItemIncident = new QuickActionItem(QA_INCIDENT, 
					res.getDrawable(settings.getMapIncident() ? R.drawable.qa_event_incident_active : R.drawable.qa_event_incident_disabled));
			qaItemIncident.setSticky(true);
			quickAction.addActionItem(qaItemIncident, 1);
			
			qaItemSpecial = new QuickActionItem(QA_SPECIAL, 
					res.getDrawable(settings.getMapSpecial() ? R.drawable.qa_event_special_active : R.drawable.qa_event_special_disabled));
			qaItemSpecial.setSticky(true);
			quickAction.addActionItem(qaItemSpecial, 1);
			
			qaItemRefresh = new QuickActionItem(QA_REFRESH, 
					res.getDrawable(R.drawable.qa_event_refresh));
			qaItemRefresh.setSticky(true);
			quickAction.addActionItem(qaItemRefresh, 1);
			
			if (!Util.isDoneCreatingNYTrafficEvents()) {
				setQuickActionProgress(true);
			}
		}
		
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Each toggle flips the setting, applies it to the map, then picks the icon from
				// the new setting, so the icon always matches what settings hold.
				boolean sel;
				Resources res = getResources();
				switch (actionId) {
					case QA_LOCATION:
						setMyLocation();
						break;
						
					case QA_CAMERA:
						sel = settings.getMapCamera();
						settings.setMapCamera(!sel);
						toogleCamera(!sel);
						quickAction.setActionItemIcon(QA_CAMERA, 
								res.getDrawable(settings.getMapCamera() ? R.drawable.qa_camera_active : R.drawable.qa_camera_disabled));
						break;
						
					// In the free trial the buy dialog opens; while events are still loading the
					// tap is ignored.
					case QA_CONSTRUCTION:
						if (!Util.isFreeTrialVersion()) {
							if (Util.isDoneCreatingNYTrafficEvents()) {
								sel = settings.getMapConstruction();
								settings.setMapConstruction(!sel);
								toogleConstruction(!sel);
								quickAction.setActionItemIcon(QA_CONSTRUCTION, 
										res.getDrawable(settings.getMapConstruction() ? R.drawable.qa_event_construction_active : R.drawable.qa_event_construction_disabled));
							}
						} else {
							Util.showBuyDialog(context);
						}
						break;
						
					case QA_INCIDENT:
						if (!Util.isFreeTrialVersion()) {
							if (Util.isDoneCreatingNYTrafficEvents()) {
								sel = settings.getMapIncident();
								settings.setMapIncident(!sel);
								toogleIncident(!sel);
								quickAction.setActionItemIcon(QA_INCIDENT, 
										res.getDrawable(settings.getMapIncident() ? R.drawable.qa_event_incident_active : R.drawable.qa_event_incident_disabled));
							}
						} else {
							Util.showBuyDialog(context);
						}
						break;
						
					case QA_SPECIAL:
						if (!Util.isFreeTrialVersion()) {
							if (Util.isDoneCreatingNYTrafficEvents()) {
								sel = settings.getMapSpecial();
								settings.setMapSpecial(!sel);
								toogleSpecial(!sel);
								quickAction.setActionItemIcon(QA_SPECIAL, 
										res.getDrawable(settings.getMapSpecial() ? R.drawable.qa_event_special_active : R.drawable.qa_event_special_disabled));
							}
						} else {
							Util.showBuyDialog(context);
						}
						break;
						
					case QA_SPEED:
						sel = settings.getMapSpeed();
						settings.setMapSpeed(!sel);
						toogleSpeed(!sel);
						
						CameraMapActivity.this.quickAction.setActionItemIcon(QA_SPEED, 
								res.getDrawable(settings.getMapSpeed() ? R.drawable.qa_speed_active : R.drawable.qa_speed_disabled));
						break;
						
					// Clears the event overlays and saved focus so stale items are not restored.
					// getTrafficEvents starts the reload, and its end broadcast reaches
					// eventsReceiver, which reloads the layers and clears the progress state.
					case QA_REFRESH:
						if (!Util.isFreeTrialVersion()) {
							if (Util.isDoneCreatingNYTrafficEvents()) {
								removeEventsOverlay();
								lastConstructionItem = null;
								lastIncidentItem = null;
								lastSpecialItem = null;
								Util.getTrafficEvents();
								setQuickActionProgress(true);
								Toast.makeText(context, R.string.map_events_start, Toast.LENGTH_SHORT).show();
							}							
						} else {
							Util.showBuyDialog(context);
						}
						break;
						
					case QA_EARTH:
						sel = settings.getMapEarth();
						settings.setMapEarth(!sel);
						toogleEarth(!sel);
						quickAction.setActionItemIcon(QA_EARTH, 
								res.getDrawable(settings.getMapEarth() ? R.drawable.qa_earth_active : R.drawable.qa_earth_disabled));
						break;
				}
			}
		});
		
		quickAction.show(v);
	}
	
	/**
	 * Does nothing before the first popup is built, or in city or free-trial versions; otherwise
	 * it dims the three event items and shows progress on refresh, or undoes both.
	 */
	private void setQuickActionProgress(boolean set) {
		if (quickAction != null && !Util.isCityVersion() && !Util.isFreeTrialVersion()) {
			quickAction.setActionItemOpacity(QA_CONSTRUCTION,  set);
			quickAction.setActionItemOpacity(QA_INCIDENT,  set);
			quickAction.setActionItemOpacity(QA_SPECIAL,  set);
			quickAction.setActionItemProgress(QA_REFRESH,  set);
		}
	}
}
