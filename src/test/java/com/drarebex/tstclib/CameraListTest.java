/*
 * One Robolectric test of the all-cameras list, run on a screen tall enough to lay out all nine
 * rows at once. It waits until every row shows a picture, saves a screenshot, and checks the row
 * titles and header texts. It then checks the share intent of the first camera against its cached
 * file. It checks what a tap starts under each tap setting, and how all-word and any-word searches
 * narrow the list.
 */
package com.drarebex.tstclib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.drarebex.ctcontario.StartApp;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraListTest {
	/**
	 * The 1100 dp height lets the ListView create all nine rows as children; getChildAt for
	 * indexes up to 8 depends on it.
	 */
	@Test
	@Config(qualifiers = "h1100dp")
	public void allCamerasListShowsPicturesSearchesAndShares() throws Exception {
		Activity home = Screens.home();
		CityListActivity a = Screens.open(home, R.id.HOME_WIDGET_ALL, CityListActivity.class).get();
		ListView lv = (ListView) a.findViewById(R.id.CITY_LIST);
		ArrayList<CameraInfo> cams = Util.getCameraManager().getAllCameras();
		assertEquals(9, cams.size());
		// Waits until nine rows exist and each of them shows a picture.
		Screens.await(() -> {
			for (int i = 0; i < lv.getChildCount(); i++)
				if (!Screens.shows(Screens.image(lv, i, -1)))
					return false;
			return lv.getChildCount() == 9;
		});
		StartApp.screenshot(a, null, "all_cameras");
		// Each row title is the camera name and its city joined by ", ".
		for (int i = 0; i < 9; i++)
			assertEquals(cams.get(i).getName() + ", " + cams.get(i).getUSCity(),
					((TextView) lv.getChildAt(i).findViewById(R.id.IMAGE_TITLE)).getText().toString());
		assertEquals("All cameras (9)", Screens.text(a, R.id.HEADER_TITLE1));
		assertEquals("9 cameras", Screens.text(a, R.id.HEADER_TITLE2));

		CameraInfo ci = cams.get(0);
		// Choice 4 of the long-press menu starts a chooser whose wrapped intent streams a file,
		// and that file must equal the camera's cached picture.
		Screens.longPressMenu(Screens.image(lv, 0, -1), 4);
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		File sent = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertArrayEquals(Files.readAllBytes(Screens.cached(ci.getCctvid()).toPath()), Files.readAllBytes(sent.toPath()));
		assertEquals(a.getString(R.string.share_text_city, ci.getName(), ci.getUSCity(),
				Util.getImageCacheManager().getLastUpdate(ci.getCctvid())), share.getStringExtra(Intent.EXTRA_TEXT));

		// With the default tap setting, a tap opens the camera map; after switching to TAP_SINGLE,
		// the same tap starts an activity with the camera's cctvid.
		Screens.tap(Screens.image(lv, 0, -1), 1);
		assertEquals(CameraMapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Util.getSettings().setCityTapAction(Settings.TAP_SINGLE);
		Screens.tap(Screens.image(lv, 0, -1), 1);
		assertEquals(ci.getCctvid(), shadowOf(a).getNextStartedActivity().getStringExtra("cctvid"));

		// true asks for all words: 3 cameras match both words, while any word (false) matches 6,
		// and "zzz" matches none and shows a toast.
		Screens.search(a, "hwy 401", true);
		Screens.await(() -> lv.getCount() == 3);
		assertEquals("Search \"hwy 401\": 3 cameras", Screens.text(a, R.id.HEADER_TITLE2));
		Screens.search(a, "hwy 401", false);
		Screens.await(() -> lv.getCount() == 6);
		Screens.search(a, "zzz", true);
		Screens.await(() -> lv.getCount() == 0);
		assertEquals("Nothing found", ShadowToast.getTextOfLatestToast());
	}
}
