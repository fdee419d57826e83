/*
 * Starts the frame animation on the External activity's loading_point view and keeps it in
 * loadingAnimation, so ExternalFadeOutListener can stop it later.
 */
package zm.mobile.activity;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import zm.mobile.zts_zm_zh_cn_2013112700371.R;

class LoadingPointRunnable implements Runnable {

	final External activity;

	LoadingPointRunnable(External activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		View pv = activity.findViewById(R.id.loading_point);
		activity.loadingAnimation = (AnimationDrawable) pv.getBackground();
		activity.loadingAnimation.start();
	}
}
