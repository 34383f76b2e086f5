// Stand-in for ShareSDK (not served by any registry): the entry point that hands out platforms.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static Context appContext;
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	/** The stand-in reads no app keys or configuration. */
	public static void initSDK(Context context) {
	}

	/**
	 * One instance per name for the application ("SinaWeibo", "TencentWeibo", "Wechat",
	 * "WechatMoments"); null for any other name. A new Application (a new Robolectric test) gets
	 * new instances.
	 */
	public static synchronized Platform getPlatform(Context context, String name) {
		Context app = context.getApplicationContext();
		if (app != appContext) {
			appContext = app;
			platforms.clear();
		}
		Platform platform = platforms.get(name);
		if (platform == null) {
			if ("SinaWeibo".equals(name)) {
				platform = new SinaWeibo(app);
			} else if ("TencentWeibo".equals(name)) {
				platform = new TencentWeibo(app);
			} else if ("Wechat".equals(name)) {
				platform = new Wechat(app);
			} else if ("WechatMoments".equals(name)) {
				platform = new WechatMoments(app);
			} else {
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}
}
