/*
 * Robolectric tests for favorite groups. They cover creating, renaming, deleting and opening
 * groups from the favorites list, how group ids are numbered, choosing and ordering a group's
 * cameras, and adding a camera to groups from a context menu. Each step goes through the
 * statically imported Screens helpers, which click, answer the newest dialog and run the main
 * looper. Results are checked on screen and through a new Settings built from the application,
 * which shows each change was stored and not only held in memory.
 */
package com.drarebex.tstclib;

import static com.drarebex.tstclib.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	/**
	 * Camera id of the item at list position i; the cast fails unless the list holds CameraInfo
	 * rows.
	 */
	static String cam(ListView lv, int i) {
		return ((CameraInfo) lv.getItemAtPosition(i)).getCctvid();
	}

	/**
	 * Name of the FavoriteInfo at row i of the favorites list.
	 */
	static String group(ListViewActivity a, int i) {
		return ((FavoriteInfo) ((ListView) a.findViewById(R.id.LIST_VIEW_CAMERAS)).getItemAtPosition(i)).name;
	}

	/**
	 * Child 0 is the first visible row, so the menu acts on whichever group currently sorts first.
	 */
	static void groupMenu(ListViewActivity a, String title) {
		menu(((ListView) a.findViewById(R.id.LIST_VIEW_CAMERAS)).getChildAt(0), title);
	}

	@Test
	public void favoritesGroups() {
		// Takes the intent the home favorites widget starts, so the list opens with the same
		// extras the app gives it.
		ActivityController<ListViewActivity> c = Robolectric.buildActivity(ListViewActivity.class, fromHome(R.id.HOME_WIDGET_FAV)).setup();
		ListViewActivity list = c.get();
		View add = byText(list.getWindow().getDecorView(), "Add a group");
		add.performClick();
		// An empty name must be refused: no editor is started.
		answer("");
		assertNull(shadowOf(list).getNextStartedActivity());
		add.performClick();
		answer("Bridges");
		// The first accepted group gets id UL1 and opens straight in the editor; "airport" becomes
		// UL2.
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(EditFavoriteActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("UL1", edit.getStringExtra("id"));
		add.performClick();
		answer("airport");
		// Pausing and resuming reloads the list, which then shows "airport" ahead of "Bridges";
		// clicking the name header reverses that order.
		c.pause().resume();
		idle();
		assertEquals("airport", group(list, 0));
		list.findViewById(R.id.LIST_HEADER_NAME).performClick();
		idle();
		assertEquals("Bridges", group(list, 0));

		groupMenu(list, "Rename");
		// Renaming to an empty name leaves the old name in place.
		answer("");
		assertEquals("Bridges", group(list, 0));
		groupMenu(list, "Rename");
		answer("Zoo");
		assertEquals("Zoo", group(list, 0));
		groupMenu(list, "Delete");
		// Confirming the delete removes Zoo (UL1) and leaves only UL2.
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, ((ListView) list.findViewById(R.id.LIST_VIEW_CAMERAS)).getCount());

		groupMenu(list, "Edit");
		assertEquals("UL2", shadowOf(list).getNextStartedActivity().getStringExtra("id"));
		ListView lv = list.findViewById(R.id.LIST_VIEW_CAMERAS);
		// A plain row click opens the grid for the group and passes its id.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent grid = shadowOf(list).getNextStartedActivity();
		assertEquals(GridViewActivity.class.getName(), grid.getComponent().getClassName());
		assertEquals("UL2", grid.getStringExtra("id"));
		// A new Settings reads back what was stored: one user group, UL2, still named "airport".
		Settings fresh = new Settings(RuntimeEnvironment.getApplication());
		assertEquals(1, fresh.getUserFavoritesOnly().size());
		assertEquals("airport", fresh.getFavorite("UL2").name);
	}

	@Test
	public void favoriteIdsReuseTheLowestFreeNumber() {
		Settings s = Util.getSettings();
		s.addFavorite("a");
		s.addFavorite("b");
		s.addFavorite("c");
		// Removal matches "ul2" against the stored "UL2", so ids compare without regard to case.
		// With UL1 and UL3 still taken, the next group gets the freed UL2, and the one after that
		// gets UL4.
		assertTrue(s.removeFavorite("ul2"));
		assertEquals("UL2", s.addFavorite("d"));
		assertEquals("UL4", s.addFavorite("e"));
	}

	@Test
	public void editGroup() throws Exception {
		String id = Util.getSettings().addFavorite("Trip");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), EditFavoriteActivity.class).putExtra("name", "Trip").putExtra("id", id);
		ActivityController<EditFavoriteActivity> c = Robolectric.buildActivity(EditFavoriteActivity.class, i).setup();
		EditFavoriteActivity e = c.get();
		ListView lv = e.findViewById(R.id.FAV_EDIT_LIST);
		TextView footer = e.findViewById(R.id.FOOTER_TITLE1);
		// Row 1 is toggled twice and ends unchecked, so only rows 0 and 2 join the group.
		for (int r : new int[] { 0, 1, 2, 1 })
			lv.getChildAt(r).findViewById(R.id.LIST_FAV_CHECK).performClick();
		String a = cam(lv, 0), b = cam(lv, 2);
		// The footer switch shows only the group's cameras, two here.
		e.findViewById(R.id.FOOTER_FAV_LL).performClick();
		await(() -> footer.getText().toString().equals("Group cameras: 2"));
		// Row 1 now holds b, so moving it up puts b first.
		menu(lv.getChildAt(1).findViewById(R.id.IMAGE_VIEW), "Move up");
		assertEquals(b, cam(lv, 0));
		// A search over all cameras for "on" keeps both group cameras and their new order.
		search(e, "on", true);
		await(() -> footer.getText().toString().equals("Group cameras: 2"));
		assertEquals(b, cam(lv, 0));
		e.findViewById(R.id.HEADER_SEARCH).performClick();
		AlertDialog d = dialog();
		((EditText) shadowOf(d).getView().findViewById(R.id.FAV_SEARCH_EDIT)).setText("toronto");
		click(d, AlertDialog.BUTTON_POSITIVE);
		await(() -> footer.getText().toString().equals("Group cameras: 1"));
		e.findViewById(R.id.FOOTER_ALL_LL).performClick();
		await(() -> footer.getText().toString().equals("All cameras: 4"));
		// The pause stores the group; the stored order b, a reflects the move.
		c.pause();
		assertEquals(Arrays.asList(b, a), new Settings(RuntimeEnvironment.getApplication()).getFavorite(id));
	}

	@Test
	public void addToFavoritesDialog() throws Exception {
		Settings s = Util.getSettings();
		String work = s.addFavorite("Work"), home = s.addFavorite("Home");
		CityListActivity list = Robolectric.buildActivity(CityListActivity.class, fromHome(R.id.HOME_WIDGET_ALL)).setup().get();
		ListView lv = list.findViewById(R.id.CITY_LIST);
		menu(lv.getChildAt(0).findViewById(R.id.IMAGE_VIEW), "Add to favorites");
		AlertDialog d = dialog();
		// The dialog's view is a list with one row per existing group.
		ListView groups = (ListView) shadowOf(d).getView();
		assertEquals(2, groups.getCount());
		// Row 1 is "Work", so the dialog lists "Home" before "Work".
		groups.getChildAt(1).findViewById(R.id.FAV_ADD_CHECK).performClick();
		click(d, AlertDialog.BUTTON_POSITIVE);
		Settings fresh = new Settings(RuntimeEnvironment.getApplication());
		assertEquals(Arrays.asList(cam(lv, 0)), fresh.getFavorite(work));
		assertTrue(fresh.getFavorite(home).isEmpty());
		menu(lv.getChildAt(0).findViewById(R.id.IMAGE_VIEW), "Add to favorites");
		// The neutral button asks for a new group name; afterwards the dialog opens again with
		// three groups.
		click(dialog(), AlertDialog.BUTTON_NEUTRAL);
		answer("Trips");
		assertEquals(3, ((ListView) shadowOf(dialog()).getView()).getCount());
	}
}
