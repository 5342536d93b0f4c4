/*
 * Changes the logged-in user's password by sending the old and new passwords to User_UpdatePwd.
 * The submit button checks the three fields in order, marks the first problem with showError, and
 * calls update only when all are filled and both new entries match. On a server value of 1, the
 * new password is written to User and, if a password is already saved, to the preferences. A value
 * of -1 marks the old-password field; any other value shows a failure toast.
 */
package tsou.activity;

import android.view.View;
import android.widget.EditText;

import tsou.activity.hand.hubeilife.R;
import tsou.bean.User;
import tsou.protocol.TaskData;
import tsou.protocol.TsouAsyncTask;
import tsou.utils.HelpClass;
import tsou.utils.MyPreference;
import tsou.utils.UtilString;

/**
 * Changes the logged-in user's password on the server.
 */
public class UpdatePasswordActivity extends TsouActivity {

	private static final String TAG = "UpdatePasswordActivity";

	private TsouAsyncTask mTaskUpdate;
	private EditText mEtOldPassWord, mEtPassWord, mEtPassWordAgain;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_update_password);
	}

	@Override
	protected void initData() {
		super.initData();
		mTaskUpdate = new TsouAsyncTask(this);
	}

	@Override
	protected void initView() {
		super.initView();
		mTvHeaderTitle.setText(R.string.pwd_title);
		mEtOldPassWord = (EditText) findViewById(R.id.pwd_old);
		mEtPassWord = (EditText) findViewById(R.id.pwd_new);
		mEtPassWordAgain = (EditText) findViewById(R.id.pwd_new_again);
		findViewById(R.id.pwd_submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldPassWord = mEtOldPassWord.getText().toString();
				String passWord = mEtPassWord.getText().toString();
				String passWordAgain = mEtPassWordAgain.getText().toString();
				// Checks run in field order, so when several fields are wrong only the first one
				// gets an error.
				if (HelpClass.isEmpty(oldPassWord)) {
					showError(mEtOldPassWord, "请输入原密码");
				} else if (HelpClass.isEmpty(passWord)) {
					showError(mEtPassWord, "请输入新密码");
				} else if (HelpClass.isEmpty(passWordAgain)) {
					showError(mEtPassWordAgain, getString(R.string.promptAgainPw));
				} else if (!passWordAgain.equals(passWord)) {
					showError(mEtPassWordAgain, "密码不一致");
				} else {
					update(oldPassWord, passWord);
				}
			}
		});
	}

	/**
	 * Moves focus to the field and shows the error on it; used both by the input checks and by the
	 * -1 reply.
	 */
	private void showError(EditText editText, String error) {
		editText.requestFocus();
		editText.setFocusable(true);
		editText.setError(error);
	}

	private void update(String oldPassWord, String passWord) {
		// The local subclass carries the new password into the callback alongside the result. The
		// cast in the listener assumes the task hands back the same object that was passed to
		// start.
		class UpdateTaskData extends TaskData {
			private String mPassWord;
		}

		UpdateTaskData taskData = new UpdateTaskData();
		taskData.mPassWord = passWord;
		taskData.mUrl = "User_UpdatePwd?id=" + User.getUserId() + "&oldpassword=" + UtilString.UTF_8(oldPassWord)
				+ "&password=" + UtilString.UTF_8(passWord);
		taskData.mDataType = int.class;
		mTaskUpdate.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(TaskData gettedTaskData) {
				UpdateTaskData taskData = (UpdateTaskData) gettedTaskData;
				if (taskData.mResultCode == 1) {
					int returnCode = (Integer) taskData.mResultData;
					if (returnCode == 1) {
						// Updated only after the server confirms, so a failed change leaves the
						// old password in use.
						User.setPassword(taskData.mPassWord);
						MyPreference preference = new MyPreference(UpdatePasswordActivity.this);
						// The stored password is replaced only when one was already saved, so a
						// user who never saved one does not get one saved now.
						if (preference.passWord != null) {
							preference.editor.putString("passWord", taskData.mPassWord);
							preference.saveToPref();
						}
						showToast("密码修改成功");
						finish();
					} else if (returnCode == -1) {
						showError(mEtOldPassWord, "原密码错误");
					} else {
						showToast("密码修改失败");
					}
				} else {
					showToast("密码修改失败，请重试");
				}
			}
		});
	}
}
