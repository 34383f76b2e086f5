/*
 * Checked exception built only through four static factories, each tagging the failure kind in the
 * message (network, HTTP status, JSON or run) and keeping the cause when there is one.
 */
package com.velronor.tour.comm;

/**
 * 应用的异常类：网络、HTTP 状态、数据解析及运行时错误
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	private AppException(String message, Exception e) {
		super(message, e);
	}

	/** 网络连接或读写错误 */
	public static AppException network(Exception e) {
		return new AppException("network", e);
	}

	/** 服务器返回非 200 状态 */
	public static AppException http(int code) {
		// No cause is attached, so the status lives only in the message; for example, 404 gives
		// "http status 404".
		return new AppException("http status " + code, null);
	}

	/** JSON 解析错误 */
	public static AppException json(Exception e) {
		return new AppException("json", e);
	}

	/** 运行时错误 */
	public static AppException run(Exception e) {
		return new AppException("run", e);
	}
}
