package com.talralix.edu.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that sits inside another scrolling list (the address book row): it takes the height of
 * all its rows instead of scrolling itself.
 */
public class QZListView extends ListView {

	public QZListView(Context context) {
		super(context);
	}

	public QZListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QZListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size a MeasureSpec can hold, under AT_MOST, makes the list as tall as all
		// its rows, so the outer list does the scrolling.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
