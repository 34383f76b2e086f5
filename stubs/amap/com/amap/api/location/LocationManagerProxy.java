// Stand-in for the AMap location SDK (not served by any registry): location requests on
// Android's own LocationManager, so whatever feeds that manager (under Robolectric, its
// ShadowLocationManager) supplies the fixes.
package com.amap.api.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationManagerProxy {

	private final LocationManager locationManager;

	/** The Android listener registered for each AMap listener. */
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * Asks Android's LocationManager for updates and hands each fix to the listener as an
	 * AMapLocation, on the calling thread's looper. AMap's "lbs" provider is requested as
	 * Android's passive provider, which gets the fixes of every provider (gps, network, ...);
	 * other names are requested as they are. minTime and minDistance go to Android unchanged. A
	 * new request for the same listener replaces the earlier one.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		LocationListener androidListener = listeners.get(listener);
		if (androidListener == null) {
			androidListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(new AMapLocation(location));
				}
			};
			listeners.put(listener, androidListener);
		}
		if (LocationProviderProxy.AMapNetwork.equals(provider)) {
			provider = LocationManager.PASSIVE_PROVIDER;
		}
		locationManager.requestLocationUpdates(provider, minTime, minDistance, androidListener);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener androidListener = listeners.remove(listener);
		if (androidListener != null) {
			locationManager.removeUpdates(androidListener);
		}
	}

	/** Stops every request this instance still has. (The SDK spells it this way.) */
	public void destory() {
		for (LocationListener androidListener : listeners.values()) {
			locationManager.removeUpdates(androidListener);
		}
		listeners.clear();
	}
}
