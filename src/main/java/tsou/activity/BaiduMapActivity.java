/*
 * Shows the city, latitude and longitude held in Gps's static fields, and redraws them each time a
 * "tsou.gps" broadcast arrives. The base onCreate runs first, so getData draws the current values
 * once the text views exist. A location request starts next, and every later broadcast calls
 * showLocation again. The receiver is removed in onDestroy.
 */
package tsou.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import tsou.activity.hand.hubeilife.R;
import tsou.gps.Gps;
import tsou.utils.HelpClass;

/**
 * Stand-in for the map tab. The map SDK this screen was written for can't be had, so it shows
 * only the located city and coordinates from Gps, refreshed on each "tsou.gps" broadcast.
 */
public class BaiduMapActivity extends TsouActivity {

	private static final String TAG = "BaiduMapActivity";

	private TextView mTvCity, mTvLatitude, mTvLongitude;

	private BroadcastReceiver mGpsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showLocation();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered only after super.onCreate has run initView, so no broadcast can reach
		// showLocation before the text views are found.
		registerReceiver(mGpsReceiver, new IntentFilter("tsou.gps"));
		// Nothing is read back from this object; showLocation reads Gps's static fields instead.
		new Gps(this).LocationGPS();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mGpsReceiver);
		super.onDestroy();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_baidu_map);
	}

	@Override
	protected void initView() {
		super.initView();
		mTvHeaderTitle.setText(R.string.map_title);
		mTvCity = (TextView) findViewById(R.id.map_city);
		mTvLatitude = (TextView) findViewById(R.id.map_latitude);
		mTvLongitude = (TextView) findViewById(R.id.map_longitude);
	}

	@Override
	protected void getData() {
		super.getData();
		showLocation();
	}

	/**
	 * Reads the static fields as they are at call time. When HelpClass.isEmpty reports the city
	 * empty, the map_unknown string is shown in its place.
	 */
	private void showLocation() {
		Log.v(TAG, "city:" + Gps.sCity + " lat:" + Gps.sLatitude + " lng:" + Gps.sLongitude);
		String city = HelpClass.isEmpty(Gps.sCity) ? getString(R.string.map_unknown) : Gps.sCity;
		mTvCity.setText(getString(R.string.map_city, city));
		mTvLatitude.setText(getString(R.string.map_latitude, String.valueOf(Gps.sLatitude)));
		mTvLongitude.setText(getString(R.string.map_longitude, String.valueOf(Gps.sLongitude)));
	}
}
