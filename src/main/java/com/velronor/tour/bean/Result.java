/*
 * Base response status that the other result classes extend. Gson reads resultCode from the key
 * "result" and resultMessage from the key "msg".
 */
package com.velronor.tour.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 结果请求类
 * 
 */
public class Result implements Serializable {

	/**
	 * Code value that marks a successful response.
	 */
	public static final int SUCCESS = 0;

	private static final long serialVersionUID = 1L;

	public Result() {
	}

	@Override
	public String toString() {
		return "Result [resultCode=" + resultCode + ", resultMessage="
				+ resultMessage + "]";
	}

	@SerializedName("result")
	public int resultCode = -1;
	@SerializedName("msg")
	public String resultMessage;
}
