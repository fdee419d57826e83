package zm.mobile.framework.plugin;

import android.content.Context;

/**
 * 插件接口
 * 
 */
public interface IPlugin {

	/**
	 * 此方法非常重要。由于插件是以托管的形式嵌入WEBKIT中，因此WEBKIT必须告知插件当前的上下文
	 * @param context
	 */
	void setContext(Context context);
	/**
	 * 
	 * 父context onResume时回调
	 */
	void onResume(boolean multitasking);
	
	
	/**
	 * 
	 *  父context onPause时回调
	 */
	void onPause(boolean multitasking);
	
	/**
	 * 
	 * 父context onDestroy时回调
	 */
	void onDestroy();
	
	
}
