/*
 * Starts the personal centre with the seeded user logged in. It checks which entries are shown for
 * each user type and the CONST.HAS_SHOP flag, which screen and extras each entry opens, and that
 * logout clears the user, opens login and finishes the centre.
 */
package tsou.activity;

import static org.junit.Assert.*;
import static tsou.activity.ScreensTest.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

import tsou.AppTestCase;
import tsou.activity.hand.hubeilife.R;
import tsou.activity.list.*;
import tsou.bean.User;
import tsou.constant.CONST;

public class MainPersonalCenterActivityTest extends AppTestCase {

	/**
	 * Starts a new centre and writes one digit per entry, 1 if VISIBLE, in the order companyInfo,
	 * openShop, shopCart, shopOrder. For example, "0011" means only the cart and orders are shown.
	 */
	private static String shown() {
		Activity a = start(MainPersonalCenterActivity.class, null);
		String s = "";
		for (int id : new int[] { R.id.companyInfo, R.id.openShop, R.id.shopCart, R.id.shopOrder })
			s += a.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		return s;
	}

	private static Intent opens(Activity a, int id, Class<?> cls) {
		click(a, id);
		Intent i = nextStarted(a);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void entriesFollowRoleAndShopFlag() {
		logInSeededUser();
		// The seeded user sees all four. Type "1" drops company info and publishing. With HAS_SHOP
		// off, the cart and orders go too. Type "2" with HAS_SHOP off shows company info alone.
		assertEquals("1111", shown());
		User.setUserType("1");
		assertEquals("0011", shown());
		CONST.HAS_SHOP = false;
		assertEquals("0000", shown());
		User.setUserType("2");
		assertEquals("1000", shown());
	}

	@Test
	public void eachEntryOpensItsScreenWithItsExtras() {
		logInSeededUser();
		Activity a = start(MainPersonalCenterActivity.class, null);
		assertEquals("个人中心", text(a, R.id.header_title));
		assertEquals("1", opens(a, R.id.my_material, MyInfoActivity.class).getStringExtra("Id"));
		int[] ids = { R.id.my_message_comment, R.id.my_goods_comment, R.id.my_forum_comment };
		// Each expected string is the Sign, RequestStrList and Title extras joined by spaces.
		String[] extras = { "Message NewsDis_Local? 资讯评论", "Goods ProDis_Local? 商品评论", "Forum BlogRe_Local? 论坛回复" };
		for (int k = 0; k < 3; k++) {
			Intent i = opens(a, ids[k], MyCommentsListActivity.class);
			assertEquals(extras[k], i.getStringExtra("Sign") + " " + i.getStringExtra("RequestStrList") + " "
					+ i.getStringExtra("Title"));
		}
		assertEquals("我的收藏", opens(a, R.id.my_collect, CollectionListActivity.class).getStringExtra("Title"));
		opens(a, R.id.shopCart, ShopCartListActivity.class);
		opens(a, R.id.shopOrder, ShopOrderListActivity.class);
		opens(a, R.id.change_password, UpdatePasswordActivity.class);
		opens(a, R.id.companyInfo, CompanyInfoActivity.class);
		assertEquals("发布商品", opens(a, R.id.openShop, PublishProductActivity.class).getStringExtra("Title"));
		// Opening entries leaves the centre running.
		assertFalse(a.isFinishing());
	}

	@Test
	public void logoutOutsideTabsOpensLoginAndFinishes() {
		logInSeededUser();
		Activity a = start(MainPersonalCenterActivity.class, null);
		assertEquals("PersonalCenter", opens(a, R.id.my_logout, LoginOrRegister.class).getStringExtra("Sign"));
		assertFalse(User.isUserLogined() || User.isCompany());
		assertTrue(a.isFinishing());
	}
}
