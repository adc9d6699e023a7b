package com.talralix.edu.czinglbmobile.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.melvelio.mobile.EleduApplication;
import com.melvelio.mobile.EleduMainActivity;
import com.melvelio.mobile.LoadedPage;
import com.talralix.edu.czinglbmobile.download.DownloadService.DownloadBroadcastReceiver.Param;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.util.Util;
import com.talralix.edu.standin.SchoolService;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** Downloads from the stand-in through DownloadService's broadcasts, into the WebView's download table. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private static final String USER = "100001";
	private static final String RES_TEXT = "12 + 35 = \n48 - 19 = \n7 x 8 = \n";

	private EleduMainActivity main;
	private ServiceController<DownloadService> service;
	private DownloadDaoJS dao;

	@Before
	public void start() throws Exception {
		SchoolService.start(new URL(UrlContants.BASE_SERVICE_URL).getPort());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone with its SD card
		EleduApplication.setDownloadDir(RuntimeEnvironment.getApplication()); // EleduApplication ran it before that
		main = Robolectric.buildActivity(EleduMainActivity.class).setup().get();
		new Util(main).saveString("login_account", USER); // DownloadPlugin's lists live in the user's database
		createWebViewDatabase(main);
		service = Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		dao = new DownloadDaoJS(main);
	}

	@After
	public void stop() {
		service.destroy();
		dao.close();
		SchoolService.stop();
	}

	/** What the WebView leaves when index.html opens its database: the Databases.db index and the origin's file. */
	private static void createWebViewDatabase(Context context) {
		File dir = new File(context.getApplicationInfo().dataDir, "app_webview/databases");
		new File(dir, "file__0").mkdirs();
		SQLiteDatabase index = SQLiteDatabase.openOrCreateDatabase(new File(dir, "Databases.db"), null);
		index.execSQL("CREATE TABLE Databases (id INTEGER PRIMARY KEY AUTOINCREMENT, origin TEXT NOT NULL,"
				+ " name TEXT NOT NULL, description TEXT NOT NULL, estimated_size INTEGER NOT NULL)");
		index.execSQL("INSERT INTO Databases (origin, name, description, estimated_size) VALUES ('file__0', 'veekees', 'downloads', 1048576)");
		index.close();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "file__0/1"), null);
		db.execSQL("CREATE TABLE veekees_download_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, _resouce_id TEXT,"
				+ " _download_url TEXT, _local_path TEXT, _status INTEGER, _filename TEXT, _download_progress INTEGER,"
				+ " _filesize INTEGER, _current_download_size INTEGER, _download_time TEXT, _extend TEXT, _package_name TEXT,"
				+ " _image_url TEXT, _category_id INTEGER, _version_num TEXT, _version_code TEXT, _userId TEXT, _re_userid TEXT)");
		db.close();
	}

	/** The cZingDownload broadcast that the page's side sends for a resource from HomeService. */
	private void send(int type, DownloadBean res) {
		Intent intent = new Intent(Consts.DOWNLOAD_ACTION).putExtra(Param.REQ_TYPE, type)
				.putExtra(Param.RESOURSE_ID, res.getResourceId()).putExtra(Param.USERID, USER)
				.putExtra(Param.URL, res.getUrl()).putExtra(Param.FILENAME, res.getFilename())
				.putExtra(Param.EXTEND, res.getExtend()).putExtra(Param.CATEGORY_ID, res.getCategoryId())
				.putExtra(Param.RES_USERID, res.getReUserid()).putExtra(Param.RES_FILESIZE, res.getFileSize());
		main.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the service's queue (it looks every second) run until the download has the status and the page has had page. */
	private DownloadBean await(String resourceId, int status, String page) throws InterruptedException {
		for (int i = 0; i < 200 && (dao.getDownloadStatus(resourceId, USER) != status
				|| page != null && !page.equals(LoadedPage.url(main))); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
		assertEquals(page, page == null ? null : LoadedPage.url(main));
		DownloadBean bean = dao.getByResId(resourceId, USER);
		assertEquals(status, bean.getStatus());
		return bean;
	}

	private static List<String> ids(List<DownloadBean> beans) {
		List<String> ids = new ArrayList<String>();
		for (DownloadBean bean : beans) {
			ids.add(bean.getResourceId());
		}
		return ids;
	}

	@Test
	public void resourceAndAppLoadIntoTheirFoldersReachThePageAndItsListsAndCancelRemoves() throws Exception {
		HomeService home = new HomeService(USER);
		DownloadBean res = home.getResDetails("5001", "0");
		send(Param.REQ_TYPE_VALUE.ADD, res);
		DownloadBean done = await("5001", Consts.DownloadStatus.DOWNLOADED, "javascript:downloadedToCallBack(\"5001\",\"0\")");
		File file = new File(Environment.getExternalStorageDirectory(), "tyky_eledu/resource/100001/三年级口算练习.txt");
		assertEquals(file.getPath(), done.getLocalPath());
		assertEquals(RES_TEXT, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertEquals(100, done.getProgress());

		send(Param.REQ_TYPE_VALUE.ADD, home.getResDetails("6001", "1"));
		done = await("6001", Consts.DownloadStatus.DOWNLOADED, "javascript:downloadedToCallBack(\"6001\",\"1\")");
		assertEquals(new File(Environment.getExternalStorageDirectory(), "tyky_eledu/apk/100001/绵阳教育家长版.apk").length(),
				done.getFileSize());

		// What DownloadPlugin's queryallres and queryallapp list.
		assertTrue(ids(CzingDBDAO.getAllDownloadedRes("0")).contains("5001"));
		assertTrue(ids(CzingDBDAO.getAllDownloadedRes("1")).contains("6001"));

		send(Param.REQ_TYPE_VALUE.CANCEL, res);
		assertNull(dao.getByResId("5001", USER));
		assertFalse(file.exists());
	}

	@Test
	public void failedDownloadIsPausedThenResumed() throws Exception {
		DownloadBean res = new HomeService(USER).getResDetails("5001", "0");
		SchoolService.stop();
		send(Param.REQ_TYPE_VALUE.ADD, res);
		await("5001", Consts.DownloadStatus.ERROR, null);
		send(Param.REQ_TYPE_VALUE.PAUSE, res);
		assertEquals(Consts.DownloadStatus.PAUSED, dao.getDownloadStatus("5001", USER));

		SchoolService.start(new URL(UrlContants.BASE_SERVICE_URL).getPort());
		send(Param.REQ_TYPE_VALUE.RESUME, res);
		DownloadBean done = await("5001", Consts.DownloadStatus.DOWNLOADED, "javascript:downloadedToCallBack(\"5001\",\"0\")");
		assertEquals(RES_TEXT, new String(Files.readAllBytes(new File(done.getLocalPath()).toPath()), "UTF-8"));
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

		assertEquals("[5001]", ids(home.getDownloadData()).toString());
		assertEquals("2014-10-08 19:30:00", home.getDownloadData().get(0).getDownloadTime());
		assertTrue(home.callbackService("6001", "200001", "1"));
		assertFalse(home.callbackService("9999", "200001", "0"));
		List<DownloadBean> list = home.getDownloadData();
		assertEquals("[5001, 6001]", ids(list).toString());
		assertEquals(1, list.get(1).getCategoryId());
	}
}
