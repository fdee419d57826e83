/*
 * Keeps plugins in a list in the order they are added and forwards the host activity's destroy,
 * pause and resume events to each of them.
 */
package zm.mobile.framework.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件管理者
 * 
 */
public class PluginManager {

	private List<IPlugin> plugins = new ArrayList<IPlugin>();
	
	/**
	 * 添加服务
	 * @param service
	 */
	public void addService(IPlugin service) {
		plugins.add(service);
	}
	
	/**
	 * 
	 * 父context activity onDestroy时，借助父context回调服务的onDestroy
	 */
	public void onDestory() {
		for(IPlugin service : plugins) {
			service.onDestroy();
		}
	}
	
	/**
	 * 
	 * 父context activity onPause时，借助父context回调服务的onPause
	 */
	public void onPause() {
		for(IPlugin service : plugins) {
			// Both pause and resume always pass true as the multitasking flag.
			service.onPause(true);
		}
	}
	
	/**
	 * 
	 * 父context activity onResume时，借助父context回调服务的onResume
	 */
	public void onResume() {
		for(IPlugin service : plugins) {
			service.onResume(true);
		}
	}
	
}
