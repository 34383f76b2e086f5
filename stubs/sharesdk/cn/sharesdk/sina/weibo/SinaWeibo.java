// Stand-in for ShareSDK (not served by any registry): the Sina Weibo platform.
package cn.sharesdk.sina.weibo;

import java.util.HashMap;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public SinaWeibo(Context context) {
		super(context, "SinaWeibo");
	}

	/** Weibo's user field for the name; no avatar ("avatar_large") is given. */
	@Override
	protected void putUserInfo(HashMap<String, Object> res) {
		res.put("screen_name", getDb().getUserName());
	}

	public static class ShareParams extends Platform.ShareParams {
		public String text;
		public String imagePath;
	}
}
