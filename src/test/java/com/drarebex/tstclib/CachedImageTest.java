/*
 * Robolectric tests of the single camera view and of the cached-picture rules. silentServer
 * accepts a connection but never answers, so the one LoadImageTask worker blocks on it. The first
 * test uses that block to queue loads behind it, pauses the list and checks that none of them ran.
 * The second sends a reload to the silent server and checks that the failed load leaves the cached
 * file and picture alone. The third opens the single view of a cached camera and checks its
 * refresh, its context menu and its tap.
 */
package com.drarebex.tstclib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The single camera view and the rules a cached picture rests on; they hold whatever cameras earlier tests here added. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CachedImageTest {
	/**
	 * Port 0 takes any free loopback port. With the 10 s accept timeout, a load that never
	 * connects makes accept throw instead of hanging the test.
	 */
	private static ServerSocket silentServer() throws Exception {
		ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		ss.setSoTimeout(10000);
		return ss;
	}

	@Test
	public void pausingScreenDropsQueuedLoads() throws Exception {
		Activity home = Screens.home();
		try (ServerSocket ss = silentServer()) {
			// A forced request skips the duplicate check. With null view and progress bar, its
			// completion changes nothing on screen.
			LoadImageTask.addRequest(new LoadImageTaskParams(home, null, TrafficImageView.LOAD_FORCED, null, 0, "hold",
					"http://127.0.0.1:" + ss.getLocalPort() + "/"));
			// accept returns once the worker has connected, so the worker is now blocked waiting
			// for a response.
			Socket held = ss.accept();
			// Emptying the cache directory means any file found later was written after this
			// point.
			for (File f : Screens.cached("x").getParentFile().listFiles())
				f.delete();
			// The list queues picture loads for its cameras behind the held request.
			ActivityController<CityListActivity> c = Screens.open(home, R.id.HOME_WIDGET_ALL, CityListActivity.class);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(((ListView) c.get().findViewById(R.id.CITY_LIST)).getChildCount() > 0);
			c.pause();
			// Closing the socket ends the held load with an error and frees the worker.
			held.close();
			ss.close();
		}
		// The queue is FIFO with one worker, so once this file exists every earlier request has
		// run or been dropped; the absent camera files then show that the pause dropped them.
		LoadImageTask.addRequest(new LoadImageTaskParams(home, null, TrafficImageView.LOAD_FORCED, null, 0, "last",
				"http://cameras.example/last.jpg"));
		Screens.await(() -> Screens.cached("last").exists());
		for (CameraInfo ci : Util.getCameraManager().getAllCameras())
			assertFalse(Screens.cached(ci.getCctvid()).exists());
	}

	@Test
	public void failedDownloadKeepsCachedPictureAndHidesProgress() throws Exception {
		Activity home = Screens.home();
		Util.getSettings().setCityRefreshTime(0);
		Bitmap pic = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		// Every camera gets the same 100 px wide picture, so the width check at the end can tell
		// it from a downloaded one.
		for (CameraInfo ci : Util.getCameraManager().getAllCameras())
			Util.getImageCacheManager().saveCacheImage(pic, ci.getCctvid());
		// Reads this process's open descriptors through /proc to check that saving the pictures
		// left no file starting with "cctvid" open.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalFile().getName().startsWith("cctvid"));
		ListView lv = (ListView) Screens.open(home, R.id.HOME_WIDGET_ALL, CityListActivity.class).get().findViewById(R.id.CITY_LIST);
		Screens.await(() -> lv.getChildCount() > 0);
		ImageView iv = Screens.image(lv, 0, -1);
		View pb = lv.getChildAt(0).findViewById(R.id.IMAGE_VIEW_PROGRESS);
		File f = Screens.cached(((TrafficImageView) iv).getCameraInfo().getCctvid());
		byte[] before = Files.readAllBytes(f.toPath());
		// The old proxy port is restored in the finally block so later loads reach the camera
		// server again.
		String port = System.getProperty("http.proxyPort");
		try (ServerSocket ss = silentServer()) {
			System.setProperty("http.proxyPort", String.valueOf(ss.getLocalPort()));
			// Choice 3 of the long-press menu starts a load that connects to the silent server,
			// which accept below waits for.
			Screens.longPressMenu(iv, 3);
			Socket held = ss.accept();
			Screens.await(() -> pb.getVisibility() == View.VISIBLE);
			// Closing makes the load throw. load then posts with a null bitmap, which hides the
			// progress bar and returns before any update.
			held.close();
			ss.close();
			Screens.await(() -> pb.getVisibility() == View.INVISIBLE);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// saveCacheImage runs only on a decoded bitmap, so the file keeps its bytes.
		assertArrayEquals(before, Files.readAllBytes(f.toPath()));
		assertTrue(Screens.shows(iv));
		assertEquals(100, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void showInfoOpensSingleViewOfCachedPicture() throws Exception {
		Activity home = Screens.home();
		ActivityController<CityListActivity> c = Screens.open(home, R.id.HOME_WIDGET_ALL, CityListActivity.class);
		ListView lv = (ListView) c.get().findViewById(R.id.CITY_LIST);
		Screens.await(() -> lv.getChildCount() > 0);
		File pic = Screens.cached(((TrafficImageView) Screens.image(lv, 0, -1)).getCameraInfo().getCctvid());
		Screens.await(() -> pic.exists());
		Screens.longPressMenu(Screens.image(lv, 0, -1), 2);
		File copy = new File(pic.getParent(), "sivimage.jpg");
		// Stores the save time so the await can tell a newer save of the same file.
		long loaded = pic.lastModified();
		// As the first test shows, pausing drops the list's queued loads before the single view
		// opens.
		c.pause();
		SingleImageViewActivity s = Screens.open(c.get(), 0, SingleImageViewActivity.class).get();
		CameraInfo ci = s.getCameraInfo();
		WebView wv = (WebView) s.findViewById(R.id.WEB_VIEW);
		assertEquals("file:///android_asset/wvload.htm", shadowOf(wv).getLastLoadedUrl());
		// Waits until the picture has been saved again and its copy matches it byte for byte.
		Screens.await(() -> pic.lastModified() > loaded && Arrays.equals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(copy.toPath())));
		// The title must be the camera name, a newline, then "Last update:" followed by a
		// two-digit month/day, a four-digit year, a time and AM or PM.
		assertTrue(Screens.text(s, R.id.IMAGE_TITLE).matches(ci.getName() + "\nLast update: \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M"));

		copy.delete();
		// Advancing the main looper clock by the single refresh time lets a scheduled refresh run,
		// which writes the copy again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Util.getSettings().getSingleRefreshTime()));
		Screens.await(() -> copy.exists());
		copy.delete();
		wv.showContextMenu();
		Screens.pick(2);
		Screens.await(() -> copy.exists());
		Screens.tap(wv, 1);
		// A tap on the web view starts an activity that carries the camera's cctvid.
		assertEquals(ci.getCctvid(), shadowOf(s).getNextStartedActivity().getStringExtra("cctvid"));
	}
}
