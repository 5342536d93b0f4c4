/*
 * Read-only company row with title, phone, address and logo, plus the map position kept as the
 * strings maplat and maplng.
 */
package tsou.bean;

public class CompanyBean {
	private String title;
	private String tel;
	private String address;
	private String maplat;
	private String maplng;
	private String logo;

	public String getTitle() {
		return title;
	}

	public String getTel() {
		return tel;
	}

	public String getAddress() {
		return address;
	}

	public String getMaplat() {
		return maplat;
	}

	public String getMaplng() {
		return maplng;
	}

	public String getLogo() {
		return logo;
	}
}
