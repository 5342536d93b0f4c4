/*
 * Keeps a process-wide map from image keys to holders of either a decoded bitmap or raw bytes, and
 * fills those holders on demand. submitDownLoad registers an empty holder for a new key and then
 * fetches the image. Keys not ending in ".gif" go to DataCacheManager when the cache flag is set;
 * other requests are queued as a DownloadTask that downloads through Protocol and stores the
 * result with set. set only fills holders that submitDownLoad already registered, so it must run
 * after that call. The single listener is told through onFinish when data is ready.
 */
package tsou.datacache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import tsou.protocol.Protocol;
import tsou.task.Task;
import tsou.task.TaskManager;

public class BitmapCachePool {
	private static final String TAG = "BitmapCachePool";
	private Context mContext;
	private BitmapCacheListener mBitmapCacheListener;
	// Task threads fill entries while the main thread adds and reads them.
	private static Map<String, ImageInfo> sDownloadData = Collections.synchronizedMap(new HashMap<String, ImageInfo>());
	
	/**
	 * Keys ending in ".gif" return the byte array and all others return the bitmap, e.g. "a.gif"
	 * gives mByteArray and "a.png" gives mBitmap; an unknown key, or a registered but unfilled
	 * one, gives null.
	 */
	public static Object get(String key) {	
		ImageInfo imageInfo = sDownloadData.get(key);
		if(imageInfo == null) {
			return null;
		}
		return key.endsWith(".gif")?  imageInfo.mByteArray : imageInfo.mBitmap;
	}
	
	public static Bitmap getBitmap(String key) {
		ImageInfo imageInfo = sDownloadData.get(key);
		if(imageInfo == null) {
			return null;
		}
		return imageInfo.mBitmap;
	}
	
	/**
	 * A byte[] goes to mByteArray and any other object is cast to Bitmap, so a different type
	 * throws ClassCastException; an unregistered key is only logged and nothing is stored.
	 */
	public static void set(String key,Object object) {
		ImageInfo imageInfo = sDownloadData.get(key);		
		if(imageInfo != null) {
			if(object instanceof byte[]) {
				imageInfo.mByteArray = (byte[])object;
			} else {
				imageInfo.mBitmap =(Bitmap)object;
			}			
		} else {
			Log.e(TAG,"no key!");
		}
	}
	
	public void submitDownLoad(String key) {
		submitDownLoad(key, true, true);
	}

	public void submitDownLoad(String key,boolean isGetFromCache,boolean isLimitSize) {
		submitDownLoad(key, isGetFromCache, isLimitSize,false);
	}

	public void submitDownLoad(String key,boolean isGetFromCache,boolean isLimitSize,boolean isUploadFromLocal) {
		ImageInfo imageInfo = sDownloadData.get(key);
		if(imageInfo == null) {
			imageInfo = new ImageInfo();
			sDownloadData.put(key, imageInfo);
			getData(key,isGetFromCache,isLimitSize,isUploadFromLocal);
		} else if(imageInfo.mBitmap == null && imageInfo.mByteArray == null){
			getData(key,isGetFromCache,isLimitSize,isUploadFromLocal);
		} else {
			// A filled holder needs no fetch, and the listener is called synchronously on the
			// caller's thread.
			if(mBitmapCacheListener != null) {
				mBitmapCacheListener.onFinish();
			}
		}
	}
	
	private void getData(String key,boolean isGetFromCache,boolean isLimitSize,boolean isUploadFromLocal) {
		// ".gif" keys always take the DownloadTask path, even when isGetFromCache is true.
		if(isGetFromCache && !key.endsWith(".gif")) {
			DataCacheManager.getInstance().getBitmap(key,
					mBitmapCacheListener,isLimitSize,isUploadFromLocal);
		} else {			
			TaskManager.getInstance().submit(
					new DownloadTask(Task.TASK_PRIORITY_NORMAL,key,isLimitSize,isUploadFromLocal));
		}
	}
	
	public class ImageInfo{
		/**
		 * Volatile because task threads write these fields while other threads read them.
		 */
		public volatile Bitmap mBitmap;
		public volatile byte[] mByteArray;
	}	
	
	public BitmapCachePool(Context context) {
		mContext = context;
	}
	
	class DownloadTask extends Task {
		private String mDownloadKey; 
		private boolean mIsLimitSize = true;
		private boolean mIsUploadFromLocal = false;

		public DownloadTask(int priority,String downloadKey,boolean isLimitSize,boolean isUploadFromLocal) {
			super(priority);
			mDownloadKey = downloadKey;
			mIsLimitSize = isLimitSize;
			mIsUploadFromLocal = isUploadFromLocal;
		}

		@Override
		protected void doTask() {
			Object data = Protocol.getInstance(mContext).download(
					mDownloadKey,mIsLimitSize,mIsUploadFromLocal);
			// The data is stored and onFinish is called only when both the download result and the
			// listener are non-null.
			if(data != null && mBitmapCacheListener != null) {
				set(mDownloadKey,data);
				mBitmapCacheListener.onFinish();
			}
		}			
	}
	
	public void setBitmapCacheListener(BitmapCacheListener bitmapCacheListener) {
		mBitmapCacheListener = bitmapCacheListener;
	}
	
	public interface BitmapCacheListener {
		public void onFinish();
	}
}
