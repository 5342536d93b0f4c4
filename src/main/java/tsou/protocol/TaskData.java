package tsou.protocol;

import java.lang.reflect.Type;

/**
 * TsouAsyncTask 的请求与结果
 */
public class TaskData {
	/** 相对 NETWORK_CONST.port_serve 的地址 */
	public String mUrl;
	/** Gson 解析的类型 */
	public Type mDataType;
	/** 1 成功，0 失败 */
	public int mResultCode;
	/**
	 * The parsed object, or null when mResultCode is 0.
	 */
	public Object mResultData;
}
