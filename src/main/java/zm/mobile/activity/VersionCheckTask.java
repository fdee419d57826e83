/*
 * Checks the server for a newer app version. Unless setSilent(true) was called, a progress dialog
 * shows during the post. The reply is compared with the installed versionName: a difference opens
 * the update dialog, and a match shows the no-update dialog only when not silent.
 */
package zm.mobile.activity;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import zm.mobile.util.Logger;
import zm.mobile.util.NetUtil;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

public class VersionCheckTask extends AsyncTask<String, Void, String> {

	private boolean silent;

	private ProgressDialog progressDialog;

	final BaseActivity activity;

	public VersionCheckTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// silent is read here, so setSilent must be called before execute to take effect.
		if (!silent) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setCancelable(false);
			progressDialog.setTitle(R.string.prompt);
			progressDialog.setMessage(activity.getString(R.string.test_version));
			progressDialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return fetchVersion(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onVersionResult(result);
	}

	protected String fetchVersion(String... params) {
		String url = params[0];
		return NetUtil.post(null, url);
	}

	protected void onVersionResult(String result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (isCancelled() || TextUtils.isEmpty(result)) {
			// Only a null reply earns a failure toast; an empty reply or a cancelled task returns
			// quietly.
			if (result == null && !silent) {
				Toast.makeText(activity, R.string.failure_detection_version, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		try {
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			// the server answers with the version name prefixed by "V"
			if (!("V".concat(packageInfo.versionName).equals(result))) {
				// Any mismatch, older or newer, counts as an update: for versionName 1.2, a reply
				// of V1.3 or V1.1 both open the update dialog.
				activity.showUpdateDialog(result);
			} else {
				if (!silent) {
					activity.showNoUpdateDialog();
				}
			}
		} catch (Exception e) {
			Logger.e("BaseActivity", e);
		}
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

}
