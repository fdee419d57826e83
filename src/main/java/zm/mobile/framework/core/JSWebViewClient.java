/*
 * Hands URL-loading decisions to an optional listener and loads a configured error page when a
 * load fails.
 */
package zm.mobile.framework.core;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JSWebViewClient extends WebViewClient {

	public interface OnshouldOverrideUrlLoadingListener {
		boolean onShouldOverrideUrlLoading(WebView view, String url);
	}

	private final JSWebView webView;

	private OnshouldOverrideUrlLoadingListener listener;

	private String errorPage;

	public JSWebViewClient(JSWebView webView) {
		this.webView = webView;
	}

	public void setListener(OnshouldOverrideUrlLoadingListener listener) {
		this.listener = listener;
	}

	public void setErrorPage(String errorPage) {
		this.errorPage = errorPage;
	}

	/**
	 * 当前加载的页面地址
	 */
	public String getCurrentUrl() {
		return webView.getUrl();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Without a listener this returns false and the WebView loads the URL itself.
		return listener != null && listener.onShouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// With no errorPage set, nothing is done here.
		if (errorPage != null) {
			view.loadUrl(errorPage);
		}
	}
}
