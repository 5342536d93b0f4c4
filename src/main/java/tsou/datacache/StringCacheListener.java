/*
 * Callback receiving a cached string's text, or null when none could be read.
 */
package tsou.datacache;

/**
 * 缓存字符串读取完成的回调（在后台线程调用）
 */
public interface StringCacheListener {
	public void onFinish(String string);
}
