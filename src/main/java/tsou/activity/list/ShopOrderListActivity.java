package tsou.activity.list;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import tsou.activity.adapter.BlogListAdapter;
import tsou.activity.adapter.TsouListAdapter;
import tsou.activity.hand.hubeilife.R;
import tsou.bean.BlogBean;

/**
 * The user's orders.
 */
public class ShopOrderListActivity extends TsouListActivity {

	@Override
	protected void initData() {
		super.initData();
		mTitle = getString(R.string.list_shop_order);
		mRequestStrList = "Order_Local?";
		mDataType = new TypeToken<ArrayList<BlogBean>>() {
		}.getType();
	}

	@Override
	protected TsouListAdapter createAdapter() {
		return new BlogListAdapter(this);
	}
}
