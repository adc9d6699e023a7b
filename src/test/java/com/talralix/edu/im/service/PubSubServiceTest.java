package com.talralix.edu.im.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvelio.mobile.EleduApplication;
import com.talralix.edu.im.Session;
import com.talralix.edu.im.manager.CzingConnectionManager;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.Subscription;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's pubsub node on prosody's pubsub.smartct.cn: the school (here 100002) owns node "100001",
 * the parent 100001's login subscribes to it, and what the school publishes reaches the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PubSubServiceTest {

	private EleduApplication app;
	private XMPPConnection school;
	private PubSubService schoolSide;

	@Before
	public void setUp() throws Exception {
		app = Session.start();
		// The school has a connection of its own, beside the app's singleton, so school and parent
		// are both online at once.
		school = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222, "smartct.cn"));
		school.connect();
		school.login("100002", "123456", "school");
		schoolSide = new PubSubService();
		schoolSide.initManager(school, app);
		// A node left over from an earlier run is removed first, so createNode does not fail on
		// it.
		deleteNode();
		schoolSide.manager.createNode("100001");
	}

	@After
	public void tearDown() throws Exception {
		// The node goes before the school disconnects, since its deletion uses the school's
		// connection.
		deleteNode();
		school.disconnect();
		Session.stop();
	}

	/**
	 * Takes the node away, its subscriber first: prosody 0.12 keeps a deleted node's subscriptions
	 * in its index, and its subscriptions query then fails for that JID until it restarts.
	 */
	private void deleteNode() {
		try {
			((LeafNode) schoolSide.manager.getNode("100001")).unsubscribe("100001@smartct.cn/Smack");
		} catch (XMPPException e) { // no node, or no subscriber
		}
		try {
			schoolSide.manager.deleteNode("100001");
		} catch (XMPPException e) {
		}
	}

	@Test
	public void loginSubscribesTheUsersNodePublishedContentArrivesAndOwnersMayPublish() throws Exception {
		Session.login("100001");
		PubSubService parentSide = new PubSubService();
		parentSide.initManager(CzingConnectionManager.getInstance().getConnection(), app);
		boolean subscribed = false;
		for (Subscription s : parentSide.manager.getSubscriptions()) {
			// Any one subscribed entry for node 100001 makes this true; other subscriptions do not
			// reset it.
			subscribed |= s.getNode().equals("100001") && s.getState() == Subscription.State.subscribed;
		}
		assertTrue(subscribed);

		final String content = "{\"type\":\"3\",\"msg\":\"书本费 & 校服费 <本周> 交齐\"}"; // quotes, & and < arrive as sent
		schoolSide.publish("100001", "成绩通知", content);
		// Delivery is asynchronous: the wait ends once the parent's subscribe broadcast carries
		// exactly the published content.
		Session.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Intent i : shadowOf(app).getBroadcastIntents()) {
					if ("com.talralix.edu.im.parent.action.subscribe".equals(i.getAction())
							&& content.equals(i.getStringExtra("content"))) {
						return true;
					}
				}
				return false;
			}
		});
		assertTrue(parentSide.mGetItems("100001"));
		assertEquals(1, parentSide.NodeItems.size());
		String item = parentSide.NodeItems.get(0).toXML();
		assertTrue(item, item.contains("<title>成绩通知</title>"));
		// parseXml has to give back the content as sent, with its quotes, & and < unescaped.
		assertEquals(content, PubSubService.parseXml(item));

		// A subscriber may not publish; once the school makes the parent an owner, the parent may.
		parentSide.publish("100001", "回执", "1");
		assertTrue(parentSide.mGetItems("100001"));
		// Still one item, because the parent's publish was refused.
		assertEquals(1, parentSide.NodeItems.size());
		schoolSide.setAFF("100001", "100001@smartct.cn");
		parentSide.publish("100001", "回执", "1");
		assertTrue(parentSide.mGetItems("100001"));
		// Two items now: the school's and the parent's.
		assertEquals(2, parentSide.NodeItems.size());
	}
}
