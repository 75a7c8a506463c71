/*
 * Robolectric tests of the camera map screen. An AsyncTask executor override collects
 * MapOverlayLoader runs in loader, so each test decides when the cameras overlay is built. open
 * runs them only after the map activity exists, then waits for the overlay. The first test centres
 * the map on a faked GPS fix and taps a camera's pixel. It then opens the long-press menu and
 * toggles the quick-action layers, and finally opens the map on a given camera. Other tests check
 * that a paused map builds its overlay only after resume, list and swipe the cameras of a shared
 * point, and run all-word and any-word searches.
 */
package com.drarebex.tstclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarebex.ctcontario.StartApp;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraMapTest {
	private CameraHomeActivity home;
	private CameraMapActivity map;
	private MapView mapView;
	private ActivityController<CameraMapActivity> controller;
	/**
	 * Holds the AsyncTask runnables captured by overrideExecutor until open or a test runs them.
	 */
	private final List<Runnable> loader = new ArrayList<Runnable>();

	@After
	public void dropCameras() {
		// each test's application start adds the cameras of cameras.xml to the static list again
		Util.getCameraManager().getCameras().clear();
	}

	/**
	 * Builds the home screen once. Without an intent it takes the one started by the home map
	 * widget. It destroys any previous map activity, runs the captured loader tasks only after the
	 * new activity is set up, and then waits for its cameras overlay.
	 */
	private void open(Intent intent) throws Exception {
		if (home == null)
			home = Robolectric.buildActivity(CameraHomeActivity.class).setup().get();
		if (intent == null) {
			home.findViewById(R.id.HOME_WIDGET_MAP).performClick();
			intent = shadowOf(home).getNextStartedActivity();
		}
		if (controller != null)
			controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(CameraMapActivity.class, intent).setup();
		map = controller.get();
		for (Runnable r : loader)
			r.run();
		loader.clear();
		mapView = (MapView) map.findViewById(R.id.MAP_VIEW);
		waitFor(() -> overlay() != null);
	}

	/**
	 * A fresh home screen starts the map through Util.showCameraMap, so the intent names the
	 * camera.
	 */
	private void openCamera(String cctvid) throws Exception {
		home = Robolectric.buildActivity(CameraHomeActivity.class).setup().get();
		Util.showCameraMap(home, cctvid);
		open(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Returns the first CamerasOverlay on the map, or null when the camera layer is off.
	 */
	private CamerasOverlay overlay() {
		for (Overlay o : mapView.getOverlays())
			if (o instanceof CamerasOverlay)
				return (CamerasOverlay) o;
		return null;
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	/**
	 * Checks which camera the image view shows, then waits until its bitmap is 320 pixels wide.
	 */
	private void waitForPicture(String cctvid) throws Exception {
		TrafficImageView iv = (TrafficImageView) map.findViewById(R.id.IMAGE_VIEW);
		assertEquals(cctvid, iv.getCameraInfo().getCctvid());
		waitFor(() -> ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() == 320);
	}

	/**
	 * Polls for up to 10 s, idling the main looper and sleeping 10 ms, so results that worker
	 * threads post get to run. The last assert evaluates once more, so a timeout fails the test.
	 */
	private static void waitFor(BooleanSupplier c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(c.getAsBoolean());
	}

	/**
	 * Builds an event with meta state 0, dispatches it and recycles it back to the event pool.
	 */
	private static void touch(View v, int action, float x, float y, long down, long t) {
		MotionEvent e = MotionEvent.obtain(down, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Sends down, a move halfway and up over 20 ms at y = 40; swipe(40, 240) moves through x =
	 * 140.
	 */
	private void swipe(float fromX, float toX) {
		View iv = map.findViewById(R.id.IMAGE_VIEW);
		long t = SystemClock.uptimeMillis();
		touch(iv, MotionEvent.ACTION_DOWN, fromX, 40, t, t);
		touch(iv, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 40, t, t + 10);
		touch(iv, MotionEvent.ACTION_UP, toX, 40, t, t + 20);
	}

	/**
	 * Skips child 0 and compares children 1 on with the given drawables. Drawables loaded from the
	 * same resource share a ConstantState, so assertSame shows which state icon is set.
	 */
	private void assertIcons(ViewGroup row, int... ids) {
		for (int i = 0; i < ids.length; i++) {
			ImageView icon = (ImageView) row.getChildAt(i + 1).findViewById(R.id.iv_icon);
			assertSame(map.getResources().getDrawable(ids[i]).getConstantState(), icon.getDrawable().getConstantState());
		}
	}

	@Test
	public void mapCentresOnLocationOrOnCamera() throws Exception {
		StartApp.useCameraServer();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The GeoPoint below is this fix in microdegrees: 43.69 and -79.38 times 1,000,000 give
		// 43690000 and -79380000.
		fix.setLatitude(43.69);
		fix.setLongitude(-79.38);
		shadowOf(Util.getLocationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Util.getSettings().setMapLocationSpan(10);
		// AsyncTasks are now captured instead of run, so the overlay build queued next waits for
		// open.
		ShadowPausedAsyncTask.overrideExecutor(loader::add);
		Util.buildCamerasMapOverlay();
		open(null);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The progress dialog was created but already closed once the overlay was ready.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		GeoPoint here = new GeoPoint(43690000, -79380000);
		assertEquals(here, mapView.getMapCenter());
		assertEquals("9 cameras", text(R.id.HEADER_TITLE2));

		// Converts a camera's position to screen pixels so the down and up touch at that pixel
		// selects it.
		Point p = mapView.getProjection().toPixels(new GeoPoint(43639500, -79394500), null);
		long t = SystemClock.uptimeMillis();
		touch(mapView, MotionEvent.ACTION_DOWN, p.x, p.y, t, t);
		touch(mapView, MotionEvent.ACTION_UP, p.x, p.y, t, t);
		assertEquals("Gardiner Expy at Spadina Ave", text(R.id.IMAGE_TITLE));
		waitForPicture("tor03");
		StartApp.screenshot(map, null, "map");

		View iv = map.findViewById(R.id.IMAGE_VIEW);
		t = SystemClock.uptimeMillis();
		// Holding for one second of looper time between down and up makes a long press, which
		// opens a four-item menu.
		touch(iv, MotionEvent.ACTION_DOWN, 40, 40, t, t);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(iv, MotionEvent.ACTION_UP, 40, 40, t, SystemClock.uptimeMillis());
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(4, menu.getCount());
		menu.performItemClick(null, 1, 0);
		assertEquals("tor03", shadowOf(map).getNextStartedActivity().getStringExtra("cctvid"));

		map.findViewById(R.id.HEADER_QUICK_ACTION).performClick();
		PopupWindow popup = shadowOf(map.getApplication()).getLatestPopupWindow();
		ViewGroup row = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		// Only row 0 gets items, so the second row stays hidden.
		assertEquals(View.GONE, popup.getContentView().findViewById(R.id.tracks2).getVisibility());
		// Clicking children 1 to 3 leaves the satellite view on and turns traffic, speed and the
		// camera layer off, so no cameras overlay remains.
		row.getChildAt(1).performClick();
		row.getChildAt(2).performClick();
		row.getChildAt(3).performClick();
		Settings s = Util.getSettings();
		assertTrue(mapView.isSatellite() && s.getMapEarth());
		assertFalse(mapView.isTraffic() || s.getMapSpeed() || s.getMapCamera());
		assertNull(overlay());
		assertIcons(row, R.drawable.qa_earth_active, R.drawable.qa_camera_disabled, R.drawable.qa_speed_disabled);
		// After moving the centre away, child 0 recentres on the fix and, being non-sticky, closes
		// the popup.
		mapView.getController().setCenter(new GeoPoint(0, 0));
		row.getChildAt(0).performClick();
		assertEquals(here, mapView.getMapCenter());
		assertFalse(popup.isShowing());

		Util.showCameraMap(home, "tor04");
		open(shadowOf(home).getNextStartedActivity());
		// Opening the map on a camera turns the camera layer back on.
		assertTrue(s.getMapCamera());
		assertEquals("Don Valley Pkwy at Eglinton Ave", text(R.id.IMAGE_TITLE));
		waitForPicture("tor04");
		p = mapView.getProjection().toPixels(overlay().getFocus().getPoint(), null);
		// The focused camera's pixel must fall inside the map view, so the map has moved to it.
		assertTrue(p.x > 0 && p.x < mapView.getWidth() && p.y > 0 && p.y < mapView.getHeight());
	}

	@Test
	public void pausedMapBuildsOnlyAfterResume() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(loader::add);
		Util.buildCamerasMapOverlay();
		home = Robolectric.buildActivity(CameraHomeActivity.class).setup().get();
		home.findViewById(R.id.HOME_WIDGET_MAP).performClick();
		controller = Robolectric.buildActivity(CameraMapActivity.class, shadowOf(home).getNextStartedActivity()).setup().pause();
		mapView = (MapView) controller.get().findViewById(R.id.MAP_VIEW);
		for (Runnable r : loader)
			r.run();
		// The loader ran while the activity was paused, so even after idling no overlay is
		// attached.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(overlay());
		controller.resume();
		waitFor(() -> overlay() != null);
	}

	@Test
	public void sharedPointListsItsCamerasAndSwipesWrapAround() throws Exception {
		openCamera("tor02");
		assertEquals(8, overlay().size());
		ListView list = (ListView) map.findViewById(R.id.MULTI_LIST);
		// The list shows the two cameras sharing tor02's point, and clicking position 1 selects
		// tor02.
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1);
		assertEquals("Looking West", text(R.id.IMAGE_ORIENTATION));
		assertEquals("tor02", ((TrafficImageView) map.findViewById(R.id.IMAGE_VIEW)).getCameraInfo().getCctvid());
		// A swipe to the right shows a different camera; swiping back returns to the shared point,
		// showing the list and hiding the single title.
		swipe(40, 240);
		assertEquals("Hwy 401 at Hurontario St", text(R.id.IMAGE_TITLE));
		swipe(240, 40);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, map.findViewById(R.id.IMAGE_TITLE).getVisibility());
	}

	/**
	 * Fills the search dialog's text and all-words box, confirms it and idles so the result is
	 * applied.
	 */
	private void search(String words, boolean all) {
		map.findViewById(R.id.HEADER_SEARCH).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.FAV_SEARCH_EDIT)).setText(words);
		((CheckBox) d.findViewById(R.id.FAV_SEARCH_CHECK)).setChecked(all);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchMatchesAllOrAnyWords() throws Exception {
		openCamera("tor03");
		// With all words, the header counts 3 cameras while the toast reports 2 matches.
		search("hwy 401", true);
		assertEquals("3 cameras", text(R.id.HEADER_TITLE2));
		assertEquals("2 cameras match \"hwy 401\"", ShadowToast.getTextOfLatestToast());
		search("yonge hamilton", false);
		assertEquals("4 cameras", text(R.id.HEADER_TITLE2));
		// prevPicture steps back from the current camera among the 4 any-word results.
		map.prevPicture();
		assertEquals("Linc at Upper James St", text(R.id.IMAGE_TITLE));
		search("yonge hamilton", true);
		// When nothing matches all words, the header goes back to all 9 cameras and a toast says
		// so.
		assertEquals("9 cameras", text(R.id.HEADER_TITLE2));
		assertEquals("No cameras match the search.", ShadowToast.getTextOfLatestToast());
	}
}
