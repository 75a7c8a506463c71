/*
 * Serves as the home screen, routing taps on its widgets, icons and menu entries to the list, map,
 * grid, help and settings screens. onCreate picks one of two layouts by build flavor and attaches
 * this activity as click listener only to the widgets present in that layout, and onClick maps the
 * tapped view's id to a launch. List, map and grid screens receive a "type" integer in their
 * intent extras. On start it also warns when offline and shows a warning message on first run.
 */
package com.drarebex.tstclib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CameraHomeActivity extends Activity implements View.OnClickListener {
    /**
     * Ids with no listener in the current layout never reach their branch; e.g. the city, zip,
     * county and state ids only fire in the non-city layout.
     */
    public void onClick(View v) {
    	int id = v.getId();
    	if(id == R.id.HOME_WIDGET_CITY)
    		startListView(1);
    	else if(id == R.id.HOME_WIDGET_ZIP)
    		startListView(2);
    	else if(id == R.id.HOME_WIDGET_COUNTY)
    		startListView(3);
    	else if(id == R.id.HOME_WIDGET_STATE)
    		startListView(4);
    	else if(id == R.id.HOME_WIDGET_FAV)
    		startListView(0);
    	else if(id == R.id.HOME_WIDGET_ALL)
    		startCityListView();
    	else if(id == R.id.HOME_WIDGET_MAP)
    		startMapView();
    	else if(id == R.id.HOME_WIDGET_GRID)
    		startGridView();
		else if (id == R.id.HOME_HELP)    	
			Util.startHelpActivity(this);		    
		else if (id == R.id.HOME_SETTINGS) 
			Util.startSettingsActivity(this);
    }
    
    /**
     * type is 0 for favorites, 1 city, 2 zip, 3 county or 4 state, following the widget that
     * called it.
     */
    private void startListView(int type) {
		Intent i = new Intent(this, ListViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		i.putExtras(bundle);
		startActivity(i);
    }
    
    private void startMapView() {
		Intent i = new Intent(this, CameraMapActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", CameraMapActivity.TYPE_MY_LOCATION);
		i.putExtras(bundle);
		startActivity(i);
    }
    
    private void startGridView() {
		Intent i = new Intent(this, GridViewActivity.class);
		Bundle bundle = new Bundle();
		// The grid screen receives type 5, a value none of the list widgets uses.
		bundle.putInt("type", 5);
		i.putExtras(bundle);
		startActivity(i);
    }
    
    private void startCityListView() {
		Intent i = new Intent(this, CityListActivity.class);
		startActivity(i);
    }
	
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The city layout adds the all-cities and grid widgets, and the other layout the four
		// search widgets. Favorites, map, help and settings are looked up in either case, so both
		// layouts must contain them or setting the listener throws.
		if(Util.isCityVersion()) {
			setContentView(R.layout.city_home);
			LinearLayout allWidget = (LinearLayout)findViewById(R.id.HOME_WIDGET_ALL);
			allWidget.setOnClickListener(this);
			LinearLayout gridWidget = (LinearLayout) findViewById(R.id.HOME_WIDGET_GRID);
			gridWidget.setOnClickListener(this);
		} else {
			setContentView(R.layout.home);
			
			Button buttonTrial = (Button)findViewById(R.id.HOME_TRIAL);
			// Trial builds only change the title text; the trial button is hidden in every case.
			if(Util.isFreeTrialVersion()) {
				TextView textTitle = (TextView)findViewById(R.id.HOME_TITLE);
				if(textTitle != null) {
					textTitle.setText(getResources().getString(R.string.home_title_trial));
				}
			}
			buttonTrial.setVisibility(View.GONE);
			
			LinearLayout cityWidget = (LinearLayout)findViewById(R.id.HOME_WIDGET_CITY);
			cityWidget.setOnClickListener(this);
			LinearLayout zipWidget = (LinearLayout)findViewById(R.id.HOME_WIDGET_ZIP);
			zipWidget.setOnClickListener(this);
			LinearLayout countyWidget = (LinearLayout)findViewById(R.id.HOME_WIDGET_COUNTY);
			countyWidget.setOnClickListener(this);
			LinearLayout stateWidget = (LinearLayout)findViewById(R.id.HOME_WIDGET_STATE);
			stateWidget.setOnClickListener(this);
		}

		LinearLayout favWidget = (LinearLayout)findViewById(R.id.HOME_WIDGET_FAV);
		favWidget.setOnClickListener(this);
		LinearLayout mapWidget = (LinearLayout)findViewById(R.id.HOME_WIDGET_MAP);
		mapWidget.setOnClickListener(this);
		
		ImageView helpIcon = (ImageView) findViewById(R.id.HOME_HELP);
		helpIcon.setOnClickListener(this);
		ImageView settingsIcon = (ImageView) findViewById(R.id.HOME_SETTINGS);
		settingsIcon.setOnClickListener(this);
		if (!Util.isOnline()) {
			Toast.makeText(this, R.string.home_no_internet, Toast.LENGTH_LONG)
					.show();
		}
		// The flag is written right after the warning, so the message appears once until the
		// stored setting changes.
		if(Util.getSettings().getFirstRun()) {
			Util.showWarningMessage(this);
			Util.getSettings().setFirstRun();
		}
    }
    
    protected void onResume() {
    	// LoadImageTask's shared queue is cleared both when this screen comes to the front and
    	// when it leaves.
    	LoadImageTask.clearImageTaskQueue();
    	super.onResume();
    }
    
    protected void onPause() {
    	LoadImageTask.clearImageTaskQueue();
    	super.onPause();
    }
    
	/**
	 * Taking a single View matches the signature Android requires for a handler named in a
	 * layout's onClick attribute.
	 */
	public void onBuyTrial(View view) {
		Util.buyTrial(this);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.menu_home, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Returns true for the four handled items, otherwise whatever the superclass decides.
    	boolean bHandled = true;
    	
    	int id = item.getItemId();
    	if(id == R.id.MENU_SETTINGS) {
    		Util.startSettingsActivity(this);
    	} else if (id == R.id.MENU_HELP) {
    		Util.startHelpActivity(this);
    	} else if (id == R.id.MENU_SHARE) {
    		Util.shareAppLink(this);
    	} else if (id == R.id.MENU_FEEDBACK) {
    		Util.sendFeedback(this);
    	} else {
    		bHandled = super.onOptionsItemSelected(item);
    	}
    	
    	return bHandled;
    }
}
