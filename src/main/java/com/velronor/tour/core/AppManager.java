/*
 * Singleton stack of live activities: the base activity classes push themselves on create and
 * remove themselves on destroy. finishAllActivity pops and finishes each entry, and AppExit then
 * kills the process.
 */
package com.velronor.tour.core;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Activity 管理类：记录打开的 Activity，退出应用时全部结束
 */
public class AppManager {

	private static final AppManager instance = new AppManager();

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 从栈中移除并结束该 Activity */
	public void finishActivity(Activity activity) {
		// An activity is finished only if it was in the stack and is not already finishing; when
		// called from onDestroy, the activity is normally finishing already, so it is only
		// removed.
		if (activity != null && activityStack.remove(activity) && !activity.isFinishing()) {
			activity.finish();
		}
	}

	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			// Popping before finishing empties the stack, so the later onDestroy removal finds
			// nothing to remove.
			Activity activity = activityStack.pop();
			if (!activity.isFinishing())
				activity.finish();
		}
	}

	/** 退出应用：结束所有 Activity 并结束进程 */
	public void AppExit(Context context) {
		finishAllActivity();
		// The process is killed at once, so onDestroy callbacks still pending may not run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
