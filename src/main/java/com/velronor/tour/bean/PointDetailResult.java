/*
 * Point detail response. Its data holds the point itself and a stored flag, which is 1 when saved
 * as a favorite and 0 when not.
 */
package com.velronor.tour.bean;

/**
 * 地点详情请求结果类
 * 
 */
public class PointDetailResult extends Result {

	private static final long serialVersionUID = 1L;

	public PointData data;

	public class PointData {
		public PointInfo message;
		public Integer stored; // 1 收藏 0 没收藏
	}
}
