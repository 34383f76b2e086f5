// Stand-in for ShareSDK (not served by any registry): the error of a Moments share when the
// installed WeChat cannot post to Moments. The stand-in never raises it.
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Throwable {

	private static final long serialVersionUID = 1L;
}
