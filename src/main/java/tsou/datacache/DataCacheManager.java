/*
 * Caches bitmaps in two in-memory tiers and backs them with PNG files on the SD card and database
 * records of their paths. getBitmap checks the hard cache and then the soft cache. On a hit it
 * copies the bitmap into BitmapCachePool and calls the listener at once; on a miss it queues a
 * BitmapGetTask. saveBitmap puts a bitmap in the hard cache and, on first caching, writes the file
 * and records its path; otherwise it updates the stored use time. Cached strings are written
 * synchronously by saveCacheStr and read asynchronously by CacheStringGetTask. init must run
 * before getInstance, which otherwise returns null.
 */
package tsou.datacache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tsou.database.DatabaseManager;
import tsou.task.Task;
import tsou.task.TaskManager;

public class DataCacheManager {

	private static final String TAG = "DataCacheManager";
	
	/**
	 * 广告图片的数据md5
	 */
	public static String ADVERTISING_DATA = "advertisingdata";
	/**
	 * 分类图片的数据md5
	 */
	public static String CHANNEL_DATA = "channeldata";

	/**
	 * 存储空间不够的最低空间
	 */
	public static int MIN_SDCARD_CACHE_SPACE = 100;

	/**
	 * 缓存数据最大条数
	 */
	public static int MAX_BITMAP_CACHE_COUNT = 200;
	
	/**
	 * Compared with CacheFileUtils.freeSpaceOnSd() before writing to the SD card.
	 */
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 100;
	private static final int HARD_CACHE_CAPACITY = 100;
	
	// Soft cache for bitmaps kicked out of hard cache
	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			50);
	
	
	/**
	 * With access order set to true, each get moves an entry to the end, so the eldest entry is
	 * the least recently used. removeEldestEntry runs after each put: the 101st entry makes size()
	 * 101, and the eldest is moved into the soft cache and dropped, which leaves 100.
	 */
	private final HashMap<String, Bitmap> mHardBitmapCache = new LinkedHashMap<String, Bitmap>(
			50, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			if (size() > HARD_CACHE_CAPACITY) {
				mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(
						eldest.getValue()));
				return true;
			} else
				return false;
		}
	};

	private Context context;
	public TaskManager taskManager;
	/**
	 * Assigned only by init, and each later init call replaces it.
	 */
	public static DataCacheManager INSTANCE;
	private DatabaseManager databaseManager;

	private DataCacheManager(Context context){
		this.context = context;
		taskManager = TaskManager.getInstance();
		databaseManager = DatabaseManager.getInstance(context);
	}
	
	public static void init(Context context){
		INSTANCE = new DataCacheManager(context);
	}
	
	public static DataCacheManager getInstance(){
		return INSTANCE;
	}

	/**
	 * 
	 * @param md5 图片名称唯一值
	 * @param bitmapCacheListener
	 */
	public void getBitmap(String md5,BitmapCachePool.BitmapCacheListener bitmapCacheListener){
		
		getBitmap(md5,bitmapCacheListener,true,false);
	}
	
	/**
	 * A null md5 is only logged, and the listener is never called.
	 */
	public void getBitmap(String md5,BitmapCachePool.BitmapCacheListener bitmapCacheListener,Boolean isLimitSize,Boolean isUploadFromLocal){
		
		Log.d(TAG,"getBitmap key = " + md5);
		if(md5!=null){
			Bitmap bitmap = getBitmapFromCache(md5);
			if(bitmap==null){//local no cache data get from local real file or server
				Log.v(TAG,"getBitmap key = " + md5 + " get from local or server");
				BitmapGetTask bitmapGetTask = new BitmapGetTask(context,Task.TASK_PRIORITY_NORMAL,md5,bitmapCacheListener, isLimitSize,isUploadFromLocal);
				taskManager.submit(bitmapGetTask);
			}else{
				Log.v(TAG,"getBitmap md5 = " + md5 + " get from cache " + " RowBytes = " + bitmap.getRowBytes());
				// If BitmapCachePool has no holder for this key, set only logs and the bitmap is
				// not stored there.
				BitmapCachePool.set(md5, bitmap);
				if(bitmapCacheListener!=null){
					bitmapCacheListener.onFinish();
				}
			}
		}else{
			Log.e(TAG, "md5 is null");
		}
	}
	
	private Bitmap getBitmapFromCache(String md5){
		
		Bitmap bitmap = null;//获取原始图片
		
		// First try the hard reference cache 
		synchronized (mHardBitmapCache) {
			// In an access-ordered map, get also reorders entries, so reads need the same lock as
			// writes.
			bitmap = mHardBitmapCache.get(md5);
			if (bitmap != null) {
				// Bitmap found in hard cache,Move element to first position, so that it is removed last
				return bitmap;
			}
		}
		
		// Then try the soft reference cache
		synchronized (mSoftBitmapCache) {
			SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(md5);
			if (bitmapReference != null) {
				bitmap = bitmapReference.get();
				if (bitmap != null) {
					// Bitmap found in soft cache
					return bitmap;
				} else {
					// Soft reference has been Garbage Collected
					mSoftBitmapCache.remove(md5);
				}
			}
		}
		return bitmap;
	}
	
	
	/**
	 * If the file write fails, the returned path is null and no database record is made.
	 */
	public void saveBitmap(String md5,Bitmap bitmap,boolean isFirstCacheFile){
		//save in cache
		saveBitmapToCache(md5, bitmap);
		
		if(isFirstCacheFile){//第一次缓存保存文件			
			String path = saveBitmapToSdcard(md5,bitmap);			
			if(path != null){//保存到数据库
				databaseManager.saveCacheBitmap(md5, path);
			}
		}else { //非第一次存储，更新使用历史时间
			databaseManager.updateCacheBitmapUseTime(md5);
		}
	}
	
	private void saveBitmapToCache(String md5,Bitmap bitmap){
		// Task threads save here while others read under the same lock.
		synchronized (mHardBitmapCache) {
			mHardBitmapCache.put(md5, bitmap);
		}
	}
	
	public String saveBitmapToSdcard(String md5,Bitmap bitmap){
		boolean saveOK = false;
		
		String path = null;
		
		// Low space only causes a warning here, and the write is still attempted.
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > CacheFileUtils.freeSpaceOnSd()) {
			Log.w(TAG, "Low free space onsd, do not cache");
		}
		if (CacheFileUtils.isSDCardAvaiable()) { // content cached in sdcard
			path = CacheFileUtils.getCacheImagePath(md5);
			File file = new File(path);
			try {
				if(!file.exists()){
					file.createNewFile();
				}
				OutputStream fOut = new FileOutputStream(file);	
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG,100,fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}
				// Set only after compress, flush and close all finish without an exception.
				saveOK = true;
				Log.i(TAG, "Image saved to sd");
			} catch (FileNotFoundException e) {
				Log.w(TAG, "FileNotFoundException");
			} catch(IOException e){
				Log.w(TAG, "IOException");
			}
		}	
		
		// Without this reset, a write that threw would still return the file path.
		if(!saveOK){
			path = null;
		}
		
		return path;
	}
	
	
	/**
	 * Returns true when free space is at or below MIN_SDCARD_CACHE_SPACE or the cache directory
	 * holds more than MAX_BITMAP_CACHE_COUNT entries. For example, 201 files gives true and 200
	 * files with enough space gives false. A missing directory makes list() return null, which
	 * counts as zero files.
	 */
	public static boolean isNeedCleanCache(){
		boolean isNeed = false;
		
		String path = CacheFileUtils.getCacheImageRootPath();
		File file = new File(path);
		String[] filenames = file.list();
		
		int filesNum = 0;
		
		if (filenames != null) {
			filesNum = filenames.length;
		}
 
		if(CacheFileUtils.freeSpaceOnSd() <= MIN_SDCARD_CACHE_SPACE || filesNum > MAX_BITMAP_CACHE_COUNT){
			isNeed = true;
		}
		
		return isNeed;
	}
	
	
	/**
	 * Unlike saveBitmapToSdcard, low space skips the write entirely. An existing file is
	 * overwritten, the platform default charset encodes the content, and errors are only logged.
	 */
	public void saveCacheStr(String cacheName,String content){
		
		Log.d(TAG, "saveCacheStr cacheName = " + " content = " + content);
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > CacheFileUtils.freeSpaceOnSd()) {
			Log.w(TAG, "Low free space onsd, do not cache");
		}else{
			if (CacheFileUtils.isSDCardAvaiable()) { // content cached in sdcard
				String path = CacheFileUtils.getCacheStrPath(cacheName);
				File file = new File(path);
				try {
					if(!file.exists()){
						file.createNewFile();
					}
					FileOutputStream fout = new FileOutputStream(file);	
					try {
						fout.write(content.getBytes());
					} finally {
						fout.close();
					}
					
					Log.i(TAG, "Image saved to sd");
				} catch (FileNotFoundException e) {
					Log.w(TAG, "FileNotFoundException");
				} catch(IOException e){
					Log.w(TAG, "IOException");
				}
			}
		}
	}
	
	
	/**
	 * 异步读取缓存的字符串
	 * @param cacheName
	 * @param cacheListener
	 */
	public void getCacheString(String cacheName,StringCacheListener cacheListener){
		// Returns at once; the string is delivered later through cacheListener by the queued task.
		CacheStringGetTask cacheStringGetTask = new CacheStringGetTask(context, Task.TASK_PRIORITY_NORMAL, cacheName, cacheListener);
		taskManager.submit(cacheStringGetTask);
	}
}
