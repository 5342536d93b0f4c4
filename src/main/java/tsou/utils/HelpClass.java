/*
 * Null-or-blank and null-safe string checks, plus a haversine great-circle distance in kilometres
 * on a 6371 km sphere.
 */
package tsou.utils;

public class HelpClass {
	private static final double EARTH_RADIUS = 6371.0;

	/** null 或空白 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Two nulls count as equal.
	 */
	public static boolean isEqual(String s1, String s2) {
		return (s1 == null) ? s2 == null : s1.equals(s2);
	}

	/**
	 * 两点间球面距离（km）
	 */
	public static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// E.g. identical points give a = 0, so the distance is 0.
		return EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
