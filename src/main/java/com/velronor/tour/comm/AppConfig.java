/*
 * Static app settings: log level, update-check version, default nearby distance and data expiry
 * time. The expiry is 1000L * 60 * 60 * 24 * 7 = 604,800,000 ms, which is seven days.
 */
package com.velronor.tour.comm;

import android.content.Context;
import android.util.Log;

public class AppConfig {
	private static AppConfig appConfig = null;
	private Context mContext;

	/**
	 * Log.VERBOSE is Android's lowest log priority.
	 */
	public static final int LOG_LEVEL = Log.VERBOSE;
	/** 检测升级时的版本号 */
	public static final double GSON_VERSION = 1.0;
	/** 附近搜索的默认距离 */
	public static final float DIS_DEFAULT = 1000.0f;

	/** 数据超时的最大时间 */
	public static final long OVERDUE_TIME_MILLIS = 1000L * 60 * 60 * 24 * 7;

}
