/*
 * Read-only holder for one address: id, recipient name, phone, postcode and address, all strings
 * with getters only.
 */
package tsou.bean;

public class AddressBean {
	private String id;
	private String realname;
	private String tel;
	private String postcode;
	private String address;

	public String getId() {
		return id;
	}

	public String getRealname() {
		return realname;
	}

	public String getTel() {
		return tel;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getAddress() {
		return address;
	}
}
