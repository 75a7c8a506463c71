/*
 * Shows every camera in a list through CityListViewAdapter. Header buttons open the home screen,
 * the favourites list and a search dialog. Searching runs through the adapter's SearchListFilter,
 * tagged with this instance's broadcast action. The results come back as a local broadcast, which
 * eventsReceiver copies into the adapter before refreshing the header counts. The receiver is
 * registered only between onResume and onPause. Context-menu actions apply to the camera of the
 * long-pressed image view.
 */
package com.drarebex.tstclib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

public class CityListActivity extends Activity
{
	private Context context;
	private CameraManager cm;
	private Settings settings;
	private LinearLayout header;
	private TextView tvHeader1;
	private TextView tvHeader2;
	private ImageView ivFav;
	private ImageView ivAll;
	private TextView tvFooter1;
	private TextView tvFooter2;
	private String filterString = "";
	private boolean matchall = true;
	/**
	 * A random UUID per activity instance, used as the action for filter results, so this receiver
	 * only handles results meant for it.
	 */
	private String bcastString;
	/**
	 * Set in onCreateContextMenu and read in onContextItemSelected. The long-pressed view must be
	 * a TrafficImageView.
	 */
	private TrafficImageView contextMenuImageView;
	private ListView lv;
	private CityListViewAdapter lva;
	private String favid;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Generated before the receiver is registered or any filter is created, both of which use
		// it.
		bcastString = UUID.randomUUID().toString();

		setContentView(R.layout.city_list_view);

		context = this;

		cm = Util.getCameraManager();
		settings = Util.getSettings();
		header = (LinearLayout) findViewById(R.id.HEADER);

		ArrayList<CameraInfo> allCameras = cm.getAllCameras();

		tvHeader1 = (TextView) findViewById(R.id.HEADER_TITLE1);
		tvHeader2 = (TextView) findViewById(R.id.HEADER_TITLE2);

		lv = (ListView) findViewById(R.id.CITY_LIST);
		lva = new CityListViewAdapter(lv, this, allCameras);
		lv.setAdapter(lva);

		ImageView ivHome = (ImageView) findViewById(R.id.HEADER_HOME);
		ivHome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent favIntent = new Intent(context, CameraHomeActivity.class);
				startActivity(favIntent);
			}
		});

		ImageView ivHeaderFav = (ImageView) findViewById(R.id.HEADER_FAV);
		ivHeaderFav.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, ListViewActivity.class);

				Bundle bundle = new Bundle();
				// Opens ListViewActivity with the "type" extra set to 0.
				bundle.putInt("type", 0);
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});
		
		ImageView ivSearch = (ImageView) findViewById(R.id.HEADER_SEARCH);
		ivSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				askForFilter();
			}
		});
		
		setHeaderTitle();
	}

	@Override
	public void onResume()
	{
		// Pending image loads are cleared on both resume and pause.
		LoadImageTask.clearImageTaskQueue();

		super.onResume();

		// Registered here and unregistered in onPause. Results broadcast while the activity is
		// paused reach no receiver and are not applied.
		LocalBroadcastManager.getInstance(this).registerReceiver(eventsReceiver,
				new IntentFilter(bcastString));

		// Read on every resume, so a change to the settings applies when the user returns.
		header.setVisibility(settings.getCityShowNav() ? View.VISIBLE : View.GONE);

		lva.resume();

		Util.initAd(this, getResources().getConfiguration().orientation, false);
	}

	@Override
	public void onPause()
	{
		LoadImageTask.clearImageTaskQueue();

		LocalBroadcastManager.getInstance(this).unregisterReceiver(eventsReceiver);

		lva.pause();

		// Favourites are written on every pause.
		settings.saveFavorites();

		super.onPause();
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
	{
        super.onConfigurationChanged(newConfig);
        
		Util.initAd(this, newConfig.orientation, false);
    }

	/**
	 * The first line shows the total camera count. The second shows the filtered count and uses a
	 * singular resource when it is 1. For example, count 1 with filter "main" formats
	 * city_title2_filter1 with "main" and 1.
	 */
	public void setHeaderTitle()
	{
		String strHeader1 = getResources().getString(R.string.city_title1_all);
		tvHeader1.setText(String.format(strHeader1, lva.allCameras.size()));

		int count = lva.filterCameras.size();

		if (filterString.length() == 0)
		{
			String strHeader2 = getResources().getString(count == 1 ? R.string.city_title2_none1 : R.string.city_title2_none);
			tvHeader2.setText(String.format(strHeader2, count));
		}
		else
		{
			String strHeader2 = getResources().getString(count == 1 ? R.string.city_title2_filter1 : R.string.city_title2_filter);
			tvHeader2.setText(String.format(strHeader2, filterString, count));
		}
	}

	public String getFilterString()
	{
		return filterString;
	}

	public boolean getMatchAll()
	{
		return matchall;
	}
	
	/**
	 * The dialog is prefilled with the current text and match-all choice. Cancel leaves both
	 * unchanged.
	 */
	private void askForFilter()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(R.string.fav_search_title);

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View innerView = inflater.inflate(R.layout.fav_search, null);

		final EditText et = (EditText) innerView.findViewById(R.id.FAV_SEARCH_EDIT);
		et.setSingleLine(true);
		et.setText(filterString);
		
		final CheckBox cb = (CheckBox) innerView.findViewById(R.id.FAV_SEARCH_CHECK);
		cb.setChecked(matchall);
		
		alert.setView(innerView);

		alert.setPositiveButton(getResources().getString(R.string.string_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// filterString is stored before filtering starts, but the header only reflects it
				// once the result broadcast arrives.
				filterString = et.getText().toString();
		        
				SearchListFilter filter = lva.getFilter(false, bcastString);        
				// Match-all is applied to the filter before filter() is called, so that run uses
				// the new setting.
				matchall = cb.isChecked();
				filter.setMatchAll(matchall);
	            filter.filter(filterString);
			}
		});

		alert.setNegativeButton(getResources().getString(R.string.string_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});

		alert.show();
	}

	public void addFavoriteCamera(CameraInfo ca)
	{
		Util.addToFavorite(Util.ADD_TO_FAV_GRID_GROUP, this, ca);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		contextMenuImageView = (TrafficImageView) v;

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_city_list, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean handled = true;

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		// The camera comes from the long-pressed view, not from the menu's list position.
		CameraInfo ca = contextMenuImageView.getCameraInfo();

		int id = item.getItemId();
		if (id == R.id.MENU_CITY_ADD_FAV)
		{
			addFavoriteCamera(ca);
		}
		else if (id == R.id.MENU_CITY_SHOW_MAP)
		{
			Util.showCameraMap(this, ca.getCctvid());
		}
		else if (id == R.id.MENU_CITY_SHOW_INFO)
		{
			// The map context list is set to null before the single-camera view opens.
			Util.setCameraMapContextList(null);
			Util.showCameraSingle(this, ca.getCctvid());
		}
		else if (id == R.id.MENU_CITY_REFRESH)
		{
			contextMenuImageView.forceReload();
		}
		else if (id == R.id.MENU_CITY_SHARE)
		{
			Util.shareSnapshot(this, ca);
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		// Reuses the home screen's options menu.
		inflater.inflate(R.menu.menu_home, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;

		int id = item.getItemId();
		if (id == R.id.MENU_SETTINGS)
		{
			Util.startSettingsActivity(this);
		}
		else if (id == R.id.MENU_HELP)
		{
			Util.startHelpActivity(this);
		}
		else if (id == R.id.MENU_SHARE)
		{
			Util.shareAppLink(this);
		}
		else if (id == R.id.MENU_FEEDBACK)
		{
			Util.sendFeedback(this);
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	private BroadcastReceiver eventsReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Compares the action ignoring case and asks the adapter for its filter again to read
			// the results.
			if (intent.getAction().equalsIgnoreCase(bcastString))
			{
				SearchListFilter filter = lva.getFilter(false, bcastString);
				// The results replace the adapter's filtered list outright. The adapter is
				// notified and the header recomputed from the new size.
				lva.filterCameras = filter.getResults();
				lva.notifyDataSetChanged();
				lva.notifyDataSetInvalidated();
				
				setHeaderTitle();
			}
		}
	};
}
