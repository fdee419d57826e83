/*
 * Dialog button handler that starts a DownloadApkTask for the application's current domain with
 * "/zmobile.apk" appended; an empty domain leaves just that path.
 */
package zm.mobile.activity;

import android.content.DialogInterface;

class DownloadClickListener implements DialogInterface.OnClickListener {
	final BaseActivity activity;

	DownloadClickListener(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new DownloadApkTask(activity).execute(activity.getApplicationInstance().getDomain()
				.concat("/zmobile.apk"));
	}
}
