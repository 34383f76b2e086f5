/*
 * Walks the user through resetting a password across three ViewFlipper pages: phone number,
 * verification code and new password. Each button click checks its input and starts an AsyncTask
 * that calls Api off the UI thread. When the result is SUCCESS the flipper moves forward one page;
 * any other result shows an error tip. A null result, which every doInBackground returns when Api
 * throws AppException, shows a fixed error message instead. Back navigation steps the flipper back
 * and clears the entries of the page being left, and leaves the activity only from the first page.
 */
package com.velronor.tour.ui;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

public class RetrievePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Countdown length in seconds after a code is sent, before the first-step button works again;
	 * the label is updated once per second.
	 */
	private static final int WAIT_MAX_SECONDS = 10;

	private Button btn_next_step_1;
	private Button btn_next_step_2;

	private EditText et_phoneNum;
	private EditText et_verificationCode;
	private EditText et_password;

	/**
	 * The displayed child index drives the flow: onBackPressed treats index 1 as the code page and
	 * index 2 as the password page.
	 */
	private ViewFlipper vf_steps;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		initView();
	}

	private void initView() {
		setBgResource(R.drawable.activity_bg_06, R.drawable.title_bar_bg_06);

		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);

		((TextView) findViewById(R.id.tv_title))
				.setText(R.string.retrieve_password);

		vf_steps = (ViewFlipper) findViewById(R.id.vf_steps);
		et_phoneNum = (EditText) findViewById(R.id.et_phoneNum);
		et_verificationCode = (EditText) findViewById(R.id.et_verificationCode);
		et_password = (EditText) findViewById(R.id.et_password);

		btn_next_step_1 = (Button) findViewById(R.id.btn_next_step_1);
		btn_next_step_2 = (Button) findViewById(R.id.btn_next_step_2);
	}

	@Override
	public void onBackPressed() {
		// Case 1 falls through into case 2, so leaving the code page clears both the code and the
		// password, while leaving the password page clears only the password.
		switch (vf_steps.getDisplayedChild()) {
		case 1:
			et_verificationCode.setText(null);
		case 2:
			et_password.setText(null);
		default:
			break;
		}

		if (vf_steps.getDisplayedChild() != 0) {
			vf_steps.showPrevious();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			String tel = et_phoneNum.getText().toString();
			String password = et_password.getText().toString();
			if (ValidateUtil.checkPassword(password, this)) {
				new ResetPasswordTask().execute(tel, password);
			}
			break;
		case R.id.btn_next_step_1:
			String phoneNum = et_phoneNum.getText().toString();
			if (ValidateUtil.isTelNum(phoneNum, this)) {
				new GetRetrievePasswordVerificationCode().execute(phoneNum);
			}
			break;
		case R.id.btn_next_step_2:
			// Reuses the phoneNum local declared in the step-one case, because all switch cases
			// share one scope; the page-one number is sent along with the code.
			phoneNum = et_phoneNum.getText().toString();
			String verificationCode = et_verificationCode.getText().toString();
			if (TextUtils.isEmpty(verificationCode)) {
				UIHelper.showWarnTips(this,
						R.string.msg_verification_code_can_not_empty);
			} else {
				new CheckRetrievePasswordVerificationCodeTask().execute(
						phoneNum, verificationCode);
			}
			break;
		case R.id.btn_left:
			onBackPressed();
			break;
		}
	}

	private class CheckRetrievePasswordVerificationCodeTask extends
			AsyncTask<String, Void, Result> {
		@Override
		protected void onPreExecute() {
			// Disabled while the check runs so repeated taps cannot start overlapping requests;
			// onPostExecute enables it again whatever the outcome.
			btn_next_step_2.setEnabled(false);
		}

		@Override
		protected void onPostExecute(Result result) {
			btn_next_step_2.setEnabled(true);
			if (result != null) {
				if (result.resultCode == Result.SUCCESS) {
					vf_steps.showNext();
				} else {
					UIHelper.showErrorTips(RetrievePasswordActivity.this,
							result.resultMessage);
				}
			} else {
				UIHelper.showErrorTips(RetrievePasswordActivity.this,
						R.string.msg_verification_code_check_fail);
			}
		}

		@Override
		protected Result doInBackground(String... params) {
			Result result = null;
			try {
				result = Api
						.checkRetrievePasswordVerificationCode(params[0], params[1]);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	private class GetRetrievePasswordVerificationCode extends
			AsyncTask<String, Void, Result> {
		@Override
		protected void onPreExecute() {
			// On success this stays disabled until the countdown thread ends; only the failure
			// paths below enable it again straight away.
			btn_next_step_1.setEnabled(false);
		}

		@Override
		protected void onPostExecute(Result result) {
			if (result != null) {
				if (result.resultCode == Result.SUCCESS) {
					vf_steps.showNext();

					// The countdown sleeps on its own thread so the UI thread never blocks, and
					// posts each label change through runOnUiThread because views may only be
					// touched there. With WAIT_MAX_SECONDS at 10 the label shows 10 down to 1 over
					// about ten seconds.
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							for (int i = WAIT_MAX_SECONDS; i > 0; i--) {
								// Fills the next_step_with_seconds format string with the seconds
								// remaining, i.
								final String text = String
										.format(getResources()
												.getString(
														R.string.next_step_with_seconds),
												i);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										btn_next_step_1.setText(text);
									}
								});

								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}

							// Runs once the loop has finished, restoring the plain label and
							// making the button usable again.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									btn_next_step_1.setEnabled(true);
									btn_next_step_1
											.setText(R.string.next_step);
								}
							});
						}
					});

					t.start();
				} else {
					UIHelper.showErrorTips(RetrievePasswordActivity.this,
							result.resultMessage);
					btn_next_step_1.setEnabled(true);
				}
			} else {
				UIHelper.showErrorTips(RetrievePasswordActivity.this,
						R.string.msg_send_verification_code_fail);
				btn_next_step_1.setEnabled(true);
			}
		}

		@Override
		protected Result doInBackground(String... params) {
			Result result = null;
			try {
				result = Api.getRetrievePasswordVerificationCode(params[0]);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Has no onPreExecute, so no button is disabled while the reset request runs.
	 */
	private class ResetPasswordTask extends AsyncTask<String, Void, Result> {

		@Override
		protected void onPostExecute(Result result) {
			if (result != null) {
				if (result.resultCode == Result.SUCCESS) {
					UIHelper.showSuccessTips(RetrievePasswordActivity.this,
							result.resultMessage);

					// Closes the activity only after a successful reset; on failure the user stays
					// on the password page to try again.
					finish();
				} else {
					UIHelper.showErrorTips(RetrievePasswordActivity.this,
							result.resultMessage);
				}
			} else {
				UIHelper.showErrorTips(RetrievePasswordActivity.this,
						R.string.msg_register_fail);
				btn_next_step_1.setEnabled(true);
			}
		}

		@Override
		protected Result doInBackground(String... params) {
			Result result = null;
			try {
				result = Api.resetPassword(params[0], params[1]);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}
	}
}
