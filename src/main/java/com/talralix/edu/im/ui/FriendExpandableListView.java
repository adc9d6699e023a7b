package com.talralix.edu.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Friend and circle groups inside the address book row: the expandable list takes the height of
 * all its open groups instead of scrolling itself.
 */
public class FriendExpandableListView extends ExpandableListView {

	public FriendExpandableListView(Context context) {
		super(context);
	}

	public FriendExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FriendExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a MeasureSpec can hold lets the list grow to fit all open
		// groups, because the top two bits carry the mode. Every row gets laid out.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
