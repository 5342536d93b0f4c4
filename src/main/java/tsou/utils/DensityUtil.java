/*
 * Converts dp to pixels using a static density, 160 dpi until it is set.
 */
package tsou.utils;

import android.util.DisplayMetrics;

public class DensityUtil {
	/** 屏幕密度，由首页设置 */
	public static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;

	private static DensityUtil sInstance;

	public static synchronized DensityUtil getInstance() {
		if (sInstance == null) {
			sInstance = new DensityUtil();
		}
		return sInstance;
	}

	public int dip2px(int dip) {
		// E.g. 10 dp at 240 dpi gives 2400 / 160 + 0.5 = 15.5, truncated to 15.
		return (int) (dip * densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT + 0.5f);
	}
}
