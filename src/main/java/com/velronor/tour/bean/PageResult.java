/*
 * Result status wrapping one Page of T, which carries the items and the paging counters.
 */
package com.velronor.tour.bean;

public class PageResult<T> extends Result {
    private static final long serialVersionUID = 1L;
	public Page<T> page;
}
