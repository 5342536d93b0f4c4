/*
 * Starts MainActivity with a "TabId" extra and inspects its static sTabHost: which tab is current
 * and which activity class each tab's content intent names. Child screens are built from a tab's
 * intent with main as their parent, so that a login or logout inside them rebuilds the host's
 * tabs. The first test checks that the Personal tab swaps between LoginOrRegister and
 * MainPersonalCenterActivity and stays current. The second calls onActivityResult directly to see
 * which tab a login result leaves shown.
 */
package tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import tsou.AppTestCase;
import tsou.activity.hand.hubeilife.R;
import tsou.constant.CONST;

@Config(shadows = MainActivityTest.TabHostShadow.class)
public class MainActivityTest extends AppTestCase {
	/** Robolectric's TabHost leaves clearAllTabs real, which fails on its detached host. */
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowTabHost {
		@RealObject
		private TabHost mHost;

		@Implementation
		protected void clearAllTabs() {
			// Empties the shadow's list of tab specs as well as the host's views, so that after a
			// clear, getSpecByTag only finds tabs added afterwards.
			ReflectionHelpers.<java.util.List<?>>getField(this, "tabSpecs").clear();
			mHost.removeAllViews();
		}
	}

	private MainActivity start(int tab) {
		return Robolectric.buildActivity(MainActivity.class, new Intent(mApp, MainActivity.class).putExtra("TabId", tab))
				.setup().get();
	}

	private static Intent spec(String tag) {
		// The intent the tab with this tag was given as content, looked up through the shadows of
		// the host and of its spec.
		return shadowOf(shadowOf(MainActivity.sTabHost).getSpecByTag(tag)).getContentAsIntent();
	}

	private static String cls(String tag) {
		return spec(tag).getComponent().getClassName();
	}

	private static Activity child(MainActivity main, String tag) throws Exception {
		Intent intent = spec(tag);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// The parent is set before setup, so the child's creation already runs with MainActivity
		// as its parent.
		shadowOf(c.get()).setParent(main);
		return c.setup().get();
	}

	@Test
	public void fourTabsAndPersonalTabTurnsOverOnLoginAndLogout() throws Exception {
		MainActivity main = start(MainActivity.TAB_HOME);
		TabHost host = MainActivity.sTabHost;
		String[] tags = { "Home", "Personal", "Nearby", "Settings" };
		Class<?>[] screens = { MainHomeHandActivity.class, LoginOrRegister.class, MainSearchActivity.class,
				MainSettingActivity.class };
		assertEquals("Home", host.getCurrentTabTag());
		// Tab indexes follow the tag order: 0 Home, 1 Personal, 2 Nearby, 3 Settings.
		for (int i = 0; i < 4; i++) {
			host.setCurrentTab(i);
			assertEquals(tags[i], host.getCurrentTabTag());
			assertEquals(screens[i].getName(), cls(tags[i]));
		}
		// While nobody is logged in, the Personal tab opens the login screen with Sign
		// "PersonalCenter".
		assertEquals("PersonalCenter", spec("Personal").getStringExtra("Sign"));

		host.setCurrentTab(MainActivity.TAB_PERSONAL);
		Activity login = child(main, "Personal");
		((EditText) login.findViewById(R.id.load_userName_edit)).setText("test");
		((EditText) login.findViewById(R.id.load_userPw_edit)).setText("123456");
		login.findViewById(R.id.userload_login).performClick();
		// Once the login in the child succeeds, the Personal tab is rebuilt to name the personal
		// centre. The current tab and the Settings tab are unchanged.
		waitFor(() -> cls("Personal").equals(MainPersonalCenterActivity.class.getName()));
		assertEquals(MainActivity.TAB_PERSONAL, host.getCurrentTab());
		assertEquals(MainSettingActivity.class.getName(), cls("Settings"));

		Activity centre = child(main, "Personal");
		// Inside the tab, the centre's back button is INVISIBLE.
		assertEquals(View.INVISIBLE, centre.findViewById(R.id.header_back).getVisibility());
		centre.findViewById(R.id.my_logout).performClick();
		assertEquals(LoginOrRegister.class.getName(), cls("Personal"));
		assertEquals("PersonalCenter", spec("Personal").getStringExtra("Sign"));
		assertEquals(MainActivity.TAB_PERSONAL, host.getCurrentTab());
	}

	@Test
	public void firstTabFromExtraMapTabAndLoginResult() {
		// With HAS_MAP on, the Nearby tab opens BaiduMapActivity.
		CONST.HAS_MAP = true;
		MainActivity main = start(MainActivity.TAB_PERSONAL);
		TabHost host = MainActivity.sTabHost;
		assertEquals("Personal", host.getCurrentTabTag());
		assertEquals(BaiduMapActivity.class.getName(), cls("Nearby"));

		// A result with request code 2 leaves Personal current. A cancelled
		// REQUEST_CODE_LOGIN_FROM_PERSONAL goes back to Home.
		main.onActivityResult(2, Activity.RESULT_CANCELED, null);
		assertEquals(MainActivity.TAB_PERSONAL, host.getCurrentTab());
		main.onActivityResult(MainActivity.REQUEST_CODE_LOGIN_FROM_PERSONAL, Activity.RESULT_CANCELED, null);
		assertEquals("Home", host.getCurrentTabTag());

		// With a user logged in, an OK login result shows Personal, now pointing at the centre.
		logInSeededUser();
		host.setCurrentTab(MainActivity.TAB_PERSONAL);
		main.onActivityResult(MainActivity.REQUEST_CODE_LOGIN_FROM_PERSONAL, Activity.RESULT_OK, null);
		assertEquals("Personal", host.getCurrentTabTag());
		assertEquals(MainPersonalCenterActivity.class.getName(), cls("Personal"));
	}
}
