/*
 * Checks the list adapters by building row views straight through getView and reading their
 * widgets. The address adapter gets two parsed AddressBean records through setData. The address
 * cases follow which row is checked, and what a click on a row's delete icon does: the server
 * call, the toast it shows and the refresh listener it fires. The other cases cover a company row
 * with an empty latitude, a grid tile whose logo is a downloaded GIF, and famous-person rows whose
 * logo does or does not load. beans turns inline JSON into typed lists for each adapter.
 */
package tsou.activity.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tsou.AppTestCase;
import tsou.activity.hand.hubeilife.R;
import tsou.bean.AddressBean;
import tsou.bean.ChannelBean;
import tsou.bean.CompanyBean;
import tsou.bean.ShopBean;
import tsou.constant.NETWORK_CONST;
import tsou.datacache.BitmapCachePool;

public class AdapterTest extends AppTestCase {
	/**
	 * Counts calls to the refresh listener that addresses() installs; the delete case expects it
	 * to go up only when the server reports a delete.
	 */
	private int mRefreshed;

	/**
	 * TypeToken.getParameterized builds the List-of-c type at run time, so Gson produces a list of
	 * c objects instead of generic maps.
	 */
	private <T> List<T> beans(String json, Class<T> c) {
		return new Gson().fromJson(json, TypeToken.getParameterized(List.class, c).getType());
	}

	/**
	 * Passes no convertView, so each call inflates a new row; the bare FrameLayout only serves as
	 * the parent for inflating.
	 */
	private View row(TsouListAdapter a, int i) {
		return a.getView(i, null, new FrameLayout(mApp));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean checked(View row) {
		return ((CheckBox) row.findViewById(R.id.checkBox)).isChecked();
	}

	/**
	 * Two addresses with ids "1" and "2" at positions 0 and 1; refreshes only bump mRefreshed.
	 */
	private AddressListAdapter addresses() {
		AddressListAdapter a = new AddressListAdapter(mApp);
		a.setData(beans("[{id:'1',realname:'张三',tel:'13800000001',postcode:'430000',address:'武汉市江汉区'},"
				+ "{id:'2',realname:'李四',tel:'13800000002',postcode:'430070',address:'武汉市洪山区'}]",
				AddressBean.class));
		a.setOnRefreshListener(() -> mRefreshed++);
		return a;
	}

	@Test
	public void addressRowsShowTheCheckedAddress() {
		AddressListAdapter a = addresses();
		View first = row(a, 0), second = row(a, 1);
		assertEquals("李四", text(second, R.id.realname));
		assertEquals("13800000002", text(second, R.id.tel));
		assertEquals("430070", text(second, R.id.postcode));
		assertEquals("武汉市洪山区", text(second, R.id.address));
		// A new adapter treats position 0 as checked, so the checked id starts as the first row's
		// id, "1".
		assertTrue(checked(first));
		assertFalse(checked(second));
		assertEquals("1", a.getCheckedAddressId());
		a.setChecked(1);
		assertTrue(checked(row(a, 1)));
		// Passing the old first row back as convertView checks that a reused view loses its
		// checked mark when it is bound again.
		assertFalse(checked(a.getView(0, first, null)));
		assertEquals("2", a.getCheckedAddressId());
		// Positions outside 0..1, here 2 past the end and -1 before the start, are expected to
		// give no checked id and not to throw.
		a.setChecked(2);
		assertNull(a.getCheckedAddressId());
		a.setChecked(-1);
		assertNull(a.getCheckedAddressId());
	}

	@Test
	public void deleteIconDeletesOnTheServerAndRefreshes() {
		// The stub server keeps addresses per user id, so a user must be logged in for the delete
		// to find its row.
		logInSeededUser();
		AddressListAdapter a = addresses();
		a.setChecked(1);
		View second = row(a, 1);
		// Deleting the checked second row (id "2") succeeds: the deleteSuccess toast, one refresh,
		// and the check falls back to id "1".
		second.findViewById(R.id.delete).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(mApp.getString(R.string.deleteSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(1, mRefreshed);
		assertEquals("1", a.getCheckedAddressId());
		a.setChecked(1);
		// The second row's view still holds id "2", which the server no longer has, so the
		// deleteFail toast shows, no refresh fires and the checked id stays "2".
		second.findViewById(R.id.delete).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(mApp.getString(R.string.deleteFail), ShadowToast.getTextOfLatestToast());
		assertEquals(1, mRefreshed);
		assertEquals("2", a.getCheckedAddressId());
		row(a, 0).findViewById(R.id.delete).performClick(); // the row above the checked one
		waitFor(() -> mRefreshed == 2);
		a.setData(a.mDataList.subList(1, 2)); // the rows the refresh brings
		// With the row above it gone, the checked address "2" is now at position 0 instead of 1;
		// position 1 would be past the end and give null, so the check must move with its row.
		assertEquals("2", a.getCheckedAddressId());
	}

	@Test
	public void companyRowWithoutCoordinatesShowsNoDistance() {
		CompanyListAdapter a = new CompanyListAdapter(mApp);
		// An empty maplat stands for a company with no coordinates, and its distance text must
		// stay empty.
		a.setData(beans("[{title:'东湖旅行社',maplat:''}]", CompanyBean.class));
		assertEquals("", text(row(a, 0), R.id.mainlist_range));
	}

	@Test
	public void gridTileWithAGifLogoStopsAfterItsDownload() {
		String gif = "images/adv_3.gif";
		BitmapCachePool pool = new BitmapCachePool(mApp);
		pool.setBitmapCacheListener(() -> {});
		pool.submitDownLoad(gif, false, false);
		waitFor(() -> BitmapCachePool.get(gif) != null);
		View tile = LayoutInflater.from(mApp).inflate(R.layout.grid_main_home, null);
		new GridAdapter(mApp, tile).setChannelBean(beans("[{title:'美食',logo:'" + gif + "'}]", ChannelBean.class).get(0));
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// At most five main-looper tasks are run; anything that keeps posting itself, such as
		// repeated redraws of the logo, would leave the looper busy and fail the idle check.
		for (int i = 0; i < 5 && !main.isIdle(); i++) {
			main.runOneTask();
		}
		assertTrue(main.isIdle());
	}

	@Test
	public void famousPersonRows() {
		FamousPersonListAdapter a = new FamousPersonListAdapter(mApp);
		// Adding x to the second logo gives a path with no file behind it, which the stub server
		// answers with 404.
		String logo = NETWORK_CONST.port_serve + "images/company_1.png";
		a.setData(beans("[{realname:'王五',phone:'13800000003',des:'老字号',shop:'1',userLogo:'" + logo + "'},"
				+ "{realname:'赵六',phone:'13800000004',des:'新店',userLogo:'" + logo + "x'}]",
				ShopBean.class));
		View shop = row(a, 0), other = row(a, 1);
		assertEquals("王五", text(shop, R.id.title));
		assertEquals("老字号", text(shop, R.id.description));
		// A row with shop set hides the phone and shows the indicator; a row without it keeps the
		// indicator INVISIBLE, which still takes its space, rather than GONE.
		assertEquals(View.GONE, shop.findViewById(R.id.phone).getVisibility());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.indicator).getVisibility());
		assertEquals(View.INVISIBLE, other.findViewById(R.id.indicator).getVisibility());
		Bitmap b = ((BitmapDrawable) ((ImageView) shop.findViewById(R.id.logo)).getDrawable()).getBitmap();
		assertEquals(96, b.getWidth());
		BitmapDrawable none = (BitmapDrawable) ((ImageView) other.findViewById(R.id.logo)).getDrawable();
		// A failed download may leave either no drawable or a BitmapDrawable with no bitmap, so
		// both are accepted.
		assertTrue(none == null || none.getBitmap() == null);
	}
}
