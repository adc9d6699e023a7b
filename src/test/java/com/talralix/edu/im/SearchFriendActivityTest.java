package com.talralix.edu.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.manager.RosterTest;
import com.talralix.edu.im.ui.LoadMoreListView;
import com.talralix.edu.standin.SchoolService;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Friend search against the web service stand-in: 20 a page, more on scrolling, none found. */
@RunWith(RobolectricTestRunner.class)
public class SearchFriendActivityTest {

	private SearchFriendActivity activity;
	private LoadMoreListView list;

	@Before
	public void open() throws Exception {
		RosterTest.startStandIn();
		activity = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
		list = (LoadMoreListView) activity.findViewById(R.id.scroll_view);
	}

	@After
	public void stop() {
		SchoolService.stop();
	}

	private void search(String keyword, int expected) throws InterruptedException {
		((EditText) activity.findViewById(R.id.search_panel_search_et)).setText(keyword);
		activity.findViewById(R.id.search_btn).performClick();
		await(expected);
	}

	/** The user drags the list to its end, footer in view. */
	private void scrollToEnd(int expected) throws InterruptedException {
		scroll();
		await(expected);
	}

	/**
	 * Imitates a drag: a touch-scroll state, then a scroll whose visible range reaches the last
	 * item, which asks for the next page.
	 */
	private void scroll() {
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScroll(list, 0, list.getCount(), list.getCount());
	}

	/**
	 * Polls up to 100 times, 50 ms apart (5 s), until the rows less the footer equal rows. It then
	 * waits 100 ms more so that a late extra page shows up as a wrong count.
	 */
	private void await(int rows) throws InterruptedException {
		for (int i = 0; i < 100 && list.getAdapter().getCount() - 1 != rows; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(rows, list.getAdapter().getCount() - 1); // less the footer
	}

	@Test
	public void pagesLoadOnScrollUntilTheLastAndAResultOpensItsPage() throws Exception {
		search("王", 2); // 100002 (王丽) and 200001 (王老师): the word goes percent-encoded, as a phone sends it
		search("妈妈 王丽", 1); // 100002 (李华妈妈 王丽): a space stays in the word
		// Pages hold 20, so the first page has 20 of the 21 accounts.
		search("300", 20); // accounts 300001 to 300021
		assertEquals(View.GONE, activity.findViewById(R.id.search_panel_nodata_tv).getVisibility());
		scrollToEnd(21);
		// A scroll after the last page must load nothing, so the count stays at 21.
		scrollToEnd(21); // the last page is in: no more requests

		// Row 20 is the 21st and last result, 300021.
		View row = list.getAdapter().getView(20, null, list);
		row.performClick();
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainEventActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(R.layout.friend_search_item, page.getIntExtra("ID", 0));
		assertEquals("300021", page.getStringExtra("UACCOUNT"));
		// One click must start exactly one activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		search("300", 20); // a new search pages again
		scrollToEnd(21);
	}

	@Test
	public void aFailedPageComesOnTheNextScrollAndANewSearchDropsTheOneLoading() throws Exception {
		search("300", 20);
		SchoolService.stop(); // the network is gone for a moment
		scroll();
		RosterTest.idleUntil(new Callable<Boolean>() {
			public Boolean call() { // the footer goes when the page has failed
				// After 20 rows, position 20 is the footer row.
				return list.getAdapter().getView(20, null, list).findViewById(R.id.load_more_footer).getVisibility() == View.GONE;
			}
		});
		RosterTest.startStandIn();
		// The failed page is asked for again on the next scroll once the service is back.
		scrollToEnd(21);

		search("300", 20);
		scroll(); // page 2 is on its way when the user searches for another word
		// The late page 2 for "300" must not land in the new results: the count stays 2.
		search("王", 2);
	}

	@Test
	public void aSearchWithoutResultsSaysSo() throws Exception {
		search("300", 20); // accounts 300001 to 300021
		// A search with no results empties the list left by the search before it.
		search("nobody", 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_panel_nodata_tv).getVisibility());
	}
}
