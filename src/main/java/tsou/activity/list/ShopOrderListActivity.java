/*
 * Order list with a fixed resource title, the Order_Local? prefix and the default rows.
 */
package tsou.activity.list;

import tsou.activity.hand.hubeilife.R;

/**
 * The user's orders.
 */
public class ShopOrderListActivity extends TsouListActivity {

	@Override
	protected void initData() {
		super.initData();
		mTitle = getString(R.string.list_shop_order);
		mRequestStrList = "Order_Local?";
	}
}
