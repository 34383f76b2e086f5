/*
 * Guards map calls: checkReady returns false and shows a warning toast while the map object is
 * still null, and returns true otherwise.
 */
package com.velronor.tour.comm.util;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.velronor.tour.R;

/**
 * 高德地图工具类
 */
public class AMapUtil {

	/**
	 * 地图是否可用；为 null 时提示地图未准备好
	 */
	public static boolean checkReady(Context context, AMap aMap) {
		if (aMap == null) {
			UIHelper.showWarnTips(context, R.string.msg_map_not_ready);
			return false;
		}
		return true;
	}
}
