/*
 * Read-only user profile (name, email, phone, type) with no setters, filled from outside by
 * reflection such as Gson parsing.
 */
package tsou.bean;

public class UserInfoBean {
	private String username;
	private String email;
	private String phone;
	private String type;

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getType() {
		return type;
	}
}
