/*
 * Fetches bytes over HTTP for JSON text and images. The JSON methods decode the body as UTF-8;
 * download can also read a local file, returns raw bytes for .gif keys and decodes the rest into a
 * Bitmap, scaled down when asked. Connection refusal and connect timeout are rethrown as Apache
 * exceptions so callers can tell an unreachable server from other failures, which come back as
 * null.
 */
package tsou.protocol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.apache.http.HttpHost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import tsou.constant.CONST;
import tsou.constant.NETWORK_CONST;

/**
 * 与服务器通讯：取 JSON 文本、下载图片
 */
public class Protocol {
	private static final String TAG = "Protocol";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	private static Protocol sInstance;

	private Protocol() {
	}

	/**
	 * Holds no state, so the single shared instance serves all threads at once.
	 */
	public static synchronized Protocol getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Protocol();
		}
		return sInstance;
	}

	/**
	 * GET port_serve + path，返回 UTF-8 文本，其他失败返回 null
	 */
	public String getJsonData(String path) throws HttpHostConnectException, ConnectTimeoutException {
		// port_serve ends with a slash, so path is appended directly and should not start with
		// one.
		return getJsonIMEI(NETWORK_CONST.port_serve + path);
	}

	/**
	 * GET 完整地址，返回 UTF-8 文本，其他失败返回 null
	 */
	public String getJsonIMEI(String url) throws HttpHostConnectException, ConnectTimeoutException {
		Log.v(TAG, "get " + url);
		byte[] data = get(url);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 下载图片：key 为 port_serve 下的路径或完整地址，isUploadFromLocal 时为本地文件。
	 * .gif 返回 byte[]，其他返回 Bitmap（isLimitSize 时宽于屏幕的图缩小），失败返回 null
	 */
	public Object download(String key, boolean isLimitSize, boolean isUploadFromLocal) {
		byte[] data = null;
		try {
			if (isUploadFromLocal) {
				InputStream in = new FileInputStream(key);
				try {
					data = readBytes(in);
				} finally {
					in.close();
				}
			} else {
				// Keys starting with http are used as full addresses; anything else is taken as
				// relative to port_serve.
				data = get(key.startsWith("http") ? key : NETWORK_CONST.port_serve + key);
			}
		} catch (IOException e) {
			// 含连接被拒和连接超时
			Log.v(TAG, "download fail " + key);
		}
		if (data == null) {
			return null;
		}
		// The test is on the key's ending, not the content, and is case-sensitive, so a .GIF key
		// is decoded as a bitmap.
		if (key.endsWith(".gif")) {
			return data;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (isLimitSize && CONST.SCREEN_WIDTH > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (options.outWidth > CONST.SCREEN_WIDTH) {
				// The ratio is rounded up; e.g. width 1000 on a 480-pixel screen gives ceil(2.08)
				// = 3. The decoder may round the sample size down to a power of two, so the result
				// can still be wider than the screen.
				options.inSampleSize = (int) Math.ceil((double) options.outWidth / CONST.SCREEN_WIDTH);
			}
			options.inJustDecodeBounds = false;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		return bitmap;
	}

	/**
	 * GET 一个地址的内容；连接被拒、连接超时抛出，其他失败返回 null
	 */
	private byte[] get(String address) throws HttpHostConnectException, ConnectTimeoutException {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(toAscii(address));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			try {
				conn.connect();
			} catch (SocketTimeoutException e) {
				// connect reports a connect timeout as SocketTimeoutException; it is rewrapped so
				// callers see ConnectTimeoutException, keeping the original as its cause.
				ConnectTimeoutException timeout = new ConnectTimeoutException("Connect to " + address + " timed out");
				timeout.initCause(e);
				throw timeout;
			}
			// Any status other than 200 yields null, e.g. a 404 for an unknown path.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.v(TAG, "response " + conn.getResponseCode() + " " + address);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return readBytes(in);
			} finally {
				in.close();
			}
		} catch (ConnectException e) {
			// also when a kept-alive connection is reused and the refusal shows only on the request
			throw new HttpHostConnectException(new HttpHost(conn.getURL().getHost(), conn.getURL().getPort()), e);
		} catch (ConnectTimeoutException e) {
			// Must stay before the IOException handler: ConnectTimeoutException is an IOException
			// and would otherwise be logged and turned into null.
			throw e;
		} catch (IOException e) {
			Log.v(TAG, "get fail " + address + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 地址中的非 ASCII 字符按 UTF-8 写成 %XX，和手机上的 HTTP 客户端一样 */
	private static String toAscii(String address) {
		StringBuilder builder = new StringBuilder();
		for (byte b : address.getBytes(StandardCharsets.UTF_8)) {
			// Bytes below 128 pass through as characters; each byte of a multi-byte character
			// becomes %XX, e.g. 武 becomes %E6%AD%A6, while an existing %XX or a space is left as
			// is.
			builder.append(b < 0 ? String.format("%%%02X", b & 0xFF) : String.valueOf((char) b));
		}
		return builder.toString();
	}

	private static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads to end of stream in 4 KB chunks; closing the stream is the caller's job.
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
