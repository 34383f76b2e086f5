/*
 * Base class for plain activities that pairs lifecycle callbacks with AppManager's activity stack
 * and with analytics session hooks. Subclasses that override these callbacks must call super to
 * stay registered. setBgResource applies the shared page and title bar backgrounds.
 */
package com.velronor.tour.ui;

import android.app.Activity;
import android.os.Bundle;

import com.velronor.tour.R;
import com.velronor.tour.core.AppManager;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity 基类：创建时加入 AppManager 的栈，销毁时移除；恢复和暂停时通知友盟统计
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the activity here keeps the stack free of destroyed activities; since the
		// activity is already finishing, only the removal takes effect.
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 设置页面背景和标题栏背景，布局中须有 R.id.activity_layout 和 R.id.title_bar
	 * 
	 * @param activityBg 页面背景
	 * @param titleBarBg 标题栏背景
	 */
	public void setBgResource(int activityBg, int titleBarBg) {
		// Call this after setContentView; findViewById returns null until a layout holding these
		// ids is set.
		findViewById(R.id.activity_layout).setBackgroundResource(activityBg);
		findViewById(R.id.title_bar).setBackgroundResource(titleBarBg);
	}
}
