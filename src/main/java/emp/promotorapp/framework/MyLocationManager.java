/*
 * Starts location updates from both the GPS and network providers, at most every 5 seconds with no
 * minimum distance, and forwards every non-null fix from either one to a single LocationCallBack.
 * The manager, callback and listener are all static, so a new init replaces the callback for every
 * user. destoryLocationManager, though an instance method, stops the updates for all of them.
 */
package emp.promotorapp.framework;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 定位：同时请求GPS和网络定位，每次定位结果回调LocationCallBack
 */
public class MyLocationManager {
	private static final String TAG = "MyLocationManager";
	private static final long MIN_TIME = 5000;
	private static final float MIN_DISTANCE = 0;

	private static LocationManager locationManager;
	private static LocationCallBack mCallback;

	public interface LocationCallBack {
		void onCurrentLocation(Location location);
	}

	private static final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (mCallback != null && location != null)
				mCallback.onCurrentLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public static void init(Context context, LocationCallBack callback) {
		mCallback = callback;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		requestUpdates(LocationManager.GPS_PROVIDER);
		requestUpdates(LocationManager.NETWORK_PROVIDER);
	}

	private static void requestUpdates(String provider) {
		try {
			// A provider the device lacks is skipped, and a missing location permission is logged
			// rather than thrown, so init still returns and the other provider is still tried.
			if (locationManager.getAllProviders().contains(provider))
				locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener);
		} catch (SecurityException e) {
			Log.e(TAG, "no location permission for " + provider, e);
		}
	}

	public void destoryLocationManager() {
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
			locationManager = null;
		}
		// With the callback cleared, any later onLocationChanged call is ignored by its null
		// check.
		mCallback = null;
	}
}
