// Plain stand-in for the Google Maps add-on MapView: a blank view group with a linear projection, no tiles.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	GeoPoint center = new GeoPoint(0, 0);
	double scale = 360e6 / (256.0 * 8);	// microdegrees per pixel (zoom level 3)
	private boolean satellite, traffic;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private float downX, downY;

	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null)
				out = new Point();
			// Maps longitude and latitude linearly onto pixels around the centre, unlike the
			// library's Mercator projection, so points far from the centre land elsewhere than on
			// a real map.
			out.x = (int) Math.round(w() / 2.0 + (in.getLongitudeE6() - center.getLongitudeE6()) / scale);
			out.y = (int) Math.round(h() / 2.0 - (in.getLatitudeE6() - center.getLatitudeE6()) / scale);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - h() / 2.0) * scale),
					(int) Math.round(center.getLongitudeE6() + (x - w() / 2.0) * scale));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	/** Width and height, or the screen's before the first layout. */
	int w() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int h() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	void setView(GeoPoint c, double s) {
		center = c;
		scale = Math.max(360e6 / (256.0 * (1 << 21)), Math.min(360e6 / 512.0, s));
		requestLayout();
		invalidate();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return (int) Math.round(Math.log(360e6 / (256.0 * scale)) / Math.log(2));
	}

	public int getLatitudeSpan() {
		return (int) (scale * h());
	}

	public int getLongitudeSpan() {
		return (int) (scale * w());
	}

	/**
	 * Does nothing here; in the library this shows on-screen zoom buttons.
	 */
	public void setBuiltInZoomControls(boolean on) {
	}

	/**
	 * Satellite mode only changes the background colour, as no imagery is drawn.
	 */
	public void setSatellite(boolean on) {
		satellite = on;
		setBackgroundColor(on ? 0xFF3A4A3A : 0xFFE8E4D8);
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setTraffic(boolean on) {
		traffic = on;
		invalidate();
	}

	public boolean isTraffic() {
		return traffic;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Draws each overlay once with shadow false; the library first makes a shadow pass with
		// true.
		for (Overlay o : new ArrayList<Overlay>(overlays))
			o.draw(canvas, this, false);
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
			downY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_UP
				&& Math.hypot(e.getX() - downX, e.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			GeoPoint p = projection.fromPixels((int) e.getX(), (int) e.getY());
			List<Overlay> list = new ArrayList<Overlay>(overlays);
			for (int i = list.size() - 1; i >= 0; --i)
				if (list.get(i).onTap(p, this))
					break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.mode == LayoutParams.MODE_MAP && lp.point != null)
				projection.toPixels(lp.point, p);
			else
				p.set(lp.x, lp.y);
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			int ha = lp.alignment & 0x07, va = lp.alignment & 0x70;
			int x = ha == LayoutParams.CENTER_HORIZONTAL ? p.x - cw / 2 : ha == LayoutParams.RIGHT ? p.x - cw : p.x;
			int y = va == LayoutParams.CENTER_VERTICAL ? p.y - ch / 2 : va == LayoutParams.BOTTOM ? p.y - ch : p.y;
			child.layout(x, y, x + cw, y + ch);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, LayoutParams.TOP_LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, 0, 0, LayoutParams.TOP_LEFT);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int MODE_MAP = 0;
		public static final int MODE_VIEW = 1;
		public static final int LEFT = 3;
		public static final int RIGHT = 5;
		public static final int TOP = 48;
		public static final int BOTTOM = 80;
		public static final int CENTER_HORIZONTAL = 1;
		public static final int CENTER_VERTICAL = 16;
		public static final int CENTER = 17;
		public static final int TOP_LEFT = 51;
		public static final int BOTTOM_CENTER = 81;

		public int mode;
		public GeoPoint point;
		public int x, y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.mode = MODE_MAP;
			this.point = point;
			this.alignment = alignment;
		}

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.mode = MODE_VIEW;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
