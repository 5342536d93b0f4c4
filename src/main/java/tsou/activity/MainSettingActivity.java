/*
 * Settings tab whose four buttons each open a server page in TsouWebActivity. The activity is the
 * click listener for all four. onClick picks a path by view id, appends it to
 * NETWORK_CONST.port_serve as the "Url" extra, and passes the button's own text as the "Title"
 * extra. The version page also carries the installed version name. initData turns on the base
 * class's back intercept, so back asks before leaving.
 */
package tsou.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import tsou.activity.hand.hubeilife.R;
import tsou.constant.CONST;
import tsou.constant.NETWORK_CONST;
import tsou.utils.UtilString;

/**
 * Settings: about, help, feedback and version check, each a server page.
 */
public class MainSettingActivity extends TsouActivity implements View.OnClickListener {

	private static final String TAG = "MainSettingActivity";

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_main_setting);
	}

	@Override
	protected void initData() {
		super.initData();
		// Set after super.initData, which resets the flag to false.
		mEnableBackIntercept = true;
	}

	@Override
	protected void initView() {
		super.initView();
		mTvHeaderTitle.setText(R.string.setting_title);
		findViewById(R.id.setting_about).setOnClickListener(this);
		findViewById(R.id.setting_help).setOnClickListener(this);
		findViewById(R.id.setting_feedback).setOnClickListener(this);
		findViewById(R.id.setting_version).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String path;
		switch (view.getId()) {
		case R.id.setting_about:
			path = "About_Page?cid=" + CONST.CID;
			break;
		case R.id.setting_help:
			path = "Help_Page?cid=" + CONST.CID;
			break;
		case R.id.setting_feedback:
			path = "Feedback_Page?cid=" + CONST.CID;
			break;
		case R.id.setting_version:
			path = "Version_Page?cid=" + CONST.CID + "&version=" + UtilString.UTF_8(getVersionName());
			break;
		default:
			// A click from any other view opens nothing.
			return;
		}
		Intent intent = new Intent(this, TsouWebActivity.class);
		// The title is read through a Button cast, so each of the four views must be a Button or
		// this throws ClassCastException.
		intent.putExtra("Title", ((Button) view).getText().toString());
		intent.putExtra("Url", NETWORK_CONST.port_serve + path);
		startActivity(intent);
	}

	/**
	 * Returns the versionName from the package manager. If the package lookup fails it returns an
	 * empty string, which is then sent as an empty version parameter.
	 */
	private String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(TAG, "no package info: " + e);
			return "";
		}
	}
}
