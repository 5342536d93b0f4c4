/*
 * Read-only weather reply: a temperature text and a weather description.
 */
package tsou.weather;

public class WeatherBean {
	private String temp1;
	private String weather;

	public String getTemp1() {
		return temp1;
	}

	public String getWeather() {
		return weather;
	}
}
