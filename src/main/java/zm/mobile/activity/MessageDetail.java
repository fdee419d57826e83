/*
 * Shows one message, chosen by the "id" extra, as HTML in a WebView. A content observer on the
 * whole message URI requeries the cursor on any message change, and the requery notifies the
 * DataSetObserver registered on that cursor.
 */
package zm.mobile.activity;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import zm.mobile.provider.DataProvider;
import zm.mobile.provider.Message;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

/**
 * 显示一条消息，消息变化时刷新
 */
public class MessageDetail extends BaseTitleActivity {

	private WebView webView;

	private Cursor cursor;

	/**
	 * new Handler() binds to the looper of the thread building the activity, so onChange runs on
	 * the main thread.
	 */
	private final ContentObserver contentObserver = new ContentObserver(new Handler()) {
		@SuppressWarnings("deprecation")
		@Override
		public void onChange(boolean selfChange) {
			cursor.requery();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new MessageDetailWebClient(this));
		// A missing extra gives -1, so the URI ends in -1.
		Uri uri = Uri.withAppendedPath(DataProvider.URI_MESSAGE, getIntent().getIntExtra("id", -1) + "");
		cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.registerDataSetObserver(new MessageDetailObserver(this));
		getContentResolver().registerContentObserver(DataProvider.URI_MESSAGE, true, contentObserver);
		refresh();
	}

	void refresh() {
		// When moveToFirst fails the row is absent and the screen keeps what it last showed.
		if (cursor.moveToFirst()) {
			setTitle(cursor.getString(cursor.getColumnIndex(Message.MessageColumns.TITLE)));
			webView.loadDataWithBaseURL(null,
					cursor.getString(cursor.getColumnIndex(Message.MessageColumns.MESSAGE)),
					"text/html", "utf-8", null);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering first keeps a late notification from requerying a closed cursor.
		getContentResolver().unregisterContentObserver(contentObserver);
		cursor.close();
	}
}
