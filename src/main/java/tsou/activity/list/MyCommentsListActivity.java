/*
 * Comment list whose request prefix and title both come from the caller. Rows are read as
 * BBSMessageListBean and shown by BBSMessageListAdapter.
 */
package tsou.activity.list;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import tsou.activity.adapter.BBSMessageListAdapter;
import tsou.activity.adapter.TsouListAdapter;
import tsou.bean.BBSMessageListBean;

/**
 * The user's comments of one kind; extras "RequestStrList" (the request prefix) and "Title".
 */
public class MyCommentsListActivity extends TsouListActivity {

	@Override
	protected void initData() {
		super.initData();
		mTitle = getIntent().getStringExtra("Title");
		mRequestStrList = getIntent().getStringExtra("RequestStrList");
		// Assigned after super.initData, which sets the BlogBean default, so this type replaces
		// it.
		mDataType = new TypeToken<ArrayList<BBSMessageListBean>>() {
		}.getType();
	}

	@Override
	protected TsouListAdapter createAdapter() {
		return new BBSMessageListAdapter(this);
	}
}
