/*
 * Streams location fixes from the Baidu map manager into a WebView by calling a page function
 * named onGpsLocationChanged. start registers the listener and starts the manager, and stop
 * removes it and clears isStart. On pause the updates are removed while isStart stays set, so the
 * next resume starts them again; onDestroy calls stop.
 */
package zm.mobile.framework.plugin.device;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.location.Location;
import android.webkit.WebView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;

import zm.mobile.base.AndroidApplication;
import zm.mobile.framework.plugin.IPlugin;
import zm.mobile.util.Logger;

/**
 * GPS服务
 * 
 */
public class Gps implements IPlugin {

	private LocationListener mLocationListener;
	private boolean isStart;
	private Context context;
	private static final String TAG = "Gps";
	
	
	public Gps(final WebView webView)
	{
		mLocationListener = new LocationListener() {
			
			@Override
			public void onLocationChanged(Location location) {
				if(location != null)
				{
					// Builds a javascript: URL whose arguments are time, accuracy, longitude,
					// latitude, speed, bearing and altitude, in that order; the try/catch keeps a
					// page without the handler from raising an error.
					String js = "javascript:" + "try {" + 
								" window.onGpsLocationChanged(" 
								+ location.getTime() + "," 
								+ location.getAccuracy() + ", " 
								+ location.getLongitude() + ", "
								+ location.getLatitude() + ","
								+ location.getSpeed() + " ,"
								+ location.getBearing() + ","
								+ location.getAltitude() + "); } catch (e) {} "; 
					Logger.d(TAG, js);
					webView.loadUrl(js);
					
				}
			}
		};
	}
	
	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void onResume(boolean multitasking) {
		if(isStart)  {
			start();
		}
	}

	@Override
	public void onPause(boolean multitasking) {
		if(isStart) {
			stopRequest();
		}
	}

	@Override
	public void onDestroy() {
		stop();
	}
	
	/**
	 * GPS是否准备好，当前总是true
	 * @return
	 */
	@JavascriptInterface
	public boolean isReady() {
		return true;
	}
	
	/**
	 * 获取最后的坐标，当前总是空对象
	 * @return
	 */
	@JavascriptInterface
	public String getLastKnownLocation() {
		return "{}";
	}
	
	/**
	 * 开始监听GPS-->webview(javascript)
	 */
	@JavascriptInterface
	public void start() {
		
		isStart = true;
		
		BMapManager mapManager = AndroidApplication.getMapManager();
		
		Logger.d(TAG, "start request");
		
		// With no map manager, start only sets isStart, so a later resume tries again.
		if(mapManager != null) {
			mapManager.getLocationManager().requestLocationUpdates(mLocationListener);
			mapManager.start();
		}

	}
	
	private void stopRequest() {
		BMapManager mapManager = AndroidApplication.getMapManager();
		
		Logger.d(TAG, "stop request");
		
		if(mapManager != null && mLocationListener != null) {
			mapManager.getLocationManager().removeUpdates(mLocationListener);
			mapManager.stop();
		}
	}
	
	/**
	 * 停止监听GPS
	 */
	@JavascriptInterface
	public void stop() {
		// Clearing isStart before removing updates keeps a later onResume from restarting the
		// listener.
		isStart = false;
		stopRequest();
	}
	
}
