/*
 * Serializable comment record. Gson fills username from the JSON key "nickname", so the field can
 * be renamed without changing that mapping.
 */
package com.velronor.tour.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 普通评论
 * 
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id; // 评论ID
	@SerializedName("nickname")
	public String username; // 评论人
	public String content; // 评论内容
}
