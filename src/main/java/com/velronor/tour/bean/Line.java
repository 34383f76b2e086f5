/*
 * Route response: Result status plus an id, a name, description text and the route's per-day
 * segments as DayLine entries.
 */
package com.velronor.tour.bean;

import java.util.List;

public class Line extends Result {

	private static final long serialVersionUID = 1L;

	public String id;
	public List<DayLine> dayLines;
	public String name;
	public String line; // 路线的描述
}
