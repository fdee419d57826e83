/*
 * Robolectric tests that drive MainActivity against a local SiteServer: start-up, domain fallback,
 * opening from a notification, the options menu, version checks with APK download, link handling
 * in DecorActivity and External, and the JavaScript plugins. Before each test a fresh server
 * starts, the update-check preference is turned on, and the launched activity is awaited until its
 * page, the install count and the install flag are all in place. AppHost.waitFor idles the main
 * looper in a loop, so results that background tasks post back get delivered.
 */
package zm.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zm.mobile.AppHost;
import zm.mobile.framework.core.JSWebView;
import zm.mobile.framework.plugin.app.Toast;
import zm.mobile.framework.plugin.app.WebKit;
import zm.mobile.framework.plugin.device.Gps;
import zm.mobile.provider.DataProvider;
import zm.mobile.service.ZMobileService;
import zm.mobile.stub.SiteServer;
import zm.mobile.util.SPhelper;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private SiteServer site;
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		site = SiteServer.start();
		// Set before launch so the start-up version check runs, which the first test relies on.
		SPhelper.putBoolean(AppHost.app(), "update_soft_notification", true);
		activity = AppHost.launch();
		// Waits for a loaded URL, exactly one install counted by the server and the saved
		// "intall_statistics" flag, so no test starts while the install report is still in flight.
		AppHost.waitFor(() -> AppHost.lastLoaded(activity) != null && site.installs.get() == 1
				&& SPhelper.getBoolean(activity, "intall_statistics", false));
	}

	@After
	public void stop() {
		site.stop();
	}

	private String domain() {
		return "http://" + site.domainName();
	}

	private JSWebView webView() {
		return (JSWebView) activity.findViewById(R.id.webview);
	}

	/**
	 * Dialogs come from background results posted to the main looper, so the test polls until one
	 * shows.
	 */
	private AlertDialog waitForDialog() throws InterruptedException {
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startFetchesDomainLoadsHomeAndStartsService() throws Exception {
		assertEquals(domain(), activity.getApplicationInstance().getDomain());
		assertEquals(domain(), AppHost.lastLoaded(activity));
		// getNextStartedService consumes the intent; a second call would return the service
		// started after it.
		Intent service = shadowOf(AppHost.app()).getNextStartedService();
		assertEquals(ZMobileService.class.getName(), service.getComponent().getClassName());
		assertTrue(service.getBooleanExtra(ZMobileService.EXTRA_DOMAIN_INIT, false));
		assertEquals(domain(), SPhelper.getString(activity, "domain", ""));

		// the page reaches 100 %: the splash fades out, then the silent version check finds 1.1
		WebChromeClient chrome = shadowOf(webView()).getWebChromeClient();
		chrome.onProgressChanged(webView(), 100);
		// 600 ms of looper time lets the splash fade-out finish before visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.GONE, activity.findViewById(R.id.splash_ll).getVisibility());
		AlertDialog dialog = waitForDialog();
		assertEquals(activity.getString(R.string.latest_version, "V1.1"), shadowOf(dialog).getMessage());

		// the loading panel shows after 5.5 s; a later start does not count the install again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
		// After a further 5.5 s of looper time the loading panel is visible.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_panel).getVisibility());
		// A second launch sees the saved install flag; the sleep gives any extra report time to
		// reach the server before the count is checked.
		MainActivity again = AppHost.launch();
		AppHost.waitFor(() -> AppHost.lastLoaded(again) != null);
		Thread.sleep(200);
		assertEquals(1, site.installs.get());
	}

	@Test
	public void unknownDomainFallsBackToStoredOne() throws Exception {
		// With the server down the domain fetch fails, so the launch falls back to the domain
		// saved during start.
		site.stop();
		MainActivity offline = AppHost.launch();
		AppHost.waitFor(() -> AppHost.lastLoaded(offline) != null);
		assertEquals(domain(), AppHost.lastLoaded(offline));

		// Clearing the saved domain leaves nothing to fall back to, so the app shows the
		// unable_to_get_the_domain toast.
		SPhelper.putString(activity, "domain", "");
		AppHost.launch();
		AppHost.waitFor(() -> activity.getString(R.string.unable_to_get_the_domain)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void openedFromNotificationShowsMessagePage() {
		// Inserts a row whose url the "id" extra resolves to; the opened activity loads that url
		// instead of the home domain.
		ContentValues values = new ContentValues();
		values.put("_id", 7);
		values.put("url", "http://zmobile.example/news/7.html");
		activity.getContentResolver().insert(DataProvider.URI_MESSAGE, values);
		MainActivity opened = Robolectric.buildActivity(MainActivity.class,
				new Intent(activity, MainActivity.class).putExtra("id", 7)).setup().get();
		assertEquals("http://zmobile.example/news/7.html", AppHost.lastLoaded(opened));
		assertEquals(View.VISIBLE, opened.findViewById(R.id.loading_panel).getVisibility());
	}

	@Test
	public void optionsMenuOpensScreensAndExits() throws Exception {
		// Parallel arrays: each menu item must start the screen at the same index.
		Class<?>[] screens = { MessageCenter.class, SettingActivity.class, AboutActivity.class };
		int[] items = { R.id.message, R.id.setting, R.id.about };
		for (int i = 0; i < items.length; i++) {
			shadowOf(activity).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// A second live activity shows that exit finishes every tracked activity, not just the one
		// showing the menu.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.exit);
		waitForDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(about.isFinishing());
	}

	@Test
	public void versionCheckDownloadsApkForInstaller() throws Exception {
		// The menu check shows a dialog naming V1.1; confirming downloads the APK and starts an
		// installer intent.
		shadowOf(activity).clickMenuItem(R.id.upate);
		AlertDialog dialog = waitForDialog();
		assertEquals(activity.getString(R.string.latest_version, "V1.1"), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda hand back the intent it consumed.
		AppHost.waitFor(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The saved file holds the body the server sent.
		assertTrue(new String(java.nio.file.Files.readAllBytes(apk.toPath())).startsWith("Stand-in APK"));

		// the same version: "latest version"; no answer: a toast
		new VersionCheckTask(activity).onVersionResult("V1.0");
		// A result equal to the running version gives the latest-version dialog instead of the
		// download prompt.
		assertEquals(activity.getString(R.string.you_currently_use_the_latest_version),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// With the server down the check fails and a toast reports it.
		site.stop();
		activity.checkUpdate();
		AppHost.waitFor(() -> activity.getString(R.string.failure_detection_version)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void externalBrowserAndDialing() {
		// tel: links open the dialer and count as handled.
		assertTrue(DecorActivity.handleUrl(activity, "tel:10086"));
		Intent dial = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// A page on the app's own domain is left to the web view; a foreign host goes to External
		// even when the domain appears in its query string.
		assertTrue(!DecorActivity.handleUrl(activity, domain() + "/page.html"));
		assertTrue(DecorActivity.handleUrl(activity, "http://other.example/?r=" + domain()));
		assertEquals(External.class.getName(),
				shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());

		Intent open = new Intent(activity, External.class).setData(Uri.parse("http://other.example/"));
		External external = Robolectric.buildActivity(External.class, open).setup().get();
		JSWebView view = (JSWebView) external.findViewById(R.id.webview);
		assertEquals("http://other.example/", shadowOf(view).getLastLoadedUrl());
		// Progress 40 shows the bar; 100 hides both the bar and the loading panel after the 600 ms
		// fade.
		assertEquals(View.VISIBLE, external.loadingPanel.getVisibility());
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
		assertEquals(View.VISIBLE, external.progressLayout.getVisibility());
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(View.GONE, external.progressLayout.getVisibility());
		assertEquals(View.GONE, external.loadingPanel.getVisibility());
		// A load error replaces the page with the bundled error page for External.
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "failed", "http://other.example/");
		assertEquals("file:///android_asset/error_external.html", shadowOf(view).getLastLoadedUrl());

		// without a web view in its layout the activity builds one; a finished page does not crash it
		DecorActivity plain = Robolectric.buildActivity(DecorActivity.class).setup().get();
		// Built without a web view in its layout, DecorActivity creates its own, and loadPage goes
		// straight to it.
		plain.loadPage(domain());
		plain.onProgressChanged(100);
		assertEquals(domain(), shadowOf(plain.webView).getLastLoadedUrl());
	}

	@Test
	public void pluginsReachToastWebKitAndGps() {
		((Toast) shadowOf(webView()).getJavascriptInterface("Toast")).toast("你好");
		// The Toast plugin shows its text through the platform toast.
		assertEquals("你好", ShadowToast.getTextOfLatestToast());

		WebKit webKit = (WebKit) shadowOf(webView()).getJavascriptInterface("WebKit");
		// A foreign host makes loadUrl return true and open External; goHome then brings the main
		// view back to the domain after it was sent elsewhere.
		assertTrue(webKit.loadUrl("http://other.example/a.html"));
		Intent external = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(External.class.getName(), external.getComponent().getClassName());
		webView().loadUrl(domain() + "/other.html");
		webKit.goHome();
		assertEquals(domain(), AppHost.lastLoaded(activity));

		// The plugin is started only after fine location is granted and the GPS provider is
		// enabled.
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		((Gps) shadowOf(webView()).getJavascriptInterface("Gps")).start();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(31.5);
		location.setLongitude(121.25);
		shadowOf(lm).simulateLocation(location);
		// Idling delivers the location update and the javascript: URL the plugin loads in
		// response.
		shadowOf(Looper.getMainLooper()).idle();
		String js = AppHost.lastLoaded(activity);
		assertNotNull(js);
		// The call passes longitude before latitude, so the fix at latitude 31.5, longitude 121.25
		// appears as ", 121.25, 31.5,".
		assertTrue(js, js.startsWith("javascript:try { window.onGpsLocationChanged(")
				&& js.contains(", 121.25, 31.5,"));
	}
}
