/*
 * One day of a route: its title, its description, and its points, which Gson reads from the JSON
 * key r_messages into pointList.
 */
package com.velronor.tour.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 几日游
 * 
 */
public class DayLine {
	public String title; // 几日游标题
	public String des;
	@SerializedName("r_messages")
	public List<PointInfo> pointList;
}
