/*
 * Serializable strategy record with id, name, description, URL, an int type and its points in
 * r_messages.
 */
package com.velronor.tour.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 旅游攻略实体类
 * 
 */
public class Strategy implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String des;
	public String url;
	public int type;
	public List<PointInfo> r_messages; // 地点点集
}
