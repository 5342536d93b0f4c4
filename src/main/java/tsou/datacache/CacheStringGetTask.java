/*
 * Reads a named string cache file from external storage on a task thread and hands its text to the
 * listener, passing null when the card is unmounted, the file is absent or the read fails.
 */
package tsou.datacache;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import tsou.task.Task;

/**
 * 读取 saveCacheStr 保存的字符串，交给监听者（没有缓存时为 null）
 */
public class CacheStringGetTask extends Task {
	private static final String TAG = "CacheStringGetTask";

	private String mCacheName;
	private StringCacheListener mListener;

	public CacheStringGetTask(Context context, int priority, String cacheName, StringCacheListener listener) {
		super(priority);
		mCacheName = cacheName;
		mListener = listener;
	}

	@Override
	protected void doTask() {
		String content = null;
		if (CacheFileUtils.isSDCardAvaiable()) {
			File file = new File(CacheFileUtils.getCacheStrPath(mCacheName));
			if (file.exists()) {
				try {
					DataInputStream in = new DataInputStream(new FileInputStream(file));
					// The whole file goes into one buffer sized to its length; readFully throws if
					// the file ends early.
					byte[] data = new byte[(int) file.length()];
					try {
						in.readFully(data);
					} finally {
						in.close();
					}
					// saveCacheStr 用平台默认字符集写入
					content = new String(data);
				} catch (IOException e) {
					Log.v(TAG, "read cache fail " + mCacheName);
				}
			}
		}
		// Reached on success and on each handled failure, so the caller gets exactly one answer
		// either way.
		mListener.onFinish(content);
	}
}
