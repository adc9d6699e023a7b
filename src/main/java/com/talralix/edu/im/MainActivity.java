/*
 * Hosts the main messaging screen, with five bottom tabs. Each tab's fragment is created on first
 * use and tagged with the tab view's id, so later switches hide and show fragments instead of
 * recreating them. A broadcast receiver is registered in onCreate and unregistered in onDestroy.
 * It handles message, friend, group, data-complete, connection, clear-history and close
 * broadcasts, and passes them to the message and address-book fragments found by those tags. Other
 * classes can read the unread count in messageNum and the isShow flag, which turns true in
 * onResume and false in onDestroy.
 */
package com.talralix.edu.im;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvelio.mobile.EleduApplication;
import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.face.FaceConversionUtil;
import com.talralix.edu.im.fragments.BaseFragment;
import com.talralix.edu.im.fragments.MainAddressBookFragment;
import com.talralix.edu.im.fragments.MainDiscoverFragment;
import com.talralix.edu.im.fragments.MainMessageFragment;
import com.talralix.edu.im.fragments.MainRankingFragment;
import com.talralix.edu.im.fragments.MainSettingFragment;
import com.talralix.edu.im.model.CzingMessageBean;
import com.talralix.edu.im.model.MemberBean;

public class MainActivity extends BaseActivity {
    private static final String TAG = "ImMainActivity";
    /**
     * Credentials passed in the intent extras by LoginActivity.dealResult.
     */
    private String userName,password;

    private ImageButton ibSearch,ibPerson;

    private View rootView;
    /**
     * Unread-message count shared by all instances; refleshMessageNumText renders it into the tab
     * badge.
     */
    public static int messageNum = 0;
    public static String selectedId;

    /**
     * volatile so a write made on the UI thread is visible to other threads that read it.
     */
    public static volatile boolean isShow = false;
    /**
     * Holds only the message and address-book tabs. Their ids are the fragment tags used by
     * updateMessageFragment, updateAddressBookFragment and updateReLoginTip.
     */
    View[] tabViews;
    View vMainTop,vMainFoot;
    View curTab;
    TextView tvTitle;
    /**
     * The fragment currently shown; it is null before the first showTab and after the activity is
     * re-created.
     */
    BaseFragment curFragment;
    private MessageReceive messageReceive;
    private final String mPageName = "ImMainActivity";
    private TextView messageNumText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EleduApplication.getInstance().addActivity(this);
        setContentView(R.layout.im_main);
        loadView();
        Intent intent = getIntent();
        userName = intent.getStringExtra("userName");
        password = intent.getStringExtra("password");
        // The face text file is loaded on a separate thread, keeping that work off the UI thread
        // during onCreate.
        new Thread(new Runnable() {

            @Override
            public void run() {
                FaceConversionUtil.getInstace().getFileText(getApplication());
            }
        }).start();
        registerMessageBroadcastRecieve();

    }

    @Override
    protected void onResume() {
        super.onResume();
        isShow = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isShow = false;
        // Pairs with registerMessageBroadcastRecieve in onCreate; each registration is undone
        // exactly once here.
        unregisterReceiver(messageReceive);
        super.onDestroy();
    }

    /**
     * All categories and actions go into one filter. A broadcast matches when its action is listed
     * and every category it carries is listed; broadcasts with no category also match. On Android
     * 13 and later the receiver is registered as not exported, so broadcasts from other apps are
     * not delivered to it.
     */
    private void registerMessageBroadcastRecieve() {
        messageReceive = new MessageReceive();
        IntentFilter filter = new IntentFilter();

        filter.addCategory("com.talralix.edu.im.parent.category.message.send");
        filter.addAction("com.talralix.edu.im.parent.action.singleChat.Send");
        filter.addAction("com.talralix.edu.im.parent.action.mutiChat.Send");
        filter.addCategory("com.talralix.edu.im.parent.category.message.recv");
        filter.addAction("com.talralix.edu.im.parent.action.singleChat.Recv");

        filter.addAction("com.talralix.edu.im.parent.action.mutiChat.Recv");
        filter.addCategory("com.talralix.edu.im.parent.category.friend");
        filter.addAction("com.talralix.edu.im.parent.action.friend.result");

        filter.addCategory("com.talralix.edu.im.parent.category.troop");
        filter.addAction("com.talralix.edu.im.parent.action.troop.result");

        filter.addCategory("com.talralix.edu.im.parent.category.dataComplete");
        filter.addAction("com.talralix.edu.im.parent.action.dataComplete");

        filter.addCategory("com.talralix.edu.im.parent.category.connection");
        filter.addAction("com.talralix.edu.im.parent.action.connection");

        filter.addCategory("com.talralix.edu.im.parent.category.clearHistory");
        filter.addAction("com.talralix.edu.im.parent.action.clearHistory");

        filter.addAction("com.talralix.edu.im.parent.action.closeIM");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(messageReceive, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceive, filter);
        }
    }

    private void loadView() {
        rootView = findViewById(R.id.main_top_middle_container);
        tvTitle = (TextView) findViewById(R.id.main_top_titile_tv);
        // Only two tab views are kept; the other three tabs are reached through click events
        // alone.
        tabViews = new View[2];
        tabViews[0] = findViewById(R.id.main_tab_message_rl);
        tabViews[1] = findViewById(R.id.main_tab_book_rl);

        // 给定按钮加监听事件
        tabViews[0].setOnClickListener(onClickListener);
        tabViews[1].setOnClickListener(onClickListener);
        findViewById(R.id.main_tab_ranking_rl).setOnClickListener(onClickListener);
        findViewById(R.id.main_tab_discover_rl).setOnClickListener(onClickListener);
        findViewById(R.id.main_tab_setting_rl).setOnClickListener(onClickListener);

        ibPerson = (ImageButton) findViewById(R.id.main_head_addfriend_ib);
        ibPerson.setOnClickListener(onClickListener);

        // 默认显示第一页
        tabViews[0].setSelected(true);
        // curFragment is still null here, so this adds the message fragment. curTab is set
        // afterwards because showTab does not touch it.
        showTab(tabViews[0]);
        curTab = tabViews[0];

        // These bars are only measured when the address-book tab is created. That happens on a
        // click, after loadView has assigned both views.
        vMainTop = findViewById(R.id.main_top_rl);
        vMainFoot = findViewById(R.id.main_foot_ll);

        findViewById(R.id.main_top_logo_iv).setOnClickListener(onClickListener);
        messageNumText = (TextView) findViewById(R.id.main_tab_message_num_tv);
        refleshMessageNumText();

    }

    /**
     * Writes messageNum as text and shows the badge only when it is positive: 0 hides it and 3
     * shows "3". It changes views, so it must be called on the UI thread after messageNum changes.
     */
    public void refleshMessageNumText(){
        messageNumText.setText(messageNum+"");
        if (messageNum > 0) {
            messageNumText.setVisibility(View.VISIBLE);
        } else {
            messageNumText.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The logo and add-friend buttons are not tabs, so they leave the selection alone. Any
            // other clicked view becomes the selected tab, and the previous one is deselected.
            if (v.getId() != R.id.main_top_logo_iv && v.getId() != R.id.main_head_addfriend_ib) {
                if (curTab != null) {
                    curTab.setSelected(false);
                }
                curTab = v;
                v.setSelected(true);
            }

            switch (v.getId()) {
                case R.id.main_tab_message_rl:
                    tvTitle.setText(R.string.main_tab_message_label);
                    showTab(v);
                    break;
                case R.id.main_tab_book_rl:
                    tvTitle.setText(R.string.main_tab_book_label);
                    showTab(v);
                    break;
                case R.id.main_tab_ranking_rl:
                    tvTitle.setText(R.string.main_tab_ranking_label);
                    showTab(v);
                    break;
                case R.id.main_tab_discover_rl:
                    tvTitle.setText(R.string.main_tab_discover_label);
                    showTab(v);
                    break;
                case R.id.main_tab_setting_rl:
                    tvTitle.setText(R.string.main_tab_setting_label);
                    showTab(v);
                    break;
                case R.id.main_top_logo_iv:
                    MainActivity.this.finish();
                    break;
                case R.id.main_head_addfriend_ib:
                    Intent intent = new Intent(MainActivity.this, SearchFriendActivity.class);
                    startActivity(intent);
                    break;

                default:

                    break;

            }

        }

    };

    /**
     * The tag is the tab view's id as a string. With no fragment for that tag, the current one is
     * hidden and a new one is added. If the found fragment is already current, an empty
     * transaction is committed and nothing changes. Otherwise the current fragment is hidden and
     * the found one is shown.
     */
    private void showTab(View v) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        BaseFragment details = (BaseFragment) getFragmentManager().findFragmentByTag(String.valueOf(v.getId()));
        if (details == null) {
            // 如果当前的tab为空表示为第一次加载
            // 如果当前fragment不为空，则隐藏当前fragment
            if (curFragment != null) {
                ft.hide(curFragment);
            }
            details = createTabFragment(v);
            // 添加对应的tab;
            ft.add(R.id.main_content_container_ll, details, String.valueOf(v.getId()));
        } else {
            if (curFragment == details) {
                // 如果当前显示的一样则不处理
                ft.commit();
                return;
            }
            // 如果当前切换不一样，隐藏当前的fragment
            if (curFragment != null) {
                ft.hide(curFragment);
            } else { // 界面重建后还没有当前的：隐藏恢复出来的其他tab
                for (int id : new int[] { R.id.main_tab_book_rl, R.id.main_tab_ranking_rl, R.id.main_tab_discover_rl, R.id.main_tab_setting_rl }) {
                    Fragment restored = getFragmentManager().findFragmentByTag(String.valueOf(id));
                    if (restored != null && restored != details) {
                        ft.hide(restored);
                    }
                }
            }
            ft.show(details);
        }
        // Recorded before commit so the next switch knows which fragment to hide.
        curFragment = details;
        ft.commit();

    }

    /**
     * Returns null for any view id outside the five tabs; only tab views reach this method.
     */
    private BaseFragment createTabFragment(View v) {
        BaseFragment details = null;
        switch (v.getId()) {
            case R.id.main_tab_message_rl:
                details = new MainMessageFragment();
                break;
            case R.id.main_tab_ranking_rl:
                details = new MainRankingFragment();
                break;
            case R.id.main_tab_discover_rl:
                details = new MainDiscoverFragment();
                break;
            case R.id.main_tab_book_rl:
                // Usable address-book height is the window height minus the top bar, bottom bar
                // and status bar. For example, 1920 − 144 − 150 − 72 gives 1554 pixels.
                int windowH = getWindowManager().getDefaultDisplay().getHeight();
                int topH = vMainTop.getHeight();
                int footH = vMainFoot.getHeight();
                Rect frame = new Rect();
                this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                // The top of the visible display frame equals the status-bar height.
                int statusBarH = frame.top;

                // 通讯录可用高度 = 窗口高度 - 顶部栏 - 底部栏 - 状态栏
                Log.v(TAG, "windowH：" + windowH + ",topH:" + topH + ",footH:" + footH + ",statusBarH:" + statusBarH);
                details = new MainAddressBookFragment(windowH - topH - footH - statusBarH);

                break;
            case R.id.main_tab_setting_rl:
                details = new MainSettingFragment();
                break;
        }
        return details;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // After finishing, the event still goes to the superclass.
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds an exit confirmation dialog. The positive button ends the process with
     * System.exit(0); the negative button only dismisses it.
     */
    private void createDialog() {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(this.getApplicationContext());
        mDialog.setTitle("退出");
        mDialog.setMessage("确定要退出吗?");
        mDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });
        mDialog.setNegativeButton("取消", null);
        mDialog.show();
    }

    /**
     * Only the first category of an intent is examined. For an intent without categories
     * getCategories() returns null, and the exception that follows is swallowed, leaving category
     * null.
     */
    class MessageReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String category = null;
            try {
                category = intent.getCategories().iterator().next();
                Log.v(TAG, "category:" + category);
            } catch (Exception e) {
            }
            try {
                String action = intent.getAction();
                Log.v(TAG, "action:" + action);
                if (category != null) {
                    if (category.equals("com.talralix.edu.im.parent.category.friend")) {
                        if (action.equals("com.talralix.edu.im.parent.action.friend.result")) {
                            // Both extras default to -2, so a broadcast missing manageResult never
                            // counts as success, which is 0.
                            int type = intent.getIntExtra("friendManage", -2);
                            int success = intent.getIntExtra("manageResult", -2);
                            Log.v(TAG, "type:" + type);
                            Log.v(TAG, "success:" + success);
                            if (success == 0) {
                                String account = intent.getStringExtra("ACCOUNT");
                                String nickName = intent.getStringExtra("USERNAME");
                                Log.v(TAG, "account,nickName:" + account + nickName);
                                // Types -1 and 1 refresh both fragments; types 0, 2 and 3 refresh
                                // only the address book, with flag 1. Each listed type returns and
                                // skips the message handling below. An unsuccessful result falls
                                // through to it.
                                switch (type) {
                                    case -1:
                                        updateAddressBookFragment(1);
                                        updateMessageFragment(null);
                                        return;
                                    case 0:
                                    case 3:
                                        MemberBean mbean = new MemberBean();
                                        mbean.setAccount(account);
                                        mbean.setuName(nickName);
                                        updateAddressBookFragment(1);
                                        return;
                                    case 2:
                                        updateAddressBookFragment(1);
                                        return;
                                    case 1:
                                        updateMessageFragment(null);
                                        updateAddressBookFragment(1);
                                        return;
                                    default:
                                        return;
                                }
                            }
                        }
                    } else if (category.equals("com.talralix.edu.im.parent.category.troop")) {
                        if (action.equals("com.talralix.edu.im.parent.action.troop.result")) {
                            int result = intent.getIntExtra("manageResult", -2);
                            if (result == 0) {
                                updateAddressBookFragment(1);
                            }
                            // Returns whether or not the group operation succeeded.
                            return;
                        }
                    } else if (category.equals("com.talralix.edu.im.parent.category.dataComplete")) {
                        if (action.equals("com.talralix.edu.im.parent.action.dataComplete")) {
                            Log.v(TAG, "updateAddressBookFragment(3)");
                            updateAddressBookFragment(3);
                        }
                    } else if (category.equals("com.talralix.edu.im.parent.category.connection")) {
                        if (action.equals("com.talralix.edu.im.parent.action.connection")) {
                            Log.v(TAG, "updateReLoginTip");
                            // A missing status extra is passed on as -1.
                            updateReLoginTip(intent.getIntExtra("status", -1));
                        }
                    } else if (category.equals("com.talralix.edu.im.parent.category.clearHistory")) {
                        // A clear-history broadcast refreshes the message list without checking
                        // its action, then still reaches the action checks below.
                        updateMessageFragment(null);
                    }

                }
                // Every broadcast that did not return above reaches this point. Group-chat sends
                // change nothing, and closeIM finishes the activity. Any other broadcast updates
                // the message list only if it carries a "message" extra.
                if (action.equals("com.talralix.edu.im.parent.action.mutiChat.Send")) {
                    // 群聊发送的消息不刷新界面
                } else if (action.equals("com.talralix.edu.im.parent.action.closeIM")) {
                    Log.i("---------------", "-----finish----");
                    MainActivity.this.finish();

                } else {
                    CzingMessageBean bean = (CzingMessageBean) intent.getSerializableExtra("message");
                    if (bean != null) {
                        updateMessageFragment(bean);
                    }
                }
            } catch (Exception e) {
                // Exceptions are printed so that one malformed broadcast does not crash the
                // receiver.
                e.printStackTrace();
            }
        }

    }

    public void updateMessageFragment(CzingMessageBean bean) {
        // Finds the message fragment by tabViews[0]'s id tag; if that tab was never opened,
        // nothing happens. Callers pass null when no single message triggered the refresh.
        MainMessageFragment details = (MainMessageFragment) getFragmentManager()
                .findFragmentByTag(String.valueOf(tabViews[0].getId()));
        if (details != null) {
            details.send2Notify(bean);
        }


    }

    /*
     * 刷新通讯录界面，flag 标志来确定更新方式
     */
    public void updateAddressBookFragment(int flag) {
        // Forwards the flag unchanged; the receiver in this activity passes 1 after friend or
        // group changes and 3 after data-complete.
        MainAddressBookFragment addBook = (MainAddressBookFragment) getFragmentManager()
                .findFragmentByTag(String.valueOf(tabViews[1].getId()));
        if (addBook != null) {
            addBook.updateFragment(flag);
        }
    }

    public void updateReLoginTip(int status) {
        // Passes the connection status from the broadcast, -1 when it was absent, to the message
        // fragment if that tab exists.
        MainMessageFragment details = (MainMessageFragment) getFragmentManager()
                .findFragmentByTag(String.valueOf(tabViews[0].getId()));
        if (details != null) {
            details.updateReLogin(status);
        }
    }

    /**
     * Returns the top middle container found in loadView; it is null before onCreate has run.
     */
    public View getRootView() {

        return rootView;
    }

}
