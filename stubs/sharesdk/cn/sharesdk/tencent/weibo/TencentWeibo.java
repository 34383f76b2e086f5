// Stand-in for ShareSDK (not served by any registry): the Tencent Weibo platform.
package cn.sharesdk.tencent.weibo;

import java.util.HashMap;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

	public TencentWeibo(Context context) {
		super(context, "TencentWeibo");
	}

	/** Tencent Weibo's user field for the name; no avatar ("head") is given. */
	@Override
	protected void putUserInfo(HashMap<String, Object> res) {
		res.put("nick", getDb().getUserName());
	}

	public static class ShareParams extends Platform.ShareParams {
		public String text;
		public String imagePath;
	}
}
