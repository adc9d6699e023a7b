/*
 * Adds no behaviour of its own: its three constructors pass straight to ScrollView, so it scrolls
 * and measures exactly like one.
 */
package com.talralix.edu.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll container of the friend search screen.
 */
public class BorderScrollView extends ScrollView {

	public BorderScrollView(Context context) {
		super(context);
	}

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BorderScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
