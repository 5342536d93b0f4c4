package tsou.activity.list;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import tsou.activity.adapter.BlogListAdapter;
import tsou.activity.adapter.TsouListAdapter;
import tsou.activity.hand.hubeilife.R;
import tsou.bean.BlogBean;

/**
 * The user's shopping cart.
 */
public class ShopCartListActivity extends TsouListActivity {

	@Override
	protected void initData() {
		super.initData();
		mTitle = getString(R.string.list_shop_cart);
		mRequestStrList = "ShopCart_Local?";
		mDataType = new TypeToken<ArrayList<BlogBean>>() {
		}.getType();
	}

	@Override
	protected TsouListAdapter createAdapter() {
		return new BlogListAdapter(this);
	}
}
