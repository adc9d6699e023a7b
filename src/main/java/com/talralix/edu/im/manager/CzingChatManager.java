/*
 * Bridges the app's chat screens and local database with the XMPP connection: it sends one-to-one
 * and room messages, turns incoming live, offline and room packets into CzingMessageBean objects,
 * broadcasts them inside the app, and queues MsgHistoryRunnable to store them in the history and
 * recent tables. Static maps hold the open chats, joined rooms with their listeners, room display
 * names and per-message file progress, and all of them are shared by the listeners and the pool
 * tasks. Login-time sync runs through initRosters, which queues tasks that rewrite the roster,
 * profile, follow lists, groups and group members in the database and join each group's room.
 * setmContext must be called before anything that broadcasts, shows a Toast or reads the
 * application object. addChatListener must run before createChat or sendChatMessage can open
 * chats.
 */
package com.talralix.edu.im.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.melvelio.mobile.EleduApplication;
import com.talralix.edu.im.MainActivity;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.data.SnsService;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.db.DataBaseHelper;
import com.talralix.edu.im.model.CzingMessageBean;
import com.talralix.edu.im.model.EleduFilePacketExtension;
import com.talralix.edu.im.model.EleduPackExtension;
import com.talralix.edu.im.model.FileBean;
import com.talralix.edu.im.model.GroupMemberBean;
import com.talralix.edu.im.model.GroupsBean;
import com.talralix.edu.im.model.MemberBean;
import com.talralix.edu.im.model.UserBean;
import com.talralix.edu.im.util.FileUploadUtil;
import com.talralix.edu.im.util.RestWebserviceUtil;
import com.talralix.edu.im.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内部的消息和xmpp层的消息管理类
 */
public class CzingChatManager {

	public static String TAG = CzingChatManager.class.getSimpleName();
	/**
	 * Passed to MsgHistoryRunnable for outgoing messages and written as its string form into the
	 * history type column for own messages; in MsgHistoryRunnable only recvType starts a file
	 * download.
	 */
	public static final int sendType = 0; //发送
	/**
	 * Marks incoming messages; a MsgHistoryRunnable built with this type and a non-zero extType
	 * queues DownloadFileRunnable once the rows are written.
	 */
	public static final int recvType = 1; //接收
	
	/**
	 * Dereferenced by every broadcast, Toast, Util lookup and isMe call, so it must be set through
	 * setmContext before any of them run.
	 */
	private Context mContext;
	/**
	 * Set only in addChatListener; until then createChat does nothing and sendChatMessage cannot
	 * open a chat that is not already in singleChatMap.
	 */
	private ChatManager chatmanager;
	private static CzingChatManager czingChatManager = null;
	/**
	 * Keyed by the participant JID string; filled by createChat, sendChatMessage and the
	 * chatCreated callback, and emptied by clearChatManager.
	 */
	public static Map<String,Chat>  singleChatMap = new HashMap<String, Chat>();
	/**
	 * Keyed by the full room JID (room name plus the conference suffix added in join2MutiChat);
	 * sendMutiChatMessage looks rooms up by the bean's from value, so that value must use the same
	 * form.
	 */
	public static Map<String,MultiUserChat>  mutiChatMap = new HashMap<String, MultiUserChat>();
	/**
	 * Holds the listener attached to each room under the same key as mutiChatMap, so
	 * clearChatManager can detach exactly that listener before forgetting the room.
	 */
	public static Map<String, PacketListener> mutiChatListenerMap = new HashMap<String, PacketListener>();
	/**
	 * Maps a room's short name, such as "bj_17", to the group's display name; filled during
	 * CloudServiceRunnable before each room is joined and read as the sender nickname for room
	 * messages.
	 */
	public static Map<String, String>  groupsMap = new HashMap<String, String>();
	
	//<messageId,progress>
	public static Map<String, Integer> progressMap = Collections.synchronizedMap(new HashMap<String, Integer>());

	/**
	 * Instances come only from getInstance.
	 */
	private CzingChatManager() {
		
	}
	
	
	/**
	 * 设置上下文
	 * @param mContext
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 获取xmpp连接
	 * @return
	 */
	public XMPPConnection getConnection(){
		// Every connection check and listener removal goes through the connection currently held
		// by CzingConnectionManager, not one stored here.
		return CzingConnectionManager.getInstance().getConnection();
		
	}
	
	/**
	 * 获取当前管理器。
	 * 
	 * @return 当前管理器。
	 */
	public static CzingChatManager getInstance() {
		// Built on the first call and reused; the maps are static, so they are shared however many
		// callers there are.
		if (czingChatManager == null) {
			czingChatManager = new CzingChatManager();
		}
		return czingChatManager;
	}

	/**
	 * 清除所有会话集合
	 */
	synchronized public void clearChatManager() {
		// Only the local maps are cleared; chats already created stay with the ChatManager.
		singleChatMap.clear();
		groupsMap.clear();
		// Each room's listener is found by its room name in mutiChatListenerMap, so the listeners
		// are detached while both maps still hold their entries.
		Iterator<Map.Entry<String, MultiUserChat>> it = mutiChatMap
				.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, MultiUserChat> entry = it.next();
			String mucNameString = entry.getKey();
			MultiUserChat multiUserChat = entry.getValue();
			multiUserChat.removeMessageListener(mutiChatListenerMap
					.get(mucNameString));
		}
		// Cleared only after the loop, because the loop needs the listener entries.
		mutiChatListenerMap.clear();
		mutiChatMap.clear();
	}
	
	/**
	 * 注册会话监听器
	 * 
	 * @param xmppConnection
	 *            当前Xmpp连接
	 */
	public void addChatListener(XMPPConnection xmppConnection) {
		
		// Keeps the ChatManager for createChat and sendChatMessage; the registered listener then
		// stores every new chat, local or remote, and attaches czingNewMessageListener to it.
		chatmanager = xmppConnection.getChatManager();
		chatmanager.addChatListener(this.czingChatManagerListener);
		Roster roster = xmppConnection.getRoster();
		// With accept_all, the Smack roster answers incoming subscription requests by accepting
		// them.
		roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
	}
	
	/**
	 * 解绑会话监听器
	 */
	public void removeChatListener(){
		// Removes the listener from the current connection's ChatManager, which is the one
		// registered only if the connection has not been replaced since addChatListener.
		this.getConnection().getChatManager().removeChatListener(czingChatManagerListener);
	}
	
	/**
	 * 初始化好友和讨论组
	 * @param user
	 */
	public void initRosters(String user){
		// Groups and entries are read on the calling thread; only the database writes and network
		// calls below run on the pool.
		List<RosterGroup> groupList =  CzingContactorManager.getInstance().getGroups();
		Log.i("----RosterGroup-------", groupList.size()+"");
		List<RosterEntry> rosterList = CzingContactorManager.getInstance().getAllEntries();
		//将好友分组和好友添加到数据库中
		ThreadPoolManager.getThreadPoolManager().addAsyncTask(new RosterRunnable(groupList, rosterList));
		Log.i("-----RosterEntry------", rosterList.size()+"");
		// Fetches the profile, follow lists and groups for this account, joins the group rooms and
		// fills the remaining tables.
		ThreadPoolManager.getThreadPoolManager().addAsyncTask(new CloudServiceRunnable(user));
	}

	/**
	 * 加入到群聊
	 * @param userName 我的uid
	 * @param mutiChatName 群聊名称
	 * @param roomName 昵称
	 */
	public void join2MutiChat(String userName, String mutiChatName, String roomName) {
		// Callers pass the bare room name, for example "qz_42"; the conference suffix is added so
		// the key matches what join2MutiChatRoom stores.
		mutiChatName =  mutiChatName+"@conference.smartct.cn";
		MultiUserChat muc = mutiChatMap.get(mutiChatName);
		// Three cases: an unknown room is joined; a known, joined room is only logged; a known
		// room that is no longer joined is left and joined again, which replaces both of its map
		// entries.
		if (muc == null) {
			join2MutiChatRoom(muc, userName, mutiChatName, roomName);
		}else{
			if(muc.isJoined()){
				Log.i("--join2MutiChat-2-", "已经加入群聊：" + mutiChatName);
			}else{
				// Leaves the stale room object before a fresh one is joined and stored under the
				// same key.
				muc.leave();//先离开群
				muc = null;
				join2MutiChatRoom(muc, userName, mutiChatName, roomName);
				
			}
			
		}
		
	}
	
	private void join2MutiChatRoom(MultiUserChat muc,String userName, String mutiChatName, String roomName){
		
		// The muc argument is replaced by the result of CzingContactorManager.joinMultiUserChat;
		// when that is null nothing is stored, so sendMutiChatMessage will skip the room.
		muc = CzingContactorManager.getInstance().joinMultiUserChat(
				userName, null, mutiChatName, roomName);
		
		if(muc != null){
			Log.i("--rejoin2MutiChat-", "加入群聊：" + mutiChatName);
			// A new listener per room, kept under the same key so clearChatManager can remove it
			// later.
			PacketListener mutiChatPacketListener = new mutiChatPacketListener(); 
			muc.addMessageListener(mutiChatPacketListener);
			mutiChatListenerMap.put(mutiChatName, mutiChatPacketListener);
			mutiChatMap.put(mutiChatName, muc);
		}
	}
	
	/**
	 * 新建会话
	 * @param jid
	 */
	public void createChat(String jid){
		// Callers pass a bare account; the server domain suffix is appended so the key matches the
		// JIDs used elsewhere.
		jid = jid+"@smartct.cn";
		Chat chat = singleChatMap.get(jid);
		// Nothing happens when the chat already exists or addChatListener has not run yet.
		if (chat == null && chatmanager != null) {
			
			// The chatCreated callback also stores the new chat under its participant, so the map
			// may be written twice for the same chat.
			chat = chatmanager.createChat(jid, czingNewMessageListener);
			singleChatMap.put(jid, chat);
		}
	}
	
	/**
	 * 发送消息
	 * @param paramBean
	 */
	public void sendChatMessage(CzingMessageBean paramBean) {
		
		// Local time in the same format the listeners use, so sent and received rows sort together
		// in history and recent.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
				new Date());
		
		// For outgoing messages the bean's from field holds the peer's JID; it is the chat key and
		// the fromId of the history and recent rows, so sent and received messages share one
		// conversation.
		String jid = paramBean.getFrom();
		Chat chat = singleChatMap.get(jid);
		
		// Opens a chat on demand when none exists yet and the ChatManager is available.
		if (chat == null && chatmanager != null) {
			chat = chatmanager.createChat(jid,czingNewMessageListener);
			singleChatMap.put(jid, chat);
		}
		try { 
			
			// extType 0 is plain text; any other value is treated as a file and uploaded before
			// sending.
			if(paramBean.getExtType() == 0){

				if (getConnection().isConnected() && chat != null) {
					// Sends the bean's text as the message body.
					chat.sendMessage(paramBean.getMessage()); 
				} else {
					// Marking the bean as error records the failure as the history msgType;
					// Toast.makeText needs a thread with a Looper, so this method is expected on
					// the main thread.
					paramBean.setType(Message.Type.error);
					Toast.makeText(mContext, "连接已断开，请稍后重试", Toast.LENGTH_LONG).show();
				}
			
			}else{
				//文件上传
				if (getConnection().isConnected() && chat != null) {
					// Seeds progress at 0 as the baseline for MsgHistoryRunnable's throttle; the
					// upload and the actual XMPP send happen later on the pool.
					progressMap.put(paramBean.getMessageId(), 0);//0进度
					ThreadPoolManager.getThreadPoolManager().addAsyncTask(new UploadFileRunnable(chat, paramBean));
				} else {
					paramBean.setType(Message.Type.error);
					Toast.makeText(mContext, "连接已断开，请稍后重试", Toast.LENGTH_LONG).show();
				}
			}
			
		} catch (XMPPException e) {
			// A send failure still falls through, so the bean is broadcast and stored below with
			// its error type.
			System.out.println("Error Delivering block");
			paramBean.setType(Message.Type.error);
		}
		
		//进入到历史消息处理的源码
		paramBean.setResouce("我");
		paramBean.setReceiveTime(date);
		
		// The avatar comes from the peer's member record, with the default URL when there is none
		// or it is empty.
		MemberBean member = CzingDBDAO.queryMemberById(jid);
		
		if(member != null && (member.getAvatar() != null && !member.getAvatar().equals(""))){
			paramBean.setAvatar(member.getAvatar());
		}else{
			paramBean.setAvatar(UrlContants.DEFAULT_AVATAR_URL);
		}
		
		// Uses the same action and category as incoming single-chat messages, so the chat screen
		// shows sent and received messages through one receiver; setPackage keeps the broadcast
		// inside this app.
		Intent i = new Intent();
		i.setAction("com.talralix.edu.im.parent.action.singleChat.Recv");
		i.addCategory("com.talralix.edu.im.parent.category.message.recv");
		i.putExtra("message", paramBean);
		i.setPackage(mContext.getPackageName()); // 只给本应用
		mContext.sendBroadcast(i);	
		
		// The direction column is decided in MsgHistoryRunnable from bean.isMySend(); the sendType
		// argument there only prevents a download from being queued.
		ThreadPoolManager.getThreadPoolManager().addAsyncTask(new MsgHistoryRunnable(paramBean, sendType));
	}
	
	/**
	 * 发送群聊消息
	 * @param paramBean
	 */
	public void sendMutiChatMessage(CzingMessageBean paramBean) {
		
		// Used only in the log line of the disconnected branch.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
				new Date());
		// The bean's from value must be the full room JID; for a room that was never joined,
		// nothing is sent, broadcast or stored.
		MultiUserChat chat = mutiChatMap.get(paramBean.getFrom());
		if (chat != null) {
			try {
				
				Log.i("------muti msg----------", paramBean.getToNick()+"---"+StringUtils.parseName(paramBean.getFrom()));
				// The bean's to value serves as my uid, and the local part of the room JID serves
				// as both room name and nickname; the map is read again because rejoining replaces
				// the stored room.
				if(!chat.isJoined()){
					join2MutiChat(paramBean.getTo(), StringUtils.parseName(paramBean.getFrom()), StringUtils.parseName(paramBean.getFrom()));
					chat = mutiChatMap.get(paramBean.getFrom());
				}
				
				// Only text goes to rooms; beans with a non-zero extType are ignored by this
				// method.
				if(paramBean.getExtType() == 0){

					if (getConnection().isConnected()) {
						// A successful send is neither broadcast nor stored here; a room reflects
						// messages to every occupant including the sender, and
						// mutiChatPacketListener stores that copy, marking it as own through isMe.
						chat.sendMessage(paramBean.getMessage());
						
					} else {
						
						// When disconnected, the message is shown and stored directly with error
						// type, since no reflected copy will arrive.
						paramBean.setType(Message.Type.error);
						//发送广播
						//进入到历史消息处理的源码
						Intent i = new Intent();
						i.setAction("com.talralix.edu.im.parent.action.mutiChat.Recv");
						i.addCategory("com.talralix.edu.im.parent.category.message.recv");
						i.putExtra("message", paramBean);
						i.setPackage(mContext.getPackageName()); // 只给本应用
						mContext.sendBroadcast(i);
						
						Log.i(TAG, "断开连接，send " + "message from,to,body,date:" + paramBean.getFrom()+","+paramBean.getTo()+","+paramBean.getMessage()+","+date);
						
						//进行sqlite操作
						ThreadPoolManager.getThreadPoolManager().addAsyncTask(new MsgHistoryRunnable(paramBean, sendType));
						Toast.makeText(mContext, "连接已断开，请稍后重试", Toast.LENGTH_LONG).show();
					}
				
				}
				
			} catch (XMPPException e) {
				// A failed send is only printed; nothing is broadcast or stored for it.
				System.out.println("Error Delivering block");
			}
		}
		
	}
	
	/**
	 * 更新组好友
	 * @param mBean
	 * @param oldTroopName
	 * @param type
	 */
	public void updateRoster(MemberBean mBean, String oldTroopName, int type){
		
		// UpdateRosterRunnable interprets type: 0 or 3 add a friend, -1 removes one, 1 changes the
		// nickname, 2 moves the friend to another group; each outcome is broadcast.
		ThreadPoolManager.getThreadPoolManager().addAsyncTask(new UpdateRosterRunnable(mBean,oldTroopName,type));
		
	}
	
	
	/**
	 * 更新组名
	 * @param account
	 * @param oldName
	 * @param newName
	 * @param operate
	 */
	public void updateTroop(String account, String oldName, String newName, int operate){
		// operate is 0 to add a group, 1 to rename it and -1 to delete it; any other value ends in
		// a failure broadcast.
		ThreadPoolManager.getThreadPoolManager().addAsyncTask(new UpdateTroopRunnable(account,oldName,newName,operate));
	}
	
	/**
	 * 更新讨论组
	 */
	public void updateGroupList(){
		// Reads the login account saved under "login_account" and reruns the whole initRosters
		// sync with it.
		Util mUtil = new Util(mContext);
		String userName  = mUtil.getString("login_account");
		Log.d(TAG, "updateGroupList userName:"+userName);
		initRosters(userName);
		
	}
	
	/**
	 * 更新Bean类
	 * @param paramBean
	 */
	public void updateFileBean(CzingMessageBean paramBean){
		
		// For a row that already exists, MsgHistoryRunnable only rewrites msgType and, past its
		// throttle, the progress and status columns; this goes through addSingleAsyncTask like the
		// listeners' history writes, not addAsyncTask like sendChatMessage.
		ThreadPoolManager.getThreadPoolManager().addSingleAsyncTask(new MsgHistoryRunnable(paramBean, sendType));
	}
	
	/**
	 * 解绑离线消息listener
	 */
	public void removeOfflineMessagesPacketListener(){
		
		// Removes the same listener instance that manageOfflineMessages registered.
		getConnection().removePacketListener(offlineMsgPacketListener);
		
	}
	
	/**
	 * 获取离线消息
	 * @param conn
	 */
	public void manageOfflineMessages(XMPPConnection conn){
		
		try {
			
	    	// Passes only packets carrying the legacy jabber:x:delay element, which servers add to
	    	// stored messages delivered after login.
	    	PacketFilter filter = new PacketFilter() {
	            
	            public boolean accept(Packet packet) {
	            	PacketExtension receipt = packet.getExtension("x",
							"jabber:x:delay");
					return receipt instanceof DelayInformation ;
	            }
	        };
	 
	        // Any registration failure is printed and the connection stays without the offline
	        // listener.
	        conn.addPacketListener(offlineMsgPacketListener, filter);
	        
	    } catch (Exception e) {
			
	    	e.printStackTrace();
	    	
	    }
		
	}
	
	/**
	 * Profile and social sync for one account: fills the shared UserBean, and for platforms
	 * containing "edu" fetches follow lists and groups, joins each group's room and queues the
	 * database writes.
	 */
	class CloudServiceRunnable implements Runnable{

		String user;
		
		public CloudServiceRunnable(String userName){
			user=userName;
		}
		
		@Override
		public void run() {

			try {
				
				// The request URL is PERSON_URL with the account appended directly.
				StringBuffer sb = new StringBuffer(UrlContants.PERSON_URL);
				sb.append(user);
				Log.v(TAG, "user/profile/edu:"+sb.toString());
				String personResult = RestWebserviceUtil
						.getMethod(sb.toString());
				// A null reply (no data) still sends the completion broadcast so waiting screens
				// can continue.
				if (personResult == null)
					
					sendLoadDataComplete();
				else {
					
					JSONObject personJson = new JSONObject(personResult);
					// Expects the user under "getUserByResult"; a missing object or key throws
					// JSONException, which ends the run with a completion broadcast.
					JSONObject userJson = personJson.getJSONObject("getUserByResult");
					Log.v(TAG, "resultJsonObject:" + userJson.toString());
					EleduApplication mApplication = (EleduApplication) mContext
							.getApplicationContext();
					// The UserBean belongs to the application object, so these values are seen by
					// isMe and by UpdateRosterRunnable.
					UserBean userBean = mApplication.getUserBean();
					userBean.setId(userJson.getString("ID"));
					userBean.setAccount(userJson.getString("Account"));
					userBean.setEmail(userJson.getString("Email"));
					userBean.setUserName(userJson.getString("DisplayName"));
					userBean.setMobile(userJson.getString("Mobile"));
					userBean.setPlatform(userJson.getString("Platform"));
					// 头像从接口中获得
					userBean.setOauthName(UrlContants.oauthName);
					userBean.setOauthPassword(UrlContants.oauthPassword);
					// The avatar service replies with URL text; a null reply or one not starting
					// with "http" is replaced by the default avatar URL.
					String photo = RestWebserviceUtil.getMethod(UrlContants.AVATAR_IMG_URL+user+"&size=middle");
					
					//检测网络地址的合法性
					if(photo != null){
						if(photo.startsWith("http")){
							Log.d(TAG, "----avatar----"+photo);
						}else{
							photo = UrlContants.DEFAULT_AVATAR_URL;
						}
					}else{
						photo = UrlContants.DEFAULT_AVATAR_URL;
					}
					
					userBean.setPhoto(photo);
					
					
					Log.d(TAG, "userBean" + userBean.toString());
					Log.d(TAG, "userId" + userBean.getId() );
					Log.d(TAG, "platform" + userBean.getPlatform() );
					// Only platforms whose name contains "edu" go on to the social sync; for
					// others the run ends here without a completion broadcast.
					if (userBean.getPlatform().contains("edu")) {
						{
							String account = userBean.getAccount();
							List<MemberBean> visitorList =
							SnsService.getVisitor(account,
									UrlContants.oauthName,
									UrlContants.oauthPassword);
							// The type string stored with each row tells the lists apart: "2"
							// visitors, "1" followers, "0" followings.
							ThreadPoolManager.getThreadPoolManager().addSingleAsyncTask(new FollowingsRunnable(visitorList, "2"));
							
							List<MemberBean> followerList = SnsService.getFollower(
									account, UrlContants.oauthName,
									UrlContants.oauthPassword);
							ThreadPoolManager.getThreadPoolManager().addSingleAsyncTask(new FollowingsRunnable(followerList, "1"));
							
							List<MemberBean> followingList = SnsService.getFollowing(
									account, UrlContants.oauthName,
									UrlContants.oauthPassword);
							ThreadPoolManager.getThreadPoolManager().addSingleAsyncTask(new FollowingsRunnable(followingList, "0"));
							
							// The size calls expect SnsService to return lists, not null.
							Log.i(TAG,
									"---------------------------visitorList.szie()="
											+ visitorList.size());
							
							Log.i(TAG,
									"---------------------------followerList.szie()="
											+ followerList.size());
							
							Log.i(TAG,
									"---------------------------followingList.szie()="
											+ followingList.size());
							
							List<GroupsBean> gList = SnsService.getAllCircleAndClass(account, UrlContants.oauthName, UrlContants.oauthPassword);
							
							
							// Room names are "bj_" plus the id for groups of type "0" and "qz_"
							// plus the id otherwise, for example type "0" with id "17" gives
							// "bj_17"; the display name is mapped before joining so room messages
							// can find it.
							for(GroupsBean gBean : gList ){
								{
									//创建讨论组
									String roomName = (gBean.getType().equals("0") ? "bj_" : "qz_")+gBean.getId();
									String nameString = gBean.getName();
									groupsMap.put(roomName, nameString);
									join2MutiChat(account, roomName, gBean.getName());
								}
								
							}
							
							// Replaces the whole groups table with this list.
							ThreadPoolManager.getThreadPoolManager().addSingleAsyncTask(new GroupsRunnable(gList));
							Log.i(TAG,
									"---------------------------qunList.szie()="
											+ gList.size());
							
							// Members are fetched one group at a time on this thread, and each
							// group's list gets its own GroupMemberRunnable.
							for(GroupsBean gBean : gList ){
								//获取讨论组成员
								String groupId = gBean.getId();
								List<MemberBean>  mList= SnsService.getCirleMember(groupId, 
									0, 100, account, UrlContants.oauthName, UrlContants.oauthPassword);
								Log.i(TAG,
										"---------------------------mebmberBeans.szie()="
												+ mList.size());
								ThreadPoolManager.getThreadPoolManager().addSingleAsyncTask(new GroupMemberRunnable(mList, groupId, gBean.getName()));
							}
							
						}
					}
				}

			} catch (JSONException e) {
				// A JSON error still ends with the completion broadcast.
				Log.e("login", e.getMessage());
				sendLoadDataComplete();
			}
			
		}
		
	}

	/**
	 * Queued by MsgHistoryRunnable for received file messages after their rows exist;
	 * FileUploadUtil.download does the transfer for the bean.
	 */
	class DownloadFileRunnable implements Runnable{
		
		private CzingMessageBean bean;
		
		public DownloadFileRunnable(CzingMessageBean bean){
			this.bean = bean;
		}

		@Override
		public void run() {

			Log.i("----开始下载-------", "getMessageId--"+bean.getMessageId());
			//下载图片文件
			FileUploadUtil.download(mContext, bean);
		}
		
		
	}
	
	
	/** 接收文件传输请求，保存到本地 */
	class FileRecvRunnable implements Runnable{
		
		/**
		 * Runs for each incoming XEP-0096 file transfer request handed over by
		 * czingFileTransferListener.
		 */
		FileTransferRequest request;
		
		public FileRecvRunnable(FileTransferRequest paramRequest){
			request = paramRequest;
		}
		
		@Override
		public void run() {
			
			// Files are grouped by the local part of the sender's JID.
			String user = StringUtils.parseName(request.getRequestor());
			String fileName = request.getFileName();
			long fileSize = request.getFileSize();
			Log.v(TAG, "fileSize:" + fileSize);
			try {
				// Accepting first yields the transfer object the stream is read from below.
				IncomingFileTransfer transfer = request.accept();
				Util mUtil = new Util(mContext);
				String userName = mUtil.getString("login_account");
				// Target folder is external storage, then the app folder, then the login account,
				// then the sender.
				String path = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/" + "tyky_eledu" + "/" + userName + "/" + user;
				// 只取文件名部分，避免写出目标目录
				File file = new File(path, new File(fileName).getName());
				// Creates the folder chain on the first file from this sender.
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
				Log.v(TAG, "file AbsolutePath:" + file.getAbsolutePath());
				InputStream inp = transfer.recieveFile();
				FileOutputStream fileout = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read returns -1 at end of stream.
				while ((len = inp.read(buffer)) != -1) {
					fileout.write(buffer, 0, len);
					Log.v(TAG, "file len:" + len);
				}
				fileout.flush();
				fileout.close();
				inp.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * Uploads the bean's file to the server, then sends a chat message whose extension carries the
	 * file metadata as JSON for the receiver.
	 */
	class UploadFileRunnable implements Runnable{
		
		private CzingMessageBean paramBean;
		private Chat chat;
		
		public UploadFileRunnable(Chat chat, CzingMessageBean paramBean){
			this.chat = chat;
			this.paramBean = paramBean;
		}
		
		@Override
		public void run() {

				// Blocking upload on the pool thread; the returned FileBean carries the
				// server-side id, path and checksum.
				FileBean fileBean = FileUploadUtil.upload(mContext, paramBean);
				 //上传到服务器
				String fileId = fileBean.getFileId();
				// No file id means the upload failed: the bean becomes error, status 1 and
				// progress 99 are set, an ordered progress broadcast ends the sending state in the
				// UI, and nothing is sent over XMPP.
				if(fileId == null || fileId.equals("")){
					//结束动画状态
					paramBean.setType(Message.Type.error);
					fileBean.setFileStatus(1);
					fileBean.setFileProgress(99);
					Intent intent = new Intent();
			    	intent.addCategory("com.talralix.edu.im.parent.category.filetransfer");
			    	intent.putExtra("message", paramBean);
			    	intent.setAction("com.talralix.edu.im.parent.action.filetransfer.send.progress");
			    	mContext.sendOrderedBroadcast(intent, null);
					Log.v(TAG, "图片发送失败");
					return ;
				}
			
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = format.format(new Date());
				fileBean.setSendDate(date);
				JSONObject json = new JSONObject();
				try {
					// serverPath is URL-encoded as UTF-8; both receivers decode it with
					// URLDecoder, and the key names here must match the ones they read.
					String path = URLEncoder.encode(fileBean.getServerPath(), "UTF-8");
					json.put("fileId",   fileBean.getFileId());
					json.put("fileName", fileBean.getFileName());
					json.put("fileMD5",  fileBean.getFileMD5());
					json.put("fileSize", fileBean.getFileSize());
					json.put("serverPath", path);
					json.put("fromId", fileBean.getFromId());
					json.put("fromNick", fileBean.getFromNick());
					json.put("sendDate", fileBean.getSendDate());
					json.put("fileType", fileBean.getFileType());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// The message type is chat so the peer's ChatManager routes it to its chat
				// listener.
				Message smackMessage = new Message();
				
				smackMessage.setType(Message.Type.chat);
				EleduFilePacketExtension fileExtension = new EleduFilePacketExtension();
				fileExtension.setFileContent(json.toString());
				smackMessage.addExtension(fileExtension);
				// Receivers handle only messages with a body, so a placeholder is always set:
				// extType 2 gives "[文件]", 3 gives "[语音]", and any other value, including 1, ends
				// as "[图片]".
				if(paramBean.getExtType() == 1){
					smackMessage.setBody("[图片]");
				}
				
				if(paramBean.getExtType() == 2){
					smackMessage.setBody("[文件]");
				} else if(paramBean.getExtType() == 3){
					smackMessage.setBody("[语音]");
				}else{
					smackMessage.setBody("[图片]");
				}
				
				try {
					// A failed send is only printed; the bean keeps its current type.
					chat.sendMessage(smackMessage);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
				
		}
		
	}
	
	
	/*
	 * 离线消息，接收的消息
	 */
	PacketListener offlineMsgPacketListener = new PacketListener() {
		
		@Override
		public void processPacket(Packet packet) {
				
			// Read again for its stamp; the null check below still guards the cast result.
			DelayInformation delay = (DelayInformation) packet.getExtension("x",
						"jabber:x:delay");
			
				Log.i("---Offline---packet------", packet.toXML());
				if(delay != null){
					if (packet instanceof Message) {
						
						Message message = (Message) packet;
						
						// Delayed messages without a body are ignored.
						if(message.getBody() != null){
							Log.i(TAG, "--offline message---"+message.getBody()+message.getFrom());
							
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// The delay stamp, not the current time, becomes the receive time, so
							// stored offline messages keep their original send time.
							String date = format.format(delay.getStamp());
							dealOfflineMessage(message,date);
							
						}
					}
			}
		}
	};

	/** 文件传输监听器。 */
	FileTransferListener czingFileTransferListener = new FileTransferListener() {

		@Override
		public void fileTransferRequest(FileTransferRequest request) {
			ThreadPoolManager.getThreadPoolManager().addAsyncTask(new FileRecvRunnable(request));
		}
	};

	/**
	 * 离线消息处理。
	 * 
	 * @param message
	 *            消息
	 * @param date
	 *            发送时间
	 */
	private void dealOfflineMessage(Message message, String date) {
		// Builds the same bean as czingNewMessageListener, but takes the time from the delay
		// stamp, skips the error-type and subscribe-extension handling, and broadcasts without the
		// duplicate check.
		FileBean fileBean = null;
		
		Collection<PacketExtension> extensions = message.getExtensions();
		// Only the first extension is examined; when it is not the file extension, the message is
		// stored as text.
		if(extensions.size() >0){
			//只取第一个extension
			PacketExtension packetExtension = message.getExtensions().iterator().next();
			if (packetExtension != null) {
				if (packetExtension instanceof EleduFilePacketExtension) {
					EleduFilePacketExtension elePack = (EleduFilePacketExtension) packetExtension;
					try {
						Log.v("-------------EleduFilePacketExtension------------:", elePack.getFileContent()+"");
						// Reads the keys UploadFileRunnable writes; a parse failure is printed and
						// the message goes on with whatever fields were set.
						JSONObject json = new JSONObject(elePack.getFileContent());					
						fileBean = new FileBean();
						//封装bean，用于插入数据库
						fileBean.setFileId(json.getString("fileId"));
						fileBean.setFileName(json.getString("fileName"));
						fileBean.setFileSize(json.getString("fileSize"));
						fileBean.setFileMD5(json.getString("fileMD5"));
						fileBean.setSendDate(json.getString("sendDate"));
						fileBean.setFileType(json.getInt("fileType"));
						fileBean.setFromId(json.getString("fromId"));
						fileBean.setFromNick(json.getString("fromNick"));
						fileBean.setFileStatus(-1);
						fileBean.setServerPath(URLDecoder.decode(json.getString("serverPath"), "UTF-8"));
						Log.i("-------------", fileBean.getServerPath());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
		
		if(message.getBody() != null){
			
			// Notifies about a new message only while MainActivity is not showing; this broadcast
			// has no package restriction.
			if(!MainActivity.isShow){
				Intent i = new Intent();
				i.setAction("com.talralix.edu.im.parent.action.newMessage");
				mContext.sendBroadcast(i);
			}
			Log.v(TAG, "dealOfflineMessage Received message: "
					+ message.toXML());
			
			CzingMessageBean cmb = new CzingMessageBean();
			// The id is thread plus packet id, the same formula as the live listener, so a message
			// arriving both ways maps to one history row; a null thread gives "null" as prefix,
			// for example "null" + "abc12" is "nullabc12".
			String messageId = message.getThread();
			String recvMsgID = message.getPacketID();
			messageId =  messageId + recvMsgID;
			cmb.setMessageId(messageId);
			// Stored as bare JID without resource so it matches the friends and recent keys.
			cmb.setFrom(StringUtils.parseBareAddress(message.getFrom()));
			MemberBean member = CzingDBDAO.queryMemberById(StringUtils.parseBareAddress(message.getFrom()));
			// Nickname from the member record when it has one, otherwise the JID local part.
			if(member != null && (member.getuName()!=null && !member.getuName().equals(""))){
				cmb.setFromNick(member.getuName());
			}else{
				cmb.setFromNick(StringUtils.parseName(message.getFrom()));// 从xmpp服务器获取好友昵称
			}
			
			if(member != null && (member.getAvatar()!=null && !member.getAvatar().equals(""))){
				cmb.setAvatar(member.getAvatar());
			}else{
				cmb.setAvatar(UrlContants.DEFAULT_AVATAR_URL);
			}
			
			// The sender's local part becomes the history msgOwner.
			cmb.setResouce(StringUtils.parseName(message.getFrom()));
			cmb.setTo(message.getTo());
			cmb.setMessage(message.getBody());
			cmb.setSubject(message.getSubject());
			cmb.setType(message.getType());
			cmb.setLanguage(message.getLanguage());
			cmb.setReceiveTime(date);
			cmb.setMessageNum(1);
			
			
			if(fileBean != null){
				// Local path is external storage, the app folder, my local part, the sender's
				// local part and the bare file name; only the name part of the sender-supplied
				// file name is used.
				fileBean.setLocalPath(Environment.getExternalStorageDirectory() + "/tyky_eledu"+File.separator+
						StringUtils.parseName(cmb.getTo())+ File.separator +StringUtils.parseName(cmb.getFrom()) + 
						File.separator + new File(fileBean.getFileName()).getName());
				cmb.setFileBean(fileBean);
				cmb.setExtType(fileBean.getFileType());
				// Seeds progress at 0 for the throttle in MsgHistoryRunnable.
				progressMap.put(cmb.getMessageId(), 0);
				
			}else{
				cmb.setExtType(0);
			}
			
			Intent i = new Intent();
			i.setAction("com.talralix.edu.im.parent.action.singleChat.Recv");
			i.addCategory("com.talralix.edu.im.parent.category.message.recv");
			i.putExtra("message", cmb);
			i.setPackage(mContext.getPackageName()); // 只给本应用
			mContext.sendBroadcast(i);
			
			// recvType makes MsgHistoryRunnable queue the download for file messages after the
			// rows are written.
			ThreadPoolManager.getThreadPoolManager().addSingleAsyncTask(new MsgHistoryRunnable(cmb, recvType));
		}
	}

	/** 会话监听器。 */
	ChatManagerListener czingChatManagerListener = new ChatManagerListener() {

		// Called for chats created here and by the peer; the listener is attached and the chat is
		// stored under whatever participant string Smack reports.
		@Override
		public void chatCreated(Chat chat, boolean createdLocally) {
			
			chat.addMessageListener(czingNewMessageListener);
			String jid = chat.getParticipant();
			Log.i(TAG,"jid:" + jid);
			singleChatMap.put(jid,chat);
		}
	};

	/** 消息监听器。 */
	MessageListener czingNewMessageListener = new MessageListener() {

		// Handles live one-to-one messages: subscription notices are broadcast, file metadata is
		// parsed, and any message with a body is broadcast and stored.
		@Override
		public void processMessage(Chat chat, Message message) {

			FileBean fileBean = null;
			
			Log.i("---message-------", message.toXML()+"");
			PacketExtension pExt = message.getExtension("x", "jabber:x:delay");
			
			// Delayed messages are skipped entirely, since offlineMsgPacketListener already stores
			// them with their original time.
			boolean isDelayed = (pExt instanceof DelayInformation);
			if(!isDelayed){
				
				Collection<PacketExtension> extensions = message.getExtensions();
				if(extensions.size() >0){
					//只取第一个extension
					PacketExtension packetExtension = message.getExtensions().iterator().next();
					if (packetExtension != null) {
						
						if(packetExtension instanceof EleduPackExtension){
						
							final EleduPackExtension elePack = (EleduPackExtension) packetExtension;
							Log.v("-------------EleduPackExtension------------:", elePack.getContent()+"");
							
							String content = elePack.getContent();
							//发送广播
							Intent intent = new Intent();
							intent.setAction("com.talralix.edu.im.parent.action.subscribe");
							intent.setPackage(mContext.getPackageName()); // 只给本应用
				    		// The content extra is added only when non-empty, but the broadcast is
				    		// sent either way.
				    		if(!(content == null || content.equals("")))
				    			intent.putExtra("content", content);
				    		mContext.sendBroadcast(intent);
							
						}else if(packetExtension instanceof EleduFilePacketExtension){
							
							final EleduFilePacketExtension elePack = (EleduFilePacketExtension) packetExtension;
							try {
								Log.v("-------------EleduFilePacketExtension------------:", elePack.getFileContent()+"");
								// Reads the keys UploadFileRunnable writes; any failure is printed
								// and the message continues with the fields set so far.
								JSONObject json = new JSONObject(elePack.getFileContent());					
								fileBean = new FileBean();
								//封装bean，用于插入数据库
								fileBean.setFileId(json.getString("fileId"));
								fileBean.setFileName(json.getString("fileName"));
								fileBean.setFileSize(json.getString("fileSize"));
								fileBean.setFileMD5(json.getString("fileMD5"));
								fileBean.setSendDate(json.getString("sendDate"));
								fileBean.setFileType(json.getInt("fileType"));
								fileBean.setFromId(json.getString("fromId"));
								fileBean.setFromNick(json.getString("fromNick"));
								fileBean.setFileStatus(-1);
								fileBean.setServerPath(URLDecoder.decode(json.getString("serverPath"), "UTF-8"));
								Log.i("-------------", fileBean.getServerPath());
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					
					}
				}
					// Messages without a body, such as extension-only notices, are only logged.
					if (message.getBody() != null) {
						
						if(!MainActivity.isShow){
							Intent i = new Intent();
							i.setAction("com.talralix.edu.im.parent.action.newMessage");
							mContext.sendBroadcast(i);
						}
						
						Log.v(TAG, "czingNewMessageListener Received message: "+ message.toXML());
						SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// Live messages are stamped with the current local time.
						String date = format.format(new Date());
						
						CzingMessageBean cmb = new CzingMessageBean();
						
						// Same id formula as dealOfflineMessage so the two paths agree on the
						// history key.
						String messageId = message.getThread();
						String recvMsgID = message.getPacketID();
						messageId =  messageId + recvMsgID;
						
						cmb.setMessageId(messageId);
						cmb.setFrom(StringUtils.parseBareAddress(message.getFrom()));
						MemberBean member = CzingDBDAO.queryMemberById(StringUtils.parseBareAddress(message.getFrom()));
						if(member != null && (member.getuName()!=null && !member.getuName().equals(""))){
							cmb.setFromNick(member.getuName());
						}else{
							cmb.setFromNick(StringUtils.parseName(message.getFrom()));// 从xmpp服务器获取好友昵称
						}
						
						if(member != null && (member.getAvatar()!=null && !member.getAvatar().equals(""))){
							cmb.setAvatar(member.getAvatar());
						}else{
							cmb.setAvatar(UrlContants.DEFAULT_AVATAR_URL);
						}
						
						cmb.setResouce(StringUtils.parseName(message.getFrom()));
						cmb.setTo(message.getTo());
						cmb.setMessage(message.getBody());
						cmb.setSubject(message.getSubject());
						cmb.setType(message.getType());
						cmb.setLanguage(message.getLanguage());
						cmb.setReceiveTime(date);
						cmb.setMessageNum(1);
						// An error-type message is returned for something this client sent, so it
						// is stored as own with no unread increment.
						if(message.getType() == Message.Type.error){
							Log.i("--------error--------", "-------error-------");
							cmb.setMySend(true);
							cmb.setMessageNum(0);
							
						}
						
						if(fileBean != null){
							fileBean.setLocalPath(Environment.getExternalStorageDirectory() + "/tyky_eledu"+File.separator+
									StringUtils.parseName(cmb.getTo())+File.separator+StringUtils.parseName(cmb.getFrom()) + 
									File.separator + new File(fileBean.getFileName()).getName());
							cmb.setFileBean(fileBean);
							cmb.setExtType(fileBean.getFileType());
							progressMap.put(cmb.getMessageId(), 0);
							
						}else{
							cmb.setExtType(0);
						}
						
						Intent i = new Intent();
						i.setAction("com.talralix.edu.im.parent.action.singleChat.Recv");
						i.addCategory("com.talralix.edu.im.parent.category.message.recv");
						i.putExtra("message", cmb);
						i.setPackage(mContext.getPackageName()); // 只给本应用
						// The check runs before the queued history task inserts the row, so a
						// first delivery is always broadcast.
						if (!CzingDBDAO.isMessageExist(cmb.getFrom(), cmb.getMessageId())) // 已有的消息再次收到时不再通知（不计未读）
							mContext.sendBroadcast(i);
						
						// Still queued for duplicates; the existing-row branch then only updates
						// msgType and adds nothing to the unread count.
						ThreadPoolManager.getThreadPoolManager().addSingleAsyncTask(new MsgHistoryRunnable(cmb, recvType));
					}else{
						Log.v(TAG, "czingNewMessageListener message PubSub:======"+ message.toXML());
						
					}
			}
		}
	};
	
	
	
	
	/***** 群监听 *****/
	class mutiChatPacketListener implements PacketListener {
		/**
		 * Attached per room by join2MutiChatRoom; room message listeners receive messages, so the
		 * cast to Message holds.
		 */
		@Override
		public void processPacket(Packet packet) {

			Message message = (Message) packet;

			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = format.format(new Date());

			String extString = null;

			// Looks the extension up by element name and namespace rather than taking the first
			// one.
			PacketExtension packetExtension = message.getExtension("EleduPackExtension", "eledu.com.cn"); // EleduPackExtension
			
			if (packetExtension != null) {
				
				if (packetExtension instanceof EleduPackExtension) {
					
					final EleduPackExtension elePack = (EleduPackExtension) packetExtension;
					Log.v("--------mutiChat-----EleduPackExtension------------:", elePack.getContent() + "");
					//发送广播
					
					String content = elePack.getContent();
					try{
					// Adds "id" with the room's local part minus its three-character prefix, for
					// example "qz_42" gives "42"; the edited JSON is stored as the bean's
					// extension.
					JSONObject json = new JSONObject(content);
					String gid = StringUtils.parseName(message.getFrom());
					json.put("id", gid.substring(3));
					extString = json.toString();
					}catch(JSONException e){
						e.printStackTrace();
					}
					
					Intent intent = new Intent();
					intent.setAction("com.talralix.edu.im.parent.action.subscribe");
					intent.setPackage(mContext.getPackageName()); // 只给本应用
					if (!(content == null || content.equals("")))
						intent.putExtra("content", content);
					// The subscription broadcast carries the raw content, not the version with the
					// added id.
					mContext.sendBroadcast(intent);
				}
			}

			if (message.getBody() != null) {
				
				if (!MainActivity.isShow) {
					// 通知新消息
					Intent i = new Intent();
					i.setAction("com.talralix.edu.im.parent.action.newMessage");
					mContext.sendBroadcast(i);
				}

				// A room message comes from room@service/nickname, so the resource is the sender's
				// nickname in the room, looked up as a group member account.
				String from = message.getFrom();
				String nick = StringUtils.parseName(from);
				String resource = StringUtils.parseResource(from);
				GroupMemberBean groupMemberBean = CzingDBDAO.getGroupMemeberByAccount(resource);
				CzingMessageBean cmb = new CzingMessageBean();
				// Falls back to the current time in milliseconds when the packet has no id.
				if(message.getPacketID() == null){
					cmb.setMessageId(String.valueOf(System.currentTimeMillis()));
				}else{
					cmb.setMessageId(message.getPacketID());
				}
				cmb.setFrom(StringUtils.parseBareAddress(message.getFrom()));

				// The room's local part, for example "bj_17", finds the group's display name; it
				// stays null for rooms not filled by CloudServiceRunnable.
				String fromNick = groupsMap.get(nick);
				cmb.setFromNick(fromNick);
				// msgOwner is the member's user name when the member is known, otherwise the raw
				// room nickname.
				if(groupMemberBean != null){
					Log.i(TAG, "-----------------------groupMemberBean.getNickName()=" + groupMemberBean.getNickName());
					Log.i(TAG, "-----------------------groupMemberBean.getUserName()=" + groupMemberBean.getUserName());
					cmb.setResouce(groupMemberBean.getUserName());
				}else{
					cmb.setResouce(resource);
				}
				
				cmb.setMessage(message.getBody());
				cmb.setSubject(message.getSubject());
				cmb.setType(message.getType());
				cmb.setReceiveTime(date);
				
	
				// My own reflected messages are stored as sent and do not raise the unread count.
				if (isMe(resource)) {
					//发送则不需要将消息数目+1
					cmb.setMySend(true);
					cmb.setMessageNum(0);
					
				}else{
					// 接收则需要将消息数目+1
					cmb.setMessageNum(1);
				}
				
				// Error-type messages are also treated as own with no unread increment.
				if (message.getType() == Message.Type.error) {
					// 发送失败
					Log.i("--------error--------", "-------error-------");
					cmb.setMySend(true);
					cmb.setMessageNum(0);
				}
				cmb.setLanguage(message.getLanguage());
				
				if (extString != null)
					cmb.setExtension(extString);
	
				// The group record is found by the room name without its three-character prefix;
				// the logo falls back to the group default.
				GroupsBean gBean = CzingDBDAO.queryGroupBeanById(StringUtils.parseName(
						from).substring(3));
				
				if (gBean != null && (gBean.getLogo() != null && !gBean.getLogo().equals(""))) {
					cmb.setAvatar(gBean.getLogo());
				} else {
					cmb.setAvatar(UrlContants.GROUP_DEFAULT_AVATAR_URL);
				}
				Intent i = new Intent();
				i.setAction("com.talralix.edu.im.parent.action.mutiChat.Recv");
				i.addCategory("com.talralix.edu.im.parent.category.message.recv");
				i.putExtra("message", cmb);
				i.setPackage(mContext.getPackageName()); // 只给本应用
				if (!CzingDBDAO.isMessageExist(cmb.getFrom(), cmb.getMessageId())) // 已有的消息（如重新登录后群的历史消息）不再通知
					mContext.sendBroadcast(i);
				Log.i(TAG, "mutiChatPacketListener Received message from,to,body,date:" + message.getFrom()+","+message.getTo()+","+message.getBody()+","+date);
				//进行sqlite操作
				ThreadPoolManager.getThreadPoolManager().addSingleAsyncTask(new MsgHistoryRunnable(cmb, recvType));
			}
		}
	}
	
	
	/** 群成员 */
	class GroupMemberRunnable implements Runnable {

		List<MemberBean> list;
		String groupId;
		String groupName;

		public GroupMemberRunnable(List<MemberBean> list,
				String groupId, String groupName) {

			this.list = list;
			this.groupId = groupId;
			this.groupName = groupName;
		}

		@Override
		public void run() {

			// 插入数据库
			for (int i = 0; i < list.size(); i++) {
				MemberBean bean = list.get(i);
				// 需要检查数据库中account的一致性
				
				boolean isNew = CzingDBDAO.isGroupMemberAbsent(
						bean.getAccount(), groupId);
				if (isNew) {
					ContentValues values = new ContentValues();
					values.put(DataBaseHelper.groupMemberCloums.account,
							bean.getAccount());
					values.put(DataBaseHelper.groupMemberCloums.userName,
							bean.getRealName());
					values.put(DataBaseHelper.groupMemberCloums.nickName,
							bean.getuName());
					values.put(DataBaseHelper.groupMemberCloums.groupId, groupId);
					values.put(DataBaseHelper.groupMemberCloums.avatarSmall,
							bean.getAvatar());
					values.put(DataBaseHelper.groupMemberCloums.groupName,
							groupName);
					values.put(DataBaseHelper.groupMemberCloums.cdate,
							bean.getMsgTime());
					CzingDBDAO.insert("groupMember", values);
					
					//发送广播
					sendLoadDataComplete();

				}
			}

		}

	}

	/** 讨论组 */
	class GroupsRunnable implements Runnable {

		List<GroupsBean> list;

		public GroupsRunnable(List<GroupsBean> list) {

			this.list = list;

		}

		@Override
		public void run() {

			// 将所有的讨论组都删除掉
			CzingDBDAO.deleteAll("groups");

			// 插入数据库
			for (int i = 0; i < list.size(); i++) {
				GroupsBean bean = list.get(i);

				ContentValues values = new ContentValues();
				values.put(DataBaseHelper.groupsCloums.id, bean.getId());
				values.put(DataBaseHelper.groupsCloums.cdate, bean.getCtime());
				values.put(DataBaseHelper.groupsCloums.count, bean.getMemberCount());
				values.put(DataBaseHelper.groupsCloums.createName, bean.getCreateName());
				values.put(DataBaseHelper.groupsCloums.intro, bean.getIntro());
				values.put(DataBaseHelper.groupsCloums.location, bean.getLocation());
				values.put(DataBaseHelper.groupsCloums.logo, bean.getLogo());
				values.put(DataBaseHelper.groupsCloums.name, bean.getName());
				values.put(DataBaseHelper.groupsCloums.schoolName, bean.getSchoolName());
				values.put(DataBaseHelper.groupsCloums.statue, bean.getStatue());
				values.put(DataBaseHelper.groupsCloums.style, bean.getStyle());
				values.put(DataBaseHelper.groupsCloums.type, bean.getType());
				values.put(DataBaseHelper.groupsCloums.tag, bean.getTag());
				
				CzingDBDAO.insert("groups", values);

			}
			//发送广播
			sendLoadDataComplete();

		}

	}

	/** 关注者的信息 */
	class FollowingsRunnable implements Runnable {

		List<MemberBean> list;

		String type;

		public FollowingsRunnable(List<MemberBean> list, String type) {

			this.list = list;

			this.type = type;

		}

		@Override
		public void run() {
			// 插入数据库
			for (int i = 0; i < list.size(); i++) {
				MemberBean bean = list.get(i);

				boolean isNew = CzingDBDAO.isFollowingAbsent(
						bean.getAccount(), type);
				if (isNew) {
					ContentValues values = new ContentValues();
					values.put(DataBaseHelper.followingsCloums.uid,
							bean.getUid());
					values.put(DataBaseHelper.followingsCloums.account,
							bean.getAccount());
					values.put(DataBaseHelper.followingsCloums.userName,
							bean.getRealName());
					values.put(DataBaseHelper.followingsCloums.nickName,
							bean.getuName());
					values.put(DataBaseHelper.followingsCloums.troopName,
							bean.getTroopName());
					values.put(DataBaseHelper.followingsCloums.image,
							bean.getAvatar());
					values.put(DataBaseHelper.followingsCloums.email,
							bean.getEmail());
					values.put(DataBaseHelper.followingsCloums.type, type);
					CzingDBDAO.insert("followings", values);
					//发送广播
					sendLoadDataComplete();

				}
			}

		}

	}

	/**
	 * Only logs subscribe presences; the cast expects it to receive presence packets only.
	 */
	class CzingRosterPresenceListener implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			Presence presence = (Presence) packet;
			if (presence != null
					&& presence.getType() == Presence.Type.subscribe) {
				String from = presence.getFrom();
				String status = presence.getStatus();
				int priority = presence.getPriority();
				String strXml = presence.toXML();
				Log.v(TAG, "from:" + from + ",priority:" + priority
						+ ",status:" + status);
				Log.v(TAG, strXml);
			}
		}
	}
	
	
	/** 组和好友  */
	class RosterRunnable implements Runnable{
		
		List<RosterGroup> groupsList;
		
		List<RosterEntry> rosterList;
		
		public RosterRunnable(List<RosterGroup> groups,List<RosterEntry> rosters){
			groupsList = groups;
			rosterList = rosters;
		}

		@Override
		public void run() {
			
			try{
				
				// Any exception ends the run without logging; rows already inserted stay.
				Log.i(TAG, "RosterRunnablerun");
				//将所有的组都删除掉
				CzingDBDAO.deleteAll("troopInfo");
				for (int i = 0; i < groupsList.size(); i++) {
					ContentValues values = new ContentValues();
					values.put(DataBaseHelper.troopInfoCloums.name, groupsList
							.get(i).getName());
					// Dates and member counts are left empty; only group names come from the
					// roster.
					values.put(DataBaseHelper.troopInfoCloums.cdate, "");
					values.put(DataBaseHelper.troopInfoCloums.memberNum, "");
					values.put(DataBaseHelper.troopInfoCloums.onlineMember, "");
					CzingDBDAO.insert("troopInfo", values);
	
				}
	
				CzingDBDAO.deleteAll("friends");
				for (int i = 0; i < rosterList.size(); i++) {
					// Entries without a group fall into this default group.
					String troopName = "我的好友";
					RosterEntry rosterEntry = rosterList.get(i);
					ContentValues values = new ContentValues();
					String jid = rosterEntry.getUser();
					String nickName = rosterEntry.getName();
					// Only the first group of an entry is kept.
					for (Iterator<RosterGroup> iterator = rosterEntry.getGroups()
							.iterator(); iterator.hasNext();) {
						troopName = iterator.next().getName();
						break;
					}
					values.put(DataBaseHelper.friendsCloums.account, jid);
					values.put(DataBaseHelper.friendsCloums.nickName, nickName);
					values.put(DataBaseHelper.friendsCloums.troopName, troopName);
					Log.i("----jid----", jid+"");
					// The avatar is looked up by the JID's local part, for example "u1001@host"
					// gives "u1001", one blocking request per friend; replies that are null or do
					// not start with "http" become the default avatar.
					String photo = RestWebserviceUtil.getMethod(UrlContants.AVATAR_IMG_URL+jid.split("@")[0]+"&size=middle");
					if(photo != null){
						if(photo.startsWith("http")){
							Log.i("----avatar----", photo+"");
						}else{
							photo = UrlContants.DEFAULT_AVATAR_URL;
						}
					}else{
						photo = UrlContants.DEFAULT_AVATAR_URL;
					}
					values.put(DataBaseHelper.friendsCloums.image, photo);
					CzingDBDAO.insert("friends", values);
	
				}
	
			}catch(Exception e){
				
			}
			
		}
		
	}
	
	
	/**
	 * Carries out a friend change on the roster and mirrors it in the friends and recent tables,
	 * then broadcasts the result.
	 */
	class UpdateRosterRunnable implements Runnable{
		private MemberBean bean;
		private int operate;
		private  String oldTroopName;
		
		
		public UpdateRosterRunnable(MemberBean mBean, String mOldTroopName, int mOperate){
			this.bean = mBean;
			this.operate = mOperate;
			this.oldTroopName = mOldTroopName;
		}

		@Override
		public void run() {
			
			// Any exception ends the run silently with no result broadcast.
			try{
				int result;
				
				Log.v(TAG, "operate:"+operate);
				String account = bean.getAccount();
				String nickName = bean.getuName();
				
				// Operations 0 and 3 both add a friend, with my display name sent as my nickname.
				if (operate == 0 || operate == 3) {
					// 获取我的昵称
					EleduApplication mApplication = (EleduApplication) mContext
							.getApplicationContext();
					UserBean userBean = mApplication.getUserBean();
					String myNick = userBean.getUserName();
					// 添加好友
					boolean friendResult = CzingContactorManager
							.getInstance().addUser(account + "@smartct.cn",
									nickName, myNick);
					Log.v(TAG, "add friend" + "account:" + account
							+ ",nickName:" + nickName + ",myNick:" + myNick);
					// result -1 covers both a failed roster add and a friend already in the table,
					// so the receiver cannot tell them apart.
					if (friendResult) {
						boolean friendIsExit = false;
						MemberBean member = CzingDBDAO
								.queryMemberById(account + "@smartct.cn");
						if (member != null) {
							friendIsExit = true;
						}
						if (!friendIsExit) {
							// 不存在，则插入
							ContentValues values = new ContentValues();
							String troopName = "我的好友";
							values.put(DataBaseHelper.friendsCloums.account,
									account + "@smartct.cn");
							values.put(DataBaseHelper.friendsCloums.nickName,
									nickName);
							values.put(DataBaseHelper.friendsCloums.troopName,
									troopName);
							CzingDBDAO.insert("friends", values);
							result = 0;// 添加成功
						} else {
							result = -1;// 已存在
						}
					} else {
						result = -1;// 添加失败
					}
					sendAddFriendResultBroadcast(result, account, nickName,
							operate);

				} else if (operate == -1) {// 删除好友
					Log.v(TAG, "delete friend" + "account,nickName:" + account
							+ "," + nickName);
					boolean friendResult = CzingContactorManager
							.getInstance().removeUser(account + "@smartct.cn");
					if (friendResult) {
						// Removing a friend also drops the conversation's row from recent.
						String[] whereArgs = { account + "@smartct.cn" };
						String whereClause = DataBaseHelper.friendsCloums.account
								+ "=?";
						CzingDBDAO.delete("friends", whereClause, whereArgs);

						String recentWhereClause = DataBaseHelper.recentCloums.fromId
								+ "=?";
						CzingDBDAO.delete("recent", recentWhereClause, whereArgs);

						result = 0;// 删除成功
					} else {
						result = -1;// 删除失败
					}
					sendAddFriendResultBroadcast(result, account, nickName,
							operate);
				} else if (operate == 1) {
					// 修改昵称
					boolean friendResult = CzingContactorManager
							.getInstance().changeNick(
									account + "@smartct.cn", nickName);
					if (friendResult) {
						// 存在，则更新昵称
						ContentValues values = new ContentValues();
						values.put(DataBaseHelper.friendsCloums.nickName,
								nickName);
						String whereClause = DataBaseHelper.friendsCloums.account
								+ "=?";
						String[] whereArgs = { account + "@smartct.cn" };
						CzingDBDAO.update("friends", values, whereClause,
								whereArgs);

						// A nickname change is also written to the conversation's name in recent.
						ContentValues rvalues = new ContentValues();
						rvalues.put(DataBaseHelper.recentCloums.name, nickName);
						String rwhereClause = DataBaseHelper.recentCloums.fromId
								+ "=?";
						CzingDBDAO.update("recent", rvalues, rwhereClause,
								whereArgs);
						result = 0;
					} else {
						result = -1;
					}
					sendAddFriendResultBroadcast(result, account, nickName,
							operate);
				} else if (operate == 2) {
					// 修改组人
					boolean friendResult = CzingContactorManager
							.getInstance().changeUserGroup(account,
									oldTroopName, bean.getTroopName(), false);
					Log.v(TAG, "friendTroopnameUpdate:" + friendResult);
					if (friendResult) {
						// 修改组名成功，则更新数据库中的人
						String whereClause = DataBaseHelper.friendsCloums.account
								+ "=?";
						String[] whereArgs = { account };
						ContentValues values = new ContentValues();
						values.put(DataBaseHelper.friendsCloums.troopName,
								bean.getTroopName());
						CzingDBDAO.update("friends", values, whereClause,
								whereArgs);
						result = 0;
					} else {
						result = -1;
					}
					sendAddFriendResultBroadcast(result, account, nickName,
							operate);
				}
				
			}catch(Exception e){
				
			}
			
			
		}
		
	/**
	 * 发送添加好友反馈结果。
	 * 
	 * @param account
	 *            账号
	 * @param nickName
	 *            昵称
	 * @param operate
	 *            操作
	 */
	private void sendAddFriendResultBroadcast(int result, String account,
			String nickName, int operate) {
		// Extras: friendManage is the operation code, manageResult is 0 on success and -1
		// otherwise, plus the account and nickname; this broadcast has no package restriction.
		Intent i = new Intent();
		i.addCategory("com.talralix.edu.im.parent.category.friend");
		i.setAction("com.talralix.edu.im.parent.action.friend.result");
		i.putExtra("friendManage", operate);
		i.putExtra("manageResult", result);
		i.putExtra("ACCOUNT", account);
		i.putExtra("USERNAME", nickName);
		mContext.sendBroadcast(i);
	}
		
	}
	
	/**
	 * Carries out a roster group change, mirrors it in the local tables and broadcasts 0 or -1 as
	 * the result.
	 */
	class UpdateTroopRunnable implements Runnable{
		private String account;
		private String oldName;
		private String newName;
		/**
		 * The constructor always overwrites this value.
		 */
		private int operate = -2;
		
		public UpdateTroopRunnable(String account, String oldName, String newName, int operate){
			
			this.account = account;
			this.oldName = oldName;
			this.newName = newName;
			this.operate = operate;
			
		}

		@Override
		public void run() {
			try{
				
				Intent i = new Intent();
				i.addCategory("com.talralix.edu.im.parent.category.troop");
				i.setAction("com.talralix.edu.im.parent.action.troop.result");
				i.putExtra("troopManage", operate);
				boolean result = false;
				
				// 0 添加组 1 修改组名 -1 删除组
				if (operate == 0) {
					// 添加组
					result = CzingContactorManager.getInstance().changeUserGroup(
							account + "@smartct.cn", oldName, newName, true);
				} else if (operate == 1) {
					result = CzingContactorManager.getInstance()
							.renameGroup(oldName, newName);// 修改组名
				} else if (operate == -1) {
					result = CzingContactorManager.getInstance()
							.removeGroup(oldName);// 删除组名
				}
				// Any operation code other than 0, 1 or -1 leaves result false and ends in a
				// failure broadcast.
				if (result) {
					// 更新数据表
					CzingDBDAO.operateTroop(oldName, newName, operate);
					if (account != null) {
						ContentValues values = new ContentValues();
						values.put(DataBaseHelper.friendsCloums.troopName, newName);
						String whereClause = DataBaseHelper.friendsCloums.account
								+ "=?";
						String[] whereArgs = { account + "@smartct.cn" };
						CzingDBDAO.update("friends", values, whereClause, whereArgs);
					}
					i.putExtra("manageResult", 0);// 成功
				} else {
					i.putExtra("manageResult", -1);// 失败
				}
				mContext.sendBroadcast(i);
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 判断是否是自己（或者是从自己的电话中发出）。
	 * 
	 * @param account
	 *            账号
	 * @return 是否是自己
	 */
	public boolean isMe(String account) {
		// Compares the account against both the display name and the account of the logged-in
		// user, so a room nickname equal to either counts as me.
		EleduApplication mApplication = (EleduApplication) mContext
				.getApplicationContext();
		UserBean userBean = mApplication.getUserBean();
		if (account.equals(userBean.getUserName())
				|| account.equals(userBean.getAccount())) {
			return true;
		}
		return false;
	}

	
	/**
	 * 发送同步数据完成广播。
	 */
	public void sendLoadDataComplete(){
		
		// Sent by several sync tasks, sometimes once per inserted row, so receivers must tolerate
		// repeats; it has no package restriction.
		Intent dataCompleteIntent = new Intent();
		dataCompleteIntent.addCategory("com.talralix.edu.im.parent.category.dataComplete");
		dataCompleteIntent.setAction("com.talralix.edu.im.parent.action.dataComplete");    	
		mContext.sendBroadcast(dataCompleteIntent);
		Log.v(TAG, "sendBroadcast:com.talralix.edu.im.parent.action.dataComplete");
		
		
	}
	
	/**
	 * 解绑所有监听器并清除会话集合。
	 */
	public void clearAllChatListeners(){
		// Detaches the chat listener and the offline listener from the current connection before
		// clearChatManager detaches the room listeners and empties the maps.
		removeChatListener();
		removeOfflineMessagesPacketListener();
		clearChatManager();
	}
	

	/**
	 * 
	 * 写入文件数据线程。
	 * 
	 */
	class MsgHistoryRunnable implements Runnable {

		private CzingMessageBean bean;
		private int type;

		/**
		 * 写入文件数据线程。
		 * 
		 * @param paraMessageBean
		 *            聊天Bean
		 * @param paramType
		 *            发送或接收类型
		 */
		public MsgHistoryRunnable(CzingMessageBean paraMessageBean,
				int paramType) {

			this.bean = paraMessageBean;

			this.type = paramType;

		}

		@Override
		public void run() {

			try {
				// 写入与Owner更新聊天表中
				Log.i(TAG, "MsgHistoryRunnable run bean:" + bean.toString());
				String msgTableName = "singleHistoryMsg";
				
				// Any from value containing "@conference." is a room, so it goes to the group
				// history table.
				if(bean.getFrom().indexOf("@conference.") > -1){
					//讨论组消息
					msgTableName = "groupHistoryMsg";
				}
				// The same result decides below whether the unread count grows.
				boolean isMessageExist = CzingDBDAO.isMessageExist(
						bean.getFrom(), bean.getMessageId());

				if (isMessageExist) {// 存在，则更新
					// For an existing file row msgType is always rewritten, while progress and
					// status are written only when the throttle passes.
					if (bean.getExtType() != 0) {
						String whereClause = DataBaseHelper.historyMsgCloums.msgId
								+ "=?";
						ContentValues values = new ContentValues();
						values.put(DataBaseHelper.historyMsgCloums.msgType,
								bean.getType().name());
						FileBean fileBean = bean.getFileBean();
						// Expects progressMap to hold an entry for this id, seeded when the file
						// message was sent or received.
						int oldProgress = progressMap.get(bean.getMessageId());
						int newProgress = fileBean.getFileProgress();
						
						// Progress is written only after a jump of more than 5 points or on
						// completion: with 10 stored, 14 is skipped and 16 is written and becomes
						// the new baseline.
						if ((newProgress - oldProgress) > 5 || newProgress >= 100){
							
							Log.v(TAG, "2 --MsgHistoryRunnable else 更新"+fileBean);
							progressMap.put(bean.getMessageId(), newProgress);
							
							String fileProgress = String.valueOf(fileBean
									.getFileProgress());
							String fileStatus = String.valueOf(fileBean
									.getFileStatus());
							values.put(DataBaseHelper.historyMsgCloums.fileProgress, fileProgress);
							values.put(DataBaseHelper.historyMsgCloums.fileStatus, fileStatus);
							
							if (fileBean.getFileId() != null)
								values.put(DataBaseHelper.historyMsgCloums.fileId, fileBean.getFileId());
							
							// Checksum and server path are written only once the transfer reaches
							// 100.
							if (newProgress >= 100) {
								values.put(DataBaseHelper.historyMsgCloums.fileMD5, fileBean.getFileMD5());
								values.put(DataBaseHelper.historyMsgCloums.severPath, fileBean.getServerPath());
							}
							
							Log.i(TAG, "MsgHistoryRunnable run fileBean,Progress:"+fileBean.getFileProgress()+"Status:"+fileBean.getFileStatus()+"fileId:"+fileBean.getFileId());
						}
						
						CzingDBDAO.update(msgTableName, values, whereClause,
								new String[] { bean.getMessageId() });
					} else {
						// For an existing text row only msgType changes, which is how a later
						// error state reaches an already stored message.
						String whereClause = DataBaseHelper.historyMsgCloums.msgId
								+ "=?";
						ContentValues values = new ContentValues();
						values.put(DataBaseHelper.recentCloums.msgType, bean
								.getType().name());
						CzingDBDAO.update(msgTableName, values, whereClause,
								new String[] { bean.getMessageId() });
					}
				} else {
					// 不存在，则插入
					Log.v(TAG, "MsgHistoryRunnable else 写入");
					ContentValues values = new ContentValues();
					
					// File rows also store name, size, progress, status and both paths.
					if (bean.getExtType() != 0) {
						FileBean fileBean = bean.getFileBean();
						Log.v(TAG, "1 --MsgHistoryRunnable else 写入getExtType"+fileBean);
						values.put(DataBaseHelper.historyMsgCloums.fileName,
								fileBean.getFileName());
						values.put(DataBaseHelper.historyMsgCloums.fileSize,
								fileBean.getFileSize());
						values.put(
								DataBaseHelper.historyMsgCloums.fileProgress,
								fileBean.getFileProgress());
						values.put(DataBaseHelper.historyMsgCloums.fileStatus,
								String.valueOf(fileBean.getFileStatus()));
						values.put(DataBaseHelper.historyMsgCloums.localPath,
								fileBean.getLocalPath());
						values.put(DataBaseHelper.historyMsgCloums.severPath,
								fileBean.getServerPath());
					}
					
					values.put(DataBaseHelper.historyMsgCloums.msgId,
							bean.getMessageId());
					values.put(DataBaseHelper.historyMsgCloums.fromId,
							bean.getFrom());
					
					// The direction column comes from isMySend, not from this task's type field.
					if(bean.isMySend()){
						
						values.put(DataBaseHelper.historyMsgCloums.type,sendType+"");
						
					}else{
						values.put(DataBaseHelper.historyMsgCloums.type,recvType+"");
					}
					
					values.put(DataBaseHelper.historyMsgCloums.msgOwner, bean.getResouce());
					values.put(DataBaseHelper.historyMsgCloums.msgBody, bean.getMessage());
					values.put(DataBaseHelper.historyMsgCloums.msgType, bean.getType().name());
					values.put(DataBaseHelper.historyMsgCloums.extType, bean.getExtType());
					values.put(DataBaseHelper.historyMsgCloums.cdate,bean.getReceiveTime());
					
					// Only room messages with a parsed subscription extension carry an extension.
					if(bean.getExtension() != null)
						values.put(DataBaseHelper.historyMsgCloums.extension,bean.getExtension());
				
					CzingDBDAO.insert(msgTableName, values);
				}
				
				// 更新/插入与Owner聊天记录表中
				CzingMessageBean cmb = CzingDBDAO.queryRecentById(bean.getFrom());// 查询
				
				Log.v(TAG, "recent cursor.getCount()： "+cmb);
				if (cmb != null) {
					// 存在，则更新
					if (!(MainActivity.selectedId == null)) {// 当前连天窗口
						if (bean.getFrom().equals(MainActivity.selectedId))
							bean.setMessageNum(0);
						else
							bean.setMessageNum((cmb.getMessageNum()) + (isMessageExist ? 0 : 1));
						
					} else
						bean.setMessageNum((cmb.getMessageNum()) + (isMessageExist ? 0 : 1));

					// Updates refresh the last message and count but keep the name and image from
					// the first insert.
					ContentValues values = new ContentValues();
					values.put(DataBaseHelper.recentCloums.msgOwner,
							bean.getResouce());
					values.put(DataBaseHelper.recentCloums.msgBody,
							bean.getMessage());
					values.put(DataBaseHelper.recentCloums.msgType, bean
							.getType().name());
					
					values.put(DataBaseHelper.recentCloums.extType, bean
							.getExtType());
					values.put(DataBaseHelper.recentCloums.lastMsgTime,
							bean.getReceiveTime());
					values.put(DataBaseHelper.recentCloums.countNum,
							bean.getMessageNum());
					
					CzingDBDAO.update("recent", values,
							"fromId=?",
							new String[] { bean.getFrom() });
				} else {
					// 不存在，则插入
					ContentValues values = new ContentValues();
					// A new conversation starts with the bean's own count: 1 for received
					// messages, 0 for own room or error messages.
					values.put(DataBaseHelper.recentCloums.fromId,
							bean.getFrom());
					values.put(DataBaseHelper.recentCloums.name,
							bean.getFromNick());
					values.put(DataBaseHelper.recentCloums.msgOwner,
							bean.getResouce());
					values.put(DataBaseHelper.recentCloums.msgBody,
							bean.getMessage());
					values.put(DataBaseHelper.recentCloums.msgType, bean
							.getType().name());
					values.put(DataBaseHelper.recentCloums.extType, bean
							.getExtType());
					values.put(DataBaseHelper.recentCloums.lastMsgTime,
							bean.getReceiveTime());
					values.put(DataBaseHelper.recentCloums.image,
							bean.getAvatar());
					values.put(DataBaseHelper.recentCloums.countNum,
							bean.getMessageNum());// 第一次插入
					CzingDBDAO.insert("recent", values);
				}

				// 发送下载图片请求
				if(type == recvType && bean.getExtType() != 0){
					Log.i("----启动下载-------", "启动下载--");
					Log.i("----启动下载-------", "getMessageId--"+bean.getMessageId());
					ThreadPoolManager.getThreadPoolManager().addAsyncTask(new DownloadFileRunnable(bean));
				}
				
			} catch(Exception e){
				// Any failure is printed and the remaining steps, including the download, are
				// skipped.
				e.printStackTrace();
			}
		}

	}

}
