/*
 * URL-encodes a query value as UTF-8; e.g. a space becomes + and 武 becomes %E6%AD%A6.
 */
package tsou.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UtilString {
	/** 按 UTF-8 做 URL 编码，null 为 "" */
	public static String UTF_8(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
