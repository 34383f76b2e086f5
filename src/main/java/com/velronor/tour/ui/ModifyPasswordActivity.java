/*
 * Lets the user change their password. Both the old and the new password must pass
 * ValidateUtil.checkPassword before ModifyPasswordTask sends the stored user name and both
 * passwords to Api.modifyPassword off the main thread. On success the new password is stored
 * locally and the screen closes. A server error shows the server's message, and a null result
 * shows a generic error. The loading dialog is created once, made non-cancelable, and reused
 * across requests.
 */
package com.velronor.tour.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.velronor.tour.R;
import com.velronor.tour.bean.Result;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.util.SettingHelper;
import com.velronor.tour.comm.util.UIHelper;
import com.velronor.tour.comm.util.ValidateUtil;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.widget.LoadingDialog;

public class ModifyPasswordActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Created on the first request with setCancelable(false) and reused afterwards; dismissed in
	 * onPostExecute.
	 */
	private LoadingDialog mpd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		initView();
	}
	
	private void initView() {
		setBgResource(R.drawable.activity_bg_06, R.drawable.title_bar_bg_06);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.modify_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			String tel = SettingHelper.getUserName();
			String oldPassword = ((EditText)findViewById(R.id.et_oldPassword)).getText().toString();
			String newPassword = ((EditText)findViewById(R.id.et_newPassword)).getText().toString();
			// && short-circuits, so a rejected old password stops the check before the new one is
			// looked at.
			if (ValidateUtil.checkPassword(oldPassword, this) && ValidateUtil.checkPassword(newPassword, this)) {
				// Order matches doInBackground: params[0] user name, params[1] old password,
				// params[2] new password.
				new ModifyPasswordTask().execute(tel,oldPassword,newPassword);
			}
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	private class ModifyPasswordTask extends AsyncTask<String, Void, Result>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mpd == null) {
				mpd = new LoadingDialog(ModifyPasswordActivity.this);
				mpd.setCancelable(false);
			}
			mpd.show();
			mpd.setText(R.string.msg_request_ing);
		}
		@Override
		protected void onPostExecute(Result result) {
			// Null comes from an AppException caught in doInBackground, or from Api returning
			// null.
			if (result!=null) {
				if (result.resultCode == Result.SUCCESS) {
					UIHelper.showSuccessTips(ModifyPasswordActivity.this, result.resultMessage);
					// Reads the new-password field again when the response arrives, so what is
					// stored is the field's text at that moment.
					SettingHelper.setPassword(((EditText)findViewById(R.id.et_newPassword)).getText().toString());
					finish();
				}else {
					UIHelper.showErrorTips(ModifyPasswordActivity.this, result.resultMessage);
				}
			}else {
				UIHelper.showErrorTips(ModifyPasswordActivity.this, R.string.msg_request_error);
			}
			// Runs after every branch, so the dialog closes whatever the outcome.
			if (mpd != null && mpd.isShowing()) {
				mpd.dismiss();
			}
		}
		@Override
		protected Result doInBackground(String... params) {
			Result result = null;
			try {
				result = Api.modifyPassword(params[0], params[1], params[2]);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

}
