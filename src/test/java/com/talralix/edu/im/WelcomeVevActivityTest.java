/*
 * Checks both ways the welcome screen closes: a tap on its go view, and a timer on the main
 * looper.
 */
package com.talralix.edu.im;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.eltelix.mianyang.eduparent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeVevActivityTest {

	@Test
	public void tapOnGoFinishes() {
		ActivityController<WelcomeVevActivity> controller = Robolectric.buildActivity(WelcomeVevActivity.class).setup();
		WelcomeVevActivity activity = controller.get();
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.govev_tv).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void timerFinishesAfterTenSeconds() {
		WelcomeVevActivity activity = Robolectric.buildActivity(WelcomeVevActivity.class).setup().get();
		// Robolectric's paused main looper advances only through idleFor, so the timer runs
		// exactly as far as told. Not finished after 9 s but finished by 10 s means the delay is
		// over 9 and at most 10 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(activity.isFinishing());
	}
}
