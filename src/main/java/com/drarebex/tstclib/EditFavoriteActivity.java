/*
 * Screen for editing one favorite group, named by the "id" and "name" intent extras, built around
 * an EditFavListViewAdapter. Each footer button builds a new adapter over either every camera or
 * only the group's cameras, then reapplies the saved filter text and match-all flag. The list is
 * narrowed when a local broadcast on this instance's random action string arrives; its receiver
 * copies the current filter's results into the adapter and updates the footer. The receiver is
 * registered only between onResume and onPause, and onPause saves favorites.
 */
package com.drarebex.tstclib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

/**
 * Edits favorite group favid. The footer toggles between all cameras and the group's favorites, and
 * the filter text and match-all flag persist across toggles.
 */
public class EditFavoriteActivity extends Activity {
	private Context context;
	private ListView lv;
	private LinearLayout header;
	private TextView tvFooter1;
	private TextView tvFooter2 = null;
	private ImageView ivAll;
	private ImageView ivFav;
	private CameraManager cm;
	private EditFavListViewAdapter lva;
	private String favid;
	private Settings settings;
	private TrafficImageView contextMenuImageView;
	private String filterString = "";
	private boolean matchall = true;
	private String bcastString;
	/**
	 * Puts the filter's results in place as the adapter's list before notifying, since the
	 * adapter's counts and rows read filterCameras.
	 */
	private BroadcastReceiver eventsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(bcastString)) {
				SearchListFilter filter = lva.getFilter(false);
				lva.filterCameras = filter.getResults();
				lva.notifyDataSetChanged();
				lva.notifyDataSetInvalidated();
				setFooterTitle();
			}

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh UUID per instance serves as the broadcast action, so this receiver reacts only
		// to intents carrying this instance's string.
		bcastString = UUID.randomUUID().toString();
		setContentView(R.layout.fav_edit_list_view);
		context = this;
		cm = Util.getCameraManager();
		settings = Util.getSettings();
		header = (LinearLayout) findViewById(R.id.HEADER);
		
		Bundle bundle = getIntent().getExtras();
		// Both extras are required; getExtras() returns null for an intent without extras, and the
		// next call would then throw.
		favid = bundle.getString("id");
		String name = bundle.getString("name");
		// Handed to the adapter, whose star toggles edit this list in place.
		FavoriteList favList = settings.getFavorite(favid);

		ArrayList<CameraInfo> allCameras = cm.getAllCameras();
		
		TextView header1 = (TextView) findViewById(R.id.HEADER_TITLE1);
		TextView header2 = (TextView) findViewById(R.id.HEADER_TITLE2);
		header2.setVisibility(View.GONE);
		header1.setText(name);
		
		lv = (ListView) findViewById(R.id.FAV_EDIT_LIST);
		lva = new EditFavListViewAdapter(lv, this, true, bcastString, favList, allCameras);

		lv.setAdapter(lva);

		ImageView ivHome = (ImageView) findViewById(R.id.HEADER_HOME);
		ivHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent favIntent = new Intent(context, CameraHomeActivity.class);
				startActivity(favIntent);
			}
		});
		
		ImageView ivHeaderFav = (ImageView) findViewById(R.id.HEADER_FAV);
		ivHeaderFav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(context, ListViewActivity.class);

				Bundle bundle = new Bundle();
				bundle.putInt("type", 0);
				intent.putExtras(bundle);

				startActivity(intent);
			}
		});
		
		ImageView ivSearch = (ImageView) findViewById(R.id.HEADER_SEARCH);
		ivSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				askForFilter();
			}
		});
		
		tvFooter1 = (TextView) findViewById(R.id.FOOTER_TITLE1);
		tvFooter2 = (TextView) findViewById(R.id.FOOTER_TITLE2);
		
		// all cameras button
		ivAll = (ImageView) findViewById(R.id.FOOTER_ALL_CAMERAS);
		ivAll.setSelected(true);   // default will show all and not favorites
		LinearLayout llAll = (LinearLayout) findViewById(R.id.FOOTER_ALL_LL);
		llAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivAll.setSelected(true);
				ivFav.setSelected(false);

				FavoriteList favList = settings.getFavorite(favid);
				ArrayList<CameraInfo> allCameras = cm.getAllCameras();
				
				// Replaces the adapter rather than updating it, and rebuilds the filter with
				// forceNew so it works over the new lists; the last filter text and match-all flag
				// carry over.
				lv = (ListView) findViewById(R.id.FAV_EDIT_LIST);
				lva = new EditFavListViewAdapter(lv, context, true, bcastString, favList, allCameras);
				lv.setAdapter(lva);

				SearchListFilter filter = lva.getFilter(true);
				filter.setMatchAll(matchall);
				filter.filter(filterString);
			}
		});

		// favorite cameras button
		ivFav = (ImageView) findViewById(R.id.FOOTER_FAV_CAMERAS);
		LinearLayout llFav = (LinearLayout) findViewById(R.id.FOOTER_FAV_LL);
		llFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ivAll.setSelected(false);
				ivFav.setSelected(true);
				
				FavoriteList favList = settings.getFavorite(favid);

				// Only the group's cameras are listed, so the adapter runs with isAll false and
				// drops a camera from view when it is unstarred.
				ArrayList<CameraInfo> favCameras = cm.getFavoriteCameras(favList);
				
				lv = (ListView) findViewById(R.id.FAV_EDIT_LIST);
				lva = new EditFavListViewAdapter(lv, context, false, bcastString, favList, favCameras);
				lv.setAdapter(lva);

				SearchListFilter filter = lva.getFilter(true);
				filter.setMatchAll(matchall);
				filter.filter(filterString);
			}
		});
		
		setFooterTitle();
	}
	
	@Override
	public void onResume() {
		LoadImageTask.clearImageTaskQueue();
		super.onResume();
		// Pairs with the unregister in onPause, so filter broadcasts that arrive while the screen
		// is paused are not handled.
		LocalBroadcastManager.getInstance(this).registerReceiver(eventsReceiver, new IntentFilter(bcastString));
		
		// Read on every resume, so a changed edit-show-nav setting applies when the user returns.
		header.setVisibility((settings.getEditShowNav()) ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public void onPause() {
		LoadImageTask.clearImageTaskQueue();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(eventsReceiver);
		// Favorite edits made through the adapter are saved here, each time the screen pauses.
		settings.saveFavorites();
		super.onPause();
	}
	
	public String getFilterString() {
		return filterString;
	}
	
	public boolean getMatchAll() { 
		return matchall;
	}
	
	/**
	 * The count comes from the list's current adapter, so it reflects the filtered rows. With an
	 * empty filter the second line uses fav_filter_none; otherwise it uses fav_filter with the
	 * text.
	 */
	public void setFooterTitle() {
		String strFooter1 = getResources().getString(
				(ivAll.isSelected()) ? R.string.fav_showing_all : R.string.fav_showing_fav);
		tvFooter1.setText(String.format(strFooter1, lv.getAdapter().getCount()));
		
		String strFooter2 = getResources().getString(
				(filterString.length() > 0) ? R.string.fav_filter : R.string.fav_filter_none);
		tvFooter2.setText(String.format(strFooter2, filterString));
	}
	
	/**
	 * The dialog starts from the current text and match-all flag; OK stores both and filters
	 * through the cached filter, while Cancel leaves them unchanged.
	 */
	private void askForFilter() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.fav_search_title);

    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View innerView = inflater.inflate(R.layout.fav_search, null);
        
        final EditText et = (EditText) innerView.findViewById(R.id.FAV_SEARCH_EDIT);
        et.setSingleLine(true);
        et.setText(filterString);
        
        final CheckBox cb = (CheckBox) innerView.findViewById(R.id.FAV_SEARCH_CHECK);
        cb.setChecked(matchall);
        
        alert.setView(innerView);

        alert.setPositiveButton(getResources().getString(R.string.string_ok),
	            new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	          filterString = et.getText().toString();
	          
	  		  SearchListFilter filter = lva.getFilter(false);
	  		  matchall = cb.isChecked();
	  		  filter.setMatchAll(matchall);
	  		  filter.filter(filterString);
	        }
	      });
	
	      alert.setNegativeButton(getResources().getString(R.string.string_cancel),
	          new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	          // Canceled.
	        }
	      });
	
	      alert.show();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		contextMenuImageView = (TrafficImageView) v;
		MenuInflater inflater = getMenuInflater();
		// The group menu is chosen only when the favorites view is shown and no filter text is
		// set; otherwise the general edit menu is used.
		inflater.inflate((ivFav.isSelected() && (filterString.length() == 0)) ? R.menu.menu_edit_group : R.menu.menu_edit, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	     AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo(); 

	     // Finds the camera through the image view saved in onCreateContextMenu, not through the
	     // menu info.
	     CameraInfo ca = contextMenuImageView.getCameraInfo();
	     
	     boolean handled = true;
	     int id = item.getItemId();
	     if (id == R.id.MENU_EDIT_SHOW_MAP) {
	    	 Util.showCameraMap(this, ca.getCctvid());
	     } else if (id == R.id.MENU_EDIT_SHOW_INFO) {
	    	 // The context list is set before the single view opens, so it gets the group's ids in
	    	 // favorite mode or null for all cameras.
	    	 Util.setCameraMapContextList(getCameraContextList());
	    	 Util.showCameraSingle(this, ca.getCctvid());
	     } else if (id == R.id.MENU_EDIT_REFRESH) {
	    	 contextMenuImageView.forceReload();
	     } else if (id == R.id.MENU_EDIT_MOVE_UP) {
	    	 // Move up and move down act on the long-pressed camera's id; the adapter ignores an
	    	 // id that the group cannot move.
	    	 lva.moveUp(contextMenuImageView.getCameraInfo().getCctvid());
	     } else if (id == R.id.MENU_EDIT_MOVE_DOWN) {
	    	 lva.moveDown(contextMenuImageView.getCameraInfo().getCctvid());
	     } else if (id == R.id.MENU_EDIT_SHARE) {
	    	 Util.shareSnapshot(this, ca);
	     } else {
	    	 handled = super.onContextItemSelected(item);
	     }
	     
	     return handled;
	}
	
	/**
	 * Returns cctvids in the order getFavoriteCameras gives for the group, rebuilt from settings
	 * on each call.
	 */
	public ArrayList<String> getCameraContextList() {
		if (ivFav.isSelected()) {
			FavoriteList favList = settings.getFavorite(favid);
			ArrayList<CameraInfo> favCameras = cm.getFavoriteCameras(favList);
			ArrayList<String> list = new ArrayList<String>();
			for (CameraInfo c : favCameras) {
				list.add(c.getCctvid());
			}
			
			return list;
			
		} else {
			// a null value indicates that it is supposed to be all cameras
			return null;
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_home, menu);
		return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not matched here fall through to the superclass, whose result is returned.
		boolean handled = true;
		int id = item.getItemId();
		if (id == R.id.MENU_SETTINGS) {
			Util.startSettingsActivity(this);
		} else if (id == R.id.MENU_HELP) {
			Util.startHelpActivity(this);
		} else if (id == R.id.MENU_SHARE) {
			Util.shareAppLink(this);
		} else if (id == R.id.MENU_FEEDBACK) {
			Util.sendFeedback(this);
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

}
