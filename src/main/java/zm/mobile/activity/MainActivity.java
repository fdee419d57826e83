/*
 * Entry screen built on DecorActivity. On the first resume it loads a URL from the launching
 * intent, either a stored message's url or the data URI; if there is none, it starts a
 * DomainFetchTask against a fixed service with this build's website code. onDomainReady loads the
 * application's domain and then runs the one-time install report check; it and setDomain are
 * package-private and are not called here. onStartup starts a silent version check when update
 * notifications are enabled, and the loading panel decides which delayed runnable each resume
 * schedules.
 */
package zm.mobile.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import zm.mobile.provider.DataProvider;
import zm.mobile.util.Logger;
import zm.mobile.util.SPhelper;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

public class MainActivity extends DecorActivity {

	private DomainFetchTask loadTask;
	
	private VersionCheckTask silentUpdateTask;
	
	private Handler handler = new Handler();
	
	private boolean firstResume;
	
	View loadingPanel;

	/**
	 * An id of -1 means there is none. The result is "" when the intent has neither an id nor
	 * data, or when no message row matches, and callers treat an empty result as having no target.
	 */
	private String getUrlFromIntent(Intent intent) {
		int id = intent.getIntExtra("id", -1);
		if (id != -1) {
			// Look up the url of the stored message with this id
			Uri uri = Uri.withAppendedPath(DataProvider.URI_MESSAGE, id + "");
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String url = cursor.getString(cursor.getColumnIndex("url"));
					// The cursor is closed on both the found and the not-found paths.
					cursor.close();
					return url;
				}
				cursor.close();
			}
		} else if (intent.getData() != null) {
			return intent.getData().toString();
		}
		return "";
	}
	
	final void postLoad() {
		handler.postDelayed(new MainLoadingPointRunnable(this), 500);
	}
	
	void setDomain(String domain) {
		getApplicationInstance().setDomain(domain);
	}

	void onDomainReady() {
		loadPage(getApplicationInstance().getDomain());
		reportInstallStatistics();
	}

	final void reportInstallStatistics() {
		// The key must match, spelling included, wherever the flag is written; while it stays
		// false, every call starts a new report task.
		boolean reported = SPhelper.getBoolean(this, "intall_statistics", false);
		if(!reported) {
			new InstallStatisticsTask(this).execute();
		}
	}
	
	@Override
	protected void onStartup() {
		boolean updateNotification = SPhelper.getBoolean(this, "update_soft_notification", false);
		if(updateNotification) {
			silentUpdateTask = new VersionCheckTask(this);
			silentUpdateTask.setSilent(true);
			// Same URL shape as checkUpdate, but the task is marked silent.
			silentUpdateTask.execute(getApplicationInstance().getDomain()
					.concat("/clientFront.do?method=getLastVersions"));
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long begin = System.currentTimeMillis();
		setContentView(R.layout.activity_main);
		loadingPanel = findViewById(R.id.loading_panel);
		// true only from onCreate until the first onPause, so the target page loads on the first
		// resume and not when returning from the menu screens.
		firstResume =  true;
		Logger.d("DecorActivity", " init time = " + (System.currentTimeMillis() - begin));
		Intent intent = getIntent();
		// The panel starts visible when the intent names a target or asks for it with show_panel.
		if(intent.getIntExtra("id", -1) != -1 || intent.getData() != null 
				|| intent.getBooleanExtra("show_panel", false)) {
			loadingPanel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if(silentUpdateTask != null) {
			silentUpdateTask.cancel(true);
			silentUpdateTask = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		String url = getUrlFromIntent(intent);
		if (!TextUtils.isEmpty(url)) {
			loadPage(url);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.message:
			startActivity(new Intent(this, MessageCenter.class));
			break;
		case R.id.setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.upate:
			checkUpdate();
			break;
		case R.id.exit:
			showExitDialog(false);
			break;
		default:
			break;
		}
		// Handled items still fall through to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		firstResume = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(firstResume) {
			String url = getUrlFromIntent(getIntent());
			if (TextUtils.isEmpty(url)) {
				loadTask = new DomainFetchTask(this);
				// The website code string resource is appended as the last query value.
				loadTask.execute("http://zmobile.example/maint/mobile.do?method=getDomainNameByWebsiteCode&websiteCode="
						.concat(getString(R.string.websiteCode)));
			} else {
				loadPage(url);
			}
		}
		// A visible panel schedules the 500 ms loading runnable; otherwise MainShowPanelRunnable
		// runs after 5.5 seconds.
		if(loadingPanel.getVisibility() == View.VISIBLE) {
			postLoad();
		} else {
			handler.postDelayed(new MainShowPanelRunnable(this), 5500);
		}
		 
	}

}
