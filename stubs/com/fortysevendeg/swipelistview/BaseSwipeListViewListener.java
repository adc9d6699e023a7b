package com.fortysevendeg.swipelistview;

/**
 * Stand-in for the listener base class of the fortysevendeg SwipeListView library (not served by
 * any registry): SwipeListView calls these on taps; a subclass overrides the ones it needs.
 */
public class BaseSwipeListViewListener {

	/** A tap on a closed item (its front view). */
	public void onClickFrontView(int position) {
	}

	/** A tap on an opened item (its back view showing). */
	public void onClickBackView(int position) {
	}
}
