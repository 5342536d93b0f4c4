package tsou.constant;

/**
 * Paths are appended directly, so they must not start with /.
 */
public class NETWORK_CONST {
	/** 服务器地址，以 / 结尾；运行和测试时可改 */
	public static String port_serve = "http://127.0.0.1:8080/";
	/** IMEI 上报服务器地址，以 / 结尾；运行和测试时可改 */
	public static String port_imei = "http://127.0.0.1:8080/";
}
