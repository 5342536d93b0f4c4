/*
 * Builds the main tab screen with home, personal, nearby and settings tabs, and keeps the personal
 * slot in step with User.isUserLogined. Logged-in users get the personal center, and others get
 * LoginOrRegister with Sign "PersonalCenter". The tab host sits in the static sTabHost so that
 * login screen can switch tabs after a login. Whenever the personal tab is selected and the login
 * state differs from the one the tabs were built for, all tabs are cleared and added again.
 */
package tsou.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import tsou.activity.hand.hubeilife.R;
import tsou.bean.User;
import tsou.constant.CONST;
import tsou.datacache.DataCacheManager;
import tsou.utils.DensityUtil;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	public static final int REQUEST_CODE_LOGIN_FROM_PERSONAL = 1;

	public static final String TAB_ID_HOME = "Home";
	public static final String TAB_ID_PERSONAL = "Personal";
	public static final String TAB_ID_NEARBY = "Nearby";
	public static final String TAB_ID_SETTINGS = "Settings";
	/**
	 * Tab indexes follow the order in addTabSpecs and in mTabResId, so the three must stay
	 * aligned.
	 */
	public static final int TAB_HOME = 0;
	public static final int TAB_PERSONAL = 1;
	public static final int TAB_NEARBY = 2;
	public static final int TAB_SETTINGS = 3;
	public static final int TAB_MAX = 4;

	private static final int[] mTabResId = { R.drawable.main_btn_home, R.drawable.main_btn_personal,
			R.drawable.main_btn_nearby, R.drawable.main_btn_settings, };

	private View[] mTabs;

	private TabHost.TabSpec mTabSpacHome;
	private TabHost.TabSpec mTabSpacPersonal;
	private TabHost.TabSpec mTabSpacRegister;
	private TabHost.TabSpec mTabSpacNearby;
	private TabHost.TabSpec mTabSpacSettings;
	public static TabHost sTabHost;

	private int mInitTabId = TAB_HOME;
	/**
	 * Login state the current tab set was built for. Each switch to the personal tab compares it
	 * with User.isUserLogined to decide whether to rebuild.
	 */
	private boolean mIsPersonalTabLoginedMode = true;
	private boolean mIsFirstInit = true;

	private static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starting tab index from the "TabId" extra, home by default. It is used only on the first
		// build.
		mInitTabId = getIntent().getIntExtra("TabId", TAB_HOME);

		Display display = getWindowManager().getDefaultDisplay();
		// Screen size, density and the data cache are set before initView adds any tab content.
		CONST.SCREEN_WIDTH = display.getWidth();
		CONST.SCREEN_HEIGHT = display.getHeight();
		DensityUtil.densityDpi = getResources().getDisplayMetrics().densityDpi;
		DataCacheManager.init(this);

		setContentView(com.tsou.share.library.R.layout.activity_main);

		initView();
	}

	private void initView() {
		sTabHost = getTabHost();

		mTabs = new View[TAB_MAX];
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i] = LayoutInflater.from(this).inflate(R.layout.tab_main, null);
			((ImageView) mTabs[i].findViewById(R.id.imageViewTab)).setImageResource(mTabResId[i]);
		}

		Intent intent;
		mTabSpacHome = sTabHost.newTabSpec(TAB_ID_HOME).setIndicator(mTabs[TAB_HOME])
				.setContent(new Intent(this, MainHomeHandActivity.class));
		// 个人中心
		mTabSpacPersonal = sTabHost.newTabSpec(TAB_ID_PERSONAL).setIndicator(mTabs[TAB_PERSONAL])
				.setContent(new Intent(this, MainPersonalCenterActivity.class));
		// 个人注册
		intent = new Intent(this, LoginOrRegister.class);
		intent.putExtra("Sign", "PersonalCenter");
		// Shares the personal tag and indicator view with mTabSpacPersonal. Only one of the two is
		// added at a time, so the listener's tag check covers both.
		mTabSpacRegister = sTabHost.newTabSpec(TAB_ID_PERSONAL).setIndicator(mTabs[TAB_PERSONAL]).setContent(intent);
		// 附近
		if (CONST.HAS_MAP) {
			mTabSpacNearby = sTabHost.newTabSpec(TAB_ID_NEARBY).setIndicator(mTabs[TAB_NEARBY])
					.setContent(new Intent(this, BaiduMapActivity.class));
		} else {
			mTabSpacNearby = sTabHost.newTabSpec(TAB_ID_NEARBY).setIndicator(mTabs[TAB_NEARBY])
					.setContent(new Intent(this, MainSearchActivity.class));
		}

		// 设置
		mTabSpacSettings = sTabHost.newTabSpec(TAB_ID_SETTINGS).setIndicator(mTabs[TAB_SETTINGS])
				.setContent(new Intent(this, MainSettingActivity.class));

		updateTabs();

		sTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals(TAB_ID_PERSONAL)
						&& (isUserLogined() != mIsPersonalTabLoginedMode)) {
					updateTabs();
				}
			}
		});
	}

	private void updateTabs() {
		mIsPersonalTabLoginedMode = isUserLogined();
		// The first call adds the tabs and selects the initial tab. Later calls note the current
		// index, select home, clear and re-add all tabs, then select that index again. For
		// example, after logging in from the personal tab, index 1 is restored and now holds the
		// personal center.
		if (mIsFirstInit) {
			mIsFirstInit = false;

			addTabSpecs();
			sTabHost.setCurrentTab(mInitTabId);
		} else {
			int currentTab = sTabHost.getCurrentTab();
			sTabHost.setCurrentTab(TAB_HOME);
			sTabHost.clearAllTabs();

			addTabSpecs();
			sTabHost.setCurrentTab(currentTab);
		}
	}

	private void addTabSpecs() {
		sTabHost.addTab(mTabSpacHome);
		if (isUserLogined()) {
			sTabHost.addTab(mTabSpacPersonal);
		} else {
			sTabHost.addTab(mTabSpacRegister);
		}
		sTabHost.addTab(mTabSpacNearby);
		sTabHost.addTab(mTabSpacSettings);
	}

	private boolean isUserLogined() {
		return User.isUserLogined();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_LOGIN_FROM_PERSONAL:
			// Returning from a login started from the personal tab without being logged in falls
			// back to the home tab.
			if (!isUserLogined()) {
				sTabHost.setCurrentTab(TAB_HOME);
			}
			break;
		default:
			break;
		}
	}

}
