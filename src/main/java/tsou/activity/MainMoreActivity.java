/*
 * Shows a list screen titled from R.string.install, with two fixed entries of type
 * TYPE_CONST.CUSTOM that lead to the personal centre and to settings; a tap hands the chosen
 * ChannelBean to Skip.skipActivity.
 */
package tsou.activity;

import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import tsou.activity.adapter.ChannelAdapter;
import tsou.activity.hand.hubeilife.R;
import tsou.bean.ChannelBean;
import tsou.constant.TYPE_CONST;

public class MainMoreActivity extends TsouActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "MainMoreActivity";
	
	private ListView mListView;
	
	private ChannelAdapter mListAdapter;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_main_more);
	}
	
	@Override
	protected void initData() {
		super.initData();
		mEnableBackIntercept = true;
	}
	
	@Override
	protected void initView() {
		super.initView();
		
		mTvHeaderTitle.setText(R.string.install);
		
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		mListAdapter = new ChannelAdapter(this);
		mListView.setAdapter(mListAdapter);
	}
	
	@Override
	protected void getData() {
		super.getData();
		// Entries are added in this order, so index 0 is the personal centre and index 1 is
		// settings.
		ChannelBean dataPersonalCenter = new ChannelBean();
		dataPersonalCenter.setType(TYPE_CONST.CUSTOM);
		dataPersonalCenter.setTypeid(TYPE_CONST.CUSTOM_PERSONAL);
		dataPersonalCenter.setTitle("个人中心");
		dataPersonalCenter.setDes("我的资料、资讯评论、商品评论、论坛回复、我的收藏");
		mListAdapter.addData(dataPersonalCenter);
		
		ChannelBean dataSettings = new ChannelBean();
		dataSettings.setType(TYPE_CONST.CUSTOM);
		dataSettings.setTypeid(TYPE_CONST.CUSTOM_SETTINGS);
		dataSettings.setTitle("设置");
		dataSettings.setDes("关于我们、新手帮助、意见反馈、新版本检测");
		mListAdapter.addData(dataSettings);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView listView = (ListView) parent;
		int headerCount = listView.getHeaderViewsCount();
		
		// Positions count header views first: with one header, a tap at position 1 gives i = 0,
		// the personal centre, and a tap on the header gives -1, which is only logged.
		int i = position - headerCount;
		if (i >= 0 && i < listView.getCount()) {
			Adapter adapter = parent.getAdapter();
			// With headers the list wraps the adapter, so it is unwrapped to be indexed by i
			// without the header offset.
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			ChannelBean data = (ChannelBean) adapter.getItem(i);
			Skip.skipActivity(this, data);
		} else {
			Log.v(TAG, "Invalid position:" + i + " headerCount:" + headerCount);
		}
	}
}
