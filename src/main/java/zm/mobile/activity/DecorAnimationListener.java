/*
 * Ends the splash phase of a DecorActivity: when the splash animation finishes, the splash view is
 * removed from layout and the activity's startup step runs.
 */
package zm.mobile.activity;

import android.view.View;
import android.view.animation.Animation;

class DecorAnimationListener implements Animation.AnimationListener {
	final DecorActivity activity;

	DecorAnimationListener(DecorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.splashView.setVisibility(View.GONE);
		activity.onStartup();

	}
}
