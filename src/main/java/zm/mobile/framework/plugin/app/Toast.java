/*
 * A JavaScript bridge plugin that shows short toast messages, using the context handed in by
 * setContext; onDestroy drops that context.
 */
package zm.mobile.framework.plugin.app;

import android.content.Context;
import android.webkit.JavascriptInterface;

import zm.mobile.framework.plugin.IPlugin;

/**
 * toast插件
 * 
 */
public class Toast implements IPlugin {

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
	 * 弹出提示
	 * @param text
	 */
	@JavascriptInterface
	public void toast(String text) {
		// Shows the text passed from the page as is, for the LENGTH_SHORT display time.
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}

}
