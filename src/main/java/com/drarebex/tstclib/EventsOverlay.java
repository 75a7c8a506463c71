/*
 * Shows traffic events as tappable map markers, with one reused info balloon anchored to whichever
 * event has focus. The constructor turns each event's latitude and longitude strings into
 * microdegree points, then calls populate so the base overlay reads items through size and
 * createItem. setMapView must be called before any tap or focus change, and setContext before
 * bringIntoView, because both read those fields without null checks. A tap first hides balloons on
 * the other event and camera overlays, then focuses the item, shows or moves the balloon, and pans
 * the map so there is room above the marker.
 */
package com.drarebex.tstclib;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class EventsOverlay extends ItemizedOverlay<EventOverlayItem> {
	public static final int EVENT_TYPE_INCIDENT = 0;
	public static final int EVENT_TYPE_CONSTRUCTION = 1;
	public static final int EVENT_TYPE_SPECIAL = 2;

	private static final int TITLE_MARGIN = 3;
	private static final int FONT_SIZE = 25;

	private int type = 0;
	private Drawable defaultMarker;
	private CameraMapActivity ctx;
	private ArrayList<EventOverlayItem> itemList = new ArrayList<EventOverlayItem>();
	private BalloonOverlayView<EventOverlayItem> balloonView;
	private int viewOffset;
	private int currentFocusedIndex;
	private EventOverlayItem currentFocusedItem;
	private MapView mapView;
	private MapController mc;

	public EventsOverlay(int type, Drawable defaultMarker, ArrayList<EventInfo> items) {
		// boundCenter sets the marker's bounds so the drawable is centered on each item's point.
		super(boundCenter(defaultMarker));

		this.type = type;
		this.defaultMarker = defaultMarker;

		// Passed to every balloon this overlay creates as its bottom offset.
		viewOffset = 5;

		for (EventInfo ei : items) {
			String latStr = ei.lat;
			String lonStr = ei.lon;

			// Events with an empty latitude or longitude are dropped, so item indices need not
			// match positions in the input list; non-numeric text makes Double.valueOf throw.
			if ((latStr.length() != 0) && (lonStr.length() != 0)) {
				double lat = Double.valueOf(latStr);
				double lon = Double.valueOf(lonStr);
				// Coordinates become integer microdegrees: 47.6 gives 47600000, and the cast
				// truncates toward zero.
				GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
				EventOverlayItem oi = new EventOverlayItem(this, ei, point, ei.eventType, ei.eventType);
				itemList.add(oi);
			}
		}

		// Must run after itemList is filled, since the base overlay reads size() and createItem(i)
		// for every index here.
		populate();
	}

	public int getType() {
		return type;
	}

	public Drawable getDefaultMarker() {
		return defaultMarker;
	}

	public void setContext(CameraMapActivity ctx) {
		this.ctx = ctx;
	}

	public void setMapView(MapView mapView) {
		// Dropping the old balloon makes the next focus build a fresh view and add it to this map
		// view.
		balloonView = null;

		this.mapView = mapView;
		this.mc = mapView.getController();
	}

	public int getBalloonBottomOffset() {
		return viewOffset;
	}

	protected BalloonOverlayView<EventOverlayItem> createBalloonOverlayView() {
		return new BalloonOverlayView<EventOverlayItem>(BalloonOverlayView.BOV_EVENT, mapView.getContext(), getBalloonBottomOffset());
	}

	/**
	 * With bSelf false this overlay's own balloon stays up; only event and camera overlays are
	 * touched, and other overlay types are skipped.
	 */
	public void hideAllBalloons(boolean bSelf) {
		List<Overlay> mapOverlays = mapView.getOverlays();

		for (Overlay o : mapOverlays) {
			if (bSelf || (o != this)) {
				if (o instanceof EventsOverlay)
					((EventsOverlay) o).hideBalloon();
				else if (o instanceof CamerasOverlay)
					((CamerasOverlay) o).hideBalloon();
			}
		}
	}

	/**
	 * The balloon is hidden, not removed from the map, so createAndDisplayBalloonOverlay can reuse
	 * it; clearing the field makes getFocus return null.
	 */
	public void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
			balloonView.pause();
		}
		currentFocusedItem = null;
	}

	public void pause() {
		if (balloonView != null) {
			balloonView.pause();
		}
	}

	/**
	 * Re-applies the current focus: a focused item gets its balloon rebuilt, and a null focus
	 * hides it.
	 */
	public void resume() {
		if (balloonView != null) {
			setFocus(getFocus());
		}
	}

	@Override
	public EventOverlayItem getFocus() {
		return currentFocusedItem;
	}

	public int getLastActiveItemIndex() {
		// -1 means nothing is focused, whatever index was stored last.
		return ((currentFocusedItem == null) ? -1 : currentFocusedIndex);
	}

	@Override
	public void setFocus(EventOverlayItem item) {
		super.setFocus(item);
		// Read after super.setFocus so it reflects the item just focused.
		currentFocusedIndex = getLastFocusedIndex();
		currentFocusedItem = item;

		if (currentFocusedItem == null) {
			hideBalloon();
		} else {
			createAndDisplayBalloonOverlay();
		}
	}

	/**
	 * Returns true when an existing balloon was reused; the first call adds the view to the map,
	 * later calls only swap its layout params.
	 */
	private boolean createAndDisplayBalloonOverlay() {
		boolean isRecycled;
		if (balloonView == null) {
			balloonView = createBalloonOverlayView();
			isRecycled = false;
		} else {
			isRecycled = true;
		}
		balloonView.setVisibility(View.GONE);

		if (currentFocusedItem != null) {
			balloonView.setData(currentFocusedItem);
			GeoPoint point = currentFocusedItem.getPoint();
			MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);
			// MODE_MAP ties the balloon to the geo point, and BOTTOM_CENTER puts its bottom middle
			// on the marker.
			params.mode = MapView.LayoutParams.MODE_MAP;

			balloonView.setVisibility(View.VISIBLE);

			if (isRecycled) {
				balloonView.setLayoutParams(params);
			} else {
				mapView.addView(balloonView, params);
			}
		}
		return isRecycled;
	}

	@Override
	protected EventOverlayItem createItem(int i) {
		return itemList.get(i);
	}

	public int size() {
		return itemList.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow flag is replaced with false, so marker shadows are never drawn.
		super.draw(canvas, mapView, false);
	}

	@Override
	public final boolean onTap(int index) {
		boolean isTaped = false;

		hideAllBalloons(false);

		if (-1 != index) {
			EventOverlayItem item = createItem(index);
			setFocus(item);

			bringIntoView();
			isTaped = true;
		}
		return isTaped;
	}

	public final void bringIntoView() {
		Projection proj = mapView.getProjection();
		Point ptItem = new Point();
		GeoPoint geoPoint = currentFocusedItem.getPoint();
		proj.toPixels(geoPoint, ptItem);

		Display dpy = ctx.getWindowManager().getDefaultDisplay();
		int nHeight = dpy.getHeight();

		// The new center sits a quarter of the screen above the item: on an 800-pixel-high display
		// an item at y 500 gives center y 300, so the marker ends 200 pixels below center with the
		// balloon above it.
		ptItem.y = (int) (ptItem.y - nHeight * 1 / 4.0);

		GeoPoint centerGeoPoint = proj.fromPixels(ptItem.x, ptItem.y);
		mc.animateTo(centerGeoPoint);
	}

	@Override
	public final boolean onTap(GeoPoint p, MapView mapView) {
		hideAllBalloons(false);
		// Cleared first so that, if the tap hits none of this overlay's items, the check below
		// hides the balloon; a hit sets it again through onTap(int).
		currentFocusedItem = null;
		boolean isTaped = super.onTap(p, mapView);
		if (currentFocusedItem == null) {
			hideBalloon();
		}
		return isTaped;
	}
}
