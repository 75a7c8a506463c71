/*
 * Shows camera groups (favorites, cities, ZIPs, counties, states or all cameras) as a list, with a
 * header naming the grouping and a count. setList does all the building. It swaps in the layout
 * for the view type, picks header columns by orientation, loads groups from the CameraManager,
 * filters them by the search text and passes the result to CameraListView. The search dialog,
 * orientation changes, favorite deletion and resuming the favorites view all rebuild through
 * setList. Favorites also get a context menu for edit, rename, delete and the MENU_FAV_PRE action.
 */
package com.drarebex.tstclib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ListViewActivity extends Activity 
{
	private LinearLayout header = null;
	/**
	 * Container that setList empties and refills with the inflated per-type layout.
	 */
	private LinearLayout listView = null;
	private CameraListView cameraListView = null;
	private Context context = null;
	private TextView tvHeader1 = null;
	private TextView tvHeader2 = null;
	private ImageView ivFav = null;
	// 0 = favorites, 1 = city, 2 = zip, 3 = county, 4 = state, 5 = all
	private int viewType = 1;
	/**
	 * Orientation that the columns and match strings are built for; onConfigurationChanged updates
	 * it.
	 */
	private int viewOrientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Per-type layout currently added to listView; setList removes it before adding the next, so
	 * only one is attached at a time.
	 */
	private LinearLayout innerView = null;
	/**
	 * Current search text, where empty means no filtering. It is kept across rebuilds, so rotating
	 * the screen keeps the filter.
	 */
	private String filterString = "";
	/**
	 * True means every search word must appear; false means any one word is enough.
	 */
	private boolean matchall = true;
	private Settings settings = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		
		context = this;
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The type comes from the launching intent's "type" extra and defaults to 1 (city) when
		// the extra is absent.
		viewType = extras.getInt("type", 1);
		
		settings = Util.getSettings();
		
    	header = (LinearLayout)findViewById(R.id.HEADER);    	
    	listView = (LinearLayout)findViewById(R.id.LIST_VIEW_MAIN);

    	tvHeader1 = (TextView)findViewById(R.id.HEADER_TITLE1);
    	tvHeader2 = (TextView)findViewById(R.id.HEADER_TITLE2);

        ImageView ivHome = (ImageView)findViewById(R.id.HEADER_HOME);
        ivHome.setOnClickListener(new View.OnClickListener() 
      	{
	    	public void onClick(View v) 
	    	{
	    		// create an Intent to start the CameraHomeActivity
	    		Intent favIntent = new Intent(context, CameraHomeActivity.class);
	    		startActivity(favIntent);
	    	}
	    });

        ivFav = (ImageView)findViewById(R.id.HEADER_FAV);
        ivFav.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The favorites button reopens this activity with type 0 unless this already is
				// the favorites view, where onResume also hides the button.
				if (viewType != 0)
				{
					Intent intent = new Intent(context, ListViewActivity.class); 
					Bundle bundle = new Bundle();
					bundle.putInt("type", 0);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
        
        ImageView ivSearch = (ImageView)findViewById(R.id.HEADER_SEARCH);
        ivSearch.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				askForFilter();
			}
		});
                        
        viewOrientation = getResources().getConfiguration().orientation;
        
		setList(viewType, viewOrientation);
	}
	
	
	public void onResume()
	{
		// Queued image loads are cleared here and in onPause, so loads queued before the screen
		// resumed are not kept.
		LoadImageTask.clearImageTaskQueue();
		super.onResume();
		header.setVisibility(settings.getListShowNav() ? View.VISIBLE : View.GONE);
    	if (viewType == 0)    	
    		ivFav.setVisibility(View.GONE);
    	else
    		ivFav.setVisibility(View.VISIBLE);
    	
    	// Only the favorites view rebuilds on resume, re-reading favorites from settings so
    	// additions, renames and deletions appear.
    	if (viewType == 0)
    		setList(viewType, getResources().getConfiguration().orientation);		
	}
	
	
	public void onPause()
	{
		LoadImageTask.clearImageTaskQueue();
		super.onPause();
	}
	
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// The list is rebuilt on rotation because landscape adds header columns and adds extra
		// fields to the search match string.
		viewOrientation = newConfig.orientation;
		setList(viewType, viewOrientation);
	}
	
	
	public int setList(int type, int orientation)
	{
		// The previous layout is removed first, because addView appends and would otherwise stack
		// a second list.
		if (innerView != null)
			listView.removeView(innerView);
						
    	int innerId;
    	// Unknown types fall through to the city layout, which matches the city branch of the
    	// second switch and the default case in getStringToMatch.
    	switch (type)
    	{
    	case 5:
    		innerId = R.layout.list_view_all;
    		break;
    	case 4:
    		innerId = R.layout.list_view_state;
    		break;
    	case 3:
    		innerId = R.layout.list_view_county;
    		break;
    	case 2:
    		innerId = R.layout.list_view_zip;
    		break;
    	case 0:
    		innerId = R.layout.list_view_fav;
    		break;
    	case 1:
    	default:
    		innerId = R.layout.list_view_city;
    		break;
    	}
    	
    	LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Inflated with listView as parent but not attached, so its layout params come from
    	// listView; addView then attaches it.
    	innerView = (LinearLayout)layoutInflater.inflate(innerId, listView, false);
    	listView.addView(innerView);
    	
    	cameraListView = (CameraListView)innerView.findViewById(R.id.LIST_VIEW_CAMERAS);
    	
		// get all the groups
		ArrayList<Object> groups;
		CameraManager cm = Util.getCameraManager();
		TextView header1;
		TextView header2;
		// Header TextViews in column order, handed to CameraListView.initialize. Their count
		// depends on type and orientation: a city list in portrait has city, state and count (3),
		// and landscape adds ZIP and county for 5.
		ArrayList<TextView> headers = new ArrayList<TextView>();
		switch (type)
		{
		case 1:
		default:
			tvHeader1.setText(R.string.list_group_by_city);
			header1 = (TextView)innerView.findViewById(R.id.LIST_HEADER_CITY);
			headers.add(header1);
			// Landscape is decided by the viewOrientation field, not by the orientation argument.
			if (Configuration.ORIENTATION_LANDSCAPE == viewOrientation)
			{
				header2 = (TextView)innerView.findViewById(R.id.LIST_HEADER_ZIP);
				headers.add(header2);				
				TextView header3 = (TextView)innerView.findViewById(R.id.LIST_HEADER_COUNTY);
				headers.add(header3);
			}
			TextView header4 = (TextView)innerView.findViewById(R.id.LIST_HEADER_STATE);
			headers.add(header4);
			TextView header5 = (TextView)innerView.findViewById(R.id.LIST_HEADER_COUNT);
			headers.add(header5);
			
			groups = cm.getCities();

			groups = performFiltering(groups);
			break;
		case 5:
			tvHeader1.setText(R.string.list_group_all);
			header1 = (TextView)innerView.findViewById(R.id.LIST_HEADER_ALL);
			headers.add(header1);
			groups = performFiltering(cm.getObjectCameras());
			break;
		case 4:
			tvHeader1.setText(R.string.list_group_by_state);
			header1 = (TextView)innerView.findViewById(R.id.LIST_HEADER_STATE);
			header2 = (TextView)innerView.findViewById(R.id.LIST_HEADER_COUNT);
			headers.add(header1);
			headers.add(header2);
			groups = performFiltering(cm.getStates());
			break;
		case 3:
			tvHeader1.setText(R.string.list_group_by_county);
			header1 = (TextView)innerView.findViewById(R.id.LIST_HEADER_COUNTY);
			header2 = (TextView)innerView.findViewById(R.id.LIST_HEADER_STATE);
			TextView header3 = (TextView)innerView.findViewById(R.id.LIST_HEADER_COUNT);
			headers.add(header1);
			headers.add(header2);
			headers.add(header3);
			groups = performFiltering(cm.getCounties());
			break;
		case 2:
			tvHeader1.setText(R.string.list_group_by_zip);
			header1 = (TextView)innerView.findViewById(R.id.LIST_HEADER_ZIP);
			headers.add(header1);
			header2 = (TextView)innerView.findViewById(R.id.LIST_HEADER_CITY);
			headers.add(header2);
			if (Configuration.ORIENTATION_LANDSCAPE == viewOrientation)
			{
				TextView header3_1 = (TextView)innerView.findViewById(R.id.LIST_HEADER_COUNTY);
				headers.add(header3_1);
    			TextView header4_1 = (TextView)innerView.findViewById(R.id.LIST_HEADER_STATE);
				headers.add(header4_1);
			}
			TextView header5_1 = (TextView)innerView.findViewById(R.id.LIST_HEADER_COUNT);
			headers.add(header5_1);
			groups = performFiltering(cm.getZips());
			break;
		case 0:
			tvHeader1.setText(R.string.list_group_by_fav);
			header1 = (TextView)innerView.findViewById(R.id.LIST_HEADER_NAME);
			header2 = (TextView)innerView.findViewById(R.id.LIST_HEADER_COUNT);
			headers.add(header1);
			headers.add(header2);

			// Favorites come from the list kept in settings and are filtered like any other group.
			ArrayList<Object> list = cm.getFavorites(Util.getSettings().getFavorites());
			
			groups = performFiltering(list);
			
			TextView fet = (TextView)innerView.findViewById(R.id.FAV_EDIT_TEXT);
			// The test uses the unfiltered favorites count. With no favorites and predefined
			// favorites in use, the hint text gets the context menu, which arrives with null menu
			// info; otherwise the list rows get it.
			if (list.size() <= 0 && Util.usePreFavorites())
			{
				fet.setText(R.string.fav_edit_pre);
				registerForContextMenu(fet);
			}
			else
			{
				fet.setText(R.string.fav_edit_text);
				unregisterForContextMenu(fet);
				registerForContextMenu(innerView.findViewById(R.id.LIST_VIEW_CAMERAS));
			}
			break;
		}	
		
		// The header line shows the count alone, or the filter text plus the count. The strings
		// ending in 1 are used when exactly one group remains: 1 gives list_title2_none1, while 0
		// or 7 give list_title2_none.
		if (filterString.length() == 0)
		{
			String headerString2 = getResources().getString(groups.size() != 1 ? R.string.list_title2_none : R.string.list_title2_none1);
			tvHeader2.setText(String.format(headerString2, groups.size()));
		}
		else
		{
			String headerString2 = getResources().getString(groups.size() != 1 ? R.string.list_title2_filter : R.string.list_title2_filter1);
			tvHeader2.setText(String.format(headerString2, filterString, groups.size()));
		}
				
		cameraListView.initialize(type, viewOrientation, groups, headers);
		// Ads are initialised for every type except favorites.
		if (viewType != 0)
			Util.initAd(this, getResources().getConfiguration().orientation, false);
		
		// The returned count is taken after filtering; askForFilter uses it to report an empty
		// result.
		return groups.size();
	}
	
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo)menuInfo;
		MenuInflater inflater = getMenuInflater();
		// Null menu info means the menu came from the hint TextView rather than a list row, so
		// only the predefined-favorites menu is offered.
		if (mi == null)
		{
			inflater.inflate(R.menu.menu_favorite_pre, menu);
			menu.setHeaderTitle(getResources().getString(R.string.menu_fav_title_pre));
		}
		else
		{
			CameraListViewAdapter lva = (CameraListViewAdapter)cameraListView.getAdapter();		        
		    // Rows here can be cast to FavoriteInfo because only the favorites view registers the
		    // list for a context menu.
		    FavoriteInfo fi = (FavoriteInfo)lva.getItem(mi.position);
		    inflater.inflate(fi.isPredefined ? R.menu.menu_favorite_pre : 
		    	Util.usePreFavorites() ? R.menu.menu_favorite : R.menu.menu_favorite_city, menu);
		    // Predefined favorites use the predefined title; the others use menu_fav_title. Both
		    // are formatted with the favorite's name.
		    String titleFormat = getResources().getString(fi.isPredefined ? R.string.menu_fav_title_pre : R.string.menu_fav_title);
	    	menu.setHeaderTitle(String.format(titleFormat, fi.name));
		}
	}
	
		
	public boolean onContextItemSelected(MenuItem item) 
	{
		boolean handled = true;
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		CameraListViewAdapter lva = (CameraListViewAdapter)cameraListView.getAdapter();
		FavoriteInfo fi = null;
		// fi stays null for the hint-text menu, but the edit, rename and delete branches read
		// fi.id and fi.name.
		if (mi != null)
			fi = (FavoriteInfo)lva.getItem(mi.position);
		
		Settings settings = Util.getSettings();
				
		int itemId = item.getItemId();
		if (itemId == R.id.MENU_FAV_EDIT)
		{
    		// EditFavoriteActivity receives the group's name and id as extras.
    		Intent favIntent = new Intent(this, EditFavoriteActivity.class);
    		Bundle favBundle = new Bundle();
    		favBundle.putString("name", fi.name);
    		favBundle.putString("id", fi.id);
    		favIntent.putExtras(favBundle);
    		startActivity(favIntent);
		}
		else if (itemId == R.id.MENU_FAV_RENAME)
		{
			Util.renameFavorite(this, settings.getFavorite(fi.id));
		}
		else if (itemId == R.id.MENU_FAV_DELETE)
		{
			removeFavorite(fi.id, fi.name);
		}
		else if (itemId == R.id.MENU_FAV_PRE)
		{
			Util.showHidePredefined(this);
		}
	    else 
	    	handled = super.onContextItemSelected(item);
	   
	    return handled;
	}
	
	
	public void addFavorite(View view)
	{
		// The View argument is not read, and the new group starts with an empty name.
		Util.createNewGroup(this,"");
   	}
	
	
	public void removeFavorite(String id, String name)
	{
		// Final copy so the dialog's listener can read it.
		final String removeid = id;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		String strMessage = getResources().getString(R.string.menu_fav_delete_confirm);
		alert.setMessage(String.format(strMessage, name));
		alert.setPositiveButton(getResources().getString(R.string.menu_fav_delete_yes), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				Settings settings = Util.getSettings();
				// The list is rebuilt only when settings report that a favorite was removed.
				if (settings.removeFavorite(removeid))
				{
					setList(viewType, getResources().getConfiguration().orientation);
				}   
			}
		});	
		alert.setNegativeButton(getResources().getString(R.string.menu_fav_delete_no), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
			}
		});
		alert.show();
	}

	
	public void setHeaderTitle()
	{
	}
	
	
	private void askForFilter()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);				
		alert.setTitle(R.string.fav_search_title);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
		// This local innerView shadows the field of the same name and is used only for the
		// dialog's content.
		View innerView = inflater.inflate(R.layout.fav_search, null);
		final EditText et = (EditText)innerView.findViewById(R.id.FAV_SEARCH_EDIT);
		et.setSingleLine(true);
		et.setText(filterString);
		final CheckBox cb = (CheckBox)innerView.findViewById(R.id.FAV_SEARCH_CHECK);
		cb.setChecked(matchall);
		alert.setView(innerView);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{ 
				String newFilterString = et.getText().toString();
				boolean newMatchAll = cb.isChecked();
				
				// Rebuild only on a real change. The text is compared ignoring case because
				// matching lowercases both sides, and a flipped match-all box also counts as a
				// change.
				if (!filterString.equalsIgnoreCase(newFilterString) || matchall != newMatchAll)
				{
					filterString = newFilterString;
					matchall = newMatchAll;
					int res = setList(viewType, viewOrientation);
					// A toast reports that a non-empty search left nothing.
					if (filterString.length() > 0 && res == 0)
						Toast.makeText(context, R.string.search_nothing, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// Canceled.
			}
		});
		alert.show();
	}
	
	
	private ArrayList<Object> performFiltering(ArrayList<Object> allGroups)
	{
		ArrayList<Object> filteredGroups = null;
		
		// The filter is lowercased here and getStringToMatch lowercases the target, so matching
		// ignores case.
		String filter = filterString.toString().toLowerCase();
        // With no filter, the same list object is returned rather than a copy.
        if (filter == null || filter.length() == 0)
        	filteredGroups = allGroups;
        else 
        {
            // Words are split on runs of whitespace, so " main  st" gives ["main", "st"].
            String[] words = filter.trim().split("\\s+");
            // An all-blank filter such as "  " passes the length check, trims to "" and splits
            // into one empty word, which matches every group.
            filteredGroups = new ArrayList<Object>();
            
            if (!matchall)
            {
            	// Any-word mode joins the quoted words into one alternation: "main st" gives
            	// (.*\Qmain\E.*|.*\Qst\E.*). Pattern.quote makes characters like '.' literal, and
            	// the .* on each side turns the whole-string matches() into a substring test.
            	String regexp = "(";
            	int i = 0;
            	for (i = 0; i < words.length; i++)
            	{
            		regexp += ".*" + Pattern.quote(words[i]) + ".*";
            		if (i < words.length-1)
            			regexp += "|";
            	}
            	regexp += ")";
            	
            	for (i = 0; i < allGroups.size(); i++)
            	{
            		Object o = allGroups.get(i);
            		String stringToMatch = getStringToMatch(o);
            		if (stringToMatch.matches(regexp))
            			filteredGroups.add(o);
            	}
            }
            else
            {
	            // Match-all mode needs every word somewhere in the string and stops at the first
	            // miss. For example, "main st" keeps "main street wa" but drops "main ave".
	            for (int i = 0; i< allGroups.size(); i++)
	            {
	            	Object o = allGroups.get(i);
	            	boolean match = true;
	          		String stringToMatch = getStringToMatch(o);
	          		
	                for (int j = 0; j < words.length; j++)
	                {
	                	String regexp = ".*" + Pattern.quote(words[j]) + ".*";
	                    if (!stringToMatch.matches(regexp))
	                    {
	                        match = false;
	                        break;
	                    }
	                }
	                if (match)
	                	filteredGroups.add(o);
	            }
            }
        }
        return filteredGroups;
	}
	
	
	private String getStringToMatch(Object o)
	{
		String str = "";
		
		// The switch uses the viewType field, so setList must have been given the same type, and
		// each object's class must fit the cast for that type.
		switch (viewType)
		{
		case 0:
			FavoriteInfo fi = (FavoriteInfo)o;
			str = fi.name.toLowerCase();
			break;
		case 2:
			ZipInfo zi = (ZipInfo)o;
 			str = (zi.zip).toLowerCase() + " " + (zi.city).toLowerCase();
 			// Landscape appends state and county to the ZIP text (the city text gains ZIP and
 			// county), so the same search can match more rows in landscape.
 			if (Configuration.ORIENTATION_LANDSCAPE == viewOrientation)
 				str += " " + (zi.state).toLowerCase() + " " + (zi.county).toLowerCase();
			break;
		case 3:
			CountyInfo ci = (CountyInfo)o;
			str = (ci.county).toLowerCase() + " " + (ci.state).toLowerCase();
			break;
		case 4:
			StateInfo si = (StateInfo)o;
			str = (si.state).toLowerCase();
			break;
		case 5:
		{
			CameraInfo camInfo = (CameraInfo)o;
			str = camInfo.getName().toLowerCase();
			break;
		}
		// Any type other than 0, 2, 3, 4 or 5 is treated as a city.
		default:
			CityInfo cityInfo = (CityInfo)o;
 			str = (cityInfo.name).toLowerCase() + " " + (cityInfo.state).toLowerCase();
 			if (Configuration.ORIENTATION_LANDSCAPE == viewOrientation)
 				str += " " + (cityInfo.zip).toLowerCase() + " " + (cityInfo.county).toLowerCase();
			break;
		}
		
		return str;
	}
	
	
	// OPTIONS MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	MenuInflater inflater = getMenuInflater();
		// This screen reuses the home screen's options menu.
		inflater.inflate(R.menu.menu_home, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean handled = true;
        
        final int itemId = item.getItemId();
		// Items not listed here go to the superclass, and its result is returned.
		if (itemId == R.id.MENU_SETTINGS)      	
			Util.startSettingsActivity(this);
		else if (itemId == R.id.MENU_HELP)
			Util.startHelpActivity(this);
		else if (itemId == R.id.MENU_SHARE)      	
			Util.shareAppLink(this);
		else if (itemId == R.id.MENU_FEEDBACK)      	
			Util.sendFeedback(this);
		else     	
	    	handled = super.onOptionsItemSelected(item);
        
        return handled;
    }}
