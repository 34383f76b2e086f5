// Stand-in for ShareSDK (not served by any registry): the error of a WeChat share when WeChat
// is not installed. The stand-in never raises it.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Throwable {

	private static final long serialVersionUID = 1L;
}
