package tsou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stub.AppHost;
import stub.StubServer;
import tsou.activity.TsouWebActivity;
import tsou.bean.User;
import tsou.constant.CONST;
import tsou.constant.NETWORK_CONST;
import tsou.datacache.DataCacheManager;
import tsou.gps.Gps;

/** Base of the tests: a fresh stub server and SD card (AppHost), logged out, default styles. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StubServer mServer;
	protected Application mApp;

	@Before
	public void setUpHost() {
		mServer = AppHost.setUp();
		mApp = RuntimeEnvironment.getApplication();
		// Login state is static and survives between tests, so each starts logged out.
		User.LogOut();
		// Back to the CONST defaults, since tests may change these mutable statics.
		CONST.HOME_HAND_CHANNEL_STYLE = 3;
		CONST.HOME_HAND_CHANNEL_LIST_STYLE = 0;
		CONST.IS_SHOW_HOME_HAND_CHANNEL_TITLE = true;
		CONST.WEATHER_STYLE = 2;
		CONST.HAS_MAP = false;
		CONST.HAS_SHOP = true;
		CONST.HAS_ADVERTISEMENT = true;
		DataCacheManager.init(mApp);
		// Gps fields are static too and would leak a city into later tests.
		Gps.sCity = null;
		Gps.sLatitude = Gps.sLongitude = 0;
	}

	/** Runs background work and main-thread messages until done holds; fails after 10 s. */
	protected static void waitFor(BooleanSupplier done) {
		assertTrue("timed out", AppHost.waitFor(done));
	}

	/** The seeded company user, as LoginOrRegister leaves it after a login. */
	protected static void logInSeededUser() {
		User.setUserId("1");
		User.setUserName("test");
		User.setPassword("123456");
		// "2" is TYPE_CONST.USER_TYPE_COMPANY, so isCompany returns true.
		User.setUserType("2");
	}

	/** The intent of the next activity the given one started, or null. */
	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The given screen's next start is the web page of the given title and server path. */
	protected static void assertOpens(Activity a, String title, String path) {
		Intent i = nextStarted(a);
		assertNotNull(title, i);
		assertEquals(TsouWebActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(title, i.getStringExtra("Title"));
		// The Url extra must be the full address, server prefix included.
		assertEquals(NETWORK_CONST.port_serve + path, i.getStringExtra("Url"));
	}

	/** How many lists the screen took as invalid data so far. */
	protected static long invalidLists(Class<?> screen) {
		// Counts log lines whose tag is the screen's simple class name.
		return ShadowLog.getLogsForTag(screen.getSimpleName()).stream()
				.filter(l -> l.msg.startsWith("Invalid service data")).count();
	}
}
