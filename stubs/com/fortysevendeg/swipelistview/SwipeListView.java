package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * Stand-in for the fortysevendeg SwipeListView library (not served by any registry): a ListView
 * whose items have a front view over a back view, named by the layout attributes swipeFrontView
 * and swipeBackView. Swiping an item's front to the left opens it, leaving swipeOffsetLeft of it
 * in view (without that attribute it slides by the back view's width). A tap on an item's front
 * view goes to the listener as onClickFrontView, a tap on its back view (seen when the item is
 * open) as onClickBackView. Without the attributes nothing opens and the whole item is its front.
 */
public class SwipeListView extends ListView {

	private int frontViewId = 0;
	private int backViewId = 0;
	/** What stays of the front in view when an item is open; 0 slides it by the back's width. */
	private int offsetLeft = 0;
	private BaseSwipeListViewListener swipeListViewListener;
	private int touchSlop;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private boolean swiping = false;
	private int openedPosition = INVALID_POSITION;

	public SwipeListView(Context context) {
		super(context);
		init(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (attrs != null) {
			TypedArray a = obtainAttr(context, attrs, "swipeFrontView");
			frontViewId = a.getResourceId(0, 0);
			a.recycle();
			a = obtainAttr(context, attrs, "swipeBackView");
			backViewId = a.getResourceId(0, 0);
			a.recycle();
			a = obtainAttr(context, attrs, "swipeOffsetLeft");
			offsetLeft = a.getDimensionPixelSize(0, 0);
			a.recycle();
		}
	}

	/**
	 * The attributes are the application's (the library's were merged into it), found by name.
	 */
	private TypedArray obtainAttr(Context context, AttributeSet attrs, String name) {
		int attr = context.getResources().getIdentifier(name, "attr", context.getPackageName());
		return context.obtainStyledAttributes(attrs, new int[] { attr });
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		swipeListViewListener = listener;
	}

	/**
	 * Slides every open item's front back over its back view.
	 */
	public void closeOpenedItems() {
		openedPosition = INVALID_POSITION;
		for (int i = 0; i < getChildCount(); i++) {
			View front = frontOf(getChildAt(i));
			if (front != null) {
				front.setTranslationX(0);
			}
		}
	}

	private View frontOf(View item) {
		return frontViewId == 0 ? null : item.findViewById(frontViewId);
	}

	private View itemAt(int position) {
		int index = position - getFirstVisiblePosition();
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	/** How far an item's front slides: all but swipeOffsetLeft, or else its back view's width. */
	private int openOffset(View item) {
		if (offsetLeft > 0) {
			return Math.max(0, item.getWidth() - offsetLeft);
		}
		View back = backViewId == 0 ? null : item.findViewById(backViewId);
		return back == null ? 0 : back.getWidth();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildAt(i);
			View front = frontOf(item);
			// Recycled item views show closed unless they hold the open position.
			if (front != null && getFirstVisiblePosition() + i != openedPosition) {
				front.setTranslationX(0);
			}
			(front == null ? item : front).setOnClickListener(frontClick);
			View back = backViewId == 0 ? null : item.findViewById(backViewId);
			if (back != null) {
				back.setOnClickListener(backClick);
			}
		}
	}

	private OnClickListener frontClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (swipeListViewListener != null && position != INVALID_POSITION) {
				swipeListViewListener.onClickFrontView(position - getHeaderViewsCount());
			}
		}
	};

	private OnClickListener backClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (swipeListViewListener != null && position != INVALID_POSITION) {
				swipeListViewListener.onClickBackView(position - getHeaderViewsCount());
			}
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startsSwipe(ev)) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean startsSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// Only opening leftwards is handled here; the library can also be set to swipe right or
		// both ways.
		if (!swiping && frontViewId != 0 && downPosition != INVALID_POSITION
				&& Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			swiping = true;
			if (openedPosition != downPosition) {
				closeOpenedItems();
			}
		}
		return swiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// downX, downY and downPosition were set by onInterceptTouchEvent on ACTION_DOWN.
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
			View item = itemAt(downPosition);
			View front = item == null ? null : frontOf(item);
			if (front != null) {
				int offset = openOffset(item);
				float x = ev.getX() - downX - (openedPosition == downPosition ? offset : 0);
				front.setTranslationX(Math.max(-offset, Math.min(0, x)));
			}
			return true;
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping) {
			swiping = false;
			View item = itemAt(downPosition);
			View front = item == null ? null : frontOf(item);
			if (front != null) {
				int offset = openOffset(item);
				// Slid past half the way, the item opens; otherwise it closes.
				if (offset > 0 && front.getTranslationX() < -offset / 2) {
					// The front snaps into place at once, where the library animates the slide.
					front.setTranslationX(-offset);
					openedPosition = downPosition;
				} else {
					front.setTranslationX(0);
					openedPosition = INVALID_POSITION;
				}
			}
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
