package tsou.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import tsou.datacache.BitmapCachePool;

/**
 * Base of the list adapters: holds a copy of the rows and redraws the list on the main thread
 * whenever one of its pictures arrives.
 */
public abstract class TsouListAdapter extends BaseAdapter {
	private static final String TAG = "TsouListAdapter";

	protected Context mContext;
	protected List<Object> mDataList = new ArrayList<Object>();
	protected BitmapCachePool mBitmapCachePool;
	protected AddressListAdapter.OnRefreshListener mOnRefreshListener;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public TsouListAdapter(Context context) {
		mContext = context;
		mBitmapCachePool = new BitmapCachePool(context);
		mBitmapCachePool.setBitmapCacheListener(new BitmapCachePool.BitmapCacheListener() {
			@Override
			public void onFinish() {
				// Downloads finish on task threads; the list is redrawn on the main thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						notifyDataSetChanged();
					}
				});
			}
		});
	}

	public void setOnRefreshListener(AddressListAdapter.OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	public void setData(List<?> list) {
		setData(list, 0, list.size());
	}

	/**
	 * Copies the rows from start (inclusive) to end (exclusive), so the caller may keep changing
	 * its own list.
	 */
	public void setData(List<?> list, int start, int end) {
		List<Object> data = new ArrayList<Object>();
		for (int i = start; i < end; i++) {
			data.add(list.get(i));
		}
		mDataList = data;
		notifyDataSetChanged();
	}

	public void addData(Object data) {
		mDataList.add(data);
		notifyDataSetChanged();
	}

	protected void showToast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the pooled bitmap of url, or clears the view and starts its download.
	 */
	protected void setImage(String url, ImageView imageView, boolean isGetFromCache, boolean isLimitSize) {
		Bitmap bitmap = (url == null) ? null : BitmapCachePool.getBitmap(url);
		imageView.setImageBitmap(bitmap);
		// an entry holding a gif's bytes has no bitmap, and fetching it again would redraw without end
		if (bitmap == null && url != null && BitmapCachePool.get(url) == null) {
			mBitmapCachePool.submitDownLoad(url, isGetFromCache, isLimitSize);
		}
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
