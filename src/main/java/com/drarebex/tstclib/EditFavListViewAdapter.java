/*
 * Lists cameras as rows with a star checkbox that adds or removes each camera's cctvid in a shared
 * FavoriteList, for editing one favorite group. As in the city adapter, the rows come from
 * filterCameras, a copy of allCameras that filtering narrows; with isAll false, allCameras holds
 * only the group's cameras and is rebuilt when one is removed. Reordering asks the FavoriteList to
 * move an id, then rebuilds both lists in the new order and drops the cached filter so the next
 * getFilter builds one over them.
 */
package com.drarebex.tstclib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class EditFavListViewAdapter extends BaseAdapter {
	private EditFavoriteActivity context;
	private ListView lv;
	private SearchListFilter filter;
	private FavoriteList favList;
	private boolean isAll = true;
	private String bcastString;
	
	public ArrayList<CameraInfo> allCameras;
	public ArrayList<CameraInfo> filterCameras;
	
    public EditFavListViewAdapter(ListView lv, Context context, boolean isAll, String bcastString, FavoriteList favList, ArrayList<CameraInfo> allCameras) {
        this.lv = lv;
        this.context = (EditFavoriteActivity) context;
        this.isAll = isAll;
        this.bcastString = bcastString;
        this.favList = favList;
        this.allCameras = allCameras;
        this.filterCameras = new ArrayList<CameraInfo>();
        
        for (CameraInfo ci : allCameras) {
        	filterCameras.add(ci);
        }
    }
    
	@Override
	public int getCount() { return filterCameras.size(); }
	@Override
	public Object getItem(int arg0) { return filterCameras.get(arg0); }
	@Override
	public long getItemId(int position) { return position; }
	
	/**
	 * Compares ignoring case, so a stored id matches the same id in any letter case.
	 */
	private boolean isFavorite(String cctvid) {
		for (String fcctvid : favList) {
			if (fcctvid.equalsIgnoreCase(cctvid)) 
				return true;
		}
		return false;
	}
	
	/**
	 * Does nothing if the id is already present under any letter case, so this path never adds a
	 * duplicate.
	 */
	private void addFavorite(String cctvid) {
		boolean found = false;
		for (String fcctvid :favList) {
			if (fcctvid.equalsIgnoreCase(cctvid)) {
				found = true;
				break;
			}
		}
		
		if (!found) {
			favList.add(cctvid);
		}
	}
	
	/**
	 * Removes only the first case-insensitive match. In favorites-only mode it then refilters with
	 * the activity's current text and match-all flag; the activity's receiver reads
	 * getFilter(false), which is the filter just built here.
	 */
	private void removeFavorite(String cctvid) {
		for (int i = 0; i < favList.size(); i++) {
			if (favList.get(i).equalsIgnoreCase(cctvid)) {
				favList.remove(i);
				
				if (!isAll) {
					// if favorite is unchecked and we are not displaying all we need to get a new allCameras list
					// to remove the item from the list.  If we are displaying all, then we don't need to do this.  
					// It will be in the list and that is ok.
					CameraManager cm = Util.getCameraManager();
					allCameras = cm.getFavoriteCameras(favList);
					SearchListFilter filter = getFilter(true);
					filter.setMatchAll(context.getMatchAll());
					filter.filter(context.getFilterString());
				}
				
				break;
			}
		}
	}
	
	/**
	 * favList.moveUp returns the new index, or -1 when no move happened; setSelection then scrolls
	 * to that index.
	 */
	public void moveUp(String cctvid) {
		int pos = favList.moveUp(cctvid);
		if (-1 != pos) {
			CameraManager cm = Util.getCameraManager();
			allCameras = cm.getFavoriteCameras(favList);
			filterCameras = new ArrayList<CameraInfo>();
			
			for (CameraInfo ci : allCameras) {
				filterCameras.add(ci);
			}
			// Cleared because the old filter was built with the lists just replaced; getFilter
			// creates a fresh one on its next call.
			filter = null;
			
			notifyDataSetChanged();
			notifyDataSetInvalidated();
			lv.setSelection(pos);
		}
	}
	
	/**
	 * Mirrors moveUp in the other direction, with -1 again meaning no move.
	 */
	public void moveDown(String cctvid) {
		int pos = favList.moveDown(cctvid);
		if (-1 != pos) {
			CameraManager cm = Util.getCameraManager();
			allCameras = cm.getFavoriteCameras(favList);
			filterCameras = new ArrayList<CameraInfo>();
			
			for (CameraInfo ci : allCameras) {
				filterCameras.add(ci);
			}
			filter = null;
			
			notifyDataSetChanged();
			notifyDataSetInvalidated();
			lv.setSelection(pos);
		}
	}
	
    private class CameraRowTag {
    	public TrafficImageView iv;
    	public ProgressBar pb;
    	public TextView tvTitle;
    	public TextView tvDetail;
    	public CheckBox cbStar;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Object o;
		LinearLayout rowView = (LinearLayout) convertView;
		if (rowView == null) {
			rowView = (LinearLayout) inflater.inflate(R.layout.fav_edit_list_row, parent, false);
			rowView.setOnTouchListener(Util.getOnTouchListener());

			CameraRowTag cRowTag = new CameraRowTag();
			cRowTag.iv = (TrafficImageView) rowView.findViewById(R.id.IMAGE_VIEW);
			context.registerForContextMenu(cRowTag.iv); // need this to get
														// context menu to work
														// with image inside
														// list item
			cRowTag.iv.setOnTouchListener(Util.getOnTouchListener());
			cRowTag.pb = (ProgressBar) rowView.findViewById(R.id.IMAGE_VIEW_PROGRESS);
			cRowTag.tvTitle = (TextView) rowView.findViewById(R.id.IMAGE_TITLE);
			cRowTag.tvDetail = (TextView) rowView.findViewById(R.id.IMAGE_DETAIL);
			cRowTag.cbStar = (CheckBox) rowView.findViewById(R.id.LIST_FAV_CHECK);
			// Attached once per inflated row, and it reads the cctvid from the checkbox tag when
			// the event fires, so a recycled row acts on whichever camera it is bound to now.
			cRowTag.cbStar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						addFavorite((String) buttonView.getTag());
					} else {
						removeFavorite((String) buttonView.getTag());
					}
				}
			});
			
			o = cRowTag;
			rowView.setTag(o);

		} else {
			o = rowView.getTag();
		}

		CameraInfo ci = filterCameras.get(position);

		CameraRowTag cRowTag = (CameraRowTag) o;
		cRowTag.tvTitle.setText(ci.getName());
		// Gives city, then a comma, then county, state and zip separated by spaces; hidden when
		// Util.isCityVersion() holds.
		cRowTag.tvDetail.setText(ci.getUSCity() + ", " + ci.getCounty() + " " + ci.getState() + " " + ci.getZip());
		if (Util.isCityVersion()) {
			cRowTag.tvDetail.setVisibility(View.GONE);
		}

		cRowTag.pb.setVisibility(View.INVISIBLE);
		// The tag must be set before setChecked, because setChecked fires the listener when the
		// state changes and the listener reads the tag. For example, a row rebound from a starred
		// camera to an unstarred one calls removeFavorite with the new id, which finds no match
		// and changes nothing.
		cRowTag.cbStar.setTag(ci.getCctvid());
		cRowTag.cbStar.setChecked(isFavorite(ci.getCctvid()));
		cRowTag.iv.setRefresh(0);
		cRowTag.iv.setProgressBar(cRowTag.pb);
		cRowTag.iv.setUseOnMeasure(false);
		cRowTag.iv.setLoadFirst(false);
		cRowTag.iv.setCameraInfo(ci);
		
		return rowView;
	}

	public SearchListFilter getFilter(boolean forceNew) {
		if (filter == null || forceNew) {
			filter = new SearchListFilter(context, SearchListFilter.FILTER_FAV, bcastString, allCameras, filterCameras);
		}
		return filter;
	}
}
