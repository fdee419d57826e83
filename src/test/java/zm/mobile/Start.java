/*
 * Prints a snapshot of the launched app instead of asserting: the server's domain, the domain the
 * application kept, the URL loaded, the first started service and whether the splash shows. It
 * waits only until the web view has loaded something, and stops the server in finally even when
 * waiting fails.
 */
package zm.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zm.mobile.activity.MainActivity;
import zm.mobile.base.AndroidApplication;
import zm.mobile.stub.SiteServer;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

/**
 * Starts the app in its host (Robolectric) against the stand-in servers and prints what the screen
 * then shows. Run by name: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		SiteServer site = SiteServer.start();
		try {
			MainActivity activity = AppHost.launch();
			AppHost.waitFor(() -> AppHost.lastLoaded(activity) != null);
			// peek reads the next started service without consuming it; null prints "none".
			Intent service = shadowOf(AppHost.app()).peekNextStartedService();
			System.out.println("stand-in site: " + site.domainName());
			System.out.println("domain kept in the application: " + AndroidApplication.getInstance().getDomain());
			System.out.println("web view loads: " + AppHost.lastLoaded(activity));
			System.out.println("service started: " + (service == null ? "none" : service.getComponent().getClassName()));
			// 0 is View.VISIBLE.
			System.out.println("splash shown: " + (activity.findViewById(R.id.splash_ll).getVisibility() == 0));
		} finally {
			site.stop();
		}
	}
}
