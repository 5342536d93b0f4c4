/*
 * Shopping-cart list with a fixed resource title, the ShopCart_Local? prefix and the default rows.
 */
package tsou.activity.list;

import tsou.activity.hand.hubeilife.R;

/**
 * The user's shopping cart.
 */
public class ShopCartListActivity extends TsouListActivity {

	@Override
	protected void initData() {
		super.initData();
		mTitle = getString(R.string.list_shop_cart);
		mRequestStrList = "ShopCart_Local?";
	}
}
