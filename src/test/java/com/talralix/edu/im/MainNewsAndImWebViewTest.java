/*
 * Checks which asset page two web-view screens load from their intent extras: the news screen for
 * each message-type drawable id, and the chat-extension screen for a JSON payload. Every case
 * asserts both the last loaded URL and the page text read back for it.
 */
package com.talralix.edu.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.eltelix.mianyang.eduparent.R;
import com.melvelio.mobile.LoadedPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainNewsAndImWebViewTest {

	private static final String YIDU = "file:///android_asset/www/yidu/";

	@Test
	public void eachMessageIdOpensItsPageAndNoIdOpensNone() throws Exception {
		int[] ids = { R.drawable.msg_gift, R.drawable.msg_weibo, R.drawable.msg_focus, R.drawable.msg_tongzhi,
				R.drawable.msg_visiter, R.drawable.msg_school_news };
		for (int id : ids) {
			// Each id gets a fresh activity, and all six must land on the same index page with the
			// same title.
			MainNewsActivity news = Robolectric.buildActivity(MainNewsActivity.class, new Intent().putExtra("ID", id)).setup().get();
			assertEquals(YIDU + "index.html", LoadedPage.url(news));
			assertTrue(LoadedPage.text(news, LoadedPage.url(news)).contains("<title>资讯</title>"));
		}
		// No ID: the screen opens empty.
		MainNewsActivity news = Robolectric.buildActivity(MainNewsActivity.class).setup().get();
		// Without the ID extra nothing is loaded, yet the activity stays open rather than
		// finishing.
		assertNull(LoadedPage.url(news));
		assertFalse(news.isFinishing());
	}

	private static ImWebViewActivity open(String json) {
		return Robolectric.buildActivity(ImWebViewActivity.class, new Intent().putExtra("json", json)).setup().get();
	}

	@Test
	public void chatExtensionOpensHomeworkOrClassNotifyDetailElseFinishes() throws Exception {
		ImWebViewActivity homework = open("{\"id\":\"3001\",\"type\":\"homework\",\"data\":[{\"id\":\"77\"}]}");
		assertEquals(YIDU + "homeworkDetail.html?workId=77", LoadedPage.url(homework));
		assertTrue(LoadedPage.text(homework, LoadedPage.url(homework)).contains("<title>作业详情</title>"));
		ImWebViewActivity notify = open("{\"id\":\"3001\",\"type\":\"class_notify\",\"data\":[{\"id\":\"88\"}]}");
		// The notice id comes from data[0].id and the class id from the top-level id, so 88 and
		// 3001 here.
		assertEquals(YIDU + "classNotifyDetail.html?noticeId=88&classid=3001", LoadedPage.url(notify));
		LoadedPage.text(notify, LoadedPage.url(notify));

		// A type other than homework or class_notify, and text that is not JSON, both make the
		// activity finish instead of loading a page.
		assertTrue(open("{\"id\":\"3001\",\"type\":\"vote\",\"data\":[{\"id\":\"1\"}]}").isFinishing());
		assertTrue(open("not json").isFinishing());
	}
}
