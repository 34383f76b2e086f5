package com.velronor.tour.comm;

/**
 * 应用的异常类：网络、HTTP 状态、数据解析及运行时错误
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	/** 网络连接或读写错误 */
	public static final int TYPE_NETWORK = 1;
	/** 服务器返回非 200 状态 */
	public static final int TYPE_HTTP_CODE = 2;
	/** JSON 解析错误 */
	public static final int TYPE_JSON = 3;
	/** 运行时错误 */
	public static final int TYPE_RUN = 4;

	private final int type;
	private final int code;

	private AppException(int type, int code, Exception e) {
		super(e);
		this.type = type;
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public int getCode() {
		return code;
	}

	public static AppException network(Exception e) {
		return new AppException(TYPE_NETWORK, 0, e);
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, new Exception("http status " + code));
	}

	public static AppException json(Exception e) {
		return new AppException(TYPE_JSON, 0, e);
	}

	public static AppException run(Exception e) {
		return new AppException(TYPE_RUN, 0, e);
	}
}
