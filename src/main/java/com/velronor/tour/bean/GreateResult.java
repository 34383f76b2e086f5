/*
 * Result status plus the list of points returned in this response.
 */
package com.velronor.tour.bean;

import java.util.List;

/**
 * 必去数据结果
 * 
 */
public class GreateResult extends Result {

	private static final long serialVersionUID = 1L;

	public List<PointInfo> list;
}
