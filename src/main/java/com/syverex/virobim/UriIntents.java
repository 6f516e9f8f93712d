package com.syverex.virobim;

import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/**
 * The URIs that the intents for a link carry.
 */
public final class UriIntents {
	public static Uri phoneToIntentUri(String phoneNumber, int flags) {
		return Uri.fromParts("tel", phoneNumber, null);
	}

	public static Uri toIntentUri(Uri uri, int flags) {
		return uri;
	}

	/**
	 * What an outside app opens for a link: the data of an intent: link, or the link itself.
	 * Throws for a malformed intent: link.
	 */
	public static Uri toAlternateUri(Uri uri) throws URISyntaxException {
		if ("intent".equals(uri.getScheme())) {
			return Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME).getData();
		}
		return uri;
	}
}
