/*
 * Builds each Cordova activity of the app under Robolectric and checks the page its web view (id
 * 100) loads and the javascript: calls the activity makes into it. Robolectric renders no page, so
 * page contents are read from the assets and page events are fired by hand.
 */
package com.melvelio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Cordova screens of com.melvelio.mobile and the pages that they load. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	/**
	 * All start pages live under the www folder of the app's assets.
	 */
	private static final String WWW = "file:///android_asset/www/";

	@Test
	public void cordovaAppShowsTheConfiguredStartPage() throws Exception {
		CordovaApp app = Robolectric.buildActivity(CordovaApp.class).setup().get();
		assertEquals(WWW + "index.html", LoadedPage.url(app));
	}

	@Test
	public void videoPlaysItsPosterAndSourceOnceThePageIsLoadedAndStopsWithTheScreen() throws Exception {
		// The apostrophe in the source checks that the activity escapes quotes before placing the
		// URLs in single-quoted JavaScript.
		Intent intent = new Intent().putExtra("poster", "http://127.0.0.1/p.png").putExtra("source", "http://127.0.0.1/it's.mp4");
		ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
		WebView web = (WebView) controller.get().findViewById(100);
		String url = LoadedPage.url(controller.get());
		assertEquals(WWW + "html/video/video.html", url);
		String page = LoadedPage.text(controller.get(), url);
		assertTrue(page.contains("function setVideo(") && page.contains("function stopPlay(") && page.contains("videoActivity.setVideo()"));

		// onPageFinished is called through the shadow's client because no real page load fires it;
		// only then does the activity pass poster and source to setVideo.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertEquals("javascript:setVideo('http://127.0.0.1/p.png','http://127.0.0.1/it\\'s.mp4')", LoadedPage.url(controller.get()));
		// Pausing and stopping the screen must halt playback through stopPlay.
		controller.pause().stop();
		assertEquals("javascript:stopPlay()", LoadedPage.url(controller.get()));
	}

	@Test
	public void openCameraOpensThePageOfEachAction() throws Exception {
		String[] pages = { "pushNoticeDetail.html", "html/personal_space/snsMobileBroadcast.html",
				"html/personal_center/editData.html", "html/homework/takeHomeWork.html",
				"html/class_space/classTwitterBroadcast.html?classId=3001", "html/class_space/postNotice.html?classId=3001" };
		// The action index picks the page; only actions 4 and 5 put the content extra into the URL
		// as a query.
		for (int action = 0; action < pages.length; action++) {
			Intent intent = new Intent().putExtra("action", action).putExtra("content", "classId=3001");
			OpenCameraActivity activity = Robolectric.buildActivity(OpenCameraActivity.class, intent).setup().get();
			assertEquals(WWW + pages[action], LoadedPage.url(activity));
			// Reading the asset proves the page file exists, since a missing asset throws in
			// LoadedPage.text.
			assertTrue(LoadedPage.text(activity, LoadedPage.url(activity)).contains("<title>"));
			// goBack must finish the activity.
			activity.goBack();
			assertTrue(activity.isFinishing());
		}
	}

	private OpenViewActivity openNotice(String customContent) throws Exception {
		// Calls the receiver's click handler directly and builds OpenViewActivity from the intent
		// it started, so no broadcast is involved.
		new EleduPushMessageReceiver().onNotificationClicked(RuntimeEnvironment.getApplication(), "家长会", "周五下午三点", customContent);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		OpenViewActivity activity = Robolectric.buildActivity(OpenViewActivity.class, started).setup().get();
		assertEquals(WWW + "pushNoticeDetail.html", LoadedPage.url(activity));
		return activity;
	}

	@Test
	public void pushNoticeShowsItsMessageAndMarksItReadOnTheMainPage() throws Exception {
		// Without custom content the message holds only the title and description.
		OpenViewActivity plain = openNotice(null);
		assertEquals("{\"title\":\"家长会\",\"description\":\"周五下午三点\"}", plain.getPushMessage());
		String page = LoadedPage.text(plain, LoadedPage.url(plain));
		assertTrue(page.contains("pushNoticeViewer.getPushMessage()") && page.contains("pushNoticeViewer.sendPushRedDot(")
				&& page.contains(".goBack()"));

		// The main activity is built first so it is there to receive the red dot that
		// sendPushRedDot sends on.
		Activity main = Robolectric.buildActivity(EleduMainActivity.class).setup().get();
		OpenViewActivity notice = openNotice("{\"customerAction\":{\"bsId\":\"7\",\"msgType\":\"1\"}}");
		JSONObject message = new JSONObject(notice.getPushMessage());
		// The bsId of customerAction is merged with the title into one message.
		assertEquals("7", message.getString("bsId"));
		assertEquals("家长会", message.getString("title"));
		notice.sendPushRedDot("7");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:receiveSubscribe(\"7\")", LoadedPage.url(main));
		notice.goBack();
		assertTrue(notice.isFinishing());
		// Going back from the notice leaves the main activity running.
		assertFalse(main.isFinishing());
	}
}
