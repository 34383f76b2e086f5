/*
 * About screen built on BaseActivity: it sets the shared page and title bar backgrounds, hides the
 * right title button and shows the installed version name, and the left button closes it.
 */
package com.velronor.tour.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velronor.tour.R;
import com.velronor.tour.comm.util.AppUtil;

/**
 * 关于界面，显示当前版本
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}

	private void initView() {
		setBgResource(R.drawable.activity_bg_06, R.drawable.title_bar_bg_06);
		findViewById(R.id.btn_left).setOnClickListener(this);
		// INVISIBLE keeps the button's space, so the title stays where it would be with the button
		// shown.
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.about);

		// 版本：R.string.version 为前缀，后接 versionName
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version)
				+ AppUtil.getVersionName(this));
	}

	@Override
	public void onClick(View v) {
		// Only the left title button has this listener, so no other id reaches here.
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}
}
