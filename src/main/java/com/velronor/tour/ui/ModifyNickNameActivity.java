/*
 * Lets the signed-in user change their nickname. The edit field is filled with the stored nickname
 * and the cursor is placed at its end. On the finish button, the new nickname is checked and then
 * sent with the stored user name through ResetNickNameTask, off the main thread. On success the
 * nickname is stored locally, the login user info is refreshed and the screen closes. Any failure
 * shows a tip and leaves the screen open. The loading dialog is created on the first request and
 * reused by later ones.
 */
package com.velronor.tour.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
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
import com.velronor.tour.core.AppContext;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.widget.LoadingDialog;

public class ModifyNickNameActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Created lazily in onPreExecute, so a second request reuses the same dialog; onPostExecute
	 * dismisses it on every outcome.
	 */
	private LoadingDialog mpd;
	private EditText et_nickName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_nickname);
		initView();
		initData();
	}
	
	/**
	 * Moves the cursor after the prefilled nickname so typing appends to it. The Spannable check
	 * guards the cast, because Selection.setSelection needs a Spannable.
	 */
	private void initData() {
		et_nickName =(EditText)findViewById(R.id.et_nickName);
		et_nickName.setText(SettingHelper.getNickName());
		CharSequence text = et_nickName.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	private void initView() {
		setBgResource(R.drawable.activity_bg_06, R.drawable.title_bar_bg_06);
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.tv_title)).setText(R.string.reset_nickname);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			String tel = SettingHelper.getUserName();
			// Looks the field up again by the same id as et_nickName, so it reads the same view.
			String newNickName = ((EditText)findViewById(R.id.et_nickName)).getText().toString();
			if (ValidateUtil.checkNickName(newNickName, this)) {
				// The argument order is part of the contract: doInBackground takes params[0] as
				// the user name and params[1] as the nickname.
				new ResetNickNameTask().execute(tel,newNickName);
			}
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	private class ResetNickNameTask extends AsyncTask<String, Void, Result>{
		/**
		 * Written in doInBackground and read in onPostExecute, so the value stored locally is the
		 * one that was sent, not the field's current text.
		 */
		String nickName = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mpd == null) {
				mpd = new LoadingDialog(ModifyNickNameActivity.this);
			}
			mpd.show();
			mpd.setText(R.string.msg_request_ing);
		}
		@Override
		protected void onPostExecute(Result result) {
			// A null result means Api.resetNickName threw AppException (swallowed in
			// doInBackground) or returned null; both show the generic request error.
			if (result!=null) {
				if (result.resultCode == Result.SUCCESS) {
					UIHelper.showSuccessTips(ModifyNickNameActivity.this, result.resultMessage);
					SettingHelper.setNickName(nickName);
					AppContext.getInstance().refreshLoginUserInfo();
					finish();
				}else {
					UIHelper.showErrorTips(ModifyNickNameActivity.this, result.resultMessage);
				}
			}else {
				UIHelper.showErrorTips(ModifyNickNameActivity.this, R.string.msg_request_error);
			}
			// Dismissed after the tips, on success, server error and null result alike.
			if (mpd != null && mpd.isShowing()) {
				mpd.dismiss();
			}
		}
		@Override
		protected Result doInBackground(String... params) {
			Result result = null;
			nickName = params[1];
			try {
				result = Api.resetNickName(params[0], nickName);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

}
