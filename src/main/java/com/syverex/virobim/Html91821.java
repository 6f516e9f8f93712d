/*
 * An activity that shows bundled HTML pages in a WebView and decides, for each link, whether the
 * WebView loads it or another app opens it. ChromeClient answers page requests for database quota
 * and location; its permission flow parks the callback in pendingGeoCallback and pendingGeoOrigin
 * until a dialog button or onRequestPermissionsResult resolves it. UrlClient sends phone, mail,
 * map, store, video, SMS and custom links to intents and keeps lastUrl so an about:blank
 * navigation can replay the previous target. pageLoading and refreshItem link page events to the
 * toolbar refresh animation. Lifecycle callbacks pause and resume both the WebView and cookie
 * syncing.
 */
package com.syverex.virobim;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions.Callback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html91821 extends AndromoActivity {
	/**
	 * Handles quota and geolocation requests that come from page content.
	 */
	private final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String dbName, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the page's estimate, so a database estimated at 5 MB gets a 10 MB
			// quota; current and total usage are not consulted.
			quotaUpdater.updateQuota(2 * estimatedSize);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final Callback callback) {
			// With geolocation off, the origin is denied at once, and the false third argument
			// keeps WebView from remembering the decision.
			if (geolocationEnabled) {
				// Both fine and coarse location must already be granted to allow immediately;
				// holding only one leads to a new request.
				if (ContextCompat.checkSelfPermission(Html91821.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(Html91821.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					// Parked so the dialog listeners or onRequestPermissionsResult can answer this
					// origin later; a newer prompt overwrites one still unanswered.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;

					// The explanation dialog is shown only when the system says a rationale is
					// due; otherwise the system request is made directly.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Html91821.this, Manifest.permission.ACCESS_FINE_LOCATION)
						|| ActivityCompat.shouldShowRequestPermissionRationale(Html91821.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								switch (whichButton) {
									case DialogInterface.BUTTON_POSITIVE:
										// Request code 1 is the one onRequestPermissionsResult
										// matches to resolve the parked callback.
										ActivityCompat.requestPermissions(Html91821.this, locationPermissions, 1);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										// Declining denies without asking the system; the parked
										// fields are left set.
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;
								}
							}
						};

						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Dismissing the dialog without a button counts as a decline.
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};

						AlertDialog.Builder builder = new AlertDialog.Builder(Html91821.this)
							.setMessage(message);

						builder.setPositiveButton(android.R.string.ok, listener);

						builder.setNegativeButton(android.R.string.cancel, listener);

						builder.setOnCancelListener(cancelListener);

						builder.create().show();
					} else {
						ActivityCompat.requestPermissions(Html91821.this, locationPermissions, 1);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Routes each navigation; handleUrl returning true stops the WebView from loading the URL
	 * itself.
	 */
	private final class UrlClient extends WebViewClient {
		/**
		 * Updated by handleUrl and both launch helpers, including when a launch fails.
		 */
		String lastUrl = "";

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Cleared so a menu created after loading ends does not start the animation.
			pageLoading = false;

			// refreshItem stays null until onCreateOptionsMenu has run.
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}

			// Pushes cookies to persistent storage after each finished page.
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Kept so onCreateOptionsMenu can start the animation if the menu appears mid-load.
			pageLoading = true;

			startRefreshAnimation();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Newer-platform overload; it shares handleUrl with the string overload.
			Uri uri = request.getUrl();

			return handleUrl(view, uri);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is blocked (true) and only recorded as lastUrl.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);

				return handleUrl(view, uri);
			} else {
				lastUrl = url;
				return true;
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * Checks run in a fixed order: custom URIs, tel, SMS (only outside externalUrlMode),
		 * mailto, geo, market, vnd.youtube, then a branch chosen by externalUrlMode. Every scheme
		 * branch returns true even if the launch failed, since the launch helpers' results are
		 * ignored.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			boolean result = false;

			String scheme = uri.getScheme();
			String url = uri.toString();

			// Custom URIs are always consumed; a failed open only shows a toast with the URI's
			// display form.
			if (UriUtils.isCustomUri(uri)) {
				// Use custom handling for these links
				if (!IntentHelper.openCustomUri(Html91821.this, uri)) {
					String uriString = UriUtils.toDisplayString(uri);
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, uriString), Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();

				result = true;
			} else if ("tel".equals(scheme)) {
				String phoneNumber = UriUtils.getPhoneNumber(uri);
				// ACTION_DIAL opens the dialer with the number filled in, in either mode.
				launchActionIntent(Intent.ACTION_DIAL, UriIntents.phoneToIntentUri(phoneNumber, 5432), R.string.dialer_not_available);

				result = true;
			} else if (!externalUrlMode && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchUriIntent(UriIntents.toIntentUri(uri, 5432), scheme);

				result = true;
			} else if ("mailto".equals(scheme)) {
				launchActionIntent(Intent.ACTION_VIEW, UriIntents.toIntentUri(uri, 5418), R.string.no_email_clients_configured);

				result = true;
			} else if ("geo".equals(scheme)) {
				launchActionIntent(Intent.ACTION_VIEW, UriIntents.toIntentUri(uri, 5418), R.string.no_app_found_to_open_map_location);

				result = true;
			} else if ("market".equals(scheme)) {
				launchActionIntent(Intent.ACTION_VIEW, UriIntents.toIntentUri(uri, 5432), R.string.no_app_found_to_open_market_link);

				result = true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchActionIntent(Intent.ACTION_VIEW, UriIntents.toIntentUri(uri, 5383), R.string.no_app_found_to_open_url);

				result = true;
			} else {
				// Web URIs stay in the WebView; any other URI is converted with toAlternateUri and
				// opened outside.
				if (externalUrlMode) {
					Uri alternateUri = null;
					String alternateUrl = null;
					try {
						if (UriUtils.isWebUri(uri)) {
							result = false;
							lastUrl = url;
						} else {
							alternateUri = UriIntents.toAlternateUri(uri);
							alternateUrl = alternateUri.toString();
							try {
								IntentHelper.openUrl(view.getContext(), alternateUrl);
							} catch (ActivityNotFoundException e2) {
								Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
							}
							lastUrl = alternateUrl;
							result = true;
						}
					} catch (Exception e1) {
						if (UriUtils.isWebUri(uri)) {
							String uriString = UriUtils.toDisplayString(uri);

							uriString = UriUtils.formatDisplayString(uriString);

							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, uriString), Toast.LENGTH_SHORT).show();
							lastUrl = url;
							result = true;
						} else {
							if (alternateUri != null) {
								Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(alternateUri)), Toast.LENGTH_SHORT).show();
								lastUrl = alternateUrl;
								result = true;
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
								lastUrl = url;
								result = true;
							}
						}
					}
				} else {
					// This exact asset directory URL loads in the WebView without changing
					// lastUrl.
					if ("file:///android_asset/webkit/".equals(url)) {
						// Ignore this url
						result = false;
					} else if ("about:blank".equalsIgnoreCase(url)) {
						uri = Uri.parse(lastUrl);

						// Re-handle the previous url if it used one of the handled schemes
						if (uri != null) {
							String testScheme = uri.getScheme();

							boolean schemeBlocked = "andromo".equals(testScheme)
								|| "tel".equals(testScheme)
								|| "mailto".equals(testScheme)
								|| "geo".equals(testScheme)
								|| "market".equals(testScheme)
								|| "vnd.youtube".equals(testScheme)
								|| "sms".equals(testScheme)
								|| "smsto".equals(testScheme);

							// Handled schemes are routed back through handleUrl so they open in
							// their app instead of being loaded as a page.
							if (schemeBlocked) {
								handleUrl(view, uri);
							} else {
								view.loadUrl(lastUrl);
							}
						} else {
							view.loadUrl(lastUrl);
						}
						result = true;
					} else {
						// Any other URL loads in the WebView and becomes lastUrl.
						result = false;
						lastUrl = url;
					}
				}
			}

			return result;
		}

		/**
		 * Records the URI before trying, so lastUrl changes even when no activity can take the
		 * intent; a zero resource id suppresses the failure toast.
		 */
		private boolean launchActionIntent(String action, Uri uri, int errorMessageResource) {
			boolean result = false;

			lastUrl = uri.toString();

			try {
				Intent intent = new Intent(action, uri);

				startActivity(intent);

				result = true;
			} catch (Exception e) {
				if (errorMessageResource != 0) {
					Toast.makeText(getApplicationContext(), errorMessageResource, Toast.LENGTH_SHORT).show();
				}
			}
			return result;
		}

		/**
		 * Like launchActionIntent, but IntentHelper builds the intent from the URI and scheme, and
		 * failure always shows the same toast.
		 */
		private boolean launchUriIntent(Uri uri, String scheme) {
			boolean result = false;

			// Remember current url
			lastUrl = uri.toString();

			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);

				startActivity(intent);

				result = true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}

			return result;
		}
	}

	/**
	 * Always requested as a pair under request code 1.
	 */
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Static, so one checker serves every instance of this activity.
	 */
	private static ReachabilityChecker reachabilityChecker = new ReachabilityChecker();
	/**
	 * -1 means unresolved; onCreate sets it to this class's position in activity_000_classes, or
	 * leaves -1 when absent.
	 */
	int activityIndex = -1;

	private int pendingIndex = -1;

	/**
	 * Chooses between the two generic branches of handleUrl and decides whether SMS links get
	 * their own branch.
	 */
	private boolean externalUrlMode = false;

	private boolean pageLoading = false;
	private boolean geolocationEnabled = false;

	/**
	 * Toolbar refresh item; null until the options menu is created.
	 */
	MenuItem refreshItem;

	/**
	 * Feeds all five zoom settings in onCreate.
	 */
	private boolean zoomEnabled = true;

	private Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	WebView webView;

	/**
	 * Looks up a public no-argument WebView method by name and calls it; lookup, access and
	 * invocation failures are all swallowed, so a missing method makes this a no-op.
	 */
	private void invokeWebViewMethod(String sMethod) {
		Method m;
		try {
			m = WebView.class.getMethod(sMethod);

			if (m != null && webView != null) {
				m.invoke(webView);
			}
		} catch (NoSuchMethodException e) {
			// Ignore
		} catch (IllegalAccessException e) {
			// Ignore
		} catch (InvocationTargetException e) {
			// Ignore
		}
	}

	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html91821_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		Resources res = getResources();
		String[] parentClassNamesArray = res.getStringArray(R.array.activity_000_classes);
		return parentClassNamesArray;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return reachabilityChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Builds each entry's full name by prefixing the package name; with package
		// com.syverex.virobim, the entry "Html91821" matches this class.
		if (activityIndex == -1) {
			Resources res = getResources();
			String[] parentClassNamesArray = res.getStringArray(R.array.activity_000_classes);
			String thisClassName = this.getClass().getName();
			String classPrefix = getPackageName() + ".";
			int classIndex = -1;
			for (int i = 0, len = parentClassNamesArray.length; i < len; i++) {
				String classShortName = parentClassNamesArray[i];
				String longClassName = classPrefix + classShortName;
				if (thisClassName.equals(longClassName)) {
					classIndex = i;
					break;
				}
			}
			activityIndex = classIndex;
		}

		setToolbarTitle(R.string.Html91821_activity_title);

		// Must exist before onPause, onResume or onPageFinished call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);

		webView.setWebChromeClient(new ChromeClient());

		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new UrlClient());

		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.getSettings().setLightTouchEnabled(true);

		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

		webView.getSettings().setDomStorageEnabled(true);

		// Below Lollipop neither mixed-content mode nor third-party cookie acceptance is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

			// Allow third party cookies
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Pinch zoom works while on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads go to an app that views the URL with its reported MIME type, falling back to
		// IntentHelper.openUrl.
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentHelper.openUrl(webView.getContext(), url);
				}
			}
		});

		String navPath = "";
		Intent calledIntent = getIntent();
		if (calledIntent != null) {
			navPath = calledIntent.getStringExtra("com.syverex.virobim.NAVIGATION_PAGE");
		}
		if (navPath != null && !navPath.equals("")) {
			String pageUrl = "file:///android_asset/Html91821" + navPath;
			webView.loadUrl(pageUrl);

		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);

			} else {
				webView.loadUrl(getString(R.string.Html91821_webview_content));
			}
		}
		LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
		AdLayoutHelper.attachAds(this, contentAdLayout, AdSettings.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);

		// Covers a page that started loading before the menu existed.
		if (pageLoading) {
			startRefreshAnimation();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Intercept certain keys
		boolean handled = false;

		// Webview handling for back key
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			// The back key walks WebView history first; default handling runs only when there is
			// none.
			webView.goBack();

			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh: {
				if (webView != null) {
					// The refresh item is reported as handled even when there is no WebView.
					webView.reload();
				}

				return true;
			}

			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Forwarded by name through reflection to the WebView.
		invokeWebViewMethod("onPause");

		// Syncing stays stopped until onResume restarts it.
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// Allows only when results exist and all are granted: [GRANTED, DENIED] and an
				// empty array both deny. The parked fields are then cleared; with nothing parked,
				// control falls through to the default case.
				if (pendingGeoCallback != null && pendingGeoOrigin != null) {
					boolean allow = grantResults.length > 0;
					for (int grantResult : grantResults) {
						if (grantResult != PackageManager.PERMISSION_GRANTED) {
							allow = false;
							break;
						}
					}

					pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
					pendingGeoCallback = null;
					pendingGeoOrigin = null;
					break;
				}
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate, used when no navigation extra is given.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		// The layout must supply the webView1 and contentAdLayout ids that onCreate looks up.
		setContentView(R.layout.webview_main);
	}
}
