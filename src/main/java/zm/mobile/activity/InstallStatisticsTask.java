/*
 * Reports one client install to the server in the background by posting to the install-count
 * endpoint on the application's current domain.
 */
package zm.mobile.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import zm.mobile.util.Logger;
import zm.mobile.util.NetUtil;
import zm.mobile.util.SPhelper;

class InstallStatisticsTask extends AsyncTask<Void, Void, Void> {
	final MainActivity activity;

	InstallStatisticsTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return reportInstall(params);
	}

	protected Void reportInstall(Void... params) {
		String domain = activity.getApplicationInstance().getDomain();
		String url = domain.concat("/notice.do?method=updateClientInstalledCount");
		String result = NetUtil.post(null, url);
		Logger.d("MainActivity", " intalled  reslult = " + result);

		if (!TextUtils.isEmpty(result)) {
			// Only an exact "success" reply sets the intall_statistics flag; any other reply or a
			// failed post leaves it unset.
			if ("success".equals(result)) {
				SPhelper.putBoolean(activity.getApplicationContext(), "intall_statistics", true);
			}
		}

		return null;
	}

}
