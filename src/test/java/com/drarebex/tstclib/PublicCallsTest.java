/*
 * Tests for what the app shares outward and for event parsing. Sharing goes through a chooser,
 * whose wrapped send intent is unwrapped and checked for the exported favorites XML and for an
 * event's text. Parsing feeds an event list mixing class spellings and start/end values, then
 * checks how many events land in each category.
 */
package com.drarebex.tstclib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Xml;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
	/**
	 * Takes the newest started intent, asserts it is a chooser and returns the intent it wraps.
	 */
	static Intent shared(Activity a) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void sharesFavoritesXmlAndEventText() {
		Activity home = Robolectric.buildActivity(CameraHomeActivity.class).setup().get();
		// Adds a group, then puts one camera id straight into the list returned for it, so the
		// export contains that camera.
		Util.getSettings().getFavorite(Util.getSettings().addFavorite("Work")).add("tor01");
		Util.exportFavorites(home);
		Intent send = shared(home);
		assertEquals("text/xml", send.getType());
		assertEquals("<favorites version=\"1.0\">\n<favorite name=\"Work\" id=\"UL1\">\n<camera_info cctvid=\"tor01\"/>\n</favorite>\n</favorites>\n",
				send.getStringExtra(Intent.EXTRA_TEXT));
		Util.shareEventSnapshot(home, "Crash on Hwy 401");
		assertEquals("Traffic event:\nCrash on Hwy 401\nShared from Ontario Traffic Cameras.", shared(home).getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Builds one event element; the literal "NULL" stands for a missing date.
	 */
	static String event(String cls, String start, String end) {
		return "<event><EVENT_CLASS>" + cls + "</EVENT_CLASS><START_DATE>" + start + "</START_DATE><END_DATE>" + end + "</END_DATE></event>";
	}

	@Test
	public void parseEventsSortsByClassAndSkipsInactive() throws Exception {
		// One value has a time of day and one is date only, so both formats go through the parser.
		String past = "01/01/2000 8:00:00 AM", future = "12/31/2099";
		XmlPullParser xpp = Xml.newPullParser();
		xpp.setInput(new StringReader("<events>" + event("Incident", "NULL", "NULL") + event("transit incident", past, future)
				+ event("Weather", "NULL", "NULL") + event("active construction", past, "12/31/2099 11:00:00 PM")
				+ event("special event", "01/01/2000", "NULL") + event("construction", "01/01/2099 8:00:00 AM", "NULL")
				+ event("incident", "NULL", past) + event("special event", "NULL", "01/01/2000") + "</events>"));
		CameraManager cm = Util.getCameraManager();
		cm.parseEvents(xpp);
		// The counts show that classes are matched regardless of case. In the two construction
		// events, only one counts: the one whose start is still ahead is dropped. Of the two
		// special events, the one with an end already past is dropped.
		assertEquals(3, cm.getEventsIncident().size());
		assertEquals(1, cm.getEventsConstruction().size());
		assertEquals(1, cm.getEventsSpecial().size());
	}
}
