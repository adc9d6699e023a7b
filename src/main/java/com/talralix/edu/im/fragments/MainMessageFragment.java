/*
 * Drives the message tab: a swipeable list of fixed notice rows and recent conversations, a search
 * box, and banners for a lost network and a failed IM login. The list changes only through
 * RecentListUpdater runnables posted to handler; each ends by sending message 0 (rebuild the
 * adapter) or 1 (refresh the existing one), and both paths refresh MainActivity's unread badge.
 * msgList and map hold the same bean objects, map keyed by sender, so an edit found through map
 * also changes the row in msgList. The fragment registers with NetworkConnectivity in onCreate and
 * unregisters in onDestroy, and LoginAsyncTask retries the login from the relogin banner.
 */
package com.talralix.edu.im.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.melvelio.mobile.EleduApplication;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.ChatActivity;
import com.talralix.edu.im.MainActivity;
import com.talralix.edu.im.MainEventActivity;
import com.talralix.edu.im.SearchFriendActivity;
import com.talralix.edu.im.adapter.MainMessageTabAdapter;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.manager.CzingConnectionManager;
import com.talralix.edu.im.model.CzingMessageBean;
import com.talralix.edu.im.model.UserBean;
import com.talralix.edu.im.network.NetworkConnectivity;
import com.talralix.edu.im.network.NetworkMonitorListener;
import com.talralix.edu.im.util.NetWorkUtil;
import com.talralix.edu.im.util.Util;

import org.jivesoftware.smack.packet.Message.Type;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表
 */
public class MainMessageFragment extends BaseFragment implements
		NetworkMonitorListener {
	private static final String TAG = "MainMessageFragment";
	SwipeListView lvSwipe;// 带滑动功能的ListView
	private View searchBox;
	MainMessageTabAdapter msgListAdapter;// 带滑动功能的adapter
	List<CzingMessageBean> msgList = new ArrayList<CzingMessageBean>();
	private float y;
	private int height;
	/**
	 * Sender id to the bean shown for that sender; it holds the same instances as msgList, which
	 * is how RecentListUpdater finds and edits an existing row.
	 */
	private Map<String, CzingMessageBean> map = new HashMap<String, CzingMessageBean>();

	View vNetworkTip, vReloginTip;
	View rootView;
	Util util;
	private final String IMLOGIN = "im_login";
	private final String ACCOUNT_KEY = "login_account";
	private final String PASSWORD_KEY = "login_password";
	/**
	 * Both cases cast getActivity() to MainActivity to refresh the badge, so messages must only be
	 * handled while attached to a MainActivity; case 0 replaces the adapter after a full reload,
	 * case 1 reuses it after an incremental change.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				msgListAdapter.setDataList(msgList);
				msgListAdapter.notifyDataSetChanged();
				((MainActivity) getActivity()).refleshMessageNumText();
				break;
			case 0:
				initAdapter();
				((MainActivity) getActivity()).refleshMessageNumText();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		util = new Util(getActivity());
		networkMonitor();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_tab_message_fragment,
				container, false);
		vNetworkTip = rootView.findViewById(R.id.message_main_network_tip);
		vReloginTip = rootView.findViewById(R.id.message_main_relogin_tip);
		vNetworkTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NetWorkUtil.startNetworkSetting(getActivity());
			}
		});

		vReloginTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isLoggingIn is set in LoginAsyncTask.onPreExecute and cleared in onPostExecute,
				// so a tap during a running login only shows a toast instead of starting a second
				// task.
				if (!isLoggingIn) {
					Toast.makeText(getActivity(), "正在重新登录，请稍候...",
							3000).show();
					String userName = util
							.getString(MainMessageFragment.this.ACCOUNT_KEY);
					String password = util
							.getString(MainMessageFragment.this.PASSWORD_KEY);
					// The order matters: doInBackground reads the account as params[0] and the
					// password as params[1].
					String[] params = { userName, password };
					LoginAsyncTask loginTask = new LoginAsyncTask();
					loginTask.execute(params);
				} else {
					Toast.makeText(getActivity(), "登录中，请稍候...",
							3000).show();
				}

			}
		});
		lvSwipe = (SwipeListView) rootView
				.findViewById(R.id.main_tab_message_lv);
		searchBox = rootView.findViewById(R.id.message_main_search);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		initView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Slides the root view from 80 pixels above back into place over 500 ms once the search
		// screen returns, whatever the request code.
		TranslateAnimation animation = new TranslateAnimation(0, 0, -80, 0);
		animation.setDuration(500);
		animation.setFillAfter(true);

		((MainActivity) getActivity()).getRootView().startAnimation(animation);

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 网络状态监听
	 */
	private void networkMonitor() {
		// The monitor is configured with the activity before this fragment is added as a listener
		// and before monitoring starts; onDestroy removes the listener so the shared monitor stops
		// calling a destroyed fragment.
		NetworkConnectivity.sharedNetworkConnectivity().configure(
				getActivity());
		NetworkConnectivity.sharedNetworkConnectivity()
				.addNetworkMonitorListener(this);
		NetworkConnectivity.sharedNetworkConnectivity().startNetworkMonitor();
	}

	@Override
	public void onDestroy() {
		NetworkConnectivity.sharedNetworkConnectivity()
				.removeNetworkMonitorListener(this);
		super.onDestroy();
	}

	public void send2Notify(CzingMessageBean bean) {
		// Posting rather than updating directly keeps every list change on handler's thread, in
		// order with the refresh messages it sends.
		handler.post(new RecentListUpdater(bean));
	}

	/**
	 * 初始化列表项
	 */
	public void initList() {
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		// Each fixed row has an empty sender and a drawable id as avatar id; a positive avatar id
		// is what makes onClickFrontView route the row to gotoActivity instead of a chat.
		CzingMessageBean cmb1 = new CzingMessageBean();
		cmb1.setReceiveTime(date);
		cmb1.setFrom("");
		cmb1.setFromNick("你言我语");
		cmb1.setResouce("");
		cmb1.setMessage("小明：hello");
		cmb1.setExtType(1);
		cmb1.setAvatarId(R.drawable.msg_dating);
		cmb1.setType(Type.chat);
		cmb1.setMessageNum(0);

		CzingMessageBean cmb2 = new CzingMessageBean();
		cmb2.setReceiveTime(date);
		cmb2.setFrom("");
		cmb2.setFromNick("关注通知");
		cmb2.setResouce("");
		cmb2.setMessage("新关注通知");
		cmb2.setExtType(1);
		cmb2.setAvatarId(R.drawable.msg_focus);
		cmb2.setType(Type.chat);
		cmb2.setMessageNum(0);

		CzingMessageBean cmb3 = new CzingMessageBean();
		cmb3.setReceiveTime(date);
		cmb3.setFrom("");
		cmb3.setFromNick("访客通知");
		cmb3.setResouce("");
		cmb3.setMessage("新访客通知");
		cmb3.setExtType(1);
		cmb3.setAvatarId(R.drawable.msg_visiter);
		cmb3.setType(Type.chat);
		cmb3.setMessageNum(0);

		CzingMessageBean cmb4 = new CzingMessageBean();
		cmb4.setReceiveTime(date);
		cmb4.setFrom("");
		cmb4.setFromNick("新闻通知");
		cmb4.setResouce("");
		cmb4.setMessage("新闻通知");
		cmb4.setExtType(1);
		cmb4.setAvatarId(R.drawable.msg_school_news);
		cmb4.setType(Type.chat);
		cmb4.setMessageNum(0);

		CzingMessageBean cmb5 = new CzingMessageBean();
		cmb5.setReceiveTime(date);
		cmb5.setFrom("");
		cmb5.setFromNick("礼物通知");
		cmb5.setResouce("");
		cmb5.setMessage("新礼物通知");
		cmb5.setExtType(1);
		cmb5.setAvatarId(R.drawable.msg_gift);
		cmb5.setType(Type.chat);
		cmb5.setMessageNum(0);

		CzingMessageBean cmb6 = new CzingMessageBean();
		cmb6.setReceiveTime(date);
		cmb6.setFrom("");
		cmb6.setFromNick("好友通知");
		cmb6.setResouce("");
		cmb6.setMessage("新好友通知");
		cmb6.setExtType(1);
		cmb6.setAvatarId(R.drawable.msg_tongzhi);
		cmb6.setType(Type.chat);
		cmb6.setMessageNum(0);
		msgList.add(cmb6);

		CzingMessageBean cmb7 = new CzingMessageBean();
		cmb7.setReceiveTime(date);
		cmb7.setFrom("");
		cmb7.setFromNick("朋友圈");
		cmb7.setResouce("");
		cmb7.setMessage("朋友圈微博");
		cmb7.setExtType(1);
		cmb7.setAvatarId(R.drawable.msg_weibo);
		cmb7.setType(Type.chat);
		cmb7.setMessageNum(0);
		msgList.add(cmb7);

	}

	private void initAdapter() {
		Log.i(TAG, "initAdapter");
		msgListAdapter = new MainMessageTabAdapter(getActivity(), lvSwipe,
				msgList, map);
		lvSwipe.setAdapter(msgListAdapter);

		// message list item view clickListener
		lvSwipe.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				CzingMessageBean msg = msgList.get(position);
				// Opening a row subtracts its unread count from MainActivity.messageNum and clamps
				// at zero: with messageNum 5 and a row count of 3 the badge shows 2, with a row
				// count of 7 it becomes 0 rather than -2.
				int countNum = msg.getMessageNum();
				if (countNum != 0) {
					MainActivity.messageNum -= countNum;
					if (MainActivity.messageNum < 0)
						MainActivity.messageNum = 0;
					msg.setMessageNum(0);

					msgListAdapter.notifyDataSetChanged();
					((MainActivity) getActivity()).refleshMessageNumText();
				}

				// 系统消息项跳转到对应页面，其余进入聊天
				if (msg.getAvatarId() > 0) {
					gotoActivity(msg.getAvatarId());
				} else {
					// selectedId marks the open chat partner; RecentListUpdater uses it to keep
					// that sender's unread count at zero while messages arrive.
					MainActivity.selectedId = msg.getFrom();
					Intent i = new Intent();
					i.putExtra("type", 1);
					i.setClass(getActivity(), ChatActivity.class);
					i.putExtra("messageBean", msg);
					getActivity().startActivity(i);
				}
			}

			@Override
			public void onClickBackView(int position) {

				lvSwipe.closeOpenedItems();
			}
		});
	}

	private void gotoActivity(int id) {
		Intent i = new Intent();
		// The drawable id doubles as the event id: it chooses the branch and, except for the
		// dating row, which only shows a toast and returns, is passed on as the "ID" extra to
		// MainEventActivity.
		switch (id) {
		case R.drawable.msg_dating:
			Toast.makeText(getActivity(), "功能建设中...", Toast.LENGTH_SHORT)
					.show();
			return;
		case R.drawable.msg_focus:
			i.putExtra("ID", id);
			i.setClass(getActivity(), MainEventActivity.class);
			break;
		case R.drawable.msg_gift:
			i.putExtra("ID", id);
			i.setClass(getActivity(), MainEventActivity.class);
			break;
		case R.drawable.msg_school_news:
			i.putExtra("ID", id);
			i.setClass(getActivity(), MainEventActivity.class);
			break;
		case R.drawable.msg_tongzhi:
			i.putExtra("ID", id);
			i.setClass(getActivity(), MainEventActivity.class);
			break;
		case R.drawable.msg_visiter:
			i.putExtra("ID", id);
			i.setClass(getActivity(), MainEventActivity.class);
			break;
		case R.drawable.msg_weibo:
			i.putExtra("ID", id);
			i.setClass(getActivity(), MainEventActivity.class);
			break;
		default:
			break;
		}
		getActivity().startActivity(i);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		searchBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The search box's window y sets how far the whole root view slides up; a box at y
				// 200 moves the root by -200 over 500 ms and, with fill-after, it stays there.
				int[] location = new int[2];
				searchBox.getLocationInWindow(location);
				y = location[1];
				Log.i("---y----------", "-------" + y);
				height = searchBox.getHeight();

				TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
						-y);
				animation.setDuration(500);// 动画持续的时间为500毫秒
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								SearchFriendActivity.class);
						// The search screen opens only when the slide ends, with request code 100;
						// onActivityResult then slides the root back.
						startActivityForResult(intent, 100);
						getActivity().overridePendingTransition(
								R.anim.animation_2, R.anim.animation_1);
					}
				});
				((MainActivity) getActivity()).getRootView().startAnimation(
						animation);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	class RecentListUpdater implements Runnable {
		CzingMessageBean bean;

		public RecentListUpdater(CzingMessageBean bean) {
			this.bean = bean;
		}

		public void run() {

			if (bean == null) {// 初始化系统消息
				Log.v(TAG, "RecentListUpdater bean =null");
				// Full reload: the fixed rows go first, then rows from the database; messageNum is
				// recomputed as the sum of every row's count and map is rebuilt from msgList, so
				// counts 0, 0, 2 and 3 give a badge of 5. Fixed rows share the empty sender, so
				// map keeps only the last of them under that key.
				msgList.clear();
				initList();
				List<CzingMessageBean> tmpList = CzingDBDAO.queryRecent();
				map.clear();
				msgList.addAll(tmpList);

				MainActivity.messageNum = 0;
				for (int i = 0; i < msgList.size(); i++) {
					CzingMessageBean cmb = msgList.get(i);
					Log.d(TAG, "--------------------------cmb.getMessageNum()="
							+ cmb.getMessageNum());
					MainActivity.messageNum += cmb.getMessageNum();
					map.put(cmb.getFrom(), cmb);
				}
				handler.sendEmptyMessage(0);
				return;
			}
			CzingMessageBean cmBean = map.get(bean.getFrom());
			Log.v(TAG, "--1-" + bean.getFrom() + ",toString:" + bean.toString());
			// New sender: the copied bean becomes the row and its count is added to messageNum,
			// after being reset to 0 if it is the open chat.
			if (cmBean == null) {
				Log.v(TAG, "--2-" + bean.getFrom());
				bean = bean.copy(); // 列表留自己的一份：之后的消息会改写它
				if (null != MainActivity.selectedId
						&& bean.getFrom().equals(MainActivity.selectedId)) {// 当前聊天对象
					Log.v(TAG,
							"----2-1---->from:" + bean.getFrom() + ",fromNick:"
									+ bean.getFromNick() + ",Avatar:"
									+ bean.getAvatar());
					bean.setMessageNum(0);
				}
				MainActivity.messageNum += bean.getMessageNum();

				msgList.add(0, bean);
				map.put(bean.getFrom(), bean);
			} else {
				Log.v(TAG, "--3-" + cmBean.getFrom() + ",toString:"
						+ cmBean.toString());
				if (null != MainActivity.selectedId
						&& bean.getFrom().equals(MainActivity.selectedId)) {// 当前聊天对象
					Log.v(TAG,
							"----3-1---->from:" + bean.getFrom() + ",fromNick:"
									+ bean.getFromNick() + ",Avatar:"
									+ bean.getAvatar());
					bean.setMessageNum(0);
				} else {
					// Each message from a sender not currently open adds one to the stored row
					// count and to the badge, so a row at 2 becomes 3 and messageNum rises by 1.
					bean.setMessageNum(cmBean.getMessageNum() + 1);
					MainActivity.messageNum += 1;
					Log.i(TAG, "----------bean.getMessageNum()------------"
							+ bean.getMessageNum());
				}

				// Fields are copied into the existing bean rather than replacing it, so map and
				// msgList keep pointing at one object; the avatar is filled in only when the row
				// had none and the message brings a non-empty one.
				cmBean.setMessageId(bean.getMessageId());
				cmBean.setResouce(bean.getResouce());
				cmBean.setMessage(bean.getMessage());
				cmBean.setExtType(bean.getExtType());
				cmBean.setReceiveTime(bean.getReceiveTime());
				cmBean.setMessageNum(bean.getMessageNum());
				if (cmBean.getAvatar() == null && bean.getAvatar() != null
						&& !bean.getAvatar().equals("")) {
					cmBean.setAvatar(bean.getAvatar());
				}

				// Removing and reinserting at index 0 moves the updated conversation to the top.
				msgList.remove(cmBean);
				msgList.add(0, cmBean);
			}

			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void connectionEstablished() {
		vNetworkTip.setVisibility(View.GONE);
	}

	@Override
	public void connectionLost() {
		// Losing the network hides the relogin banner so only the network banner shows;
		// connectionEstablished hides the network banner but leaves the relogin banner as it is.
		vReloginTip.setVisibility(View.GONE);
		vNetworkTip.setVisibility(View.VISIBLE);
	}

	@Override
	public void connectionCheckInProgress() {
	}

	public void initView() {
		// The stored login flag, false when never saved, decides the relogin banner;
		// LoginAsyncTask.onPostExecute writes it.
		boolean isLogin = util.getRemOrLogin(IMLOGIN, false);
		Log.v(TAG, "isLogin:" + isLogin);
		if (isLogin) {
			vReloginTip.setVisibility(View.GONE);
		} else {
			vReloginTip.setVisibility(View.VISIBLE);
		}

		// A null bean triggers the full reload, which ends in message 0 building the adapter;
		// since onViewCreated calls initView, every new view gets a fresh adapter.
		handler.post(new RecentListUpdater(null));
	}

	public void updateReLogin(int status) {
		// Statuses 1 to 4 show the relogin banner, 5 hides it, and any other value leaves it
		// unchanged.
		switch (status) {
		case 1:
		case 2:
		case 3:
		case 4:
			vReloginTip.setVisibility(View.VISIBLE);
			break;
		case 5:
			vReloginTip.setVisibility(View.GONE);
		default:
			break;
		}
	}

	/**
	 * 把帐号密码写入当前用户信息
	 */
	private void dealResult(String name, String pwd) {
		// trim is called on both arguments, so neither may be null; the trimmed values are written
		// into the application's shared UserBean before doInBackground calls
		// CzingConnectionManager.login.
		String userName = name.trim();
		String password = pwd.trim();

		EleduApplication eleduApplication = (EleduApplication) getActivity()
				.getApplicationContext();
		UserBean userBean = eleduApplication.getUserBean();
		userBean.setAccount(userName);
		userBean.setPassword(password);

	}

	public boolean isLoggingIn = false;// 某次登录中

	class LoginAsyncTask extends AsyncTask<String, String, Boolean> {
		String userName, passWord;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoggingIn = true;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			userName = params[0];
			passWord = params[1];
			// 保存当前用户名密码

			dealResult(userName, passWord);

			// Runs off the main thread; the boolean login result is handed to onPostExecute on the
			// main thread.
			return CzingConnectionManager.getInstance().login();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The result is stored under the login flag key that initView reads, so the relogin
			// banner reflects the last attempt when the view is next built; isLoggingIn is cleared
			// whether login succeeded or not.
			if (result) {
				util.saveBool(MainMessageFragment.this.IMLOGIN, true);
			} else {
				util.saveBool(MainMessageFragment.this.IMLOGIN, false);
			}
			isLoggingIn = false;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}
	}

}
