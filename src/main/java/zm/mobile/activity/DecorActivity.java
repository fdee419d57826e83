/*
 * Hosts the app's main JSWebView and decides where its links go. initViews takes the web view from
 * the layout or creates one, and attaches a chrome client that reports progress back here and a
 * view client that asks handleUrl whether to take over a link. Progress drives the progress bar
 * and starts the splash fade at 100; goHome sets a flag so history is cleared once the home page
 * finishes loading. Pause, resume and destroy are passed on to the view's plugin manager, and the
 * back key walks web history or sends the task to the background.
 */
package zm.mobile.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import zm.mobile.base.AndroidApplication;
import zm.mobile.framework.core.JSWebChromeClient;
import zm.mobile.framework.core.JSWebChromeClient.onProgressChangedListener;
import zm.mobile.framework.core.JSWebView;
import zm.mobile.framework.core.JSWebViewClient;
import zm.mobile.framework.core.JSWebViewClient.OnshouldOverrideUrlLoadingListener;
import zm.mobile.framework.core.WebKitContext;
import zm.mobile.util.Logger;
import zm.mobile.util.SPhelper;
import zm.mobile.util.Utils;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

public class DecorActivity extends BaseActivity implements
		onProgressChangedListener,
		OnshouldOverrideUrlLoadingListener, WebKitContext {

	private static final String TAG = "DecorActivity";

	/**
	 * Set by goHome and cleared at the next 100% progress, so the home page becomes the first
	 * history entry and back cannot return to earlier pages.
	 */
	private boolean clearHistoryPending;

	private Handler handler = new Handler();
	
	private ProgressBar progressBar;

	private View progressLayout;

	protected JSWebView webView;

	private JSWebViewClient webViewClient;

	/**
	 * Returns true when the link is taken away from the web view: tel: links go to the dialer, and
	 * http links to another host open in External. Anything else returns false, so the web view
	 * loads it itself. A tel: link still returns true when no dialer is found.
	 */
	public static boolean handleUrl(Context context, String url) {
		boolean handled = true;
		Logger.d(TAG, " should url = " + url);
		if (url.startsWith("tel:")) {
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				Logger.e(TAG, "Error dialing " + url + ": " + ex.toString());
			}
		} else {
			String lowerUrl = url.toLowerCase();
			String domain = AndroidApplication.getInstance().getDomain().toLowerCase();
			// http links to another host than the app's domain open in the External activity;
			// before the domain is known, links stay in the app
			if (lowerUrl.startsWith("http://") && !domain.isEmpty()
					&& !TextUtils.equals(Uri.parse(lowerUrl).getAuthority(), Uri.parse(domain).getAuthority())) {
				Intent intent = new Intent(context, External.class);
				intent.setData(Uri.parse(url));
				context.startActivity(intent);
			} else {
				handled = false;
			}
		}
		return handled;
	}

	View splashView;

	/**
	 * This local variable shadows the field, which is why the field is written as this.webView
	 * below.
	 */
	protected void initViews() {
		View webView = findViewById(R.id.webview);
		splashView = findViewById(R.id.splash_ll);
		progressBar = (ProgressBar) findViewById(R.id.main_progressbar);
		progressLayout = findViewById(R.id.progressbar_ll);

		if (webView == null) {
			this.webView = new JSWebView(this);
			// This is the setContentView(View) overload, not the overridden int version, so no
			// splash image or delayed runnable is set up on this path.
			setContentView(this.webView);
		} else {
			this.webView = (JSWebView) webView;
		}
		JSWebChromeClient chromeClient = new JSWebChromeClient(this.webView);
		chromeClient.setProgressChangedListener(this);
		this.webView.setWebChromeClient(chromeClient);

		webViewClient = new JSWebViewClient(this.webView);
		webViewClient.setListener(this);
		this.webView.setWebViewClient(webViewClient);
	}

	/**
	 * Builds the views on demand, so a URL can be loaded before initViews has been called.
	 */
	public void loadPage(String url) {
		if (webView == null) {
			initViews();
		}
		webView.loadUrl(url);
	}

	protected void onStartup() {

	}

	@Override
	public void goHome() {
		webView.loadUrl(getApplicationInstance().getDomain());
		clearHistoryPending = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// The field is set to null afterwards, and the lifecycle and back-key methods check
			// for that.
			webView.pluginManager.onDestory();
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so this activity is never finished by back, only moved
		// behind other apps.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				moveTaskToBack(false); // 退出到桌面
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(webView != null) {
			webView.pluginManager.onPause();
		}
	}

	

	@Override
	public void onProgressChanged(int newProgress) {
		// The splash starts fading only on a full load while it is still visible.
		if (splashView != null && newProgress == 100
				&& splashView.getVisibility() == View.VISIBLE) {
			Animation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(500);
			anim.setAnimationListener(new DecorAnimationListener(this));
			splashView.startAnimation(anim);
		}
		if (progressBar != null) {
			progressBar.setProgress(newProgress);
		}
		if (newProgress == 100) {
			if (progressBar != null) {
				// The bar is reset to 0 so the next load starts from empty.
				progressBar.setProgress(0);
			}
			if (progressLayout != null) {
				progressLayout.setVisibility(View.GONE);
			}
			if (clearHistoryPending) {
				webView.clearHistory();
				clearHistoryPending = false;
			}
		} else if (progressLayout != null) {
			progressLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(webView != null) {
			webView.pluginManager.onResume();
		}
	}

	@Override
	public boolean onShouldOverrideUrlLoading(WebView view, String url) {
		return handleUrl(this, url);
	}

	@Override
	public void reload() {
		// Loads the URL that the view client last recorded, instead of calling WebView.reload.
		String url = webViewClient.getCurrentUrl();
		webView.loadUrl(url);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		ImageView barImageView = (ImageView) findViewById(R.id.welcome_image);
		// A stored image that cannot be decoded is deleted, the same way AboutActivity handles its
		// icon.
		String barPath = SPhelper.getString(this, "bigimagepath", "");
		if(!TextUtils.isEmpty(barPath)) {
			Drawable drawable = Drawable.createFromPath(barPath);
			if(drawable != null) {
				barImageView.setImageDrawable(drawable);
			} else {
				Utils.deleteFile(barPath);
			}
		}
		// DecorProgressRunnable runs 2 seconds after every call to this method.
		handler.postDelayed(new DecorProgressRunnable(this), 2000);
	}

}
