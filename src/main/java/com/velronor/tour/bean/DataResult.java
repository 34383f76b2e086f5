/*
 * Generic response that adds a typed list and one typed item to the status fields of Result.
 */
package com.velronor.tour.bean;

import java.util.List;

public class DataResult<T> extends Result {
	private static final long serialVersionUID = 1L;
	public List<T> list;
	public T data;
}
