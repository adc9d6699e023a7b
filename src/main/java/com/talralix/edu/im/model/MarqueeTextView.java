package com.talralix.edu.im.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title text that keeps scrolling (ellipsize="marquee" in the layout) without needing focus.
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context) {
		super(context);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		// A marquee scrolls only while its view is focused. Always reporting focus keeps the title
		// scrolling when another view holds real focus.
		return true;
	}
}
