package com.talralix.edu.czinglbmobile.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.melvelio.mobile.EleduApplication;
import com.melvelio.mobile.EleduMainActivity;
import com.melvelio.mobile.LoadedPage;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.db.DBManager;
import com.talralix.edu.im.util.Util;
import com.talralix.edu.standin.SchoolService;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start page's downloads on a new install: its DownloadPlugin calls (as cordova.exec makes
 * them), DownloadService with its table, the files from the stand-in and the page's lists.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private static final String USER = "100001";
	private static final String RES_TEXT = "12 + 35 = \n48 - 19 = \n7 x 8 = \n";

	private EleduMainActivity main;
	/**
	 * Each test starts its own DownloadService. The restart test replaces it with a fresh one.
	 */
	private ServiceController<DownloadService> service;
	private DownloadDaoJS dao;

	@Before
	public void start() throws Exception {
		// SchoolService listens on the port of BASE_SERVICE_URL, so the service's configured URLs
		// reach it.
		SchoolService.start(new URL(UrlContants.BASE_SERVICE_URL).getPort());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone with its SD card
		EleduApplication.setDownloadDir(RuntimeEnvironment.getApplication()); // EleduApplication ran it before that
		ReflectionHelpers.setStaticField(DBManager.class, "dBManager", null); // it keeps the first context: a new install
		main = Robolectric.buildActivity(EleduMainActivity.class).setup().get();
		new Util(main).saveString("login_account", USER); // what the login of 100001 left
		// Start id 1. The restart test later starts a new service with id 2.
		service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		// The test reads the table through its own connection, which must be closed in stop().
		dao = new DownloadDaoJS(main);
	}

	@After
	public void stop() {
		// The service goes first, so no download thread is still writing when the dao closes and
		// SchoolService stops.
		service.destroy();
		dao.close();
		SchoolService.stop();
	}

	/** cordova.exec(success, error, 'DownloadPlugin', action, args) on the start page: the answer that comes. */
	private PluginResult exec(String action, String args) throws Exception {
		// A one-element array lets the anonymous callback store the result.
		final PluginResult[] result = new PluginResult[1];
		CordovaWebView web = (CordovaWebView) main.findViewById(100);
		// execute() returns false for an action the plug-in does not know, which fails the test
		// here.
		assertTrue(web.pluginManager.getPlugin("DownloadPlugin").execute(action, args, new CallbackContext(action, web) {
			@Override
			public void sendPluginResult(PluginResult r) {
				if (result[0] == null) {
					result[0] = r; // the page's callback gets the first result only
				}
			}
		}));
		// Polling stops at the first result or after about 4 s. Only 10 ms of looper time passes
		// each round.
		for (int i = 0; i < 400 && result[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle(); // the queue (it looks every second) does not run
		}
		shadowOf(Looper.getMainLooper()).idle(); // the request that the plug-in sent is in
		return result[0];
	}

	/** The resource ids of a list that the page asks for; "" for an empty one. */
	private String list(String action) throws Exception {
		PluginResult result = exec(action, "[]");
		assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
		// An empty list is answered as the JSON string "" rather than as an empty array.
		if (result.getMessage().equals("\"\"")) {
			return "";
		}
		JSONArray items = new JSONArray(result.getMessage());
		String ids = "";
		for (int i = 0; i < items.length(); i++) {
			ids += (i > 0 ? "," : "") + items.getJSONObject(i).getString("resourceId");
		}
		return ids;
	}

	private void call(String action, String resourceId, String categoryId) throws Exception {
		PluginResult result = exec(action, "[\"" + resourceId + "\", \"" + categoryId + "\"]");
		assertEquals(action, PluginResult.Status.OK.ordinal(), result.getStatus());
	}

	/** Lets the service's queue run until the download has the status and the page has had page. */
	private DownloadBean await(String resourceId, int status, String page) throws InterruptedException {
		// Each round sleeps 25 ms for the download thread and advances the looper clock 1 s, so
		// the once-a-second queue check runs. A null page means only the status has to match.
		for (int i = 0; i < 200 && (dao.getDownloadStatus(resourceId, USER) != status
				|| page != null && !page.equals(LoadedPage.url(main))); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
		// A page that never arrived fails here with the last URL shown.
		assertEquals(page, page == null ? null : LoadedPage.url(main));
		DownloadBean bean = dao.getByResId(resourceId, USER);
		assertEquals(status, bean.getStatus());
		return bean;
	}

	/** The service's own database: a transaction held on it holds the download's first progress report. */
	private SQLiteDatabase serviceDatabase() {
		// Reflection reads the fields "dao" and "database", so renaming either of them in the
		// service breaks these tests.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "dao"), "database");
	}

	private void awaitFirstBytes(File file) throws InterruptedException {
		// This waits up to about 5 s until the download thread has written bytes to the file.
		for (int i = 0; i < 200 && file.length() == 0; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
	}

	private static List<String> ids(List<DownloadBean> beans) {
		List<String> ids = new ArrayList<String>();
		for (DownloadBean bean : beans) {
			ids.add(bean.getResourceId());
		}
		return ids;
	}

	@Test
	public void theUsersDownloadsLoadIntoTheirListsFromTheStartPageAndAreReported() throws Exception {
		// Before any download, the list holds only the records SchoolService has for this user.
		assertEquals("5001,5002", list("querydownloads"));
		call("download", "5001", "0");
		// Right after the call the item is queued but not yet finished, so it is listed as
		// loading.
		assertEquals("5001", list("queryloading")); // queued
		DownloadBean done = await("5001", Consts.DownloadStatus.DOWNLOADED, "javascript:downloadedToCallBack(\"5001\",\"0\")");
		File file = new File(Environment.getExternalStorageDirectory(), "tyky_eledu/resource/100001/三年级口算练习.txt");
		assertEquals(file.getPath(), done.getLocalPath());
		assertEquals(RES_TEXT, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertEquals(100, done.getProgress());
		assertEquals("", list("queryloading"));
		assertEquals("5001", list("queryallres"));
		// Reporting a finished download adds one record on the server. That is why 5001 appears
		// twice in the list below.
		call("callback", "5001", "0"); // the page reports it: the school service lists it once more
		assertEquals("[5001, 5002, 5001]", ids(new HomeService(USER).getDownloadData()).toString());

		call("download", "6001", "1");
		done = await("6001", Consts.DownloadStatus.DOWNLOADED, "javascript:downloadedToCallBack(\"6001\",\"1\")");
		// The recorded size must equal the length of the file written under the apk directory.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "tyky_eledu/apk/100001/绵阳教育家长版.apk").length(),
				done.getFileSize());
		assertEquals("6001", list("queryallapp"));

		call("download", "5001", "0"); // once more: its range starts at the file's end, so the whole file comes with 200
		await("5001", Consts.DownloadStatus.DOWNLOADED, "javascript:downloadedToCallBack(\"5001\",\"0\")");
		assertEquals(RES_TEXT, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void aCancelledQueuedDownloadNeverStartsAndLeavesNothing() throws Exception {
		call("download", "5002", "0");
		assertEquals("5002", list("queryloading"));
		call("cancel", "5002", "0");
		for (int i = 0; i < 3; i++) { // the queue looks three times
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
		// Cancelling a queued item deletes its row rather than marking it.
		assertNull(dao.getByResId("5002", USER));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "tyky_eledu/media/100001/家长会录像.mp4").exists());
		assertEquals("", list("queryloading"));
		assertEquals("", list("queryallres"));
	}

	@Test
	public void aFailedDownloadIsPausedThenResumed() throws Exception {
		call("download", "5001", "0");
		// The server stops right after queuing, so the first request fails and the item reaches
		// ERROR.
		SchoolService.stop();
		await("5001", Consts.DownloadStatus.ERROR, null);
		// Pause is accepted from ERROR, and the item stays in the loading list.
		call("pause", "5001", "0");
		assertEquals(Consts.DownloadStatus.PAUSED, dao.getDownloadStatus("5001", USER));
		assertEquals("5001", list("queryloading"));

		// SchoolService restarts on the same port, so the stored URL is valid again.
		SchoolService.start(new URL(UrlContants.BASE_SERVICE_URL).getPort());
		call("resume", "5001", "0");
		DownloadBean done = await("5001", Consts.DownloadStatus.DOWNLOADED, "javascript:downloadedToCallBack(\"5001\",\"0\")");
		assertEquals(RES_TEXT, new String(Files.readAllBytes(new File(done.getLocalPath()).toPath()), "UTF-8"));
	}

	@Test
	public void aDownloadPausedInTheQueueOrPartWayWaitsAndResumesToTheServedBytes() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "tyky_eledu/media/100001/家长会录像.mp4");
		call("download", "5002", "0");
		call("pause", "5002", "0"); // still queued
		for (int i = 0; i < 3; i++) { // the queue looks three times
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
		assertEquals(Consts.DownloadStatus.PAUSED, dao.getDownloadStatus("5002", USER));
		assertEquals(0, file.length());
		assertEquals("5002", list("queryloading"));

		// Resumed, then paused part-way: its first progress report waits for the database that this thread holds.
		SQLiteDatabase serviceDb = serviceDatabase();
		// Holding a transaction on the service's database blocks its first progress write. The
		// download then stops just after its first bytes.
		serviceDb.beginTransaction();
		call("resume", "5002", "0");
		awaitFirstBytes(file);
		call("pause", "5002", "0");
		// Ending the transaction frees the blocked write. The download thread then sees the pause
		// and stops short of the end.
		serviceDb.setTransactionSuccessful();
		serviceDb.endTransaction();
		// The bytes are fetched straight from the server to compare the partial and the final file
		// against them.
		byte[] served = new URL(UrlContants.BASE_SERVICE_URL + "/files/5002").openStream().readAllBytes();
		assertTrue(file.length() > 0 && file.length() < served.length);
		await("5002", Consts.DownloadStatus.PAUSED, null);

		call("resume", "5002", "0");
		await("5002", Consts.DownloadStatus.DOWNLOADED, "javascript:downloadedToCallBack(\"5002\",\"0\")");
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		assertEquals("", list("queryloading"));
	}

	@Test
	public void aDownloadRunningWhenTheServiceStopsIsPausedAndGoesOnWhenItStartsAgainWithAutoDownload() throws Exception {
		Settings.setAutoDownload(main, true); // the user's choice: unfinished downloads go on
		File file = new File(Environment.getExternalStorageDirectory(), "tyky_eledu/media/100001/家长会录像.mp4");
		// Its first progress report waits for the database that this thread holds: the service stops meanwhile.
		SQLiteDatabase serviceDb = serviceDatabase();
		serviceDb.beginTransaction();
		call("download", "5002", "0");
		awaitFirstBytes(file);
		serviceDb.acquireReference(); // the service closes it: the transaction still ends here
		service.destroy();
		serviceDb.setTransactionSuccessful();
		serviceDb.endTransaction();
		serviceDb.releaseReference();
		// Destroying the service while a download runs leaves it PAUSED, not ERROR or DOWNLOADED.
		assertEquals(Consts.DownloadStatus.PAUSED, dao.getDownloadStatus("5002", USER));

		// With auto download set, a new start of the service picks up the paused download and
		// finishes it.
		service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 2);
		await("5002", Consts.DownloadStatus.DOWNLOADED, "javascript:downloadedToCallBack(\"5002\",\"0\")");
		assertArrayEquals(new URL(UrlContants.BASE_SERVICE_URL + "/files/5002").openStream().readAllBytes(),
				Files.readAllBytes(file.toPath()));
	}

	@Test
	public void homeServiceGivesDetailsAndTheUsersDownloadsAndRecordsNewOnes() {
		HomeService home = new HomeService(USER);
		DownloadBean app = home.getResDetails("6001", "1");
		assertEquals("绵阳教育家长版", app.getFilename());
		assertEquals(".apk", app.getExtend());
		assertEquals("2", app.getVersionCode());
		assertEquals(UrlContants.BASE_SERVICE_URL + "/files/6001", app.getUrl());
		assertNull(home.getResDetails("6001", "0")); // an app is no resource

		assertEquals("[5001, 5002]", ids(home.getDownloadData()).toString());
		assertEquals("2014-10-08 19:30:00", home.getDownloadData().get(0).getDownloadTime());
		// The callback is accepted for a known id and refused for an unknown one, which adds no
		// record.
		assertTrue(home.callbackService("6001", "200001", "1"));
		assertFalse(home.callbackService("9999", "200001", "0"));
		List<DownloadBean> list = home.getDownloadData();
		assertEquals("[5001, 5002, 6001]", ids(list).toString());
		assertEquals(1, list.get(2).getCategoryId());
	}
}
