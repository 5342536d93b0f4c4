/*
 * Sends a company's name, phone and address for the logged-in user to Company_Save, and closes the
 * screen once the server confirms. initData creates mTaskSave before initView wires the save
 * button. The button checks only the name, then save encodes each field with UtilString.UTF_8. The
 * reply is read as an int: a result code of 1 with a value of 1 means saved, and anything else
 * shows a failure toast and keeps the form open.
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
 * Saves the company of the logged-in user: name, phone and address.
 */
public class CompanyInfoActivity extends TsouActivity {

	private static final String TAG = "CompanyInfoActivity";

	private TsouAsyncTask mTaskSave;
	private EditText mEtName, mEtTel, mEtAddress;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_company_info);
	}

	@Override
	protected void initData() {
		super.initData();
		mTaskSave = new TsouAsyncTask(this);
	}

	@Override
	protected void initView() {
		super.initView();
		mTvHeaderTitle.setText(R.string.company_title);
		mEtName = (EditText) findViewById(R.id.company_name);
		mEtTel = (EditText) findViewById(R.id.company_tel);
		mEtAddress = (EditText) findViewById(R.id.company_address);
		findViewById(R.id.company_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = mEtName.getText().toString();
				// Phone and address may be blank. Only an empty name stops the save, moving focus
				// to that field and showing an error on it.
				if (HelpClass.isEmpty(name)) {
					mEtName.requestFocus();
					mEtName.setFocusable(true);
					mEtName.setError("请输入公司名称");
				} else {
					save(name, mEtTel.getText().toString(), mEtAddress.getText().toString());
				}
			}
		});
	}

	private void save(String name, String tel, String address) {
		TaskData taskData = new TaskData();
		taskData.mUrl = "Company_Save?obj.uid=" + User.getUserId() + "&obj.title=" + UtilString.UTF_8(name)
				+ "&obj.tel=" + UtilString.UTF_8(tel) + "&obj.address=" + UtilString.UTF_8(address);
		// int.class makes the task hand back an Integer in mResultData, which the listener
		// unboxes.
		taskData.mDataType = int.class;
		mTaskSave.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(TaskData taskData) {
				// A result code of 1 means the request went through; the returned value of 1 then
				// means the server stored the company.
				if (taskData.mResultCode == 1) {
					if ((Integer) taskData.mResultData == 1) {
						showToast("保存成功");
						finish();
					} else {
						showToast("保存失败");
					}
				} else {
					showToast("保存失败，请重试");
				}
			}
		});
	}
}
