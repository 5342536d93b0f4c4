/*
 * Sets the header from "Title" and the Collect_Local? prefix, keeping the default rows.
 */
package tsou.activity.list;

/**
 * The user's collections; extra "Title".
 */
public class CollectionListActivity extends TsouListActivity {

	@Override
	protected void initData() {
		super.initData();
		mTitle = getIntent().getStringExtra("Title");
		mRequestStrList = "Collect_Local?";
	}
}
