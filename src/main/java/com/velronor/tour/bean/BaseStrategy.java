/*
 * Serializable route record: an id, a name, a description, and the points along the route held in
 * r_messages.
 */
package com.velronor.tour.bean;

import java.io.Serializable;
import java.util.List;

public class BaseStrategy implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public List<PointInfo> r_messages; // 游线的路径
	public String name; // 几日游
	public String des; // 几日游描述
}
