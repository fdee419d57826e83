/*
 * Runs a background service that periodically polls a server for notification messages and welcome
 * content. onCreate registers an inner broadcast receiver for two private actions and schedules
 * repeating alarms that fire those actions. Each broadcast runs pullMessage or pullWelcome on an
 * AsyncTask, and onStartCommand can also run pullWelcome at once. pullMessage stores messages
 * through the content provider, posts system notifications and may open MessageWindow according to
 * a stored mode, then saves a cursor id for the next poll. pullWelcome saves the welcome text and
 * caches two images, recording their paths in shared preferences; onDestroy unregisters the
 * receiver and cancels both alarms.
 */
package zm.mobile.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zm.mobile.activity.BaseActivity;
import zm.mobile.activity.MainActivity;
import zm.mobile.activity.MessageDetail;
import zm.mobile.activity.MessageWindow;
import zm.mobile.base.AndroidApplication;
import zm.mobile.provider.DataProvider;
import zm.mobile.util.Logger;
import zm.mobile.util.NetUtil;
import zm.mobile.util.SPhelper;
import zm.mobile.util.StreamUtil;
import zm.mobile.util.Utils;

public class ZMobileService extends Service {
	/**
	 * Forwards the alarm broadcasts to the owning service; the network work is moved onto an
	 * AsyncTask because onReceive runs on the main thread.
	 */
	class NotificationRecevier extends BroadcastReceiver {

		private final ZMobileService service;

		NotificationRecevier(ZMobileService service) {
			this.service = service;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			Logger.d(TAG, "action = " + intent.getAction());
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Only the two actions added to the filter in onCreate reach this receiver;
					// any other action would do nothing.
					if (intent.getAction().equals(ACTION_PULL_MESSAGE)) {
						service.pullMessage();
					} else if (intent.getAction().equals(ACTION_PULL_WELCOME)) {
						service.pullWelcome();
					}
					return null;
				}
			}.execute();
		}
	}

	private static final String TAG = "ZMobileService";

	/**
	 * Boolean extra read by onStartCommand; when true the welcome data is fetched immediately
	 * instead of waiting for the first alarm.
	 */
	public static final String EXTRA_DOMAIN_INIT = "domain_init";

	// 通知栏通知和窗口提示
	public static final int NOTIFICATION_MODE_NOTIFICATION_WINDOW = 1;
	// 只是通知栏通知
	public static final int NOTIFICATION_MODE_NOTIFICATION = 2;
	// 只是窗口提示
	public static final int NOTIFICATION_MODE_WINDOW = 3;

	/**
	 * Carries the message id to MessageDetail or MainActivity when a notification is tapped.
	 */
	public static final String EXTRA_ID = "id";

	private ContentResolver mContentResolver;
	private AndroidApplication mAndroidApplication;
	// 系统通知
	private NotificationManager mNotificationManager;

	// 定时器
	private AlarmManager mAlarmManager;
	/**
	 * Kept so onDestroy can cancel the same alarms; both PendingIntents use request code 0 but
	 * differ by action, so they remain distinct.
	 */
	private PendingIntent mPullMessagePedingIntent;
	private PendingIntent mPullWelcomePedingIntent;
	private NotificationRecevier mNotificationRecevier;

	// 定时器拉数据作用域
	static final String ACTION_PULL_MESSAGE = ZMobileService.class.getName()
			+ "pull_message";
	/**
	 * Built by appending a suffix directly to the class name, giving for example
	 * "zm.mobile.service.ZMobileServicepull_welcome".
	 */
	static final String ACTION_PULL_WELCOME = ZMobileService.class.getName()
			+ "pull_welcome";

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only works when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContentResolver = getContentResolver();
		mAndroidApplication = (AndroidApplication) getApplication();
		mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		// The receiver is registered before the alarms are scheduled, so the first broadcast 15 s
		// later already has a listener.
		mNotificationRecevier = new NotificationRecevier(
				this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_PULL_MESSAGE);
		filter.addAction(ACTION_PULL_WELCOME);
		registerReceiver(mNotificationRecevier, filter);

		// 设置循环拉消息
		mAlarmManager = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
		// Message polling first fires 15000 ms after creation and then every 300000 ms (5
		// minutes); RTC_WAKEUP wakes the device for each poll.
		mPullMessagePedingIntent = PendingIntent.getBroadcast(this, 0,
				new Intent(ACTION_PULL_MESSAGE), 0);
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + 15000,
				300000L,
				mPullMessagePedingIntent);
		// 设置循环支持域名初始化
		mPullWelcomePedingIntent = PendingIntent.getBroadcast(this, 0,
				new Intent(ACTION_PULL_WELCOME), 0);
		// Welcome data is refreshed every half hour, starting after the same 15 s delay.
		mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + 15000,
				AlarmManager.INTERVAL_HALF_HOUR,
				mPullWelcomePedingIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mNotificationRecevier != null) {
			unregisterReceiver(mNotificationRecevier);
		}
		if (mAlarmManager != null) {
			if (mPullMessagePedingIntent != null) {
				mAlarmManager.cancel(mPullMessagePedingIntent);
			}
			if (mPullWelcomePedingIntent != null) {
				mAlarmManager.cancel(mPullWelcomePedingIntent);
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts the service, hence the check before
		// reading the extra.
		if (intent != null
				&& intent.getBooleanExtra(EXTRA_DOMAIN_INIT, false)) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					pullWelcome();
					return null;
				}
			}.execute();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 拉消息
	 */
	public void pullMessage() {
		try {
			// 消息通知没有勾
			if (!SPhelper.getBoolean(this, "notification",
					false)) {
				return;
			}
			String urlstr = mAndroidApplication.getDomain().concat(
					"/comp-notice_find-001");
			// The cursor defaults to "0" on the first run; after a batch whose first element had
			// id 42, the next URL ends with "?maxId=42".
			String maxId = SPhelper.getString(this,
					"notification_max_id", "0");
			urlstr = urlstr.concat("?maxId=" + maxId);
			String message = NetUtil.post(null, urlstr);
			if (message != null) {
				Logger.d(TAG, message);
				// 1:通知栏通知和窗口提示,2:只是通知栏通知,3:只是窗口提示
				int mode = SPhelper.getInt(this,
						"notification_mode",
						NOTIFICATION_MODE_NOTIFICATION_WINDOW);
				// A malformed response throws JSONException into the catch below, so the stored
				// cursor is left unchanged.
				JSONArray jsonElements = new JSONArray(message);
				int length = jsonElements.length();
				// 发送给消息窗口的ID值
				ArrayList<String> messageWindowIds = new ArrayList<String>();
				for (int i = 0; i < length; i++) {
					JSONObject jsonObject = jsonElements.getJSONObject(i);
					// 消息通知对象
					Notification notification = new Notification();
					// id and type are required: getInt or getString throws when either is missing,
					// which stops the batch before the cursor update, although earlier entries are
					// already inserted and notified.
					int id = jsonObject.getInt("id");
					String title = "";
					if (jsonObject.has("title")) {
						title = jsonObject.getString("title");
					}
					String summary = "";
					if (jsonObject.has("summary")) {
						summary = jsonObject.getString("summary");
					}
					String text = "";
					if (jsonObject.has("message")) {
						text = jsonObject.getString("message");
					}
					String url = "";
					if (jsonObject.has("url")) {
						url = jsonObject.getString("url");
					}
					String pic = "";
					if (jsonObject.has("thumbnailURL")) {
						pic = jsonObject.getString("thumbnailURL");
					}
					if (!TextUtils.isEmpty(pic)) {
						pic = "http://".concat(pic);
					}
					String type = jsonObject.getString("type");
					// Without updateTime, when stays 0; an unparseable string makes Date.parse
					// throw, which is caught by the outer catch.
					if (jsonObject.has("updateTime")) {
						notification.when = Date.parse(jsonObject
								.getString("updateTime"));
					}

					ContentValues values = new ContentValues();
					values.put("_id", id);
					values.put("title", title);
					values.put("summary", summary);
					values.put("message", text);
					values.put("url", url);
					values.put("thumbnailURL", pic);
					values.put("type", type);
					values.put("_when", notification.when);
					// Every inserted message starts as unread.
					values.put("read", 0);
					mContentResolver
							.insert(DataProvider.URI_MESSAGE, values);

					// 设置系统通知
					if (mode == NOTIFICATION_MODE_NOTIFICATION_WINDOW
							|| mode == NOTIFICATION_MODE_NOTIFICATION) {
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.putExtra(EXTRA_ID, id);
						if ("CUSTOMER".equals(type)) {
							intent.setClass(this, MessageDetail.class);
						} else {
							intent.setClass(this, MainActivity.class);
						}
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// Using the message id as the request code with FLAG_UPDATE_CURRENT gives
						// each message its own PendingIntent; the same id is the notification id,
						// so a repeated id replaces its earlier notification.
						PendingIntent pendingIntent = PendingIntent
								.getActivity(this, id, intent,
										PendingIntent.FLAG_UPDATE_CURRENT);
						notification.tickerText = title;
						notification.icon = BaseActivity.getLauncherIcon();
						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						// The builder creates a fresh Notification; from the fields set above, it
						// reuses only icon and when.
						notification = new Notification.Builder(this).setContentTitle(title)
								.setContentText(summary).setContentIntent(pendingIntent)
								.setSmallIcon(notification.icon).setTicker(title)
								.setWhen(notification.when).setAutoCancel(true).build();
						mNotificationManager.notify(id, notification);
					}

					// 设置窗口提醒
					messageWindowIds.add(Integer.toString(id));

				}

				// The window opens for modes 1 and 3, and only when the batch had at least one
				// message.
				if (messageWindowIds.size() > 0
						&& (mode == NOTIFICATION_MODE_NOTIFICATION_WINDOW || mode == NOTIFICATION_MODE_WINDOW)) {
					ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
					// 获取当前运行的task
					List<RunningTaskInfo> taskList = am.getRunningTasks(1);
					// getRunningTasks(1) returns at most the foreground task, whose top activity
					// decides whether to interrupt the user.
					RunningTaskInfo rti = taskList.get(0);
					// 当前运行的Activity
					ComponentName cn = rti.topActivity;
					String packageName = cn.getPackageName();
					Logger.d(TAG, " packageName = " + packageName
							+ "  className = " + cn.getClassName());
					// Outside this app the window always opens; inside it, the window opens only
					// over MainActivity or MessageWindow, so other screens are not interrupted.
					if (!packageName.equals(getApplicationInfo().packageName)) {
						// 在不是本身的应用显示
						Intent intent = new Intent(this, MessageWindow.class);
						intent.putExtra("ids",
								messageWindowIds);
						// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
						// Service context.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else if (packageName.equals(getApplicationInfo().packageName)) {
						// 在自己应用中只有顶部Activity是主面或者消息面显示
						if (cn.getClassName().equals(MainActivity.class.getName())
								|| cn.getClassName().equals(MessageWindow.class.getName())) {
							Intent intent = new Intent(this, MessageWindow.class);
							intent.putExtra("ids",
									messageWindowIds);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}

					}

				}
				// 设置最大ID值
				if (jsonElements != null && length > 0) {
					// The id of the first array element becomes the cursor sent as maxId on the
					// next poll.
					JSONObject max = jsonElements.getJSONObject(0);
					if (max != null) {
						int maxid = max.getInt("id");
						Logger.d(TAG, "max id = " + maxid);
						SPhelper.putString(this,
								"notification_max_id", ""
										+ maxid);
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged, and nothing retries until the next alarm.
			Logger.e(TAG, e);
		}
	}

	/**
	 * 拉欢迎语
	 */
	public void pullWelcome() {
		// Runs synchronously on the caller's thread; both callers invoke it from an AsyncTask.
		String urlStr = mAndroidApplication.getDomain().concat(
				"/FrontSlide.do?method=getClientContentJson");
		String messageStr = NetUtil.post(new HashMap<String, String>(),
				urlStr);
		Logger.d(TAG, "connect = " + messageStr);
		if (messageStr != null) {
			try {
				JSONObject root = new JSONObject(messageStr);
				// 欢迎语
				if (root.has("content")) {
					saveContent(root.getString("content"));
				}
				// 小图
				String smallPic = "smallPic";
				if (root.has("smallPic")) {
					smallPic = root.getString("smallPic");
				}
				// 大图
				String bigPic = "bigPic";
				if (root.has("bigPic")) {
					bigPic = root.getString("bigPic");
				}
				// The two images are fetched independently, because getImageFile catches its own
				// errors; a failed small image does not prevent the big one.
				getImageFile(smallPic, false);
				getImageFile(bigPic, true);
			} catch (JSONException e) {
				Logger.e(TAG, e);
			}
		}
	}

	private void saveContent(String content) {
		SPhelper.putString(this, "about_content", content);
	}

	/**
	 * Stores the cached file path under a key for each size; an empty name clears it.
	 */
	private void setShareFile(boolean isbig, String name) {
		if (isbig) {
			SPhelper.putString(this, "bigimagepath", name);
		} else {
			SPhelper.putString(this, "smallimagepath", name);
		}
	}

	/**
	 * 下载图片文件
	 */
	public boolean getImageFile(String picName, boolean isbig) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			String domain = mAndroidApplication.getDomain();
			if (TextUtils.isEmpty(domain)) {
				return false;
			}
			// picName is appended directly to the domain, so it needs its own leading separator.
			String path = domain.concat(picName);
			// An empty name clears the stored path for this size without downloading anything.
			if (picName.equals("")) {
				setShareFile(isbig, "");
				return false;
			}
			String cacheDir = AndroidApplication.getCacheDirPath();
			// The cache file is named by the MD5 of the full URL, so the same URL always maps to
			// the same file.
			File cacheFile = new File(cacheDir, Utils.md5(path));
			String cachepath = cacheFile.getAbsolutePath();
			String lastpath = "";
			// When the file already exists and the stored path for this size already points to it,
			// the download is skipped; lastpath stays "" when the file is absent.
			if (cacheFile.exists()) {
				if (isbig) {
					lastpath = SPhelper.getString(this,
							"bigimagepath", "");
					if (cachepath.equals(lastpath)) {
						return false;
					}
				} else {
					lastpath = SPhelper.getString(this,
							"smallimagepath", "");
					if (cachepath.equals(lastpath)) {
						return false;
					}
				}
			}
			Logger.d(TAG, " down image = " + path);
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
				is = url.openStream();
				fos = new FileOutputStream(cacheFile);
				StreamUtil.bufferedInToOutStream(is, fos);
				// The previously recorded file is deleted only after the new one has been written,
				// so a failed download keeps the old image.
				if (!TextUtils.isEmpty(lastpath)) {
					Utils.deleteFile(lastpath);
				}
				setShareFile(isbig, cachepath);
			}
		} catch (Exception e) {
			Logger.e(TAG, e);
		} finally {
			// release runs on every path, including the early returns where both streams are still
			// null.
			StreamUtil.release(is, fos);
		}
		return false;
	}
}
