package com.syverex.virobim;

/**
 * When InterstitialHelperBase runs the caller's action relative to the ad.
 */
public final class AdState {
	public static final int ACTION_BEFORE_SHOW = 0;
	public static final int ACTION_AFTER_SHOW = 1;
	public static final int ACTION_ON_DISMISS = 2;
	public static final int ACTION_ON_DISMISS_OR_FAIL = 3;
}
