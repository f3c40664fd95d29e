package indi.liji.common.download;

/**
 * Http服务器反馈状态码
 * @Filename: HttpResponseCode.java
 */
public class HttpResponseCode {
	/**
	 * Private so this class only serves as a holder of constants.
	 */
	private HttpResponseCode() {
	}

	/**
	 * 1xx 表示请求已接收 ，要求客户端继续提出请求
	 */
	/**
	 * 2xx 请求已被成功接收，完全理解。
	 */
	public static final int OK = 200;
	public static final int PARTIAL_CONTENT = 206;
	/**
	 * 3xx 要求客户端重定向。
	 */
	/**
	 * 4xx 请求出错。（如请求语法错误或文件名称不存在）
	 */
	/**
	 * 5xx 服务器错误。
	 */
	public static final int INTERNAL_SERVER_ERROR = 500;

	/**
	 * Kept as a string so it can be placed directly in a request or status line.
	 */
	public static final String VERSION="1.1";
}
