/*
 * Shows MainActivity's loading panel first and then runs the activity's postLoad step.
 */
package zm.mobile.activity;

import android.view.View;

class MainShowPanelRunnable implements Runnable {
	final MainActivity activity;

	MainShowPanelRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.loadingPanel.setVisibility(View.VISIBLE);
		activity.postLoad();
	}
}
