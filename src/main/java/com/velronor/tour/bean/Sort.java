/*
 * Sort option for display: a label, an id holding one of the SORT_BY codes, and an icon resource
 * id.
 */
package com.velronor.tour.bean;

/**
 * 排序类
 * 
 */
public class Sort {
	/**
	 * This value is null, so any check against it must be null-safe rather than a call to equals
	 * on it.
	 */
	public static final String SORT_BY_DEFAULT = null;
	public static final String SORT_BY_DISTANCE = "0";
	public static final String SORT_BY_PRICE_H_TO_L = "2";
	public static final String SORT_BY_PRICE_L_TO_H = "3";
	public String sortName;
	public String id;
	public int iconResId;
}
