/*
 * Application subclass that publishes itself as a static singleton in onCreate. It holds the
 * logged-in user, rebuilt from saved settings, and can wipe everything under the cache directory.
 * getLoginUser only changes after refreshLoginUserInfo is called.
 */
package com.velronor.tour.core;

import android.app.Application;

import com.velronor.tour.bean.User;
import com.velronor.tour.comm.util.SettingHelper;

import java.io.File;

/**
 * 全局应用程序类：保存登录用户，清理缓存
 */
public class AppContext extends Application {

	private static AppContext instance;

	private User loginUser;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static AppContext getInstance() {
		return instance;
	}

	/** 当前登录用户，未登录时为 null */
	public User getLoginUser() {
		return loginUser;
	}

	/** 按保存的配置重建登录用户 */
	public void refreshLoginUserInfo() {
		String uid = SettingHelper.getUid();
		// A null uid means no saved login, so the user is cleared rather than left stale.
		if (uid == null) {
			loginUser = null;
			return;
		}
		User user = new User();
		user.id = uid;
		user.username = SettingHelper.getUserName();
		user.nickname = SettingHelper.getNickName();
		user.avatar = SettingHelper.getProfileImageUrl();
		user.loginType = SettingHelper.getLoginType();
		loginUser = user;
	}

	/** 清除数据缓存、图片缓存文件及 Volley 的磁盘缓存，它们都在缓存目录下 */
	public void clearAllCache() {
		// Only the contents of the cache directory are removed; the directory itself stays.
		deleteChildren(getCacheDir());
	}

	private static void deleteChildren(File dir) {
		// listFiles returns null on an I/O error or when the path is not a directory; then nothing
		// is deleted.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			// Children are removed first because File.delete fails on a non-empty directory.
			if (f.isDirectory())
				deleteChildren(f);
			f.delete();
		}
	}
}
