/*
 * Extends the pull-down list with a footer inflated from the load-more layout. The footer starts
 * hidden and callers show it with setFootViewVisible. A tap then sets isAddingMore and shows the
 * progress bar before calling the listener, so further taps do nothing until onAddMoreComplete
 * clears the flag.
 */
package com.talralix.edu.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.eltelix.mianyang.eduparent.R;

/**
 * The pull-to-refresh list with a "more" footer: a tap on the footer calls the add-more listener
 * (the same OnRefreshListener type) and shows progress until onAddMoreComplete.
 */
public class PullToRefreshListView extends SimplePullToRefreshListView {

	private View footerContent;
	private View footerProgress;
	private boolean isAddingMore = false;
	private OnRefreshListener onAddMoreListener;

	public PullToRefreshListView(Context context) {
		super(context);
		// Runs after the parent constructor, so the pull header is already added when this footer
		// is attached.
		initFoot(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFoot(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFoot(context);
	}

	private void initFoot(Context context) {
		View footView = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
		footerContent = footView.findViewById(R.id.load_more_footer);
		footerProgress = footView.findViewById(R.id.load_more_progressBar);
		footerContent.setVisibility(View.GONE);
		footerProgress.setVisibility(View.GONE);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, a tap does nothing and the flag stays false.
				if (!isAddingMore && onAddMoreListener != null) {
					isAddingMore = true;
					footerProgress.setVisibility(View.VISIBLE);
					onAddMoreListener.onRefresh();
				}
			}
		});
		// Not selectable, so the list never treats the footer as a row click; only the content's
		// own click listener reacts.
		addFooterView(footView, null, false);
	}

	public void setOnAddMoreListener(OnRefreshListener listener) {
		onAddMoreListener = listener;
	}

	public void setFootViewVisible() {
		footerContent.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides only the content; a load already under way keeps isAddingMore set until
	 * onAddMoreComplete.
	 */
	public void setFootViewInvisible() {
		footerContent.setVisibility(View.GONE);
	}

	public void onAddMoreComplete() {
		isAddingMore = false;
		footerProgress.setVisibility(View.GONE);
	}
}
