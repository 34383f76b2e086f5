/*
 * Holder for a list of transport entries, each with a title, a URL and a description.
 */
package com.velronor.tour.bean;

import java.io.Serializable;
import java.util.List;

public class TrafficTools {

	public List<Tool> tool;

	public class Tool implements Serializable {
		private static final long serialVersionUID = 1L;
		public String title;
		public String url;
		public String des;
	}
}
