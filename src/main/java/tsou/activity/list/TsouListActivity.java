/*
 * Base for lists of the logged-in user's items. Subclasses call super.initData, which creates the
 * task and sets the BlogBean row type, then set the title and prefix and may replace the type.
 * initView builds the adapter through createAdapter, and getData sends one request whose non-empty
 * result goes to the adapter. For example, prefix "Order_Local?" and user id 7 give the path
 * "Order_Local?uid=7".
 */
package tsou.activity.list;

import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import tsou.activity.TsouActivity;
import tsou.activity.adapter.BlogListAdapter;
import tsou.activity.adapter.TsouListAdapter;
import tsou.activity.hand.hubeilife.R;
import tsou.bean.BlogBean;
import tsou.bean.User;
import tsou.protocol.TaskData;
import tsou.protocol.TsouAsyncTask;

/**
 * Base of the personal lists: loads mRequestStrList + "uid=" + the user's id as mDataType and
 * shows it through createAdapter(); by default title-and-time rows (BlogBean, BlogListAdapter).
 */
public abstract class TsouListActivity extends TsouActivity {

	private static final String TAG = "TsouListActivity";

	/**
	 * Set by subclasses in initData: header title, request prefix ending in "?", row type.
	 */
	protected String mTitle;
	protected String mRequestStrList;
	protected Type mDataType;

	private TsouAsyncTask mTaskList;
	private TsouListAdapter mListAdapter;

	/**
	 * Override this for a different row layout; it is called once, from initView.
	 */
	protected TsouListAdapter createAdapter() {
		return new BlogListAdapter(this);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_tsou_list);
	}

	@Override
	protected void initData() {
		super.initData();
		mTaskList = new TsouAsyncTask(this);
		// The default row type, kept unless a subclass assigns mDataType after super.initData.
		mDataType = new TypeToken<ArrayList<BlogBean>>() {
		}.getType();
	}

	@Override
	protected void initView() {
		super.initView();
		mTvHeaderTitle.setText(mTitle);
		ListView listView = (ListView) findViewById(R.id.list);
		mListAdapter = createAdapter();
		listView.setAdapter(mListAdapter);
	}

	@Override
	protected void getData() {
		super.getData();
		TaskData taskData = new TaskData();
		// The prefix must end with "?" or "&", since "uid=" is appended to it directly.
		taskData.mUrl = mRequestStrList + "uid=" + User.getUserId();
		taskData.mDataType = mDataType;
		mTaskList.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(TaskData taskData) {
				if (taskData.mResultCode == 1) {
					List<?> list = (List<?>) taskData.mResultData;
					// A null or empty result shows the no-data toast and leaves the adapter as it
					// was.
					if (list == null || list.isEmpty()) {
						showToast("暂无数据");
					} else {
						mListAdapter.setData(list);
					}
				} else {
					showToast("加载失败，请重试");
				}
			}
		});
	}
}
