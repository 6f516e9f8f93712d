// Stand-in for the ad network's banners: no ad network is included, so no ad is ever served and
// each ad area stays empty and hidden.
package com.syverex.virobim;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLayoutHelper {
	public static void attachAds(Activity activity, LinearLayout adLayout, AdSettings.Placement placement) {
		adLayout.removeAllViews();
		adLayout.setVisibility(View.GONE);
	}

	/**
	 * No ad areas to refresh.
	 */
	public static void updateAds() {
	}
}
