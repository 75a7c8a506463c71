// Plain stand-in for the Google Maps add-on ItemizedOverlay: draws item markers, hit-tests taps, keeps focus.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();
	private Item focused;
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected static Drawable boundCenter(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); ++i)
			items.add(createItem(i));
		focused = null;
		lastFocusedIndex = -1;
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	public Item getFocus() {
		return focused;
	}

	public void setFocus(Item item) {
		focused = item;
		if (item != null)
			lastFocusedIndex = items.indexOf(item);
	}

	protected int getLastFocusedIndex() {
		return lastFocusedIndex;
	}

	protected void setLastFocusedIndex(int index) {
		lastFocusedIndex = index;
	}

	private Drawable marker(Item item, int state) {
		Drawable d = item.getMarker(state);
		return d != null ? d : defaultMarker;
	}

	/** Indexes in drawing order: the focused item last, so it is on top. */
	private int[] order() {
		int[] o = new int[items.size()];
		int n = 0, f = items.indexOf(getFocus());
		for (int i = 0; i < o.length; ++i)
			if (i != f)
				o[n++] = i;
		if (f >= 0)
			o[n] = f;
		return o;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Returns at once on the shadow pass, where the library draws a flattened shadow of each
		// marker; here markers are drawn only on the normal pass.
		if (shadow)
			return;
		Point p = new Point();
		for (int i : order()) {
			Item item = items.get(i);
			Drawable d = marker(item, item == getFocus() ? OverlayItem.ITEM_STATE_FOCUSED_MASK : 0);
			if (d == null)
				continue;
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			d.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection proj = mapView.getProjection();
		Point tap = proj.toPixels(p, null), pt = new Point();
		int[] o = order();
		for (int k = o.length - 1; k >= 0; --k) {
			Item item = items.get(o[k]);
			Drawable d = marker(item, 0);
			if (d == null)
				continue;
			proj.toPixels(item.getPoint(), pt);
			Rect r = new Rect(d.getBounds());
			r.offset(pt.x, pt.y);
			if (r.contains(tap.x, tap.y))
				return onTap(o[k]);
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}

	public int getLatSpanE6() {
		int[] b = bounds();
		return b[1] - b[0];
	}

	public int getLonSpanE6() {
		int[] b = bounds();
		return b[3] - b[2];
	}

	public GeoPoint getCenter() {
		int[] b = bounds();
		return new GeoPoint((b[0] + b[1]) / 2, (b[2] + b[3]) / 2);
	}

	/** {minLat, maxLat, minLon, maxLon} over the items, all 0 when there are none. */
	private int[] bounds() {
		if (items.isEmpty())
			return new int[4];
		int[] b = { Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE };
		for (Item item : items) {
			int lat = item.getPoint().getLatitudeE6(), lon = item.getPoint().getLongitudeE6();
			b[0] = Math.min(b[0], lat);
			b[1] = Math.max(b[1], lat);
			b[2] = Math.min(b[2], lon);
			b[3] = Math.max(b[3], lon);
		}
		return b;
	}
}
