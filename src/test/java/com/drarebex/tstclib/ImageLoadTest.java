/*
 * Checks that a list picture is downloaded into the cache and shown, then downloaded again. The
 * first reload comes from the 30-second refresh timer; the second comes from a double tap. Each
 * reload is proven by deleting the cached file first, because Screens.shows is false while the
 * file is missing.
 */
package com.drarebex.tstclib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadTest {
	@Test
	public void pictureIsDownloadedCachedShownAndLoadedAgainOnTimerAndDoubleTap() throws Exception {
		Activity home = Screens.home();
		Util.getSettings().setCityRefreshTime(30);
		ListView lv = (ListView) Screens.open(home, R.id.HOME_WIDGET_ALL, CityListActivity.class).get().findViewById(R.id.CITY_LIST);
		Screens.await(() -> lv.getChildCount() > 0);
		// A cell of -1 searches the whole row for the image view.
		ImageView iv = Screens.image(lv, 0, -1);
		Screens.await(() -> Screens.shows(iv));
		File f = Screens.cached(((TrafficImageView) iv).getCameraInfo().getCctvid());
		f.delete();
		// Moves the main looper 30 seconds ahead, one refresh period, so the timer fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		Screens.await(() -> Screens.shows(iv));
		f.delete();
		Screens.tap(iv, 2);
		Screens.await(() -> Screens.shows(iv));
	}
}
