/*
 * Robolectric tests of the home screen of the Ontario build. The first test checks what the
 * application start sets up and waits for the cameras map overlay. It then checks which home
 * widgets show and that a dialog but no toast appears. Finally it turns off the network and checks
 * that a second home screen shows the no-internet toast and no dialog. The second test clicks each
 * menu item and checks the intent it starts, unwrapping the share and feedback choosers.
 */
package com.drarebex.ctcontario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.drarebex.tstclib.CameraHomeActivity;
import com.drarebex.tstclib.R;
import com.drarebex.tstclib.SettingsActivity;
import com.drarebex.tstclib.TrafficCamerasApplication;
import com.drarebex.tstclib.Util;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private Activity home() {
		return Robolectric.buildActivity(CameraHomeActivity.class).setup().get();
	}

	@Test
	public void startShowsCityHomeWarningOnceAndNoNetworkToast() throws Exception {
		// Util.theApp is the application Robolectric created from the manifest, so this proves the
		// Ontario subclass is in use.
		assertTrue(Util.theApp instanceof OntarioTrafficCamerasApplication);
		assertEquals(4, TrafficCamerasApplication.getCameraManager().getCities().size());
		assertNotNull(TrafficCamerasApplication.getSettings());
		assertNotNull(TrafficCamerasApplication.getImageCacheManager());
		// The overlay is built off the main thread and finishes through the main looper, so the
		// looper is idled repeatedly until it is done or 5000 ms of wall time pass.
		long end = System.currentTimeMillis() + 5000;
		while (!Util.isDoneCreatingCamerasMapOvelays() && System.currentTimeMillis() < end)
			shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(Util.molcameras.getCamerasOverlay());

		Activity a = home();
		for (int id : new int[] { R.id.HOME_WIDGET_ALL, R.id.HOME_WIDGET_GRID, R.id.HOME_WIDGET_FAV,
				R.id.HOME_WIDGET_MAP, R.id.HOME_HELP, R.id.HOME_SETTINGS })
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		// The city widget is absent from this layout, so findViewById returns null.
		assertNull(a.findViewById(R.id.HOME_WIDGET_CITY));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Clearing the recorded dialog makes the assertNull below refer only to the second home
		// screen.
		ShadowAlertDialog.reset();
		// A null active network makes the app see no connection.
		shadowOf(Util.theApp.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		home();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(a.getString(R.string.home_no_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuStartsSettingsHelpShareAndFeedback() {
		Activity a = home();
		shadowOf(a).clickMenuItem(R.id.MENU_SETTINGS);
		// getNextStartedActivity removes the intent it returns, so each menu click is matched with
		// its own intent in order.
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		shadowOf(a).clickMenuItem(R.id.MENU_HELP);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://help.example/city/", i.getDataString());
		shadowOf(a).clickMenuItem(R.id.MENU_SHARE);
		Intent share = chooserTarget(a);
		assertEquals(a.getString(R.string.menu_share_text_city), share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(a.getString(R.string.menu_share_text_city_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
		shadowOf(a).clickMenuItem(R.id.MENU_FEEDBACK);
		Intent mail = chooserTarget(a);
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The mail body carries the version name, version code and package of this build.
		assertEquals("Traffic Cameras: name=1.0 code=1 package=com.drarebex.ctcontario", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Checks that the started intent is a chooser and returns the intent wrapped in it.
	 */
	private static Intent chooserTarget(Activity a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
