/*
 * Exposes itself and a BMapManager through static getters, holds the server domain in memory and
 * keeps a list of live activities so exitApplication can finish them. The static getters return
 * null before onCreate runs; exit reaches only activities that added themselves.
 */
package zm.mobile.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.mapapi.BMapManager;

import java.util.ArrayList;
import java.util.List;

public class AndroidApplication extends Application {

	private static AndroidApplication instance;

	private static BMapManager mapManager;

	/**
	 * Memory only: each new process starts with "" until setDomain runs.
	 */
	private String domain = "";

	private final List<Activity> activities = new ArrayList<Activity>();

	public static AndroidApplication getInstance() {
		return instance;
	}

	public static String getCacheDirPath() {
		return instance.getCacheDir().getAbsolutePath();
	}

	public static BMapManager getMapManager() {
		return mapManager;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mapManager = new BMapManager(this);
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 退出应用，preHome为true时先回到桌面
	 */
	public void exitApplication(boolean preHome) {
		if (preHome) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
		}
		// Loops over a copy so the list can change, for example through removeActivity, while
		// activities finish.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}
}
