package tsou.activity.list;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import tsou.activity.adapter.BlogListAdapter;
import tsou.activity.adapter.TsouListAdapter;
import tsou.bean.BlogBean;

/**
 * The user's collections; extra "Title".
 */
public class CollectionListActivity extends TsouListActivity {

	@Override
	protected void initData() {
		super.initData();
		mTitle = getIntent().getStringExtra("Title");
		mRequestStrList = "Collect_Local?";
		mDataType = new TypeToken<ArrayList<BlogBean>>() {
		}.getType();
	}

	@Override
	protected TsouListAdapter createAdapter() {
		return new BlogListAdapter(this);
	}
}
