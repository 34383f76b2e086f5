/*
 * Version record with version text, description, name, id and a URL.
 */
package com.velronor.tour.bean;

public class Version {

	public String verison; // 版本号
	public String des;
	public String name;
	public String id;
	public String url;
}
