/*
 * Lays out cameras as rows of a fixed number of cells, with one adapter item per row. The cell
 * count and text and refresh settings are read once at construction, using the landscape column
 * count only in landscape. filterCameras starts as a copy of allCameras and is what rows display;
 * the search filter gets both lists. Every image view ever created stays in images so pause and
 * resume reach all of them, including ones scrolled off screen.
 */
package com.drarebex.tstclib;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class GridArrayAdapter extends BaseAdapter {
	public ArrayList<CameraInfo> allCameras;
	public ArrayList<CameraInfo> filterCameras;
	public ArrayList<TrafficImageView> images = new ArrayList<TrafficImageView>();

	private GridViewActivity context;
	private Settings settings;
	private SearchListFilter filter;
	private int columns;
	private int textSize;
	private int refreshTime;

	public GridArrayAdapter(GridViewActivity context, Settings settings, int orientation, ArrayList<CameraInfo> cameraArr) {
		this.context = context;
		this.settings = settings;
		allCameras = cameraArr;
		// A separate list, so filtering can change what is shown without altering allCameras.
		filterCameras = new ArrayList<CameraInfo>();
		for (CameraInfo ci : allCameras) {
			filterCameras.add(ci);
		}
		columns = settings.getGridPortHorzCells();
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			columns = settings.getGridLandHorzCells();
		}
		refreshTime = settings.getGridRefreshTime();
		textSize = settings.getGridTextSize();
	}

	@Override
	public int getCount() {
		// Rounds up to whole rows: 7 cameras in 3 columns gives (7+2)/3 = 3 rows.
		return ((filterCameras.size() + columns - 1) / columns);
	}

	@Override
	public Object getItem(int position) {
		// A row has no single camera, so the row number itself serves as item and id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class RowTag {
		public ArrayList<LinearLayout> lllist = new ArrayList<LinearLayout>();
		public ArrayList<TrafficImageView> ivlist = new ArrayList<TrafficImageView>();
		public ArrayList<ProgressBar> pblist = new ArrayList<ProgressBar>();
		public ArrayList<TextView> tvlist = new ArrayList<TextView>();
	}

	@Override
	public View getView(int position, View paramView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout row = (LinearLayout) paramView;
		RowTag tag;

		if (row == null) {
			row = (LinearLayout) inflater.inflate(R.layout.cameras_grid_row, parent, false);

			tag = new RowTag();
			row.setTag(tag);

			// Cells are built only for a new row; recycled rows reuse them, so columns must not
			// change while rows exist.
			for (int i = 0; i < columns; i++) {
				LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.cameras_grid_cell, row, false);
				tag.lllist.add(ll);

				TrafficImageView iv = (TrafficImageView) ll.findViewById(R.id.IMAGE_VIEW);
				tag.ivlist.add(iv);
				context.registerForContextMenu(iv);

				iv.setOnTouchListener(Util.getOnTouchListener());
				// images only grows, one entry per inflated cell.
				images.add(iv);

				ProgressBar sp = (ProgressBar) ll.findViewById(R.id.IMAGE_VIEW_PROGRESS);
				tag.pblist.add(sp);

				TextView tv = (TextView) ll.findViewById(R.id.IMAGE_TITLE);
				tag.tvlist.add(tv);

				row.addView(ll);
			}
		} else {
			tag = (RowTag) row.getTag();
		}

		for (int i = 0; i < columns; i++) {
			LinearLayout ll = tag.lllist.get(i);

			TrafficImageView iv = tag.ivlist.get(i);
			ProgressBar sp = tag.pblist.get(i);
			TextView tv = tag.tvlist.get(i);
			sp.setVisibility(View.INVISIBLE);

			// Cell i of row position shows camera position*columns+i: row 2, 3 columns, i 1 shows
			// camera 7; cells past the last camera are blanked.
			if (((position * columns) + i) < filterCameras.size()) {
				CameraInfo ci = filterCameras.get(position * columns + i);

				tv.setVisibility((settings.getGridShowText()) ? View.VISIBLE : View.GONE);
				String title = ci.getName();
				if (ci.getDesc().length() > 0) {
					title += "\n" + ci.getDesc();
				}
				tv.setText(title);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

				sp.setVisibility(View.INVISIBLE);
				iv.setRefresh(refreshTime);
				iv.setProgressBar(sp);
				iv.setCameraInfo(ci);

				ll.setFocusable(true);
			} else {
				tv.setText("");
				// Clearing camera and bitmap keeps a recycled cell from showing its previous
				// camera.
				iv.setCameraInfo(null);
				iv.setImageBitmap(null);
				ll.setFocusable(false);
			}
		}

		return row;
	}

	public void resume() {
		for (TrafficImageView tl : images) {
			tl.resume();
		}
	}

	public void pause() {
		for (TrafficImageView tl : images) {
			tl.pause();
		}
	}

	public SearchListFilter getFilter(String searchStr) {
		// Built once; a later call's searchStr is ignored and the first filter is returned.
		if (filter == null) {
			filter = new SearchListFilter(context, SearchListFilter.FILTER_GRID, searchStr, allCameras, filterCameras);
		}
		return filter;
	}

	// Returns the row which has the cctvID on it.
	public int getPositionFromCctvid(String cctvID) {
		for (int i = 0; i < filterCameras.size(); i++) {
			CameraInfo ci = filterCameras.get(i);
			if (ci.getCctvid().equalsIgnoreCase(cctvID)) {
				// Integer division gives the row: camera index 7 with 3 columns is row 2; an id
				// not found returns 0, the same as the first row.
				return (i / columns);
			}
		}
		return 0;
	}

	public String getCctvidFromPosition(int position) {
		// The id of the row's first camera.
		return filterCameras.get(position * columns).getCctvid();
	}
}
