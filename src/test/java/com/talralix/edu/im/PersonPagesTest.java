/*
 * Drives the person-related web screens through the methods their pages call, against an XMPP
 * login set up before each test and torn down after it. Page URLs come from the web view's shadow,
 * and started activities and broadcasts come from the application's shadow. Asynchronous roster
 * work is awaited with RosterTest.idleUntil before its effects are checked on the roster, the
 * local database, toasts and the page.
 */
package com.talralix.edu.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.manager.CzingConnectionManager;
import com.talralix.edu.im.manager.RosterTest;
import com.talralix.edu.im.model.MemberBean;
import com.talralix.edu.im.service.CzingMessageCenterService;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The person pages: PersonInfoActivity, MainEventActivity and SearchWebViewActity with what their
 * pages call. 100002 is logged in on prosody; her follower is 100001.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonPagesTest {

	private static final String WWW = "file:///android_asset/www/";
	private Application app;

	@Before
	public void login() throws Exception {
		// prepareLogin returns the application whose shadow later yields started activities and
		// broadcasts, and login runs after it.
		app = RosterTest.prepareLogin("100002");
		RosterTest.login();
	}

	@After
	public void logout() {
		RosterTest.logout();
	}

	private static String page(android.app.Activity activity) {
		// Every screen here hosts its web view under id 100. The shadow reports the last URL given
		// to loadUrl, including javascript: calls.
		return shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl();
	}

	private Intent next(Class<?> activity) {
		// Pops the next started activity, so each call consumes one intent, and a wrong target
		// class fails the test.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private Intent lastFriendManage() {
		// Keeps the latest matching broadcast and returns null if none was sent.
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.talralix.edu.im.parent.action.friend.manage".equals(i.getAction())) {
				last = i;
			}
		}
		return last;
	}

	@Test
	public void personInfoAddsAndDeletesTheFriendOnProsodyAndItsPageShowsItThenChats() throws Exception {
		Robolectric.buildService(CzingMessageCenterService.class).create();
		// The activity is only built, not set up, and is stored in the static field so that
		// deleting the friend can finish it, as checked further down.
		ChatActivity.chatActivity = Robolectric.buildActivity(ChatActivity.class).get(); // the group chat it came from
		Intent intent = new Intent().putExtra("account", "200001").putExtra("userId", "u200001").putExtra("isMember", "2")
				.putExtra("platform", "edu");
		final PersonInfoActivity person = Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
		assertEquals(WWW + "vev/personInfo.html", page(person));

		person.addOrDelFriend("添加好友", person.getAccountName(), "王老师");
		// Adding happens off the main thread. The page learns the new state through a javascript:
		// URL, which is what the wait looks for.
		RosterTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return page(person).startsWith("javascript:");
			}
		});
		assertEquals("javascript:updateState('删除好友')", page(person));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The add shows up both in the connection's roster, under the given name, and in the local
		// member table.
		assertEquals("王老师", CzingConnectionManager.getInstance().getConnection().getRoster().getEntry("200001@smartct.cn").getName());
		assertEquals("王老师", CzingDBDAO.queryMemberById("200001@smartct.cn").getuName());

		person.addOrDelFriend("删除好友", person.getAccountName(), "王老师");
		RosterTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return page(person).contains("添加好友");
			}
		});
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(CzingConnectionManager.getInstance().getConnection().getRoster().getEntry("200001@smartct.cn"));
		// Deleting the friend also finishes the stored chat screen.
		assertTrue(ChatActivity.chatActivity.isFinishing());

		// Opening a chat passes a MemberBean whose xid is the full JID, and it closes this screen.
		person.startToChatActivity("王老师");
		assertEquals("200001@smartct.cn", ((MemberBean) next(ChatActivity.class).getSerializableExtra("memberBean")).getXid());
		assertTrue(person.isFinishing());
	}

	@Test
	public void eachMessageOpensItsEventPage() {
		int[] ids = { R.drawable.msg_gift, R.drawable.msg_weibo, R.drawable.msg_focus, R.drawable.msg_tongzhi,
				R.drawable.msg_visiter, R.drawable.msg_school_news, R.id.rl_friends_circle, R.id.rl_same_grade,
				R.id.rl_recommend_friends_circle, R.id.rl_near_person, R.id.rl_near_action };
		// Parallel to ids: entry i is the page opened for ids[i], so both arrays must keep the
		// same length and order.
		String[] pages = { "notice/giftNotice", "friend/friendCircle", "notice/attentionNotice", "notice/friendsNotice",
				"notice/visitorNotice", "news/news", "square/snsMobileSquare", "friend/sameGrade", "friend/friendRecommend",
				"near/nearby", "activity/activityList" };
		for (int i = 0; i < ids.length; i++) {
			MainEventActivity event = Robolectric.buildActivity(MainEventActivity.class, new Intent().putExtra("ID", ids[i])).setup().get();
			assertEquals(WWW + "html/" + pages[i] + ".html?account=100002", page(event));
		}
		// The circle page is the one case keyed by the group id instead of the logged-in account.
		Intent circle = new Intent().putExtra("ID", R.drawable.chat_title_ginfo_selector).putExtra("GID", "4001");
		assertEquals(WWW + "html/im/mobileCircleInfo.html?gid=4001&openWeibo=1&openTopic=1",
				page(Robolectric.buildActivity(MainEventActivity.class, circle).setup().get()));
	}

	@Test
	public void eventPageAddsFriendsFollowsAndChats() throws Exception {
		Intent intent = new Intent().putExtra("ID", R.layout.friend_search_item).putExtra("UACCOUNT", "300001");
		MainEventActivity event = Robolectric.buildActivity(MainEventActivity.class, intent).setup().get();
		assertEquals(WWW + "html/im/otherUserInfo.html?account=100002&uaccount=300001", page(event));

		event.addFriend("300001", "学生01");
		Intent manage = lastFriendManage();
		// Add-friend broadcasts carry friendManage 0, and the default of -2 makes a missing extra
		// fail the test.
		assertEquals(0, manage.getIntExtra("friendManage", -2));
		assertEquals("300001", manage.getStringExtra("account"));
		assertEquals("已发送添加300001好友请求，请稍后查看！", ShadowToast.getTextOfLatestToast());

		// Following someone who is not her follower is kept here; a follower gets a friend request.
		event.addFollowings("300001", "学生01", "学生01", "");
		event.addFollowings("100001", "张明爸爸", "张建国", "");
		RosterTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Both follows end up stored as type 0, so the count reaches 2 once the
				// asynchronous work is done.
				return CzingDBDAO.getCountByType("0") == 2;
			}
		});
		List<MemberBean> followings = CzingDBDAO.loadFollowersByPage(10, 0, "0");
		// Index 1 holds the non-follower, so this check depends on the order in which
		// loadFollowersByPage returns rows.
		assertEquals("300001@smartct.cn", followings.get(1).getAccount());
		int requests = 0;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.talralix.edu.im.parent.action.friend.manage".equals(i.getAction()) && "100001".equals(i.getStringExtra("account"))) {
				requests++;
			}
		}
		// Exactly one request is sent for the follower, however many broadcasts were sent in
		// total.
		assertEquals(1, requests);

		event.makeNewChat("300001", "学生01", "学生01", "");
		assertEquals("300001@smartct.cn", ((MemberBean) next(ChatActivity.class).getSerializableExtra("memberBean")).getXid());
		event.showAlert("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchPageKnowsTheFriendsAndAddsOne() {
		SearchWebViewActity search = Robolectric.buildActivity(SearchWebViewActity.class).setup().get();
		// Runs what creating the activity posted to the main looper before the URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WWW + "vev/search.html", shadowOf((WebView) search.findViewById(R.id.webview)).getLastLoadedUrl());
		// Returns the friends' accounts, each followed by a comma; here that is only the follower.
		assertEquals("100001,", search.queryfriends());
		search.addOrDelFriend("300001", "学生01");
		Intent manage = lastFriendManage();
		assertEquals("300001", manage.getStringExtra("account"));
	}
}
