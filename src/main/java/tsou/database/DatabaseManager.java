/*
 * Keeps a one-table SQLite index from an image key to the file holding its cached copy, with the
 * time the row was last written or touched. One instance per process is shared through getInstance
 * and built on the application context, so it holds no activity. saveCacheBitmap records or
 * refreshes rows, and getCacheBitmapPath is the lookup BitmapGetTask does before downloading.
 */
package tsou.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 图片缓存表：key、文件路径、最后使用时间
 */
public class DatabaseManager extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseManager";
	private static final String DB_NAME = "tsou_cache.db";
	private static final int DB_VERSION = 1;

	private static final String TABLE_CACHE_BITMAP = "cache_bitmap";
	private static final String COLUMN_KEY = "key";
	private static final String COLUMN_PATH = "path";
	private static final String COLUMN_USE_TIME = "use_time";

	private static DatabaseManager sInstance;

	private DatabaseManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so two threads cannot both create an instance; once one exists, any later
	 * context argument is ignored.
	 */
	public static synchronized DatabaseManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DatabaseManager(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_CACHE_BITMAP + " (" + COLUMN_KEY + " TEXT PRIMARY KEY, "
				+ COLUMN_PATH + " TEXT, " + COLUMN_USE_TIME + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the whole index rather than migrating it; the image files stay on disk
		// but lose their rows.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE_BITMAP);
		onCreate(db);
	}

	/** 记录（或替换）图片的缓存文件 */
	public void saveCacheBitmap(String md5, String path) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_KEY, md5);
		values.put(COLUMN_PATH, path);
		values.put(COLUMN_USE_TIME, System.currentTimeMillis());
		// replace works because key is the primary key: saving the same key again overwrites path
		// and time instead of failing.
		getWritableDatabase().replace(TABLE_CACHE_BITMAP, null, values);
		Log.v(TAG, "saveCacheBitmap " + md5 + " " + path);
	}

	public void updateCacheBitmapUseTime(String md5) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_USE_TIME, System.currentTimeMillis());
		// Touching a key that has no row updates nothing and raises no error.
		getWritableDatabase().update(TABLE_CACHE_BITMAP, values, COLUMN_KEY + "=?", new String[] { md5 });
	}

	/** 图片缓存文件的路径，没有记录时为 null */
	public String getCacheBitmapPath(String md5) {
		Cursor cursor = getReadableDatabase().query(TABLE_CACHE_BITMAP, new String[] { COLUMN_PATH },
				COLUMN_KEY + "=?", new String[] { md5 }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
