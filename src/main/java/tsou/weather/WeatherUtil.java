/*
 * Fetches a city's weather as JSON from the server and picks a drawable by searching the
 * description text.
 */
package tsou.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.gson.Gson;

import tsou.activity.hand.hubeilife.R;
import tsou.protocol.Protocol;
import tsou.utils.UtilString;

public class WeatherUtil {
	private static final String TAG = "WeatherUtil";

	/**
	 * 从服务器取城市天气，失败返回 null
	 */
	public static WeatherBean getWeatherJosn(String city, Context context) {
		try {
			// The city is URL-encoded so Chinese names survive in the query string.
			String json = Protocol.getInstance(context).getJsonData("Weather?city=" + UtilString.UTF_8(city));
			if (json == null) {
				return null;
			}
			return new Gson().fromJson(json, WeatherBean.class);
		} catch (Exception e) {
			Log.v(TAG, "get weather fail: " + e);
			return null;
		}
	}

	/**
	 * 按天气描述选图：雪、雨、云/阴，其他为晴
	 */
	public static Drawable getWeatherImgId(String weather, Context context) {
		String w = (weather == null) ? "" : weather;
		int resId = R.drawable.weather_sun;
		// Order settles mixed words: snow is checked before rain, so 雨夹雪 shows snow.
		if (w.contains("雪")) {
			resId = R.drawable.weather_snow;
		} else if (w.contains("雨")) {
			resId = R.drawable.weather_rain;
		} else if (w.contains("云") || w.contains("阴")) {
			resId = R.drawable.weather_cloud;
		}
		return context.getResources().getDrawable(resId);
	}
}
