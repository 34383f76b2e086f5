// Stand-in for ShareSDK (not served by any registry): the activity WeChat opens in the app
// (wxapi.WXEntryActivity extends it).
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

	/**
	 * Dispatches WeChat's request by the WeChat SDK's "_wxapi_command_type" extra (3: get a
	 * message from WeChat, 4: show a message from WeChat), then finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switch (getIntent().getIntExtra("_wxapi_command_type", 0)) {
		case 3:
			onGetMessageFromWXReq(new WXMediaMessage());
			break;
		case 4:
			onShowMessageFromWXReq(new WXMediaMessage());
			break;
		}
		finish();
	}

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
