/*
 * Collects feedback text and optional contact details and submits them with FeedBackTask. The
 * request also carries the app's version name and the logged-in username, which is null for a
 * guest. The title bar's right button submits: empty content is refused with a warning, and so is
 * a new submit while an earlier task has not finished. A counter below the content box tracks its
 * length. On success a thank-you tip is shown and the screen closes; on failure an error tip is
 * shown and the input stays in place.
 */
package com.velronor.tour.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velronor.tour.R;
import com.velronor.tour.bean.Result;
import com.velronor.tour.bean.User;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.util.AppUtil;
import com.velronor.tour.comm.util.UIHelper;
import com.velronor.tour.core.AppContext;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.widget.LoadingDialog;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private EditText et_contact, et_content;
	private TextView tv_tips;
	private LoadingDialog mpd;
	/**
	 * Kept so a click can tell whether a submission is still pending or running; a fresh instance
	 * is made each time because an AsyncTask can execute only once.
	 */
	private FeedBackTask feedBackTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initView();
		initData();
	}

	private void initView() {
		setBgResource(R.drawable.activity_bg_06, R.drawable.title_bar_bg_06);
		findViewById(R.id.btn_left).setOnClickListener(this);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
		btn_right.setText(R.string.submit);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.feedback);

		et_contact = (EditText) findViewById(R.id.et_contact);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_tips = (TextView) findViewById(R.id.tv_tips);

		et_content.addTextChangedListener(this);
		// Clearing the text after the watcher is registered triggers afterTextChanged, so the
		// counter reads "0/300" from the start.
		et_content.setText(null);
	}

	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// The contact may be empty; only the content is required.
			String contact = et_contact.getText().toString();
			String content = et_content.getText().toString();

			if (TextUtils.isEmpty(content)) {
				UIHelper.showWarnTips(this, R.string.msg_content_can_not_empty);
			} else {
				// While the previous task is PENDING or RUNNING, a second submission is refused
				// with a "submitting" tip.
				if (feedBackTask == null || feedBackTask.getStatus() == AsyncTask.Status.FINISHED) {
					feedBackTask = new FeedBackTask();
					feedBackTask.execute(contact, content);
				} else {
					UIHelper.showWarnTips(this, R.string.msg_submiting);
				}
			}
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shows the current content length against 300; for example, 12 typed characters display
		// "12/300".
		tv_tips.setText(et_content.getText().length() + "/300");
	}

	private class FeedBackTask extends AsyncTask<String, Void, Result> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mpd == null) {
				mpd = new LoadingDialog(FeedbackActivity.this);
				mpd.setCancelable(false);
			}
			mpd.show();
			mpd.setText(R.string.msg_request_ing);
		}

		@Override
		protected void onPostExecute(Result result) {
			if (result != null && result.resultCode == Result.SUCCESS) {
				UIHelper.showSuccessTips(FeedbackActivity.this, R.string.msg_thinks_for_feedback);
				finish();
			} else {
				UIHelper.showErrorTips(FeedbackActivity.this, R.string.msg_request_error);
			}

			// Runs after either tip, so the loading dialog closes whether or not the submission
			// succeeded.
			if (mpd != null && mpd.isShowing()) {
				mpd.dismiss();
			}
		}

		@Override
		protected Result doInBackground(String... params) {
			Result result = null;
			User loginUser = AppContext.getInstance().getLoginUser();
			// A guest submits with a null username.
			String username = loginUser == null ? null : loginUser.username;

			try {
				// Argument order is contact, content, version name, username; the first two come
				// from execute(contact, content).
				result = Api.submitFeedBack(params[0], params[1], AppUtil.getVersionName(FeedbackActivity.this),
						username);
			} catch (AppException e) {
				e.printStackTrace();
			}

			return result;
		}
	}
}
