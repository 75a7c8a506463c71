/*
 * Builds map overlays on a background thread. doInBackground either builds the cameras overlay
 * from the camera manager's list (type 1), or, for type 2, downloads the events XML into the cache
 * file, parses that file into the camera manager, and builds one overlay per event type.
 * onPostExecute then runs on the main thread, sets done and sends a local broadcast. Receivers
 * should read the getters only after that broadcast. Any type other than 1 or 2 builds nothing but
 * still sends the events-end broadcast.
 */
package com.drarebex.tstclib;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds map overlays off the main thread. Type 1 builds the cameras overlay, type 2 fetches the
 * traffic events and builds one events overlay per event type.
 */
public class MapOverlayLoader extends AsyncTask<Void, Void, Void> {
	private static final String EVENTS_URL = "http://events.example/events.xml";

	/**
	 * Picks the work done in doInBackground and, in onPostExecute, the broadcast action: 1 gives
	 * the cameras action, and every other value gives the events-end action.
	 */
	private int type;
	/**
	 * Volatile because onPostExecute writes it on the main thread while isDone may be read from
	 * another thread.
	 */
	private volatile boolean done = false;
	private CamerasOverlay camerasOverlay = null;
	/**
	 * Indexed by the EventsOverlay type constants. A slot stays null when its construction is not
	 * reached.
	 */
	private EventsOverlay[] eventOverlays = new EventsOverlay[3];

	public MapOverlayLoader(int type) {
		this.type = type;
	}

	public boolean isDone() {
		return done;
	}

	public CamerasOverlay getCamerasOverlay() {
		return camerasOverlay;
	}

	// Null until the loader is done, and for a type outside 0..2.
	public EventsOverlay getEventOverlay(int type) {
		if (!done || type < 0 || type >= eventOverlays.length) {
			return null;
		}
		return eventOverlays[type];
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Both lookups run on the worker thread; the camera manager is shared with the rest of the
		// app.
		Resources res = Util.theApp.getResources();
		CameraManager cm = TrafficCamerasApplication.getCameraManager();
		if (type == 1) {
			camerasOverlay = new CamerasOverlay(res.getDrawable(R.drawable.map_camera_state), cm.getCameras());
		} else if (type == 2) {
			// A failed fetch leaves the file saved before, if any, to be parsed.
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(EVENTS_URL).openConnection();
				conn.setConnectTimeout(15000);
				// Reads get twice the 15 s connect timeout.
				conn.setReadTimeout(30000);
				try {
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// Only an HTTP 200 replaces the saved file; any other status keeps the
						// previous copy for the parse below.
						ImageCacheManager.saveEventsFile(conn.getInputStream());
					}
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
			}

			// Starts as null so the finally block closes the reader only when getEventsReader
			// succeeded.
			InputStreamReader reader = null;
			try {
				reader = ImageCacheManager.getEventsReader();
				XmlPullParser xpp = Xml.newPullParser();
				xpp.setInput(reader);
				// A parse failure is swallowed, and the overlays below are still built from
				// whatever cm.getEvents returns.
				cm.parseEvents(xpp);
			} catch (Exception e) {
			} finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (Exception e) {
				}
			}

			// The three assignments share one try block: if the second throws, the first slot
			// keeps its overlay and the later two stay null.
			try {
				eventOverlays[EventsOverlay.EVENT_TYPE_INCIDENT] = new EventsOverlay(EventsOverlay.EVENT_TYPE_INCIDENT,
						res.getDrawable(R.drawable.event_incident_states), cm.getEvents(EventsOverlay.EVENT_TYPE_INCIDENT));
				eventOverlays[EventsOverlay.EVENT_TYPE_CONSTRUCTION] = new EventsOverlay(EventsOverlay.EVENT_TYPE_CONSTRUCTION,
						res.getDrawable(R.drawable.event_construction_states), cm.getEvents(EventsOverlay.EVENT_TYPE_CONSTRUCTION));
				eventOverlays[EventsOverlay.EVENT_TYPE_SPECIAL] = new EventsOverlay(EventsOverlay.EVENT_TYPE_SPECIAL,
						res.getDrawable(R.drawable.event_special_states), cm.getEvents(EventsOverlay.EVENT_TYPE_SPECIAL));
			} catch (Exception e) {
				// An event with a malformed position drops the overlays of this load.
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		done = true;
		String action = (type == 1) ? "BROADCAST_LOAD_CAMERAS_OVERLAY" : "BROADCAST_EVENTS_UPDATE_END";
		// The broadcast goes through the app's LocalBroadcastManager, so only receivers registered
		// there in this process see it.
		LocalBroadcastManager.getInstance(Util.theApp).sendBroadcast(new Intent(action));
	}
}
