/*
 * Read-only holder of an advertisement's id, title and logo strings.
 */
package tsou.bean;

public class AdvertisingBean {
	private String id;
	private String title;
	private String logo;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}
}
