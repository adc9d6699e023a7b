/*
 * Shows an address book with five tabs (friends, groups and three member lists) inside a
 * pull-to-refresh list whose single row is the whole address-book view built by initRootView. Data
 * comes from CzingDBDAO. onCreate posts a load of friendsMap and qunMap onto handler, then
 * initRootView queues message 0, so initAdapter builds the adapters after that load. The three
 * member lists are read in pages of pageSize rows by DAO types "0", "1" and "2". changeView swaps
 * the tab content in viewGroup and reloads page 0 for member tabs, the add-more listener appends
 * later pages, and updateFragment reloads friends, groups or both, with updateGroups also
 * switching between the lists and tip texts depending on whether the user's platform contains
 * "edu".
 */
package com.talralix.edu.im.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvelio.mobile.EleduApplication;
import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.ChatActivity;
import com.talralix.edu.im.TroopActivity;
import com.talralix.edu.im.adapter.MainCirclesTabAdapter;
import com.talralix.edu.im.adapter.MainFriendsTabAdapter;
import com.talralix.edu.im.adapter.UserListAdapter;
import com.talralix.edu.im.db.CzingDBDAO;
import com.talralix.edu.im.model.GroupsBean;
import com.talralix.edu.im.model.MemberBean;
import com.talralix.edu.im.model.UserBean;
import com.talralix.edu.im.ui.FriendExpandableListView;
import com.talralix.edu.im.ui.PullToRefreshListView;
import com.talralix.edu.im.ui.QZListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * onTouch feeds touch events to detector, whose callbacks here only report whether a horizontal
 * fling went past 120 pixels.
 */
public class MainAddressBookFragment extends BaseFragment implements GestureDetector.OnGestureListener,
        View.OnTouchListener {
    private static final String TAG = "MainAddressBookFragment";
    Animation leftInAnimation, rightInAnimation;
    Animation leftOutAnimation, rightOutAnimation;

    private View rootView;
    private View friendView;

    private FriendExpandableListView exlvFriends;
    private MainFriendsTabAdapter friendsAdapter;
    private View circleView;
    private View classmateView;
    private GestureDetector detector;
    private RelativeLayout viewGroup;
    private View currentView;

    /**
     * The TreeMap keeps its keys sorted; onCreate and updateFriends refill this same instance with
     * clear and putAll rather than replacing it.
     */
    private Map<String, List<MemberBean>> friendsMap = new TreeMap<String, List<MemberBean>>();

    /**
     * Starts as a TreeMap, but the runnable posted in onCreate replaces it with a HashMap before
     * initAdapter hands it to the circles adapter; updateGroups later refills that HashMap in
     * place.
     */
    private Map<String, List<GroupsBean>> qunMap = new TreeMap<String, List<GroupsBean>>();

    /**
     * Member lists by DAO type: focusList holds type "0" (tab 3), visitorList type "1" (tab 4) and
     * followerList type "2" (tab 5).
     */
    private List<MemberBean> followerList = new ArrayList<MemberBean>();
    private List<MemberBean> focusList = new ArrayList<MemberBean>();
    private List<MemberBean> visitorList = new ArrayList<MemberBean>();
    private PullToRefreshListView pullToRefreshListView;

    private View classView;
    private View homeschoolView;

    private QZListView lvFollower;

    private QZListView lvFocus;

    private QZListView lvVisitor;

    private FriendExpandableListView lvqun;

    private MainCirclesTabAdapter qunAdapter;

    private UserListAdapter followerAdapter;

    private UserListAdapter focusAdapter;

    private UserListAdapter visitorAdapter;

    /**
     * Tag of the tab on show, 1 to 5 as set in initRootView. It is 0 until the first changeView,
     * so that first call always switches.
     */
    private int currentTag;
    private int minHeight = 360;

    /**
     * Set from the user bean in onCreate and again in updateGroups; the group and member lists are
     * shown only when it contains "edu".
     */
    private String platform;

    /**
     * Zero-based index of the last page loaded into the current member tab's list. It is reset to
     * 0 on each member-tab switch and in updateGroups, and raised by one for each add-more.
     */
    private int currentPage = 0;
    /**
     * Rows per page, also used as the footer threshold: with 250 rows of a type, page 0 holds 100,
     * so the footer shows.
     */
    private int pageSize = 100;

    private TextView tvQunTip;
    private TextView tvFollowerTip;
    private TextView tvFocusTip;
    private TextView tvVisitorTip;

    public MainAddressBookFragment() {
        super();
    }

    /**
     * Replaces the default minHeight of 360 with viewHeight.
     */
    public MainAddressBookFragment(int viewHeight) {
        super();

        minHeight = viewHeight;

    }

    /**
     * Shared by all five tabs; the Integer tag on each tab tells changeView which content to show.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            changeView(v);

        }

    };

    /**
     * Replaces viewGroup's child with the clicked tab's content and moves the selected state;
     * clicking the tab already shown does nothing. Tabs 3 to 5 use the adapters made by
     * initAdapter, so initAdapter must have run before those tabs are clicked.
     */
    private void changeView(View v) {

        // Only views tagged in initRootView may reach here, because a missing tag cannot be
        // unboxed to int.
        int tag = (Integer) v.getTag();

        // On the first call currentView is the clicked tab itself, so the deselect below is at
        // once undone by the select.
        if (currentView == null)
            currentView = v;

        if (currentTag != tag) {

            Log.i(TAG, "-------------------------tag=" + tag);

            // viewGroup holds one tab's content at a time; clearing it first stops addView from
            // stacking views.
            viewGroup.removeAllViews();

            // tab1-----friendview
            if (tag == 1) {

                viewGroup.addView(friendView);

            }
            // tab2-----circleview
            else if (tag == 2) {
                viewGroup.addView(circleView);

            }

            // tab3-----classmateview

            if (tag == 3) {
                // This if starts a new chain, so tags 1 and 2 also fall through it to the final
                // else, which hides the footer.
                viewGroup.addView(classmateView);

                currentPage = 0;

                // The row count of type "0" decides both whether to reload and whether more pages
                // exist.
                int count = CzingDBDAO.getCountByType("0");

                // With zero rows the list keeps whatever it held before.
                if (count > 0) {

                    focusList.clear();

                    focusList.addAll(CzingDBDAO.loadFollowersByPage(pageSize, 0, "0"));

                    focusAdapter.notifyDataSetChanged();

                }

                // The footer shows only if rows remain after page 0: a count of 101 gives 101 >
                // 100, so it shows, while a count of 100 hides it.
                if (count > ((currentPage + 1) * pageSize)) {
                    pullToRefreshListView.setFootViewVisible();
                } else {

                    pullToRefreshListView.setFootViewInvisible();
                }

            }
            // tab4-----homeschoolview
            else if (tag == 4) {

                viewGroup.addView(homeschoolView);

                currentPage = 0;

                int count = CzingDBDAO.getCountByType("1");

                if (count > 0) {

                    visitorList.clear();

                    visitorList.addAll(CzingDBDAO.loadFollowersByPage(pageSize, 0, "1"));

                    visitorAdapter.notifyDataSetChanged();

                }

                if (count > ((currentPage + 1) * pageSize)) {

                    pullToRefreshListView.setFootViewVisible();

                } else {

                    pullToRefreshListView.setFootViewInvisible();
                }

            }
            // tab5-----classview
            else if (tag == 5) {
                viewGroup.addView(classView);

                currentPage = 0;

                // Same steps as tab 3, but for type "2" and followerList.
                int count = CzingDBDAO.getCountByType("2");

                if (count > 0) {

                    followerList.clear();

                    followerList.addAll(CzingDBDAO.loadFollowersByPage(pageSize, 0, "2"));

                    followerAdapter.notifyDataSetChanged();

                }

                if (count > ((currentPage + 1) * pageSize)) {
                    pullToRefreshListView.setFootViewVisible();
                } else {

                    pullToRefreshListView.setFootViewInvisible();
                }

            } else {

                // Reached for tags 1 and 2, because friends and groups have no paging.
                pullToRefreshListView.setFootViewInvisible();

            }

            currentView.setSelected(false);

            v.setSelected(true);

            currentView = v;

            currentTag = tag;

        }

    }

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the fragment; every DB reload and adapter update below is queued on it in posting order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 comes from initRootView. onCreate posted its map load earlier on this
                // same queue, so initAdapter sees friendsMap and qunMap already filled.
                case 0:

                    initAdapter();

                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        // The activity's base context, later used by the gesture detector, the adapters, the
        // animations and startToGroup.
        context = getActivity().getBaseContext();

        detector = new GestureDetector(context, this);

        View viewInflate = inflater.inflate(R.layout.main_tab_refresh_fragment, container, false);

        pullToRefreshListView = (PullToRefreshListView) viewInflate
                .findViewById(R.id.main_tab_refresh_ptrflv);

        // One placeholder entry gives the refresh list exactly one row, which RefreshViewAdapter
        // fills with the address-book view.
        List<String> tempList = new ArrayList<String>();

        tempList.add("1");

        RefreshViewAdapter refreshViewAdapter = new RefreshViewAdapter(context, tempList);

        pullToRefreshListView.setAdapter(refreshViewAdapter);

        // Pull-down does not reload anything here: it only broadcasts the refresh action with its
        // category. The list's onRefreshComplete is called in updateFragment.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Intent intent = new Intent();

                intent.addCategory("com.talralix.edu.im.parent.category.refresh");
                intent.setAction("com.talralix.edu.im.parent.action.refresh");
                getActivity().sendBroadcast(intent);

                Log.v(TAG, "SimplePullToRefreshListView onRefresh sendBroadcast");
            }
        });

        pullToRefreshListView.setOnAddMoreListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                Log.i(TAG, "------------setOnAddMoreListener-----------------");
                // Posting puts the page load after any reload already queued on handler, so
                // currentPage and the lists change in queue order.
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        // currentPage rises even on tabs 1 and 2, where no branch below loads
                        // anything; the next switch to a member tab resets it.
                        currentPage++;

                        if (currentTag == 3) {

                            focusList.addAll(CzingDBDAO.loadFollowersByPage(pageSize, currentPage,
                                    "0"));

                            int count = CzingDBDAO.getCountByType("0");

                            // The footer hides once the list holds every row: with 250 rows, pages
                            // 0, 1 and 2 bring the size to 100, 200 and 250, and only the last
                            // equals the count.
                            if (count == focusList.size()) {

                                pullToRefreshListView.setFootViewInvisible();

                            }

                            focusAdapter.notifyDataSetChanged();

                        } else if (currentTag == 4) {

                            visitorList.addAll(CzingDBDAO.loadFollowersByPage(pageSize, currentPage,
                                    "1"));

                            int count = CzingDBDAO.getCountByType("1");

                            if (count == visitorList.size()) {

                                pullToRefreshListView.setFootViewInvisible();

                            }

                            visitorAdapter.notifyDataSetChanged();

                        } else if (currentTag == 5) {

                            followerList.addAll(CzingDBDAO.loadFollowersByPage(pageSize,
                                    currentPage, "2"));

                            int count = CzingDBDAO.getCountByType("2");

                            if (count == followerList.size()) {

                                pullToRefreshListView.setFootViewInvisible();

                            }

                            followerAdapter.notifyDataSetChanged();

                        }

                        // Called whichever branch ran, including none for tabs 1 and 2.
                        pullToRefreshListView.onAddMoreComplete();

                    }

                });

            }
        });

        return viewInflate;
    }

    /**
     * Called from RefreshViewAdapter.getView while rootView is null. With a null container,
     * inflate returns the layout's root without attaching it, so the refresh list can add it as
     * its row.
     */
    public View initRootView(LayoutInflater inflater, ViewGroup container) {

        rootView = inflater.inflate(R.layout.main_tab_address_book_fragment, container);

        viewGroup = (RelativeLayout) rootView.findViewById(R.id.addressbook_ct);

        View tab_friends = rootView.findViewById(R.id.address_book_friends_rl);

        View tab_groups = rootView.findViewById(R.id.address_book_groups_rl);

        View tab_classes = rootView.findViewById(R.id.address_book_classes_rl);

        View tab_classmate = rootView.findViewById(R.id.address_book_classmate_rl);

        View tab_homeschool = rootView.findViewById(R.id.address_book_homeschool_rl);

        // These numbers are the tab ids used by changeView, currentTag and updateGroups; tabs 3 to
        // 5 map to DAO types "0" to "2" as the tag minus 3.
        tab_friends.setTag(1);
        tab_groups.setTag(2);
        tab_classmate.setTag(3);
        tab_homeschool.setTag(4);
        tab_classes.setTag(5);

        tab_friends.setOnClickListener(onClickListener);
        tab_groups.setOnClickListener(onClickListener);
        tab_classes.setOnClickListener(onClickListener);
        tab_classmate.setOnClickListener(onClickListener);
        tab_homeschool.setOnClickListener(onClickListener);

        friendView = inflater.inflate(R.layout.tab_friends, null);
        circleView = inflater.inflate(R.layout.tab_groups, null);

        // Three separate inflations of the same layout, so each member tab gets its own list and
        // tip views under the same ids.
        classmateView = inflater.inflate(R.layout.tab_users, null);
        homeschoolView = inflater.inflate(R.layout.tab_users, null);
        classView = inflater.inflate(R.layout.tab_users, null);

        // Runs while currentTag is 0, so the friends content is added and the footer hidden; tag 1
        // needs none of the adapters, which do not exist yet.
        changeView(tab_friends);

        currentTag = 1;

        // tab1: settings entry opens the troop screen
        View setLayout = friendView.findViewById(R.id.address_book_setting_ll);

        setLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainAddressBookFragment.this.getActivity(),
                        TroopActivity.class);

                MainAddressBookFragment.this.startActivity(intent);

            }
        });

        exlvFriends = (FriendExpandableListView) friendView.findViewById(R.id.addressbook_friend_lv);
        lvqun = (FriendExpandableListView) circleView.findViewById(R.id.addressbook_circle_lv);

        tvQunTip = (TextView) circleView.findViewById(R.id.addresssbook_circle_tip);

        // The same ids are looked up in each inflated view, so the view searched decides the list:
        // classView (tab 5) gives lvFollower, classmateView (tab 3) lvFocus and homeschoolView
        // (tab 4) lvVisitor.
        lvFollower = (QZListView) classView.findViewById(R.id.addressbook_circle_lv);

        tvFollowerTip = (TextView) classView.findViewById(R.id.addresssbook_circle_tip);

        lvFocus = (QZListView) classmateView.findViewById(R.id.addressbook_circle_lv);

        tvFocusTip = (TextView) classmateView.findViewById(R.id.addresssbook_circle_tip);

        lvVisitor = (QZListView) homeschoolView.findViewById(R.id.addressbook_circle_lv);

        tvVisitorTip = (TextView) homeschoolView.findViewById(R.id.addresssbook_circle_tip);

        // platform was set in onCreate. Without "edu" the four group and member lists are hidden
        // and their tip texts shown instead; updateGroups can later reverse this.
        if (platform == null || (!platform.contains("edu"))) {

            lvqun.setVisibility(View.GONE);
            lvFollower.setVisibility(View.GONE);
            lvFocus.setVisibility(View.GONE);
            lvVisitor.setVisibility(View.GONE);

            tvQunTip.setVisibility(View.VISIBLE);
            tvFollowerTip.setVisibility(View.VISIBLE);
            tvFocusTip.setVisibility(View.VISIBLE);
            tvVisitorTip.setVisibility(View.VISIBLE);

        }

        // Uses context, so onCreateView must have set it before this runs.
        leftInAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
        leftOutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
        rightInAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
        rightOutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_out);

        // Queued rather than called, so initAdapter runs after the onCreate map load and after
        // every list view above has been found.
        handler.sendEmptyMessage(0);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the application object is an EleduApplication.
        EleduApplication eleduApplication = (EleduApplication) getActivity()
                .getApplicationContext();

        UserBean userBean = eleduApplication.getUserBean();
        // Read before any view exists, so initRootView can decide list visibility.
        platform = userBean.getPlatform();

        // Posted rather than run now, which puts it ahead of initAdapter's message 0 on the same
        // queue.
        handler.post(new Runnable() {

            @Override
            public void run() {

                friendsMap.clear();
                friendsMap.putAll(CzingDBDAO.queryfriends());

                List<GroupsBean> groupList = CzingDBDAO.queryGroups();

                // Replaces the TreeMap with a HashMap holding one fixed key, whose list collects
                // every group whose type is not "0".
                qunMap = new HashMap<String, List<GroupsBean>>();

                qunMap.put("圈子", new ArrayList<GroupsBean>());

                for (GroupsBean groupsBean : groupList) {
                    if (!groupsBean.getType().equals("0"))
                        qunMap.get("圈子").add(groupsBean);
                }

            }
        });
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Returns true only when the horizontal travel exceeds 120 either way: from x 400 to 250 the
     * difference is 150, so true; from 400 to 300 it is 100, so false.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        Log.v(TAG, "e1=" + e1.getX() + " e2=" + e2.getX() + " e1-e2=" + (e1.getX() - e2.getX()));

        if (e1.getX() - e2.getX() > 120 || e1.getX() - e2.getX() < -120) {

            return true;

        } else {

            return false;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * The detector's result becomes this touch listener's return value.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return detector.onTouchEvent(event);

    }

    /**
     * Builds the adapters for all five lists over the maps loaded in onCreate and page 0 of each
     * member type. changeView, updateFriends and updateGroups all depend on these adapters
     * existing.
     */
    public void initAdapter() {

        friendsAdapter = new MainFriendsTabAdapter(context, friendsMap);
        exlvFriends.setAdapter(friendsAdapter);

        // The bound is read once before the loop, so expanding groups inside it cannot move the
        // limit.
        int groupCount = exlvFriends.getCount();

        for (int i = 0; i < groupCount; i++) {
            exlvFriends.expandGroup(i);

        }

        qunAdapter = new MainCirclesTabAdapter(context, qunMap);
        lvqun.setAdapter(qunAdapter);

        int qunGroupCount = lvqun.getCount();

        for (int i = 0; i < qunGroupCount; i++) {

            lvqun.expandGroup(i);
        }

        // classmateView

        List<MemberBean> followers = CzingDBDAO.loadFollowersByPage(pageSize, 0, "0");
        // focusList keeps its object and gets page 0 appended to whatever it already holds.
        focusList.addAll(followers);

        Log.i(TAG, "-----------------------focusList.size()=" + focusList.size());

        focusAdapter = new UserListAdapter(context, focusList);

        lvFocus.setAdapter(focusAdapter);

        // homeschoolView
        visitorList = CzingDBDAO.loadFollowersByPage(pageSize, 0, "1");

        visitorAdapter = new UserListAdapter(context, visitorList);

        lvVisitor.setAdapter(visitorAdapter);

        // classView

        followerList = CzingDBDAO.loadFollowersByPage(pageSize, 0, "2");

        followerAdapter = new UserListAdapter(context, followerList);

        lvFollower.setAdapter(followerAdapter);

        Log.i(TAG, "---------------------------visitorList.szie()=====" + visitorList.size());
        Log.i(TAG, "---------------------------followerList.szie()=====" + followerList.size());
        Log.i(TAG, "---------------------------focusList.szie()=====" + focusList.size());

    }

    /**
     * Opens a chat for the group at index i, which must be valid in groupList. The room id joins
     * preStr, the group id and a fixed conference-domain suffix, so preStr "g" and id 12 give
     * "g12" followed by that suffix.
     */
    public void startToGroup(int i, String preStr, List<GroupsBean> groupList) {
        Intent intent = new Intent();
        MemberBean roomBean = new MemberBean();
        roomBean.setuName(groupList.get(i).getName());
        String xid = preStr + groupList.get(i).getId() + "@conference.smartct.cn";
        roomBean.setXid(xid);
        intent.putExtra("type", 0);
        intent.setClass(context, ChatActivity.class);
        intent.putExtra("messageBean", roomBean);
        // Needed because context is a base context rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Flag 1 reloads friends, 2 reloads groups and 3 reloads both; any other flag only ends the
     * refresh. The reloads are posted to handler, so onRefreshComplete runs before they do.
     */
    public void updateFragment(int flag) {

        Log.v(TAG, "updateFragment flag:" + flag);

        if (flag == 1) {

            updateFriends();

        } else if (flag == 2) {

            updateGroups();

        } else if (flag == 3) {

            updateFriends();

            updateGroups();
        }

        pullToRefreshListView.onRefreshComplete();

    }

    /**
     * Refills friendsMap in place on the handler thread, then passes it to the adapter again
     * before notifying.
     */
    private void updateFriends() {

        handler.post(new Runnable() {

            @Override
            public void run() {

                friendsMap.clear();
                friendsMap.putAll(CzingDBDAO.queryfriends());
                if (friendsAdapter != null) { // before initAdapter, which then shows this friendsMap
                    friendsAdapter.setMap(friendsMap);
                    friendsAdapter.notifyDataSetChanged();
                }

            }
        });

    }

    /**
     * Reads platform again, so a changed user bean can switch the lists on or off.
     */
    private void updateGroups() {

        EleduApplication eleduApplication = (EleduApplication) getActivity()
                .getApplicationContext();

        UserBean userBean = eleduApplication.getUserBean();
        platform = userBean.getPlatform();

        handler.post(new Runnable() {

            @Override
            public void run() {

                if (qunAdapter == null) { // the lists are not built yet: initAdapter fills them
                    return;
                }
                if (platform != null && platform.contains("edu")) {

                    lvqun.setVisibility(View.VISIBLE);
                    lvFollower.setVisibility(View.VISIBLE);
                    lvFocus.setVisibility(View.VISIBLE);
                    lvVisitor.setVisibility(View.VISIBLE);

                    tvQunTip.setVisibility(View.GONE);
                    tvFollowerTip.setVisibility(View.GONE);
                    tvFocusTip.setVisibility(View.GONE);
                    tvVisitorTip.setVisibility(View.GONE);

                    List<GroupsBean> groupList = CzingDBDAO.queryGroups();

                    // Refilled in place with the same one-key layout that onCreate built.
                    qunMap.clear();

                    qunMap.put("圈子", new ArrayList<GroupsBean>());

                    for (GroupsBean groupsBean : groupList) {
                        if (!groupsBean.getType().equals("0"))
                            qunMap.get("圈子").add(groupsBean);
                    }

                    // The three member lists are cleared and reloaded with page 0, and currentPage
                    // is reset, so paging starts again from the top.
                    focusList.clear();
                    visitorList.clear();
                    followerList.clear();

                    currentPage = 0;

                    List<MemberBean> followers = CzingDBDAO.loadFollowersByPage(pageSize, 0, "0");
                    focusList.addAll(followers);

                    followers = CzingDBDAO.loadFollowersByPage(pageSize, 0, "1");
                    visitorList.addAll(followers);

                    followers = CzingDBDAO.loadFollowersByPage(pageSize, 0, "2");
                    followerList.addAll(followers);

                    // As in changeView: the footer offers "load more" while the current member
                    // tab (3 to 5, DAO types "0" to "2") has rows beyond page 0.
                    if (currentTag >= 3 && CzingDBDAO.getCountByType(String.valueOf(currentTag - 3)) > pageSize) {
                        pullToRefreshListView.setFootViewVisible();
                    } else {
                        pullToRefreshListView.setFootViewInvisible();
                    }

                    // initAdapter creates all four adapters within one message, so the qunAdapter
                    // check above covers the other three too.
                    qunAdapter.notifyDataSetChanged();
                    focusAdapter.notifyDataSetChanged();
                    visitorAdapter.notifyDataSetChanged();
                    followerAdapter.notifyDataSetChanged();

                } else {

                    // Restores the same hidden-list, shown-tip state as initRootView; no data is
                    // reloaded.
                    lvqun.setVisibility(View.GONE);
                    lvFollower.setVisibility(View.GONE);
                    lvFocus.setVisibility(View.GONE);
                    lvVisitor.setVisibility(View.GONE);

                    tvQunTip.setVisibility(View.VISIBLE);
                    tvFollowerTip.setVisibility(View.VISIBLE);
                    tvFocusTip.setVisibility(View.VISIBLE);
                    tvVisitorTip.setVisibility(View.VISIBLE);

                }
            }
        });

    }

    /**
     * One-row adapter whose only row is the whole address-book view; getCount is the size of the
     * list passed in, which is one in onCreateView.
     */
    class RefreshViewAdapter extends BaseAdapter {
        private Context context;
        private List<String> data;
        private LayoutInflater lInflater;

        public RefreshViewAdapter(Context context, List<String> data) {
            this.context = context;
            this.data = data;
            lInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The refresh list's adapter holds the single "1" entry, so the whole address book is
            // that list's only row; the layout is inflated once, while rootView is still null, and
            // later calls hand back that row. A list of a newly created view of this fragment gets
            // it too, taken out of the list of the view before.
            if (convertView == null && rootView != null && rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeViewInLayout(rootView);
            }
            return rootView == null ? initRootView(lInflater, null) : rootView;
        }
    }

    /**
     * Whichever direction currentId lies from currentTag, each switch reaches only its default
     * case, so the net effect is currentTag = currentId.
     */
    private void showView(int currentId) {
        if (MainAddressBookFragment.this.currentTag < currentId) {
            switch (currentId - MainAddressBookFragment.this.currentTag) {
                default:
                    break;
            }

        } else {
            switch (MainAddressBookFragment.this.currentTag - currentId) {
                default:
                    break;
            }
        }
        MainAddressBookFragment.this.currentTag = currentId;
    }
}
