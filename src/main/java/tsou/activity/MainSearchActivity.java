/*
 * Lists the companies that Company_List returns for the app's CID and a keyword, starting with an
 * empty keyword when the screen opens. initData creates the task and starts a Gps location
 * request. initView builds the list with its CompanyListAdapter, and getData runs the first
 * search. Each "tsou.gps" broadcast only tells the adapter to redraw the rows it already holds,
 * without a new request. The receiver is registered in onCreate after the base setup and removed
 * in onDestroy.
 */
package tsou.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import tsou.activity.adapter.CompanyListAdapter;
import tsou.activity.hand.hubeilife.R;
import tsou.bean.CompanyBean;
import tsou.constant.CONST;
import tsou.gps.Gps;
import tsou.protocol.TaskData;
import tsou.protocol.TsouAsyncTask;
import tsou.utils.UtilString;

/**
 * Nearby companies found by keyword, with their distance from the located position.
 */
public class MainSearchActivity extends TsouActivity {

	private static final String TAG = "MainSearchActivity";

	private TsouAsyncTask mTaskSearch;
	private EditText mEtKeyword;
	private CompanyListAdapter mListAdapter;

	private BroadcastReceiver mGpsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mListAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered after super.onCreate, by which time initView has created mListAdapter, so the
		// receiver never sees it null.
		registerReceiver(mGpsReceiver, new IntentFilter("tsou.gps"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mGpsReceiver);
		super.onDestroy();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_main_search);
	}

	@Override
	protected void initData() {
		super.initData();
		mTaskSearch = new TsouAsyncTask(this);
		// Started before the list exists; its result reaches the list only through the broadcast.
		new Gps(this).LocationGPS();
	}

	@Override
	protected void initView() {
		super.initView();
		mTvHeaderTitle.setText(R.string.search_title);
		mEtKeyword = (EditText) findViewById(R.id.search_keyword);
		Button btnSearch = (Button) findViewById(R.id.search_btn);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyword is trimmed, so a keyword of only spaces searches the same as the
				// empty keyword getData sends.
				search(mEtKeyword.getText().toString().trim());
			}
		});
		ListView listView = (ListView) findViewById(R.id.list);
		mListAdapter = new CompanyListAdapter(this);
		listView.setAdapter(mListAdapter);
	}

	@Override
	protected void getData() {
		super.getData();
		search("");
	}

	private void search(String keyword) {
		TaskData taskData = new TaskData();
		taskData.mUrl = "Company_List?cid=" + CONST.CID + "&keyword=" + UtilString.UTF_8(keyword);
		// The Gson TypeToken keeps the element type, so the task can build a list of CompanyBean.
		taskData.mDataType = new TypeToken<ArrayList<CompanyBean>>() {
		}.getType();
		mTaskSearch.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(TaskData taskData) {
				if (taskData.mResultCode == 1) {
					List<?> list = (List<?>) taskData.mResultData;
					// A null list counts as an empty one: the adapter is cleared and the
					// nothing-found toast shows.
					if (list == null) {
						list = new ArrayList<Object>();
					}
					// setData copies the list and replaces the old rows, so results from an
					// earlier keyword do not stay appended.
					mListAdapter.setData(list);
					if (list.isEmpty()) {
						showToast("没有找到相关商家");
					}
				} else {
					// On a failed request, the rows from the previous search stay on screen.
					showToast("搜索失败，请重试");
				}
			}
		});
	}
}
