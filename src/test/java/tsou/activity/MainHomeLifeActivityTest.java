/*
 * Tests the life home screen: a seven-cell channel grid, an advert gallery and weather style 0,
 * which start sets each time. The first test checks cell titles and the pages cells and adverts
 * open. It also checks that the screen writes the display width into CONST.SCREEN_WIDTH and sends
 * exactly one IMEI report to the stub server. Another test keeps the cached banner working when
 * every answer is an HTML page. The last covers the settings and personal buttons, which depend on
 * login state, and the back-key quit dialog.
 */
package tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import tsou.AppTestCase;
import tsou.activity.hand.hubeilife.R;
import tsou.constant.CONST;
import tsou.constant.NETWORK_CONST;

public class MainHomeLifeActivityTest extends AppTestCase {
	private static final int[] GRID = { R.id.grid1, R.id.grid2, R.id.grid3, R.id.grid4, R.id.grid5, R.id.grid6,
			R.id.grid7 };

	private static MainHomeLifeActivity start() {
		CONST.WEATHER_STYLE = 0;
		return Robolectric.buildActivity(MainHomeLifeActivity.class).setup().get();
	}

	private static String text(View cell) {
		return ((TextView) cell.findViewById(R.id.text)).getText().toString();
	}

	private static Intent next(MainHomeLifeActivity a, Class<?> screen) {
		Intent i = nextStarted(a);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void gridBannerWeatherAndImeiReportFromServer() {
		// Zeroed first so the later assert shows the screen itself wrote the display width.
		CONST.SCREEN_WIDTH = 0;
		MainHomeLifeActivity a = start();
		TextView weather = a.findViewById(R.id.TV_weather);
		Gallery banner = a.findViewById(R.id.gallery);
		waitFor(() -> weather.length() > 0 && banner.getCount() > 0 && text(a.findViewById(R.id.grid7)).length() > 0);
		String[] titles = { "城市", "本地新闻", "美食", "旅游", "房产", "汽车", "招聘" };
		for (int i = 0; i < GRID.length; i++) {
			assertEquals(titles[i], text(a.findViewById(GRID[i])));
		}
		assertEquals("26℃~33℃\n武汉市", weather.getText().toString());
		assertEquals(a.getResources().getDisplayMetrics().widthPixels, CONST.SCREEN_WIDTH);

		a.findViewById(R.id.grid3).performClick();
		assertOpens(a, "美食", "Channel_Page?id=3");
		// One past the selection is the second advert, id 2.
		banner.performItemClick(null, banner.getSelectedItemPosition() + 1, 0);
		assertOpens(a, "东湖周末游特惠", "Adv_Page?id=2");

		waitFor(() -> mServer.imeiReports().size() > 0);
		JsonObject report = mServer.imeiReports().get(0).getAsJsonObject();
		// The report names the share library's app_name as "soft" and CONST.CID as "id", and only
		// one report is sent.
		assertEquals(a.getString(com.tsou.share.library.R.string.app_name), report.get("soft").getAsString());
		assertEquals(CONST.CID, report.get("id").getAsString());
		assertEquals(1, mServer.imeiReports().size());
	}

	@Test
	public void anErrorPageKeepsTheCachedBannerWorking() {
		// A first start with a working server fills the cache that the error-page start falls back
		// on.
		Gallery first = start().findViewById(R.id.gallery);
		waitFor(() -> first.getCount() > 0);
		NETWORK_CONST.port_serve = mServer.baseUrl() + "About_Page?"; // every request gets an HTML page
		MainHomeLifeActivity a = start();
		Gallery banner = a.findViewById(R.id.gallery);
		waitFor(() -> invalidLists(MainHomeLifeActivity.class) == 2);
		banner.performItemClick(null, banner.getSelectedItemPosition(), 0);
		assertOpens(a, "夏季美食节开幕", "Adv_Page?id=1");
	}

	@Test
	public void settingsAndPersonalButtonsAndQuitDialog() {
		MainHomeLifeActivity a = start();
		a.findViewById(R.id.btn_settings).performClick();
		next(a, MainSettingActivity.class);
		View personal = a.findViewById(R.id.btn_personal);
		personal.performClick();
		// Logged out, the personal button opens login with Sign "PersonalCenter". After
		// logInSeededUser the same button opens the centre.
		assertEquals("PersonalCenter", next(a, LoginOrRegister.class).getStringExtra("Sign"));
		logInSeededUser();
		personal.performClick();
		next(a, MainPersonalCenterActivity.class);

		// Each back press shows the isQuit dialog. The neutral button only closes it and leaves
		// the activity running for the next round. The positive button ends with the activity
		// finishing.
		for (int button : new int[] { DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE }) {
			assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals(a.getString(R.string.isQuit), shadowOf(dialog).getMessage());
			assertFalse(a.isFinishing());
			dialog.getButton(button).performClick();
			waitFor(() -> !dialog.isShowing());
		}
		assertTrue(a.isFinishing());
	}
}
