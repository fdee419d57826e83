/*
 * Tests for the message screens, the message provider and the settings screen. They run against
 * two rows that store() seeds into the provider before each test. Each test then drives one screen
 * through Robolectric and checks what it shows, which activity it starts next and what it writes
 * back to the provider or preferences. Some screens load rows off the main thread, so those checks
 * wait with AppHost.waitFor or idle the main looper before asserting.
 */
package zm.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import zm.mobile.AppHost;
import zm.mobile.provider.DataProvider;
import zm.mobile.service.ZMobileService;
import zm.mobile.util.SPhelper;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private ContentResolver resolver;

	/**
	 * Seeds row 1 of type NEWS and row 2 of type CUSTOMER, both unread, so the screens under test
	 * have one row of each type.
	 */
	@Before
	public void store() {
		resolver = AppHost.app().getContentResolver();
		insert(1, "News", "NEWS", "<p>one</p>");
		insert(2, "Notice", "CUSTOMER", "<p>two</p>");
	}

	private void insert(int id, String title, String type, String message) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("title", title);
		values.put("summary", title + " summary");
		values.put("message", message);
		values.put("type", type);
		values.put("read", 0);
		// Gives row 2 a later time than row 1 (2000 against 1000), and the tests expect row 2 to
		// be listed first.
		values.put("_when", id * 1000L);
		resolver.insert(DataProvider.URI_MESSAGE, values);
	}

	private int count(Uri uri) {
		Cursor c = resolver.query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/**
	 * Expects the row to exist; if it doesn't, moveToFirst fails and getInt throws.
	 */
	private int read(int id) {
		Cursor c = resolver.query(DataProvider.URI_MESSAGE, new String[] { "read" }, "_id = ?",
				new String[] { "" + id }, null);
		c.moveToFirst();
		int r = c.getInt(0);
		c.close();
		return r;
	}

	@Test
	public void providerListsReadsInsertsAndDeletes() {
		// Inserting under an existing _id must not add a row, since the count that follows stays
		// at 2.
		insert(2, "Notice again", "CUSTOMER", "<p>two</p>");
		assertEquals(2, count(DataProvider.URI_MESSAGE));
		Uri one = Uri.withAppendedPath(DataProvider.URI_MESSAGE, "2");
		assertEquals(1, count(one));
		// Row 2 was inserted unread, so reading 1 here means querying its single-row URI marked it
		// read, while row 1 was only listed.
		assertEquals(1, read(2));
		assertEquals(0, read(1));
		// The ids to delete come as one comma-separated string in the selection args, with no
		// selection clause.
		resolver.delete(DataProvider.URI_MESSAGE, null, new String[] { "1, 2" });
		assertEquals(0, count(DataProvider.URI_MESSAGE));
		try {
			resolver.query(Uri.parse("content://" + DataProvider.AUTHORITIES + "/other"), null, null, null, null);
			throw new AssertionError("unknown uri accepted");
		} catch (IllegalArgumentException expected) {
			// refused
		}
	}

	@Test
	public void messageCenterOpensAndDeletesSelected() throws Exception {
		MessageCenter center = Robolectric.buildActivity(MessageCenter.class).setup().get();
		ListView list = center.listView;
		// The list fills asynchronously, so the test waits for both rows before building item
		// views.
		AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
		shadowOf(list).populateItems();
		assertEquals("Notice", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

		// Row 2 is of type CUSTOMER and opens MessageDetail; row 1 is of type NEWS and opens
		// MainActivity instead.
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(center).getNextStartedActivity();
		assertEquals(MessageDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("id", -1));
		shadowOf(list).performItemClick(1);
		assertEquals(MainActivity.class.getName(),
				shadowOf(center).getNextStartedActivity().getComponent().getClassName());

		// A long press on the first row enters selection mode, so the next click adds row 1 to the
		// selection rather than opening it, and the title shows a count of 2.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 2);
		shadowOf(list).performItemClick(1);
		assertEquals(center.getString(R.string.selected, 2), ((TextView) center.findViewById(R.id.title)).getText());
		center.findViewById(R.id.title_right_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion finishes asynchronously; the check ends once both rows are gone and the title
		// is back to the message-center text.
		AppHost.waitFor(() -> count(DataProvider.URI_MESSAGE) == 0
				&& center.getString(R.string.message_center).equals(
						((TextView) center.findViewById(R.id.title)).getText().toString()));
	}

	@Test
	public void messageWindowPagesThroughIds() {
		Intent intent = new Intent(AppHost.app(), MessageWindow.class)
				.putStringArrayListExtra("ids", new ArrayList<String>(Arrays.asList("2", "1")));
		MessageWindow window = Robolectric.buildActivity(MessageWindow.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TextView page = (TextView) window.findViewById(R.id.page);
		assertEquals("1/2", page.getText().toString());
		window.viewPager.setCurrentItem(1);
		assertEquals("2/2", page.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		// The fragment is found by the tag FragmentPagerAdapter gives page 1 of the pager; the
		// looper idle above lets that page be built first.
		android.view.View second = window.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView();
		assertEquals("News", ((TextView) second.findViewById(R.id.title)).getText().toString());
		window.findViewById(R.id.open).performClick();
		Intent open = shadowOf(window).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("id", -1));
		assertTrue(window.isFinishing());
	}

	@Test
	public void messageDetailShowsRefreshesAndHandlesLinks() {
		Intent intent = new Intent(AppHost.app(), MessageDetail.class).putExtra("id", 2);
		MessageDetail detail = Robolectric.buildActivity(MessageDetail.class, intent).setup().get();
		WebView view = (WebView) detail.findViewById(R.id.webview);
		assertEquals("<p>two</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
		assertEquals("Notice", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals(1, read(2));

		// Rewrites row 2 while the screen is open; after the looper runs, the WebView must show
		// the new HTML.
		insert(2, "Notice", "CUSTOMER", "<p>changed</p>");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("<p>changed</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);

		// A link followed inside the page goes to MainActivity with show_panel set.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://zmobile.example/x.html");
		Intent main = shadowOf(detail).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("show_panel", false));
	}

	@Test
	public void settingsAreKeptWhereServiceReadsThem() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The combined notification-and-window mode is checked by default.
		assertTrue(((RadioButton) setting.findViewById(R.id.mode_notification_window)).isChecked());
		((CheckBox) setting.findViewById(R.id.notification)).performClick();
		((CheckBox) setting.findViewById(R.id.update_soft_notification)).performClick();
		((RadioButton) setting.findViewById(R.id.mode_window)).performClick();
		// The checks read the keys that ZMobileService reads, so a click must change what the
		// service will do.
		assertTrue(SPhelper.getBoolean(setting, "notification", false));
		assertTrue(SPhelper.getBoolean(setting, "update_soft_notification", false));
		assertEquals(ZMobileService.NOTIFICATION_MODE_WINDOW, SPhelper.getInt(setting, "notification_mode", 0));
	}
}
