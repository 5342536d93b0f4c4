/*
 * Sends a new product with title, price and description for the logged-in user to Pro_Add, and
 * closes the screen on success. The header text comes from the caller's "Title" extra. The publish
 * button requires only a title; price and description are sent as typed, each encoded with
 * UtilString.UTF_8. The price is not checked as a number here.
 */
package tsou.activity;

import android.view.View;
import android.widget.EditText;

import tsou.activity.hand.hubeilife.R;
import tsou.bean.User;
import tsou.protocol.TaskData;
import tsou.protocol.TsouAsyncTask;
import tsou.utils.HelpClass;
import tsou.utils.UtilString;

/**
 * Publishes a product of the logged-in user: title, price and description.
 */
public class PublishProductActivity extends TsouActivity {

	private static final String TAG = "PublishProductActivity";

	private TsouAsyncTask mTaskPublish;
	private EditText mEtTitle, mEtPrice, mEtDes;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_publish_product);
	}

	@Override
	protected void initData() {
		super.initData();
		mTaskPublish = new TsouAsyncTask(this);
	}

	@Override
	protected void initView() {
		super.initView();
		// The caller decides the header text through the starting Intent.
		mTvHeaderTitle.setText(getIntent().getStringExtra("Title"));
		mEtTitle = (EditText) findViewById(R.id.product_title);
		mEtPrice = (EditText) findViewById(R.id.product_price);
		mEtDes = (EditText) findViewById(R.id.product_des);
		findViewById(R.id.product_publish).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = mEtTitle.getText().toString();
				if (HelpClass.isEmpty(title)) {
					mEtTitle.requestFocus();
					mEtTitle.setFocusable(true);
					mEtTitle.setError("请输入商品名称");
				} else {
					// Fields are read at click time, so text edited after an earlier failed
					// publish is what gets sent.
					publish(title, mEtPrice.getText().toString(), mEtDes.getText().toString());
				}
			}
		});
	}

	private void publish(String title, String price, String des) {
		TaskData taskData = new TaskData();
		taskData.mUrl = "Pro_Add?obj.uid=" + User.getUserId() + "&obj.title=" + UtilString.UTF_8(title)
				+ "&obj.price=" + UtilString.UTF_8(price) + "&obj.des=" + UtilString.UTF_8(des);
		taskData.mDataType = int.class;
		mTaskPublish.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(TaskData taskData) {
				// A result code of 1 only says the request went through; the returned id decides
				// success. For example, an id of 57 publishes and closes the screen, while 0 shows
				// the failure toast and keeps the form.
				if (taskData.mResultCode == 1) {
					// The server answers the new product's id, or 0.
					if ((Integer) taskData.mResultData > 0) {
						showToast("发布成功");
						finish();
					} else {
						showToast("发布失败");
					}
				} else {
					showToast("发布失败，请重试");
				}
			}
		});
	}
}
