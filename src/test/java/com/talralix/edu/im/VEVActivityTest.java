/*
 * Checks the two question screens. The main one loads its page, exposes the user id to script, and
 * reopens at the my-question anchor after a saved flag is set. The ask screen is built by
 * createIntent and closed by its page's back call.
 */
package com.talralix.edu.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melvelio.mobile.EleduApplication;
import com.melvelio.mobile.LoadedPage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The ask-a-question screens: what their pages call on vevObject and mkObject, and the waiting flag. */
@RunWith(RobolectricTestRunner.class)
public class VEVActivityTest {

	/**
	 * Returns the object registered on the id-100 web view under that script name; the tests cast
	 * it to the activity itself.
	 */
	private static Object pageObject(android.app.Activity activity, String name) {
		return shadowOf((WebView) activity.findViewById(100)).getJavascriptInterface(name);
	}

	@Test
	public void pageGetsTheGuidAndTheWaitingFlagReopensItAtMyQuestionOnce() throws Exception {
		((EleduApplication) RuntimeEnvironment.getApplication()).getUserBean().setId("u100001");
		ActivityController<VEVActivity> controller = Robolectric.buildActivity(VEVActivity.class).setup();
		VEVActivity vev = controller.get();
		assertEquals("file:///android_asset/www/html/ask/wenyiwen.html", LoadedPage.url(vev));
		assertEquals("u100001", ((VEVActivity) pageObject(vev, "vevObject")).getGuid());
		// Without this annotation, a page on current Android versions could not call the method
		// through the bridge.
		assertTrue(VEVActivity.class.getMethod("getGuid").isAnnotationPresent(JavascriptInterface.class));

		// A question was asked (ActivityPlugin's question sets the flag): back here, the page opens at #myquestion.
		SharedPreferences sp = vev.getSharedPreferences("VEV_SP", Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is in place when the resume below reads it.
		sp.edit().putBoolean("IS_WAITTING_PAGE", true).commit();
		controller.pause().resume();
		assertEquals("file:///android_asset/www/html/ask/wenyiwen.html#myquestion", LoadedPage.url(vev));
		// With a default of true, this returns false only if false was stored, so resume cleared
		// the flag.
		assertFalse(sp.getBoolean("IS_WAITTING_PAGE", true));
		((WebView) vev.findViewById(100)).loadUrl("javascript:resetBtn()");
		controller.pause().resume();
		assertEquals("javascript:resetBtn()", LoadedPage.url(vev)); // once only
	}

	@Test
	public void questionScreenOpensFromCreateIntentWithOrWithoutExtrasAndItsPageGoesBack() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Null content and a null photo leave the intent without either extra.
		Intent plain = VEVQuestionActivity.createIntent(app, null, null);
		assertFalse(plain.hasExtra("content") || plain.hasExtra("photo"));
		File photo = new File(app.getCacheDir(), "photo.png");
		Intent full = VEVQuestionActivity.createIntent(app, "口算怎么练？", photo);
		assertEquals("口算怎么练？", full.getStringExtra("content"));
		assertEquals(photo, full.getSerializableExtra("photo"));

		VEVQuestionActivity ask = Robolectric.buildActivity(VEVQuestionActivity.class, full).setup().get();
		assertEquals("file:///android_asset/www/html/ask/makequestion.html", LoadedPage.url(ask));
		((VEVQuestionActivity) pageObject(ask, "mkObject")).back();
		assertTrue(ask.isFinishing());
		assertTrue(VEVQuestionActivity.class.getMethod("back").isAnnotationPresent(JavascriptInterface.class));
		assertEquals("file:///android_asset/www/html/ask/makequestion.html",
				LoadedPage.url(Robolectric.buildActivity(VEVQuestionActivity.class, plain).setup().get()));
	}
}
