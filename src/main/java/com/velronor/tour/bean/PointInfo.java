/*
 * Serializable place record: location, contact, opening, visit and ticket text, image URLs in
 * several sizes, comments and a feature text. tel and imageUrl are arrays, so one place can carry
 * several phone numbers and images.
 */
package com.velronor.tour.bean;

import com.velronor.tour.db.annotation.Id;

import java.io.Serializable;
import java.util.List;

/**
 * 地点类
 * 
 */
public class PointInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	public String id; // 地点id
	public String name;
	public Geo geo;
	public String[] tel; // 电话
	public String site; // 网址
	public String openTime; // 开放时间
	public String star; // 星级
	public String visitTime; // 游玩时间
	public String content;
	public String address; // 地址
	public String bus; // 公交
	public String ticket; // 门票
	public String park; // 停车场
	public String[] imageUrl;
	public String tinyImage;
	public String middleImage;
	public String greateImage;// 必去图片
	/**
	 * Starts at -1 until a type is assigned.
	 */
	public int type = -1; // 类型

	public List<Comment> comments;
	public String feature;
}
