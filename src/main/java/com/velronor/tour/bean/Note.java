/*
 * Plain record for a note with id, title, summary and description text.
 */
package com.velronor.tour.bean;

/**
 * 旅游攻略实体类
 * 
 */
public class Note {
	public String id;
	public String title;
	public String summary;
	public String des;
}
