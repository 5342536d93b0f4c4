/*
 * Loads one user's profile from User_Json, using the id from the "Id" extra, and fills four text
 * fields. initData reads the id and creates the task, and initView finds the fields. getData sends
 * the request only after that, so the callback can write to the fields. The type line shows the
 * company label when the returned type equals TYPE_CONST.USER_TYPE_COMPANY, and the personal label
 * for any other value, null included.
 */
package tsou.activity;

import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import tsou.activity.hand.hubeilife.R;
import tsou.bean.UserInfoBean;
import tsou.constant.TYPE_CONST;
import tsou.protocol.TaskData;
import tsou.protocol.TsouAsyncTask;

/**
 * The data of the user whose id is the extra "Id".
 */
public class MyInfoActivity extends TsouActivity {

	private static final String TAG = "MyInfoActivity";

	private String mId;
	private TsouAsyncTask mTaskUserInfo;
	private TextView mTvUserName, mTvEmail, mTvPhone, mTvType;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_my_info);
	}

	@Override
	protected void initData() {
		super.initData();
		mId = getIntent().getStringExtra("Id");
		mTaskUserInfo = new TsouAsyncTask(this);
	}

	@Override
	protected void initView() {
		super.initView();
		mTvHeaderTitle.setText(R.string.info_title);
		mTvUserName = (TextView) findViewById(R.id.info_username);
		mTvEmail = (TextView) findViewById(R.id.info_email);
		mTvPhone = (TextView) findViewById(R.id.info_phone);
		mTvType = (TextView) findViewById(R.id.info_type);
	}

	@Override
	protected void getData() {
		super.getData();
		TaskData taskData = new TaskData();
		// The id is appended as given, without UtilString.UTF_8 encoding.
		taskData.mUrl = "User_Json?id=" + mId;
		taskData.mDataType = new TypeToken<UserInfoBean>() {
		}.getType();
		mTaskUserInfo.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(TaskData taskData) {
				// The cast comes before any check. The fields are filled only when the code is 1
				// and the bean is not null; otherwise a retry toast shows.
				UserInfoBean data = (UserInfoBean) taskData.mResultData;
				if (taskData.mResultCode == 1 && data != null) {
					mTvUserName.setText(getString(R.string.info_username, data.getUsername()));
					mTvEmail.setText(getString(R.string.info_email, data.getEmail()));
					mTvPhone.setText(getString(R.string.info_phone, data.getPhone()));
					// Comparing from the constant's side sends a null type into the personal
					// branch instead of throwing.
					String type = TYPE_CONST.USER_TYPE_COMPANY.equals(data.getType()) ? "企业用户" : "个人用户";
					mTvType.setText(getString(R.string.info_type, type));
				} else {
					showToast("获取资料失败，请重试");
				}
			}
		});
	}
}
