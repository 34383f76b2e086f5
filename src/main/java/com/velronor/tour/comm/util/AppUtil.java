/*
 * Reads the installed package's version code or name from the package manager, and hides the soft
 * keyboard for a given view.
 */
package com.velronor.tour.comm.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 应用信息与系统服务相关的工具类
 */
public class AppUtil {

	/** 当前安装版本的 versionCode，取不到时为 0 */
	public static int getVersionCode(Context context) {
		try {
			// Flag 0 asks only for basic package info, which is enough for versionCode and
			// versionName.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 当前安装版本的 versionName，取不到时为空串 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 收起软键盘 */
	public static void collapseSoftInputMethod(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies its window token; flags 0 hides the keyboard however it was
		// shown.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
