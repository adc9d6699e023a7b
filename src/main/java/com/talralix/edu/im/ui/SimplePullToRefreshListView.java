/*
 * Hides a header above the first row by giving it a negative top padding equal to its measured
 * height, and moves it through four states in response to touch events. A drag that starts at the
 * top pulls the header down by half the finger's travel. Reaching the full header height switches
 * to release, and lifting the finger then calls the listener and keeps the header open until
 * onRefreshComplete. setState sets the padding, arrow, progress bar and text for each state, so
 * state changes should go through it.
 */
package com.talralix.edu.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltelix.mianyang.eduparent.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list whose hidden header is pulled down from the top; released far enough, it calls the
 * listener and shows "refreshing" until onRefreshComplete.
 */
public class SimplePullToRefreshListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private View ivArrow;
	private ProgressBar pbRefresh;
	private TextView tvTip;
	private TextView tvUpdated;
	private int headHeight;
	private int state = DONE;
	/**
	 * -1 means no pull is being tracked; it holds the finger's y only when a press or move
	 * happened while the list was at its top.
	 */
	private float startY = -1;
	private OnRefreshListener onRefreshListener;

	public SimplePullToRefreshListView(Context context) {
		super(context);
		initHead(context);
	}

	public SimplePullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHead(context);
	}

	public SimplePullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHead(context);
	}

	private void initHead(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		ivArrow = headView.findViewById(R.id.pull_to_refresh_image);
		pbRefresh = (ProgressBar) headView.findViewById(R.id.pull_to_refresh_progress);
		tvTip = (TextView) headView.findViewById(R.id.pull_to_refresh_text);
		tvUpdated = (TextView) headView.findViewById(R.id.pull_to_refresh_updated_at);
		// Measured once with no limits, before any layout, so that its natural height is known and
		// can be used to hide it.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		addHeaderView(headView, null, false);
		// Hides the header at once by setting its top padding to -headHeight.
		setState(DONE);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * Hides the header again and notes the time of this refresh.
	 */
	public void onRefreshComplete() {
		// Formatted with the default locale and time zone, showing only hours and minutes.
		tvUpdated.setText(getContext().getString(R.string.updated_at,
				new SimpleDateFormat("HH:mm").format(new Date())));
		tvUpdated.setVisibility(View.VISIBLE);
		setState(DONE);
	}

	private boolean isAtTop() {
		// The header is the first adapter item, so this is true when it is the first visible item
		// and the first child's top is not above the list padding; an empty list also counts as at
		// the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press away from the top tracks nothing, so a later move only scrolls.
			startY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// While refreshing, moves fall through to the list and scroll it normally.
			if (state == REFRESHING) {
				break;
			}
			if (startY < 0) {
				// The list may reach its top during a drag; the pull then starts from that point.
				if (isAtTop()) {
					startY = ev.getY();
				}
				break;
			}
			// The cast truncates the value. With headHeight 60, a finger 150 px below startY gives
			// pull 75, which is at least 60, so the state is RELEASE and the top padding is 15. At
			// 80 px, pull is 40, so the state is PULL and the padding is -20.
			int pull = (int) ((ev.getY() - startY) / 2);
			if (pull > 0 && isAtTop()) {
				// The header follows the finger at half its travel.
				headView.setPadding(0, pull - headHeight, 0, 0);
				setState(pull >= headHeight ? RELEASE : PULL);
				// Consumed, so the list does not scroll while the header is being pulled.
				return true;
			} else if (state != DONE) {
				// Dragging back above the start point, or leaving the top, hides the header again.
				setState(DONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// In DONE or REFRESHING, an up or cancel goes to the list unchanged.
			if (state == PULL || state == RELEASE) {
				// Releasing short of the full height, or with no listener set, only hides the
				// header.
				if (state == RELEASE && onRefreshListener != null) {
					setState(REFRESHING);
					onRefreshListener.onRefresh();
				} else {
					setState(DONE);
				}
				// The list saw no move: a cancel keeps the pull from counting as a row click.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * PULL and RELEASE change only the arrow and text; the padding during a pull is set by
	 * onTouchEvent.
	 */
	private void setState(int newState) {
		state = newState;
		switch (newState) {
		case DONE:
			headView.setPadding(0, -headHeight, 0, 0);
			ivArrow.setVisibility(View.VISIBLE);
			ivArrow.setRotation(0);
			pbRefresh.setVisibility(View.GONE);
			tvTip.setText(R.string.pull_to_refresh_pull_label);
			break;
		case PULL:
			ivArrow.setRotation(0);
			tvTip.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE:
			ivArrow.setRotation(180);
			tvTip.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			// Zero padding keeps the whole header visible while the refresh runs.
			headView.setPadding(0, 0, 0, 0);
			ivArrow.setVisibility(View.GONE);
			pbRefresh.setVisibility(View.VISIBLE);
			tvTip.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
