/*
 * Shows and edits the app's settings: each widget writes its change straight into the shared
 * Settings instance from Util, and onPause saves it. onCreate looks up the widgets and attaches
 * listeners first, then calls setAll, which copies every stored value back into the widgets.
 * Because the listeners are already attached when setAll runs, the seek bars and spinners call
 * their listeners again with the values they already hold. Check boxes and radio buttons are
 * handled by public one-argument methods that read the clicked view. The header and list sections
 * change with the nav setting and with Util.isCityVersion().
 */
package com.drarebex.tstclib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class SettingsActivity extends Activity {
	
	/**
	 * Holds this activity so the anonymous click listeners can build intents with it.
	 */
	private Context context;
	/**
	 * Reassigned in onPause from Util.getSettings() before saving.
	 */
	private Settings settings;
	private ImageCacheManager icm;
	
	private SeekBar portSeekBar;
	private TextView portColsLabel;
	private SeekBar landSeekBar;
	private TextView landColsLabel;
	private CheckBox gridCheckShowNav;
	private CheckBox gridCheckShowText;
	private RadioButton gridRadioSingle;
	private RadioButton gridRadioMap;
	private Spinner gridSpinner;
	
	private SeekBar spanSeekBar;
	private TextView spanLabel;
	private CheckBox checkShowMapText;
	private CheckBox checkShowMapImage;
	private CheckBox mapCheckShowNav;
	private Spinner mapSpinner;
	private Spinner mapPosSpinner;

	private CheckBox singleCheckShowText;
	private CheckBox singleCheckShowNav;
	private Spinner singleSpinner;
	
	private CheckBox editCheckShowNav;
	private RadioButton editRadioSingle;
	private RadioButton editRadioMap;
	
	private CheckBox listCheckShowNav;
	
	private CheckBox cityCheckShowNav;
	private RadioButton cityRadioSingle;
	private RadioButton cityRadioMap;
	private Spinner citySpinner;
	
	private CheckBox settingsCheckShowNav;
	private LinearLayout header;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		context=this;
		settings=Util.getSettings();
        icm=Util.getImageCacheManager();

        header=(LinearLayout) findViewById(R.id.HEADER);
        // The header starts visible or hidden according to the stored setting; onSettingsShowNav
        // and setAll keep it in step later.
        header.setVisibility(settings.getSettingsShowNav()?View.VISIBLE:View.GONE);

        // set title
		TextView tvHeader1=(TextView) findViewById(R.id.HEADER_TITLE1);
		tvHeader1.setText(getResources().getString(R.string.settings_title));
		TextView tvHeader2=(TextView) findViewById(R.id.HEADER_TITLE2);
		tvHeader2.setVisibility(View.GONE);
		
		portSeekBar=(SeekBar)findViewById(R.id.GRID_PORT_COLS_SEEKBAR);
		// Progress is zero-based but the column count starts at one, so progress 2 stores 3
		// columns; setAll subtracts 1 when it sets the bar.
		portSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				settings.setGridPortHorzCells(progress+1);
				setPortColsLabel(progress+1);
			}
			public void onStartTrackingTouch(SeekBar arg0) {}
			public void onStopTrackingTouch(SeekBar arg0) {}
		});
		portColsLabel=(TextView) findViewById(R.id.GRID_PORT_COLS_TITLE);
		
		landSeekBar=(SeekBar)findViewById(R.id.GRID_LAND_COLS_SEEKBAR);
		landSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				settings.setGridLandHorzCells(progress+1);
				setLandColsLabel(progress+1);
			}
			public void onStartTrackingTouch(SeekBar arg0) {}
			public void onStopTrackingTouch(SeekBar arg0) {}
		});
		landColsLabel=(TextView) findViewById(R.id.GRID_LAND_COLS_TITLE);

		gridCheckShowText=(CheckBox)findViewById(R.id.GRID_SHOW_TEXT_CHECK);
		gridCheckShowNav=(CheckBox)findViewById(R.id.GRID_SHOW_NAV_CHECK);
		gridRadioMap=(RadioButton)findViewById(R.id.GRID_TAP_MAP);
		gridRadioSingle=(RadioButton)findViewById(R.id.GRID_TAP_SINGLE);
		
		gridSpinner=(Spinner) findViewById(R.id.GRID_REFRESH_SPINNER);
		// The grid, map, single and city refresh spinners all use auto_refresh_array, and each
		// Settings setter turns the chosen index into a refresh time.
		ArrayAdapter<CharSequence> gridSpinnerAdapter=ArrayAdapter.createFromResource(this,R.array.auto_refresh_array, android.R.layout.simple_spinner_item);
	    gridSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    gridSpinner.setAdapter(gridSpinnerAdapter);
	    gridSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> arg0,View arg1, int pos,long id) {
	            settings.setGridRefreshTimeFromPos(pos);
	        }
	        public void onNothingSelected(AdapterView<?> arg0) {}
	    });
	    
		spanSeekBar=(SeekBar)findViewById(R.id.MAP_SPAN_SEEKBAR);
		// Same offset as the column bars: progress 0 stores a radius of 1 mile.
		spanSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				settings.setMapLocationSpan(progress+1);
				setSpanLabel(progress+1);
			}
			public void onStartTrackingTouch(SeekBar arg0) {}
			public void onStopTrackingTouch(SeekBar arg0) {}
		});
		spanLabel=(TextView) findViewById(R.id.MAP_SPAN_TITLE);
		
		checkShowMapText=(CheckBox)findViewById(R.id.MAP_SHOW_TEXT_CHECK);
		// Map text and map image can't both be off: unchecking text while image is off turns image
		// back on, both in Settings and on screen. checkShowMapImage is assigned a few lines
		// below, but this listener only reads it on a click, after onCreate has set it.
		checkShowMapText.setOnClickListener(
		     new android.widget.CheckBox.OnClickListener() {
			      public void onClick(View v) {
			    	boolean isChecked=((CheckBox)v).isChecked();
				    settings.setMapShowText(isChecked);
					if (!isChecked && !settings.getMapShowImage()) {
						settings.setMapShowImage(true);
						checkShowMapImage.setChecked(true);
					}
			      }
			});
		
		checkShowMapImage=(CheckBox)findViewById(R.id.MAP_SHOW_IMAGE_CHECK);
		// Mirror of the text rule above: unchecking image while text is off turns text back on.
		checkShowMapImage.setOnClickListener(
			     new android.widget.CheckBox.OnClickListener() {
				      public void onClick(View v) {
				    	boolean isChecked=((CheckBox)v).isChecked();
				    	settings.setMapShowImage(isChecked);
				    	if (!isChecked && !settings.getMapShowText()) {
				    		settings.setMapShowText(true);
				    		checkShowMapText.setChecked(true);
				    	}
				      }
			});
		mapCheckShowNav=(CheckBox)findViewById(R.id.MAP_SHOW_NAV_CHECK);
		
		mapSpinner=(Spinner) findViewById(R.id.MAP_REFRESH_SPINNER);
		ArrayAdapter<CharSequence> mapSpinnerAdapter=ArrayAdapter.createFromResource(this,R.array.auto_refresh_array, android.R.layout.simple_spinner_item);
	    mapSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    mapSpinner.setAdapter(mapSpinnerAdapter);
	    mapSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> arg0,View arg1, int pos,long id) {
	            settings.setMapRefreshTimeFromPos(pos);
	        }
	        public void onNothingSelected(AdapterView<?> arg0) {}
	    });
	    
	    mapPosSpinner=(Spinner) findViewById(R.id.MAP_POS_REFRESH_SPINNER);
	    // Uses pos_refresh_array rather than auto_refresh_array, so its index is read by its own
	    // setter.
	    ArrayAdapter<CharSequence> mapPosSpinnerAdapter=ArrayAdapter.createFromResource(this,R.array.pos_refresh_array, android.R.layout.simple_spinner_item);
	    mapPosSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    mapPosSpinner.setAdapter(mapPosSpinnerAdapter);
	    mapPosSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> arg0,View arg1, int pos,long id) {
	            settings.setPosRefreshTimeFromPos(pos);
	        }
	        public void onNothingSelected(AdapterView<?> arg0) {}
	    }); 

	    editCheckShowNav=(CheckBox)findViewById(R.id.EDIT_SHOW_NAV_CHECK);
	    editRadioMap=(RadioButton)findViewById(R.id.EDIT_TAP_MAP);
	    editRadioSingle=(RadioButton)findViewById(R.id.EDIT_TAP_SINGLE);
	    
	    singleCheckShowText=(CheckBox)findViewById(R.id.SINGLE_SHOW_TEXT_CHECK);
	    singleCheckShowNav=(CheckBox)findViewById(R.id.SINGLE_SHOW_NAV_CHECK);
	    singleSpinner=(Spinner) findViewById(R.id.SINGLE_REFRESH_SPINNER);
	    ArrayAdapter<CharSequence> singleSpinnerAdapter=ArrayAdapter.createFromResource(this,R.array.auto_refresh_array, android.R.layout.simple_spinner_item);
	    singleSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    singleSpinner.setAdapter(singleSpinnerAdapter);
	    singleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> arg0,View arg1, int pos,long id) {
	            settings.setSingleRefreshTimeFromPos(pos);
	        }
	        public void onNothingSelected(AdapterView<?> arg0) {}
	    }); 
	    
	    listCheckShowNav=(CheckBox)findViewById(R.id.LIST_SHOW_NAV_CHECK);
	    
	    cityCheckShowNav=(CheckBox)findViewById(R.id.CITY_LIST_SHOW_NAV_CHECK);
	    cityRadioMap=(RadioButton)findViewById(R.id.CITY_TAP_MAP);
	    cityRadioSingle=(RadioButton)findViewById(R.id.CITY_TAP_SINGLE);
	    citySpinner=(Spinner) findViewById(R.id.CITY_REFRESH_SPINNER);
	    ArrayAdapter<CharSequence> citySpinnerAdapter=ArrayAdapter.createFromResource(this,R.array.auto_refresh_array, android.R.layout.simple_spinner_item);
	    citySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    citySpinner.setAdapter(citySpinnerAdapter);
	    citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        public void onItemSelected(AdapterView<?> arg0,View arg1, int pos,long id) {
	            settings.setCityRefreshTimeFromPos(pos);
	        }
	        public void onNothingSelected(AdapterView<?> arg0) {}
	    }); 
	    
	    settingsCheckShowNav=(CheckBox) findViewById(R.id.SETTINGS_SHOW_NAV_CHECK);
	    
	    // Nav
		ImageView ivHome=(ImageView) findViewById(R.id.HEADER_HOME);
		ivHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent favIntent = new Intent(context, CameraHomeActivity.class);
                startActivity(favIntent);
			}
		});
		ImageView ivSearch=(ImageView) findViewById(R.id.HEADER_SEARCH);
		// The search icon is hidden on this screen; only home and favourites are offered.
		ivSearch.setVisibility(View.GONE);
		ImageView ivFav=(ImageView) findViewById(R.id.HEADER_FAV);
		ivFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ListViewActivity.class);
				Bundle bundle = new Bundle();
				// Opens the list screen with type 0 in the extras bundle.
				bundle.putInt("type", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Runs after every listener is attached, so setting the seek bars here also refreshes
		// their labels through onProgressChanged.
		setAll();
		
		// hide either fav or city list stuff depending on which version
		if (Util.isCityVersion()) {
			findViewById(R.id.LIST_VIEW_WRAPPER).setVisibility(View.GONE);
        } else {
        	findViewById(R.id.CITY_VIEW_WRAPPER).setVisibility(View.GONE);
        }
	}

	/**
	 * Each check-box handler below casts its View argument to CheckBox, so it must only be bound
	 * to a CheckBox.
	 */
	public void onGridShowText(View v) {
		settings.setGridShowText(((CheckBox)v).isChecked());
	}
	
	public void onGridShowNav(View v) {
		settings.setGridShowNav(((CheckBox)v).isChecked());
	}
	
	/**
	 * Radio handlers store a fixed constant and ignore the view; the group's other button stores
	 * the other action.
	 */
	public void onGridShowMap(View v) {
		settings.setGridTapAction(Settings.TAP_MAP);
	}
	
	public void onGridShowSingle(View v) {
		settings.setGridTapAction(Settings.TAP_SINGLE);
	}
	
	public void onMapShowNav(View v) {
		settings.setMapShowNav(((CheckBox)v).isChecked());
	}
	
	public void onEditShowNav(View v) {
		settings.setEditShowNav(((CheckBox)v).isChecked());
	}
	
	public void onEditShowMap(View v) {
		settings.setEditTapAction(Settings.TAP_MAP);
	}
	
	public void onEditShowSingle(View v) {
		settings.setEditTapAction(Settings.TAP_SINGLE);
	}
	
	public void onSingleShowText(View v) {
		settings.setSingleShowText(((CheckBox)v).isChecked());
	}
	
	public void onSingleShowNav(View v) {
		settings.setSingleShowNav(((CheckBox)v).isChecked());
	}

	public void onListShowNav(View v) {
		settings.setListShowNav(((CheckBox)v).isChecked());
	}
	
	public void onCityShowMap(View v) {
		settings.setCityTapAction(Settings.TAP_MAP);
	}
	
	public void onCityShowSingle(View v) {
		settings.setCityTapAction(Settings.TAP_SINGLE);
	}
	
	public void onCityShowNav(View v) {
		settings.setCityShowNav(((CheckBox)v).isChecked());
	}

	public void onSettingsShowNav(View v) {
		settings.setSettingsShowNav(((CheckBox)v).isChecked());
        // Updates the header at once, so turning nav off hides it on this screen without reopening
        // it.
        header.setVisibility(settings.getSettingsShowNav()?View.VISIBLE:View.GONE);
	}

	public void resetToDefault(View view) {
		// After the reset, setAll pushes the defaults back into every widget; without it the
		// screen would still show the old values.
		settings.resetToDefault();
		setAll();
	}
	
	public void clearImageCache(View view) {
		// Static call, given this activity as the context.
		ImageCacheManager.clearImageCache(this);
	}

	// make sure all queued image download tasks are cleared
	@Override
	public void onResume() {
		// Runs before super.onResume(), so image downloads queued by other screens are dropped
		// when this screen opens.
		LoadImageTask.clearImageTaskQueue();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		LoadImageTask.clearImageTaskQueue();
		
		// persist the current settings, including all user modifications
		settings = Util.getSettings();
		settings.saveSettings();
		super.onPause();
	}
	
	private void setSpanLabel(int span) {
		// Adds "s" only when span is above 1: 1 gives "1 mile", 3 gives "3 miles".
		spanLabel.setText("My Location Radius: "+span+" mile"+(span>1?"s":""));
	}
	
	private void setPortColsLabel(int cols) {
		portColsLabel.setText("Portrait Orientation Columns: "+cols);
	}
	
	private void setLandColsLabel(int cols) {
		landColsLabel.setText("Landscape Orientation Columns: "+cols);
	}
	
	/**
	 * Copies every stored value into its widget. Seek bars get the value minus 1, matching the +1
	 * in their listeners. Radio pairs check map only when the stored action equals TAP_MAP and
	 * check single for any other value. Spinners get the stored position index.
	 */
	private void setAll() {
		portSeekBar.setProgress(settings.getGridPortHorzCells()-1);
		setPortColsLabel(settings.getGridPortHorzCells());
		landSeekBar.setProgress(settings.getGridLandHorzCells()-1);
		setLandColsLabel(settings.getGridLandHorzCells());
		gridCheckShowText.setChecked(settings.getGridShowText());
		gridCheckShowNav.setChecked(settings.getGridShowNav());
		if (settings.getGridTapAction()==Settings.TAP_MAP)
			gridRadioMap.setChecked(true);
		else gridRadioSingle.setChecked(true);
		gridSpinner.setSelection(settings.getGridRefreshPosition());
		spanSeekBar.setProgress(settings.getMapLocationSpan()-1);
		setSpanLabel(settings.getMapLocationSpan());
		checkShowMapText.setChecked(settings.getMapShowText());
		checkShowMapImage.setChecked(settings.getMapShowImage());
		mapCheckShowNav.setChecked(settings.getMapShowNav());
		mapSpinner.setSelection(settings.getMapRefreshPosition());
		mapPosSpinner.setSelection(settings.getPosRefreshPosition());
		editCheckShowNav.setChecked(settings.getEditShowNav());
		if (settings.getEditTapAction()==Settings.TAP_MAP)
			editRadioMap.setChecked(true);
		else editRadioSingle.setChecked(true);
		singleCheckShowText.setChecked(settings.getSingleShowText());
		singleCheckShowNav.setChecked(settings.getSingleShowNav());
		singleSpinner.setSelection(settings.getSingleRefreshPosition());
		listCheckShowNav.setChecked(settings.getListShowNav());
		settingsCheckShowNav.setChecked(settings.getSettingsShowNav());
        // Also updates the header, since resetToDefault may change the nav setting.
        header.setVisibility(settings.getSettingsShowNav()?View.VISIBLE:View.GONE);
		cityCheckShowNav.setChecked(settings.getCityShowNav());
		if (settings.getCityTapAction()==Settings.TAP_MAP)
			cityRadioMap.setChecked(true);
		else cityRadioSingle.setChecked(true);
		citySpinner.setSelection(settings.getCityRefreshPosition());
	}
}
