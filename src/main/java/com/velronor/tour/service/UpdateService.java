/*
 * A worker thread does the download and posts progress, success or failure messages to a Handler
 * on the main looper. That Handler updates a custom RemoteViews notification and, at the end,
 * either opens the installer or shows an error, then stops the service. onStartCommand reads the
 * extras, checks that external storage is mounted, builds the notification and only then starts
 * the thread. START_NOT_STICKY keeps the system from restarting the service after it is killed.
 */
package com.velronor.tour.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.velronor.tour.R;
import com.velronor.tour.comm.Constant;
import com.velronor.tour.comm.util.UIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本：extra "app_name" 为通知标题里的应用名，"down_url" 为安装包地址。安装包存到外部存储的
 * Constant.DOWNLOAD_DIR + Constant.UPDATE_FILE_NAME，下载进度显示在通知栏，完成后打开安装界面并结束服务。
 */
public class UpdateService extends Service {

	private static final int NOTIFICATION_ID = 0x7f0e0001;
	/** Android 8.0 起通知须属于一个渠道 */
	private static final String CHANNEL_ID = "update";

	/**
	 * Message codes for the Handler; progress messages carry the percent in arg1.
	 */
	private static final int MSG_DOWNLOAD_ING = 1;
	private static final int MSG_DOWNLOAD_SUCCESS = 2;
	private static final int MSG_DOWNLOAD_FAIL = 3;

	private String appName;
	private String downUrl;
	/**
	 * Set in onStartCommand before the thread starts, then read by both the thread and the
	 * Handler.
	 */
	private File updateFile;

	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private RemoteViews contentView;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_ING:
				contentView.setTextViewText(R.id.notificationPercent, msg.arg1 + "%");
				contentView.setProgressBar(R.id.notificationProgress, 100, msg.arg1, false);
				// Notifying again with the same id replaces the notification in place, and
				// setOnlyAlertOnce keeps repeated updates silent.
				notificationManager.notify(NOTIFICATION_ID, builder.build());
				break;
			case MSG_DOWNLOAD_SUCCESS:
				// The ongoing notification is removed before the installer opens, since setOngoing
				// stops the user from dismissing it.
				notificationManager.cancel(NOTIFICATION_ID);
				UIHelper.showSuccessTips(UpdateService.this, R.string.msg_download_success_to_install);
				// 打开安装界面
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(Uri.fromFile(updateFile),
						"application/vnd.android.package-archive");
				// This flag is required when starting an activity from a service, which has no
				// task of its own.
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(installIntent);
				stopSelf();
				break;
			case MSG_DOWNLOAD_FAIL:
				notificationManager.cancel(NOTIFICATION_ID);
				UIHelper.showErrorTips(UpdateService.this, R.string.msg_download_fail);
				stopSelf();
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		appName = intent.getStringExtra("app_name");
		downUrl = intent.getStringExtra("down_url");

		// 没有 SD 卡就不下载
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			UIHelper.showErrorTips(this, R.string.msg_download_fail_no_sdcard);
			stopSelf();
			return START_NOT_STICKY;
		}
		// The path is built by plain string concatenation, so DOWNLOAD_DIR must supply the
		// separators.
		updateFile = new File(Environment.getExternalStorageDirectory() + Constant.DOWNLOAD_DIR
				+ Constant.UPDATE_FILE_NAME);

		createNotification();
		UIHelper.showTextTips(this, R.string.msg_begin_download);
		new Thread(new DownloadRunnable()).start();
		return START_NOT_STICKY;
	}

	/**
	 * 进度通知：item_update_notification 布局，图标、标题、百分比和进度条
	 */
	@SuppressWarnings("deprecation")
	private void createNotification() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		contentView = new RemoteViews(getPackageName(), R.layout.item_update_notification);
		contentView.setImageViewResource(R.id.notificationImage, R.drawable.icon);
		contentView.setTextViewText(R.id.notificationTitle,
				appName + getString(R.string.msg_download_ing));
		contentView.setTextViewText(R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// IMPORTANCE_LOW shows the progress without sound.
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, appName,
					NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// setOngoing keeps the user from swiping the notification away during the download.
		builder.setSmallIcon(R.drawable.icon)
				.setTicker(getString(R.string.msg_begin_download))
				.setContent(contentView)
				.setOngoing(true)
				.setOnlyAlertOnce(true);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	/**
	 * 下载线程：每增加 1% 发一次进度，结束时发成功或失败
	 */
	private class DownloadRunnable implements Runnable {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			OutputStream os = null;
			try {
				File dir = updateFile.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}

				conn = (HttpURLConnection) new URL(downUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				// A non-200 status ends the download before the file is opened, so any earlier
				// file at that path is left as it was.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
					return;
				}
				// getContentLength is -1 when the server sends no length; then no progress
				// messages are sent, only the final result.
				long total = conn.getContentLength();
				is = conn.getInputStream();
				// Passing false overwrites any earlier package at the same path rather than
				// appending to it.
				os = new FileOutputStream(updateFile, false);

				byte[] buffer = new byte[4096];
				long downloaded = 0;
				int lastPercent = 0;
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					downloaded += len;
					if (total > 0) {
						// For example, 1,500,000 of 3,000,000 bytes gives 50; only a rise above
						// lastPercent sends a message, so there is about one message per percent.
						int percent = (int) (downloaded * 100 / total);
						if (percent > lastPercent) {
							lastPercent = percent;
							mHandler.sendMessage(mHandler.obtainMessage(MSG_DOWNLOAD_ING, percent, 0));
						}
					}
				}
				os.flush();
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, such as a network timeout or a file that cannot be created, sends
				// one fail message.
				mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
			} finally {
				// Close errors are only printed; the result message has already been sent by this
				// point.
				try {
					if (is != null)
						is.close();
					if (os != null)
						os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
