/*
 * Runs a settings screen whose rows open other activities, start an update check, clear caches or
 * log out. The logout button is hidden when no uid is stored, and the modify-password row shows
 * only for the platform login type. Cache clearing runs on a worker thread behind a non-cancelable
 * LoadingDialog and reports back through mHandler messages. Logout wipes the stored user fields,
 * refreshes AppContext, deletes all favorites and finishes with RESULT_CODE_LOGOUT_SUCCESS.
 */
package com.velronor.tour.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velronor.tour.R;
import com.velronor.tour.comm.Constant;
import com.velronor.tour.comm.util.SettingHelper;
import com.velronor.tour.comm.util.StringUtil;
import com.velronor.tour.comm.util.UIHelper;
import com.velronor.tour.core.AppContext;
import com.velronor.tour.db.dao.FavoriteDao;
import com.velronor.tour.task.CheckUpdateTask;
import com.velronor.tour.ui.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message codes the cache-clearing thread sends to mHandler, so the dialog and the tips are
	 * handled on the UI thread.
	 */
	public static final int MSG_CLEAR_CACHE_SUCCESS = 100;
	public static final int MSG_CLEAR_CACHE_FAIL = 101;

	/**
	 * Result code the caller receives after a logout.
	 */
	public static final int RESULT_CODE_LOGOUT_SUCCESS = 1;

	private LoadingDialog mpd;
	private FavoriteDao fDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		initView();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initData() {
		fDao = new FavoriteDao(this);
	}

	private void initView() {
		setBgResource(R.drawable.activity_bg_06, R.drawable.title_bar_bg_06);
		findViewById(R.id.btn_left).setOnClickListener(this);

		findViewById(R.id.btn_right).setOnClickListener(this);
		// INVISIBLE rather than GONE, so the hidden button still takes its space in the title bar.
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);

		findViewById(R.id.btn_logout).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.settings);

		String uid = SettingHelper.getUid();
		if (StringUtil.isEmpty(uid)) {
			findViewById(R.id.btn_logout).setVisibility(View.GONE);
		}

		int loginType = SettingHelper.getLoginType();
		// Non-platform logins lose the password row; platform logins instead give the share row
		// the bottom-strip background.
		if (loginType != Constant.LOGIN_TYPE_PLATFORM) {
			findViewById(R.id.ll_modifyPassword).setVisibility(View.GONE);
		} else {
			findViewById(R.id.ll_weiboShare).setBackgroundResource(
					R.drawable.common_strip_setting_bottom);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_modifyPassword:
			Intent intent = new Intent(this, ModifyPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_weiboShare:
			intent = new Intent(this, WeiboManagerActivity.class);
			startActivity(intent);
			MobclickAgent.onEvent(this, "share_button_click_id");
			break;
		case R.id.ll_checkUpdate:
			new CheckUpdateTask(this, true).execute();
			break;
		case R.id.ll_clearCache:
			clearAllCache();
			break;
		case R.id.ll_about:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_feedback:
			intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_logout:
			logout();
			break;
		case R.id.btn_left:
			finish();
			break;
		}
	}

	private void clearAllCache() {
		// The dialog is made once and reused on later clicks; it cannot be canceled, so it stays
		// up until mHandler dismisses it.
		if (mpd == null) {
			mpd = new LoadingDialog(this);
			mpd.setCancelable(false);
		}

		mpd.show();
		mpd.setText(R.string.msg_clear_ing);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception thrown while clearing becomes the FAIL message, and the
					// success message is sent only if clearing returns normally.
					AppContext.getInstance().clearAllCache();
					mHandler.sendEmptyMessage(MSG_CLEAR_CACHE_SUCCESS);
				} catch (Exception e) {
					mHandler.sendEmptyMessage(MSG_CLEAR_CACHE_FAIL);
				}
			}
		}).start();
	}

	/**
	 * Created during field setup on the UI thread, so it binds to the main looper and
	 * dispatchMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_CLEAR_CACHE_SUCCESS:
				UIHelper.showSuccessTips(SettingsActivity.this,
						R.string.msg_clear_cache_success);
				// mpd is never null here, because clearAllCache creates it before starting the
				// thread that sends these messages.
				if (mpd.isShowing())
					mpd.dismiss();
				break;
			case MSG_CLEAR_CACHE_FAIL:
				UIHelper.showErrorTips(SettingsActivity.this,
						R.string.msg_clear_cache_fail);
				if (mpd.isShowing())
					mpd.dismiss();
				break;
			}
		};
	};

	private void logout() {
		// Clears every stored user field, with login type set to -1, before anything reads the
		// logged-in state again.
		SettingHelper.setUid(null);
		SettingHelper.setLoginType(-1);
		SettingHelper.setUserName(null);
		SettingHelper.setNickName(null);
		SettingHelper.setPassword(null);
		SettingHelper.setProfileImageUrl(null);

		// Runs after the stored fields are cleared.
		AppContext.getInstance().refreshLoginUserInfo();

		// Removes every saved favorite from the local database as part of logout.
		fDao.deleteAll();

		// The result is set before finish so that the calling activity receives it.
		setResult(RESULT_CODE_LOGOUT_SUCCESS);
		finish();
	}

}
