/*
 * Logs a user in either with phone number and password or through one of two social platforms via
 * ShareSDK, then saves the account with SettingHelper. Social login is a chain of callbacks.
 * platform.authorize reports to a PlatformActionListener, which posts codes to mHandler. On
 * authorize success, the handler shows the loading dialog and calls showUser. The user-info
 * callback stores nickname, avatar and login type, then posts the platform user id. The handler
 * then starts LoginTask with that id and a null password, and LoginTask sends the credentials and
 * type to Api.login. On success, the user and any returned favorites are saved,
 * RESULT_CODE_LOGIN_SUCCESS is set and the activity finishes.
 */
package com.velronor.tour.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.velronor.tour.R;
import com.velronor.tour.bean.LoginResult;
import com.velronor.tour.bean.Result;
import com.velronor.tour.bean.User;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.Constant;
import com.velronor.tour.comm.util.SettingHelper;
import com.velronor.tour.comm.util.UIHelper;
import com.velronor.tour.comm.util.ValidateUtil;
import com.velronor.tour.core.AppContext;
import com.velronor.tour.db.dao.FavoriteDao;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.widget.LoadingDialog;

import java.util.HashMap;

/**
 * ClassName:LoginActivity <br/>
 * Function: 登陆界面 <br/>
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/** 用户登录成功：1 */
	public static final int RESULT_CODE_LOGIN_SUCCESS = 1;
	/**
	 * Message codes posted from the platform callbacks to mHandler; arg1 carries the platform
	 * action.
	 */
	private static final int AUTHORIZE_SUCCESS = 0;
	private static final int AUTHORIZE_FAIL = 1;
	private static final int AUTHORIZE_CANCEL = 2;
	private static final int GETUSERINFO_SUCCESS = 3;
	private static final int GETUSERINFO_FAIL = 4;
	/**
	 * One loading dialog shared by mHandler and LoginTask, created non-cancellable by whichever
	 * needs it first.
	 */
	private LoadingDialog mpd;
	private EditText et_phoneNum;
	private EditText et_password;
	/**
	 * Receives the favorites list returned with a successful login.
	 */
	private FavoriteDao fDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initData();
	}

	// 页面初始化操作
	private void initData() {
		// Initialises ShareSDK before either social login path calls ShareSDK.getPlatform.
		ShareSDK.initSDK(this);
		fDao = new FavoriteDao(this);
	}

	// 页面布局初始化
	private void initView() {
		setBgResource(R.drawable.activity_bg_06, R.drawable.title_bar_bg_06);
		// 点击退出当前Activity
		findViewById(R.id.btn_left).setOnClickListener(this);
		// 点击进入注册界面Activity
		Button btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setOnClickListener(this);
		// 设置注册文字
		btnRight.setText(R.string.register);
		// 设置标题文字
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.login);
		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
		et_password = (EditText) findViewById(R.id.et_password);
		TextView tv_forgetPassword = (TextView) findViewById(R.id.tv_forgetPassword);
		tv_forgetPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forgetPassword:// 找回密码界面
			Intent intent = new Intent(this, RetrievePasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_login:// 登陆
			String tel = et_phoneNum.getText().toString();
			String password = et_password.getText().toString();
			// The task runs only when both validators return true. A phone login is sent with
			// LOGIN_TYPE_PLATFORM and the typed password.
			if (ValidateUtil.isTelNum(tel, this)
					&& ValidateUtil.checkPassword(password, this)) {
				LoginTask loginTask = new LoginTask();
				loginTask.setLoginType(Constant.LOGIN_TYPE_PLATFORM);
				loginTask.execute(tel, password);
			}
			break;
		case R.id.ll_loginUseSinaWeiBo:
			loginUseSinaWeibo();
			break;
		case R.id.ll_loginUseTencentWeiBo:
			loginUseTencentWeibo();
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:// 注册
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		}
	}

	// 调用腾讯微博
	private void loginUseTencentWeibo() {
		// The listener set below receives results for both steps: authorize first, then the
		// showUser call made by mHandler.
		Platform platform = ShareSDK.getPlatform(this,
				"TencentWeibo");
		platform.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				switch (action) {
				case Platform.ACTION_AUTHORIZING:// 授权错误
					// The listener does no UI work itself; it only posts a code for mHandler to
					// handle.
					Message msg = mHandler.obtainMessage(AUTHORIZE_FAIL);
					msg.arg1 = action;
					msg.sendToTarget();
					t.printStackTrace();
					break;
				case Platform.ACTION_USER_INFOR:// 获取用户信息错误
					msg = mHandler.obtainMessage(GETUSERINFO_FAIL);
					msg.arg1 = action;
					msg.sendToTarget();
					// 把获取头像之前缓存的帐号信息删除
					platform.removeAccount();
					break;
				}
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				PlatformDb pd = null;
				String uid = null;
				String nickName = null;
				String profileImageUrl = null;
				Message msg = null;
				switch (action) {
				case Platform.ACTION_AUTHORIZING:// 授权成功
					msg = mHandler.obtainMessage(AUTHORIZE_SUCCESS);
					msg.arg1 = action;
					msg.obj = platform;
					msg.sendToTarget();
					break;
				case Platform.ACTION_USER_INFOR:// 获取用户信息
					pd = platform.getDb();
					// The platform user id becomes the login name that LoginTask sends to the
					// server.
					uid = pd.getUserId();
					nickName = (String) res.get("nick");
					profileImageUrl = (String) res.get("head");
					// A non-empty avatar URL gets "/180" appended, so one ending in "/abc" becomes
					// "/abc/180"; an empty or missing one is stored as null.
					if (!TextUtils.isEmpty(profileImageUrl))
						profileImageUrl += "/180";
					else
						profileImageUrl = null;
					// Saved before the server login; mHandler reads the type back through
					// SettingHelper.getLoginType when it starts LoginTask.
					SettingHelper.setNickName(nickName);
					SettingHelper.setProfileImageUrl(profileImageUrl);
					SettingHelper
							.setLoginType(Constant.LOGIN_TYPE_TENCENT);
					msg = mHandler.obtainMessage(GETUSERINFO_SUCCESS);
					msg.arg1 = action;
					msg.obj = uid;
					msg.sendToTarget();
					break;
				}
			}

			@Override
			public void onCancel(Platform platform, int action) {
				switch (action) {
				case Platform.ACTION_AUTHORIZING:// 取消授权
					Message msg = mHandler.obtainMessage(AUTHORIZE_CANCEL);
					msg.arg1 = action;
					msg.sendToTarget();
					break;
				case Platform.ACTION_USER_INFOR:// 取消用户信息
					break;
				}
			}
		});
		platform.authorize();
	}

	// 调用新浪微博
	private void loginUseSinaWeibo() {
		// Same flow as loginUseTencentWeibo. Only the platform name and the keys read from res
		// differ, and the avatar URL is stored unchanged.
		Platform platform = ShareSDK.getPlatform(this, "SinaWeibo");
		platform.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				switch (action) {
				case Platform.ACTION_AUTHORIZING:// 授权错误
					Message msg = mHandler.obtainMessage(AUTHORIZE_FAIL);
					msg.arg1 = action;
					msg.sendToTarget();
					t.printStackTrace();
					break;
				case Platform.ACTION_USER_INFOR:// 获取用户信息错误
					msg = mHandler.obtainMessage(GETUSERINFO_FAIL);
					msg.arg1 = action;
					msg.sendToTarget();
					// 把获取头像之前缓存的帐号信息删除
					platform.removeAccount();
					break;
				}
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				PlatformDb pd = null;
				String uid = null;
				String nickName = null;
				String profileImageUrl = null;
				Message msg = null;
				switch (action) {
				case Platform.ACTION_AUTHORIZING:// 授权成功
					msg = mHandler.obtainMessage(AUTHORIZE_SUCCESS);
					msg.arg1 = action;
					msg.obj = platform;
					msg.sendToTarget();
					break;
				case Platform.ACTION_USER_INFOR:// 获取用户信息
					pd = platform.getDb();
					uid = pd.getUserId();
					nickName = (String) res.get("screen_name");
					profileImageUrl = (String) res.get("avatar_large");
					SettingHelper.setNickName(nickName);
					SettingHelper.setProfileImageUrl(profileImageUrl);
					SettingHelper
							.setLoginType(Constant.LOGIN_TYPE_SINA);
					msg = mHandler.obtainMessage(GETUSERINFO_SUCCESS);
					msg.arg1 = action;
					msg.obj = uid;
					msg.sendToTarget();
					break;
				}
			}

			@Override
			public void onCancel(Platform platform, int action) {
				switch (action) {
				case Platform.ACTION_AUTHORIZING:// 取消授权
					Message msg = mHandler.obtainMessage(AUTHORIZE_CANCEL);
					msg.arg1 = action;
					msg.sendToTarget();
					break;
				case Platform.ACTION_USER_INFOR:// 取消用户信息
					break;
				}
			}
		});
		platform.authorize();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case AUTHORIZE_SUCCESS:
				// After authorize, this dialog stays up through showUser and the LoginTask, and
				// LoginTask.onPostExecute dismisses it.
				if (mpd == null) {
					mpd = new LoadingDialog(LoginActivity.this);
					mpd.setCancelable(false);
				}
				mpd.show();
				mpd.setText(R.string.msg_authorize_success_get_info);
				Platform platform = (Platform) msg.obj;
				// The result of this call comes back through the listener's onComplete or onError
				// with ACTION_USER_INFOR.
				platform.showUser(null);
				break;
			case GETUSERINFO_SUCCESS:
				LoginTask loginTask = new LoginTask();
				loginTask.setLoginType(SettingHelper.getLoginType());
				// Social logins pass the platform uid as the user name and null as the password.
				loginTask.execute((String) msg.obj, null);
				break;
			case AUTHORIZE_FAIL:
				UIHelper.showErrorTips(LoginActivity.this,
						R.string.msg_authorize_fail);
				break;
			case GETUSERINFO_FAIL:
				// Closes the dialog that AUTHORIZE_SUCCESS opened, since no LoginTask will run to
				// dismiss it.
				if (mpd != null && mpd.isShowing())
					mpd.dismiss();
				UIHelper.showErrorTips(LoginActivity.this,
						R.string.msg_get_user_info_fail);
				break;
			}
		}
	};

	/**
	 * ClassName:LoginActivity <br/>
	 * Function: 用户登录task <br/>
	 * 
	 */
	private class LoginTask extends AsyncTask<String, Void, LoginResult> {
		/**
		 * doInBackground fills password from params[1]; it is saved only for phone logins.
		 * loginType must be set with setLoginType before execute.
		 */
		private String password;
		// 登陆方式
		private int loginType;

		@Override
		protected void onPreExecute() {
			// Reuses the dialog that mHandler may already be showing during a social login.
			if (mpd == null) {
				mpd = new LoadingDialog(LoginActivity.this);
				mpd.setCancelable(false);
			}
			mpd.show();
			mpd.setText(R.string.msg_login_ing);
		}

		@Override
		protected void onPostExecute(final LoginResult loginResult) {
			// 登陆完成
			if (loginResult != null) {// 登陆请求成功
				if (loginResult.resultCode == Result.SUCCESS) {// 登陆成功
					UIHelper.showSuccessTips(LoginActivity.this,
							R.string.msg_login_success);
					User user = loginResult.user;
					// 将当前用户信息保存到设置中
					SettingHelper.setUid(user.id);
					SettingHelper.setUserName(user.username);
					SettingHelper.setLoginType(loginType);
					// Only phone logins copy nickname and avatar from the server user and keep the
					// password. Social logins keep the values saved from the platform callback.
					switch (loginType) {
					case Constant.LOGIN_TYPE_PLATFORM:// 如果普通登录,需要将密码保存,以待下次
						SettingHelper.setNickName(user.nickname);
						SettingHelper.setProfileImageUrl(user.avatar);
						SettingHelper.setPassword(password);
						break;
					}
					// 保存收藏数据
					if (loginResult.stores != null
							&& !loginResult.stores.isEmpty())
						fDao.insertList(loginResult.stores, false);
					// Tells the activity that started this one for a result that login succeeded.
					setResult(RESULT_CODE_LOGIN_SUCCESS);
					AppContext.getInstance().refreshLoginUserInfo();// 刷新个人中心用户头像显示以及个人信息
					finish();
				} else
					UIHelper.showErrorTips(LoginActivity.this,
							loginResult.resultMessage);// 登陆失败,提示错误信息
			} else
				UIHelper.showErrorTips(LoginActivity.this,
						R.string.msg_request_error);// 请求错误
			// Reached on every outcome; onPreExecute has already created mpd, so it is never null
			// here.
			if (mpd.isShowing())
				mpd.dismiss();
		}

		@Override
		protected LoginResult doInBackground(String... params) {
			// params[0] is the phone number or platform uid, and params[1] is the password, which
			// is null for social logins.
			password = params[1];
			LoginResult result = null;
			try {
				// loginType + "" sends the int as its decimal string, e.g. 2 becomes "2".
				result = Api.login(params[0], params[1],loginType+"");
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}

		public void setLoginType(int loginType) {
			this.loginType = loginType;
		}
	}
}
