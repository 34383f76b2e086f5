// Stand-in for ShareSDK (not served by any registry): sharing to a WeChat friend.
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public Wechat(Context context) {
		super(context, "Wechat");
	}

	public static class ShareParams extends Platform.ShareParams {
		public int shareType;
		public String appPath;
		public String title;
		public String text;
		public String url;
		public String imageUrl;
	}
}
