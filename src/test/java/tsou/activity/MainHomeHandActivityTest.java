/*
 * Exercises the hand home screen in each CONST.HOME_HAND_CHANNEL_STYLE, 0 to 3. It checks channel
 * counts and titles, the advert banner and its dot indicator, the city popup and weather, cached
 * data and error responses. waitForData is the shared wait: it finds the style's channel view,
 * waits until that view has data and the banner has dots, then returns the banner. Clicks on
 * channels and adverts are checked with assertOpens against the title and page path they should
 * lead to.
 */
package tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import tsou.AppTestCase;
import tsou.activity.hand.hubeilife.R;
import tsou.bean.ChannelBean;
import tsou.constant.CONST;
import tsou.constant.NETWORK_CONST;
import tsou.datacache.DataCacheManager;

public class MainHomeHandActivityTest extends AppTestCase {
	/** The Geocoder finds the city set here wherever the fix is. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * The locality every lookup returns, whatever the coordinates; a test sets it before
		 * handing over a fix.
		 */
		static String sCity;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.getDefault());
			address.setLocality(sCity);
			return Collections.singletonList(address);
		}
	}

	private static MainHomeHandActivity start() {
		return Robolectric.buildActivity(MainHomeHandActivity.class).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int res(android.graphics.drawable.Drawable d) {
		// The resource id a drawable was created from, so image states can be compared with
		// R.drawable ids.
		return shadowOf(d).getCreatedFromResId();
	}

	private static android.view.ViewGroup points(View banner) {
		return banner.findViewById(R.id.pointIndicator);
	}

	/** The banner (style 1: the list's header) once the channels of the style and the adverts are shown. */
	private static View waitForData(Activity a, int style) {
		// Style 0 puts channels in R.id.viewPager and style 2 in R.id.channelGallery; any other
		// style uses R.id.list.
		View channels = a.findViewById(style == 0 ? R.id.viewPager : style == 2 ? R.id.channelGallery : R.id.list);
		// For the pager, waits until an adapter is set. Otherwise waits until the count exceeds 1
		// in style 1, whose row 0 is the banner, or exceeds 0 in the other styles. In every style
		// the banner must also have dots.
		waitFor(() -> (style == 0 ? ((ViewPager) channels).getAdapter() != null
				: ((AdapterView<?>) channels).getAdapter().getCount() > (style == 1 ? 1 : 0))
				&& points(banner(a, style)).getChildCount() > 0);
		return banner(a, style);
	}

	private static View banner(Activity a, int style) {
		if (style != 1) return a.findViewById(R.id.galleryAdv);
		ListView list = a.findViewById(R.id.list);
		// In style 1 the banner is row 0 of the list, so it is built through the adapter rather
		// than found by id.
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void channelsAndBannerInEachStyle() {
		for (int style : new int[] { 3, 0, 2, 1 }) {
			CONST.HOME_HAND_CHANNEL_STYLE = style;
			MainHomeHandActivity a = start();
			View banner = waitForData(a, style);
			switch (style) {
			case 0:
				ViewPager pager = a.findViewById(R.id.viewPager);
				// In style 0 the channels fill 2 pages. On the second page the third cell is "商家"
				// and the fourth is hidden.
				assertEquals(2, pager.getAdapter().getCount());
				View second = pager.getChildAt(1);
				assertEquals("商家", text(second.findViewById(R.id.grid3), R.id.text));
				assertFalse(second.findViewById(R.id.grid4).isShown());
				pager.getChildAt(0).findViewById(R.id.grid2).performClick();
				break;
			case 1:
				ListView list = a.findViewById(R.id.list);
				// The 10 rows include the banner at row 0.
				assertEquals(10, list.getAdapter().getCount());
				list.performItemClick(null, 2, 0);
				break;
			case 2:
				assertEquals("城市", text(a.findViewById(R.id.grid1), R.id.text));
				Gallery g = a.findViewById(R.id.channelGallery);
				assertEquals(7, g.getCount());
				assertEquals("美食", ((ChannelBean) g.getAdapter().getItem(0)).getTitle());
				a.findViewById(R.id.grid2).performClick();
				break;
			default:
				AdapterView<?> grid = a.findViewById(R.id.list);
				assertEquals(8, grid.getCount());
				assertEquals("武汉", text(a.findViewById(R.id.header_multi_weather), R.id.btn_city));
				grid.performItemClick(null, 0, 0);
			}
			// Every style's click leads to "本地新闻" (id 2). Only style 3, with its city header, adds
			// the city's area to the path.
			assertOpens(a, "本地新闻", "Channel_Page?id=2" + (style == 3 ? "&area=420100" : ""));

			// Three adverts give three dots. The selected one is bt_roll2 and the others are
			// bt_roll.
			assertEquals(3, points(banner).getChildCount());
			assertEquals(R.drawable.bt_roll2, res(((ImageView) points(banner).getChildAt(0)).getDrawable()));
			assertEquals(R.drawable.bt_roll, res(((ImageView) points(banner).getChildAt(1)).getDrawable()));
			Gallery gallery = banner.findViewById(R.id.gallery);
			assertEquals("夏季美食节开幕", text(banner, R.id.advertisement_title));
			// Two past the selection is the third advert, id 3.
			gallery.performItemClick(null, gallery.getSelectedItemPosition() + 2, 0);
			assertOpens(a, "新店开张全场八折", "Adv_Page?id=3");
		}
	}

	@Test
	public void cityPopupSetsAreaAndWeatherAndBannerFollowsSelection() {
		MainHomeHandActivity a = start();
		// Waits as for style 3, the grid under the city header whose weather is read next.
		View banner = waitForData(a, 3);
		TextView weather = a.findViewById(R.id.TV_multi_weather);
		waitFor(() -> weather.length() > 0);
		assertEquals("26℃~33℃\n武汉", weather.getText().toString());

		TextView city = a.findViewById(R.id.btn_city);
		city.performClick();
		PopupWindow pop = shadowOf(mApp).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView cities = pop.getContentView().findViewById(R.id.list);
		assertEquals(8, cities.getCount());
		// Row 3 of the popup is "宜昌". Choosing it closes the popup, renames the city button and
		// reloads that city's weather.
		cities.performItemClick(null, 3, 0);
		assertFalse(pop.isShowing());
		assertEquals("宜昌", city.getText().toString());
		waitFor(() -> weather.getText().toString().equals("22℃~28℃\n宜昌"));
		assertEquals(R.drawable.weather_rain, res(a.findViewById(R.id.IV_multi_weather).getBackground()));
		((AdapterView<?>) a.findViewById(R.id.list)).performItemClick(null, 1, 0);
		assertOpens(a, "美食", "Channel_Page?id=3&area=420500");

		Gallery gallery = banner.findViewById(R.id.gallery);
		// Selecting the next advert shows its title and turns its dot to bt_roll2.
		gallery.setSelection(gallery.getSelectedItemPosition() + 1);
		ImageView second = (ImageView) points(banner).getChildAt(1);
		waitFor(() -> text(banner, R.id.advertisement_title).equals("东湖周末游特惠"));
		assertEquals(R.drawable.bt_roll2, res(second.getDrawable()));
	}

	@Test
	@Config(shadows = CityGeocoder.class)
	public void weatherOfFixedAndLocatedCityAndOffline() {
		CONST.HOME_HAND_CHANNEL_STYLE = 1;
		// Weather style 0 shows the fixed city, written as "武汉市", in TV_weather, and style 1 hides
		// the multi-weather header.
		CONST.WEATHER_STYLE = 0;
		MainHomeHandActivity fixed = start();
		assertFalse(fixed.findViewById(R.id.header_multi_weather).isShown());
		TextView weather = fixed.findViewById(R.id.TV_weather);
		waitFor(() -> weather.length() > 0);
		assertEquals("26℃~33℃\n武汉市", weather.getText().toString());
		assertEquals(R.drawable.weather_sun, res(fixed.findViewById(R.id.IV_weather).getBackground()));

		CONST.WEATHER_STYLE = 1;
		// GPS is enabled before the start, so the screen asks for a fix. The geocoder's city is
		// set before the fix is handed over, so the name shown is "黄冈".
		ScreensTest.gpsOn();
		TextView located = start().findViewById(R.id.TV_weather);
		CityGeocoder.sCity = "黄冈";
		ScreensTest.fix(30.45, 114.87);
		waitFor(() -> located.length() > 0);
		assertEquals("-3℃~2℃\n黄冈", located.getText().toString());

		// With no active network, starting the screen shows the waiting_no_net toast.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		assertEquals(mApp.getString(R.string.waiting_no_net), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cachedPagesGiveWayToFewerAndAnErrorPageKeepsTheBanner() {
		CONST.HOME_HAND_CHANNEL_STYLE = 0;
		// Seeds the channel cache with 19 copies of one channel, which the pager lays out as 4
		// pages.
		DataCacheManager.getInstance().saveCacheStr(DataCacheManager.CHANNEL_DATA,
				"[" + String.join(",", Collections.nCopies(19, "{id:'2',title:'本地新闻'}")) + "]");
		ViewPager pager;
		View banner;
		// While the lock is held, the first screen can only lay out the cached channels; it is
		// moved to the last page meanwhile.
		synchronized (mServer) { // the stub answers no request while its lock is held
			MainHomeHandActivity first = start();
			pager = first.findViewById(R.id.viewPager);
			banner = banner(first, 0);
			waitFor(() -> pager.getAdapter() != null);
			assertEquals(4, pager.getAdapter().getCount());
			pager.setCurrentItem(3, false);
		}
		// After the lock is released, the server's channels replace the cached ones and the pager
		// shrinks to 2 pages, although it stood on page 3.
		waitFor(() -> pager.getAdapter().getCount() == 2 && points(banner).getChildCount() > 0);

		NETWORK_CONST.port_serve = mServer.baseUrl() + "About_Page?"; // every request gets an HTML page
		MainHomeHandActivity a = start();
		Gallery gallery = waitForData(a, 0).findViewById(R.id.gallery);
		// Both lists get an HTML page, so invalidLists counts 2. The banner still shows the cached
		// adverts, and the selected one still opens id 1.
		waitFor(() -> invalidLists(MainHomeHandActivity.class) == 2);
		gallery.performItemClick(null, gallery.getSelectedItemPosition(), 0);
		assertOpens(a, "夏季美食节开幕", "Adv_Page?id=1");
	}

	@Test
	public void nextStartShowsCachedDataWithoutServer() {
		// A first start with the server fills the cache. After the server stops, the second start
		// shows the same 8 channels and 3 adverts.
		waitForData(start(), 3);
		mServer.stop();
		MainHomeHandActivity a = start();
		View banner = waitForData(a, 3);
		AdapterView<?> grid = a.findViewById(R.id.list);
		assertEquals(8, grid.getCount());
		assertEquals("本地新闻", ((ChannelBean) grid.getAdapter().getItem(0)).getTitle());
		assertEquals(3, points(banner).getChildCount());
		assertEquals("夏季美食节开幕", text(banner, R.id.advertisement_title));
	}
}
