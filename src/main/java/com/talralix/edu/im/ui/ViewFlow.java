package com.talralix.edu.im.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.eltelix.mianyang.eduparent.R;

/**
 * Horizontal flow of an adapter's views, one screen each, switched by swiping; the listener
 * hears of each switch. The sidebuffer attribute is how many views are kept on each side.
 */
public class ViewFlow extends ViewPager {

	private ViewSwitchListener viewSwitchListener;
	/**
	 * Maps each position to its view while that page is instantiated. destroyItem removes it, so
	 * only live views are held.
	 */
	private SparseArray<View> shownViews = new SparseArray<View>();

	/**
	 * Without attributes, ViewPager's default offscreen limit applies.
	 */
	public ViewFlow(Context context) {
		super(context);
		init();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		// The sidebuffer attribute defaults to 1 and is raised to at least 1.
		setOffscreenPageLimit(Math.max(1, a.getInt(R.styleable.ViewFlow_sidebuffer, 1)));
		a.recycle();
		init();
	}

	private void init() {
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (viewSwitchListener != null) {
					viewSwitchListener.onSwitched(shownViews.get(position), position);
				}
			}
		});
	}

	/**
	 * Shows the adapter's views, starting at initialPosition.
	 */
	public void setAdapter(final Adapter adapter, int initialPosition) {
		// Cleared so that views from a previous adapter are never reported to the switch listener.
		shownViews.clear();
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key is its view itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A null convertView means a new view per page, with nothing recycled.
				View view = adapter.getView(position, null, container);
				container.addView(view);
				shownViews.put(position, view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
				shownViews.remove(position);
			}
		});
		// false jumps straight to the initial page without a scroll animation.
		setCurrentItem(initialPosition, false);
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		viewSwitchListener = listener;
	}

	/**
	 * After a rotation the current view is snapped back to fill the new width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Setting the same item again without animation re-aligns the scroll offset to the new
		// page width.
		setCurrentItem(getCurrentItem(), false);
	}

	public interface ViewSwitchListener {
		public void onSwitched(View view, int position);
	}
}
