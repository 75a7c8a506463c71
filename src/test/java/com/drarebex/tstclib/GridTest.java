/*
 * Checks the picture grid in landscape, laid out with the configured number of cells per row,
 * using the camera server. With 3 cells per row, the 9 cameras form 3 rows. The test also checks
 * the header counts, the long-press menu, opening the map with a tap, and a search over all
 * cameras that shrinks the grid.
 */
package com.drarebex.tstclib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridTest {
	@Test
	@Config(qualifiers = "land")
	public void gridShowsPicturesInColumnsOfSettings() throws Exception {
		Activity home = Screens.home();
		// The setting is changed after home exists but before the grid opens, so the grid reads 3
		// columns.
		Util.getSettings().setGridLandHorzCells(3);
		GridViewActivity g = Screens.open(home, R.id.HOME_WIDGET_GRID, GridViewActivity.class).get();
		ListView lv = (ListView) g.findViewById(R.id.GRID_LIST_VIEW);
		// Waits until every cell of the first row shows its cached picture.
		Screens.await(() -> lv.getChildCount() > 0 && Screens.shows(Screens.image(lv, 0, 0)) && Screens.shows(Screens.image(lv, 0, 1))
				&& Screens.shows(Screens.image(lv, 0, 2)));
		assertEquals(3, lv.getCount());
		assertEquals(3, ((ViewGroup) lv.getChildAt(0)).getChildCount());
		assertEquals("All cameras (9)", Screens.text(g, R.id.HEADER_TITLE1));
		assertEquals("9 cameras", Screens.text(g, R.id.HEADER_TITLE2));
		// Cells fill row by row, so camera 2 is row 0, cell 2.
		CameraInfo ci = Util.getCameraManager().getAllCameras().get(2);
		assertEquals(ci.getName(), ((TextView) ((ViewGroup) lv.getChildAt(0)).getChildAt(2).findViewById(R.id.IMAGE_TITLE)).getText().toString());

		// Item 2 of the long-press menu starts an activity that carries this camera's id.
		Screens.longPressMenu(Screens.image(lv, 0, 2), 2);
		assertEquals(ci.getCctvid(), shadowOf(g).getNextStartedActivity().getStringExtra("cctvid"));
		assertEquals(9, Util.getCameraMapContextList().size());
		// A single tap on a grid cell opens the map centred on that camera.
		Screens.tap(Screens.image(lv, 0, 2), 1);
		Intent map = shadowOf(g).getNextStartedActivity();
		assertEquals(CameraMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(ci.getCctvid(), map.getStringExtra("cctvid"));

		Screens.search(g, "401", true);
		// The 3 matching cameras fit in a single row of 3.
		Screens.await(() -> "Search \"401\": 3 cameras".equals(Screens.text(g, R.id.HEADER_TITLE2)));
		assertEquals(1, lv.getCount());
	}
}
