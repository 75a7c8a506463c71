package com.drarebex.tstclib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps for the tests: start from home, answer dialogs, pick context menu items. */
class TestUi {
	static Intent fromHome(int widget) {
		Activity home = Robolectric.buildActivity(CameraHomeActivity.class).setup().get();
		home.findViewById(widget).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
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
		v.getParent().showContextMenuForChild(v);
		AlertDialog d = dialog();
		ListAdapter a = d.getListView().getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i).toString().equals(title))
				shadowOf(d).clickOnItem(i);
		idle();
	}

	static View byText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = byText(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20))
			idle();
		assertTrue(done.getAsBoolean());
		idle();
	}
}
