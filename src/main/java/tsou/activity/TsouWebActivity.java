package tsou.activity;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tsou.activity.hand.hubeilife.R;

/**
 * Shows the page at the extra "Url" under the title in the extra "Title".
 */
public class TsouWebActivity extends TsouActivity {

	private static final String TAG = "TsouWebActivity";

	private String mTitle;
	private String mUrl;
	private WebView mWebView;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_tsou_web);
	}

	@Override
	protected void initData() {
		super.initData();
		mTitle = getIntent().getStringExtra("Title");
		mUrl = getIntent().getStringExtra("Url");
	}

	@Override
	protected void initView() {
		super.initView();
		mTvHeaderTitle.setText(mTitle);
		mWebView = (WebView) findViewById(R.id.webview);
		// Links and form posts open in this WebView rather than in a browser.
		mWebView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void getData() {
		super.getData();
		Log.v(TAG, "load " + mUrl);
		mWebView.loadUrl(mUrl);
	}
}
