/*
 * Runs XMPP publish-subscribe for the app through Smack. Either login, which opens its own
 * connection, or initManager, which adopts an existing one, must run first, because both set the
 * pubsub service address and the PubSubManager that every other method uses. subscripNode attaches
 * a listener that pulls the content text out of each published item with parseXml and broadcasts
 * it to this app. It subscribes only when the user has no subscription to that node yet. publish
 * sends escaped "book" payloads, mGetItems reads back up to 8 stored items, and setAFF sends an
 * owner-namespace affiliation request.
 */
package com.talralix.edu.im.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;
import android.widget.Button;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.jivesoftware.smack.AndroidConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.pubsub.Affiliation;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.ItemPublishEvent;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.pubsub.SimplePayload;
import org.jivesoftware.smackx.pubsub.Subscription;
import org.jivesoftware.smackx.pubsub.listener.ItemEventListener;
import org.jivesoftware.smackx.pubsub.packet.PubSub;
import org.jivesoftware.smackx.pubsub.packet.PubSubNamespace;
import org.jivesoftware.smackx.pubsub.packet.SyncPacketSend;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PubSubService {
	public AndroidConnectionConfiguration connConfig;
	public XMPPConnection connection;
	public PubSubManager manager;
	public List<Subscription> SubscriptionItem;
	public List<? extends Item> NodeItems;
	public String str;
	private static final String TAG = PubSubService.class.getSimpleName();
	public Button sub;
	public String pubSubAddress;
	public Context mContext;

	public void login(String host, String username, String password) {
		try {
			// Connects on the standard XMPP client port 5222. An XMPPException from connect or
			// login is only logged, and manager is then not assigned by this call.
			connConfig = new AndroidConnectionConfiguration(host, 5222);
			connection = new XMPPConnection(connConfig);
			connection.connect();
			connection.login(username, password);
			// The pubsub component address is the server's service name with "pubsub." in front,
			// so a service named host gives "pubsub.host".
			pubSubAddress = "pubsub." + connection.getServiceName();
			manager = new PubSubManager(connection, pubSubAddress);

			Log.i(TAG, "MyError 连接成功");
		} catch (XMPPException e) {
			Log.i(TAG, "MyError 连接失败");
			e.printStackTrace();
		}
	}

	/**
	 * Does not connect, so the connection must already be live. mContext must be set here before
	 * subscripNode's listener fires, because the listener broadcasts through it.
	 */
	public void initManager(XMPPConnection xmppConnection ,Context context) {
		mContext = context;
		connection = xmppConnection;
		pubSubAddress = "pubsub." + connection.getServiceName();
		manager = new PubSubManager(connection, pubSubAddress);
		// Registers the provider on the process-wide ProviderManager, so it applies to every
		// connection. Calling this again re-registers the same element and namespace pair.
		ProviderManager.getInstance().addExtensionProvider("book", "pubsub:test:book", BOOK_PROVIDER);
		Log.i(TAG, "initManager 成功");
	}

	/**
	 * Smack 3.2.1 copies a payload that has no provider with its text unescaped, which parseXml
	 * then cannot read ("&", "<"): this one keeps the published book's text escaped.
	 */
	static final PacketExtensionProvider BOOK_PROVIDER = new PacketExtensionProvider() {
		// Starts at the book element's depth and reads until the end tag at that same depth.
		// Nested tags are copied by name only, without attributes, and all other events are copied
		// as escaped text, so "a&b" inside a title comes back as "<title>a&amp;b</title>".
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			StringBuilder xml = new StringBuilder("<book xmlns='pubsub:test:book'>");
			int depth = parser.getDepth();
			while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					xml.append('<').append(parser.getName()).append('>');
				} else if (parser.getEventType() == XmlPullParser.END_TAG) {
					xml.append("</").append(parser.getName()).append('>');
				} else {
					xml.append(StringUtils.escapeForXML(parser.getText()));
				}
			}
			return new SimplePayload("book", "pubsub:test:book", xml.append("</book>").toString());
		}
	};

	public void subscripNode(String NodeID){
		boolean isSub = false;
		try {
			// If this lookup throws, isSub stays false and a subscribe is attempted below. A
			// matching node only skips that subscribe step; the listener is still added either
			// way.
			List<Subscription> list = manager.getSubscriptions();
			for (Subscription sn : list) {
				Log.i("---getNode----", sn.getNode() + "");
				String nodeStr = sn.getNode();
				if(nodeStr.equals(NodeID)){
					Log.i("---getNode----", sn.getNode() + "---已经订阅过----");
					isSub =true;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		LeafNode node = null;
		try {
			node = (LeafNode) manager.getNode(NodeID);
			node.addItemEventListener(new ItemEventListener() {

				@Override
				public void handlePublishedItems(ItemPublishEvent items) {
					// Only the first item of each event batch is read. Any other items in the same
					// batch are ignored.
					Item item = (Item) items.getItems().get(0);
					// parseXml returns "" when the item has no content element or cannot be
					// parsed.
					String nodeString = parseXml(item.toXML());
					Log.i("------Item------", item.toXML() + "");
					Log.i("------Item---nodeString---", nodeString + "");

					Intent intent = new Intent();
					intent.setAction("com.talralix.edu.im.parent.action.subscribe");
					intent.setPackage(mContext.getPackageName()); // 只给本应用
					// When the text is empty, the broadcast still goes out but carries no
					// "content" extra, so receivers must handle a missing extra.
					if(nodeString != null && !nodeString.equals("")){
						intent.putExtra("content", nodeString);
					}
					mContext.sendBroadcast(intent);
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (node != null) {
				// Subscribes with the full JID returned by getUser, and only when the node lookup
				// succeeded and no existing subscription was found.
				if(node != null && !isSub){
					Subscription subscription = node
							.subscribe(connection.getUser());
					Log.i(TAG, "creat subscription:" + subscription.getState());
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "createnode 创建失败");
			e.printStackTrace();
		}
		
	}
	/**
	 * Subscribes unconditionally, even if a subscription already exists. Its listener only prints
	 * items. Only XMPPException is caught, so a node that is not a LeafNode throws
	 * ClassCastException to the caller.
	 */
	public void subscribe(String NodeID,Context context) {
		try {

			LeafNode my_leaf_node = (LeafNode) manager.getNode(NodeID);
			my_leaf_node.addItemEventListener(new ItemEventListener() {

				@Override
				public void handlePublishedItems(ItemPublishEvent items) {
					List<Item> list = items.getItems();
					for (Item item : list) {
						System.out.println("subscribe item ElementName:"
								+ item.getElementName());
						System.out.println("subscribe item Namespace:"
								+ item.getNamespace());
						System.out
								.println("subscribe item toString:"
										+ item.toString());
						System.out.println("subscribe item toXML:"
								+ item.toXML());
					}
				}

			});
			my_leaf_node.subscribe(connection.getUser());
			Log.i(TAG, "MyError 订阅成功"+connection.getUser());
		} catch (XMPPException e) {
			Log.i(TAG, "MyError 订阅失败");
			e.printStackTrace();
		}
	}

	public void publish(String NodeId, String title, String content) {

		try {

			LeafNode node = (LeafNode) manager.getNode(NodeId);
			// Title and content are escaped so that characters such as "<" and "&" keep the
			// payload well-formed; for example "A<B" is sent as "A&lt;B". The element name and
			// namespace match what BOOK_PROVIDER is registered for.
			SimplePayload payload = new SimplePayload("book",
					"pubsub:test:book", "<book xmlns='pubsub:test:book'><title>" + StringUtils.escapeForXML(title)
							+ "</title><content>" + StringUtils.escapeForXML(content) + "</content></book>");
			PayloadItem<SimplePayload> payloadItem = new PayloadItem<SimplePayload>(
					null, payload);
			node.send(payloadItem);
			Log.i(TAG, "publish 发布成功");
		} catch (XMPPException e) {
			Log.i(TAG, "publish 发布失败");
			e.printStackTrace();
		}

	}

	/**
	 * Returns false only when the node lookup or the item fetch throws XMPPException. A failure
	 * while writing the file is logged, and the method still returns true.
	 */
	public boolean mGetItems(String nodeID) {
		try {
			String subscriptionId=null;
			LeafNode node = (LeafNode) manager.getNode(nodeID);
			SubscriptionItem = node.getSubscriptions();
			// Compares each subscription's JID case-insensitively with the full user JID and keeps
			// the first match. With no match, subscriptionId stays null.
			for (int i = 0; i < SubscriptionItem.size(); i++) {
		            if(SubscriptionItem.get(i).getJid().equalsIgnoreCase(connection.getUser())){
		            	subscriptionId=SubscriptionItem.get(i).getId();
		                break;
		             } 
		        }  
			
			System.out.println(subscriptionId);
			// Requests at most 8 items under the subscription id found in the loop above.
			NodeItems = node.getItems(8,subscriptionId);
			System.out.println(NodeItems.size());
			Log.i(TAG, "mGetItems 获取成功");
		} catch (XMPPException e) {
			Log.i(TAG, "mGetItems 获取失败");
			e.printStackTrace();
			return false;
		}
		try {
			
			ListIterator<? extends Item> lit = NodeItems.listIterator();

			while (lit.hasNext()) {
				// Every item is cast to PayloadItem, so an item of another type throws and ends
				// the loop through the catch below.
				PayloadItem item = (PayloadItem) lit.next();
				System.out.println(item.toXML().length()+"gbwx");
				// Only items whose XML is longer than 10000 characters are written. All of them go
				// to the same path, so only the last such item remains in the file.
				if (item.toXML().length() > 10000) {
					// FileOutputStream throws if the directory is missing; that exception is
					// caught and logged below.
					File file = new File("/mnt/sdcard/MyPubSubXMl/getxml.xml");
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(item.toXML().getBytes());
					} finally {
						fos.close();
					}
				}

			}
		} catch (Exception e) {
			Log.e(TAG, "mGetItems 异常");
			e.printStackTrace();

		}

		return true;
	}

	/**
	 * Sends a one-element affiliation list that makes Jid an owner of NodeId.
	 * SyncPacketSend.getReply waits for the server's answer and throws XMPPException on an error
	 * reply, which is then logged.
	 */
	public void setAFF(String NodeId, String Jid) {
		ArrayList<MyAffiliation> list = new ArrayList<MyAffiliation>();
		
			MyAffiliation affiliation = new MyAffiliation(Jid,
					Affiliation.Type.owner);
			list.add(affiliation);
		
		
		

		try {
			LeafNode node = (LeafNode) manager.getNode(NodeId);

			SyncPacketSend.getReply(connection, createPubsubPacket(
					pubSubAddress, connection.getUser(), IQ.Type.SET,
					new MyAffiliationsExtension(list, NodeId),
					PubSubNamespace
							.valueOf("OWNER")));
			Log.i(TAG, "setAFF 设置成功");
		} catch (XMPPException e) {
			Log.i(TAG, "setAFF 设置失败");
			e.printStackTrace();
		}
	}

	/**
	 * Builds a PubSub IQ addressed to the service. The namespace is set only when ns is non-null;
	 * otherwise the PubSub packet keeps its default.
	 */
	static PubSub createPubsubPacket(String to, String from, IQ.Type type,
			PacketExtension ext, PubSubNamespace ns) {
		PubSub request = new PubSub();
		request.setTo(to);
		request.setType(type);
		request.setFrom(from);
		if (ns != null)
			request.setPubSubNamespace(ns);
		request.addExtension(ext);
		return request;
	}

	/**
	 * Returns the text of the last element named "content" (matched case-insensitively), so
	 * "<book><title>T</title><content>Hi</content></book>" gives "Hi". Null or blank input gives
	 * "". On a parse error it returns whatever was found before the error.
	 */
	public static String parseXml(String xml) {
		String resultString = "";
		ByteArrayInputStream tInputStringStream = null;
		try {
			if (xml != null && !xml.trim().equals("")) {
				tInputStringStream = new ByteArrayInputStream(xml.getBytes());
			}
		} catch (Exception e1) {
			return resultString;
		}
		// nothing to parse for null or blank input
		if (tInputStringStream == null) {
			return resultString;
		}

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(tInputStringStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;

				case XmlPullParser.START_TAG:

					String name = parser.getName();

					if (name.equalsIgnoreCase("content")) {
						// nextText moves the parser to the matching end tag, so the next() call
						// below continues after the content element.
						resultString = parser.nextText();
					}
					Log.i("-----------", name + "---" + resultString);
					break;

				case XmlPullParser.END_TAG:

					break;
				}
				eventType = parser.next();
			}
			tInputStringStream.close();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return resultString;
	}

}
