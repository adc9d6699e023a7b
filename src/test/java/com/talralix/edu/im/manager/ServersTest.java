/*
 * Runs one login scenario against a local XMPP server and the school web service, which is started
 * on the port of BASE_SERVICE_URL before each test and stopped after it. A user logs in through
 * CzingConnectionManager, and the test checks that the one follower SnsService returns is in her
 * roster's friend group.
 */
package com.talralix.edu.im.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvelio.mobile.EleduApplication;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.data.SnsService;
import com.talralix.edu.im.model.MemberBean;
import com.talralix.edu.im.model.UserBean;
import com.talralix.edu.standin.SchoolService;

import java.net.URL;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Needs prosody running (servers/prosody.sh, as .ci/run does); starts the web service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {

	@Before
	public void startStandIn() throws Exception {
		SchoolService.start(new URL(UrlContants.BASE_SERVICE_URL).getPort());
	}

	@After
	public void stopStandIn() {
		// The connection is closed before the service stops, so no login from this test stays open
		// on the shared manager instance.
		CzingConnectionManager.getInstance().closeConnection();
		SchoolService.stop();
	}

	@Test
	public void parentLogsInAndHerFollowerIsTheFriendInHerRoster() {
		UserBean user = ((EleduApplication) RuntimeEnvironment.getApplication()).getUserBean();
		user.setAccount("100002");
		user.setPassword("123456");
		assertTrue("login to prosody: is servers/prosody.sh started?", CzingConnectionManager.getInstance().openXmppConnection());
		XMPPConnection conn = CzingConnectionManager.getInstance().getConnection();
		// parseBareAddress drops the resource part of the full JID, so only account@domain is
		// compared.
		assertEquals("100002@smartct.cn", StringUtils.parseBareAddress(conn.getUser()));

		// The stand-in finds her followers among the other users' followings.
		List<MemberBean> followers = SnsService.getFollower("100002", UrlContants.oauthName, UrlContants.oauthPassword);
		assertEquals(1, followers.size());
		assertEquals("100001@smartct.cn", followers.get(0).getXid());
		// The follower's JID must be in the roster group named 我的好友.
		assertTrue(conn.getRoster().getGroup("我的好友").contains(followers.get(0).getXid()));
	}
}
