/*
 * Tracks page load progress for the External activity's WebView. Each report updates the progress
 * bar and shows its layout. At 100 the bar resets and hides, and a visible loading panel fades out
 * over 500 ms, with ExternalFadeOutListener hiding it at the end.
 */
package zm.mobile.activity;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ExternalChromeClient extends WebChromeClient {
	final External activity;

	ExternalChromeClient(External activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {

		if (newProgress == 100) {
			if (activity.loadingPanel.getVisibility() == View.VISIBLE) {
				AlphaAnimation tween = new AlphaAnimation(1.0f, 0.0f);
				tween.setDuration(500);
				tween.setAnimationListener(new ExternalFadeOutListener(this));
				activity.loadingPanel.startAnimation(tween);
			}
		}

		if (activity.progressBar != null) {
			activity.progressBar.setProgress(newProgress);
		}
		if (newProgress == 100) {
			activity.progressBar.setProgress(0);
			activity.progressLayout.setVisibility(View.GONE);
		} else {
			activity.progressLayout.setVisibility(View.VISIBLE);
		}
	}
}
