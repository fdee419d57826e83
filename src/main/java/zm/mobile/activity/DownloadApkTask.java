/*
 * Downloads an APK from a url into the app cache and then asks the system to install it.
 * onPreExecute shows a non-cancelable horizontal progress dialog. download streams the response
 * body into a cache file while advancing the dialog. installApk launches a package-archive
 * ACTION_VIEW intent, or shows a download error toast when no file was produced.
 */
package zm.mobile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zm.mobile.base.AndroidApplication;
import zm.mobile.util.Logger;
import zm.mobile.util.StreamUtil;
import zm.mobile.util.Utils;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

public class DownloadApkTask extends AsyncTask<String, Integer, File> {

	private ProgressDialog progressDialog;

	final BaseActivity activity;

	public DownloadApkTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {

		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setTitle(R.string.prompt);
		progressDialog.setMessage(activity.getString(R.string.download_in));
		// Max stays 0 until download learns the response length.
		progressDialog.setMax(0);
		progressDialog.show();
	}

	@Override
	protected File doInBackground(String... params) {
		return download(params);
	}

	@Override
	protected void onPostExecute(File result) {
		installApk(result);
	}

	protected File download(String... params) {
		String apkUrl = params[0];
		InputStream is = null;
		OutputStream os = null;
		try {
			URL url = new URL(apkUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(8 * 1000);
			conn.setReadTimeout(8 * 1000);
			String cachePath = AndroidApplication.getCacheDirPath();

			File apkFile = null;
			int responseCode = conn.getResponseCode();
			// Any status other than 200 skips writing and returns a null file, which installApk
			// reports as a download error.
			if (HttpURLConnection.HTTP_OK == responseCode) {
				// the cached file is named after the md5 of the download url
				apkFile = new File(cachePath, Utils.md5(params[0]));
				os = new BufferedOutputStream(new FileOutputStream(apkFile), 8192);
				InputStream connStream = conn.getInputStream();
				progressDialog.setMax(conn.getContentLength());
				is = new BufferedInputStream(connStream, 8192);
				// Reads up to 80 KB per call, writes each chunk and advances the bar by its byte
				// count; a 200 KB body therefore takes at least three reads.
				byte[] buf = new byte[8192 * 10];
				int len;
				while ((len = is.read(buf)) != -1) {
					os.write(buf, 0, len);
					progressDialog.incrementProgressBy(len);
				}
				os.flush();
			}
			return apkFile;
		} catch (Exception e) {
			// Any url or I/O error is logged here, and the method returns null.
			Logger.e("BaseActivity", e);
		} finally {
			// Runs on success and failure alike, so the streams are released and the dialog is
			// closed before onPostExecute.
			StreamUtil.release(is, os);
			progressDialog.dismiss();
		}

		return null;
	}

	protected void installApk(File apkFile) {
		if (apkFile != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()), "application/vnd.android.package-archive");
			activity.startActivity(intent);
		} else {
			Toast.makeText(activity.getApplicationContext(), R.string.down_error, Toast.LENGTH_SHORT).show();
		}
	}

}
