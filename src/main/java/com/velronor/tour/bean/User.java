/*
 * User profile: ids and names, avatar, login type (-1 until set), creation time, favorite count, a
 * mode, and the user's Favorite entries.
 */
package com.velronor.tour.bean;

import java.util.List;

public class User {

	public String id;
	public String username;
	public String nickname;
	public String avatar; // 头像
	public int loginType = -1; // 登陆类型
	public String createTime; // 创建时间
	public int fCount; // 收藏个数
	public int mode; // 模式
	public List<Favorite> favoriteList;

}
