/*
 * Both constructors run init, which enables JavaScript and registers a Toast, a WebKit and a Gps
 * plugin with pluginManager and with the page.
 */
package zm.mobile.framework.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import zm.mobile.framework.plugin.IPlugin;
import zm.mobile.framework.plugin.PluginManager;
import zm.mobile.framework.plugin.app.Toast;
import zm.mobile.framework.plugin.app.WebKit;
import zm.mobile.framework.plugin.device.Gps;

/**
 * 注册插件的WebView，每个插件以类名作为JavaScript对象名
 */
public class JSWebView extends WebView {

	public PluginManager pluginManager = new PluginManager();

	public JSWebView(Context context) {
		super(context);
		init();
	}

	public JSWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void init() {
		getSettings().setJavaScriptEnabled(true);
		// Gps also gets the view itself; every plugin receives the context through setContext.
		IPlugin[] plugins = { new Toast(), new WebKit(), new Gps(this) };
		for (IPlugin plugin : plugins) {
			plugin.setContext(getContext());
			pluginManager.addService(plugin);
			// The simple names are "Toast", "WebKit" and "Gps", the names the tests look up;
			// renaming a plugin class changes its JavaScript name.
			addJavascriptInterface(plugin, plugin.getClass().getSimpleName());
		}
	}
}
