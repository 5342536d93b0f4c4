/*
 * Drives the login and register screen through Robolectric: it types into fields and clicks
 * buttons with the ScreensTest helpers, then checks field errors, toasts, header texts and the
 * User state. The register test works through the form's checks one field at a time. It then hits
 * a duplicate name, and finally registers a company user, which switches back to the login panel
 * with the name filled in. The login test checks its own field order, an unknown name and a wrong
 * password, then a good login. It then starts the screen twice more to see which of the name and
 * password are kept.
 */
package tsou.activity;

import static org.junit.Assert.*;
import static tsou.activity.ScreensTest.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tsou.AppTestCase;
import tsou.activity.hand.hubeilife.R;
import tsou.bean.User;

public class LoginOrRegisterTest extends AppTestCase {

	/**
	 * Each call builds a fresh activity with "Sign" set to "PersonalCenter". Later starts within a
	 * test see what earlier logins stored.
	 */
	private static Activity start() {
		return Robolectric.buildActivity(LoginOrRegister.class, new Intent().putExtra("Sign", "PersonalCenter")).setup()
				.get();
	}

	private static void login(Activity a, String name, String pw) {
		type(a, R.id.load_userName_edit, name);
		type(a, R.id.load_userPw_edit, pw);
		click(a, R.id.userload_login);
	}

	private static boolean shows(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	@Test
	public void registerChecksFieldsInOrderAndReturnsToLoginWithTheName() {
		Activity a = start();
		assertTrue(shows(a, R.id.login));
		click(a, R.id.header_extra);
		assertEquals("注册", text(a, R.id.header_title));
		assertEquals("登录", text(a, R.id.header_extra));
		assertTrue(shows(a, R.id.register) && !shows(a, R.id.login));

		int[] fields = { R.id.register_userName_edit, R.id.register_userEmail_edit, R.id.register_pw_edit,
				R.id.register_pwAgain_edit };
		String[] errors = { "请输入用户名", "请输入邮箱", "请输入密码", "请再次输入密码", "密码不一致" };
		String[] values = { "test", "new@example.com", "abc123", "abc124" };
		// Each click reports only the first field still wrong. For i = 0..3 that is empty field i.
		// At i = 4 the typed repeat "abc124" differs from "abc123", and the error lands on the
		// repeat field, hence the index capped at 3.
		for (int i = 0; i < 5; i++) {
			click(a, R.id.register_btn);
			assertEquals(errors[i], error(a, fields[Math.min(i, 3)]));
			if (i < 4) type(a, fields[i], values[i]);
		}
		// None of the form checks above raises a toast; they only set field errors.
		assertEquals(0, ShadowToast.shownToastCount());
		type(a, R.id.register_pwAgain_edit, "abc123");
		assertEquals("该用户已存在！", toastAfterClick(a, R.id.register_btn));
		assertTrue(shows(a, R.id.register));

		type(a, R.id.register_userName_edit, "newuser");
		// Clicking R.id.company makes the new account a company one, which User.isCompany confirms
		// after the login below.
		click(a, R.id.company);
		assertEquals("注册成功！", toastAfterClick(a, R.id.register_btn));
		assertTrue(shows(a, R.id.login) && !shows(a, R.id.register));
		assertEquals("登录", text(a, R.id.header_title));
		assertEquals("newuser", text(a, R.id.load_userName_edit));
		login(a, "newuser", "abc123");
		waitFor(User::isUserLogined);
		assertTrue(User.isCompany());
	}

	@Test
	public void loginChecksAndKeepsNameAndCheckedPasswordForNextStart() {
		Activity a = start();
		login(a, "", "");
		assertEquals("请输入用户名", error(a, R.id.load_userName_edit));
		login(a, "nobody", "");
		assertEquals("请输入密码", error(a, R.id.load_userPw_edit));
		type(a, R.id.load_userPw_edit, "123456");
		// With both fields filled but an unknown name, the answer is a promptLoginState toast
		// rather than a field error.
		assertEquals(a.getString(R.string.promptLoginState), toastAfterClick(a, R.id.userload_login));
		login(a, "test", "wrong");
		// A wrong password for a known name sets the password field's error instead, so the toast
		// count stays at the single one from the unknown name.
		waitFor(() -> a.getString(R.string.promptPwState).equals(error(a, R.id.load_userPw_edit)));
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(User.isUserLogined());

		login(a, "test", "123456");
		waitFor(a::isFinishing);
		assertEquals("1", User.getUserId());
		assertTrue(User.isCompany());
		assertEquals(MainPersonalCenterActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		// The next start shows the last login's name but an empty password, because the
		// keep-password box was unchecked.
		Activity b = start();
		assertEquals("test", text(b, R.id.load_userName_edit));
		assertEquals("", text(b, R.id.load_userPw_edit));

		User.LogOut();
		((CheckBox) b.findViewById(R.id.auto_save_password)).setChecked(true);
		// This time the box is checked before logging in, so the third start finds the password
		// filled in as well.
		login(b, "test", "123456");
		waitFor(b::isFinishing);
		Activity c = start();
		assertEquals("test", text(c, R.id.load_userName_edit));
		assertEquals("123456", text(c, R.id.load_userPw_edit));
	}
}
