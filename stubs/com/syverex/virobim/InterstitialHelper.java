// Stand-in for the ad network's interstitial: no ad network is included, so no ad ever loads and
// each load reports failure.
package com.syverex.virobim;

import android.app.Activity;

public class InterstitialHelper extends InterstitialHelperBase {
	private final int adState;

	public InterstitialHelper(int adState) {
		this.adState = adState;
	}

	@Override
	protected int getAdState() {
		return adState;
	}

	@Override
	protected boolean isAdLoaded() {
		return false;
	}

	@Override
	protected boolean isAdReady() {
		return false;
	}

	@Override
	protected void loadAd() {
		onAdFailed();
	}

	@Override
	protected boolean canShowAd(Activity activity) {
		return false;
	}
}
