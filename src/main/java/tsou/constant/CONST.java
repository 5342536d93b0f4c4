package tsou.constant;

/**
 * 全局配置，不是 final，运行时可切换样式
 */
public class CONST {
	/** 屏幕宽高，启动时设置 */
	public static int SCREEN_WIDTH;
	/**
	 * Both stay 0 until set; a 0 width turns off image size limiting in Protocol.download.
	 */
	public static int SCREEN_HEIGHT;

	/** 站点 id，请求时作为 cid= 发送 */
	public static String CID = "1";

	/** 是否有地图（此处无地图 SDK） */
	public static boolean HAS_MAP = false;
	/**
	 * Feature switches are mutable statics, so tests reset them before each case.
	 */
	public static boolean HAS_SHOP = true;
	public static boolean HAS_ADVERTISEMENT = true;

	/** 首页频道样式：0 分页 2x3 宫格，1 列表，2 两个宫格加画廊，3 竖向宫格加地区弹窗（需天气样式 2） */
	public static int HOME_HAND_CHANNEL_STYLE = 3;
	/** 频道列表样式：0/1 */
	public static int HOME_HAND_CHANNEL_LIST_STYLE = 0;
	public static boolean IS_SHOW_HOME_HAND_CHANNEL_TITLE = true;
	/** 天气样式：0 固定城市，1 定位城市，2 城市按钮 */
	public static int WEATHER_STYLE = 2;
}
