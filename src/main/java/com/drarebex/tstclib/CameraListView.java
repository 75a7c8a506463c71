/*
 * A ListView of camera locations, favorites or cameras that sorts by a clickable header column and
 * opens the chosen row. initialize must run first: it loads the saved sort column and direction
 * from Settings, adjusts them for the current type and orientation, and saves them back. It then
 * builds the adapter and wires up row and header clicks. Header clicks change the shared sortCol
 * and bAscending fields, then rebuild the adapter from the same rowList.
 */
package com.drarebex.tstclib;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class CameraListView extends ListView {
	/**
	 * Each type decides which row class the click handler casts items to and which extras it
	 * passes to GridViewActivity. TYPE_ALL opens a camera map instead.
	 */
	public static final int TYPE_FAV =  0;
	public static final int TYPE_CITY =  1;
	public static final int TYPE_ZIP =  2;
	public static final int TYPE_COUNTY =  3;
	public static final int TYPE_STATE =  4;
	public static final int TYPE_ALL =  5;

	/**
	 * Header i sorts by column i, so list positions must match the adapter's column numbers.
	 */
	private ArrayList<TextView> headers;
	private Context context;
	private int type =  TYPE_CITY;
	private CameraListViewAdapter adapter;
	private ArrayList<Object> rowList;
	private int orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Index into headers; 0 is the fallback when the stored sort can't be reused.
	 */
	private int sortCol = 0;
	private boolean bAscending = true;

	public CameraListView(Context context) {
		super(context);
		this.context = context;
	}


	public CameraListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}


	public CameraListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}


	/**
	 * Only TYPE_FAV and TYPE_STATE return false. Every other type, including TYPE_ALL, falls
	 * through to true and gets fast scroll back after a re-sort.
	 */
	private boolean isIndexed() {
		boolean bReturn = true;

		switch (type) {
		case TYPE_FAV:
		case TYPE_STATE:
			bReturn =  false;
			break;
		case TYPE_CITY:
		case TYPE_ZIP:
		case TYPE_COUNTY:
		default:
			bReturn =  true;
		}

		return bReturn;
	}


	/**
	 * rowList and headers must be non-null, since both have size() called on them. The stored sort
	 * is reused only when the stored list type equals viewtype.
	 */
	public void initialize(int viewtype, int orientation, ArrayList<Object> rowList, ArrayList<TextView> headers) {
		this.type = viewtype;		
		this.orientation = orientation;
		this.rowList = rowList;
		this.headers = headers;
		
		// Fast scroll is turned on only from 50 rows up.
		if (rowList.size() >= 50) {
			setFastScrollEnabled(true);
		}
		
		Settings settings = Util.getSettings();
		sortCol = settings.getListSortCol();
		bAscending = settings.getListAscending();
		
		int listOrient = settings.getListOrientation();
		int listType = settings.getListType();
		
		// A different stored type means the saved column belongs to another layout, so sorting
		// restarts at column 0 ascending.
		if (type != listType) {
			sortCol = 0;
			bAscending = true;
		} else {
			if (orientation != listOrient) {
				// Remap the stored sort column between the portrait and landscape column layouts
				switch (type) {
				case TYPE_FAV:
				case TYPE_ALL:
				case TYPE_COUNTY:
				case TYPE_STATE:
					break;
				// For example, a portrait city sort on column 1 becomes column 3 in landscape.
				// Going back, 3 maps to 1 and 4 to 2. Landscape columns 1 and 2 have no portrait
				// match, so they reset to column 0 ascending.
				case TYPE_CITY:
					switch (orientation) {
					case Configuration.ORIENTATION_LANDSCAPE:
						switch (sortCol) {
						case 1:
							sortCol = 3;
							break;
						case 2:
							sortCol = 4;
							break;
						}
						break;
					default:
						switch (sortCol) {
						case 3:
							sortCol = 1;
							break;
						case 4:
							sortCol = 2;
							break;
						case 1:
						case 2:
							sortCol = 0;
							bAscending = true;
							break;
						}
						break;
					}
					break;
				// Portrait zip column 2 becomes landscape column 4; going back, 4 maps to 2.
				// Landscape columns 2 and 3 reset to column 0 ascending.
				case TYPE_ZIP:
					switch (orientation) {
					case Configuration.ORIENTATION_LANDSCAPE:
						switch (sortCol) {
						case 2:
							sortCol = 4;
							break;
						}
						break;
					default:
						switch (sortCol) {
						case 4:
							sortCol = 2;
							break;
						case 3:
						case 2:
							sortCol = 0;
							bAscending = true;
							break;
						}
						break;
					}
				break;
				}
			}
		}

		
		// Saving the adjusted values means the next initialize compares against this type and
		// orientation.
		settings.setListSortCol(sortCol);
		settings.setListAscending(bAscending);
		settings.setListOrientation(orientation);
		settings.setListType(type);

		// The adapter receives the column and direction, so changing the sort means building a new
		// adapter.
		adapter = new CameraListViewAdapter(type, orientation, context, sortCol, bAscending, rowList);
		this.setAdapter(adapter);

		setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,  View view, int position, long id)
            {
            	Intent intent = new Intent(context, GridViewActivity.class);
            	Bundle bundle = new Bundle();
            	
            	switch (type) {
            	case TYPE_FAV:
            		FavoriteInfo fi = (FavoriteInfo) parent.getItemAtPosition(position);
            		bundle.putInt("type", type);
            		bundle.putString("id", fi.id);
            		bundle.putString("name", fi.name);
            		intent.putExtras(bundle);
            		context.startActivity(intent); 
            		break;
            	case TYPE_ALL:
            		CameraInfo ci = (CameraInfo) parent.getItemAtPosition(position);
            		Util.showCameraMap(context, ci.getCctvid());
            		break;
            	// Handles TYPE_CITY and any type not listed. Its place before the other cases
            	// doesn't change which case matches.
            	default:
            		CityInfo cityInfo = (CityInfo) parent.getItemAtPosition(position);
            		bundle.putInt("type", type);
            		bundle.putString("city", cityInfo.name);
            		bundle.putString("state", cityInfo.state);
            		intent.putExtras(bundle);
            		context.startActivity(intent);
            		break;
            	case TYPE_ZIP:
            		ZipInfo zi = (ZipInfo) parent.getItemAtPosition(position);
            		bundle.putInt("type", type);
            		bundle.putString("zip", zi.zip);
            		intent.putExtras(bundle);
            		context.startActivity(intent); 
            		break;
            	case TYPE_COUNTY:
            		CountyInfo coi = (CountyInfo) parent.getItemAtPosition(position);
            		bundle.putInt("type", type);
            		bundle.putString("county", coi.county);
            		bundle.putString("state", coi.state);
            		intent.putExtras(bundle);
            		context.startActivity(intent); 
            		break;
            	case TYPE_STATE:
            		StateInfo si = (StateInfo) parent.getItemAtPosition(position);
            		bundle.putInt("type", type);
            		bundle.putString("state", si.state);
            		intent.putExtras(bundle);
            		context.startActivity(intent); 
            		break;
            	}               
             }
        });
		
		// Only the header at sortCol is marked selected here; the others keep their current state.
		for (int i = 0; i < headers.size(); i++) {
			TextView header = headers.get(i);
			if (i == sortCol) {
				header.setSelected(true);
			}
			header.setOnClickListener(new HeaderColListener(i));
		}
	}
	
	private class HeaderColListener implements OnClickListener {
		private int col;
		
		public HeaderColListener(int col) {
			this.col = col;
		}
		
		public void onClick(View v) {
			for (int i = 0; i < headers.size(); i++) {
				headers.get(i).setSelected(col == i? true:false);
			}
			
			// Clicking the active column flips the direction, while a new column always starts
			// ascending. For example, clicking column 2 twice gives ascending, then descending.
			if (sortCol == col) {
				bAscending = !bAscending;
			} else {
				bAscending = true;
			}
			sortCol = col;
			
			// Fast scroll is turned off before the adapter swap. It comes back only for indexed
			// types with at least 50 rows.
			setFastScrollEnabled(false);
			
			adapter = new CameraListViewAdapter(type, orientation, context, sortCol, bAscending, rowList);
			setAdapter(adapter);
			if (isIndexed()) {
				if (rowList.size() >= 50) {
					setFastScrollEnabled(true);
				}
				invalidateSectionIndexer();
			}
			
			// The list type isn't written here, so the value saved by initialize stays.
			Settings settings = Util.getSettings();
			settings.setListSortCol(sortCol);
			settings.setListAscending(bAscending);
			settings.setListOrientation(orientation);
		}
	}
	
	// Forces the fast-scroll section indexer to be rebuilt for the new adapter
	public void invalidateSectionIndexer() {
		// Passes the current size as both old and new, so no real resize happens. Before the first
		// layout, both values are 0.
		int width = getWidth();
		int height = getHeight();
		super.onSizeChanged(width, height, width, height);
	}	
}
