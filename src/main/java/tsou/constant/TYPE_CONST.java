/*
 * String constants compared against server values: custom channel type ids and the user type codes
 * that User.isCompany checks.
 */
package tsou.constant;

public class TYPE_CONST {
	/** 自定义频道类型及其 typeid */
	public static final String CUSTOM = "custom";
	public static final String CUSTOM_PERSONAL = "personal";
	public static final String CUSTOM_SETTINGS = "settings";

	/** 用户类型：个人、企业 */
	public static final String USER_TYPE_PERSONAL = "1";
	public static final String USER_TYPE_COMPANY = "2";
}
