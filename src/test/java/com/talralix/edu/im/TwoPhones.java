package com.talralix.edu.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.melvelio.mobile.EleduApplication;
import com.talralix.edu.im.db.DBManager;
import com.talralix.edu.im.service.CzingMessageCenterService;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test rule: the app of parent 100001 (see Session) with its message service and a new database,
 * the SD card a temporary folder; phone is parent 100002's phone, a plain Smack connection to
 * prosody. The app logs in at the start unless told not to (then the test calls logInApp()).
 */
public class TwoPhones extends TemporaryFolder {

	private final boolean appLogsIn;
	private ServiceController<CzingMessageCenterService> service;
	public XMPPConnection phone;

	public TwoPhones(boolean appLogsIn) {
		this.appLogsIn = appLogsIn;
	}

	/** The app's SD card. */
	public File sdCard() {
		return getRoot();
	}

	@Override
	protected void before() throws Throwable {
		// The temporary root must exist before external storage points at it.
		super.before();
		Session.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(getRoot().toPath());
		// Runs after the storage directory is set, so the app's paths fall inside the temporary
		// folder.
		EleduApplication.getInstance().initRootPath();
		// DBManager keeps the first context it is given: this test's one holds a new database.
		ReflectionHelpers.setStaticField(DBManager.class, "dBManager", null);
		// Created after DBManager is reset, so the service uses the new database.
		service = Robolectric.buildService(CzingMessageCenterService.class).create();
		// A plain Smack connection to the local prosody on 5222, domain smartct.cn, logged in with
		// resource "phone".
		phone = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "smartct.cn"));
		phone.connect();
		phone.login("100002", "123456", "phone");
		if (appLogsIn) {
			logInApp();
		}
	}

	public void logInApp() throws Exception {
		Session.login("100001");
	}

	@Override
	protected void after() {
		// The phone disconnects before the session stops. The finally block always destroys the
		// service, resets DBManager and deletes the folder, even when stop throws.
		try {
			if (phone != null) {
				phone.disconnect();
			}
			Session.stop();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (service != null) {
				service.destroy();
			}
			ReflectionHelpers.setStaticField(DBManager.class, "dBManager", null);
			super.after();
		}
	}

	/** Runs the main looper until check holds (10 s at most). */
	public static void waitFor(Callable<Boolean> check) throws Exception {
		// idleFor also moves the looper clock ahead 50 ms, so delayed posts run; the check is made
		// once more at the end.
		for (int i = 0; i < 200 && !check.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		assertTrue(check.call());
	}
}
