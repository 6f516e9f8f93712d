package com.syverex.virobim;

import android.app.Activity;

/**
 * Tells whether a screen has a parent to go Up to.
 */
public class ReachabilityChecker {
	/**
	 * True when the activity was opened on top of another screen of its task, so Up can return to
	 * it. The style name does not change the answer.
	 */
	public boolean isReachable(Activity activity, String style) {
		return !activity.isTaskRoot();
	}
}
