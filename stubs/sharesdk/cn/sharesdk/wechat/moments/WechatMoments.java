// Stand-in for ShareSDK (not served by any registry): sharing to WeChat Moments.
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public WechatMoments(Context context) {
		super(context, "WechatMoments");
	}

	public static class ShareParams extends Platform.ShareParams {
		public int shareType;
		public String title;
		public String url;
		public String imageUrl;
	}
}
