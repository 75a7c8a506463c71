/*
 * Robolectric tests of the settings screen and the Settings store. The first test changes seek
 * bars, spinners and check boxes on the screen, pauses the activity, and reads the values back
 * through a newly built Settings; it then checks that reset brings the store back to its starting
 * export. The second test clears a cache folder from the screen. The third sends favourites and
 * settings through their export strings and imports them again.
 */
package com.drarebex.tstclib;

import static com.drarebex.tstclib.Screens.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Builds a new Settings on the test application on each call, so assertions go through an
	 * instance separate from Util.getSettings().
	 */
	static Settings fresh() {
		return new Settings(RuntimeEnvironment.getApplication());
	}

	@Test
	public void controlsPersistAndResetToDefaults() {
		// Export taken before anything is touched; the last assertion expects reset to bring the
		// store back to exactly this string.
		String defaults = Util.getSettings().exportSettings();
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, fromHome(R.id.HOME_SETTINGS)).setup();
		SettingsActivity a = c.get();
		int[] bars = { R.id.GRID_PORT_COLS_SEEKBAR, R.id.GRID_LAND_COLS_SEEKBAR, R.id.MAP_SPAN_SEEKBAR };
		// Progress values are 2, 3 and 4, and the assertion below expects 3, 4 and 5 in the store,
		// one more than each progress.
		for (int i = 0; i < bars.length; i++)
			((SeekBar) a.findViewById(bars[i])).setProgress(i + 2);
		int[] spinners = { R.id.GRID_REFRESH_SPINNER, R.id.MAP_REFRESH_SPINNER, R.id.MAP_POS_REFRESH_SPINNER, R.id.SINGLE_REFRESH_SPINNER, R.id.CITY_REFRESH_SPINNER };
		// Selects positions 0, 3, 4, 5 and 6. The store later holds 0, 30, 60, 300 and 600 for
		// them, and the reopened screen must show the same positions.
		for (int i = 0; i < spinners.length; i++)
			((Spinner) a.findViewById(spinners[i])).setSelection(i == 0 ? 0 : i + 2);
		for (int id : new int[] { R.id.GRID_SHOW_TEXT_CHECK, R.id.GRID_TAP_SINGLE, R.id.MAP_SHOW_NAV_CHECK, R.id.SINGLE_SHOW_NAV_CHECK,
				R.id.EDIT_SHOW_NAV_CHECK, R.id.CITY_TAP_SINGLE, R.id.SETTINGS_SHOW_NAV_CHECK, R.id.MAP_SHOW_TEXT_CHECK, R.id.MAP_SHOW_IMAGE_CHECK })
			a.findViewById(id).performClick();
		for (int id : new int[] { R.id.GRID_SHOW_NAV_CHECK, R.id.SINGLE_SHOW_TEXT_CHECK, R.id.CITY_LIST_SHOW_NAV_CHECK, R.id.EDIT_TAP_SINGLE, R.id.EDIT_TAP_MAP }) {
			a.findViewById(id).performClick();
			a.findViewById(id).performClick();
		}
		idle();
		assertTrue(((CheckBox) a.findViewById(R.id.MAP_SHOW_TEXT_CHECK)).isChecked());
		// Pausing comes before reading through fresh(); the assertion relies on the values being
		// stored by then.
		c.pause();
		Settings s = fresh();
		// Expected values follow the getter order: two cell counts and the span, five refresh
		// times, then the show, nav and tap-action getters.
		assertEquals(Arrays.asList(3, 4, 5, 0, 30, 60, 300, 600, false, true, 2, false, true, false, false, 1, true, 2, false, true, false),
				Arrays.asList(s.getGridPortHorzCells(), s.getGridLandHorzCells(), s.getMapLocationSpan(), s.getGridRefreshTime(),
						s.getMapBalloonRefreshTime(), s.getMapPosRefreshTime(), s.getSingleRefreshTime(), s.getCityRefreshTime(),
						s.getGridShowText(), s.getGridShowNav(), s.getGridTapAction(), s.getMapShowNav(), s.getSingleShowText(),
						s.getSingleShowNav(), s.getEditShowNav(), s.getEditTapAction(), s.getCityShowNav(), s.getCityTapAction(),
						s.getSettingsShowNav(), s.getMapShowText(), s.getMapShowImage()));

		// A screen built from scratch must show the stored spinner positions, not the starting
		// ones.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, fromHome(R.id.HOME_SETTINGS)).setup().get();
		for (int i = 0; i < spinners.length; i++)
			assertEquals(i == 0 ? 0 : i + 2, ((Spinner) again.findViewById(spinners[i])).getSelectedItemPosition());
		// Changed directly in the store just before reset, so a reset that missed this value would
		// leave the final export different from the defaults.
		Util.getSettings().setMapShowText(false);
		byText(again.getWindow().getDecorView(), "Reset to defaults").performClick();
		idle();
		// The span seek bar is back at progress 1, so reset updates the controls as well as the
		// store.
		assertEquals(1, ((SeekBar) again.findViewById(R.id.MAP_SPAN_SEEKBAR)).getProgress());
		assertEquals(defaults, fresh().exportSettings());
	}

	@Test
	public void clearImageCacheDeletesCameraPictures() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.drarebex.ctcontario/cache");
		File pic = new File(dir, "cctvidtor01.jpg");
		// createNewFile must return true, so the file must not exist beforehand and its folder
		// must already exist.
		assertTrue(pic.createNewFile());
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, fromHome(R.id.HOME_SETTINGS)).setup().get();
		byText(a.getWindow().getDecorView(), "Clear the image cache").performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The clear does not finish within the click, so the test waits until the picture is gone
		// and the progress dialog has closed.
		await(() -> !pic.exists() && !progress.isShowing());
		assertTrue(new File(dir, ".nomedia").exists());
	}

	@Test
	public void favoritesAndSettingsExportImportRoundTrip() throws Exception {
		Settings s = Util.getSettings();
		// The name holds &, <, >, a double quote and a single quote, so the export must turn each
		// into an entity.
		String name = "A&B <\"x\"> 'y'";
		String id = s.addFavorite(name);
		// tor02 is added before tor01, so the later check proves the list order is kept rather
		// than sorted.
		s.getFavorite(id).addAll(Arrays.asList("tor02", "tor01"));
		s.setGridPortHorzCells(4);
		s.setMapEarth(true);
		// Nine decimals, compared below with zero tolerance, so the exported latitude must keep
		// the full value.
		s.setMapLastKnownLat(43.123456789);
		String favXml = s.exportFavorites(), setXml = s.exportSettings();
		assertTrue(favXml.contains("name=\"A&amp;B &lt;&quot;x&quot;&gt; &apos;y&apos;\""));
		// Both the favourite and the settings are cleared before import, so the checks below pass
		// only if the import brings them back.
		s.removeFavorite(id);
		s.resetToDefault();
		s.importFavorites(favXml);
		s.importSettings(setXml);
		Settings f = fresh();
		assertEquals(name, f.getFavorite(id).name);
		assertEquals(Arrays.asList("tor02", "tor01"), f.getFavorite(id));
		assertEquals(4, f.getGridPortHorzCells());
		assertTrue(f.getMapEarth());
		assertEquals(43.123456789, f.getMapLastKnownLat(), 0);
	}
}
