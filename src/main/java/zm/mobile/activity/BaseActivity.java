/*
 * Base for the app's activities: each instance registers with the application object in onCreate
 * and unregisters in onDestroy, and shared exit and version dialogs are available to it.
 * checkUpdate starts a VersionCheckTask against the application's domain, and onDestroy cancels
 * that task so it does not run on after the activity is gone. The two version dialogs are
 * package-private and are not called from this class.
 */
package zm.mobile.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import zm.mobile.base.AndroidApplication;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * This is set in onCreate, so getApplicationInstance returns null before then.
	 */
	AndroidApplication application;

	/**
	 * Holds only the task from the latest checkUpdate call; that is the one onDestroy cancels.
	 */
	private VersionCheckTask updateTask;

	void showNoUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.update_the_version);
		builder.setMessage(R.string.you_currently_use_the_latest_version);
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.close, null);
		builder.show();
	}

	/**
	 * The version is formatted into the latest_version string, and the positive button hands this
	 * activity to DownloadClickListener.
	 */
	void showUpdateDialog(String version) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.update_the_version);
		builder.setMessage(getString(R.string.latest_version, version));
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.immediate_updating,
				new DownloadClickListener(this));
		builder.setNegativeButton(R.string.later, null);
		builder.show();
	}

	public static int getLauncherIcon() {
		return R.drawable.ic_launcher;
	}

	/**
	 * preHome is passed through to ExitClickListener; the dialog cannot be cancelled, so the user
	 * has to press one of the buttons.
	 */
	public void showExitDialog(boolean preHome) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.confirm_exit);
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.ok, new ExitClickListener(this, preHome));
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}

	public AndroidApplication getApplicationInstance() {
		return application;
	}

	public void checkUpdate() {
		updateTask = new VersionCheckTask(this);
		updateTask.execute(((AndroidApplication) getApplication()).getDomain()
				.concat("/clientFront.do?method=getLastVersions"));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (AndroidApplication) getApplication();
		// Paired with removeActivity in onDestroy.
		application.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.removeActivity(this);
		if (updateTask != null) {
			updateTask.cancel(true);
			updateTask = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
