package zm.mobile.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import zm.mobile.service.ZMobileService;
import zm.mobile.util.Logger;
import zm.mobile.util.NetUtil;
import zm.mobile.util.SPhelper;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

class DomainFetchTask extends AsyncTask<Object, Void, String> {
	final MainActivity activity;

	DomainFetchTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(Object... params) {
		return fetchDomain(params);
	}

	@Override
	protected void onPostExecute(String result) {
		applyDomain(result);
	}

	protected String fetchDomain(Object... params) {
		String url = (String) params[0];
		String domain = null;

		// A null or empty reply, bad JSON, or JSON without domainName all leave domain null, which
		// later selects the stored value.
		String result = NetUtil.post(null, url);
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject data = new JSONObject(result);
				domain = data.getString("domainName");
			} catch (JSONException e) {
				Logger.e("MainActivity", e);
			}
		}

		return domain;
	}

	protected void applyDomain(String result) {
		if (isCancelled()) {
			return;
		}

		// fall back to the last stored domain when none was fetched
		String domain = null;
		if (TextUtils.isEmpty(result)) {
			domain = SPhelper.getString(activity.getApplicationContext(), "domain", "");
		} else {
			domain = "http://".concat(result);
			SPhelper.putString(activity.getApplicationContext(), "domain", domain);
		}

		// Empty only when nothing was fetched and nothing was stored before; startup stops here
		// with a toast.
		if (TextUtils.isEmpty(domain)) {
			Toast.makeText(activity.getApplicationContext(), R.string.unable_to_get_the_domain, Toast.LENGTH_SHORT).show();

			return;
		}

		activity.setDomain(domain);
		Intent intent = new Intent(activity, ZMobileService.class);
		intent.putExtra("domain_init", true);
		activity.startService(intent);

		activity.onDomainReady();

	}
}
