/*
 * onShouldOverrideUrlLoading mirrors WebViewClient's method and its boolean result.
 */
package zm.mobile.framework.core;

import android.webkit.WebView;

/**
 * 承载JSWebView的界面，WebKit插件通过它加载地址、回主页和重载
 */
public interface WebKitContext {

	void goHome();

	void reload();

	boolean onShouldOverrideUrlLoading(WebView view, String url);
}
