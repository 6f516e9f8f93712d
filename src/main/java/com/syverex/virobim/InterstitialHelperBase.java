package com.syverex.virobim;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base for interstitial ads. It runs one caller action at the moment getAdState chooses relative
 * to the ad.
 */
public abstract class InterstitialHelperBase {

	private Runnable pendingAction;
	boolean adEnabled = true;

	protected abstract int getAdState();
	protected abstract boolean isAdLoaded();
	protected abstract boolean isAdReady();
	protected abstract void loadAd();

	protected abstract boolean canShowAd(Activity activity);

	protected void onAdHidden() {
	}

	static AudioItem currentAudio;

	static boolean awaitingAudioItem;
	static Context appContext;
	static AudioServiceReceiver audioReceiver;

	public static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("".equals(action)) {
					String whatStatus = intent.getStringExtra("");
					AudioPlayer.PlayState currentPlayState = AudioPlayer.PlayState.valueOf(whatStatus);
					switch (currentPlayState) {
						case Paused:
							// Only the first Paused broadcast after awaitingAudioItem is set
							// stores an item.
							if (awaitingAudioItem) {
								currentAudio = intent.getParcelableExtra("");
								awaitingAudioItem = false;
							}
							break;

						default:
							break;
					}
				}
			}
		}
	}

	private void runPendingAction() {
		if (pendingAction != null) {
			pendingAction.run();
			// Cleared after running, so later ad callbacks cannot run the action again.
			pendingAction = null;
		}
	}

	/**
	 * Only one action is held, and a new call replaces one not yet run. If no ad is ready, the
	 * action runs at once. Otherwise it waits for the state's trigger: before show, after show,
	 * dismiss or failure.
	 */
	public final boolean showAd(Runnable action) {
		// Set the action to be run once the ad is done
		pendingAction = action;

		// Run action right away when the state asks for it
		if (getAdState() == AdState.ACTION_BEFORE_SHOW) {
			runPendingAction();
			AdLayoutHelper.updateAds();
		}

		boolean result = isAdReady();

		// Run action now if no ad is shown or the action should not wait for it
		if (!result || getAdState() == AdState.ACTION_AFTER_SHOW) {
			runPendingAction();
			AdLayoutHelper.updateAds();
		}

		return result;
	}

	protected final void onAdDismissed() {
		if (getAdState() == AdState.ACTION_ON_DISMISS || getAdState() == AdState.ACTION_ON_DISMISS_OR_FAIL) {
			runPendingAction();
		}

		// Update ad layout on ad dismiss
		AdLayoutHelper.updateAds();
	}

	protected final void onAdFailed() {
		if (getAdState() == AdState.ACTION_ON_DISMISS_OR_FAIL) {
			runPendingAction();
		}

		// Update ad layout on ad fail
		AdLayoutHelper.updateAds();
	}
}
