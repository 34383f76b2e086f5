/*
 * Paging state for a list of T. The defaults are page 0, page size 5 and one total page.
 */
package com.velronor.tour.bean;

import java.util.List;

public class Page<T> {

	public static final int DEFAULT_PAGE_SIZE = 5;
	public List<T> list;
	public int pageNumber = 0;
	public int pageSize = DEFAULT_PAGE_SIZE;
	public int totalPage = 1;
	public int totalRow;

	/**
	 * True while pageNumber is below totalPage. With the defaults, 0 < 1 gives true; once
	 * pageNumber reaches 1 of 1, it gives false.
	 */
	public boolean hasMore() {
		return pageNumber < totalPage;
	}
}
