/*
 * Drives the download plugin's three list queries through a real activity's web view, seeding
 * download records in the database and reading back the message each query sends. The query helper
 * runs an action with a callback that keeps the result, then pumps the main looper until a result
 * arrives. The ids helper reduces the returned JSON array to a comma-joined list of resourceId
 * values, so the assertions compare plain strings. A login account is stored before anything runs,
 * and the empty app query runs before any record is saved.
 */
package com.talralix.edu.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvelio.mobile.EleduMainActivity;
import com.talralix.edu.czinglbmobile.download.DownloadBean;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.util.Util;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The index page's three download lists, as cordova.exec(..., 'DownloadPlugin', action, []) asks for them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadPluginTest {

	/**
	 * Holds the first result of the latest query: each query resets it to null, and the test reads
	 * it again after a query returns.
	 */
	private PluginResult result;

	private static void save(String resourceId, int categoryId, int status) {
		DownloadBean bean = new DownloadBean();
		bean.setResourceId(resourceId);
		bean.setFilename(resourceId + ".txt");
		bean.setCategoryId(categoryId);
		bean.setStatus(status);
		CzingDBDAO.saveResourceInfo(bean);
	}

	/**
	 * Waits at most 200 rounds of 10 ms, idling the main looper each round, so about two seconds;
	 * any result sent after the first is ignored by the callback.
	 */
	private String query(CordovaPlugin plugin, CordovaWebView web, String action) throws Exception {
		result = null;
		assertTrue(plugin.execute(action, "[]", new CallbackContext(action, web) {
			@Override
			public void sendPluginResult(PluginResult r) {
				if (result == null) {
					result = r; // the page's callback gets the first result only
				}
			}
		}));
		for (int i = 0; i < 200 && result == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result.getMessage();
	}

	/**
	 * Example: [{"resourceId":"r1"},{"resourceId":"r2"}] gives "r1,r2", and an empty array gives
	 * "".
	 */
	private static String ids(String list) throws Exception {
		JSONArray items = new JSONArray(list);
		String ids = "";
		for (int i = 0; i < items.length(); i++) {
			ids += (i > 0 ? "," : "") + items.getJSONObject(i).getString("resourceId");
		}
		return ids;
	}

	@Test
	public void listsDownloadingResourcesAndApps() throws Exception {
		EleduMainActivity main = Robolectric.buildActivity(EleduMainActivity.class).setup().get();
		new Util(main).saveString("login_account", "downloadplugin");
		CordovaWebView web = (CordovaWebView) main.findViewById(100);
		CordovaPlugin plugin = web.pluginManager.getPlugin("DownloadPlugin");

		// Before any record is saved, the app list answers with the JSON string "\"\"" rather than
		// an empty array.
		assertEquals("\"\"", query(plugin, web, "queryallapp"));
		// Status 1 with category 0 lands in the downloading list, status 2 with category 0 in the
		// resources, and status 2 with category 1 in the apps, as the next three asserts check.
		save("r1", 0, 1);
		save("r2", 0, 2);
		save("a1", 1, 2);
		assertEquals("r1", ids(query(plugin, web, "queryloading")));
		assertEquals("r2", ids(query(plugin, web, "queryallres")));
		assertEquals("a1", ids(query(plugin, web, "queryallapp")));
		// The field still holds the result of the app-list query just made.
		assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
		// An unknown action makes execute return false; the callback is passed as null.
		assertFalse(plugin.execute("querynothing", "[]", null));
	}
}
