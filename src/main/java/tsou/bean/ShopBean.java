/*
 * Read-only holder for a shop's owner, phone, description, name and logo; with no setters, its
 * fields are filled only from outside by reflection.
 */
package tsou.bean;

public class ShopBean {
	private String realname;
	private String phone;
	private String des;
	private String shop;
	private String userLogo;

	public String getRealname() {
		return realname;
	}

	public String getPhone() {
		return phone;
	}

	public String getDes() {
		return des;
	}

	public String getShop() {
		return shop;
	}

	public String getUserLogo() {
		return userLogo;
	}
}
