/*
 * Launches the app's launcher activity under Robolectric with SchoolService answering on the port
 * of BASE_SERVICE_URL, then checks what the main screen loads, starts and offers. The service
 * starts before the activity is built because setting the activity up starts the upgrade check
 * that asks it for a version, and teardown stops the activity before the service. The tests pump
 * the main looper themselves, since background work posts its results there.
 */
package com.melvelio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.czinglbmobile.download.DownloadService;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.service.CzingMessageCenterService;
import com.talralix.edu.standin.SchoolService;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EleduMainActivityTest {

	private ActivityController<EleduMainActivity> controller;

	@Before
	public void startApp() throws Exception {
		SchoolService.start(new URL(UrlContants.BASE_SERVICE_URL).getPort());
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(EleduMainActivity.class, launch).setup();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		SchoolService.stop();
	}

	/** Runs the main looper until the upgrade task, on its own thread, has had a dialog or a toast shown. */
	private static void idleUntilShown(boolean toast) throws InterruptedException {
		// Polls at most 200 times with 25 ms pauses, about five seconds, idling the main looper
		// each time so posts from the other thread run; on timeout it just returns and the
		// following assertion fails.
		for (int i = 0; i < 200 && (toast ? ShadowToast.getLatestToast() : ShadowAlertDialog.getLatestAlertDialog()) == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void launcherLoadsIndexStartsDownloadsAndOffersTheUpgrade() throws Exception {
		EleduMainActivity activity = controller.get();
		// Setup publishes the activity in the static mCzingLBMobileMain field.
		assertSame(activity, EleduMainActivity.mCzingLBMobileMain);
		assertEquals("file:///android_asset/www/index.html", LoadedPage.url(activity));
		String page = LoadedPage.text(activity, LoadedPage.url(activity));
		// The page must define each JavaScript function that the activity calls through
		// javascript: URLs, as the second test shows.
		for (String called : new String[] { "updateDownloadState(", "downloadedToCallBack(", "receiveSubscribe(" }) {
			assertTrue(called, page.contains("function " + called));
		}
		List<String> started = new ArrayList<String>();
		// Drains every service start that Robolectric recorded during launch, in order.
		for (Intent i; (i = shadowOf(activity.getApplication()).getNextStartedService()) != null;) {
			started.add(i.getComponent().getClassName());
		}
		assertTrue(started.toString(), started.contains(CzingMessageCenterService.class.getName())); // by EleduApplication
		assertTrue(started.toString(), started.contains(DownloadService.class.getName()));

		// The stand-in offers version code 2; the app is 1.
		idleUntilShown(false);
		// The upgrade dialog shows the offered version's text in its update_content_tv view;
		// pressing the positive button starts the download.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("班级群聊支持语音消息", ((TextView) dialog.findViewById(R.id.update_content_tv)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntilShown(true);
		assertEquals("新版本下载完成", ShadowToast.getTextOfLatestToast());
		// After the download the progress dialog is left at 100 and dismissed, and the APK lands
		// in the app's private files directory.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		assertEquals(126, new File(activity.getFilesDir(), "mianyang_edu_parent.apk").length());
	}

	@Test
	public void downloadsAndSubscribeBroadcastReachThePage() {
		EleduMainActivity activity = controller.get();
		// Each call must show up as the web view's last loaded URL, with its arguments quoted as
		// JavaScript strings.
		activity.updateDownloadState("r1");
		assertEquals("javascript:updateDownloadState(\"r1\")", LoadedPage.url(activity));
		activity.downloadedToCallBack("r1", "0");
		assertEquals("javascript:downloadedToCallBack(\"r1\",\"0\")", LoadedPage.url(activity));
		activity.sendBroadcast(new Intent("com.talralix.edu.im.parent.action.subscribe").putExtra("content", "3"));
		// The subscribe receiver runs on the main looper, so the broadcast reaches the page only
		// after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:receiveSubscribe(\"3\")", LoadedPage.url(activity));
	}
}
