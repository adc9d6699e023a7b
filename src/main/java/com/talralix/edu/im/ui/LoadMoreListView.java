package com.talralix.edu.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.eltelix.mianyang.eduparent.R;

/**
 * A list that asks its listener for the next page when the user scrolls to its end; the footer
 * shows while a page loads, until onLoadMoreComplete.
 */
public class LoadMoreListView extends ListView implements OnScrollListener {

	private OnLoadMoreListener onLoadMoreListener;
	private View footerContent;
	private boolean isLoading = false;
	private boolean isEnable = true;
	private int scrollState = SCROLL_STATE_IDLE;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View footer = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
		footerContent = footer.findViewById(R.id.load_more_footer);
		footerContent.setVisibility(View.GONE);
		// The footer is always attached and not selectable, so the footer count stays 1 and only
		// its content toggles visibility.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	/**
	 * Ends the loading state, so the next scroll to the end asks for another page.
	 */
	public void onLoadMoreComplete() {
		isLoading = false;
		footerContent.setVisibility(View.GONE);
	}

	/**
	 * false stops asking for pages (the last page is loaded).
	 */
	public void setIsEnable(boolean enable) {
		// Re-enabling does not show the footer. The footer appears only when the next load starts.
		isEnable = enable;
		if (!enable) {
			footerContent.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		scrollState = state;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// onScroll also fires on layout and adapter changes with no touch. Requiring a non-idle
		// state keeps a short list from loading pages by itself.
		if (onLoadMoreListener == null || isLoading || !isEnable || scrollState == SCROLL_STATE_IDLE) {
			return;
		}
		// Only a user scroll that brings the footer into view, over a list holding rows, loads.
		if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// This stays true until onLoadMoreComplete. If the caller never calls it, no further
			// page is ever asked for.
			isLoading = true;
			footerContent.setVisibility(View.VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}
}
