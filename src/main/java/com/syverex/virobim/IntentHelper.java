package com.syverex.virobim;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

/**
 * Starts the intents for links and downloads.
 */
public final class IntentHelper {
	/**
	 * Opens the screen named by the link's host, one of activity_000_classes, at the archive page
	 * named by its path. Returns whether it started.
	 */
	public static boolean openCustomUri(Context context, Uri uri) {
		String className = uri.getHost();
		if (!Arrays.asList(context.getResources().getStringArray(R.array.activity_000_classes)).contains(className)) {
			return false;
		}

		Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + className);
		intent.putExtra("com.syverex.virobim.NAVIGATION_PAGE", uri.getPath());
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * Throws ActivityNotFoundException when no app can view the URL.
	 */
	public static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * sms: links are viewed, smsto: links start a message to the number.
	 */
	public static Intent createIntent(Uri uri, String scheme) {
		return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
	}
}
