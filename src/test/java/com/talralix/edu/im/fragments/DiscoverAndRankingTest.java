package com.talralix.edu.im.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.webkit.WebView;

import com.eltelix.mianyang.eduparent.R;
import com.talralix.edu.im.MainEventActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The discover tab's items and the ranking page each open their page in MainEventActivity. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverAndRankingTest {

	/**
	 * Hosts the fragment in a plain Activity, so the activities it starts and the toasts it shows
	 * are recorded on that activity's shadow.
	 */
	private Activity host(Fragment fragment) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// commitNow runs the transaction at once, so the fragment's views exist before
		// findViewById is called below.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return activity;
	}

	@Test
	public void eachDiscoverItemOpensItsPageAndTheOthersAreAnnounced() {
		Activity activity = host(new MainDiscoverFragment());
		for (int id : new int[] { R.id.rl_friends_circle, R.id.rl_recommend_friends_circle, R.id.rl_same_grade,
				R.id.rl_near_person, R.id.rl_near_action }) {
			// Each click must start exactly one activity, and getNextStartedActivity consumes it,
			// so each pass sees only its own intent.
			activity.findViewById(id).performClick();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(MainEventActivity.class.getName(), intent.getComponent().getClassName());
			// The extra carries the clicked view's id; 0 would mean the extra is missing.
			assertEquals(id, intent.getIntExtra("ID", 0));
		}
		activity.findViewById(R.id.sao_yi_sao).performClick();
		assertEquals("扫一扫功能即将开放，敬请期待！", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.to_shake).performClick();
		assertEquals("摇一摇功能即将开放，敬请期待！", ShadowToast.getTextOfLatestToast());
		// The scan and shake items only show a toast and never start an activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rankingLoadsItsPageWhoseAccountsOpenTheirPersonPage() {
		MainRankingFragment fragment = new MainRankingFragment();
		Activity activity = host(fragment);
		WebView web = (WebView) activity.findViewById(R.id.webview);
		assertEquals("file:///android_asset/www/html/ranking/rankMain.html", shadowOf(web).getLastLoadedUrl());

		// Called directly, as the page's JavaScript would call it.
		fragment.showPersonInfo("100002"); // the page's imMainAPP.showPersonInfo(account)
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainEventActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(R.layout.friend_search_item, intent.getIntExtra("ID", 0));
		assertEquals("100002", intent.getStringExtra("UACCOUNT"));
	}
}
