/*
 * Stand-in for the Baidu map SDK's BMapManager (com.baidu.mapapi), which no registry serves.
 * Only the members that framework/plugin/device/Gps calls: start() asks Android's LocationManager
 * for GPS updates and hands each one to the listeners registered with getLocationManager();
 * stop() ends the updates.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public class BMapManager implements android.location.LocationListener {

	/** Holds the listeners that the manager's updates reach. */
	public static class MapLocationManager {

		final CopyOnWriteArrayList<LocationListener> listeners = new CopyOnWriteArrayList<LocationListener>();

		public void requestLocationUpdates(LocationListener listener) {
			listeners.addIfAbsent(listener);
		}

		public void removeUpdates(LocationListener listener) {
			listeners.remove(listener);
		}
	}

	private final LocationManager locationManager;

	private final MapLocationManager mapLocationManager = new MapLocationManager();

	public BMapManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public MapLocationManager getLocationManager() {
		return mapLocationManager;
	}

	public boolean start() {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
		return true;
	}

	public boolean stop() {
		locationManager.removeUpdates(this);
		return true;
	}

	@Override
	public void onLocationChanged(Location location) {
		for (LocationListener listener : mapLocationManager.listeners) {
			listener.onLocationChanged(location);
		}
	}
}
