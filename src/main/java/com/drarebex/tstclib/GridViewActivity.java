/*
 * Shows a scrolling list of camera snapshots whose source is picked by the intent's "type" extra:
 * a favorites group, a zip code, a county, a state, every camera, or a city. onCreate loads the
 * camera list from the camera manager and wires the header buttons. Each onResume or orientation
 * change runs initializeList, which builds a fresh adapter, registers eventsReceiver under a new
 * random action string and starts the filter tied to that string. When a broadcast with that
 * action arrives, the receiver copies the filter's results into the adapter, refreshes the header
 * and scrolls back to the remembered camera. onPause records the topmost camera id, unregisters
 * the receiver and pauses the adapter.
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

public class GridViewActivity extends Activity {
	/**
	 * Holds this activity so the anonymous click listeners can use it to build intents and
	 * dialogs.
	 */
	private Context context;
	private ListView lv;
	private LinearLayout header;
	private TextView tvHeader1, tvHeader2;
	/**
	 * Picks the camera source: 0 favorites, 2 zip, 3 county, 4 state, 5 all, any other value city;
	 * it also steers setHeaderTitle, initializeList and addFavoriteCamera.
	 */
	private int type;
	private String favid, strfav;
	private String strcity, strcounty, strstate, strzip;
	private GridArrayAdapter gaa;
	private Settings settings;
	private CameraManager cm;
	/**
	 * The full, unfiltered list; the rows actually shown are the adapter's filterCameras subset.
	 */
	private ArrayList<CameraInfo> cameras = new ArrayList<CameraInfo>();
	private TrafficImageView contextMenuImageView;
	/**
	 * An empty string means no filter text; this value and matchall outlive adapter rebuilds, so
	 * initializeList reapplies them.
	 */
	private String filterString = "";
	private boolean matchall = true;
	/**
	 * Action name for the current filter's result broadcast; eventsReceiver ignores any action
	 * that doesn't match the latest value.
	 */
	private String bcastString;

	/**
	 * Empty means nothing to restore; onPause fills it and restoreLastSelection consumes it.
	 */
	private String lastCctvid = "";

	/**
	 * Scrolls the list so the remembered camera's row sits at the top, or to row 0 if none is
	 * remembered, then clears the id so later filter results don't jump back to it.
	 */
	private void restoreLastSelection() {
		if (lastCctvid.length() == 0) {
			lv.setSelectionFromTop(0, 0);
		} else {
			lv.setSelectionFromTop(gaa.getPositionFromCctvid(lastCctvid), 0);
		}
		lastCctvid = "";
	}

	/**
	 * Stores the camera id to scroll back to when the next filter result arrives; onPause calls it
	 * with the top row's id.
	 */
	public void setLastCctvid(String cctvid) {
		lastCctvid = cctvid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameras_grid_view);
		context = this;

		lv = (ListView) findViewById(R.id.GRID_LIST_VIEW);
		header = (LinearLayout) findViewById(R.id.HEADER);
		tvHeader1 = (TextView) findViewById(R.id.HEADER_TITLE1);
		tvHeader2 = (TextView) findViewById(R.id.HEADER_TITLE2);
		settings = Util.getSettings();
		cm = Util.getCameraManager();

		Bundle bundle = this.getIntent().getExtras();
		// If the extras lack "type", Bundle.getInt returns 0 and the favorites branch is taken.
		type = bundle.getInt("type");
		switch (type) {
		case 0:
			favid = bundle.getString("id");
			strfav = bundle.getString("name");
			// The favorite group is resolved through the settings by id; initializeList repeats
			// this so edits made elsewhere show up on resume.
			cameras = cm.getFavoriteCameras(settings.getFavorite(favid));
			break;
		case 2:
			strzip = bundle.getString("zip");
			cameras = cm.getZipCameras(strzip);
			break;
		case 3:
			strcounty = bundle.getString("county");
			strstate = bundle.getString("state");
			cameras = cm.getCountyCameras(strcounty, strstate);
			break;
		case 4:
			strstate = bundle.getString("state");
			cameras = cm.getStateCameras(strstate);
			break;
		case 5:
			cameras = cm.getAllCameras();
			break;
		// Covers type 1 and every unlisted value as a city lookup.
		default:
			strcity = bundle.getString("city");
			strstate = bundle.getString("state");
			cameras = cm.getCityCameras(strcity, strstate);
			break;
		}

		// Attach listener to Home button.
		ImageView ivHome = (ImageView) findViewById(R.id.HEADER_HOME);
		ivHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent favIntent = new Intent(context, CameraHomeActivity.class);
				startActivity(favIntent);
			}
		});

		// Attach listener to Favorites button.
		ImageView ivFav = (ImageView) findViewById(R.id.HEADER_FAV);
		// Opens the list screen in favorites mode by passing type 0.
		ivFav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent favIntent = new Intent(context, ListViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				favIntent.putExtras(bundle);
				startActivity(favIntent);
			}
		});

		// Attach listener to Filter button.
		ImageView ivSearch = (ImageView) findViewById(R.id.HEADER_SEARCH);
		ivSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				askForFilter();
			}
		});
	}

	/**
	 * Sets line one from the source type and line two from the filtered count, with the singular
	 * string when the count is 1. For example, filter text "main" with 3 matches formats
	 * grid_title2_filter with ("main", 3). It reads gaa, so it must run after initializeList.
	 */
	public void setHeaderTitle() {
		String strHeader1;
		String strHeader2;
		switch (type) {
		case 0:
			strHeader1 = getResources().getString(R.string.grid_title1_fav);
			tvHeader1.setText(String.format(strHeader1, strfav));
			break;
		case 2:
			strHeader1 = getResources().getString(R.string.grid_title1_zip);
			tvHeader1.setText(String.format(strHeader1, strzip));
			break;
		case 3:
			strHeader1 = getResources().getString(R.string.grid_title1_county);
			tvHeader1.setText(String.format(strHeader1, strcounty, strstate));
			break;
		case 4:
			strHeader1 = getResources().getString(R.string.grid_title1_state);
			tvHeader1.setText(String.format(strHeader1, StateInfo
					.getStateNameFromPrefix(strstate)));
			break;
		case 5:
			strHeader1 = getResources().getString(R.string.grid_title1_all);
			// The all-cameras title shows the unfiltered total, while line two shows the filtered
			// count.
			tvHeader1.setText(String.format(strHeader1, cameras.size()));
			break;
		default:
			strHeader1 = getResources().getString(R.string.grid_title1_city);
			tvHeader1.setText(String.format(strHeader1, strcity, strstate));
			break;
		}
		int count = gaa.filterCameras.size();
		if (filterString.length() == 0) {
			strHeader2 = getResources().getString(
					count == 1 ? R.string.grid_title2_none1
							: R.string.grid_title2_none);
			tvHeader2.setText(String.format(strHeader2, count));
		} else {
			strHeader2 = getResources().getString(
					count == 1 ? R.string.grid_title2_filter1
							: R.string.grid_title2_filter);
			tvHeader2.setText(String.format(strHeader2, filterString, count));
		}
	}

	/**
	 * Rebuilds the adapter for the given orientation and restarts filtering; onResume and
	 * onConfigurationChanged both call it.
	 */
	public void initializeList(int orientation) {
		if (type == 0) {
			cameras = cm.getFavoriteCameras(settings.getFavorite(favid));
		}
		if (gaa != null) {
			// The old adapter is paused before it is dropped.
			gaa.pause();
			gaa = null;
		}
		gaa = new GridArrayAdapter(this, settings, orientation,
				cameras);
		lv.setAdapter(gaa);

		// Each rebuild gets a fresh action string, and the receiver is registered for it before
		// the filter runs so the result broadcast has a listener.
		bcastString = UUID.randomUUID().toString();
		LocalBroadcastManager.getInstance(this).registerReceiver(
				eventsReceiver, new IntentFilter(bcastString));

		applyFilter();

		Util.initAd(this, orientation, false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initializeList(newConfig.orientation);
	}

	public GridArrayAdapter getGridArrayAdapter() {
		return gaa;
	}

	@Override
	protected void onResume() {
		// Drops queued image loads before the new adapter starts requesting images.
		LoadImageTask.clearImageTaskQueue();
		super.onResume();

		// The settings decide whether the navigation header shows in the grid.
		header.setVisibility(settings.getGridShowNav() ? View.VISIBLE
				: View.GONE);

		initializeList(this.getResources().getConfiguration().orientation);
	}

	@Override
	protected void onPause() {
		LoadImageTask.clearImageTaskQueue();

		// Remembers the camera at the list's top-left pixel unless an id is already pending; if
		// that lookup throws (for example, no row at that point), the id is reset so the restore
		// goes to the top.
		try {
			if (lastCctvid.length() == 0) {
				setLastCctvid(gaa.getCctvidFromPosition(lv.pointToPosition(0, 0)));
			}
		} catch (Exception e) {
			setLastCctvid("");
		}

		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				eventsReceiver);

		// Pauses whichever adapter is attached to the list, which is the one initializeList set.
		GridArrayAdapter gaa = (GridArrayAdapter) lv.getAdapter();
		gaa.pause();
		super.onPause();
	}

	public void addFavoriteCamera(CameraInfo ca) {
		// The favorites-add mode depends on whether this grid shows a favorites group or another
		// group.
		Util.addToFavorite(
				type == 0 ? Util.ADD_TO_FAV_GRID_FAV
						: Util.ADD_TO_FAV_GRID_GROUP, this, ca);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The view is cast to TrafficImageView and kept so that onContextItemSelected knows which
		// camera was pressed.
		contextMenuImageView = (TrafficImageView) v;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_grid, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		@SuppressWarnings("unused")
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The camera comes from the stored view, not from the menu info.
		CameraInfo ca = contextMenuImageView.getCameraInfo();

		int itemId = item.getItemId();
		if (itemId == R.id.MENU_GRID_ADD_FAV) {
			addFavoriteCamera(ca);
		} else if (itemId == R.id.MENU_GRID_SHOW_MAP) {
			Util.showCameraMap(this, ca.getCctvid());
		} else if (itemId == R.id.MENU_GRID_SHOW_INFO) {
			// The detail view is given the ordered ids of all cameras from this source,
			// unfiltered, before it opens on the chosen one.
			Util.setCameraMapContextList(getCameraContextList());
			Util.showCameraSingle(this, ca.getCctvid());
		} else if (itemId == R.id.MENU_GRID_REFRESH) {
			contextMenuImageView.forceReload();
		} else if (itemId == R.id.MENU_GRID_SHARE) {
			Util.shareSnapshot(this, ca);
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Collects camera ids in list order from the unfiltered cameras list.
	 */
	public ArrayList<String> getCameraContextList() {
		ArrayList<String> list = new ArrayList<String>();
		for (CameraInfo c : cameras) {
			list.add(c.getCctvid());
		}
		return list;
	}

	/**
	 * Runs the adapter's filter keyed by the current action string with the stored text and match
	 * mode; the results reach the screen only through eventsReceiver.
	 */
	private void applyFilter() {
		SearchListFilter filter = gaa
				.getFilter(bcastString);
		filter.setMatchAll(matchall);
		filter.filter(filterString);
	}

	/**
	 * Opens a dialog prefilled with the current filter text and match mode; Ok stores both and
	 * refilters, and Cancel changes nothing.
	 */
	private void askForFilter() {

		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(R.string.fav_search_title);

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View innerView = inflater.inflate(R.layout.fav_search, null);
		final EditText et = (EditText) innerView
				.findViewById(R.id.FAV_SEARCH_EDIT);
		et.setSingleLine(true);
		et.setText(filterString);
		final CheckBox cb = (CheckBox) innerView
				.findViewById(R.id.FAV_SEARCH_CHECK);
		cb.setChecked(matchall);
		alert.setView(innerView);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Stored in fields before filtering so that later initializeList calls reapply the
				// same filter.
				filterString = et.getText().toString();
				matchall = cb.isChecked();
				applyFilter();
			}
		});

		alert.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		alert.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		int itemId = item.getItemId();
		if (itemId == R.id.MENU_SETTINGS) {
			Util.startSettingsActivity(this);
		} else if (itemId == R.id.MENU_HELP) {
			Util.startHelpActivity(this);
		} else if (itemId == R.id.MENU_SHARE) {
			Util.shareAppLink(this);
		} else if (itemId == R.id.MENU_FEEDBACK) {
			Util.sendFeedback(this);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Handles the filter's result broadcast on the UI side.
	 */
	private BroadcastReceiver eventsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase(bcastString)) {
				SearchListFilter filter = gaa
						.getFilter(bcastString);
				// Replaces the adapter's shown subset with the filter results, then tells the list
				// the data changed.
				gaa.filterCameras = filter.getResults();

				gaa.notifyDataSetChanged();
				gaa.notifyDataSetInvalidated();

				// The header runs after the swap so its count matches the new rows, and the
				// restore runs last so it scrolls within them.
				setHeaderTitle();

				restoreLastSelection();
			}
		}
	};
}
