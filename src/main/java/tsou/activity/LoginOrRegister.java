/*
 * Shows one screen that switches between a login form and a registration form, and sends each form
 * to the server through its own TsouAsyncTask. A login reply is an int code, and any code other
 * than 0 or -1 is taken as the user id. That id is staged on the preference editor and followed by
 * a User_Json request, whose result fills the static User fields. A successful registration
 * switches back to login mode with the name prefilled. The "Sign" intent extra decides where to go
 * after login, and when the screen runs as a tab of MainActivity it drives that activity's static
 * tab host instead of starting a new screen.
 */
package tsou.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;

import tsou.activity.hand.hubeilife.R;
import tsou.bean.User;
import tsou.bean.UserInfoBean;
import tsou.constant.CONST;
import tsou.constant.TYPE_CONST;
import tsou.protocol.TaskData;
import tsou.protocol.TsouAsyncTask;
import tsou.utils.HelpClass;
import tsou.utils.MyPreference;
import tsou.utils.UtilString;

public class LoginOrRegister extends TsouActivity {

	private static final int MODE_LOGIN = 0;
	private static final int MODE_REGISTER = 1;

	/**
	 * Selects which form is shown. A change reaches the screen only through updateView, so every
	 * assignment is followed by a call to it.
	 */
	private int mMode = MODE_LOGIN;

	/**
	 * Login, user-info and register requests each run through their own task object.
	 */
	private TsouAsyncTask mTaskLogin, mTaskGetUserInfo, mTaskRegister;
	private MyPreference mPreference;
	/**
	 * Read only after user info arrives, to pick the next screen. "PersonalCenter", "Finish" and
	 * "BbsReport" are handled, and any other value leaves this screen open.
	 */
	private String mSign;

	//登陆
	private View mBodyLogin;
	private CheckBox mCbSavePassWord;
	private EditText mEtLoginUserName, mEtLoginPassWord;
	private Button mBtnLogin;

	//注册
	private View mBodyRegister;
	private EditText mEtRegisterUserName, mEtRegisterEmail, mEtRegisterPhoneNum, mEtPassWord, mEtPassWordAgain;
	private RadioGroup mRgUserType;
	private Button mBtnRegister;


	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_login_register);
	}

	@Override
	protected void initData() {
		super.initData();

		mSign = getIntent().getStringExtra("Sign");
		// A missing extra becomes an empty string, so the later equals calls on mSign cannot
		// throw.
		mSign = (mSign == null) ? "" : mSign;

		mTaskLogin = new TsouAsyncTask(this);
		mTaskGetUserInfo = new TsouAsyncTask(this);
		mTaskRegister = new TsouAsyncTask(this);
		mPreference = new MyPreference(this);
	}


	@Override
	protected void initView() {
		super.initView();

		mBodyLogin = findViewById(R.id.login);
		mBodyRegister = findViewById(R.id.register);

		// When embedded as a MainActivity tab, the header back button is hidden. Otherwise it
		// closes this screen.
		if (getParent() instanceof MainActivity) {
			mBtnHeaderBack.setVisibility(View.INVISIBLE);
		} else {
			mBtnHeaderBack.setVisibility(View.VISIBLE);
			mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		mBtnHeaderExtra.setVisibility(View.VISIBLE);
		// The extra header button toggles between the two forms, and updateView sets its label to
		// the form not shown.
		mBtnHeaderExtra.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mMode == MODE_LOGIN) {
					mMode = MODE_REGISTER;
				} else {
					mMode = MODE_LOGIN;
				}
				updateView();
			}
		});

		// Both forms are set up before updateView, which needs mBodyLogin and mBodyRegister and
		// starts in login mode.
		initLoginView();
		initRegisterView();
		updateView();
	}

	private void updateView() {
		if (mMode == MODE_REGISTER) {
			mTvHeaderTitle.setText(R.string.register);
			mBtnHeaderExtra.setText(R.string.login);
			mBodyLogin.setVisibility(View.GONE);
			mBodyRegister.setVisibility(View.VISIBLE);
		} else {
			mTvHeaderTitle.setText(R.string.login);
			mBtnHeaderExtra.setText(R.string.register);
			mBodyLogin.setVisibility(View.VISIBLE);
			mBodyRegister.setVisibility(View.GONE);
		}
	}

	private void initLoginView() {
		mEtLoginUserName = (EditText) findViewById(R.id.load_userName_edit);
		mEtLoginPassWord = (EditText) findViewById(R.id.load_userPw_edit);
		//回填用户名
		if (mPreference.userName != null) {
			mEtLoginUserName.setText(mPreference.userName);
		}
		//回填密码
		if (mPreference.passWord != null) {
			mEtLoginPassWord.setText(mPreference.passWord);
		}
		mCbSavePassWord = (CheckBox) findViewById(R.id.auto_save_password);
		mBtnLogin = (Button) findViewById(R.id.userload_login);
		mBtnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = mEtLoginUserName.getText().toString();
				String passWord = mEtLoginPassWord.getText().toString();
				// Checks stop at the first field HelpClass.isEmpty reports as empty, which gets
				// focus and an inline error. A request is sent only when both fields pass.
				if (HelpClass.isEmpty(userName)) {
					mEtLoginUserName.requestFocus();
					mEtLoginUserName.setFocusable(true);
					mEtLoginUserName.setError(getString(R.string.promptUsername));
				} else if (HelpClass.isEmpty(passWord)) {
					mEtLoginPassWord.requestFocus();
					mEtLoginPassWord.setFocusable(true);
					mEtLoginPassWord.setError(getString(R.string.promptPassword));
				} else {
					login(userName, passWord);
				}
			}
		});
	}


	private void initRegisterView() {
		mEtRegisterUserName = (EditText) findViewById(R.id.register_userName_edit);
		mEtRegisterEmail = (EditText) findViewById(R.id.register_userEmail_edit);
		mEtPassWord = (EditText) findViewById(R.id.register_pw_edit);
		mEtPassWordAgain = (EditText) findViewById(R.id.register_pwAgain_edit);
		mEtRegisterPhoneNum = (EditText) findViewById(R.id.register_phoneNum_edit);
		mRgUserType = (RadioGroup) findViewById(R.id.type);
		mBtnRegister = (Button) findViewById(R.id.register_btn);
		mBtnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = mEtRegisterUserName.getText().toString();
				String email = mEtRegisterEmail.getText().toString();
				String passWord = mEtPassWord.getText().toString();
				String passWordAgain = mEtPassWordAgain.getText().toString();
				String phone = mEtRegisterPhoneNum.getText().toString();
				String type = getCheckedUserType();

				// Validation goes in order: name, email, password, repeated password, then whether
				// both passwords match. Phone is not checked and may be sent empty.
				if (HelpClass.isEmpty(userName)) {
					mEtRegisterUserName.requestFocus();
					mEtRegisterUserName.setFocusable(true);
					mEtRegisterUserName.setError(getString(R.string.promptUsername));
				} else if (HelpClass.isEmpty(email)) {
					mEtRegisterEmail.requestFocus();
					mEtRegisterEmail.setFocusable(true);
					mEtRegisterEmail.setError(getString(R.string.promptemail));
				} else if (HelpClass.isEmpty(passWord)) {
					mEtPassWord.requestFocus();
					mEtPassWord.setFocusable(true);
					mEtPassWord.setError(getString(R.string.promptPassword));
				} else if (HelpClass.isEmpty(passWordAgain)) {
					mEtPassWordAgain.requestFocus();
					mEtPassWordAgain.setFocusable(true);
					mEtPassWordAgain.setError(getString(R.string.promptAgainPw));
				} else if (!passWordAgain.equals(passWord)) {
					mEtPassWordAgain.requestFocus();
					mEtPassWordAgain.setFocusable(true);
					mEtPassWordAgain.setError("密码不一致");
				} else {
					// passWordAgain equals passWord at this point, so it stands for the password.
					register(userName, passWordAgain, email, phone, type);
				}
			}
		});
	}

	/**
	 * 登陆
	 * @param userName
	 * @param passWord
	 */
	private void login(String userName, String passWord) {
		// This local subclass carries the typed name and password with the request. The callback
		// then reads them from the returned TaskData instead of the edit fields, which may have
		// changed meanwhile.
		class LoginTaskData extends TaskData {
			private String mUserName = "";
			private String mPassWord = "";
		}

		LoginTaskData taskData = new LoginTaskData();
		taskData.mUserName = userName;
		taskData.mPassWord = passWord;
		// Name and password go through UtilString.UTF_8 before being placed in the query.
		taskData.mUrl = "User_Log?username=" + UtilString.UTF_8(userName)
				+ "&password=" + UtilString.UTF_8(passWord);
		// The reply is expected as a single int, which the callback unboxes from mResultData.
		taskData.mDataType = int.class;
		mTaskLogin.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(TaskData gettedTaskData) {
				LoginTaskData taskData = (LoginTaskData) gettedTaskData;
				// A result code of 1 means the request completed. The int then has three meanings:
				// 0 shows a toast, -1 puts an error on the password field, and any other value is
				// the user id. For example, a reply of 57 stages userId "57" and requests
				// User_Json?id=57.
				if (taskData.mResultCode == 1) {
					int returnCode = (Integer) taskData.mResultData;
					if (returnCode == 0) {
						showToast(R.string.promptLoginState);
					} else if (returnCode == -1) {
						mEtLoginPassWord.requestFocus();
						mEtLoginPassWord.setFocusable(true);
						mEtLoginPassWord.setError(getString(R.string.promptPwState));
					} else {
						System.out.println("username:" + taskData.mUserName + String.valueOf(returnCode));
						// These puts only stage values on the editor until getUserInfo calls
						// saveToPref after the user-info reply. An unchecked save-password box
						// stages a null password.
						mPreference.editor.putString("userName", taskData.mUserName);
						if (mCbSavePassWord.isChecked()) {
							mPreference.editor.putString("passWord", taskData.mPassWord);
						} else {
							mPreference.editor.putString("passWord", null);
						}
						mPreference.editor.putString("userId", String.valueOf(returnCode));
						getUserInfo(taskData.mUserName, taskData.mPassWord, String.valueOf(returnCode));
					}
				} else {
					showToast("登陆失败，请重试");
				}
			}
		});
	}

	/**
	 * Maps the checked radio button to a user type. When none is checked (id -1) or the id is
	 * unknown, the personal type is used.
	 */
	private String getCheckedUserType() {
		int checkedId = mRgUserType.getCheckedRadioButtonId();
		String s;
		switch (checkedId) {
		case R.id.personal:
			s = TYPE_CONST.USER_TYPE_PERSONAL;
			break;
		case R.id.company:
			s = TYPE_CONST.USER_TYPE_COMPANY;
			break;
		default:
			s = TYPE_CONST.USER_TYPE_PERSONAL;
			break;
		}
		return s;
	}

	/**
	 * 注册
	 * @param userName
	 * @param passWord
	 * @param email
	 * @param phone
	 * @param type
	 */
	private void register(String userName, String passWord, String email, String phone, String type) {
		class RegisterTaskData extends TaskData {
			private String mUserName = "";
			private String mPassWord = "";
		}

		RegisterTaskData taskData = new RegisterTaskData();
		taskData.mUserName = userName;
		taskData.mPassWord = passWord;
		// Fields go as obj.* parameters. The four typed values pass through UtilString.UTF_8,
		// while type and CONST.CID are appended as they are.
		taskData.mUrl = "User_Reg?obj.username=" + UtilString.UTF_8(userName)
				+ "&obj.password=" + UtilString.UTF_8(passWord) + "&obj.phone="
				+ UtilString.UTF_8(phone) + "&obj.email=" + UtilString.UTF_8(email)
				+ "&obj.type=" + type + "&obj.cid=" + CONST.CID;
		taskData.mDataType = int.class;
		mTaskRegister.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(TaskData gettedTaskData) {
				RegisterTaskData taskData = (RegisterTaskData) gettedTaskData;
				if (taskData.mResultCode == 1) {
					int returnCode = (Integer) taskData.mResultData;
					// -1 means the name is taken, and any positive value counts as success. 0 and
					// other negative values fall to the generic failure toast.
					if (returnCode == -1) {
						showToast("该用户已存在！");
					} else if (returnCode > 0) {
						showToast("注册成功！");
						// On success the login form gets the new name, and the password only when
						// the save-password box is checked. The screen then returns to login mode
						// so those values can be used at once.
						mEtLoginUserName.setText(taskData.mUserName);
						if (mCbSavePassWord.isChecked()) {
							mEtLoginPassWord.setText(taskData.mPassWord);
						}
						mMode = MODE_LOGIN;
						updateView();
					} else {
						showToast("注册失败！");
					}
				} else {
					showToast("注册失败，请重试");
				}
			}
		});

	}

	private void getUserInfo(String userName, String passWord, String userId) {
		// Same pattern as in login, plus the user id, so the callback has all three values for the
		// static User fields.
		class LoginTaskData extends TaskData {
			private String mUserName = "";
			private String mPassWord = "";
			private String mUserId = "";
		}

		LoginTaskData taskData = new LoginTaskData();
		taskData.mUserName = userName;
		taskData.mPassWord = passWord;
		taskData.mUserId = userId;
		taskData.mUrl = "User_Json?id=" + userId;
		// mDataType is set to the generic Type of UserInfoBean through Gson's TypeToken, matching
		// the cast in the callback.
		taskData.mDataType = new TypeToken<UserInfoBean>() {
		}.getType();
		mTaskGetUserInfo.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(TaskData gettedTaskData) {
				LoginTaskData taskData = (LoginTaskData) gettedTaskData;
				if (taskData.mResultCode == 1) {
					UserInfoBean data = (UserInfoBean) taskData.mResultData;
					// The static User fields are filled only here, once both login and user-info
					// requests have succeeded. MainActivity reads User.isUserLogined to choose its
					// personal tab.
					User.setUserId(taskData.mUserId);
					User.setUserName(taskData.mUserName);
					User.setPassword(taskData.mPassWord);
					User.setUserType(data.getType());
					// Keyboard hiding and navigation run only when saveToPref returns true.
					// Otherwise the screen stays as it is with no message.
					if (mPreference.saveToPref()) {
						//隐藏键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mEtLoginPassWord.getWindowToken(), 0);
						if (mSign.equals("PersonalCenter")) {
							if (getParent() instanceof MainActivity) {
								// Selecting home first makes the move to the personal tab a real
								// change, since TabHost ignores selecting the current tab.
								// MainActivity's listener then sees the new login state and
								// rebuilds the tabs with the personal center in place of this
								// screen.
								MainActivity.sTabHost.setCurrentTab(MainActivity.TAB_HOME);
								MainActivity.sTabHost.setCurrentTab(MainActivity.TAB_PERSONAL);
							} else {
								// When opened outside MainActivity, the personal center starts as
								// a new screen and this one closes.
								Intent intent = new Intent(LoginOrRegister.this, MainPersonalCenterActivity.class);
								startActivity(intent);
								finish();
							}
						} else if (mSign.equals("Finish")) {
							finish();
						} else if (mSign.equals("BbsReport")) {
							finish();
						}
					}
				} else {
					showToast("请检查网络，并重新登录");
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back pressed while this screen is a MainActivity tab asks whether to quit: yes
			// finishes this screen and no cancels the dialog. In all other cases the key goes to
			// the default handling.
			if (getParent() instanceof MainActivity) {
				AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(getString(R.string.quit)).setMessage(
						getString(R.string.isQuit));
				b.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).show();
				isKeyHandled = true;
			}
		}
		if (!isKeyHandled) {
			isKeyHandled = super.onKeyDown(keyCode, event);
		}

		return isKeyHandled;
	}

}
