/*
 * Keeps the logged-in user in static fields shared by the whole process, so every screen reads the
 * same session. The setters fill it after a login, and LogOut clears all four fields together.
 */
package tsou.bean;

import tsou.constant.TYPE_CONST;

/**
 * 当前登录用户（静态状态）
 */
public class User {
	private static String sUserId;
	private static String sUserName;
	private static String sPassword;
	private static String sUserType;

	/**
	 * A user counts as logged in only by a non-empty id; name, password and type are not checked.
	 */
	public static boolean isUserLogined() {
		return sUserId != null && sUserId.length() > 0;
	}

	/**
	 * Type "2" means company; a null type, as after LogOut, gives false because the constant is
	 * the receiver of equals.
	 */
	public static boolean isCompany() {
		return TYPE_CONST.USER_TYPE_COMPANY.equals(sUserType);
	}

	public static String getUserId() {
		return sUserId;
	}

	public static void setUserId(String userId) {
		sUserId = userId;
	}

	public static void setUserName(String userName) {
		sUserName = userName;
	}

	public static void setPassword(String password) {
		sPassword = password;
	}

	public static void setUserType(String userType) {
		sUserType = userType;
	}

	public static void LogOut() {
		sUserId = null;
		sUserName = null;
		sPassword = null;
		sUserType = null;
	}
}
