/*
 * Base for screens that carry the shared header: a title, a back button and an extra button.
 * onCreate calls four hooks in a fixed order. Subclasses read extras and create tasks in initData,
 * set their layout in setContentView, and find their views in initView after the base has found
 * the header. They start loading in getData, once every view exists. Each shown subclass calls
 * super first in the hooks it overrides.
 */
package tsou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import tsou.activity.hand.hubeilife.R;

/**
 * Base of the screens that carry the shared header: onCreate runs initData, setContentView,
 * initView and getData in that order.
 */
public abstract class TsouActivity extends Activity {

	private static final String TAG = "TsouActivity";

	/**
	 * When true, the back key asks before leaving, as the home screens do.
	 */
	protected boolean mEnableBackIntercept;

	protected TextView mTvHeaderTitle;
	protected Button mBtnHeaderBack;
	protected Button mBtnHeaderExtra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set, so it must not touch views. Subclasses set
		// mEnableBackIntercept here only after super, because the base version resets it.
		initData();
		setContentView();
		// Must follow setContentView, since it looks up header_title, header_back and header_extra
		// in that layout. A layout without them makes the listener setup below throw
		// NullPointerException.
		initView();
		getData();
	}

	protected void initData() {
		mEnableBackIntercept = false;
	}

	/**
	 * Each subclass passes its own layout to the framework's setContentView(int) from here.
	 */
	protected abstract void setContentView();

	protected void initView() {
		mTvHeaderTitle = (TextView) findViewById(R.id.header_title);
		mBtnHeaderBack = (Button) findViewById(R.id.header_back);
		mBtnHeaderExtra = (Button) findViewById(R.id.header_extra);
		mBtnHeaderBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Hidden for every screen; no shown subclass makes it visible again.
		mBtnHeaderExtra.setVisibility(View.GONE);
		// A tab's finish() would finish MainActivity too, so tabs have no back button.
		if (getParent() instanceof MainActivity) {
			// INVISIBLE still takes up its space in the layout, unlike the GONE used for the extra
			// button.
			mBtnHeaderBack.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Empty by default, so screens that load nothing need not override it.
	 */
	protected void getData() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys, and back while the flag is off, go to the framework's handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && mEnableBackIntercept) {
			Log.v(TAG, "back intercepted");
			new AlertDialog.Builder(this).setTitle(getString(R.string.quit)).setMessage(getString(R.string.isQuit))
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).setNeutralButton(getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Choosing no only closes the dialog, and the screen stays open.
							dialog.cancel();
						}
					}).show();
			// Returning true consumes the key, so the default back handling does not also finish
			// the screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
