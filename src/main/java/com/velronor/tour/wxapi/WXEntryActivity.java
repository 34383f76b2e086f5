/*
 * Answers WeChat get-message and show-message requests, delivered through ShareSDK's handler
 * activity, by launching the app's welcome screen; the incoming message is not read.
 */
package com.velronor.tour.wxapi;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.velronor.tour.ui.WelcomeActivity;

public class WXEntryActivity extends WechatHandlerActivity{
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		Intent iLaunchMyself = new Intent(this,WelcomeActivity.class);
		startActivity(iLaunchMyself);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		Intent iLaunchMyself = new Intent(this,WelcomeActivity.class);
		// Only the show-message path sets this flag.
		iLaunchMyself.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(iLaunchMyself);
	}

}
