/*
 * Supplies one list row per camera for the city list, binding each CameraInfo to a recycled row
 * that shows a titled traffic image and its progress bar. The constructor copies allCameras into
 * filterCameras, and every count, item and row lookup reads filterCameras, so the list shows
 * whatever subset a filter leaves there. Each image view that is inflated is kept, so pause and
 * resume reach every row created, and getFilter hands out one cached SearchListFilter built over
 * both lists.
 */
package com.drarebex.tstclib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class CityListViewAdapter extends BaseAdapter {
	/**
	 * Cast from the constructor's Context, so callers must pass a CityListActivity; it also
	 * receives the context-menu registration for each image.
	 */
	private CityListActivity context;
	private ListView lv;
	/**
	 * Grows by one only when a row is inflated, not when a row is rebound, so its size tracks rows
	 * created rather than the camera count.
	 */
	private ArrayList<TrafficImageView> images = new ArrayList<TrafficImageView>();
	private SearchListFilter filter;
	
	public ArrayList<CameraInfo> allCameras;
	public ArrayList<CameraInfo> filterCameras;
	
    public CityListViewAdapter(ListView lv, Context context, ArrayList<CameraInfo> allCameras) {
        this.lv = lv;
        this.context = (CityListActivity) context;
        this.allCameras = allCameras;
        this.filterCameras = new ArrayList<CameraInfo>();
        
        for (CameraInfo ci : allCameras) {
        	filterCameras.add(ci);
        }
    }
    
	@Override
	public int getCount() {
		return filterCameras.size();
	}

	@Override
	public Object getItem(int arg0) {
		return filterCameras.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions within filterCameras, so the same id can name a different camera
		// after filtering.
		return position;
	}
	
    private class CameraRowTag {
    	public TrafficImageView iv;
    	public ProgressBar pb;
    	public TextView tvTitle;
    	
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Object o;
		LinearLayout rowView = (LinearLayout) convertView;
		if (rowView == null) {
			rowView = (LinearLayout) inflater.inflate(
					R.layout.city_list_row, parent, false);
			rowView.setOnTouchListener(Util.getOnTouchListener());

			CameraRowTag cRowTag = new CameraRowTag();
			cRowTag.iv = (TrafficImageView) rowView.findViewById(R.id.IMAGE_VIEW);
			images.add(cRowTag.iv);
			context.registerForContextMenu(cRowTag.iv); // need this to get
														// context menu to work
														// with image inside
														// list item
			cRowTag.iv.setOnTouchListener(Util.getOnTouchListener());
			cRowTag.pb = (ProgressBar) rowView
					.findViewById(R.id.IMAGE_VIEW_PROGRESS);
			cRowTag.tvTitle = (TextView) rowView.findViewById(R.id.IMAGE_TITLE);
			o = cRowTag;
			rowView.setTag(o);

		} else {
			o = rowView.getTag();
		}

		// Binding runs for new and recycled rows alike, so every per-camera setting below is reset
		// each time instead of being left from the row's previous camera.
		CameraInfo ci = filterCameras.get(position);

		CameraRowTag cRowTag = (CameraRowTag) o;
		String strtitle = context.getResources().getString(R.string.city_text);
		// The city_text resource is a format string filled with the camera's name and then its US
		// city.
		cRowTag.tvTitle.setText(String.format(strtitle, ci.getName(), ci.getUSCity()));

		cRowTag.pb.setVisibility(View.INVISIBLE);
		cRowTag.iv.setRefresh(Util.getSettings().getCityRefreshTime());
		cRowTag.iv.setProgressBar(cRowTag.pb);
		cRowTag.iv.setUseOnMeasure(false);
		cRowTag.iv.setCameraInfo(ci);
	
		return rowView;
	}
	
	public void resume() {
		for (TrafficImageView tl :images) {
			tl.resume();
		}
	}
	
	public void pause() {
		for (TrafficImageView tl :images) {
			tl.pause();
		}
	}
	
	public SearchListFilter getFilter(boolean forceNew, String bcastString) {
		if (filter == null || forceNew) {
			filter = new SearchListFilter(context, SearchListFilter.FILTER_CITY, bcastString, allCameras, filterCameras);
		}
		return filter;
	}
}
