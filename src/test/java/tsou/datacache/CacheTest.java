/*
 * Checks BitmapCachePool and DataCacheManager against the stub server and the emulated external
 * storage. A picture is fetched from the server, served again from memory once the server is
 * stopped, and then rebuilt from its cache file after DataCacheManager.init. A GIF is kept as raw
 * bytes. Strings saved by key read back through a callback, except those saved while storage is
 * unmounted. mDone counts listener calls, so each step waits for its own count.
 */
package tsou.datacache;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import tsou.AppTestCase;
import tsou.constant.NETWORK_CONST;
import tsou.database.DatabaseManager;

public class CacheTest extends AppTestCase {
	private final AtomicInteger mDone = new AtomicInteger();

	/**
	 * sDownloadData is static, so without this its entries would carry into the next test; the
	 * picture case also calls it between its steps.
	 */
	@After
	public void clearPool() {
		((Map<?, ?>) ReflectionHelpers.getStaticField(BitmapCachePool.class, "sDownloadData")).clear();
	}

	private BitmapCachePool pool() {
		BitmapCachePool p = new BitmapCachePool(mApp);
		p.setBitmapCacheListener(mDone::incrementAndGet);
		return p;
	}

	@Test
	public void pictureComesFromServerThenMemoryThenFile() {
		String key = NETWORK_CONST.port_serve + "images/channel_2.png";
		pool().submitDownLoad(key, true, false);
		waitFor(() -> mDone.get() == 1);
		Bitmap b = BitmapCachePool.getBitmap(key);
		assertEquals(96, b.getWidth());
		String path = DatabaseManager.getInstance(mApp).getCacheBitmapPath(key);
		assertTrue(new File(path).length() > 0);

		mServer.stop();
		clearPool();
		pool().submitDownLoad(key, true, false);
		// There is no wait here: with the server stopped, the listener must already have fired,
		// and with the very same Bitmap, so the answer came from memory.
		assertEquals(2, mDone.get());
		assertSame(b, BitmapCachePool.getBitmap(key));

		// The server is still stopped, so the new Bitmap can only be decoded from the file whose
		// path the database recorded.
		DataCacheManager.init(mApp);
		clearPool();
		pool().submitDownLoad(key, true, false);
		waitFor(() -> mDone.get() == 3);
		assertNotSame(b, BitmapCachePool.getBitmap(key));
		assertEquals(96, BitmapCachePool.getBitmap(key).getHeight());
	}

	@Test
	public void gifComesAsBytes() throws Exception {
		String key = NETWORK_CONST.port_serve + "images/adv_3.gif";
		pool().submitDownLoad(key, true, false);
		waitFor(() -> mDone.get() == 1);
		assertArrayEquals(Files.readAllBytes(Path.of("stubs/images/adv_3.gif")), (byte[]) BitmapCachePool.get(key));
		assertNull(BitmapCachePool.getBitmap(key));
	}

	private String read(String name) {
		// The "?" start value tells a callback that has not run yet apart from one that delivered
		// null, which a missing key is expected to give.
		AtomicReference<String> text = new AtomicReference<>("?");
		DataCacheManager.getInstance().getCacheString(name, text::set);
		waitFor(() -> !"?".equals(text.get()));
		return text.get();
	}

	@Test
	public void stringCache() {
		DataCacheManager m = DataCacheManager.getInstance();
		m.saveCacheStr("weather", "武汉 晴 26℃~33℃");
		assertEquals("武汉 晴 26℃~33℃", read("weather"));
		assertNull(read("missing"));
		// While storage is unmounted the save is expected to be dropped, so after remounting the
		// key reads back as null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		m.saveCacheStr("unmounted", "x");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertNull(read("unmounted"));
	}
}
