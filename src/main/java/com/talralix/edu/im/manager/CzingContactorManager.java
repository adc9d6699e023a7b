/*
 * Changes the roster of the connection held by CzingConnectionManager. Nickname and group changes
 * all go through updateEntry, which sends a roster-set IQ carrying the entry's complete item and
 * waits for the reply with the same packet ID. groupNames computes that item's group list. Groups
 * exist only through their members, so renaming or deleting a group rewrites each member one by
 * one. joinMultiUserChat enters a room under the local part of the user's account.
 */
package com.talralix.edu.im.manager;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.Nick;

/**
 * 好友（花名册）管理：分组、好友的增删改，以及加入群聊房间。
 * 每次修改都发一个花名册 IQ 并等待服务器应答，成功才返回 true。
 */
public class CzingContactorManager {

	private static final String TAG = CzingContactorManager.class.getSimpleName();

	private static CzingContactorManager contactorManager;

	private CzingContactorManager() {
	}

	public static synchronized CzingContactorManager getInstance() {
		if (contactorManager == null) {
			contactorManager = new CzingContactorManager();
		}
		return contactorManager;
	}

	private XMPPConnection getConnection() {
		return CzingConnectionManager.getInstance().getConnection();
	}

	private Roster getRoster() {
		return getConnection().getRoster();
	}

	/**
	 * 所有分组
	 */
	public List<RosterGroup> getGroups() {
		// Copied into a new list so that callers can change it without touching the roster's
		// collection.
		return new ArrayList<RosterGroup>(getRoster().getGroups());
	}

	/**
	 * 所有好友
	 */
	public List<RosterEntry> getAllEntries() {
		return new ArrayList<RosterEntry>(getRoster().getEntries());
	}

	/**
	 * 添加好友并请求订阅对方状态
	 * @param user 好友jid
	 * @param nickName 好友昵称
	 * @param myNick 我的昵称，随订阅请求发给对方
	 */
	public boolean addUser(String user, String nickName, String myNick) {
		RosterEntry entry = getRoster().getEntry(user);
		// An existing entry keeps its groups, and a new contact starts with none.
		List<String> groups = entry == null ? new ArrayList<String>() : groupNames(entry, null, null);
		// The subscription request is sent only after the server has accepted the roster item.
		if (!updateEntry(user, nickName, groups)) {
			return false;
		}
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(user);
		if (myNick != null) {
			// The Nick extension lets the contact see the requester's nickname in the subscription
			// request.
			subscribe.addExtension(new Nick(myNick));
		}
		getConnection().sendPacket(subscribe);
		return true;
	}

	/**
	 * 删除好友
	 */
	public boolean removeUser(String user) {
		Roster roster = getRoster();
		RosterEntry entry = roster.getEntry(user);
		if (entry == null) {
			return false;
		}
		try {
			roster.removeEntry(entry);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "removeUser " + user, e);
			return false;
		}
	}

	/**
	 * 修改好友昵称
	 */
	public boolean changeNick(String user, String nickName) {
		RosterEntry entry = getRoster().getEntry(user);
		if (entry == null) {
			return false;
		}
		// Only the nickname changes; the current groups are sent again unchanged.
		return updateEntry(user, nickName, groupNames(entry, null, null));
	}

	/**
	 * 把好友从旧分组移到新分组。分组随成员存在，新分组在移入第一个成员时即建立，
	 * 所以 isNewGroup 只说明来意，不改变做法。
	 */
	public boolean changeUserGroup(String user, String oldGroup, String newGroup, boolean isNewGroup) {
		RosterEntry entry = getRoster().getEntry(user);
		if (entry == null) {
			return false;
		}
		// Keeps the nickname; groups [A, B] moved from A to C become [B, C].
		return updateEntry(user, entry.getName(), groupNames(entry, oldGroup, newGroup));
	}

	/**
	 * 分组改名：组内每个好友移到新名字下
	 */
	public boolean renameGroup(String oldName, String newName) {
		RosterGroup group = getRoster().getGroup(oldName);
		if (group == null) {
			return false;
		}
		boolean result = true;
		for (RosterEntry entry : group.getEntries()) {
			// Each member is updated even after a failure, and earlier updates are not undone; the
			// result is false if any single update fails.
			result &= updateEntry(entry.getUser(), entry.getName(), groupNames(entry, oldName, newName));
		}
		return result;
	}

	/**
	 * 删除分组：组内好友留在花名册，只去掉这个分组
	 */
	public boolean removeGroup(String name) {
		RosterGroup group = getRoster().getGroup(name);
		if (group == null) {
			return false;
		}
		boolean result = true;
		for (RosterEntry entry : group.getEntries()) {
			result &= updateEntry(entry.getUser(), entry.getName(), groupNames(entry, name, null));
		}
		return result;
	}

	/**
	 * 加入群聊房间，以自己的帐号作房间内昵称
	 * @param user 我的帐号
	 * @param password 房间密码，可为 null
	 * @param roomsName 房间jid
	 * @param roomName 房间显示名
	 * @return 加入失败时为 null
	 */
	public MultiUserChat joinMultiUserChat(String user, String password, String roomsName, String roomName) {
		// The room nickname is the part before '@', so "bob@host" gives "bob"; without '@', or
		// with '@' at index 0, the whole string is used.
		String nick = user.indexOf("@") > 0 ? user.substring(0, user.indexOf("@")) : user;
		try {
			MultiUserChat muc = new MultiUserChat(getConnection(), roomsName);
			// A null history argument leaves the room's default history; join waits at most
			// Smack's packet reply timeout.
			muc.join(nick, password, null, SmackConfiguration.getPacketReplyTimeout());
			return muc;
		} catch (Exception e) {
			Log.e(TAG, "加入群聊失败:" + roomsName + "(" + roomName + ")", e);
			return null;
		}
	}

	/**
	 * 好友现有分组名，去掉 without，加上 with
	 */
	private List<String> groupNames(RosterEntry entry, String without, String with) {
		List<String> names = new ArrayList<String>();
		for (RosterGroup group : entry.getGroups()) {
			// With without set to null, equals never matches, so every current group is kept.
			if (!group.getName().equals(without)) {
				names.add(group.getName());
			}
		}
		// with is added only if it is missing, so the list has no duplicates.
		if (with != null && !names.contains(with)) {
			names.add(with);
		}
		return names;
	}

	/**
	 * 设置花名册中一个好友的昵称和分组，等待服务器应答
	 */
	private boolean updateEntry(String user, String name, List<String> groups) {
		try {
			XMPPConnection conn = getConnection();
			RosterPacket packet = new RosterPacket();
			packet.setType(IQ.Type.SET);
			// The item carries the entry's full group list, because under roster-set semantics the
			// server replaces the item's groups with exactly those sent.
			RosterPacket.Item item = new RosterPacket.Item(user, name);
			for (String group : groups) {
				item.addGroupName(group);
			}
			packet.addRosterItem(item);
			// The collector is created before the packet is sent, so a fast reply cannot arrive
			// unobserved.
			PacketCollector collector = conn.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			conn.sendPacket(packet);
			// nextResult returns null on timeout, which counts as failure, and so does an IQ error
			// reply.
			IQ response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			// Cancelling removes the collector from the connection so it stops queueing packets.
			collector.cancel();
			return response != null && response.getType() == IQ.Type.RESULT;
		} catch (Exception e) {
			Log.e(TAG, "updateEntry " + user, e);
			return false;
		}
	}
}
