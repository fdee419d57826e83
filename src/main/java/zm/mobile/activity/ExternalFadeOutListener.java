/*
 * Finishes the fade of the External activity's loading panel: when the alpha animation ends, the
 * panel is removed from layout and the loading-point animation is stopped if it is still running.
 */
package zm.mobile.activity;

import android.view.View;
import android.view.animation.Animation;

class ExternalFadeOutListener implements Animation.AnimationListener {
	final ExternalChromeClient chromeClient;

	ExternalFadeOutListener(ExternalChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		chromeClient.activity.loadingPanel.setVisibility(View.GONE);

		if (chromeClient.activity.loadingAnimation != null && chromeClient.activity.loadingAnimation.isRunning()) {
			chromeClient.activity.loadingAnimation.stop();
		}
	}
}
