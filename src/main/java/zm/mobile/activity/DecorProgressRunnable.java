/*
 * Runnable that makes the DecorActivity's progressBar1 view visible whenever it runs, for example
 * when posted to the UI thread.
 */
package zm.mobile.activity;

import android.view.View;

import zm.mobile.zts_zm_zh_cn_2013112700371.R;

class DecorProgressRunnable implements Runnable {
	final DecorActivity activity;

	DecorProgressRunnable(DecorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
	}
}
