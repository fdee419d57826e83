/*
 * Intercepts link clicks in the MessageDetail WebView so that no url loads inside that view.
 */
package zm.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MessageDetailWebClient extends WebViewClient {
	final MessageDetail activity;

	MessageDetailWebClient(MessageDetail activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// urls not handled by the activity itself are opened in MainActivity
		if (!DecorActivity.handleUrl(activity, url)) {
			// The url travels as intent data with show_panel set. CLEAR_TOP finishes activities
			// above an existing MainActivity in the task.
			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			Uri uri = Uri.parse(url);
			mainIntent.setData(uri);
			mainIntent.setClass(activity, MainActivity.class);
			mainIntent.putExtra("show_panel", true);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(mainIntent);
		}

		// Returning true in every case keeps the WebView from navigating by itself.
		return true;
	}
}
