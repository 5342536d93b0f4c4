/*
 * Holds the static helpers the other screen tests import: starting activities, clicking, typing,
 * reading texts, field errors, toasts, list rows and GPS fixes. It also has its own tests for the
 * secondary screens: the settings web pages, company search, user info, password change, company
 * info, product publishing, the per-user lists and the map. These screens are reached as a user
 * would reach them. fromCentre logs in the seeded user, clicks a centre entry and returns the
 * started intent, which open then launches. What a screen saved is read back from the stub server
 * through Protocol.
 */
package tsou.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tsou.AppTestCase;
import tsou.activity.hand.hubeilife.R;
import tsou.bean.User;
import tsou.constant.NETWORK_CONST;
import tsou.gps.Gps;
import tsou.protocol.Protocol;
import tsou.utils.MyPreference;
import tsou.utils.UtilString;

public class ScreensTest extends AppTestCase {

	static Activity start(Class<? extends Activity> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static Intent fromCentre(int id) {
		// Logs in first, so the centre shows its entries and the opened screen has a user.
		logInSeededUser();
		Activity c = start(MainPersonalCenterActivity.class, null);
		click(c, id);
		return nextStarted(c);
	}

	static Activity open(Intent i) throws Exception {
		// Launches the class named by the intent's component, with the same intent, so its extras
		// reach the screen.
		return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		// Null when the field has no error set.
		return e == null ? null : e.toString();
	}

	static String toastAfterClick(Activity a, int id) {
		// Counts toasts before the click and waits for a new one, so an older toast's text is
		// never returned by mistake.
		int n = ShadowToast.shownToastCount();
		click(a, id);
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.list)).getAdapter().getCount();
	}

	static String row(Activity a, int pos, int id) {
		ListView l = (ListView) a.findViewById(R.id.list);
		// Builds the row through the adapter, so any position can be read whether or not it is
		// drawn.
		return ((TextView) l.getAdapter().getView(pos, null, l).findViewById(id)).getText().toString();
	}

	/** Turns the GPS provider on, so that screens started after it ask it for a fix. */
	static void gpsOn() {
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** Hands a GPS fix to the screens that asked for one. */
	static void fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(fix);
	}

	/** The text in the given view of the list's row that is drawn on screen at pos, or null. */
	static String shownRow(Activity a, int pos, int id) {
		View row = ((ListView) a.findViewById(R.id.list)).getChildAt(pos);
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	private String serve(String path) throws Exception {
		// Asks the stub server directly through the app's Protocol to read back what a screen
		// stored.
		return Protocol.getInstance(mApp).getJsonData(path);
	}

	@Test
	public void settingsEntriesShowTheirPagesInTheWebScreen() throws Exception {
		Activity s = start(MainSettingActivity.class, null);
		int[] ids = { R.id.setting_about, R.id.setting_help, R.id.setting_feedback, R.id.setting_version };
		String[] titles = { "关于我们", "新手帮助", "意见反馈", "新版本检测" };
		// Each page URL is port_serve plus the path; the version check also passes version=1.0.
		String[] paths = { "About_Page?cid=1", "Help_Page?cid=1", "Feedback_Page?cid=1", "Version_Page?cid=1&version=1.0" };
		for (int k = 0; k < 4; k++) {
			click(s, ids[k]);
			Activity web = open(nextStarted(s));
			assertEquals(titles[k], text(web, R.id.header_title));
			assertEquals(NETWORK_CONST.port_serve + paths[k],
					shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		}
	}

	@Test
	public void searchListsCompaniesRedrawsDistancesOnAFixAndNarrowsByKeyword() {
		gpsOn();
		ListView first = start(MainSearchActivity.class, null).findViewById(R.id.list);
		// This first screen only waits until all 3 rows have drawn their logos.
		waitFor(() -> first.getChildCount() == 3 && IntStream.range(0, 3).allMatch(
				i -> ((ImageView) first.getChildAt(i).findViewById(R.id.mainlist_img)).getDrawable() != null));
		// the logos are cached now: this screen draws them without downloads, whose ends would redraw its rows
		Activity a = start(MainSearchActivity.class, null);
		waitFor(() -> rows(a) == 3 && shownRow(a, 0, R.id.mainlist_range) != null);
		assertEquals("楚香餐饮有限公司", row(a, 0, R.id.mainlist_title));
		// Before any fix the first distance starts with "12312."; a fix at 30.5801, 114.2734
		// redraws it as "0.0km".
		assertTrue(shownRow(a, 0, R.id.mainlist_range).startsWith("12312."));
		fix(30.5801, 114.2734);
		waitFor(() -> "0.0km".equals(shownRow(a, 0, R.id.mainlist_range)));
		// The keyword is padded with spaces and still narrows the list to one company.
		type(a, R.id.search_keyword, " 东湖 ");
		click(a, R.id.search_btn);
		waitFor(() -> rows(a) == 1);
		assertEquals("东湖旅行社", row(a, 0, R.id.mainlist_title));
		assertEquals("027-85550002", row(a, 0, R.id.mainlist_date));
		type(a, R.id.search_keyword, "没有这家");
		// A keyword with no match shows a toast and empties the list.
		assertEquals("没有找到相关商家", toastAfterClick(a, R.id.search_btn));
		assertEquals(0, rows(a));
	}

	@Test
	public void myInfoShowsTheUsersDataOrSaysItFailed() throws Exception {
		Activity a = open(fromCentre(R.id.my_material));
		waitFor(() -> text(a, R.id.info_type).length() > 0);
		assertEquals("用户名：test", text(a, R.id.info_username));
		assertEquals("邮箱：test@example.com", text(a, R.id.info_email));
		assertEquals("电话：13800000001", text(a, R.id.info_phone));
		assertEquals("用户类型：企业用户", text(a, R.id.info_type));
		// With Id "99" the info request fails and the screen says so in a toast.
		start(MyInfoActivity.class, new Intent().putExtra("Id", "99"));
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("获取资料失败，请重试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updatePasswordChecksFormAndOldPasswordThenChangesItAndTheKeptOne() throws Exception {
		// Keeps "123456" as the stored password, so the change is seen to update it.
		MyPreference kept = new MyPreference(mApp);
		kept.editor.putString("passWord", "123456");
		kept.saveToPref();
		Activity a = open(fromCentre(R.id.change_password));
		// Each submit flags the first unmet rule: empty old, empty new, empty repeat, then
		// "654320" against "654321". That is why the repeat field appears twice.
		int[] fields = { R.id.pwd_old, R.id.pwd_new, R.id.pwd_new_again, R.id.pwd_new_again };
		String[] errors = { "请输入原密码", "请输入新密码", "请再次输入密码", "密码不一致" };
		String[] values = { "wrong", "654321", "654320", "654321" };
		for (int k = 0; k < 4; k++) {
			click(a, R.id.pwd_submit);
			assertEquals(errors[k], error(a, fields[k]));
			type(a, fields[k], values[k]);
		}
		click(a, R.id.pwd_submit);
		// A valid form with a wrong old password comes back as an error on pwd_old, and the screen
		// stays open.
		waitFor(() -> "原密码错误".equals(error(a, R.id.pwd_old)));
		assertFalse(a.isFinishing());
		type(a, R.id.pwd_old, "123456");
		assertEquals("密码修改成功", toastAfterClick(a, R.id.pwd_submit));
		assertTrue(a.isFinishing());
		// The server now accepts the new password ("1") and refuses the old one ("-1"), and the
		// stored password follows.
		assertEquals("1", serve("User_Log?username=test&password=654321"));
		assertEquals("-1", serve("User_Log?username=test&password=123456"));
		assertEquals("654321", new MyPreference(mApp).passWord);

		// With no stored password, a change leaves none stored.
		kept.editor.putString("passWord", null);
		kept.saveToPref();
		Activity b = open(fromCentre(R.id.change_password));
		for (int id : new int[] { R.id.pwd_new, R.id.pwd_new_again }) {
			type(b, id, "123456");
		}
		type(b, R.id.pwd_old, "654321");
		assertEquals("密码修改成功", toastAfterClick(b, R.id.pwd_submit));
		assertNull(new MyPreference(mApp).passWord);
	}

	@Test
	public void companyInfoRefusesEmptyNameAndSavesTheCompany() throws Exception {
		Activity a = open(fromCentre(R.id.companyInfo));
		click(a, R.id.company_save);
		assertEquals("请输入公司名称", error(a, R.id.company_name));
		type(a, R.id.company_name, "江城新公司");
		type(a, R.id.company_tel, "027-85559999");
		type(a, R.id.company_address, "武汉市汉阳区");
		assertEquals("保存成功", toastAfterClick(a, R.id.company_save));
		assertTrue(a.isFinishing());
		// The company name goes into the query URL-encoded by UtilString.UTF_8.
		String found = serve("Company_List?cid=1&keyword=" + UtilString.UTF_8("江城新公司"));
		assertTrue(found, found.contains("027-85559999") && found.contains("武汉市汉阳区"));

		// Under user id 99 the save fails, and the screen stays open.
		User.setUserId("99");
		Activity b = start(CompanyInfoActivity.class, null);
		type(b, R.id.company_name, "无名公司");
		assertEquals("保存失败", toastAfterClick(b, R.id.company_save));
		assertFalse(b.isFinishing());
	}

	@Test
	public void publishProductRefusesEmptyTitleAndPublishes() throws Exception {
		Activity a = open(fromCentre(R.id.openShop));
		assertEquals("发布商品", text(a, R.id.header_title));
		click(a, R.id.product_publish);
		assertEquals("请输入商品名称", error(a, R.id.product_title));
		// The empty title is refused with a field error only.
		assertEquals(0, ShadowToast.shownToastCount());
		type(a, R.id.product_title, "莲藕排骨汤");
		assertEquals("发布成功", toastAfterClick(a, R.id.product_publish));
		assertTrue(a.isFinishing());
	}

	@Test
	public void listScreensShowTheUsersRowsOrSayThereAreNone() throws Exception {
		int[] ids = { R.id.my_message_comment, R.id.my_goods_comment, R.id.my_forum_comment, R.id.my_collect,
				R.id.shopCart, R.id.shopOrder };
		String[] titles = { "资讯评论", "商品评论", "论坛回复", "我的收藏", "购物车", "我的订单" };
		String[] first = { "这条新闻很及时。", "味道正宗，发货快。", "写得真好，收藏了。", "东湖骑行攻略", "热干面礼盒", "热干面礼盒 x2" };
		for (int k = 0; k < 6; k++) {
			Activity a = open(fromCentre(ids[k]));
			assertEquals(titles[k], text(a, R.id.header_title));
			waitFor(() -> rows(a) == 2);
			// The three comment lists show titles in bbsmessage_list_style_title; the other lists
			// use collection_item_title.
			assertEquals(first[k], row(a, 0, k < 3 ? R.id.bbsmessage_list_style_title : R.id.collection_item_title));
		}
		assertEquals(0, ShadowToast.shownToastCount());
		// The cart intent is taken while logged in as the seeded user. The id switches to 99
		// before the screen opens, so it finds no rows and shows "暂无数据".
		Intent cart = fromCentre(R.id.shopCart);
		User.setUserId("99");
		Activity empty = open(cart);
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(empty));
	}

	@Test
	public void mapShowsTheLocatedCityAndCoordinates() {
		gpsOn();
		Activity a = start(BaiduMapActivity.class, null);
		assertEquals("所在城市：定位中", text(a, R.id.map_city));
		// The city is set before the fix, so once located the map shows "武汉" and the coordinates
		// as given.
		Gps.sCity = "武汉";
		fix(30.58, 114.27);
		waitFor(() -> text(a, R.id.map_latitude).equals("纬度：30.58"));
		assertEquals("所在城市：武汉", text(a, R.id.map_city));
		assertEquals("经度：114.27", text(a, R.id.map_longitude));
	}
}
