/*
 * Opens a Cordova web view on a bundled HTML page chosen by the integer "ID" extra, which callers
 * set to a drawable, view or layout resource id. The page gets the logged-in account as a query
 * parameter, and in two cases a target account or group id. The activity registers itself with
 * page scripts as "EventActivity" so pages can call back into it. addFriend and addFollowings send
 * friend-manage broadcasts for other code to handle, and makeNewChat opens ChatActivity after
 * writing the target's JID into the static MainActivity.selectedId. addFollowings decides on a
 * background thread, from locally stored followers, whether to send a friend request or to store a
 * new following.
 */
package com.talralix.edu.im;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.Toast;
import android.webkit.JavascriptInterface;

import com.melvelio.mobile.EleduApplication;
import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.db.DataBaseHelper;
import com.talralix.edu.im.model.MemberBean;
import com.talralix.edu.im.model.UserBean;

import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Cordova调用初始Activity
 */

public class MainEventActivity extends CordovaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// 获取Application中保存的值:用户信息
		EleduApplication app = (EleduApplication) this.getApplication();
		// The user bean comes from application-wide state, so a user must already be logged in
		// when this activity starts.
		UserBean userBean = app.getUserBean();
		String account = userBean.getAccount();// 账号
		// 点击后控制跳转
		int labelPosition = getIntent().getIntExtra("ID", 0); // 标示符号
		// Only the friend-search case reads UACCOUNT and only the group case reads GID; every
		// other page ignores both.
		String uaccount = getIntent().getStringExtra("UACCOUNT");
		String gid = getIntent().getStringExtra("GID");
		loadTarget(labelPosition, account, uaccount, gid);
		// The settings and the script bridge are set up after loadUrl has been issued in
		// loadTarget.
		WebSettings setting = appView.getSettings();
		setting.setLoadWithOverviewMode(true);
		setting.setSupportZoom(false);
		setting.setAllowFileAccess(true);
		setting.setJavaScriptEnabled(true);// 可以执行javascript
		setting.setPluginState(WebSettings.PluginState.ON);
		// Exposes this activity's @JavascriptInterface methods to page scripts as the global
		// object EventActivity.
		appView.addJavascriptInterface(this, "EventActivity");
	}

	/**
	 * Maps the resource id to a page URL; account is appended as it is, while gid and uaccount
	 * pass through Uri.encode, so a gid of "a b" becomes "a%20b".
	 */
	private void loadTarget(int position, String account, String uaccount, String gid) {
		// 消息
		switch (position) {
		case R.drawable.msg_gift: {
			// 礼物--->通知信息
			loadUrl("file:///android_asset/www/html/notice/giftNotice.html?account=" + account);
		}
			break;
		case R.drawable.msg_weibo: {
			// 微博--->好友圈
			loadUrl("file:///android_asset/www/html/friend/friendCircle.html?account=" + account);
		}
			break;
		case R.drawable.msg_focus: {
			// 关注--->关注通知
			loadUrl("file:///android_asset/www/html/notice/attentionNotice.html?account=" + account);
		}
			break;
		case R.drawable.msg_tongzhi: {
			// 通知--->好友通知
			loadUrl("file:///android_asset/www/html/notice/friendsNotice.html?account=" + account);
		}
			break;
		case R.drawable.msg_visiter: {
			// 访客--->访客通知
			loadUrl("file:///android_asset/www/html/notice/visitorNotice.html?account=" + account);
		}
			break;
		case R.drawable.msg_school_news: {
			// 校园咨讯--->资讯
			loadUrl("file:///android_asset/www/html/news/news.html?account=" + account);
		}
			break;
		// The group-info page is the only one that gets no account parameter; it gets the group id
		// and two fixed flags instead.
		case R.drawable.chat_title_ginfo_selector: {
			// 圈子好友--->圈子信息
			loadUrl("file:///android_asset/www/html/im/mobileCircleInfo.html?gid=" + Uri.encode(gid) + "&openWeibo=1&openTopic=1");
		}
			break;
		case R.id.rl_friends_circle: {
			// 朋友圈--->朋友圈
			loadUrl("file:///android_asset/www/html/square/snsMobileSquare.html?account=" + account);
		}
			break;
		case R.id.rl_same_grade: {
			// 朋友圈--->同级好友
			loadUrl("file:///android_asset/www/html/friend/sameGrade.html?account=" + account);
		}
			break;
		case R.id.rl_recommend_friends_circle: {
			// 朋友圈--->推荐好友
			loadUrl("file:///android_asset/www/html/friend/friendRecommend.html?account=" + account);
		}
			break;
		case R.id.rl_near_person: {
			// 朋友圈--->附近的人
			loadUrl("file:///android_asset/www/html/near/nearby.html?account=" + account);
		}
			break;
		case R.id.rl_near_action: {
			// 朋友圈--->附近活动
			loadUrl("file:///android_asset/www/html/activity/activityList.html?account=" + account);
		}
			break;
		case R.layout.friend_search_item: {
			// 查找好友--->好友信息
			loadUrl("file:///android_asset/www/html/im/otherUserInfo.html?account=" + account + "&uaccount="
					+ Uri.encode(uaccount));
		}
			break;
		// An unrecognised id loads nothing, so the web view stays empty.
		default:
			break;
		}
	}

	/**
	 * WebView调用添加好友接口
	 * @param peraccount 要添加好友的账号
	 * @param uname 好友昵称
	 */
	@JavascriptInterface
	public void addFriend(String peraccount, String uname) {
		// friendManage 0 marks an add request; PersonInfoActivity uses the same action and
		// category, with -1 for delete.
		Intent broadcastIntent = new Intent("com.talralix.edu.im.parent.action.friend.manage");
		broadcastIntent.addCategory("com.talralix.edu.im.parent.category.friend");
		broadcastIntent.putExtra("friendManage", 0);
		broadcastIntent.putExtra("account", peraccount);
		broadcastIntent.putExtra("nickname", uname);
		sendBroadcast(broadcastIntent);
		// The toast only confirms that the request was broadcast; the result arrives later by
		// another broadcast.
		showAlert("已发送添加" + peraccount + "好友请求，请稍后查看！");
	}

	/**
	 * WebView调用时Toast提示
	 * @param info 提示信息
	 */
	@JavascriptInterface
	public void showAlert(String info) {
		Toast.makeText(getApplicationContext(), info, 1000).show();
	}

	/**
	 * WebView调用聊天接口
	 * @param peraccount 要聊天的账号
	 * @param peruname 要聊天人的昵称
	 * @param name 要聊天人的真实姓名
	 * @param image 要聊天人的头像
	 */
	@JavascriptInterface
	public void makeNewChat(String peraccount, String peruname, String name, String image) {
		MemberBean member = new MemberBean();
		member.setuName(peruname);
		// Account and XID are both the bare account plus "@" and a fixed domain, so "alice"
		// becomes "alice@" followed by that domain.
		member.setAccount(peraccount + "@" + "smartct.cn");
		member.setXid(peraccount + "@" + "smartct.cn");
		member.setAvatar(image);
		member.setRealName(name);
		// The static selection is set before the chat starts, so code that reads
		// MainActivity.selectedId sees this conversation.
		MainActivity.selectedId = member.getXid();
		Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("memberBean", member);
		startActivity(intent);
	}

	/**
	 * WebView调用添加关注接口
	 * @param peraccount 要添加关注的账号
	 * @param nickName 昵称
	 * @param realName 真实姓名
	 * @param image 头像
	 */
	@JavascriptInterface
	public void addFollowings(String peraccount, final String nickName, final String realName, final String image) {
		// The toast appears at once on the calling thread, before the thread below decides between
		// a friend request and a follow.
		showAlert("已发送添加" + peraccount + "关注请求！");
		/*
		 * 1. 粉丝列表里有：发出添加好友请求 2. 粉丝列表里没有：添加关注
		 */
		new Thread() {
			// The database read and insert run here rather than on the thread that called the
			// bridge method.
			public void run() {
				boolean isFollower = false;
				String account = null;
				// Only one page is scanned: up to 100 follower rows from offset 0, with the filter
				// argument "1".
				List<MemberBean> followerList = CzingDBDAO.loadFollowersByPage(100, 0, "1");
				for (MemberBean memberBean : followerList) {
					// parseName keeps the part before "@", so a stored "bob@host/res" compares as
					// "bob" against the bare peraccount.
					account = StringUtils.parseName(memberBean.getAccount());
					if (account.equals(peraccount)) {
						isFollower = true;
						break;
					}
				}
				// If the target already follows this user, a friend request is broadcast instead
				// of a follow, in the same form as addFriend.
				if (isFollower) {
					Intent broadcastIntent = new Intent("com.talralix.edu.im.parent.action.friend.manage");
					broadcastIntent.addCategory("com.talralix.edu.im.parent.category.friend");
					broadcastIntent.putExtra("friendManage", 0);
					broadcastIntent.putExtra("account", peraccount);
					broadcastIntent.putExtra("nickname", nickName);
					sendBroadcast(broadcastIntent);
					Log.i("-------", "已发送添加" + peraccount + "好友请求，请稍后查看！");
				} else {
					Log.i("-------", "发送添加" + peraccount + "关注请求！");
					// 添加关注
					ContentValues values = new ContentValues();
					// The following is stored under the full JID, with the domain added, and with
					// type "0".
					values.put(DataBaseHelper.followingsCloums.account, peraccount + "@" + "smartct.cn");
					values.put(DataBaseHelper.followingsCloums.userName, realName);
					values.put(DataBaseHelper.followingsCloums.nickName, nickName);
					values.put(DataBaseHelper.followingsCloums.image, image);
					values.put(DataBaseHelper.followingsCloums.type, "0");
					CzingDBDAO.insert("followings", values);
					// 发送广播更新页面数据
					Intent broadcastIntent = new Intent();
					broadcastIntent.addCategory("com.talralix.edu.im.parent.category.dataComplete");
					broadcastIntent.setAction("com.talralix.edu.im.parent.action.dataComplete");
					sendBroadcast(broadcastIntent);
					Log.v(TAG, "sendBroadcast:" + "com.talralix.edu.im.parent.action.dataComplete");
				}
			}
		}.start();
	}
}
