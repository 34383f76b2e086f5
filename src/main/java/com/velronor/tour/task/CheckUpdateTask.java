/*
 * Asks the server in the background whether a newer app version exists for the installed version
 * code. If one does, it offers a dialog whose confirm button starts UpdateService with the app
 * name and download URL. The showLoading flag does two jobs: it shows a non-cancelable loading
 * dialog before the request, and it decides whether failures are reported. With showLoading false,
 * a failed or missing response shows nothing. A successful reply without version data still shows
 * the server's message either way.
 */
package com.velronor.tour.task;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.velronor.tour.R;
import com.velronor.tour.bean.DataResult;
import com.velronor.tour.bean.Result;
import com.velronor.tour.bean.Version;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.util.AppUtil;
import com.velronor.tour.comm.util.UIHelper;
import com.velronor.tour.http.Api;
import com.velronor.tour.service.UpdateService;
import com.velronor.tour.ui.widget.LoadingDialog;

public class CheckUpdateTask extends AsyncTask<String, Void, DataResult<Version>> {
	private Context context;
	private boolean showLoading;
	/**
	 * Created lazily, and only when showLoading is true, so it may stay null for silent checks;
	 * onPostExecute dismisses it only if it exists and is showing.
	 */
	private LoadingDialog mpd;

	public CheckUpdateTask(Context ctx, boolean showLoading) {
		context = ctx;
		this.showLoading = showLoading;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (showLoading) {
			if (mpd == null) {
				mpd = new LoadingDialog(context);
				mpd.setCancelable(false);
			}
			mpd.show();
			mpd.setText(R.string.msg_request_ing);
		}
	}

	@Override
	protected void onPostExecute(final DataResult<Version> result) {
		// A null result means doInBackground caught an AppException; it is reported the same way
		// as a server-side failure code.
		if (result != null) {
			if (result.resultCode == Result.SUCCESS) {
				if (result.data != null) {
					final String title = String.format(context.getResources().getString(R.string.msg_new_version),
							result.data.name);
					// Copied into a final local so the button listener can read it after this
					// method returns.
					final String downloadUrl = result.data.url;
					Dialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(result.data.des)
							.setPositiveButton(R.string.updateNow, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent updateIntent = new Intent(context, UpdateService.class);
									updateIntent.putExtra("app_name", context.getResources()
											.getString(R.string.app_name));
									updateIntent.putExtra("down_url", downloadUrl);
									context.startService(updateIntent);
								}
							}).setNegativeButton(R.string.doNotUpdate, null).create();
					dialog.setCancelable(true);
					dialog.show();
				} else {
					// Success with no version data means no update is available; the server's
					// message is shown even when showLoading is false.
					UIHelper.showTextTips(context, result.resultMessage);
				}
			} else {
				if (showLoading) {
					UIHelper.showErrorTips(context, result.resultMessage);
				}
			}
		} else {
			if (showLoading) {
				UIHelper.showErrorTips(context, R.string.msg_request_error);
			}
		}

		// Runs on every branch above, so the loading dialog is closed whether the check succeeded,
		// failed or returned null.
		if (mpd != null && mpd.isShowing()) {
			mpd.dismiss();
		}
	}

	@Override
	protected DataResult<Version> doInBackground(String... params) {
		DataResult<Version> result = null;

		try {
			// Any AppException is only logged, leaving result null for onPostExecute to handle.
			result = Api.checkUpdate(AppUtil.getVersionCode(context));
		} catch (AppException e) {
			e.printStackTrace();
		}
		return result;
	}

}
