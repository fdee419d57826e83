/*
 * A JavaScript bridge plugin that lets the page drive its host: loading a URL, going home and
 * reloading go to the context when it is a WebKitContext, and exit goes through the application
 * object. Once onDestroy clears the context, none of these calls reach the host.
 */
package zm.mobile.framework.plugin.app;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import zm.mobile.base.AndroidApplication;
import zm.mobile.framework.core.WebKitContext;
import zm.mobile.framework.plugin.IPlugin;

/**
 * WebKit插件
 * 
 */
public class WebKit implements IPlugin {

	private Context context;
	
	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void onResume(boolean multitasking) {
		
	}

	@Override
	public void onPause(boolean multitasking) {
		
	}

	@Override
	public void onDestroy() {
		context = null;
	}
	
	/**
	 * 加载一个地址，交给当前的WebKitContext处理。
	 * @param url
	 * @return
	 */
	@JavascriptInterface
	public boolean loadUrl(String url) {
		if(context instanceof WebKitContext)
		{
			// Passes a null WebView and hands the handler's answer back to the page; the method
			// gives false whenever the context is not a WebKitContext.
			return ((WebKitContext)context).onShouldOverrideUrlLoading(null, url);
		}
		
		return false;
	}
	
	/**
	 * 退出应用
	 */
	@JavascriptInterface
	public void exit() {
		if(context instanceof Activity)
		{
			// The cast expects the application class to be AndroidApplication; any other class
			// throws ClassCastException here.
			AndroidApplication application = (AndroidApplication)((Activity)context).getApplication();
			application.exitApplication(false);
		}
	}
	
	/**
	 * 回到主页
	 */
	@JavascriptInterface
	public void goHome() {
		if(context != null) {
			if(context instanceof WebKitContext)
			{
				((WebKitContext)context).goHome();
			}
		}
	}
	
	/**
	 * 重载数据 
	 */
	@JavascriptInterface
	public void reload()
	{
		if(context instanceof WebKitContext)
		{
			((WebKitContext)context).reload();
		}
	}

}
