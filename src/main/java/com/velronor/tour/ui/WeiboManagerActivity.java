/*
 * Lets the user link or unlink Sina and Tencent Weibo accounts through ShareSDK with two switches.
 * Each switch starts in the state of its platform's isValid. Flipping it calls authorize when
 * turned on or removeAccount when turned off. The activity listens to both platforms, and every
 * cancel, error or completion posts MSG_INVALIDATE. The handler then resets both switches to each
 * platform's current validity, so the switches end up matching the actual authorization state. A
 * completed authorization also reports a "binding_weibo_id" analytics event labelled by platform.
 */
package com.velronor.tour.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.velronor.tour.R;
import com.velronor.tour.ui.widget.SwitchButton;
import com.velronor.tour.ui.widget.SwitchButton2;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class WeiboManagerActivity extends BaseActivity implements
		View.OnClickListener, SwitchButton.OnChangedListener, PlatformActionListener,
		CompoundButton.OnCheckedChangeListener {

	private SwitchButton2 sb_sina, sb_tencent;
	private static final int MSG_INVALIDATE = 100;
	private Platform sinaPlatform, tencentPlatform;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_manager);

		initView();
		initData();
	}

	private void initData() {
		sinaPlatform = ShareSDK.getPlatform(this, "SinaWeibo");
		// The switches take their saved authorization state before any listener is attached, so
		// this initial setChecked does not start authorize or removeAccount.
		sb_sina.setChecked(sinaPlatform.isValid());
		tencentPlatform = ShareSDK.getPlatform(this, "TencentWeibo");
		sb_tencent.setChecked(tencentPlatform.isValid());
		sinaPlatform.setPlatformActionListener(this);
		tencentPlatform.setPlatformActionListener(this);
		sb_sina.setOnCheckedChangeListener(this);
		sb_tencent.setOnCheckedChangeListener(this);
	}

	private void initView() {
		setBgResource(R.drawable.activity_bg_06, R.drawable.title_bar_bg_06);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.weibo_share);
		sb_sina = (SwitchButton2) findViewById(R.id.sb_sina);
		sb_tencent = (SwitchButton2) findViewById(R.id.sb_tencent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void OnChanged(View view, boolean checkState) {
		switch (view.getId()) {
		case R.id.sb_sina:
			if (checkState) {
				sinaPlatform.authorize();
			} else {
				sinaPlatform.removeAccount();
			}
			break;
		case R.id.sb_tencent:
			if (checkState) {
				tencentPlatform.authorize();
			} else {
				tencentPlatform.removeAccount();
			}
			break;

		default:
			break;
		}
	}

	/* 按授权状态刷新开关 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_INVALIDATE:
				sb_sina.setChecked(sinaPlatform.isValid());
				sb_tencent.setChecked(tencentPlatform.isValid());
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onCancel(Platform platform, int action) {
		// The refresh goes through mHandler. The handler was created with the activity on the main
		// thread, so dispatchMessage touches the switches on that thread.
		mHandler.sendEmptyMessage(MSG_INVALIDATE);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> data) {
		mHandler.sendEmptyMessage(MSG_INVALIDATE);
		// Only completions with ACTION_AUTHORIZING are reported to analytics. Any other action
		// just refreshes the switches.
		if (action == Platform.ACTION_AUTHORIZING) {
			HashMap<String, String> params = new HashMap<String, String>();
			// The platform is compared by reference with the instances stored in initData. A
			// platform matching neither one sends the event with empty params.
			if (platform == tencentPlatform) {// 腾讯微博绑定
				params.put("label", "tx_weibo");
			} else if (platform == sinaPlatform) {// 新浪微博绑定
				params.put("label", "sina_weibo");
			}
			MobclickAgent.onEvent(this, "binding_weibo_id", params);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		mHandler.sendEmptyMessage(MSG_INVALIDATE);
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		switch (view.getId()) {
		case R.id.sb_sina:
			if (isChecked) {
				sinaPlatform.authorize();
			} else {
				sinaPlatform.removeAccount();
			}
			break;
		case R.id.sb_tencent:
			if (isChecked) {
				tencentPlatform.authorize();
			} else {
				tencentPlatform.removeAccount();
			}
			break;

		default:
			break;
		}
	}
}
