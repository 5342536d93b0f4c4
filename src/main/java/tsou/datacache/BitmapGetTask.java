/*
 * Runs on a TaskManager thread to load one image: it tries the file recorded in the cache
 * database, falls back to Protocol.download, stores the result through DataCacheManager and
 * BitmapCachePool, then calls the listener.
 */
package tsou.datacache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import tsou.database.DatabaseManager;
import tsou.protocol.Protocol;
import tsou.task.Task;

/**
 * 先从数据库记录的缓存文件取图，没有再下载，放入 BitmapCachePool 后通知监听者
 */
public class BitmapGetTask extends Task {
	private static final String TAG = "BitmapGetTask";

	private Context mContext;
	private String mMd5;
	private BitmapCachePool.BitmapCacheListener mListener;
	private boolean mIsLimitSize;
	private boolean mIsUploadFromLocal;

	public BitmapGetTask(Context context, int priority, String md5, BitmapCachePool.BitmapCacheListener listener,
			Boolean isLimitSize, Boolean isUploadFromLocal) {
		super(priority);
		mContext = context;
		mMd5 = md5;
		mListener = listener;
		// The Boolean arguments are unboxed here, so passing null throws NullPointerException.
		mIsLimitSize = isLimitSize;
		mIsUploadFromLocal = isUploadFromLocal;
	}

	@Override
	protected void doTask() {
		Bitmap bitmap = null;
		String path = DatabaseManager.getInstance(mContext).getCacheBitmapPath(mMd5);
		if (path != null) {
			// A recorded path whose file is gone or unreadable decodes to null and counts as a
			// miss.
			bitmap = BitmapFactory.decodeFile(path);
		}
		if (bitmap != null) {
			Log.v(TAG, "from file " + mMd5);
			DataCacheManager.getInstance().saveBitmap(mMd5, bitmap, false);
		} else {
			Object data = Protocol.getInstance(mContext).download(mMd5, mIsLimitSize, mIsUploadFromLocal);
			// A .gif key comes back as byte[], not a Bitmap, so it fails this check and nothing is
			// cached or reported.
			if (data instanceof Bitmap) {
				Log.v(TAG, "from server " + mMd5);
				bitmap = (Bitmap) data;
				DataCacheManager.getInstance().saveBitmap(mMd5, bitmap, true);
			}
		}
		// 失败时不通知，否则列表重绘会立即再次请求
		if (bitmap != null) {
			BitmapCachePool.set(mMd5, bitmap);
			if (mListener != null) {
				mListener.onFinish();
			}
		}
	}
}
