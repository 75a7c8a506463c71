/*
 * Static helpers shared across the app's screens: they open favorites dialogs, launch activities,
 * build share intents, start background map overlay loaders and place ad banners. Many calls go
 * through theApp, which must be set before any method that reads it runs. The favorites dialogs
 * keep their inputs in static fields (context, cctvid, ciadd, addToFavType, favlist) that the
 * button listeners read only when clicked, so a later dialog call overwrites what an already open
 * dialog will use. createNewGroupFromAdd depends on addToFavorite having run first, and both of
 * its buttons return to addToFavorite.
 */
package com.drarebex.tstclib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class Util {
	/**
	 * Application instance behind isCityVersion, usePreFavorites, isOnline, isFreeTrialVersion and
	 * getLocationManager; each of these throws a NullPointerException while it is null.
	 */
	public static TrafficCamerasApplication theApp;

	public static boolean isCityVersion() {
		return theApp.isCityVersion();
	}

	public static boolean usePreFavorites() {
		return theApp.usePreFavorites();
	}

	public static Settings getSettings() {
		return TrafficCamerasApplication.getSettings();
	}

	public static CameraManager getCameraManager() {
		return TrafficCamerasApplication.getCameraManager();
	}

	public static ImageCacheManager getImageCacheManager() {
		return TrafficCamerasApplication.getImageCacheManager();
	}

	/**
	 * Shared by every dialog method below: each sets it, and the button listeners read it at click
	 * time, not at the moment the dialog was built.
	 */
	private static Context context = null;
	private static String cctvid = "";

	/**
	 * Asks for a group name; on Ok it creates the group, adds the camera cid to it when cid is not
	 * empty, and opens EditFavoriteActivity with the new group's name and id.
	 */
	public static void createNewGroup(Context c, String cid) {
		context = c;
		cctvid = cid;
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.fav_new_title);

		final EditText input = new EditText(context);
		input.setSingleLine(true);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String newName = input.getText().toString();
				// An empty name closes the dialog without creating a group or opening the editor.
				if (newName.length() > 0) {
					Settings settings = getSettings();
					String id = settings.addFavorite(newName);
					// With an empty cid the new group is created with no camera in it.
					if (cctvid.length() > 0) {
						FavoriteList fl = settings.getFavorite(id);
						fl.addFavorite(cctvid);
					}
					Intent favIntent = new Intent(context,
							EditFavoriteActivity.class);
					Bundle favBundle = new Bundle();
					favBundle.putString("name", newName);
					favBundle.putString("id", id);
					favIntent.putExtras(favBundle);
					context.startActivity(favIntent);
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();

	}

	/**
	 * Camera and dialog type remembered by addToFavorite so that createNewGroupFromAdd can reopen
	 * the same camera list afterwards.
	 */
	private static CameraInfo ciadd = null;
	public static int addToFavType = 0;

	/**
	 * Must follow addToFavorite, since it uses the context, camera and type that call stored; Ok
	 * creates the group only for a non-empty name, and both buttons then reopen addToFavorite.
	 */
	public static void createNewGroupFromAdd() {

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.fav_new_title);

		final EditText input = new EditText(context);
		input.setSingleLine(true);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String newName = input.getText().toString();
				if (newName.length() > 0) {
					Settings settings = getSettings();
					settings.addFavorite(newName);
				}
				// The keyboard is hidden before the list dialog reopens so it does not stay up
				// over it; the Cancel button does the same.
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				// Reopens the camera's group list, which loads the user favorites again, so a
				// group created just above appears in it.
				Util.addToFavorite(addToFavType, context, ciadd);
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				Util.addToFavorite(addToFavType, context, ciadd);
			}
		});

		alert.show();

	}

	private static FavoriteList favlist = null;

	/**
	 * Opens a name field prefilled with the group's current name; an empty name leaves the group
	 * unchanged.
	 */
	public static void renameFavorite(Context c, FavoriteList fl) {
		context = c;
		favlist = fl;
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.fav_rename_title);

		final EditText input = new EditText(context);
		input.setSingleLine(true);
		input.setText(favlist.name);
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String newName = input.getText().toString();
				if (newName.length() > 0) {
					Settings settings = getSettings();
					settings.renameFavorite(favlist.id, newName);
					// Only a ListViewActivity host gets its list redrawn here; any other context
					// gets no refresh from this dialog.
					if (context instanceof ListViewActivity) {
						((ListViewActivity) context).setList(0, context
								.getResources().getConfiguration().orientation);
					}
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();

	}

	public static View touchView = null;

	/**
	 * Dialog types for addToFavorite. ADD_TO_FAV_GRID_FAV is the only one this class compares
	 * against, to refresh the grid on Done. They are not final, so reassigning one changes that
	 * comparison.
	 */
	public static int ADD_TO_FAV_GRID_GROUP = 0;
	public static int ADD_TO_FAV_GRID_FAV = 1;
	public static int ADD_TO_FAV_SINGLE = 2;
	public static int ADD_TO_FAV_MAP = 3;

	/**
	 * Lists only the user's own groups (predefined ones are excluded) through an adapter that also
	 * gets the camera. Done saves all favorites, and Create group opens createNewGroupFromAdd,
	 * which comes back here.
	 */
	public static void addToFavorite(int type, Context c, CameraInfo ci) {

		ciadd = ci;
		context = c;
		addToFavType = type;

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.fav_add_camera);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ListView lv = (ListView) inflater.inflate(R.layout.fav_add_camera, null);

		Settings settings = getSettings();
		ArrayList<FavoriteList> favorites = settings.getUserFavoritesOnly();

		FavoriteAddListViewAdapter adapter = new FavoriteAddListViewAdapter(
				context, ci, favorites);
		lv.setAdapter(adapter);

		alert.setView(lv);

		alert.setPositiveButton(
				context.getResources().getString(R.string.fav_done),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Settings settings = getSettings();
						settings.saveFavorites();
						// For ADD_TO_FAV_GRID_FAV the context must be a GridViewActivity, because
						// it is cast without a check; the grid is rebuilt for the current
						// orientation.
						if (ADD_TO_FAV_GRID_FAV == addToFavType) {
							((GridViewActivity) context)
									.initializeList(context.getResources()
											.getConfiguration().orientation);
						}
					}
				});
		alert.setNeutralButton(
				context.getResources().getString(R.string.fav_create_fav),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						createNewGroupFromAdd();
					}
				});

		alert.show();

	}

	/**
	 * Lists only the predefined groups, reusing the same list layout with its own adapter; the
	 * dialog has a single Done button.
	 */
	public static void showHidePredefined(Context c) {
		context = c;
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.fav_show_hide_pre);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ListView lv = (ListView) inflater.inflate(R.layout.fav_add_camera, null);

		Settings settings = getSettings();
		ArrayList<FavoriteList> favorites = settings.getPredefinedFavoritesOnly();

		FavoriteShowHidePreListViewAdapter adapter = new FavoriteShowHidePreListViewAdapter(
				context, favorites);
		lv.setAdapter(adapter);

		alert.setView(lv);

		alert.setPositiveButton(
				context.getResources().getString(R.string.fav_done),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The context must be a ListViewActivity because of the unchecked cast;
						// the list is redrawn before the favorites are saved.
						Settings settings = getSettings();
						((ListViewActivity) context).setList(0, context
								.getResources().getConfiguration().orientation);
						settings.saveFavorites();
					}
				});

		alert.show();

	}

	public static void showWarningMessage(Context c) {
		context = c;
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.warning_title);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ScrollView sv = (ScrollView) inflater.inflate(R.layout.warning, null);
		TextView tv = (TextView) sv.findViewById(R.id.WARNING_TEXT_VIEW);
		// The string is parsed as HTML, with embedded images resolved by the application's image
		// getter; the trial or the full text is picked by isFreeTrialVersion.
		tv.setText(Html.fromHtml(c.getString(isFreeTrialVersion() ? R.string.warning_text_trial : R.string.warning_text), TrafficCamerasApplication.getImageGetter(), null));
		
		alert.setView(sv);

		alert.setPositiveButton(
				context.getResources().getString(R.string.warning_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		alert.show();

	}

	/**
	 * Stored and returned as the same reference; nothing here copies it.
	 */
	private static ArrayList<String> cameraMapContextList;

	public static void setCameraMapContextList(ArrayList<String> cmc) {
		cameraMapContextList = cmc;
	}

	public static ArrayList<String> getCameraMapContextList() {
		return cameraMapContextList;
	}

	/**
	 * Background loaders. Each stays null until its start method runs, and every new start call
	 * replaces the previous loader.
	 */
	public static MapOverlayLoader molcameras = null;
	public static MapOverlayLoader nyevents = null;

	public static void buildCamerasMapOverlay() {
		// loader type 1: camera overlays
		molcameras = new MapOverlayLoader(1);
		Void[] param = { null };
		// The loader takes a single Void argument, so a one-element array holding null is passed.
		molcameras.execute(param);
	}

	public static boolean isDoneCreatingCamerasMapOvelays() {
		// A loader that was never started counts as done, so this returns true before
		// buildCamerasMapOverlay has been called.
		if (molcameras == null) {
			return true;
		} else {
			return molcameras.isDone();
		}
	}

	public static void showCameraMap(Context context, String cctvid) {
		Intent mapintent = new Intent(context, CameraMapActivity.class);
		Bundle mapbundle = new Bundle();
		mapbundle.putInt("type", CameraMapActivity.TYPE_CAMERA);
		mapbundle.putString("cctvid", cctvid);
		mapintent.putExtras(mapbundle);
		context.startActivity(mapintent);
	}

	public static void getTrafficEvents() {
		// loader type 2: traffic events
		nyevents = new MapOverlayLoader(2);
		Void[] param;
		param = new Void[1];
		nyevents.execute(param);
	}

	public static boolean isDoneCreatingNYTrafficEvents() {
		if (nyevents == null) {
			return true;
		}
		return nyevents.isDone();
	}

	/**
	 * Returns null until getTrafficEvents has created the loader; after that the loader picks the
	 * overlay for the given type.
	 */
	synchronized public static EventsOverlay getEventOverlay(int type) {
		if (nyevents == null) {
			return null;
		}
		return (nyevents.getEventOverlay(type));
	}

	public static void startSettingsActivity(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, SettingsActivity.class);
		activity.startActivity(intent);
	}

	public static void startHelpActivity(Activity activity) {
		// City builds open a different help page from the other builds.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(isCityVersion() ? "http://help.example/city/" : "http://help.example/main/"));
		activity.startActivity(browserIntent);
	}

	public static void shareAppLink(Context context) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		String shareText = null;
		String shareSubject = null;
		// There are three text pairs: trial city, trial non-city, and full version. The
		// full-version pair is used whatever isCityVersion returns.
		if (isFreeTrialVersion()) {
			if (isCityVersion()) {
				shareText = context.getResources().getString(
						R.string.menu_share_text_city);
				shareSubject = context.getResources().getString(
						R.string.menu_share_text_city_subject);
			} else {
				shareText = context.getResources().getString(
						R.string.menu_share_text_trial);
				shareSubject = context.getResources().getString(
						R.string.menu_share_text_trial_subject);
			}
		} else {
			shareText = context.getResources().getString(R.string.menu_share_text);
			shareSubject = context.getResources().getString(
					R.string.menu_share_text_subject);
		}
		share.putExtra(Intent.EXTRA_TEXT, shareText);
		share.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
		context.startActivity(Intent.createChooser(share, context.getResources()
				.getString(R.string.menu_title_share)));
	}

	public static void sendFeedback(Context context) {
		// Any exception, including a failed package lookup, is caught and dropped, so on failure
		// nothing is shown.
		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "feedback@mail.example" });
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			String subject = "Traffic Cameras Feedback";
			share.putExtra(Intent.EXTRA_SUBJECT, subject);
			// The body carries the installed version name, version code and package name taken
			// from PackageInfo.
			String body = "Traffic Cameras: name=" + pInfo.versionName + " code="
					+ pInfo.versionCode + " package=" + pInfo.packageName;
			share.putExtra(Intent.EXTRA_TEXT, body);
			context.startActivity(Intent.createChooser(share, context.getResources()
					.getString(R.string.menu_title_feedback)));
		} catch (Exception e) {

		}
	}

	public static void showCameraSingle(Context context, String cctvid) {
		Intent intent = new Intent(context, SingleImageViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("cctvid", cctvid);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * A single listener and a single gesture detector are shared by every image view that uses
	 * them.
	 */
	public static ImageViewOnTouchListener ivotl = new ImageViewOnTouchListener();

	public static ImageViewOnTouchListener getOnTouchListener() {
		return ivotl;
	}

	public final static ImageViewGestureDetector ivgd = new ImageViewGestureDetector(
			new ImageViewGestureListener());

	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) theApp
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network the call returns null, which counts as offline; a connection that
		// is still being set up counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public static boolean isFreeTrialVersion() {
		return (theApp.isFreeTrialVersion());
	}

	private static final int trialDays = 7;
	private static boolean trialRead = false;
	private static int trialActive = trialDays;

	/**
	 * Returns the fixed trialDays value, 7, not a computed count of days left.
	 */
	public static int isTrialActive() {
		return trialDays;
	}

	public static void buyTrial(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri
				.parse("market://details?id=com.drarebex.tstc"));
		// The store app's scheme is tried first; if no app can handle it, the same listing is
		// opened as a web page.
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			intent.setData(Uri
					.parse("http://play.google.com/store/apps/details?id=com.drarebex.tstc"));
			context.startActivity(intent);
		}
	}

	public static void shareSnapshot(Context context, CameraInfo ci) {
		ImageCacheManager icm = getImageCacheManager();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpg");
		// The cached snapshot is copied first, and the returned path is shared as a file URI.
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
				+ icm.copyCacheFileForSharing("camerasnapshot", ci.getCctvid())));
		String changed = icm.getLastUpdate(ci.getCctvid());
		String changedTime = changed;
		// An empty last-update string is replaced by the localized unknown text.
		if (changedTime.length() == 0) {
			changedTime = context.getResources().getString(R.string.unknown);
		}
		String bodyText;
		if (isFreeTrialVersion()) {
			// The city format takes three arguments (name, city, time), while the other two take
			// six, adding county, state and ZIP before the time. Each argument list must match its
			// format string's order.
			if (isCityVersion()) {
				String strtitle = context.getResources().getString(
						R.string.share_text_city);
				bodyText = String.format(strtitle, ci.getName(), ci.getUSCity(),
						changedTime);
			} else {
				String strtitle = context.getResources().getString(
						R.string.share_text_trial);
				bodyText = String
						.format(strtitle, ci.getName(), ci.getUSCity(),
								ci.getCounty(), ci.getState(), ci.getZip(),
								changedTime);
			}
		} else {
			String strtitle = context.getResources().getString(
					R.string.share_text);
			bodyText = String.format(strtitle, ci.getName(), ci.getUSCity(),
					ci.getCounty(), ci.getState(), ci.getZip(), changedTime);
		}
		share.putExtra(Intent.EXTRA_TEXT, bodyText);
		context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_image)));
	}

	public static void shareEventSnapshot(Context context, String event) {
		getImageCacheManager();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		String bodyText;
		if (isFreeTrialVersion()) {
			if (isCityVersion()) {
				String strtitle = context.getResources().getString(
						R.string.share_text_city_event);
				bodyText = String.format(strtitle, event);
			} else {
				String strtitle = context.getResources().getString(
						R.string.share_text_trial_event);
				bodyText = String.format(strtitle, event);
			}
		} else {
			String strtitle = context.getResources().getString(
					R.string.share_text_event);
			bodyText = String.format(strtitle, event);
		}
		share.putExtra(Intent.EXTRA_TEXT, bodyText);
		context.startActivity(Intent.createChooser(share, context.getResources()
				.getString(R.string.share_event)));
	}

	/**
	 * The exported favorites are sent as message text with an XML type, not as an attached file.
	 */
	public static void exportFavorites(Context context) {
		Settings settings = getSettings();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/xml");
		String expfav = settings.exportFavorites();
		share.putExtra(Intent.EXTRA_TEXT, expfav);
		context.startActivity(Intent.createChooser(share, context.getResources()
				.getString(R.string.share_fav)));
	}

	/**
	 * replaceAll treats its first argument as a regex, but these five characters have no special
	 * meaning in a pattern and the replacements contain no $ or backslash, so each call is a plain
	 * substitution. Null input throws.
	 */
	public static String escapeXml(String str) {
		// Ampersands must be replaced first. Otherwise the entities added by the later steps are
		// escaped again: for example, "<" becomes "&lt;" and then "&amp;lt;". With this order,
		// "a<b&c" becomes "a&lt;b&amp;c".
		String in = str.replaceAll("&", "&amp;");
		in = in.replaceAll("<", "&lt;");
		in = in.replaceAll(">", "&gt;");
		in = in.replaceAll("\"", "&quot;");
		in = in.replaceAll("'", "&apos;");
		return in;
	}

	public static void showBuyDialog(Context c) {
		context = c;
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(R.string.buy_title);

		// The buy message is placed in an editable text field rather than in a plain label.
		EditText input = new EditText(context);
		input.setText(context.getResources().getString(R.string.buy_message));
		alert.setView(input);

		alert.setPositiveButton("Buy Now", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Util.buyTrial(context);
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		alert.show();

	}

	private static LocationManager locationManager = null;

	/**
	 * Fetched from the application on the first call and cached for all later calls.
	 */
	public static LocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = (LocationManager) Util.theApp
					.getSystemService(Context.LOCATION_SERVICE);
		}
		return locationManager;
	}

	public static void initAd(Activity activity, int orientation, boolean portraitOnly) {
		// The placeholder view must be a LinearLayout, because it is cast without a check.
		View v = activity.findViewById(R.id.ADD_PLACEHOLDER);
		LinearLayout ll = (LinearLayout) v;
		// Cleared first, so calling this again, for example after a rotation, leaves at most one
		// banner.
		ll.removeAllViews();
		// Reduces to: always when portraitOnly is false, otherwise only in portrait. In landscape
		// with portraitOnly set, the placeholder stays empty.
		if (!portraitOnly || (portraitOnly && (orientation == Configuration.ORIENTATION_PORTRAIT))) {
			AdView adView = new AdView(activity);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.SMART_BANNER);
			ll.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}
}
