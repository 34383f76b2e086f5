/*
 * Gives tab-hosting screens the same lifecycle hooks as the other screens: each instance is added
 * to the AppManager singleton when created and removed from it when destroyed, and Umeng analytics
 * is told whenever it resumes or pauses.
 */
package com.velronor.tour.ui;

import android.app.TabActivity;
import android.os.Bundle;

import com.velronor.tour.core.AppManager;
import com.umeng.analytics.MobclickAgent;

/**
 * TabActivity 基类：与 BaseActivity 相同，登记到 AppManager 并通知友盟统计
 */
@SuppressWarnings("deprecation")
public class BaseTabActivity extends TabActivity {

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
		AppManager.getAppManager().finishActivity(this);
	}
}
