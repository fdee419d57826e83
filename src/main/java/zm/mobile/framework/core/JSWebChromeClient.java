/*
 * Forwards page-load progress, 0 to 100, to one optional listener; with none set, progress is
 * ignored.
 */
package zm.mobile.framework.core;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class JSWebChromeClient extends WebChromeClient {

	public interface onProgressChangedListener {
		void onProgressChanged(int newProgress);
	}

	/**
	 * Only one listener; setting another replaces it.
	 */
	private onProgressChangedListener listener;

	public JSWebChromeClient(JSWebView webView) {
	}

	public void setProgressChangedListener(onProgressChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (listener != null) {
			listener.onProgressChanged(newProgress);
		}
	}
}
