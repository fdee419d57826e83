/*
 * Starts the frame animation drawn as the background of MainActivity's loading_point image; the
 * drawable is not kept, so nothing here can stop it later.
 */
package zm.mobile.activity;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import zm.mobile.zts_zm_zh_cn_2013112700371.R;

class MainLoadingPointRunnable implements Runnable {
	final MainActivity activity;

	MainLoadingPointRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		ImageView iv = (ImageView) activity.findViewById(R.id.loading_point);
		AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
		ad.start();
	}
}
