/*
 * Builds map markers for cameras, merging every camera that shares a latitude/longitude string
 * pair into one item, and lets the user step through them one balloon at a time. The constructor
 * fills itemList and calls populate, and the superclass then reads the items through size and
 * createItem. Every selection, whether from a tap, a filter, next/prev or a camera id, goes
 * through onTap(int). That method hides the other overlays' balloons, focuses the item, shows or
 * reuses the balloon view anchored at its point, and pans the map. setContext and setMapView must
 * both be called before filtering, tapping or hiding balloons, since those paths read ctx, mapView
 * and mc.
 */
package com.drarebex.tstclib;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class CamerasOverlay extends ItemizedOverlay<CameraOverlayItem>
{
	/**
	 * One entry per distinct coordinate pair. Its order defines the indices used by onTap(int),
	 * createItem, size and the next/prev wrap-around.
	 */
	private ArrayList<CameraOverlayItem> itemList = new ArrayList<CameraOverlayItem>();
	/**
	 * Holds references to entries of itemList that matched the last non-empty filter. It is only
	 * consulted while isFilter is true.
	 */
	private ArrayList<CameraOverlayItem> filterList = new ArrayList<CameraOverlayItem>();
	private boolean isFilter = false;
	private int filterIndex = 0;
	private CameraMapActivity ctx;
	private MapView mapView;
	private MapController mc;
	private BalloonOverlayView<CameraOverlayItem> balloonView = null;
	private CameraOverlayItem currentFocusedItem = null;
	/**
	 * Index reported by the superclass after the last setFocus. Unfiltered next/prev step from it.
	 */
	private int currentFocusedIndex;
	private Drawable defaultMarker;
	/**
	 * Set only in the constructor, so the balloon bottom offset is 0.
	 */
	private int viewOffset;

	/**
	 * Camera ids (cctvid). When this list is non-empty, next/prev walk it instead of the filter or
	 * full list, stopping at either end rather than wrapping.
	 */
	private ArrayList<String> contextMapCameras = null;
	private int contextMapCamerasIndex = 0;

	public CamerasOverlay(Drawable marker, ArrayList<CameraInfo> cameraList)
	{
		// boundCenter sets the marker bounds so the drawable is centred on each point.
		super(boundCenter(marker));

		defaultMarker = marker;
		viewOffset = 0;

		Iterator<CameraInfo> itCamera = cameraList.iterator();
		while (itCamera.hasNext())
		{
			CameraInfo c = itCamera.next();

			String lat = c.getLat();
			String lon = c.getLon();
			// Cameras with an empty latitude or longitude get no marker at all.
			if (lat.length() == 0 || lon.length() == 0)
				continue;

			boolean found = false;

			Iterator<CameraOverlayItem> itOI = itemList.iterator();
			while (itOI.hasNext())
			{
				CameraOverlayItem oi = itOI.next();
				CameraInfo ci = oi.getCameraInfo();

				// Coordinates are compared as strings, so "45.5" and "45.50" produce two separate
				// items. Each camera scans every existing item.
				if (ci.getLat().equalsIgnoreCase(lat) && ci.getLon().equalsIgnoreCase(lon))
				{
					found = true;
					oi.addCamera(c);
					break;
				}
			}

			if (found == false)
			{
				// Degrees become integer microdegrees, for example "45.5" gives 45500000. The cast
				// truncates toward zero.
				GeoPoint point = new GeoPoint((int) (Double.valueOf(c.getLat()) * 1E6), (int) (Double
						.valueOf(c.getLon()) * 1E6));

				CameraOverlayItem oi = new CameraOverlayItem(this, c, point, c.getName(), c.getName());
				itemList.add(oi);
			}
		}

		// populate must run after itemList is complete, because the superclass reads the items
		// through size and createItem.
		populate();
	}

	public Drawable getDefaultMarker()
	{
		return defaultMarker;
	}

	/**
	 * Counts cameras, not markers: one item holding 3 cameras adds 3.
	 */
	private int getItemListSize()
	{
		int size = 0;

		Iterator<CameraOverlayItem> itOI = itemList.iterator();
		while (itOI.hasNext())
		{
			CameraOverlayItem oi = itOI.next();
			size += oi.getSize();
		}

		return size;
	}

	private int getFilterListSize()
	{
		int size = 0;

		Iterator<CameraOverlayItem> itOI = filterList.iterator();
		while (itOI.hasNext())
		{
			CameraOverlayItem oi = itOI.next();
			size += oi.getSize();
		}

		return size;
	}

	/**
	 * Hides every balloon, including this overlay's own, before filtering. Both the filter and the
	 * camera fields are lowercased, so matching ignores case. An empty filter turns filtering off
	 * and restores the full count in the header.
	 */
	public void setFilter(String flt, boolean matchall)
	{
		hideAllBalloons(true);

		String filter = flt.toString().toLowerCase();
		if (filter.length() == 0)
		{
			isFilter = false;
			ctx.setHeaderTitle("", getItemListSize());
			return;
		}

		filterList = new ArrayList<CameraOverlayItem>();

		String[] words = filter.split("\\s+");
		if (matchall)
		{
			Iterator<CameraOverlayItem> itOI = itemList.iterator();
			while (itOI.hasNext())
			{
				CameraOverlayItem oi = itOI.next();

				for (int count = 0; count < oi.getSize(); ++count)
				{
					CameraInfo m = oi.getCameraInfo(count);
					String stringToMatch = m.getName().toLowerCase() + " " + m.getCounty().toLowerCase() + " "
							+ m.getState().toLowerCase() + " " + m.getUSCity().toLowerCase() + " "
							+ m.getZip().toLowerCase();

					boolean match = true;
					for (int j = 0; j < words.length; ++j)
					{
						// Pattern.quote makes each word literal, so characters such as "." or "-"
						// are not treated as regex syntax.
						String regexp = ".*" + Pattern.quote(words[j]) + ".*";
						if (!stringToMatch.matches(regexp))
						{
							match = false;
							break;
						}
					}

					if (match)
					{
						filterList.add(oi);
						// The item is added once, however many of its cameras match.
						break;	// break out of count loop
					}
				}
			}
		}
		else
		{
			// Any-word mode builds one alternation. For the words "a" and "b" it gives
			// "(.*\Qa\E.*|.*\Qb\E.*)", which matches when either word occurs.
			String regexp = "(";
			for (int i = 0; i < words.length; ++i)
			{
				regexp += ".*" + Pattern.quote(words[i]) + ".*";
				if (i < words.length - 1)
					regexp += "|";
			}
			regexp += ")";

			Iterator<CameraOverlayItem> itOI = itemList.iterator();
			while (itOI.hasNext())
			{
				CameraOverlayItem oi = itOI.next();

				for (int count = 0; count < oi.getSize(); ++count)
				{
					CameraInfo m = oi.getCameraInfo(count);
					String stringToMatch = m.getName().toLowerCase() + " " + m.getCounty().toLowerCase() + " "
							+ m.getState().toLowerCase() + " " + m.getUSCity().toLowerCase() + " "
							+ m.getZip().toLowerCase();

					if (stringToMatch.matches(regexp))
					{
						filterList.add(oi);
						break;	// break out of count loop
					}
				}
			}
		}

		// With no matches, filtering is turned off so next/prev keep walking the full list, and a
		// toast reports the empty result.
		if (filterList.size() == 0)
		{
			isFilter = false;
			ctx.setHeaderTitle("", getItemListSize());

			Toast toast = Toast.makeText(ctx, ctx.getResources().getString(R.string.map_no_filter_cameras),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
		}
		else
		{
			// Focuses the first match and resets filterIndex so stepping starts from it. The
			// header shows the matching camera count, while the toast shows the number of matching
			// markers.
			isFilter = true;
			filterIndex = 0;
			onTap(getCameraIndex(filterList.get(0)));
			ctx.setHeaderTitle(flt, getFilterListSize());

			String strFilterCameras = ctx.getResources().getString(R.string.map_filter_cameras);
			Toast toast = Toast.makeText(ctx, String.format(strFilterCameras, filterList.size(), flt), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
		}
	}

	/**
	 * Uses the context list if one is set, otherwise the filter list, otherwise all items. The
	 * last two wrap: with 3 items and index 2 focused, (2+1)%3 selects item 0.
	 */
	public void nextPicture()
	{
		if (contextMapCameras != null && contextMapCameras.size() > 0)
		{
			// At the last context entry the index stays put, so the same camera is tapped again.
			if (contextMapCamerasIndex < contextMapCameras.size() - 1)
				++contextMapCamerasIndex;

			// An id that is not in any item gives -1, and onTap then changes nothing.
			onTap(getCameraIndexFromCctvid(contextMapCameras.get(contextMapCamerasIndex)));
		}
		else
		{
			if (isFilter)
			{
				filterIndex = (filterIndex + 1) % filterList.size();
				onTap(getCameraIndex(filterList.get(filterIndex)));
			}
			else
			{
				onTap((currentFocusedIndex + 1) % itemList.size());
			}
		}
	}

	/**
	 * Mirrors nextPicture. The context list stops at entry 0, while the filter and full lists wrap
	 * from 0 to the last index.
	 */
	public void prevPicture()
	{
		if (contextMapCameras != null && contextMapCameras.size() > 0)
		{
			if (contextMapCamerasIndex > 0)
				--contextMapCamerasIndex;

			onTap(getCameraIndexFromCctvid(contextMapCameras.get(contextMapCamerasIndex)));
		}
		else
		{
			if (isFilter)
			{
				--filterIndex;
				if (filterIndex < 0)
					filterIndex = filterList.size() - 1;
				onTap(getCameraIndex(filterList.get(filterIndex)));
			}
			else
			{
				int prev = currentFocusedIndex - 1;
				if (prev < 0)
					prev = itemList.size() - 1;
				onTap(prev);
			}
		}
	}

	/**
	 * Resets stepping to the first id. Passing null or an empty list returns next/prev to filter
	 * or full-list mode.
	 */
	public void setContextCameras(ArrayList<String> cameras)
	{
		contextMapCameras = cameras;
		contextMapCamerasIndex = 0;
	}

	/**
	 * Returns the index of the first item holding a camera whose id equals cctvid, ignoring case,
	 * or -1 if there is none.
	 */
	private int getCameraIndexFromCctvid(String cctvid)
	{
		for (int i = 0; i < itemList.size(); ++i)
		{
			CameraOverlayItem oi = itemList.get(i);
			for (int count = 0; count < oi.getSize(); ++count)
			{
				CameraInfo c = oi.getCameraInfo(count);
				if (c.getCctvid().equalsIgnoreCase(cctvid))
				{
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Compares by reference. An item not found yields 0, so the first marker is selected.
	 */
	private int getCameraIndex(CameraOverlayItem coi)
	{
		for (int i = 0; i < itemList.size(); ++i)
		{
			if (itemList.get(i) == coi)
				return i;
		}

		return 0;
	}

	public void setContext(CameraMapActivity ctx)
	{
		this.ctx = ctx;
	}

	public void setMapView(MapView mapView)
	{
		this.mapView = mapView;
		// The controller is kept for bringIntoView's animated pan.
		mc = this.mapView.getController();
	}

	public int getBalloonBottomOffset()
	{
		return viewOffset;
	}

	protected BalloonOverlayView<CameraOverlayItem> createBalloonOverlayView()
	{
		return new BalloonOverlayView<CameraOverlayItem>(BalloonOverlayView.BOV_CAMERA, mapView.getContext(),
				getBalloonBottomOffset());
	}

	/**
	 * Walks every overlay on the map. With bSelf false this overlay is skipped, so its own balloon
	 * view can be reused by the following setFocus.
	 */
	public void hideAllBalloons(boolean bSelf)
	{
		List<Overlay> overlays = mapView.getOverlays();
		for (Overlay ol : overlays)
		{
			if (!bSelf && ol == this)
				continue;

			if (ol instanceof EventsOverlay)
			{
				((EventsOverlay) ol).hideBalloon();
			}
			else if (ol instanceof CamerasOverlay)
			{
				((CamerasOverlay) ol).hideBalloon();
			}
		}
	}

	/**
	 * Hides the balloon but leaves it attached to the map for reuse. Only the local focus field is
	 * cleared, not the superclass's.
	 */
	public void hideBalloon()
	{
		if (balloonView != null)
		{
			balloonView.setVisibility(View.GONE);
			balloonView.pause();
		}

		currentFocusedItem = null;
	}

	/**
	 * Removes the balloon from the map and drops it. The next focus builds a new one.
	 */
	public void pause()
	{
		if (null != balloonView)
		{
			balloonView.pause();
			mapView.removeView(balloonView);
			balloonView = null;
		}
	}

	public void resume()
	{
		// Re-apply the current focus so the balloon is shown again (or hidden if nothing is focused).
		if (null != balloonView)
		{
			setFocus(getFocus());
		}
	}

	/**
	 * Returns the locally tracked item, which hideBalloon and onTap(GeoPoint) clear independently
	 * of the superclass.
	 */
	@Override
	public CameraOverlayItem getFocus()
	{
		return currentFocusedItem;
	}

	@Override
	public void setFocus(CameraOverlayItem item)
	{
		super.setFocus(item);

		// Read after super.setFocus so the index refers to the item just focused.
		currentFocusedIndex = getLastFocusedIndex();
		currentFocusedItem = item;
		if (currentFocusedItem == null)
			hideBalloon();
		else
			createAndDisplayBalloonOverlay();
	}

	/**
	 * Creates the balloon once, then reuses it. A new view is added to the map with parameters
	 * anchoring its bottom centre at the item's point in map mode, so it moves with the map. A
	 * reused view only gets new parameters. Returns true when the view was reused.
	 */
	private boolean createAndDisplayBalloonOverlay()
	{
		boolean isRecycled;
		if (balloonView == null)
		{
			balloonView = createBalloonOverlayView();
			isRecycled = false;
		}
		else
		{
			isRecycled = true;
		}

		// Kept hidden while its data and position are swapped.
		balloonView.setVisibility(View.GONE);

		if (currentFocusedItem != null)
		{
			balloonView.setData(currentFocusedItem);
			GeoPoint point = currentFocusedItem.getPoint();

			MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER);
			params.mode = MapView.LayoutParams.MODE_MAP;

			balloonView.setVisibility(View.VISIBLE);

			if (isRecycled)
			{
				balloonView.setLayoutParams(params);
			}
			else
			{
				mapView.addView(balloonView, params);
			}
		}

		return (isRecycled);
	}

	/**
	 * Returns false when the id matches no camera.
	 */
	public boolean SetCurrentCamera(String cctvid)
	{
		return onTap(getCameraIndexFromCctvid(cctvid));
	}

	/**
	 * The index must lie in 0..size()-1.
	 */
	@Override
	protected CameraOverlayItem createItem(int i)
	{
		return (itemList.get(i));
	}

	@Override
	public int size()
	{
		return itemList.size();
	}

	/**
	 * The shadow flag is ignored and false is always passed, so no marker shadows are drawn.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		super.draw(canvas, mapView, false);
	}

	/**
	 * Balloons of the other camera and event overlays are hidden first, so at most one balloon
	 * shows across them. An index of -1 returns false without changing focus.
	 */
	@Override
	public final boolean onTap(int index)
	{
		boolean handled = false;

		hideAllBalloons(false);

		if (-1 != index)
		{
			setFocus(createItem(index));

			bringIntoView();

			handled = true;
		}

		return handled;
	}

	/**
	 * Needs a focused item and ctx set. For example, on an 800-pixel-tall display the target is
	 * 800/3.5, about 228 pixels above the item, and the map animates to centre there.
	 */
	public final void bringIntoView()
	{
		// Convert the location of the tapped
		// item to pixel coordinates:
		Projection proj = mapView.getProjection();
		Point pixel = new Point();
		GeoPoint itemPoint = currentFocusedItem.getPoint();
		proj.toPixels(itemPoint, pixel);

		Display display = ctx.getWindowManager().getDefaultDisplay();
		int height = display.getHeight();

		// Offset the pixel coordinates to place the
		// tapped item in the lower third of the view:
		pixel.y = (int) (pixel.y - height * 1 / 3.5);

		// Convert the adjusted pixel coordinates back to
		// a GeoPoint:
		GeoPoint target = proj.fromPixels(pixel.x, pixel.y);

		// Animate the map view to the adjusted location:
		mc.animateTo(target);
	}

	/**
	 * The local focus is cleared before the superclass handles the tap. A hit on a marker reaches
	 * onTap(int), which sets the focus again. A miss leaves the field null, so the balloon is
	 * hidden.
	 */
	@Override
	public final boolean onTap(GeoPoint p, MapView mapView)
	{
		boolean ret;

		hideAllBalloons(false);

		currentFocusedItem = null;
		ret = super.onTap(p, mapView);

		if (currentFocusedItem == null)
			hideBalloon();

		return ret;
	}
}
