/*
 * Shared steps of the tests: opening screens, touching views, answering dialogs and waiting. Most
 * steps run the main looper so posted work finishes before the caller asserts. Dialogs are found
 * as the newest one Robolectric recorded, so each step assumes the dialog it wants was opened
 * last.
 */
package com.drarebex.tstclib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.drarebex.ctcontario.StartApp;

/** Shared steps of the tests: open screens as the app does, touch, answer dialogs, wait. */
final class Screens {
	static Activity home() throws Exception {
		// Switches StartApp to the camera server before home is built.
		StartApp.useCameraServer();
		return Robolectric.buildActivity(CameraHomeActivity.class).setup().get();
	}

	static <T extends Activity> ActivityController<T> open(Activity from, int widget, Class<T> c) {
		// With widget 0 nothing is clicked, and the last intent `from` already started is used; if
		// there is none, the activity is built from a null intent.
		if (widget != 0)
			from.findViewById(widget).performClick();
		return Robolectric.buildActivity(c, shadowOf(from).getNextStartedActivity()).setup();
	}

	static Intent fromHome(int widget) {
		// Builds a new home screen on each call, only to capture the intent the widget starts.
		Activity home = Robolectric.buildActivity(CameraHomeActivity.class).setup().get();
		home.findViewById(widget).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		// Runs the looper first, so a dialog shown by posted work exists before it is fetched.
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idle();
	}

	static void answer(String text) {
		AlertDialog d = dialog();
		((EditText) shadowOf(d).getView()).setText(text);
		click(d, AlertDialog.BUTTON_POSITIVE);
	}

	/** Long-presses v and picks the context menu item with this title. */
	static void menu(View v, String title) {
		// Every item whose title matches is clicked; if none matches, nothing is clicked.
		v.getParent().showContextMenuForChild(v);
		AlertDialog d = dialog();
		ListAdapter a = d.getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i).toString().equals(title))
				shadowOf(d).clickOnItem(i);
		idle();
	}

	static View byText(View v, String text) {
		// Depth-first search that returns the first TextView whose text equals the string;
		// contentEquals compares against any CharSequence.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = byText(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}


	interface Check {
		boolean done() throws Exception;
	}

	static void await(Check c) throws Exception {
		// Polls every 20 ms for up to 10 seconds. Sleeping lets background threads run, and
		// running the looper delivers what they post. The final assert makes a timeout fail the
		// test.
		long end = System.currentTimeMillis() + 10000;
		while (!c.done() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(c.done());
		idle();
	}

	static File cached(String cctvid) {
		return new File(ImageCacheManager.getImagePath(cctvid));
	}

	/** The view shows the picture cached for its camera. */
	static boolean shows(ImageView iv) throws IOException {
		File f = cached(((TrafficImageView) iv).getCameraInfo().getCctvid());
		// False while the cached file is missing or the view has no bitmap yet; otherwise the
		// pixels are compared with the decoded file.
		if (!f.exists() || !(iv.getDrawable() instanceof BitmapDrawable))
			return false;
		byte[] b = Files.readAllBytes(f.toPath());
		return ((BitmapDrawable) iv.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeByteArray(b, 0, b.length));
	}

	/** Taps once or twice (a double tap), then waits out the double-tap time. */
	static void tap(View v, int taps) {
		long t = SystemClock.uptimeMillis();
		// Taps start 100 ms apart and each lasts 50 ms; for two taps, downs fall at t and t+100
		// and ups at t+50 and t+150.
		for (int i = 0; i < taps; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_DOWN, 5, 5, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		}
		// The 400 ms wait lets the single-tap confirmation or double-tap timeout fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** Long-presses the view and picks item of the context menu it opens. */
	static void longPressMenu(View v, int item) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Holding down for 1000 ms of looper time lets the long press trigger before the release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		pick(item);
	}

	static void pick(int item) {
		// The newest dialog must be an AlertDialog; item is a position in its list.
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ImageView image(ListView lv, int row, int cell) {
		ViewGroup r = (ViewGroup) lv.getChildAt(row);
		// A negative cell searches the whole row instead of one child.
		return (ImageView) (cell < 0 ? r : r.getChildAt(cell)).findViewById(R.id.IMAGE_VIEW);
	}

	static void search(Activity a, String words, boolean all) {
		a.findViewById(R.id.HEADER_SEARCH).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.FAV_SEARCH_EDIT)).setText(words);
		((CheckBox) d.findViewById(R.id.FAV_SEARCH_CHECK)).setChecked(all);
		// Nothing waits here; callers await the result.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
