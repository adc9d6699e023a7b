/*
 * Drives ActivityPlugin's actions the way a page's cordova.exec would, on EleduMainActivity,
 * VEVActivity and VEVQuestionActivity built by Robolectric. SchoolService is started on the port
 * of BASE_SERVICE_URL before each test and stopped after it. exec finds the activity's web view,
 * clears the captured result and the toasts, and calls the plugin's execute directly, so the
 * shared result field holds the first PluginResult sent. The reply and question actions answer
 * later, so their tests wait in toast(), which idles the main looper until a toast appears, and
 * then check its text and the URL last loaded into the page.
 */
package com.talralix.edu.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.melvelio.mobile.EleduApplication;
import com.melvelio.mobile.EleduMainActivity;
import com.melvelio.mobile.LoadedPage;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.standin.SchoolService;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The pages' calls to ActivityPlugin, as cordova.exec makes them; questions go to the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityPluginTest {

	/**
	 * Reset to null by each exec and filled by the first result the action sends; it stays null if
	 * the action sends none, so tests read it only after actions that answer.
	 */
	private PluginResult result;

	@Before
	public void startStandIn() throws Exception {
		// The port comes from BASE_SERVICE_URL, so the app's own requests reach this service; the
		// account is set on the application's user bean before any activity is built.
		SchoolService.start(new URL(UrlContants.BASE_SERVICE_URL).getPort());
		((EleduApplication) RuntimeEnvironment.getApplication()).getUserBean().setAccount("100002");
	}

	@After
	public void stopStandIn() {
		// JUnit runs this whether the test passed or failed, so a failing test does not leave the
		// service running into the next one.
		SchoolService.stop();
	}

	/** What cordova.exec(null, null, 'ActivityPlugin', action, args) does on the page of this activity. */
	private boolean exec(CordovaActivity activity, String action, String args) throws Exception {
		// The web view is looked up by the id 100; its plugin manager supplies the ActivityPlugin
		// the page would reach through cordova.exec.
		CordovaWebView web = (CordovaWebView) activity.findViewById(100);
		// Both the result and the toasts are cleared here, so a result or toast left by an earlier
		// call cannot pass for this one's.
		result = null;
		ShadowToast.reset();
		// execute's boolean is passed back unchanged: tests expect true for handled actions and
		// false when the arguments lack the class name.
		return web.pluginManager.getPlugin("ActivityPlugin").execute(action, args, new CallbackContext("1", web) {
			@Override
			public void sendPluginResult(PluginResult r) {
				if (result == null) {
					result = r; // the page's callback gets the first result only
				}
			}
		});
	}

	/** Runs the main looper until the upload/ask tasks have answered with a toast. */
	private static String toast() throws InterruptedException {
		// At most 400 rounds of 25 ms, about ten seconds; each round gives background work time
		// and then runs what it posted to the main looper, and null is returned if no toast came.
		for (int i = 0; i < 400 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void indexStartsEachScreenUnlessOffline() throws Exception {
		EleduMainActivity main = Robolectric.buildActivity(EleduMainActivity.class).setup().get();
		// Finds each onclick="start('...')" in the loaded page, with an optional object literal as
		// group 2; start('a.B', {ID: 1}) gives group 1 "a.B" and group 2 ", {ID: 1}", which json
		// turns into the second array element.
		Matcher start = Pattern.compile("onclick=\"start\\('([\\w.]+)'(, \\{[^}]*\\})?\\)\"").matcher(LoadedPage.text(main, LoadedPage.url(main)));
		int screens = 0;
		while (start.find()) {
			assertTrue(exec(main, "start", "[\"" + start.group(1) + "\"" + json(start.group(2)) + "]"));
			assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
			assertEquals(start.group(1), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			screens++;
		}
		// The count is tied to the number of start buttons on the index page.
		assertEquals(6, screens);

		// With no active network the start is refused with a toast and no activity is launched.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		exec(main, "start", "[\"com.talralix.edu.im.LoginActivity\"]");
		assertEquals("当前网络不可用,请检查网络设置.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		assertFalse(exec(main, "start", "[]")); // no class name: JSON error answered
		assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), result.getStatus());
		assertTrue(exec(main, "finish", "[]"));
		assertTrue(main.isFinishing());
	}

	/** A page's object literal ({ID: 1}) as JSON; "" for none. */
	private static String json(String literal) {
		// Quotes each word followed by a colon: ", {ID: 1}" becomes ", {"ID": 1}"; the leading
		// comma stays, so the result can follow the quoted class name directly inside the array.
		return literal == null ? "" : literal.replaceAll("(\\w+):", "\"$1\":");
	}

	@Test
	public void startGivesThePagesExtrasToNewsCameraAndVideo() throws Exception {
		EleduMainActivity main = Robolectric.buildActivity(EleduMainActivity.class).setup().get();
		// Unlike the pattern above, the extras group is required here, so the find fails if the
		// news button passes none.
		Matcher news = Pattern.compile("start\\('com.talralix.edu.im.MainNewsActivity'(, \\{[^}]*\\})\\)")
				.matcher(LoadedPage.text(main, LoadedPage.url(main)));
		assertTrue(news.find());
		assertTrue(exec(main, "start", "[\"com.talralix.edu.im.MainNewsActivity\"" + json(news.group(1)) + "]"));
		// Building the news screen from the launched intent shows the extras lead it to the yidu
		// page.
		MainNewsActivity screen = Robolectric.buildActivity(MainNewsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("file:///android_asset/www/yidu/index.html", LoadedPage.url(screen));

		// What the page's 班级动态 and a downloaded video's 播放 send.
		assertTrue(exec(main, "start", "[\"com.melvelio.mobile.OpenCameraActivity\", {\"action\": 4, \"content\": \"classid=3001\"}]"));
		Intent camera = shadowOf(main).getNextStartedActivity();
		// Numbers in the JSON arguments arrive as int extras and strings as string extras.
		assertEquals(4, camera.getIntExtra("action", 0));
		assertEquals("classid=3001", camera.getStringExtra("content"));
		assertTrue(exec(main, "start", "[\"com.melvelio.mobile.VideoActivity\", {\"source\": \"file:///sdcard/v.mp4\", \"poster\": \"http://127.0.0.1/5002.png\"}]"));
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals("com.melvelio.mobile.VideoActivity", video.getComponent().getClassName());
		assertEquals("file:///sdcard/v.mp4", video.getStringExtra("source"));
		assertEquals("http://127.0.0.1/5002.png", video.getStringExtra("poster"));
	}

	@Test
	public void editedPhotoIsSavedAndAnswersWithAndWithoutItArePosted() throws Exception {
		VEVActivity vev = Robolectric.buildActivity(VEVActivity.class).setup().get();
		String page = LoadedPage.text(vev, LoadedPage.url(vev));
		// The plugin answers the page through javascript: URLs calling these functions, so the
		// page must define each of them.
		for (String called : new String[] { "setImageUrl(", "resetBtn(", "refreshDetail(" }) {
			assertTrue(called, page.contains("function " + called));
		}
		// A 40 by 30 PNG; its width is checked again after the edited image is saved.
		File photo = new File(vev.getCacheDir(), "photo.png");
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(photo));

		// edit: EditPhotoActivity opens the photo; its 完成 hands the drawing back to the page.
		assertTrue(exec(vev, "edit", "[\"" + photo.getPath() + "\"]"));
		Intent edit = shadowOf(vev).getNextStartedActivityForResult().intent;
		EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, edit).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
		// The editor finishes with result code 1, and the same code is handed back to VEVActivity.
		assertEquals(1, shadowOf(editor).getResultCode());
		shadowOf(vev).receiveResult(edit, 1, null);
		// Strips the javascript:setImageUrl('...') wrapper to leave the data URL handed to the
		// page.
		String image = LoadedPage.url(vev).replaceAll("^javascript:setImageUrl\\('(.*)'\\)$", "$1");
		assertTrue(image, image.startsWith("data:image/png;base64,"));

		// back: the page hands the edited image back; it is saved as the photo to upload.
		assertTrue(exec(vev, "back", "[\"" + image + "\"]"));
		// Decoding the saved file back to a width of 40 shows the image went through the page and
		// back intact.
		byte[] saved = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "tyky_eledu/vevphoto.png").toPath());
		assertEquals(40, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());

		// reply with the image: upload, then answer the seed's question 8001 with the attachment.
		assertTrue(exec(vev, "reply", "[\"8001\", \"先算十位\", true]"));
		assertEquals("回答发布成功。", toast());
		// The page's button is reset after success as well as after failure.
		assertEquals("javascript:resetBtn()", LoadedPage.url(vev));

		// reply without image to a question the service does not know.
		exec(vev, "reply", "[\"404\", \"先算十位\", false]");
		assertEquals("回答失败。", toast());
		assertEquals("javascript:resetBtn()", LoadedPage.url(vev));
	}

	@Test
	public void questionsWithAndWithoutImageAreAskedAndCloseTheirScreen() throws Exception {
		VEVQuestionActivity ask = Robolectric.buildActivity(VEVQuestionActivity.class).setup().get();
		assertTrue(exec(ask, "question", "[\"口算怎么练？\", \"100001\", \"3\", \"4001\", false]"));
		assertEquals("问题发布成功。", toast());
		assertTrue(ask.isFinishing());
		// A successful question finishes the screen and sets IS_WAITTING_PAGE in the VEV_SP
		// preferences.
		assertTrue(ask.getSharedPreferences("VEV_SP", Context.MODE_PRIVATE).getBoolean("IS_WAITTING_PAGE", false));

		ask = Robolectric.buildActivity(VEVQuestionActivity.class).setup().get();
		// back stores this image, so the following question, sent with true, goes with an
		// attachment.
		exec(ask, "back", "[\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==\"]");
		assertTrue(exec(ask, "question", "[\"这道题呢？\", \"\", \"3\", \"4001\", true]"));
		assertEquals("问题发布成功。", toast());
		assertTrue(ask.isFinishing());
	}
}
