package com.syverex.virobim;

import android.net.Uri;

/**
 * Tests and text of the links that Html91821 routes.
 */
public final class UriUtils {
	/**
	 * The app's own links, which open one of its screens.
	 */
	public static boolean isCustomUri(Uri uri) {
		return "andromo".equals(uri.getScheme());
	}

	public static boolean isWebUri(Uri uri) {
		String scheme = uri.getScheme();
		return "http".equals(scheme) || "https".equals(scheme);
	}

	/**
	 * The number of a tel: link, decoded.
	 */
	public static String getPhoneNumber(Uri uri) {
		return uri.getSchemeSpecificPart();
	}

	/**
	 * The link as a person reads it, with escapes decoded.
	 */
	public static String toDisplayString(Uri uri) {
		return Uri.decode(uri.toString());
	}

	/**
	 * The toast shows the text plain, as it is.
	 */
	public static String formatDisplayString(String displayString) {
		return displayString;
	}
}
