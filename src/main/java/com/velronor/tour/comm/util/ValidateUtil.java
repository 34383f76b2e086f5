/*
 * Validates phone, password and nickname input in a fixed order: emptiness first, then format or
 * length. Each failure shows its own warning toast, so callers only branch on the boolean and show
 * no message themselves.
 */
package com.velronor.tour.comm.util;

import android.content.Context;
import android.text.TextUtils;

import com.velronor.tour.R;

/**
 * 输入校验：不通过时自行显示警告提示并返回 false
 */
public class ValidateUtil {

	/** 密码最短长度 */
	private static final int PASSWORD_MIN_LENGTH = 6;
	/** 密码最长长度 */
	private static final int PASSWORD_MAX_LENGTH = 16;
	/** 昵称最短长度，一个中文算 2 */
	private static final int NICKNAME_MIN_LENGTH = 4;
	/** 昵称最长长度，一个中文算 2 */
	private static final int NICKNAME_MAX_LENGTH = 16;

	/**
	 * 手机号码：1 开头的 11 位数字
	 */
	public static boolean isTelNum(String tel, Context context) {
		if (TextUtils.isEmpty(tel)) {
			UIHelper.showWarnTips(context, R.string.msg_phone_num_can_not_empty);
			return false;
		}
		// The pattern must match the whole string; for example, 13800000000 passes, while a
		// 12-digit number or one with a +86 prefix fails.
		if (!tel.matches("^1\\d{10}$")) {
			UIHelper.showWarnTips(context, R.string.msg_phone_num_error);
			return false;
		}
		return true;
	}

	/**
	 * 密码：不能为空，长度 6 到 16 位
	 */
	public static boolean checkPassword(String password, Context context) {
		if (TextUtils.isEmpty(password)) {
			UIHelper.showWarnTips(context, R.string.msg_password_can_not_empty);
			return false;
		}
		// The password limits count UTF-16 chars and include both ends: 6 and 16 pass, while 5 or
		// 17 fail.
		if (password.length() < PASSWORD_MIN_LENGTH || password.length() > PASSWORD_MAX_LENGTH) {
			UIHelper.showWarnTips(context, R.string.msg_password_length_error);
			return false;
		}
		return true;
	}

	/**
	 * 昵称：不能为空，长度 4 到 16（一个中文算 2）
	 */
	public static boolean checkNickName(String nickName, Context context) {
		if (TextUtils.isEmpty(nickName)) {
			UIHelper.showWarnTips(context, R.string.msg_nickname_can_not_empty);
			return false;
		}
		// The nickname uses the weighted length: two Chinese characters give 4 and pass, one gives
		// 2 and fails, and eight reach the maximum of 16.
		int len = StringUtil.getStrLenth(nickName);
		if (len < NICKNAME_MIN_LENGTH || len > NICKNAME_MAX_LENGTH) {
			UIHelper.showWarnTips(context, R.string.msg_nickname_length_error);
			return false;
		}
		return true;
	}
}
