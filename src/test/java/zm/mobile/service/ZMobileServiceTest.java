/*
 * Tests that ZMobileService pulls messages and welcome content from SiteServer and acts on the
 * user's notification preferences. start() routes the app's HTTP to a fresh SiteServer and points
 * the domain at it. It then creates the service, marks MainActivity as the top activity and turns
 * notifications on. Each test changes preferences, the top activity or the site data, calls
 * pullMessage or pullWelcome directly, and checks stored rows, posted notifications, started
 * activities and saved preferences.
 */
package zm.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zm.mobile.AppHost;
import zm.mobile.activity.AboutActivity;
import zm.mobile.activity.MainActivity;
import zm.mobile.activity.MessageWindow;
import zm.mobile.base.AndroidApplication;
import zm.mobile.provider.DataProvider;
import zm.mobile.stub.SiteServer;
import zm.mobile.util.SPhelper;
import zm.mobile.util.Utils;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

@RunWith(RobolectricTestRunner.class)
public class ZMobileServiceTest {

	private SiteServer site;
	private ZMobileService service;
	private NotificationManager notifications;

	@Before
	public void start() throws Exception {
		site = SiteServer.start();
		AndroidApplication.getInstance().setDomain("http://" + site.domainName());
		service = Robolectric.buildService(ZMobileService.class).create().get();
		notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The message window pops up only over MainActivity or MessageWindow, so the tests start
		// with MainActivity on top.
		AppHost.topActivity(MainActivity.class);
		SPhelper.putBoolean(service, "notification", true);
	}

	@After
	public void stop() {
		// Stopping also clears the proxy properties, so no later test sends requests to this
		// server's closed port.
		site.stop();
	}

	private int storedMessages() {
		Cursor c = service.getContentResolver().query(DataProvider.URI_MESSAGE, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void pullsStoresNotifiesAndPopsUpMessages() {
		AlarmManager am = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
		// The service schedules two alarms as soon as it is created, before any pull.
		assertEquals(2, shadowOf(am).getScheduledAlarms().size());

		service.pullMessage();
		assertEquals(3, storedMessages());
		assertEquals(3, shadowOf(notifications).size());
		// Each notification uses its message id as the notification id, so id 1001 belongs to the
		// lowest of the three messages.
		assertEquals("新品上市", shadowOf(shadowOf(notifications).getNotification(1001)).getContentTitle());
		Intent window = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(MessageWindow.class.getName(), window.getComponent().getClassName());
		assertEquals(Arrays.asList("1003", "1002", "1001"), window.getStringArrayListExtra("ids"));
		// The highest id is kept as notification_max_id and sent as maxId on the next pull, so the
		// server returns only newer messages.
		assertEquals("1003", SPhelper.getString(service, "notification_max_id", ""));

		// nothing above the highest id is new
		service.pullMessage();
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
	}

	@Test
	public void notificationModesAndSwitch() {
		// With notifications switched off, a pull stores nothing.
		SPhelper.putBoolean(service, "notification", false);
		service.pullMessage();
		assertEquals(0, storedMessages());

		SPhelper.putBoolean(service, "notification", true);
		SPhelper.putInt(service, "notification_mode", ZMobileService.NOTIFICATION_MODE_WINDOW);
		service.pullMessage();
		assertEquals(3, storedMessages());
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(MessageWindow.class.getName(),
				shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());

		// Resetting the highest id to 0 makes the next pull fetch the same three messages again.
		SPhelper.putString(service, "notification_max_id", "0");
		SPhelper.putInt(service, "notification_mode", ZMobileService.NOTIFICATION_MODE_NOTIFICATION);
		service.pullMessage();
		assertEquals(3, shadowOf(notifications).size());
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

		// in this app, the window pops up only over MainActivity or MessageWindow
		SPhelper.putString(service, "notification_max_id", "0");
		SPhelper.putInt(service, "notification_mode", ZMobileService.NOTIFICATION_MODE_NOTIFICATION_WINDOW);
		// With AboutActivity on top, the combined mode must not start the window.
		AppHost.topActivity(AboutActivity.class);
		service.pullMessage();
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
	}

	@Test
	public void messageWithoutIdLeavesMaxIdUnchanged() throws Exception {
		site.stop();
		// This site data has messages without an id, which SiteServer sends last whatever maxId
		// is.
		site = SiteServer.start(new File("src/test/resources/site-noid"));
		AndroidApplication.getInstance().setDomain("http://" + site.domainName());
		service.pullMessage();
		assertEquals(2, storedMessages());
		// A message without an id must not move notification_max_id, and no window opens for these
		// messages.
		assertEquals("0", SPhelper.getString(service, "notification_max_id", "0"));
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
	}

	@Test
	public void pullsWelcomeContentForAboutScreen() {
		// Before any pull, the About screen shows the built-in text from resources.
		AboutActivity builtIn = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(builtIn.getString(R.string.about_content),
				((TextView) builtIn.findViewById(R.id.content_textView)).getText().toString());

		service.pullWelcome();
		// The downloaded image is cached under the MD5 of its full URL, and its absolute path is
		// stored as smallimagepath.
		File small = new File(AndroidApplication.getCacheDirPath(), Utils.md5("http://" + site.domainName() + "/small.png"));
		assertTrue(small.isFile());
		assertEquals(small.getAbsolutePath(), SPhelper.getString(service, "smallimagepath", ""));
		assertTrue(new File(SPhelper.getString(service, "bigimagepath", "")).isFile());

		// A new About screen built after the pull shows the pulled text and a visible icon, and
		// its title stays the About string.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("掌上门户 为您提供最新的资讯与产品信息。",
				((TextView) about.findViewById(R.id.content_textView)).getText().toString());
		assertEquals(View.VISIBLE, about.findViewById(R.id.icon_imageView).getVisibility());
		assertEquals(about.getString(R.string.about), ((TextView) about.findViewById(R.id.title)).getText());
	}
}
