/*
 * Dialog button handler that asks the application to finish every activity it tracks, first going
 * to the home screen when preHome is true.
 */
package zm.mobile.activity;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;
	final boolean preHome;

	ExitClickListener(BaseActivity activity, boolean preHome) {
		this.activity = activity;
		this.preHome = preHome;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.getApplicationInstance().exitApplication(preHome);
	}
}
