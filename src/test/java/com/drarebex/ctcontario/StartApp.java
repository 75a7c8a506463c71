package com.drarebex.ctcontario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import camserver.CameraImageServer;

import com.drarebex.tstclib.CameraHomeActivity;

/**
 * The host's part, not a test: Robolectric creates the manifest's application and launches the
 * launcher Activity, with the stub camera server behind the JVM's proxy settings. It prints the
 * texts on the screen and saves a screenshot to target/screens/home.png.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		useCameraServer();
		Activity home = Robolectric.buildActivity(CameraHomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("== Screen: " + home.getClass().getSimpleName());
		printTexts(home.getWindow().getDecorView());
		if (dialog != null) {
			System.out.println("== Dialog");
			printTexts(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("== Toast: " + ShadowToast.getTextOfLatestToast());
		File file = screenshot(home, dialog, "home");
		System.out.println("== Screenshot: " + file.getAbsolutePath());
	}

	/** Starts the stub camera image server and points the JVM's HTTP proxy at it. */
	public static void useCameraServer() throws Exception {
		if (System.getProperty("http.proxyPort") == null) {
			int port = CameraImageServer.start(0).getAddress().getPort();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
	}

	static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}

	/** Draws the Activity, and the dialog over it, into target/screens/NAME.png. */
	public static File screenshot(Activity activity, Dialog dialog, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View d = dialog.getWindow().getDecorView();
			canvas.drawColor(Color.argb(128, 0, 0, 0));
			canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
