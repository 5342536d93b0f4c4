/*
 * Loads the saved user name and password from private preferences at construction and exposes the
 * editor; callers put values through editor, then call saveToPref to commit them.
 */
package tsou.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存的登录信息
 */
public class MyPreference {
	private static final String PREF_NAME = "tsou_user";

	public String userName;
	public String passWord;
	public SharedPreferences.Editor editor;

	public MyPreference(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		userName = pref.getString("userName", null);
		passWord = pref.getString("passWord", null);
		editor = pref.edit();
	}

	public boolean saveToPref() {
		return editor.commit();
	}
}
