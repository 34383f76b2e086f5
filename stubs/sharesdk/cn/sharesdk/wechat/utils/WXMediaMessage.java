// Stand-in for ShareSDK (not served by any registry): a message WeChat hands to the app. The
// app reads nothing from it.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
}
