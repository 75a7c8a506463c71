/*
 * Tests the library edition under TrafficCamerasApplication. They cover the home widgets and the
 * list type each one opens, sorting and searching in the city list, row clicks that open the grid
 * or the map, event items that open the buy dialog, and sort columns kept across rotation. Lists
 * are built straight from a "type" extra through the private helpers.
 */
package com.drarebex.tstclib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = TrafficCamerasApplication.class)
public class LibraryEditionTest {
	/**
	 * Clicks the view and returns the intent it started, or null if it started none.
	 */
	private Intent tap(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private ListViewActivity list(int type) {
		return Robolectric.buildActivity(ListViewActivity.class, new Intent().putExtra("type", type)).setup().get();
	}

	private static String header2(Activity a) {
		return ((TextView) a.findViewById(R.id.HEADER_TITLE2)).getText().toString();
	}

	/**
	 * Rows of these list types are CityInfo; this returns the name at pos.
	 */
	private static String row(Activity a, int pos) {
		return ((CityInfo) ((ListView) a.findViewById(R.id.LIST_VIEW_CAMERAS)).getItemAtPosition(pos)).name;
	}

	@Test
	public void homeWidgetsOpenTheirGroupLists() {
		Activity home = Robolectric.buildActivity(CameraHomeActivity.class).setup().get();
		// The home screen shows the trial title with the trial view hidden, and its layout has no
		// all-cameras widget.
		assertEquals(home.getString(R.string.home_title_trial), ((TextView) home.findViewById(R.id.HOME_TITLE)).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.HOME_TRIAL).getVisibility());
		assertNull(home.findViewById(R.id.HOME_WIDGET_ALL));
		// Each widget id is paired with the list type it should request; favorites use type 0. The
		// counts below follow the same order.
		int[][] widgets = { { R.id.HOME_WIDGET_CITY, 1 }, { R.id.HOME_WIDGET_ZIP, 2 }, { R.id.HOME_WIDGET_COUNTY, 3 },
				{ R.id.HOME_WIDGET_STATE, 4 }, { R.id.HOME_WIDGET_FAV, 0 } };
		String[] counts = { "4 entries", "0 entries", "4 entries", "1 entry", "0 entries" };
		for (int i = 0; i < widgets.length; i++) {
			Intent intent = tap(home, widgets[i][0]);
			assertEquals(widgets[i][1], intent.getIntExtra("type", -1));
			Activity a = Robolectric.buildActivity(ListViewActivity.class, intent).setup().get();
			assertEquals(counts[i], header2(a));
			// Only the state list is checked for the state name shown in its row.
			if (widgets[i][1] == 4) {
				ListView lv = (ListView) a.findViewById(R.id.LIST_VIEW_CAMERAS);
				View row = lv.getAdapter().getView(0, null, lv);
				assertEquals("Ontario", ((TextView) row.findViewById(R.id.LIST_ROW_STATE)).getText().toString());
			}
		}
	}

	@Test
	public void cityListSortsSearchesAndOpensGrid() {
		ListViewActivity a = list(1);
		// Default order puts Hamilton first and the city header reverses it. The first count click
		// puts Hamilton second, and a second count click reverses that, putting Mississauga first.
		assertEquals("Hamilton", row(a, 0));
		a.findViewById(R.id.LIST_HEADER_CITY).performClick();
		assertEquals("Toronto", row(a, 0));
		a.findViewById(R.id.LIST_HEADER_COUNT).performClick();
		assertEquals("Hamilton", row(a, 1));
		a.findViewById(R.id.LIST_HEADER_COUNT).performClick();
		assertEquals("Mississauga", row(a, 0));

		search(a, "zzz");
		assertEquals(a.getString(R.string.search_nothing), ShadowToast.getTextOfLatestToast());
		search(a, "ham");
		assertEquals("Search \"ham\": 1 entry", header2(a));
		ListView lv = (ListView) a.findViewById(R.id.LIST_VIEW_CAMERAS);
		// A null view is enough for the click; the grid receives list type 1 with the row's city
		// and state code.
		lv.performItemClick(null, 0, 0);
		Intent grid = shadowOf(a).getNextStartedActivity();
		assertEquals(GridViewActivity.class.getName(), grid.getComponent().getClassName());
		assertEquals(1, grid.getIntExtra("type", -1));
		assertEquals("Hamilton", grid.getStringExtra("city"));
		assertEquals("ON", grid.getStringExtra("state"));
	}

	/**
	 * Unlike Screens.search, this leaves the "all" checkbox alone and runs the looper so results
	 * are shown before it returns.
	 */
	private static void search(Activity a, String words) {
		a.findViewById(R.id.HEADER_SEARCH).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.FAV_SEARCH_EDIT)).setText(words);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void allCamerasRowOpensMap() {
		// Type 5 lists single cameras, so a row click opens the map for that camera.
		ListViewActivity a = list(5);
		((ListView) a.findViewById(R.id.LIST_VIEW_CAMERAS)).performItemClick(null, 0, 0);
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(CameraMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(CameraMapActivity.TYPE_CAMERA, map.getIntExtra("type", -1));
		assertEquals("tor04", map.getStringExtra("cctvid"));
	}

	@Test
	public void mapEventItemsOpenBuyDialog() {
		// Runs the looper for up to 5 seconds until the map overlays are built; the events popup
		// needs them.
		long end = System.currentTimeMillis() + 5000;
		while (!Util.isDoneCreatingCamerasMapOvelays() && System.currentTimeMillis() < end)
			shadowOf(Looper.getMainLooper()).idle();
		Activity home = Robolectric.buildActivity(CameraHomeActivity.class).setup().get();
		Activity map = Robolectric.buildActivity(CameraMapActivity.class, tap(home, R.id.HOME_WIDGET_MAP)).setup().get();
		map.findViewById(R.id.HEADER_QUICK_ACTION).performClick();
		ViewGroup events = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks2);
		assertEquals(4, events.getChildCount());
		for (int i = 0; i < 4; i++) {
			// Reset before each click, so the latest dialog is the one this item opened.
			ShadowAlertDialog.reset();
			events.getChildAt(i).performClick();
			assertEquals(map.getString(R.string.buy_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		}
		// Confirming the last buy dialog starts a view intent on the store link.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=com.drarebex.tstc", shadowOf(map).getNextStartedActivity().getDataString());
	}

	@Test
	public void sortColumnsFollowOrientation() {
		ActivityController<ListViewActivity> c = Robolectric.buildActivity(ListViewActivity.class,
				new Intent().putExtra("type", 1)).setup();
		// Rotates to landscape before using the county header. Sorting by county puts Ottawa
		// second.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		ListViewActivity a = c.get();
		a.findViewById(R.id.LIST_HEADER_COUNTY).performClick();
		assertEquals("Ottawa", row(a, 1));
		a.findViewById(R.id.LIST_HEADER_COUNT).performClick();
		// Rotating back to portrait keeps the count sort selected and applied.
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange();
		assertEquals("Toronto", row(a, 0));
		assertTrue(a.findViewById(R.id.LIST_HEADER_COUNT).isSelected());
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange();
		search(a, "peel");
		assertEquals("Search \"peel\": 1 entry", header2(a));

		// Building the adapter reorders the given list in place, putting B ahead of A.
		ArrayList<Object> rows = new ArrayList<Object>(Arrays.asList(new CityInfo("A", "10001", "", "NJ", 1),
				new CityInfo("B", "7030", "", "NY", 1)));
		new CameraListViewAdapter(1, 2, a, 1, true, rows);
		assertEquals("B", ((CityInfo) rows.get(0)).name);
		// An unknown prefix comes back unchanged as the state name.
		assertEquals("XX", StateInfo.getStateNameFromPrefix("XX"));
	}
}
