/*
 * Shows the information screen for one chat group, identified by a gid or a cid taken from the
 * launching intent, and routes every tap through one shared click listener. Wherever the code
 * checks the ids, gid wins over cid. The intro and member rows forward the chosen id under the
 * "gid" key, with groupType "0" for gid and "1" for cid. Clearing history builds a chat address
 * from the same choice, and the exit button calls the matching SnsService method. The static
 * groupChatInfoActivity field exposes the live instance and is reset in onDestroy only while it
 * still points at this instance.
 */
package com.talralix.edu.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melvelio.mobile.EleduApplication;
import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.constants.UrlContants;
import com.talralix.edu.im.data.SnsService;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.model.UserBean;

/**组聊信息
 *
 */
public class GroupChatInfoActivity extends BaseActivity
    {

        /**
         * Static handle to the most recently created instance; onCreate assigns it and onDestroy
         * resets it.
         */
        public static GroupChatInfoActivity groupChatInfoActivity;

        /**
         * Login account of the current user, copied from the application's UserBean in onCreate.
         */
        private String account;
        /**
         * Class id from the intent's "cid" extra; it is consulted only when gid is null or empty.
         */
        private String cid;
        /**
         * Group id from the intent's "gid" extra; whenever it is non-empty it takes priority over
         * cid.
         */
        private String gid;
        /**
         * Passed on unchanged to the intro and member screens and to the exit service calls.
         */
        private String stuId;
        private TextView tvBack;
        private TextView tvName;
        private View rlIntro;
        private View rlMember;
        private View rlClear;
        private Button btnExit;

        /**
         * One listener serves the back label, the intro and member rows, the clear row and the
         * exit button, and it dispatches on the clicked view's id.
         */
        private View.OnClickListener listener = new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                    {
                        switch (v.getId())
                            {
                                case R.id.chat_title_back:
                                    GroupChatInfoActivity.this.finish();
                                    break;
                                case R.id.gc_info_intro_rl: {// 简介
                                    Intent intent = new Intent();
                                    // gid is tested first, so when both ids are present the intro
                                    // page is opened as groupType "0" with gid. cid is sent under
                                    // the same "gid" extra key, with groupType "1".
                                    if (gid != null && !gid.equals("")) {
                                        intent.setClass(GroupChatInfoActivity.this, GroupWebActivity.class);
                                        intent.putExtra("gid", gid);
                                        intent.putExtra("groupType", "0");
                                    } else if (cid != null && !cid.equals("")) {
                                        intent.setClass(GroupChatInfoActivity.this, GroupWebActivity.class);
                                        intent.putExtra("gid", cid);
                                        intent.putExtra("groupType", "1");
                                    }
                                    // stuId is added whichever branch ran, even when it is null.
                                    intent.putExtra("stuId", stuId);
                                    startActivity(intent);
                                    break;
                                }
                                // Uses the same gid-before-cid choice as the intro row, but
                                // targets the member list screen.
                                case R.id.gc_info_member_rl: {// 成员
                                    Intent intent = new Intent();
                                    if (gid != null && !gid.equals("")) {
                                        intent.setClass(GroupChatInfoActivity.this, GroupMemberActivity.class);
                                        intent.putExtra("gid", gid);
                                        intent.putExtra("groupType", "0");
                                    } else if (cid != null && !cid.equals("")) {
                                        intent.setClass(GroupChatInfoActivity.this, GroupMemberActivity.class);
                                        intent.putExtra("gid", cid);
                                        intent.putExtra("groupType", "1");
                                    }
                                    intent.putExtra("stuId", stuId);
                                    startActivity(intent);
                                    break;

                                }
                                case R.id.gc_info_clear_rl:// 清空消息
                                    clearHistoryMsg();
                                    break;
                                case R.id.gc_info_exit_btn:// 退出
                                    // The exit request runs on a new thread, so the service call
                                    // does not run on the UI thread.
                                    new Thread(new ExitRunnable()).start();
                                    break;
                            }
                    }
            };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Registers this screen with the application's activity list.
            com.melvelio.mobile.EleduApplication.getInstance().addActivity(this);
            // Publishes this instance through the static field before the layout is set up.
            groupChatInfoActivity = this;
            EleduApplication eleduApplication = (EleduApplication) getApplicationContext();
            UserBean userBean = eleduApplication.getUserBean();
            account = userBean.getAccount();
            Intent intent = getIntent();
            gid = intent.getStringExtra("gid");
            cid = intent.getStringExtra("cid");
            stuId = intent.getStringExtra("stuId");
            Log.i(TAG, "gid,cid,stuId:" + gid + "," + cid + "," + stuId);
            setContentView(R.layout.group_chat_info);
            // The shared title bar's "more" and "info" buttons are hidden on this screen.
            findViewById(R.id.chat_title_more).setVisibility(View.GONE);
            findViewById(R.id.chat_title_info).setVisibility(View.GONE);
            tvBack = (TextView) findViewById(R.id.chat_title_back);
            tvName = (TextView) findViewById(R.id.chat_title_name);
            tvBack.setText("聊天");
            tvName.setText("群资料");
            rlIntro = findViewById(R.id.gc_info_intro_rl);
            rlMember = findViewById(R.id.gc_info_member_rl);
            rlClear = findViewById(R.id.gc_info_clear_rl);
            btnExit = (Button) findViewById(R.id.gc_info_exit_btn);
            // All five clickable views share the single listener declared above.
            tvBack.setOnClickListener(listener);
            rlIntro.setOnClickListener(listener);
            rlMember.setOnClickListener(listener);
            rlClear.setOnClickListener(listener);
            btnExit.setOnClickListener(listener);

        }

        @Override
        protected void onDestroy() {
            // Clears the static field only if it still refers to this instance, so a newer
            // instance's reference is kept.
            if (groupChatInfoActivity == this) {
                groupChatInfoActivity = null;
            }
            super.onDestroy();
        }

        /**
         * Created while the activity is being constructed on the UI thread, so runnables posted to
         * it run on that thread.
         */
        private Handler handler = new Handler();

        /**
         * Shows a confirm dialog. Pressing delete posts the history removal to the handler, and
         * cancel just closes the dialog.
         */
        public void clearHistoryMsg() {
            new AlertDialog.Builder(this).setTitle(R.string.clear_historymsg_title).setMessage(R.string.clear_historymsg_content).setPositiveButton(R.string.delete,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                int which) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The chat address is the id with a prefix that
                                            // depends on the group kind, followed by a fixed
                                            // conference suffix; for example, gid "42" gives
                                            // "qz_42" plus the suffix.
                                            String toXid = null;
                                            if (gid != null && !gid.equals("")) {
                                                toXid = "qz_" + gid + "@conference.smartct.cn";
                                            } else if (cid != null && !cid.equals("")) {
                                                toXid = "bj_" + cid + "@conference.smartct.cn";
                                            }
                                            // If neither id is set there is no address, so nothing
                                            // is deleted.
                                            if (toXid == null) {
                                                return;
                                            }
                                            // Only a positive count of deleted rows leads to the
                                            // broadcast and to closing the chat screen.
                                            long result = CzingDBDAO.deleteHistoryById(toXid);
                                            if (result > 0) {
                                                Intent intent = new Intent();
                                                // A receiver must match both this category and this
                                                // action to get the clear event.
                                                intent.addCategory("com.talralix.edu.im.parent.category.clearHistory");
                                                intent.setAction("com.talralix.edu.im.parent.action.clearHistory");
                                                sendBroadcast(intent);
                                                // Closes the open chat screen through its static
                                                // instance reference.
                                                ChatActivity.chatActivity.finish();
                                            }
                                        }
                                    });
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
        }

        /**
         * 退出圈子或班级并通知服务器
         */
        class ExitRunnable implements Runnable
            {

                /**
                 * Leaves whichever group gid or cid names, passing the OAuth credentials from
                 * UrlContants. On success it closes this screen and the chat screen; on failure it
                 * shows a toast. Exceptions thrown anywhere in the block are caught and dropped.
                 */
                @Override
                public void run() {
                    try {
                        SnsService service = new SnsService();
                        Log.v("exit:", cid + ":" + gid + ":" + stuId);
                        if (gid != null && !gid.equals("")) {
                            Log.v("circle", "circle exit");
                            // gid is checked before cid, the same order the click handler uses.
                            boolean isGExit = service.exitCircelGroup(gid, stuId,UrlContants.oauthName,UrlContants.oauthPassword);
                            if (isGExit) {
                                GroupChatInfoActivity.this.finish();
                                ChatActivity.chatActivity.finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "退出圈子失败", Toast.LENGTH_SHORT).show();
                            }

                        } else if (cid != null && !cid.equals("")) {
                            Log.v("class", "class exit");
                            // Reached only when gid is null or empty and cid is non-empty; if both
                            // are empty, nothing happens.
                            boolean isCExit = service.exitClassGroup(cid, stuId,UrlContants.oauthName,UrlContants.oauthPassword);
                            if (isCExit) {
                                GroupChatInfoActivity.this.finish();
                                ChatActivity.chatActivity.finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "退出班级失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }

        /**
         * Log tag used by onCreate.
         */
        private static final String TAG = "GroupChatInfoActivity";

    }
