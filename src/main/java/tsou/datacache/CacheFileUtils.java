/*
 * Builds paths under fixed directories on external storage for cached images and strings, creating
 * each directory on first use, and reports whether the card is mounted and how much space it has
 * free.
 */
package tsou.datacache;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SD 卡上的缓存目录
 */
public class CacheFileUtils {
	private static final String TAG = "CacheFileUtils";
	private static final String CACHE_IMAGE_DIR = "tsou/cache/image/";
	private static final String CACHE_STR_DIR = "tsou/cache/str/";

	public static boolean isSDCardAvaiable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD 卡可用空间（MB）
	 */
	public static int freeSpaceOnSd() {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// The block count is widened to long before multiplying, so cards over 2 GB do not
			// overflow int; e.g. 1,000,000 blocks of 4096 bytes give 4,096,000,000 / 1,048,576 =
			// 3906 MB.
			return (int) ((long) stat.getAvailableBlocks() * stat.getBlockSize() / (1024 * 1024));
		} catch (IllegalArgumentException e) {
			// 没有 SD 卡时 StatFs 失败
			Log.v(TAG, "no sdcard");
			return 0;
		}
	}

	public static String getCacheImageRootPath() {
		return getDir(CACHE_IMAGE_DIR);
	}

	/**
	 * 图片文件名取 key 的 MD5，任何 key（如 images/a.png）都是合法文件名
	 */
	public static String getCacheImagePath(String md5) {
		// Hashing the key gives a fixed 32-character hex name, so a key containing slashes still
		// maps to one flat file.
		return getCacheImageRootPath() + toMd5Hex(md5);
	}

	public static String getCacheStrPath(String name) {
		return getDir(CACHE_STR_DIR) + name;
	}

	private static String getDir(String dir) {
		File file = new File(Environment.getExternalStorageDirectory(), dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The trailing slash lets callers append a file name directly.
		return file.getPath() + "/";
	}

	private static String toMd5Hex(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			// %032x restores the leading zeros that BigInteger drops, so every name is exactly 32
			// characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
