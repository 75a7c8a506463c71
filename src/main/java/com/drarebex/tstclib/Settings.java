/*
 * Holds the app's display settings for each view and its favorite camera lists, kept in two
 * private SharedPreferences files named "settings" and "favorites". The constructor loads settings
 * first because the fav_imported value that loadSettings reads decides whether loadFavorites
 * rebuilds user lists from stored keys or makes a one-time import of XML files through
 * ImageCacheManager. Setters change only fields; saveSettings and saveFavorites each clear their
 * file and rewrite their keys, and under some Util build checks also write an XML export.
 * Predefined lists are parsed from a bundled XML resource and merged with the user lists in
 * favoritesList, which the favorite getters filter and sort by name. Refresh intervals in seconds
 * are converted to and from positions 0 to 6.
 */
package com.drarebex.tstclib;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One instance holds every setting and favorite list in memory; the view setters change only
 * fields, so saveSettings has to run after them for a later loadSettings to see the change.
 */
public class Settings {
	
	/**
	 * Used to open both preference files and to reach the resources that hold the predefined
	 * favorite lists.
	 */
	private final Application app;
	
	/**
	 * Tap action codes kept in grid_tap_action, city_tap_action and edit_tap_action; TAP_MAP is
	 * the default for all three.
	 */
	public static final int TAP_MAP = 1;
	public static final int TAP_SINGLE = 2;
	
	/**
	 * Text size values used as defaults for the text size fields; the setters store whatever int
	 * they receive without checking it is one of these.
	 */
	public static final int XSMALL = 8;
	public static final int SMALL = 10;
	public static final int NORMAL = 12;
	public static final int LARGE = 15;
	public static final int XLARGE = 20;
	
	/**
	 * Refresh intervals in seconds, as 1M is 60 and 5M is 5*60; getRefreshPosition maps exactly
	 * these seven values to positions 0 through 6.
	 */
	public static final int AUTO_REFRESH_DISABLED = 0;
	public static final int AUTO_REFRESH_5S = 5;
	public static final int AUTO_REFRESH_10S = 10;
	public static final int AUTO_REFRESH_30S = 30;
	public static final int AUTO_REFRESH_1M = 60;
	public static final int AUTO_REFRESH_5M = 5*60;
	public static final int AUTO_REFRESH_10M = 10*60;

	/**
	 * Same seconds as the AUTO_REFRESH values; setRefreshTimeFromPos and both position refresh
	 * methods use them, so the two sets must stay equal for a time to survive a round trip through
	 * a position.
	 */
	public static final int POS_REFRESH_DISABLED = 0;
	public static final int POS_REFRESH_5S = 5;
	public static final int POS_REFRESH_10S = 10;
	public static final int POS_REFRESH_30S = 30;
	public static final int POS_REFRESH_1M = 60;
	public static final int POS_REFRESH_5M = 5*60;
	public static final int POS_REFRESH_10M = 10*60;

	/**
	 * View codes for getRefreshPosition and setRefreshTimeFromPos, whose switches test the
	 * literals 0, 1, 3 and 5 that equal VIEW_GRID, VIEW_SINGLE, VIEW_MAP and VIEW_CITY_LIST;
	 * VIEW_LIST and VIEW_EDIT have no refresh field of their own.
	 */
	public static final int VIEW_GRID = 0;
	public static final int VIEW_SINGLE = 1;
	public static final int VIEW_LIST = 2;
	public static final int VIEW_MAP = 3;
	public static final int VIEW_EDIT = 4;
	public static final int VIEW_CITY_LIST = 5;
	
	/**
	 * Holds one key per saved field plus fav_imported; saveSettings rewrites it whole.
	 */
	private final SharedPreferences settings;
    /**
     * Holds fav_count and the indexed favname, favid and favs keys written by saveFavorites.
     */
    private final SharedPreferences favorites;

    // Set to true once the settings have been saved; until then favorites and
    // settings are imported from the XML files.
    private boolean fav_imported = false;

    // First run will be true if this is the first time the user has loaded the program. 
    private boolean is_first_run = true;
	
	// favoritesList contains the internal user favorites + all predefined ones
	private ArrayList<FavoriteList> favoritesList = new ArrayList<FavoriteList>();
	// realFavoritesList will contain only the non-hidden ones from favoritesList
	private ArrayList<FavoriteList> realFavoritesList = new ArrayList<FavoriteList>();
	
	//-------------------------------------------------------------------------
	// Grid settings
	private int grid_port_horz_cells = 1;
	/**
	 * These grid defaults match the fallbacks in loadSettings and the values in resetToDefault, so
	 * a new default has to be changed in all three places.
	 */
	private int grid_land_horz_cells = 2;
	/**
	 * Seconds between refreshes; getGridRefreshPosition turns 10 into position 2, and any value
	 * outside the AUTO_REFRESH set into position 1.
	 */
	private int grid_refresh_time = 10;
	private boolean grid_use_cache = true;
	private int grid_text_size = NORMAL;
	private boolean grid_show_text = true;
	private boolean grid_show_nav = true;
	private int grid_tap_action = TAP_MAP;

	//-------------------------------------------------------------------------
	// Single view settings
	private int single_refresh_time = 10;
	/**
	 * The initializer is SMALL while loadSettings and resetToDefault fall back to LARGE; since the
	 * constructor always runs loadSettings, a key missing from storage gives LARGE.
	 */
	private int single_text_size = SMALL;
	private boolean single_show_nav = true;
	private boolean single_show_text = true;
	
	//-------------------------------------------------------------------------
	// List settings
	private int list_text_size = NORMAL;
	/**
	 * Column index that is only stored and returned here; its meaning rests with the caller.
	 */
	private int list_sort_col = 0;
	private boolean list_ascending = true;
	/**
	 * No load, save, export, import or reset touches this field, so it returns to 1 with every new
	 * Settings instance.
	 */
	private int list_orientation = 1;
	private int list_type = 1;
	private boolean list_show_nav = true;
	
	//-------------------------------------------------------------------------
	// City view settings
	private boolean city_show_nav = true;
	private int city_refresh_time = 10;
	private int city_tap_action = TAP_MAP;
	
	//-------------------------------------------------------------------------
	// Map view settings
	private int map_balloon_refresh_time = 10;
	private boolean map_balloon_use_cache = true;
	private int map_balloon_text_size = NORMAL;
	private int map_location_span = 2;
	/**
	 * Starting coordinates until setMapLastKnownLat and setMapLastKnownLon replace them; both are
	 * stored as strings, since SharedPreferences has no double type.
	 */
	private double map_last_known_lat = 40.756051;
	private double map_last_known_lon = -73.98689;
	private boolean map_show_text = true;
	private boolean map_show_image = true;
	private boolean map_show_nav = true;
	private boolean map_show_footer = true;
	/**
	 * Seconds between position refreshes, converted to and from positions 0 to 6 by
	 * getPosRefreshPosition and setPosRefreshTimeFromPos.
	 */
	private int map_pos_refresh = 10;
	private boolean map_speed = true;
	/**
	 * Unlike the other map layer flags this one starts false, and importSettings also forces it
	 * false for files whose version is 1.1 or lower.
	 */
	private boolean map_earth = false;
	private boolean map_construction = true;
	private boolean map_incident = true;
	private boolean map_camera = true;
	private boolean map_special = true;
	
	//-------------------------------------------------------------------------
	// Edit favorites view settings
	private boolean edit_show_nav = true;
	private int edit_tap_action = TAP_MAP;

	//-------------------------------------------------------------------------
	// Settings/About view settings
	private boolean settings_show_nav = true;
	
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	
	public Settings(Application application) {
		app = application;
		// settings must be assigned before loadSettings, and loadSettings must run before
		// loadFavorites, because loadFavorites branches on the fav_imported value set there and
		// may call saveSettings.
		settings = app.getSharedPreferences("settings", android.content.Context.MODE_PRIVATE);
		loadSettings();
		// Assigned before loadFavorites, whose stored-data branch reads it and whose import path
		// reaches saveFavorites.
		favorites = app.getSharedPreferences("favorites", android.content.Context.MODE_PRIVATE);
		loadFavorites();
	}
	
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	
	public void loadSettings() {
		// Each key falls back to the same default as its field, so an empty preference file, as on
		// first launch, reproduces the built-in settings; list_orientation is not read.
		grid_port_horz_cells = settings.getInt("grid_port_horz_cells", 1);
		grid_land_horz_cells = settings.getInt("grid_land_horz_cells", 2);
		grid_refresh_time = settings.getInt("grid_refresh_time", 10);
		grid_use_cache = settings.getBoolean("grid_use_cache", true);
		grid_text_size = settings.getInt("grid_text_size", NORMAL);
		grid_show_text = settings.getBoolean("grid_show_text", true);
		grid_show_nav = settings.getBoolean("grid_show_nav", true);
		grid_tap_action = settings.getInt("grid_tap_action", TAP_MAP);
		
		single_refresh_time = settings.getInt("single_refresh_time", 10);
		single_text_size = settings.getInt("single_text_size", LARGE);
		single_show_text = settings.getBoolean("single_show_text", true);
		single_show_nav = settings.getBoolean("single_show_nav", true);
		
		list_text_size = settings.getInt("list_text_size", NORMAL);
		list_sort_col = settings.getInt("list_sort_col", 0);
		list_ascending = settings.getBoolean("list_ascending", true);
		list_type = settings.getInt("list_type", 1);
		list_show_nav = settings.getBoolean("list_show_nav", true);
		
		city_show_nav = settings.getBoolean("city_show_nav", true);
		city_refresh_time = settings.getInt("city_refresh_time", 10);
		city_tap_action = settings.getInt("city_tap_action", TAP_MAP);
		
		map_balloon_refresh_time = settings.getInt("map_balloon_refresh_time", 10);
		map_balloon_use_cache = settings.getBoolean("map_balloon_use_cache", true);
		map_balloon_text_size = settings.getInt("map_balloon_text_size", NORMAL);
		map_location_span = settings.getInt("map_location_span", 2);
		// Stored as a string by saveSettings; a stored value that is not a number makes
		// parseDouble throw NumberFormatException, which leaves the constructor.
		map_last_known_lat = Double.parseDouble(settings.getString("map_last_known_lat", "40.756051"));
		map_last_known_lon = Double.parseDouble(settings.getString("map_last_known_lon", "-73.98689"));
		map_show_text = settings.getBoolean("map_show_text", true);
		map_show_image = settings.getBoolean("map_show_image", true);
		map_show_nav = settings.getBoolean("map_show_nav", true);
		map_show_footer = settings.getBoolean("map_show_footer", true);
		map_pos_refresh = settings.getInt("map_pos_refresh", 10);
		map_speed = settings.getBoolean("map_speed", true);
		map_earth = settings.getBoolean("map_earth", false);
		map_construction = settings.getBoolean("map_construction", true);
		map_incident = settings.getBoolean("map_incident", true);
		map_camera = settings.getBoolean("map_camera", true);
		map_special = settings.getBoolean("map_special", true);
		
		edit_show_nav = settings.getBoolean("edit_show_nav", true);
		edit_tap_action = settings.getInt("edit_tap_action", TAP_MAP);

		settings_show_nav = settings.getBoolean("settings_show_nav", true);
		
        // Only saveSettings writes this key, always as true, so it reads false only before the
        // first save.
        fav_imported = settings.getBoolean("fav_imported", false);
        // Once the settings have been saved, this is no longer the first run.
        is_first_run = !fav_imported ? true : false;
	}
	
	public void saveSettings() {
		// Clearing and committing first drops every old key, including ones this method does not
		// write; the same editor then stages the full set for the second commit.
		SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();

		editor.putInt("grid_port_horz_cells", grid_port_horz_cells);
		editor.putInt("grid_land_horz_cells", grid_land_horz_cells);
		editor.putInt("grid_refresh_time", grid_refresh_time);
		editor.putBoolean("grid_use_cache", grid_use_cache);
		editor.putInt("grid_text_size", grid_text_size);
		editor.putBoolean("grid_show_text", grid_show_text);
		editor.putBoolean("grid_show_nav", grid_show_nav);
		editor.putInt("grid_tap_action", grid_tap_action);
		
		editor.putInt("single_refresh_time", single_refresh_time);
		editor.putInt("single_text_size", single_text_size);
		editor.putBoolean("single_show_text", single_show_text);
		editor.putBoolean("single_show_nav", single_show_nav);

		editor.putInt("list_text_size", list_text_size);
		editor.putInt("list_sort_col", list_sort_col);
		editor.putBoolean("list_ascending", list_ascending);
		editor.putInt("list_type", list_type);
		editor.putBoolean("list_show_nav", list_show_nav);

		editor.putBoolean("city_show_nav", city_show_nav);
		editor.putInt("city_tap_action", city_tap_action);
		editor.putInt("city_refresh_time",city_refresh_time);
		
		editor.putInt("map_balloon_refresh_time", map_balloon_refresh_time);
		editor.putBoolean("map_balloon_use_cache", map_balloon_use_cache);
		editor.putInt("map_balloon_text_size", map_balloon_text_size);
		editor.putInt("map_location_span", map_location_span);
		editor.putString("map_last_known_lat", Double.toString(map_last_known_lat));
		editor.putString("map_last_known_lon", Double.toString(map_last_known_lon));
		editor.putBoolean("map_show_nav", map_show_nav);
		editor.putBoolean("map_show_footer", map_show_footer);
		editor.putBoolean("map_show_text", map_show_text);
		editor.putBoolean("map_show_image", map_show_image);
		editor.putInt("map_pos_refresh", map_pos_refresh);
		editor.putBoolean("map_camera", map_camera);
		editor.putBoolean("map_speed", map_speed);
		editor.putBoolean("map_earth", map_earth);
		editor.putBoolean("map_construction", map_construction);
		editor.putBoolean("map_special", map_special);
		editor.putBoolean("map_incident", map_incident);
		
		editor.putBoolean("edit_show_nav", edit_show_nav);
		editor.putInt("edit_tap_action", edit_tap_action);

		editor.putBoolean("settings_show_nav", settings_show_nav);

		// Marks storage as written, so the next loadSettings sets fav_imported and loadFavorites
		// reads stored lists instead of importing XML files.
		editor.putBoolean("fav_imported", true);
		
		// commit writes synchronously on the calling thread.
		editor.commit();

		// The XML copy is saved only when Util.isFreeTrialVersion() is true and
		// Util.isCityVersion() is false; loadFavorites reads that file back only when
		// isFreeTrialVersion() is false.
		if (Util.isFreeTrialVersion() && !Util.isCityVersion()) {
			ImageCacheManager.saveXmlFile("settings.xml", exportSettings());
		}
	}
	
	//-------------------------------------------------------------------------
    
    public String exportSettings() {
    	// The version written here feeds importSettings: any value above 1.1 makes it read every
    	// map flag, map_earth included.
    	String ret = "<settings version=\"1.2\">\n";
    	// Each view becomes one empty element whose attributes carry field values as text; ints
    	// print in decimal and booleans as "true" or "false", which Boolean.parseBoolean reads
    	// back, so grid_text_size 12 becomes grid_text_size="12".
    	ret += "<gridview";
    	ret += " grid_port_horz_cells=\"" + Util.escapeXml(grid_port_horz_cells+"") + "\"";
    	ret += " grid_land_horz_cells=\"" + Util.escapeXml(grid_land_horz_cells+"") + "\"";
    	ret += " grid_refresh_time=\"" + Util.escapeXml(grid_refresh_time+"") + "\"";
    	ret += " grid_use_cache=\"" + Util.escapeXml(grid_use_cache+"") + "\"";
    	ret += " grid_text_size=\"" + Util.escapeXml(grid_text_size+"") + "\"";
    	ret += " grid_show_text=\"" + Util.escapeXml(grid_show_text+"") + "\"";
    	ret += " grid_show_nav=\"" + Util.escapeXml(grid_show_nav+"") + "\"";
    	ret += " grid_tap_action=\"" + Util.escapeXml(grid_tap_action+"") + "\"";
    	ret += "/>\n";
    	
    	ret += "<singleview";
    	ret += " single_refresh_time=\"" + Util.escapeXml(single_refresh_time+"") + "\"";
    	ret += " single_text_size=\"" + Util.escapeXml(single_text_size+"") + "\"";
    	ret += " single_show_text=\"" + Util.escapeXml(single_show_text+"") + "\"";
    	ret += " single_show_nav=\"" + Util.escapeXml(single_show_nav+"") + "\"";
    	ret += "/>\n";
    	
    	ret += "<listview";
    	ret += " list_text_size=\"" + Util.escapeXml(list_text_size+"") + "\"";
    	ret += " list_sort_col=\"" + Util.escapeXml(list_sort_col+"") + "\"";
    	ret += " list_ascending=\"" + Util.escapeXml(list_ascending+"") + "\"";
    	ret += " list_type=\"" + Util.escapeXml(list_type+"") + "\"";
    	ret += " list_show_nav=\"" + Util.escapeXml(list_show_nav+"") + "\"";
    	ret += "/>\n";
    	
    	ret += "<citylistview";
    	ret += " city_refresh_time=\"" + Util.escapeXml(city_refresh_time + "") + "\"";
    	ret += " city_show_nav=\"" + Util.escapeXml(city_show_nav + "") + "\"";
    	ret += " city_tap_action=\"" + Util.escapeXml(city_tap_action + "") + "\"";
    	ret += "/>\n";
    	
    	ret += "<mapview";
    	ret += " map_balloon_refresh_time=\"" + Util.escapeXml(map_balloon_refresh_time+"") + "\"";
    	ret += " map_balloon_use_cache=\"" + Util.escapeXml(map_balloon_use_cache+"") + "\"";
    	ret += " map_balloon_text_size=\"" + Util.escapeXml(map_balloon_text_size+"") + "\"";
    	ret += " map_location_span=\"" + Util.escapeXml(map_location_span+"") + "\"";
    	// Double.toString gives the shortest text that parses back to the same double, so
    	// -73.98689 is written as "-73.98689" and restored exactly.
    	ret += " map_last_known_lat=\"" + Util.escapeXml(Double.toString(map_last_known_lat)+"") + "\"";
    	ret += " map_last_known_lon=\"" + Util.escapeXml(Double.toString(map_last_known_lon)+"") + "\"";
    	ret += " map_show_nav=\"" + Util.escapeXml(map_show_nav+"") + "\"";
    	ret += " map_show_footer=\"" + Util.escapeXml(map_show_footer+"") + "\"";
    	ret += " map_show_text=\"" + Util.escapeXml(map_show_text+"") + "\"";
    	ret += " map_show_image=\"" + Util.escapeXml(map_show_image+"") + "\"";
    	ret += " map_pos_refresh=\"" + Util.escapeXml(map_pos_refresh+"") + "\"";
    	ret += " map_camera=\"" + Util.escapeXml(map_camera+"") + "\"";
    	ret += " map_speed=\"" + Util.escapeXml(map_speed+"") + "\"";
    	ret += " map_earth=\"" + Util.escapeXml(map_earth+"") + "\"";
    	ret += " map_construction=\"" + Util.escapeXml(map_construction+"") + "\"";
    	ret += " map_special=\"" + Util.escapeXml(map_special+"") + "\"";
    	ret += " map_incident=\"" + Util.escapeXml(map_incident+"") + "\"";
    	ret += "/>\n";
    	
    	ret += "<editview";
    	ret += " edit_show_nav=\"" + Util.escapeXml(edit_show_nav+"") + "\"";
    	ret += " edit_tap_action=\"" + Util.escapeXml(edit_tap_action+"") + "\"";
    	ret += "/>\n";
    	
    	ret += "<settingsview";
    	ret += " settings_show_nav=\"" + Util.escapeXml(settings_show_nav+"") + "\"";
    	ret += "/>\n";
    	
    	ret += "</settings>\n";
		return ret;
    }
    
    public void importSettings(String xmlSettings) throws XmlPullParserException, IOException {
    	// With namespace awareness, attributes without a prefix sit in the empty namespace, which
    	// is why every lookup passes "" as its first argument.
    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		
		xpp.setInput( new StringReader(xmlSettings) );
		int eventType = xpp.getEventType();
		String tagName;
		// Version stays 1.2 when no settings element exists; as the root element, settings is
		// normally seen before any view element, so its version applies to all of them.
		double version = 1.2;
		// Element names match ignoring case and unknown elements are skipped. A missing attribute
		// gives null: Boolean.parseBoolean(null) returns false, Integer.parseInt(null) throws
		// NumberFormatException and Double.parseDouble(null) throws NullPointerException, leaving
		// fields set before the throw changed but unsaved.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				tagName = xpp.getName();
				if (tagName.equalsIgnoreCase("settings")) {
					version = Double.parseDouble(xpp.getAttributeValue("","version"));
				}
				else if (tagName.equalsIgnoreCase("gridview")) {
					grid_port_horz_cells = Integer.parseInt(xpp.getAttributeValue("","grid_port_horz_cells"));
					grid_land_horz_cells = Integer.parseInt(xpp.getAttributeValue("","grid_land_horz_cells"));
					grid_refresh_time = Integer.parseInt(xpp.getAttributeValue("","grid_refresh_time"));
					grid_use_cache = Boolean.parseBoolean(xpp.getAttributeValue("","grid_use_cache"));
					grid_text_size = Integer.parseInt(xpp.getAttributeValue("","grid_text_size"));
					grid_show_text = Boolean.parseBoolean(xpp.getAttributeValue("","grid_show_text"));
					grid_show_nav = Boolean.parseBoolean(xpp.getAttributeValue("","grid_show_nav"));
					grid_tap_action = Integer.parseInt(xpp.getAttributeValue("","grid_tap_action"));
				}
				else if (tagName.equalsIgnoreCase("singleview")) {
					single_refresh_time = Integer.parseInt(xpp.getAttributeValue("","single_refresh_time"));
					single_text_size = Integer.parseInt(xpp.getAttributeValue("","single_text_size"));
					single_show_text = Boolean.parseBoolean(xpp.getAttributeValue("","single_show_text"));
					single_show_nav = Boolean.parseBoolean(xpp.getAttributeValue("","single_show_nav"));
				}
				else if (tagName.equalsIgnoreCase("listview")) {
					list_text_size = Integer.parseInt(xpp.getAttributeValue("","list_text_size"));
					list_sort_col = Integer.parseInt(xpp.getAttributeValue("","list_sort_col"));
					list_ascending = Boolean.parseBoolean(xpp.getAttributeValue("","list_ascending"));
					list_type = Integer.parseInt(xpp.getAttributeValue("","list_type"));
					list_show_nav = Boolean.parseBoolean(xpp.getAttributeValue("","list_show_nav"));
				}
				else if (tagName.equalsIgnoreCase("citylistview")) {
					city_show_nav = Boolean.parseBoolean(xpp.getAttributeValue("","city_show_nav"));
					city_refresh_time = Integer.parseInt(xpp.getAttributeValue("","city_refresh_time"));
					city_tap_action = Integer.parseInt(xpp.getAttributeValue("","city_tap_action"));
				}
				else if (tagName.equalsIgnoreCase("mapview")) {
					map_balloon_refresh_time = Integer.parseInt(xpp.getAttributeValue("","map_balloon_refresh_time"));
					map_balloon_use_cache = Boolean.parseBoolean(xpp.getAttributeValue("","map_balloon_use_cache"));
					map_balloon_text_size = Integer.parseInt(xpp.getAttributeValue("","map_balloon_text_size"));
					map_location_span = Integer.parseInt(xpp.getAttributeValue("","map_location_span"));
					map_last_known_lat = Double.parseDouble(xpp.getAttributeValue("","map_last_known_lat"));
					map_last_known_lon = Double.parseDouble(xpp.getAttributeValue("","map_last_known_lon"));
					map_show_text = Boolean.parseBoolean(xpp.getAttributeValue("","map_show_text"));
					map_show_image = Boolean.parseBoolean(xpp.getAttributeValue("","map_show_image"));
					map_show_nav = Boolean.parseBoolean(xpp.getAttributeValue("","map_show_nav"));
					map_pos_refresh = Integer.parseInt(xpp.getAttributeValue("","map_pos_refresh"));
					
					// For version 1.0 these six flags are set true rather than read; for 1.1 they
					// are read but map_earth is forced false; for 1.2 every attribute is read.
					if (version > 1.0) {
						map_show_footer = Boolean.parseBoolean(xpp.getAttributeValue("","map_show_footer"));
						map_camera = Boolean.parseBoolean(xpp.getAttributeValue("","map_camera"));
						map_speed = Boolean.parseBoolean(xpp.getAttributeValue("","map_speed"));
						map_construction = Boolean.parseBoolean(xpp.getAttributeValue("","map_construction"));
						map_special = Boolean.parseBoolean(xpp.getAttributeValue("","map_special"));
						map_incident = Boolean.parseBoolean(xpp.getAttributeValue("","map_incident"));
					}
					else {
						map_show_footer = true;
						map_camera = true;
						map_speed = true;
						map_construction = true;
						map_special = true;
						map_incident = true;						
					}
					
					if (version > 1.1) { 
						map_earth = Boolean.parseBoolean(xpp.getAttributeValue("","map_earth"));
					}
					else {
						map_earth = false;
					}
				}
				else if (tagName.equalsIgnoreCase("editview")) {
					edit_show_nav = Boolean.parseBoolean(xpp.getAttributeValue("","edit_show_nav"));
					edit_tap_action = Integer.parseInt(xpp.getAttributeValue("","edit_tap_action"));
				}
				else if (tagName.equalsIgnoreCase("settingsview")) {
					settings_show_nav = Boolean.parseBoolean(xpp.getAttributeValue("","settings_show_nav"));
				}
			}
			eventType = xpp.next();
		}// end while not document end
		// Persists what was imported and writes fav_imported as true; reached only when parsing
		// ends without an exception.
		saveSettings();
    }
    
    //-------------------------------------------------------------------------

    public ArrayList<FavoriteList> getFavorites() {
    	// Rebuilds realFavoritesList on each call and returns that field itself, so a later call
    	// to this method or getUserFavoritesOnly puts a new list in the field; the elements are
    	// the same FavoriteList objects as in favoritesList, so changes to one show in both.
    	realFavoritesList = new ArrayList<FavoriteList>();
    	for(FavoriteList fl:favoritesList) {
    		// Only add the non-hidden favorites
    		if (!fl.getHidden()) {
    			realFavoritesList.add(fl);
    		}
    	}
    	
        // Sort alphabetically by list name
        java.util.Collections.sort(realFavoritesList, new Comparator<FavoriteList>() {
		    // Collections.sort is stable, so names equal when case is ignored, such as "Work" and
		    // "work", keep their order from favoritesList.
		    public int compare(FavoriteList c1, FavoriteList c2) {
		        return c1.name.compareToIgnoreCase(c2.name);
		    }});
        return realFavoritesList;
    }

    public ArrayList<FavoriteList> getUserFavoritesOnly() {
    	// Same rebuild as getFavorites with predefined lists also left out, and it likewise
    	// replaces realFavoritesList.
    	realFavoritesList = new ArrayList<FavoriteList>();
    	for(FavoriteList fl:favoritesList) {
    		// Only add the user favorites (not hidden, not predefined)
    		if (!fl.getHidden() && !fl.getPredefined()) {
    			realFavoritesList.add(fl);
    		}
    	}
    	
    	// Sort alphabetically by list name
        java.util.Collections.sort(realFavoritesList, new Comparator<FavoriteList>() {
		    public int compare(FavoriteList c1, FavoriteList c2) {
		        return c1.name.compareToIgnoreCase(c2.name);
		    }});
        return realFavoritesList;
    }

    public ArrayList<FavoriteList> getPredefinedFavoritesOnly() {
    	// Builds a local list, so unlike the two getters above it leaves realFavoritesList alone;
    	// hidden predefined lists are included.
    	ArrayList<FavoriteList> predefinedFavoritesList = new ArrayList<FavoriteList>();
    	for(FavoriteList fl:favoritesList) {
    		// Only add the predefined favorites, hidden or not
    		if (fl.getPredefined()) {
    			predefinedFavoritesList.add(fl);
    		}
    	}
    	
    	// Sort alphabetically by list name
        java.util.Collections.sort(predefinedFavoritesList, new Comparator<FavoriteList>() {
		    public int compare(FavoriteList c1, FavoriteList c2) {
		        return c1.name.compareToIgnoreCase(c2.name);
		    }});
        return predefinedFavoritesList;
    }

    
    /**
     * Appends to favoritesList without clearing it first; the constructor calls it once while the
     * list is still empty.
     */
    public void loadFavorites() {
    	String favid;
    	
        // Array for the hidden predefined favorites
    	ArrayList<String> hiddenPredefined = new ArrayList<String>();
    	
    	// Runs while no settings have been saved; hiddenPredefined then stays empty, so every
    	// predefined list comes out visible.
    	if (!fav_imported) {
        	// Import the "favorites.xml" and "settings.xml" files, if present,
        	// then delete them.
        	if (!Util.isFreeTrialVersion()) {
                // An empty string from getXmlFile is taken as no file, and that import is skipped.
                String strFavXml = ImageCacheManager.getXmlFile("favorites.xml");
                if (strFavXml.length() > 0) {
                    // Parse errors are swallowed so a damaged file does not stop loading; a
                    // successful importFavorites has already replaced favoritesList and saved it.
                    try {
                		importFavorites(strFavXml);
                	} catch (XmlPullParserException e) {
                		// do nothing
                	} catch (IOException e) {
                		// do nothing
                	}
                }

                String strSetXml = ImageCacheManager.getXmlFile("settings.xml");
                if (strSetXml.length() > 0) {
                    // Only the two checked parser exceptions are caught; a NumberFormatException
                    // or NullPointerException from the number parsing in importSettings passes
                    // through, and fields set before the failure stay changed in memory.
                    try {
                		importSettings(strSetXml);
                	} catch (XmlPullParserException e) {
                		// do nothing
                	} catch (IOException e) {
                		// do nothing
                	}
                }
                // Both files are deleted whether or not their import worked, so each import is
                // tried at most once.
                ImageCacheManager.deleteXmlFile("favorites.xml");
                ImageCacheManager.deleteXmlFile("settings.xml");
        	}
        	
        	// Save the settings values. If importFavorites() was able to import 
        	// anything, it was already saved in importFavorites().
        	saveSettings();
    	}
    	else {
    		// Reads the layout saveFavorites writes: indices 0 to fav_count-1, each with favname
    		// and favid and, for user lists, favs.
    		int favCount = favorites.getInt("fav_count", 0);
            for(int i=0; i < favCount; i++) {
            	// An entry whose favid is empty or missing is skipped.
            	favid = favorites.getString("favid"+i, "");
            	if (favid.length() > 0) {
            		// indexOf != 0 means the id does not start with "PRE-", so the entry is a user
            		// list; prefixed entries only record that a predefined list is hidden.
            		if (favid.indexOf("PRE-") != 0) {
		            	String favname = favorites.getString("favname"+i, "");
		            	String favs = favorites.getString("favs"+i, "");
		            	// Splitting on runs of semicolons turns "A;B;" into A and B and "A;;B"
		            	// into A and B; an empty favs string yields one empty element, which the
		            	// length check below drops.
		            	String[] cctvids = favs.split("[;]+");
		            	FavoriteList fl = new FavoriteList(favname, favid, false);
		                for(int j=0; j< cctvids.length; j++) {
		                	String cctvid = cctvids[j];
		                	if (cctvid.length() > 0)
		                		fl.add(cctvid);
		                }
		            	this.favoritesList.add(fl);
            		}
            		else {
            			// Removes the four-character "PRE-" prefix, so "PRE-x" records id x as
            			// hidden.
            			hiddenPredefined.add(favid.substring(4));
            		}
            	}
            } // end for favorites
    	}// end if-else fav_imported == true
        
        // Add the predefined favorite lists.
        ArrayList<FavoriteList> predefinedFavorites = getPredefinedFavorites();

        // The predefined lists are parsed from resources on every load, each is marked hidden when
        // its id matches a saved hidden id ignoring case, and they go after the user lists.
        boolean hidden;
        for(FavoriteList fl : predefinedFavorites) {
        	// Mark them if they are hidden or not.
        	hidden = false;
        	for (String s : hiddenPredefined) {
        		if (fl.id.equalsIgnoreCase(s)) {
        			hidden = true;
        			break;
        		}
        	}
        	fl.setHidden(hidden);
        	
        	// Add it to the list.
        	favoritesList.add(fl);
        }
    }
    
    public ArrayList<FavoriteList> getPredefinedFavorites() {
    	ArrayList<FavoriteList> list = new ArrayList<FavoriteList>();
        Resources res = app.getResources();
        // Reads the favorites XML resource bundled with the app; each call returns new
        // FavoriteList objects.
        XmlResourceParser xpp = res.getXml(R.xml.favorites);
        String localName;
        FavoriteList currfav = null;
        try {
            // The first next() moves past the start of the document to the first real event.
            xpp.next();
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    localName = xpp.getName();
                    if (localName.equals("favorite"))
                    {
                        // Built with true as the third constructor argument, where user lists pass
                        // false; attributes are read with a null namespace.
                        currfav = new FavoriteList(xpp.getAttributeValue(null,"name"),xpp.getAttributeValue(null,"id"), true);
        				list.add(currfav);
                    }
                    else if (localName.equals("camera_info")) {
                    	// Each camera_info adds its cctvid to the most recent favorite, so in the
                    	// resource camera_info elements must follow their favorite element.
                    	currfav.add(xpp.getAttributeValue(null, "cctvid"));
                    }
                }
                eventType = xpp.next();
            }
        }
        catch (Exception ex){
        	// do nothing
        }
        // Any parse error ends the loop early and the lists built so far are returned; close runs
        // in both cases.
        xpp.close();
        
        return list;
    }

    public void saveFavorites() {
        SharedPreferences.Editor editor = favorites.edit();
        // Wiping the file first keeps entries beyond the new fav_count from an earlier save from
        // lingering.
        editor.clear();
        editor.commit();
        
        // count numbers only the entries actually written, keeping indices 0 to count-1 contiguous
        // as loadFavorites expects.
        int count = 0;
        String cctvids;
        for(FavoriteList fl:favoritesList) {
        	// Preferences will contain the user favorites + the hidden predefined favorites.
        	// This is so we can save the hidden status of the predefined favorites.
        	if (fl.getPredefined()) {
        		// Visible predefined lists are not stored at all, since loadFavorites rebuilds
        		// them from resources; a hidden one gets a name and a prefixed id but no favs key.
        		if (fl.getHidden()) {
        			editor.putString("favname"+count, fl.name);
                	editor.putString("favid"+count, "PRE-"+fl.id);
                	count++;
        		}
        	}
        	else {
	        	editor.putString("favname"+count, fl.name);
	        	editor.putString("favid"+count, fl.id);
	        	// Each camera id is followed by a semicolon, so cameras A and B give "A;B;", and
	        	// an empty list gives "".
	        	cctvids = "";
	        	for(String cctvid:fl) {
	        		cctvids += cctvid + ";";
	        	}
	        	editor.putString("favs"+count, cctvids);
	        	count++;
        	}
        }
        // Written after the loop so it equals the number of indexed entries above.
        editor.putInt("fav_count", count);
        editor.commit();

        // In the free trial (non-city) version, also save the user favorites
        // to the XML file.
        if (Util.isFreeTrialVersion() && !Util.isCityVersion()) {
        	ImageCacheManager.saveXmlFile("favorites.xml", exportFavorites());
        }		
    }
    
    //-------------------------------------------------------------------------
    
    public String exportFavorites() {
    	// Only user lists are written, so the hidden flags of predefined lists are not in the XML;
    	// importFavorites does not read this version attribute.
    	String str = "<favorites version=\"1.0\">\n";
    	
    	for(FavoriteList fl:favoritesList) {
    		// Export the user favorite lists
    		if (!fl.getPredefined()) {
	        	// Each list becomes a favorite element holding one camera_info element per camera
	        	// id, in list order.
	        	str += "<favorite name=\"" + Util.escapeXml(fl.name) + "\" id=\"" + Util.escapeXml(fl.id) + "\">\n";
	        	for(String cctvid:fl) {
	        		str += "<camera_info cctvid=\"" + Util.escapeXml(cctvid) + "\"/>\n";
	        	}
	        	str += "</favorite>\n";
    		}
    	}
    	
    	str += "</favorites>\n";
		return str;
    }
    
    public void importFavorites(String xmlFav) throws XmlPullParserException, IOException {
    	// Replaces favoritesList, so predefined lists already in memory are dropped; loadFavorites
    	// appends them again after this returns.
    	favoritesList = new ArrayList<FavoriteList>();
    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		FavoriteList fl = null;
		
		xpp.setInput( new StringReader(xmlFav) );
		int eventType = xpp.getEventType();
		String tagName = "";
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				tagName = xpp.getName();
				if (tagName.equalsIgnoreCase("favorite")) {
					fl = new FavoriteList(xpp.getAttributeValue("","name"), xpp.getAttributeValue("","id"), false);
				}
				else if (tagName.equalsIgnoreCase("camera_info")) {
					String cctvid = xpp.getAttributeValue("","cctvid");
					// A camera_info before any favorite start tag leaves fl null and throws
					// NullPointerException; inside a favorite each one appends its cctvid, passing
					// null when the attribute is absent.
					fl.add(cctvid);
				}
			}
			else if (eventType == XmlPullParser.END_TAG) {
				// A list joins favoritesList only at its matching end tag, so it is added after
				// all its camera_info elements.
				if (xpp.getName().equalsIgnoreCase("favorite")) {
					favoritesList.add(fl);
				}
			}
			eventType = xpp.next();
		}// end while not document end
		
		// Saves the imported lists, replacing the stored favorites file.
		saveFavorites();
    }

    
    //-------------------------------------------------------------------------
    
    public void resetToDefault() {
    	// Restores the same values as the field initializers except single_text_size, which
    	// becomes LARGE as in loadSettings; list_orientation and the favorite lists are left as
    	// they are.
    	grid_port_horz_cells = 1;
    	grid_land_horz_cells = 2;
    	grid_refresh_time = 10;
		grid_use_cache = true;
    	grid_text_size = NORMAL;
    	grid_show_text = true;
    	grid_show_nav = true;
    	grid_tap_action = TAP_MAP;
    	
    	single_refresh_time = 10;
    	single_text_size = LARGE;
    	single_show_text = true;
    	single_show_nav = true;
    	
    	list_text_size = NORMAL;
    	list_sort_col = 0;
    	list_ascending = true;
		list_type = 1;
    	list_show_nav = true;
    	
    	city_show_nav = true;
    	city_tap_action = TAP_MAP;
    	city_refresh_time = 10;
    	
    	map_balloon_refresh_time = 10;
		map_balloon_use_cache = true;
    	map_balloon_text_size = NORMAL;
    	map_location_span = 2;
    	map_show_text = true;
    	map_show_image = true;
    	map_show_nav = true;
    	map_show_footer = true;
    	map_pos_refresh = 10;
    	
    	map_last_known_lat = 40.756051;
    	map_last_known_lon = -73.98689;
    	map_camera = true;
    	map_speed = true;
    	map_earth = false;
    	map_special = true;
    	map_construction = true;
    	map_incident = true;
    	
    	edit_show_nav = true;
    	edit_tap_action = TAP_MAP;

    	settings_show_nav = true;
    	
    	// Saves at once, which also writes fav_imported as true.
    	saveSettings();
    }
    
    //-------------------------------------------------------------------------
    
    public String getFavNewId() {
    	String id;
    	int count = 1;
    	boolean found;
    	// Tries UL1, UL2 and so on, returning the first id no list uses when case is ignored; with
    	// UL1 and UL3 taken it returns UL2, filling the gap.
    	for(;;) {
    		id = "UL" + count;
    		
    		found = false;
            for(FavoriteList fl:favoritesList) {
            	if (fl.id.equalsIgnoreCase(id)) {
            		found = true;
            		break;
            	}
            }

            if (!found) {
            	break;
            }
            count++;
        }
        return id;
    }
    
    public String addFavorite(String name)
    {
    	// The new list is empty, stored at once, and its id is returned for later calls such as
    	// renameFavorite and getFavorite.
    	String id = getFavNewId();
    	favoritesList.add(new FavoriteList(name, id, false));
        saveFavorites();
        return id;
    }

    public void renameFavorite(String id, String newName)
    {
    	// Every list whose id matches ignoring case is renamed, with a save after each; no match
    	// means nothing is saved.
    	for (FavoriteList f : favoritesList) {
			if (f.id.equalsIgnoreCase(id)) {
				f.name = newName;
				saveFavorites();
			}
		}
        return;
    }
    
    /**
     * Returns the first list whose id matches ignoring case, hidden and predefined lists included,
     * or null when none does.
     */
    public FavoriteList getFavorite(String id)
    {
        Iterator<FavoriteList> iterator = favoritesList.iterator();
        while (iterator.hasNext()) {
        	FavoriteList f = iterator.next();
        	if (f.id.equalsIgnoreCase(id)) {
        		return f;
        	}
        }
        
        return null;
    }


    /**
     * Removes only the first match and saves; a predefined list removed this way is gone for this
     * instance only, since loadFavorites adds every predefined list again.
     */
    public boolean removeFavorite(String id) {
    	for(int i=0;i<favoritesList.size();i++) {
    		if (favoritesList.get(i).id.equalsIgnoreCase(id)) {
    			favoritesList.remove(i);
    			saveFavorites();
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    //-------------------------------------------------------------------------
    
	public int getGridPortHorzCells() {
		return grid_port_horz_cells;
	}

	public void setGridPortHorzCells(int cells) {
		// Setters store the value with no range check and no save; saveSettings makes the change
		// lasting.
		grid_port_horz_cells = cells;
	}

	public int getGridLandHorzCells() {
		return grid_land_horz_cells;
	}
	
	public void setGridLandHorzCells(int cells) {
		grid_land_horz_cells = cells;
	}

	public int getGridRefreshTime() {
		return grid_refresh_time;
	}
	
	public void setGridRefreshTime(int time) {
		grid_refresh_time = time;
	}

	public boolean getGridUseCache() {
		return grid_use_cache;
	}
	
	public void setGridUseCache(boolean useCache) {
		grid_use_cache = useCache;
	}

	public int getGridTextSize() {
		return grid_text_size;
	}

	public void setGridTextSize(int textSize) {
		grid_text_size = textSize;
	}

	public boolean getGridShowText() {
		return grid_show_text;
	}

	public void setGridShowText(boolean show) {
		grid_show_text = show;
	}

	
	public boolean getGridShowNav() {
		return grid_show_nav;
	}

	public void setGridShowNav(boolean show) {
		grid_show_nav = show;
	}

	public int getGridTapAction() {
		return grid_tap_action;
	}

	public void setGridTapAction(int action) {
		grid_tap_action = action;
	}

	/**
	 * Returns 0 to 6 for grid_refresh_time through getRefreshPosition, so 60 seconds gives 4.
	 */
	public int getGridRefreshPosition() {
		return this.getRefreshPosition(VIEW_GRID);
	}

	public void setGridRefreshTimeFromPos(int pos) {
		// Sets grid_refresh_time from a position, so 3 gives 30 seconds; a position outside 0 to 6
		// gives 10 seconds.
		this.setRefreshTimeFromPos(VIEW_GRID, pos);
	}
	
	//-------------------------------------------------------------------------

	public int getSingleRefreshTime() {
		return single_refresh_time;
	}

	public void setSingleRefreshTime(int time) {
		single_refresh_time = time;
	}
	
	public int getSingleTextSize() {
		return single_text_size;
	}

	public void setSingleTextSize(int textSize) {
		single_text_size = textSize;
	}

	public boolean getSingleShowText() {
		return single_show_text;
	}

	public void setSingleShowText(boolean show) {
		single_show_text = show;
	}

	public boolean getSingleShowNav() {
		return single_show_nav;
	}

	public void setSingleShowNav(boolean show) {
		single_show_nav = show;
	}

	public int getSingleRefreshPosition() {
		// View code 1 selects single_refresh_time in getRefreshPosition.
		return this.getRefreshPosition(VIEW_SINGLE);
	}

	public void setSingleRefreshTimeFromPos(int pos) {
		this.setRefreshTimeFromPos(VIEW_SINGLE, pos);
	}
	
	//-------------------------------------------------------------------------

	public void setListSortCol(int col) {
		list_sort_col = col;
	}

	public int getListSortCol() {
		return list_sort_col;
	}
	
	public void setListAscending(boolean asc) {
		list_ascending = asc;
	}

	public boolean getListAscending() {
		return list_ascending;
	}
	
	public void setListOrientation(int orient) {
		list_orientation = orient;
	}

	public int getListOrientation() {
		return list_orientation;
	}
	
	public void setListType(int type) {
		list_type = type;
	}

	public int getListType() {
		return list_type;
	}
	
	public boolean getListShowNav() {
		return list_show_nav;
	}

	public void setListShowNav(boolean show) {
		list_show_nav = show;
	}
	
	//-------------------------------------------------------------------------
	
	public boolean getCityShowNav() {
		return city_show_nav;
	}

	public void setCityShowNav(boolean show) {
		city_show_nav = show;
	}

	public int getCityRefreshTime() {
		return city_refresh_time;
	}

	public void setCityRefreshTime(int time) {
		city_refresh_time = time;
	}

	public int getCityTapAction() {
		return city_tap_action;
	}

	public void setCityTapAction(int action) {
		city_tap_action = action;
	}

	public int getCityRefreshPosition() {
		// View code 5 selects city_refresh_time in both conversion methods.
		return this.getRefreshPosition(VIEW_CITY_LIST);
	}

	public void setCityRefreshTimeFromPos(int pos) {
		this.setRefreshTimeFromPos(VIEW_CITY_LIST, pos);
	}
	
	//-------------------------------------------------------------------------

	public int getMapBalloonRefreshTime() {
		return map_balloon_refresh_time;
	}

	public void setMapBalloonRefreshTime(int time) {
		map_balloon_refresh_time = time;
	}

	public boolean getMapBalloonUseCache() {
		return map_balloon_use_cache;
	}

	public void setMapBalloonUseCache(boolean useCache) {
		map_balloon_use_cache = useCache;
	}

	public int getMapBalloonTextSize() {
		return map_balloon_text_size;
	}

	public void setMapBalloonTextSize(int textSize) {
		map_balloon_text_size = textSize;
	}

	public int getMapLocationSpan() {
		return map_location_span;
	}

	public void setMapLocationSpan(int span) {
		map_location_span = span;
	}

	public double getMapLastKnownLat() {
		return map_last_known_lat;
	}

	public void setMapLastKnownLat(double lat) {
		// Saved by saveSettings as a decimal string and restored by parseDouble.
		map_last_known_lat = lat;
	}

	public double getMapLastKnownLon() {
		return map_last_known_lon;
	}

	public void setMapLastKnownLon(double lon) {
		map_last_known_lon = lon;
	}

	public boolean getMapShowText() {
		return map_show_text;
	}

	public void setMapShowText(boolean show) {
		map_show_text = show;
	}

	public boolean getMapShowImage() {
		return map_show_image;
	}

	public void setMapShowImage(boolean show) {
		map_show_image = show;
	}

	public boolean getMapShowNav() {
		return map_show_nav;
	}

	public void setMapShowNav(boolean show) {
		map_show_nav = show;
	}

	public boolean getMapShowFooter() {
		return map_show_footer;
	}

	public void setMapShowFooter(boolean show) {
		map_show_footer = show;
	}

	public int getMapRefreshPosition() {
		// Converts map_balloon_refresh_time, not map_pos_refresh, which has its own pair of
		// methods at the end of the class.
		return this.getRefreshPosition(VIEW_MAP);
	}

	public void setMapRefreshTimeFromPos(int pos) {
		this.setRefreshTimeFromPos(VIEW_MAP, pos);
	}

	public int getMapPosRefreshTime() {
		return map_pos_refresh;
	}

	public void setMapPosRefreshTime(int time) {
		// Takes raw seconds, not a position; setPosRefreshTimeFromPos converts a position first.
		map_pos_refresh = time;
	}

	public boolean getMapCamera() {
		return map_camera;
	}

	public void setMapCamera(boolean show) {
		map_camera = show;
	}

	public boolean getMapSpeed() {
		return map_speed;
	}

	public void setMapSpeed(boolean show) {
		map_speed = show;
	}

	public boolean getMapEarth() {
		return map_earth;
	}

	public void setMapEarth(boolean show) {
		map_earth = show;
	}

	public boolean getMapConstruction() {
		return map_construction;
	}

	public void setMapConstruction(boolean show) {
		map_construction = show;
	}

	public boolean getMapSpecial() {
		return map_special;
	}

	public void setMapSpecial(boolean show) {
		map_special = show;
	}

	public boolean getMapIncident() {
		return map_incident;
	}

	public void setMapIncident(boolean show) {
		map_incident = show;
	}

	//-------------------------------------------------------------------------
	
	public boolean getEditShowNav() {
		return edit_show_nav;
	}

	public void setEditShowNav(boolean show) {
		edit_show_nav = show;
	}

	public int getEditTapAction() {
		return edit_tap_action;
	}

	public void setEditTapAction(int action) {
		edit_tap_action = action;
	}
	
	//-------------------------------------------------------------------------
	
	
	public boolean getSettingsShowNav() {
		return settings_show_nav;
	}

	public void setSettingsShowNav(boolean show) {
		settings_show_nav = show;
	}
	
	//-------------------------------------------------------------------------
	
	
	public boolean getFirstRun() {
		// True after construction when no save had happened before it; the save loadFavorites then
		// makes does not update this field, so it stays true for this instance until setFirstRun.
		return is_first_run;
	}

	/**
	 * Marks the first run as finished.
	 */
	public void setFirstRun() {
		// Affects only this instance; nothing stores the field, and the next instance derives it
		// again from fav_imported.
		is_first_run = false;
	}
	
	//-------------------------------------------------------------------------
	
	private int getRefreshPosition(int type) {
		int refresh = 10;
		// Type 0 and any code not listed, including VIEW_LIST and VIEW_EDIT, take the default
		// branch and read grid_refresh_time.
		switch(type) {
		default:
			refresh = getGridRefreshTime();
			break;
		case 1:
			refresh = getSingleRefreshTime();
			break;
		case 3:
			refresh = getMapBalloonRefreshTime();
			break;
		case 5:
			refresh = getCityRefreshTime();
			break;
		}
		
		// Starts at 1, so a stored time outside the seven known values, say 15 seconds, shows as
		// position 1.
		int pos = 1;
		
		// A stored 300 seconds matches AUTO_REFRESH_5M and gives position 5.
		switch(refresh) {
			case AUTO_REFRESH_DISABLED: pos = 0; break;
			case AUTO_REFRESH_5S: pos = 1; break;
			case AUTO_REFRESH_10S: pos = 2; break;
			case AUTO_REFRESH_30S: pos = 3; break;
			case AUTO_REFRESH_1M: pos = 4; break;
			case AUTO_REFRESH_5M: pos = 5; break;
			case AUTO_REFRESH_10M: pos = 6; break;
		}
		
		return pos;
	}
	
	private void setRefreshTimeFromPos(int type, int pos) {
		// Starts at 10 seconds, so a position outside 0 to 6 sets 10 seconds.
		int refresh = POS_REFRESH_10S;
		switch(pos) {
			case 0: refresh = POS_REFRESH_DISABLED; break;
			case 1: refresh = POS_REFRESH_5S; break;
			case 2: refresh = POS_REFRESH_10S; break;
			case 3: refresh = POS_REFRESH_30S; break;
			case 4: refresh = POS_REFRESH_1M; break;
			case 5: refresh = POS_REFRESH_5M; break;
			case 6: refresh = POS_REFRESH_10M; break;
		}
		
		// A type other than 0, 1, 3 or 5 sets nothing, so a position given for VIEW_LIST is
		// dropped.
		switch(type) {
		case 0:
			setGridRefreshTime(refresh);
			break;
		case 1:
			setSingleRefreshTime(refresh);
			break;
		case 3:
			setMapBalloonRefreshTime(refresh);
			break;
		case 5:
			setCityRefreshTime(refresh);
			break;
		}
	}

	public int getPosRefreshPosition() {
		// Uses the same table as getRefreshPosition on map_pos_refresh; 600 seconds gives 6 and an
		// unknown value gives 1.
		int refresh = getMapPosRefreshTime();
		
		int pos = 1;
		
		switch(refresh) {
			case POS_REFRESH_DISABLED: pos = 0; break;
			case POS_REFRESH_5S: pos = 1; break;
			case POS_REFRESH_10S: pos = 2; break;
			case POS_REFRESH_30S: pos = 3; break;
			case POS_REFRESH_1M: pos = 4; break;
			case POS_REFRESH_5M: pos = 5; break;
			case POS_REFRESH_10M: pos = 6; break;
		}
		
		return pos;
	}
	
	public void setPosRefreshTimeFromPos(int pos) {
		// Position 0 gives 0 seconds, the disabled value; an unknown position gives 10 seconds.
		int refresh = POS_REFRESH_10S;
		switch(pos) {
			case 0: refresh = POS_REFRESH_DISABLED; break;
			case 1: refresh = POS_REFRESH_5S; break;
			case 2: refresh = POS_REFRESH_10S; break;
			case 3: refresh = POS_REFRESH_30S; break;
			case 4: refresh = POS_REFRESH_1M; break;
			case 5: refresh = POS_REFRESH_5M; break;
			case 6: refresh = POS_REFRESH_10M; break;
		}
		
		setMapPosRefreshTime(refresh);
	}
}
