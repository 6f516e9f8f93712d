/*
 * Drives the Html91821 screen under Robolectric and checks its behaviour: the page it loads, how
 * its web view client routes each kind of link to an intent, a toast or a page load, and its
 * download, refresh, Back, lifecycle and rotation handling. It also checks the database quota, the
 * geolocation answers and the empty ad area. Most tests launch a fresh activity through launch().
 * They then call the WebViewClient, WebChromeClient or DownloadListener held by the web view's
 * shadow, and read the outcome from the shadows of the activity, web view, application or toasts.
 */
package com.syverex.virobim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Html91821Test {
	/**
	 * START_PAGE is the page loaded when no navigation page is given; PAGE2 is the page in the
	 * same folder that the path /page2.html leads to.
	 */
	private static final String START_PAGE = "file:///android_asset/Html91821/index.html";
	private static final String PAGE2 = "file:///android_asset/Html91821/page2.html";

	private final Application app = RuntimeEnvironment.getApplication();

	private static Html91821 launch(Intent intent) {
		// setup() runs the activity through create, start and resume, so its content view, action
		// bar and web view exist before get() returns.
		return Robolectric.buildActivity(Html91821.class, intent).setup().get();
	}

	private static Html91821 launch() {
		return launch(new Intent(RuntimeEnvironment.getApplication(), Html91821.class));
	}

	private static WebViewClient client(Html91821 activity) {
		// The client the activity installed on its web view; tests call it the way the WebView
		// would when a link is followed.
		return shadowOf(activity.webView).getWebViewClient();
	}

	private static String loadedUrl(Html91821 activity) {
		// The last URL passed to loadUrl, as the web view's shadow records it.
		return shadowOf(activity.webView).getLastLoadedUrl();
	}

	private static boolean upShown(Html91821 activity) {
		// Up counts as shown when DISPLAY_HOME_AS_UP is among the action bar's display options,
		// which setDisplayHomeAsUpEnabled(true) sets.
		return (activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
	}

	@Test
	public void launcherIntentShowsTitleAndStartPageWithoutUp() {
		// The manifest's launcher intent, so the test also checks that Html91821 is the screen the
		// app launches into.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Html91821 activity = launch(launcher);

		assertEquals(Html91821.class.getName(), launcher.getComponent().getClassName());
		assertEquals(app.getString(R.string.Html91821_activity_title), activity.getActionBar().getTitle().toString());
		assertEquals(START_PAGE, loadedUrl(activity));
		// A directly launched activity is its task's root under Robolectric, and the test expects
		// no Up for it.
		assertFalse(upShown(activity));
	}

	@Test
	public void navigationPageExtraOpensArchivePage() {
		Intent intent = new Intent(app, Html91821.class);
		// The extra's path is resolved inside the page folder: /page2.html gives PAGE2, while an
		// empty path falls back to START_PAGE.
		assertEquals(PAGE2, loadedUrl(launch(new Intent(intent).putExtra("com.syverex.virobim.NAVIGATION_PAGE", "/page2.html"))));
		assertEquals(START_PAGE, loadedUrl(launch(new Intent(intent).putExtra("com.syverex.virobim.NAVIGATION_PAGE", ""))));
	}

	@Test
	public void customLinkOpensNamedScreenAtPageWithUpBackToIt() {
		Html91821 activity = launch();

		// An andromo link is consumed (true) rather than loaded; the intent it starts names
		// Html91821 and carries the path, which the next launch turns into PAGE2.
		assertTrue(client(activity).shouldOverrideUrlLoading(activity.webView, "andromo://Html91821/page2.html"));

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Html91821.class.getName(), started.getComponent().getClassName());
		ActivityController<Html91821> controller = Robolectric.buildActivity(Html91821.class, started);
		// Set before setup(), which creates the activity, so the new screen looks opened on top of
		// another one, the case where Up is expected.
		shadowOf(controller.get()).setIsTaskRoot(false);
		Html91821 opened = controller.setup().get();
		assertEquals(PAGE2, loadedUrl(opened));
		assertTrue(upShown(opened));

		// Clicking android.R.id.home is the Up press; it is expected to be handled and to finish
		// the activity.
		assertTrue(shadowOf(opened).clickMenuItem(android.R.id.home));
		assertTrue(opened.isFinishing());
	}

	@Test
	public void linksStartTheirIntents() {
		Html91821 activity = launch();
		// Each row holds a link, the expected action and the expected data string: tel: dials,
		// smsto: sends, and every other scheme here views. The data passes through unchanged,
		// escapes included (tel:555%201234).
		String[][] cases = {
			{"tel:555%201234", Intent.ACTION_DIAL, "tel:555%201234"},
			{"sms:5551234", Intent.ACTION_VIEW, "sms:5551234"},
			{"smsto:5551234", Intent.ACTION_SENDTO, "smsto:5551234"},
			{"mailto:a@example.com", Intent.ACTION_VIEW, "mailto:a@example.com"},
			{"geo:1,2", Intent.ACTION_VIEW, "geo:1,2"},
			{"market://details?id=x", Intent.ACTION_VIEW, "market://details?id=x"},
			{"vnd.youtube:abc", Intent.ACTION_VIEW, "vnd.youtube:abc"},
		};
		for (String[] c : cases) {
			assertTrue(c[0], client(activity).shouldOverrideUrlLoading(activity.webView, c[0]));
			// getNextStartedActivity removes the intent it returns, so each row sees only the
			// intent its own link started.
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(c[0], c[1], started.getAction());
			assertEquals(c[0], c[2], started.getDataString());
		}
	}

	@Test
	public void linksWithNoAppShowTheirToasts() {
		Html91821 activity = launch();
		// With checkActivities on, starting an intent that no activity resolves throws
		// ActivityNotFoundException, so every link below takes its no-app path.
		shadowOf(app).checkActivities(true);
		String[][] cases = {
			{"andromo://Nowhere/x", app.getString(R.string.failed_to_open_url, "andromo://Nowhere/x")},
			{"tel:5551234", app.getString(R.string.dialer_not_available)},
			{"sms:5551234", app.getString(R.string.no_app_found_to_open_url)},
			{"smsto:5551234", app.getString(R.string.no_app_found_to_open_url)},
			{"mailto:a@example.com", app.getString(R.string.no_email_clients_configured)},
			{"geo:1,2", app.getString(R.string.no_app_found_to_open_map_location)},
			{"market://details?id=x", app.getString(R.string.no_app_found_to_open_market_link)},
			{"vnd.youtube:abc", app.getString(R.string.no_app_found_to_open_url)},
		};
		for (String[] c : cases) {
			assertTrue(c[0], client(activity).shouldOverrideUrlLoading(activity.webView, c[0]));
			// Idles the main looper so any work queued by the link handling has run before the
			// latest toast is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
		// No failed start leaves an intent queued behind its toast.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void webLinksLoadAndAboutBlankReplaysTheLastLink() {
		Html91821 activity = launch();
		WebViewClient client = client(activity);
		WebView view = activity.webView;

		// A dynamic proxy implements WebResourceRequest with every method answering the same https
		// Uri, so the request overload reads that URL.
		WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
			new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("https://example.com/a"));
		// A web link returns false so the web view loads it itself; the about:blank that follows
		// is consumed and replayed as a loadUrl of that link.
		assertFalse(client.shouldOverrideUrlLoading(view, request));
		assertTrue(client.shouldOverrideUrlLoading(view, "about:blank"));
		assertEquals("https://example.com/a", loadedUrl(activity));

		// A link handled by an intent is replayed through the same handling.
		client.shouldOverrideUrlLoading(view, "tel:5551234");
		shadowOf(activity).getNextStartedActivity();
		assertTrue(client.shouldOverrideUrlLoading(view, "about:blank"));
		assertEquals("tel:5551234", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void nullOrEmptyUrlIsSwallowed() {
		Html91821 activity = launch();

		// A null or an empty URL is consumed with true and starts nothing.
		assertTrue(client(activity).shouldOverrideUrlLoading(activity.webView, (String) null));
		assertTrue(client(activity).shouldOverrideUrlLoading(activity.webView, ""));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void downloadOpensViewerOrFallsBackToUrl() {
		Html91821 activity = launch();
		String url = "https://example.com/file.pdf";

		// The arguments are url, user agent, content disposition, MIME type and length; with no
		// activity check, the view intent carries both the URL and application/pdf.
		shadowOf(activity.webView).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 10);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(url, started.getDataString());
		assertEquals("application/pdf", started.getType());

		// From here an intent must resolve. Only an https view filter without a type is
		// registered, so application/x-none finds no viewer, and the retry carries the URL alone
		// with no type.
		shadowOf(app).checkActivities(true);
		IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
		browser.addCategory(Intent.CATEGORY_DEFAULT);
		browser.addDataScheme("https");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(app, Html91821.class), browser);
		shadowOf(activity.webView).getDownloadListener().onDownloadStart(url, "", "", "application/x-none", 10);
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals(url, started.getDataString());
		assertNull(started.getType());
	}

	@Test
	public void refreshReloadsAndShowsSpinnerWhileLoading() {
		Html91821 activity = launch();
		WebViewClient client = client(activity);

		// The refresh item shows a ProgressBar action view, expanded while a page loads and
		// collapsed when it finishes.
		MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
		client.onPageStarted(activity.webView, START_PAGE, null);
		assertTrue(refresh.isActionViewExpanded());
		assertTrue(refresh.getActionView() instanceof ProgressBar);
		client.onPageFinished(activity.webView, START_PAGE);
		assertFalse(refresh.isActionViewExpanded());

		// A menu made while a page loads starts with the spinner.
		client.onPageStarted(activity.webView, PAGE2, null);
		// Collapsing by hand and then rebuilding the menu mid-load checks that the new menu takes
		// the spinner from the loading state.
		refresh.collapseActionView();
		activity.invalidateOptionsMenu();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.refresh).isActionViewExpanded());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
		assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
	}

	@Test
	public void backGoesBackInHistoryElseActivityHandlesIt() {
		Html91821 activity = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// Two history entries let the web view go back, so Back is consumed and goBack runs once.
		shadowOf(activity.webView).pushEntryToHistory(START_PAGE);
		shadowOf(activity.webView).pushEntryToHistory(PAGE2);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());

		// With no history left, a full key press goes to the activity: goBack stays at one and the
		// activity finishes.
		shadowOf(activity.webView).setCanGoBack(false);
		activity.dispatchKeyEvent(back);
		activity.dispatchKeyEvent(KeyEvent.changeAction(back, KeyEvent.ACTION_UP));
		assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseAndResumeReachWebView() {
		ActivityController<Html91821> controller = Robolectric.buildActivity(Html91821.class).setup();

		// Pausing and resuming the activity is expected to pause and resume its web view too.
		controller.pause();
		assertTrue(shadowOf(controller.get().webView).wasOnPauseCalled());
		controller.resume();
		assertTrue(shadowOf(controller.get().webView).wasOnResumeCalled());
	}

	@Test
	public void rotationRestoresHistory() {
		ActivityController<Html91821> controller = Robolectric.buildActivity(Html91821.class).setup();
		shadowOf(controller.get().webView).pushEntryToHistory(START_PAGE);
		shadowOf(controller.get().webView).pushEntryToHistory(PAGE2);

		// recreate() saves state and builds a new activity from it; the new web view must be on
		// PAGE2 with START_PAGE still behind it.
		controller.recreate();
		assertEquals(PAGE2, controller.get().webView.getUrl());
		assertTrue(controller.get().webView.canGoBack());
	}

	@Test
	public void quotaIsTwiceTheEstimate() {
		Html91821 activity = launch();
		long[] granted = new long[1];

		// The arguments are url, database, quota, estimated size, total quota and updater; an
		// estimate of 5000 is granted 10000.
		shadowOf(activity.webView).getWebChromeClient().onExceededDatabaseQuota(START_PAGE, "db", 0, 5000, 0, quota -> granted[0] = quota);
		assertEquals(10000, granted[0]);
	}

	private static List<Boolean> geolocationAnswers(WebChromeClient chrome) {
		List<Boolean> answers = new ArrayList<>();
		// Collects each allow flag passed to the callback; an empty list means no answer yet.
		chrome.onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> answers.add(allow));
		return answers;
	}

	@Test
	public void geolocationIsRefusedAsShipped() {
		Html91821 activity = launch();

		List<Boolean> answers = geolocationAnswers(shadowOf(activity.webView).getWebChromeClient());
		// As launched, geolocation is off, so the prompt is refused at once with a single false.
		assertEquals(List.of(false), answers);
	}

	@Test
	public void permissionResultAllowsOnlyWhenAllGranted() throws Exception {
		// Turning on the geolocationEnabled field by reflection makes the prompt ask for
		// permission instead of refusing.
		java.lang.reflect.Field enabled = Html91821.class.getDeclaredField("geolocationEnabled");
		enabled.setAccessible(true);
		String[] permissions = {"f", "c"};
		int granted = PackageManager.PERMISSION_GRANTED;
		int denied = PackageManager.PERMISSION_DENIED;

		// The results are both granted, the second denied, and empty, as when a request is
		// interrupted.
		int[][] results = {{granted, granted}, {granted, denied}, {}};
		for (int[] result : results) {
			Html91821 activity = launch();
			enabled.set(activity, true);
			List<Boolean> answers = geolocationAnswers(shadowOf(activity.webView).getWebChromeClient());
			assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

			// A result for another request code must leave the prompt unanswered.
			activity.onRequestPermissionsResult(2, permissions, result);
			assertTrue(answers.isEmpty());
			// Two code-1 results yield one answer, so the callback is answered once and then
			// dropped; it allows only when both are granted, giving true, false, false.
			activity.onRequestPermissionsResult(1, permissions, result);
			activity.onRequestPermissionsResult(1, permissions, result);
			assertEquals(List.of(result.length == 2 && result[1] == granted), answers);
		}
	}

	@Test
	public void contentAdAreaStaysEmptyAndHidden() {
		LinearLayout adLayout = launch().findViewById(R.id.contentAdLayout);

		// The content ad area must end up hidden and hold no views.
		assertEquals(View.GONE, adLayout.getVisibility());
		assertEquals(0, adLayout.getChildCount());
	}
}
