/*
 * Runs the manifest's launcher activity against whatever web service listens on the configured
 * port, starting SchoolService only when none does and stopping only the one it started. It prints
 * whether an XMPP server listens on 5222, pumps the main looper for about two seconds so the
 * upgrade check can answer, then prints the view tree and draws the screen, plus any dialog still
 * showing, into one PNG.
 */
package com.melvelio.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.standin.SchoolService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app from the manifest's launcher under Robolectric, prints what the screen holds and
 * saves a screenshot to target/launch.png. Not a test (surefire's default includes skip it): run it with
 * servers/prosody.sh start; mvn -q -B -o test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		int port = new URL(UrlContants.BASE_SERVICE_URL).getPort();
		boolean standIn = !listens(port);
		if (standIn) {
			SchoolService.start(port);
		}
		System.out.println("XMPP 127.0.0.1:5222 " + (listens(5222) ? "listens" : "is not running") + "; web service "
				+ UrlContants.BASE_SERVICE_URL + (standIn ? " (stand-in started here)" : " listens"));
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("Launcher: " + launch.getComponent().getClassName());
		// The activity class is loaded by name from the launch intent, so the run follows whatever
		// the manifest marks as launcher.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		for (int i = 0; i < 40; i++) { // the upgrade check answers on its own thread
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		View screen = activity.getWindow().getDecorView();
		System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
		print(screen, "  ");
		// The bitmap takes the decor view's laid-out size, so setup must have laid the window out
		// for the size to be non-zero.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View top = dialog.getWindow().getDecorView();
			System.out.println("Dialog on top:");
			print(top, "  ");
			// Translating by half the size difference centres the dialog: a 480-pixel-wide screen
			// and a 400-pixel dialog shift it 40 pixels right.
			canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		// The build.dir system property chooses the folder, with target as the default.
		File png = new File(System.getProperty("build.dir", "target"), "launch.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
		if (standIn) {
			SchoolService.stop();
		}
	}

	private static boolean listens(int port) {
		try {
			new Socket("127.0.0.1", port).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		// Ids with a non-zero top byte, such as 0x7f0a0012, are resource ids and print by entry
		// name; smaller ids such as the web view's 100 print as numbers.
		if (view.getId() > 0) {
			line += " #" + ((view.getId() >>> 24) != 0 ? view.getResources().getResourceEntryName(view.getId()) : view.getId());
		}
		if (view instanceof WebView) {
			line += " url=" + shadowOf((WebView) view).getLastLoadedUrl();
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		// (hidden) marks views that are not shown because they or an ancestor are not visible.
		System.out.println(line + " " + view.getWidth() + "x" + view.getHeight() + (view.isShown() ? "" : " (hidden)"));
		// Children of a group that is itself not visible are skipped, so a hidden subtree prints
		// only its root.
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
