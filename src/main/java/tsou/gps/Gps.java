/*
 * Asks the enabled GPS and network providers for a location, and on the first fix stores latitude,
 * longitude and a geocoded city in static fields, stops listening and broadcasts "tsou.gps" so
 * screens can reread those fields. The statics are shared process-wide and keep their last values
 * until the next fix.
 */
package tsou.gps;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 定位：得到位置后记下经纬度和城市，发出广播 "tsou.gps"
 */
public class Gps {
	private static final String TAG = "Gps";
	private static final String ACTION_GPS = "tsou.gps";

	/**
	 * Written by updateLocation on the thread delivering location callbacks; until a fix arrives
	 * readers see whatever was last stored.
	 */
	public static double sLatitude;
	public static double sLongitude;
	public static String sCity;

	private Context mContext;
	private LocationManager mLocationManager;
	private Geocoder mGeocoder;

	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			updateLocation(location);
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

	public Gps(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(context, Locale.getDefault());
	}

	/** 向已开启的 GPS 和网络定位请求位置 */
	public void LocationGPS() {
		try {
			String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
			for (String provider : providers) {
				// Disabled providers are skipped; if both are off, no request is made and no
				// broadcast follows.
				if (mLocationManager.isProviderEnabled(provider)) {
					// Zero minimum time and distance ask for updates as soon as possible; the
					// first one delivered removes the listener.
					mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener);
				}
			}
		} catch (SecurityException e) {
			Log.v(TAG, "没有定位权限");
		}
	}

	private void updateLocation(Location location) {
		sLatitude = location.getLatitude();
		sLongitude = location.getLongitude();
		try {
			List<Address> addresses = mGeocoder.getFromLocation(sLatitude, sLongitude, 1);
			// Only a non-null locality from the first result replaces the city.
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
				sCity = addresses.get(0).getLocality();
			}
			// 没有结果时保留原来的城市
		} catch (IOException e) {
			Log.v(TAG, "Geocoder fail");
		}
		Log.v(TAG, "location " + sLatitude + "," + sLongitude + " " + sCity);
		// Removing updates here means one round of requests yields one stored fix and one
		// broadcast, from whichever provider answers first.
		mLocationManager.removeUpdates(mLocationListener);
		mContext.sendBroadcast(new Intent(ACTION_GPS));
	}
}
