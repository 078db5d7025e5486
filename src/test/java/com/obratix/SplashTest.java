/*
 * Checks Splash's timing: it starts MainActivity once 1000 ms have passed on the main looper, not
 * before, and pressing back first finishes it with nothing started.
 */
package com.obratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void opensMainActivityOnceItsSecondHasPassed() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// At 900 ms nothing may have started; 100 ms more reaches the full second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void backBeforeTheSecondOpensNothing() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// Back comes before the second, and two seconds of idling must still start nothing.
		splash.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());
	}
}
