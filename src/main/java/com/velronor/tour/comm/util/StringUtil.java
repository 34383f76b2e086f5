/*
 * Null-tolerant string helpers: emptiness, equality, and a display length in which non-ASCII
 * characters count double.
 */
package com.velronor.tour.comm.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 两者都为 null 时也相等 */
	public static boolean isEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** 字符串长度：中文等非 ASCII 字符算 2 个 */
	public static int getStrLenth(String str) {
		if (str == null)
			return 0;
		int len = 0;
		for (int i = 0; i < str.length(); i++)
			len += str.charAt(i) < 128 ? 1 : 2;
		return len;
	}
}
