/*
 * Splash screen that runs three start-up jobs together: a boot image animation, a background
 * re-login with the stored credentials, and a background fetch of the category map. Each job posts
 * WHAT_STEP when it ends, and mHandler counts these posts. On the third post it starts
 * MainActivity and finishes, so the main screen opens after the slowest job, whatever the order.
 * The login task updates the stored user settings and favorites. The category task fills
 * BizUtil.rootCategory, falling back to a file cache. Back presses are ignored meanwhile.
 */
package com.velronor.tour.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.velronor.tour.R;
import com.velronor.tour.bean.Category;
import com.velronor.tour.bean.LoginResult;
import com.velronor.tour.bean.Result;
import com.velronor.tour.bean.User;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.Constant;
import com.velronor.tour.comm.util.BizUtil;
import com.velronor.tour.comm.util.FileUtil;
import com.velronor.tour.comm.util.SettingHelper;
import com.velronor.tour.core.AppContext;
import com.velronor.tour.db.dao.FavoriteDao;
import com.velronor.tour.http.Api;

import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public class WelcomeActivity extends BaseActivity {

	private ImageView iv_boot;
	private GifImageView giv;
	private static final int WHAT_STEP = 1; // 一项初始化工作完成

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);

		initView();
		initData();
	}

	private void initData() {
		// refreshLoginUserInfo runs here before the tasks start, and again after the login task
		// has stored its outcome.
		AppContext.getInstance().refreshLoginUserInfo();
		new LoginTask().execute();
		new GetCategories().execute();
	}

	// 初始化Map
	private class GetCategories extends
			AsyncTask<Void, Void, Map<String, Category>> {

		@Override
		protected void onPostExecute(Map<String, Category> result) {
			// Fresh data overwrites the cache file. If the request failed, the last cached map is
			// read instead. With no cache either, an empty map is used, so rootCategory is never
			// set to null here; for example, a first run while offline gives an empty map.
			if (result != null) {
				FileUtil.writeObj(WelcomeActivity.this, Constant.CACHE_FILE_CATEGORIE_LIST,
						result);
			} else {
				result = (Map<String, Category>) FileUtil.readObj(
						WelcomeActivity.this, Constant.CACHE_FILE_CATEGORIE_LIST);
			}
			BizUtil.rootCategory = result == null ? new HashMap<String, Category>()
					: result;
			// The step is posted whether or not categories loaded, so a failed fetch never holds
			// the splash screen.
			mHandler.sendEmptyMessage(WHAT_STEP);
		}

		@Override
		protected Map<String, Category> doInBackground(Void... params) {
			Map<String, Category> result = null;
			try {
				result = Api.getCategories();
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}

	}

	private class LoginTask extends AsyncTask<String, Void, LoginResult> {

		/**
		 * Read from settings in doInBackground and kept here, so onPostExecute stores the same
		 * login type that was sent with the request.
		 */
		private int loginType;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(LoginResult loginResult) {
			if (loginResult != null) {
				// Only resultCode 0 is success. Any other code logs out, and so does no result when no
				// user is saved; a failed request with a saved user keeps the stored login.
				if (loginResult.resultCode == Result.SUCCESS) {// 登陆成功
					User user = loginResult.user;
					SettingHelper.setUid(user.id);
					SettingHelper.setUserName(user.username);
					SettingHelper.setLoginType(loginType);
					if (loginType == Constant.LOGIN_TYPE_PLATFORM) {
						SettingHelper.setNickName(user.nickname);
						SettingHelper.setProfileImageUrl(user.avatar);
					}

					// Stores returned by the server replace the local favorites. A null or empty
					// list leaves the existing favorites untouched.
					if (loginResult.stores != null
							&& !loginResult.stores.isEmpty()) {
						FavoriteDao fDao = new FavoriteDao(WelcomeActivity.this);
						fDao.replaceList(loginResult.stores);
					}

				} else {// 登陆失败
					logout();
				}
			} else if (TextUtils.isEmpty(SettingHelper.getUserName())) {
				logout();
			}
			AppContext.getInstance().refreshLoginUserInfo();
			mHandler.sendEmptyMessage(WHAT_STEP);
		}

		/**
		 * Resets to a logged-out state: login type -1, all user fields null, and the favorites
		 * table emptied so favorites of the previous account do not remain.
		 */
		private void logout() {
			SettingHelper.setUid(null);
			SettingHelper.setLoginType(-1);
			SettingHelper.setUserName(null);
			SettingHelper.setNickName(null);
			SettingHelper.setPassword(null);
			SettingHelper.setProfileImageUrl(null);
			AppContext.getInstance().refreshLoginUserInfo();
			// 清空收藏
			FavoriteDao fDao = new FavoriteDao(WelcomeActivity.this);
			fDao.deleteAll();
		}

		@Override
		protected LoginResult doInBackground(String... params) {
			LoginResult result = null;
			String userName = SettingHelper.getUserName();
			String password = SettingHelper.getPassword();
			loginType = SettingHelper.getLoginType();
			// With no saved user name no request is made. The null result then clears any stored
			// login state and all favorites in onPostExecute; a null result from a failed request
			// with a saved user name leaves them.
			if (!TextUtils.isEmpty(userName)) {// 非第一次登陆
				try {
					result = Api.login(userName, password,
							String.valueOf(loginType));
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
	}

	/* 禁止返回键 */
	@Override
	public void onBackPressed() {
	}

	private void initView() {
		iv_boot = (ImageView) findViewById(R.id.iv_boot);
		giv = (GifImageView) findViewById(R.id.giv);

		// setFillAfter keeps the image at the animation's end position while the other jobs may
		// still be running.
		Animation boot_move = AnimationUtils.loadAnimation(this,
				R.anim.boot_move);
		boot_move.setFillAfter(true);
		boot_move.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mHandler.sendEmptyMessage(WHAT_STEP);
			}
		});

		iv_boot.startAnimation(boot_move);

		if (SettingHelper.isFirstStart()) {// 如果是第一次启动
			SettingHelper.setFirstStart(false);
		}
	}

	// 动画、登录、分类三项都完成后进入主界面
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// step is never reset and reaches 3 only after three WHAT_STEP posts. The equality check
		// means a later extra post would not start MainActivity again.
		int step = 0;

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case WHAT_STEP:
				step++;
				if (step == 3) {
					Intent it = new Intent(WelcomeActivity.this,
							MainActivity.class);
					startActivity(it);

					finish();
				}
				break;

			default:
				break;
			}
		}
	};
}
