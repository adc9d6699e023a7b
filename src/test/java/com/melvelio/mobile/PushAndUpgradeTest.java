/*
 * Covers push binding, notification clicks and push tags with SchoolService running on the
 * configured port, and the upgrade check and download with UpgradeTask run directly on the test
 * thread. Teardown closes any XMPP connection the first test opened and resets the static
 * EleduApplication.VERSIONCODE to 0, since the upgrade test changes it and a static outlives the
 * test.
 */
package com.melvelio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.android.pushservice.PushManager;
import com.melvelio.mobile.task.UpgradeTask;
import com.melvelio.mobile.task.UserPushTagTask;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.manager.CzingConnectionManager;
import com.talralix.edu.im.model.UserBean;
import com.talralix.edu.standin.SchoolService;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push notices and tags (login needs prosody running, servers/prosody.sh) and the upgrade, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushAndUpgradeTest {

	private Application app;

	@Before
	public void start() throws Exception {
		SchoolService.start(new URL(UrlContants.BASE_SERVICE_URL).getPort());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stop() {
		CzingConnectionManager.getInstance().closeConnection();
		SchoolService.stop();
		EleduApplication.VERSIONCODE = 0;
	}

	@Test
	public void bindIsKeptNoticeOpensItsViewAndLoginTagsTheChildrensClassesAndSchools() throws Exception {
		shadowOf(Looper.getMainLooper()).idle(); // EleduApplication's push binding reaches the receiver
		JSONObject bind = EleduPushMessageReceiver.getBind(app);
		// A non-empty bind_channelId shows the binding was stored.
		assertTrue(bind.getString("bind_channelId").length() > 0);

		String action = "{\"customerAction\":{\"bsId\":\"12\",\"msgType\":\"1\"}}";
		// The click broadcast is limited to this package and carries the title, description and
		// custom JSON that the receiver forwards unchanged to OpenViewActivity.
		app.sendBroadcast(new Intent(PushManager.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName())
				.putExtra("title", "家长会").putExtra("description", "周五下午三点").putExtra("customContent", action));
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(OpenViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(action, open.getStringExtra("actionMsg"));
		assertEquals("家长会", open.getStringExtra("title"));
		assertEquals("周五下午三点", open.getStringExtra("description"));

		// Login starts UserPushTagTask: her child's class 3001 of school 2001 become the push tags.
		UserBean user = ((EleduApplication) app).getUserBean();
		user.setAccount("100001");
		user.setPassword("123456");
		assertTrue("is servers/prosody.sh started?", CzingConnectionManager.getInstance().openXmppConnection());
		String tags = null;
		// The tags are written asynchronously after login, so the loop polls the preferences up to
		// 200 times, 25 ms apart, idling the main looper each round.
		for (int i = 0; i < 200 && (tags = app.getSharedPreferences("push_standin", Context.MODE_PRIVATE).getString("tags", null)) == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The tag order is not fixed, so the tags are sorted before comparing.
		String[] sorted = tags.split(",");
		Arrays.sort(sorted);
		assertEquals("[2001, 3001]", Arrays.toString(sorted));

		// The binding it submits: taken for a known user, refused for an unknown one.
		UserPushTagTask task = new UserPushTagTask(app);
		assertTrue(task.submitBindingInfo(app, "100001"));
		assertFalse(task.submitBindingInfo(app, "999999"));
	}

	@Test
	public void upgradeOffersOnlyAHigherVersionAndInstallsItsDownloadAfterShowingProgress() {
		final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		final StringBuilder seen = new StringBuilder();
		// Overriding sendMessageAtTime records each message as it is sent and returns true without
		// queuing it, so every report UpgradeTask makes during run() is seen at once; codes other
		// than 1 and 4 are ignored.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				if (msg.what == 1) {
					seen.append("offer " + msg.obj + ";");
				} else if (msg.what == 4) { // the end: what the notification showed last
					// Notification id 0 is read at the moment message 4 arrives, before it is
					// cancelled.
					Notification n = shadowOf(notifications).getNotification(0);
					seen.append("end " + n.extras.getInt(Notification.EXTRA_PROGRESS) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
				}
				return true;
			}
		};
		EleduApplication.VERSIONCODE = 2; // the stand-in offers version code 2
		new UpgradeTask(app, handler, UpgradeTask.UPGRADETYPE.check).run();
		// Equal version codes give no offer, so nothing is recorded.
		assertEquals("", seen.toString());
		EleduApplication.VERSIONCODE = 1;
		new UpgradeTask(app, handler, UpgradeTask.UPGRADETYPE.check).run();
		// A lower installed version gets the offer message with the update text as its object.
		assertEquals("offer 班级群聊支持语音消息;", seen.toString());

		new UpgradeTask(app, handler, UpgradeTask.UPGRADETYPE.download).run();
		// The download ends with the notification at 100 and its progress text, after which the
		// notification is cancelled and the install screen is started.
		assertEquals("offer 班级群聊支持语音消息;end 100 下载进度100%", seen.toString());
		assertNull(shadowOf(notifications).getNotification(0));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent must carry the APK MIME type so the package installer handles it.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(app.getFilesDir(), "mianyang_edu_parent.apk").getPath(), install.getData().getPath()); // not on shared storage
	}
}
