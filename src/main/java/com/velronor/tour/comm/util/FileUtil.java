/*
 * Caches Java-serialized objects as files in a subfolder of the app cache directory, named by
 * Constant.CACHE_DATA_DIR. writeObj stores an entry, or deletes it when given null. readObj
 * returns the entry only while the file is younger than AppConfig.OVERDUE_TIME_MILLIS. Every
 * failure is logged and becomes a null result or a deleted file, so callers never see an
 * exception.
 */
package com.velronor.tour.comm.util;

import android.content.Context;

import com.velronor.tour.comm.AppConfig;
import com.velronor.tour.comm.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 数据缓存工具类：对象序列化后存放在缓存目录的 data 文件夹中
 */
public class FileUtil {

	private static File getFile(Context context, String name) {
		File dir = new File(context.getCacheDir(), Constant.CACHE_DATA_DIR);
		// The mkdirs result is ignored; it returns false when the folder already exists, which is
		// the usual case.
		dir.mkdirs();
		return new File(dir, name);
	}

	/**
	 * 读取缓存对象；没有、过期或无法读取时返回 null
	 */
	public static Object readObj(Context context, String name) {
		File file = getFile(context, name);
		// Age is measured from the file's last-modified time, so each rewrite restarts the expiry
		// clock.
		if (!file.isFile()
				|| System.currentTimeMillis() - file.lastModified() > AppConfig.OVERDUE_TIME_MILLIS)
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtil.e("FileUtil", "readObj " + name + ": " + e);
			return null;
		}
	}

	/**
	 * 写入缓存对象；obj 为 null 时清除该缓存
	 */
	public static void writeObj(Context context, String name, Object obj) {
		File file = getFile(context, name);
		if (obj == null) {
			file.delete();
			return;
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			LogUtil.e("FileUtil", "writeObj " + name + ": " + e);
			// A failed write may leave a partly written file; deleting it stops readObj from
			// reading a broken stream later.
			file.delete();
		}
	}
}
