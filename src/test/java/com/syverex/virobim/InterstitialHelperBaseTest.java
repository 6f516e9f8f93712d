/*
 * Checks when InterstitialHelperBase runs the caller's action for each AdState value, both with no
 * ad and with an ad ready, and how its status receiver stores the current audio item. ReadyAd
 * changes only isAdReady, so showAd takes the ready path, while loadAd still reports failure as in
 * InterstitialHelper.
 */
package com.syverex.virobim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {
	/**
	 * Stands for a network with an ad ready to show.
	 */
	static class ReadyAd extends InterstitialHelper {
		ReadyAd(int adState) {
			super(adState);
		}

		@Override
		protected boolean isAdReady() {
			return true;
		}
	}

	private int runs;
	/**
	 * Each run adds one, so runs counts how often the current action ran.
	 */
	private final Runnable action = () -> runs++;

	@Test
	public void withoutAnAdTheActionRunsAtOnceForEveryState() {
		for (int state = AdState.ACTION_BEFORE_SHOW; state <= AdState.ACTION_ON_DISMISS_OR_FAIL; state++) {
			runs = 0;
			InterstitialHelper ads = new InterstitialHelper(state);

			// With no ad, showAd returns false and runs the action at once; the later failure and
			// dismissal must not run it again.
			assertFalse(ads.showAd(action));
			ads.loadAd();
			ads.onAdDismissed();
			assertEquals("state " + state, 1, runs);
		}
	}

	@Test
	public void readyAdRunsTheActionWhenItsStateSaysOnce() {
		// State, then runs after showAd, after onAdFailed and after onAdDismissed.
		int[][] cases = {
			{AdState.ACTION_BEFORE_SHOW, 1, 1, 1},
			{AdState.ACTION_AFTER_SHOW, 1, 1, 1},
			{AdState.ACTION_ON_DISMISS, 0, 0, 1},
			{AdState.ACTION_ON_DISMISS_OR_FAIL, 0, 1, 1},
		};
		for (int[] c : cases) {
			runs = 0;
			ReadyAd ads = new ReadyAd(c[0]);

			assertTrue(ads.showAd(action));
			assertEquals("state " + c[0], c[1], runs);
			ads.onAdFailed();
			assertEquals("state " + c[0], c[2], runs);
			// A second dismissal checks that the action, once run, is cleared.
			ads.onAdDismissed();
			ads.onAdDismissed();
			assertEquals("state " + c[0], c[3], runs);
		}
	}

	@Test
	public void aNewActionReplacesOneNotYetRun() {
		ReadyAd ads = new ReadyAd(AdState.ACTION_ON_DISMISS);
		// The second showAd replaces the pending action, so only action runs: runs ends at 1, not
		// 11.
		ads.showAd(() -> runs += 10);
		ads.showAd(action);

		ads.onAdDismissed();
		assertEquals(1, runs);
	}

	@Test
	public void pausedStatusStoresItsItemOnceWhileAwaited() {
		Intent paused = new Intent("").putExtra("", AudioPlayer.PlayState.Paused.name());
		AudioItem before = new AudioItem();
		InterstitialHelperBase.currentAudio = before;

		// When no item is awaited, a Paused status leaves currentAudio as it was.
		InterstitialHelperBase.awaitingAudioItem = false;
		RuntimeEnvironment.getApplication().sendBroadcast(paused);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, InterstitialHelperBase.currentAudio);

		// The status and the item share one extra name, so the item read is that extra's.
		InterstitialHelperBase.awaitingAudioItem = true;
		RuntimeEnvironment.getApplication().sendBroadcast(paused);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(InterstitialHelperBase.currentAudio);
		assertFalse(InterstitialHelperBase.awaitingAudioItem);
	}
}
