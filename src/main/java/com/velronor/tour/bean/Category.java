/*
 * Serializable category node holding an id, name, image and a map of child categories keyed by
 * string, so categories can nest to any depth.
 */
package com.velronor.tour.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 分类：一级为点的类型，其下为子分类
 */
public class Category implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String image;
	public Map<String, Category> child;
}
