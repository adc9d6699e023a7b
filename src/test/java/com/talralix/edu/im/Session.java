package com.talralix.edu.im;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melvelio.mobile.EleduApplication;
import com.melvelio.mobile.EleduMainActivity;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.manager.CzingConnectionManager;
import com.talralix.edu.im.manager.ThreadPoolManager;
import com.talralix.edu.im.network.NetworkConnectivity;
import com.talralix.edu.im.service.CzingMessageCenterService;
import com.talralix.edu.im.util.Util;
import com.talralix.edu.standin.SchoolService;

import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the IM session tests share: the app as its launcher leaves it (the main page up, the web
 * service stand-in on), a login through CzingConnectionManager, and the cleanup. Needs prosody
 * (servers/prosody.sh start).
 */
public class Session {

	public static EleduApplication start() throws Exception {
		// A bind failure is retried every 500 ms, 121 tries in all, about a minute, and then
		// rethrown.
		for (int i = 0;; i++) { // another test run on this machine may hold the port for a while
			try {
				SchoolService.start(new URL(UrlContants.BASE_SERVICE_URL).getPort());
				break;
			} catch (java.net.BindException e) {
				if (i == 120) throw e;
				Thread.sleep(500);
			}
		}
		// It is built but not taken through its lifecycle; stop() clears it.
		EleduMainActivity.mCzingLBMobileMain = Robolectric.buildActivity(EleduMainActivity.class).get();
		// A process has one application; a test JVM has one per test: the monitor listens on this one.
		ReflectionHelpers.setStaticField(NetworkConnectivity.class, "networkConnectivity", null);
		return (EleduApplication) RuntimeEnvironment.getApplication();
	}

	/** What a login leaves: the account saved and on the user bean, the connection logged in. */
	public static void login(String account) throws Exception {
		// The saved preferences and the user bean both carry the account and password 123456, the
		// password the prosody accounts use.
		new Util(RuntimeEnvironment.getApplication()).saveString(Util.ACCOUNT_KEY, account);
		new Util(RuntimeEnvironment.getApplication()).saveString(Util.PASSWORD_KEY, "123456");
		((EleduApplication) RuntimeEnvironment.getApplication()).getUserBean().setAccount(account);
		((EleduApplication) RuntimeEnvironment.getApplication()).getUserBean().setPassword("123456");
		assertTrue("is servers/prosody.sh started?", CzingConnectionManager.getInstance().openXmppConnection());
	}

	/** Logs out as the message centre does, and lets the tasks that the login started finish. */
	public static void stop() throws Exception {
		CzingMessageCenterService.disconnect();
		settle();
		SchoolService.stop();
		EleduMainActivity.mCzingLBMobileMain = null;
	}

	/** Waits until the app's thread pool has had nothing to do for a while (the login's roster and profile tasks). */
	public static void settle() throws Exception {
		// The pools are read by field name, so renaming them in ThreadPoolManager breaks this.
		final ThreadPoolExecutor pool = ReflectionHelpers.getField(ThreadPoolManager.getThreadPoolManager(), "asyncPool");
		final ExecutorService single = ReflectionHelpers.getField(ThreadPoolManager.getThreadPoolManager(), "singlePool");
		idleUntil(new Callable<Boolean>() {
			int quiet;

			public Boolean call() throws Exception { // idle for a while: packets already read still hand it work
				// Waiting on an empty task means singlePool has run everything queued before it.
				single.submit(new Runnable() {
					public void run() {
					}
				}).get();
				// Counts idle checks in a row, resetting on any work; six in a row is about 300 ms
				// with idleUntil's 50 ms sleeps.
				quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
				return quiet == 6;
			}
		});
	}

	/**
	 * Checks first, then runs up to 200 rounds of a 50 ms sleep and a looper pass (about 10 s).
	 * One last pass always runs, so work posted in the final round is done before the assert.
	 */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		boolean met = done.call();
		for (int i = 0; i < 200 && !met; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			met = done.call();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(met);
	}
}
