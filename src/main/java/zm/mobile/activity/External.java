/*
 * Shows a page outside the app's domain in its own web view, using the title-bar layout but no
 * custom window title. The URL comes from the launching intent's data, as DecorActivity.handleUrl
 * supplies it. JavaScript and plugins are enabled, and load errors are sent to a bundled error
 * page through JSWebViewClient. onResume schedules a LoadingPointRunnable after 500 ms, and
 * destroying this activity ends the whole process.
 */
package zm.mobile.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import zm.mobile.framework.core.JSWebView;
import zm.mobile.framework.core.JSWebViewClient;
import zm.mobile.framework.core.WebKitContext;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

public class External extends BaseTitleActivity implements WebKitContext {

	private Handler handler = new Handler();

	private JSWebViewClient webViewClient;

	private JSWebView webView;

	View progressLayout;

	ProgressBar progressBar;

	View loadingPanel;

	AnimationDrawable loadingAnimation;

	private void initViews() {
		webView = (JSWebView) findViewById(R.id.webview);
		progressBar = (ProgressBar) findViewById(R.id.main_progressbar);
		progressLayout = findViewById(R.id.progressbar_ll);
		loadingPanel = findViewById(R.id.loading_panel);
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// A scale of 0 leaves the initial zoom to the WebView's own default.
		webView.setInitialScale(0);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setPluginState(WebSettings.PluginState.ON);
		webView.setWebChromeClient(new ExternalChromeClient(this));

		webViewClient = new JSWebViewClient(webView);
		webViewClient.setErrorPage("file:///android_asset/error_external.html");
		webView.setWebViewClient(webViewClient);
	}

	@Override
	public void goHome() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// false means no custom title feature is requested, so the title and button views must
		// come from the external layout.
		setContentViewWithTitleBar(R.layout.external, false);
		initViews();
		loadingPanel.setVisibility(View.VISIBLE);
		// The intent must carry a data URI; without one, getData returns null and this line
		// throws.
		String url = getIntent().getData().toString();
		webView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the process, so every other activity of the app closes as well.
		System.exit(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through web history first; when none is left, the default handling finishes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(new LoadingPointRunnable(this), 500);
	}

	@Override
	public boolean onShouldOverrideUrlLoading(WebView view, String url) {
		// Never intercepts a URL, unlike DecorActivity.handleUrl.
		return false;
	}

	@Override
	public void reload() {
		String url = webViewClient.getCurrentUrl();
		webView.loadUrl(url);
	}
}
