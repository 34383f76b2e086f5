/*
 * Registers a user in three ViewFlipper steps: send a verification code to the phone number, check
 * the code, then submit a nickname and password. Each step runs an AsyncTask that calls Api off
 * the UI thread and moves the flipper forward only on Result.SUCCESS. The tasks share one
 * LoadingDialog, which is created by whichever task runs first and dismissed in onPostExecute.
 * After registration, ResetAvatarTask uploads a default avatar read from assets as Base64 and then
 * closes the screen.
 */
package com.velronor.tour.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.velronor.tour.R;
import com.velronor.tour.bean.Result;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.util.UIHelper;
import com.velronor.tour.comm.util.ValidateUtil;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	//等待最长秒数
	private static final int WAIT_MAX_SECONDS = 10;
	
	
	/**
	 * Child 0 is the phone step, 1 the code step and 2 the nickname/password step; onBackPressed
	 * relies on these indexes.
	 */
	private ViewFlipper vf_steps; //页面流
	
	private EditText et_phoneNum; //手机号码
	private EditText et_verificationCode; //验证码
	private EditText et_nickName; //昵称
	private EditText et_password; //密码
	
	private Button btn_next_step_1; //点击获取手机验证码
	private Button btn_next_step_2; //验证验证码是否匹配
	
	/**
	 * Shared by all three request tasks and made non-cancelable, so a step cannot be left by
	 * dismissing it while its request runs.
	 */
	private LoadingDialog mpd;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}
	
	private void initView() {
		setBgResource(R.drawable.activity_bg_06, R.drawable.title_bar_bg_06);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.register);
		
		vf_steps = (ViewFlipper)findViewById(R.id.vf_steps);
		
		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
		et_verificationCode = (EditText) findViewById(R.id.et_verificationCode);
		et_nickName = (EditText) findViewById(R.id.et_nickName);
		et_password = (EditText) findViewById(R.id.et_password);

		btn_next_step_1 = (Button) findViewById(R.id.btn_next_step_1);
		btn_next_step_2 = (Button) findViewById(R.id.btn_next_step_2);
	}
	
	/**
	 * 后退监听事件
	 */
	@Override
	public void onBackPressed() {
		//重置状态
		switch (vf_steps.getDisplayedChild()) {
		// Clears the fields of the step being left and of any later step, so going forward again
		// starts empty.
		case 1:
			et_verificationCode.setText(null);
			// 不写break，就是验证码、昵称、密码都要清空
		case 2:
			et_nickName.setText(null);
			et_password.setText(null);
			break;
		}
		//页面后退
		if(vf_steps.getDisplayedChild() != 0){
			// From step 1 or 2 this goes back one step; only on step 0 does back close the screen.
			vf_steps.showPrevious();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_next_step_1:{
			//发送验证码
			String mobile = et_phoneNum.getText().toString();
			// A false result from ValidateUtil.isTelNum stops the request here.
			if(ValidateUtil.isTelNum(mobile, this)){
				new GetVerificationCode().execute(mobile);
			}
			break;
		}
		case R.id.btn_next_step_2:{
			//验证验证码是否匹配
			String mobile = et_phoneNum.getText().toString();
			String verificationCode = et_verificationCode.getText().toString();
			if(TextUtils.isEmpty(verificationCode)){
				UIHelper.showWarnTips(this, R.string.msg_verification_code_can_not_empty);
			}else{
				new CheckVerificationCodeTask().execute(mobile,verificationCode);
			}
			break;
		}
		case R.id.btn_finish:{
			// The phone number is read again from step 0, whose field still holds it while the
			// later steps are shown.
			String tel = et_phoneNum.getText().toString();
			String nickName  =et_nickName.getText().toString();
			String password = et_password.getText().toString();
			
			if(ValidateUtil.checkNickName(nickName, this) && ValidateUtil.checkPassword(password, this)){
				//提交信息
				new RegisterTask().execute(tel,nickName,password);
			}
			break;
		}
		}
	}
	
	/**
	 * 获取验证码
	 */
	private class GetVerificationCode extends AsyncTask<String, Void, Result>{

		@Override
		protected void onPreExecute() {
			// Stays disabled until the request fails or the countdown ends, so the code cannot be
			// requested twice at once.
			btn_next_step_1.setEnabled(false);
			if(null == mpd){
				mpd = new LoadingDialog(RegisterActivity.this);
				mpd.setCancelable(false);
			}
			mpd.show();
			mpd.setText(R.string.msg_request_ing);
		}
		@Override
		protected Result doInBackground(String... params) {
			Result result = null;
			try {
				result = Api.getVerificationCode(params[0]);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(Result result) {
			if(result != null){
				if(result.resultCode == Result.SUCCESS){
					//前进
					vf_steps.showNext();
					//倒计时
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							// Counts down from WAIT_MAX_SECONDS, showing 10, 9 and so on down to 1
							// at one-second steps, so the button gets its plain text back and
							// becomes usable about ten seconds after the code was sent.
							int n = WAIT_MAX_SECONDS;
							while(n > 0){
								final String str = String.format(getResources().getString(R.string.next_step_with_seconds), n);
								// Views may only be changed on the UI thread, so each label update
								// is posted there; str is final so the runnable can capture it.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										btn_next_step_1.setText(str);
									}
								});
								n--;
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									btn_next_step_1.setEnabled(true);
									btn_next_step_1.setText(R.string.next_step);
								}
							});
						}
					});
					t.start();
				}else{
					UIHelper.showErrorTips(RegisterActivity.this,result.resultMessage);
					btn_next_step_1.setEnabled(true);
				}
			}else{
				UIHelper.showErrorTips(RegisterActivity.this,R.string.msg_send_verification_code_fail);
				btn_next_step_1.setEnabled(true);
			}
			// mpd is not null here because onPreExecute created it; the dialog closes on every
			// outcome.
			if(mpd.isShowing()){
				mpd.dismiss();
			}
		}
	}
	
	/**
	 * 检查验证码
	 */
	private class CheckVerificationCodeTask extends AsyncTask<String, Void, Result>{
		@Override
		protected void onPreExecute() {
			btn_next_step_2.setEnabled(false);
			if(null == mpd){
				mpd = new LoadingDialog(RegisterActivity.this);
				mpd.setCancelable(false);
			}
			mpd.show();
			mpd.setText(R.string.msg_request_ing);
		}
		@Override
		protected Result doInBackground(String... params) {
			Result result = null;
			try {
				result = Api.checkVerificationCode(params[0], params[1]);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(Result result) {
			// Re-enabled before the result is checked, so a wrong code can be sent for checking
			// again right away.
			btn_next_step_2.setEnabled(true);
			if(result != null){
				if(result.resultCode == Result.SUCCESS){
					//前进
					vf_steps.showNext();
				}else{
					UIHelper.showErrorTips(RegisterActivity.this,result.resultMessage);
				}
			}else{
				UIHelper.showErrorTips(RegisterActivity.this,R.string.msg_verification_code_check_fail);
			}
			if(mpd.isShowing()){
				mpd.dismiss();
			}
		}
	}
	
	/**
	 * 执行注册操作
	 * 注册之后马上设置一个默认头像
	 * 使用unnamed.jpg
	 */
	private class RegisterTask extends AsyncTask<String, Void, Result>{
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, to
		 * tell ResetAvatarTask whose avatar to set.
		 */
		private String tel; //电话
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(null == mpd){
				mpd = new LoadingDialog(RegisterActivity.this);
				mpd.setCancelable(false);
			}
			mpd.show();
			mpd.setText(R.string.msg_request_ing);
		}
		@Override
		protected Result doInBackground(String... params) {
			tel = params[0];
			Result result = null;
			try {
				result = Api.register(params[0], params[1], params[2]);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(Result result) {
			if(result != null && result.resultCode == Result.SUCCESS){
				//自定义事件发送
				MobclickAgent.onEvent(RegisterActivity.this, "register_id");
				UIHelper.showSuccessTips(RegisterActivity.this,R.string.msg_register_success);
				//注册之后给一个初始的头像
				try {
					// If the asset cannot be opened or read, the screen closes without the avatar
					// upload, although registration has already succeeded.
					InputStream is = getAssets().open("unnamed.jpg");
					int length = is.available(); //获取文件的长度
					//创建一个buffer缓冲区
					byte[] buffer = new byte[length];
					//读入到缓冲区
					is.read(buffer);
					is.close();
					//将图片编码为base64格式
					String base64_head = Base64.encodeToString(buffer, Base64.DEFAULT);
					//执行更换头像类
					new ResetAvatarTask().execute(tel,base64_head);
				} catch (FileNotFoundException e) {
					finish();
				} catch (IOException e) {
					finish();
				}
			}else{
				// On failure the form stays open, so the fields can be changed and submitted
				// again.
				UIHelper.showErrorTips(RegisterActivity.this,R.string.msg_register_fail);
				btn_next_step_1.setEnabled(true);
			}
			if(mpd.isShowing()){
				mpd.dismiss();
			}
		}
	}
	
	private class ResetAvatarTask extends AsyncTask<String, Void, Result>{
		@Override
		protected Result doInBackground(String... params) {
			Result result = null;
			try {
				result = Api.resetAvatar(params[0],params[1]);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Result result) {
			// The screen closes whether or not the avatar upload worked; a failure only adds an
			// error tip.
			if(result == null || result.resultCode != Result.SUCCESS){
				UIHelper.showErrorTips(RegisterActivity.this,R.string.msg_reset_avatar_fail);
				btn_next_step_1.setEnabled(true);
			}
			finish();
		}
	}
	
}
