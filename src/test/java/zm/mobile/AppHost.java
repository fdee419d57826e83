package zm.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import zm.mobile.activity.MainActivity;
import zm.mobile.framework.core.JSWebView;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

/** Runs the app in Robolectric as the launcher starts it, against the stand-in servers. */
public final class AppHost {

	private AppHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while background tasks do their work. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Starts MainActivity from the launcher intent that the manifest declares. */
	public static MainActivity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	public static String lastLoaded(MainActivity activity) {
		return shadowOf((JSWebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** The system's list of running tasks, with the given activity in front. */
	public static void topActivity(Class<?> top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new android.content.ComponentName(app(), top);
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(java.util.Collections.singletonList(task));
	}
}
