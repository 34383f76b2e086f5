package com.velronor.tour.comm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;
import com.velronor.tour.comm.util.MD5;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片缓存类
 * 
 */
public class MyImageCache implements ImageLoader.ImageCache {
	/**
	 * Three tiers are searched in order: hard LRU, soft references, then files. putBitmap writes
	 * only the file tier; the memory tiers fill from getBitmap and from evictions.
	 */
	private static final String TAG = "MyImageCache";
	// 软引用缓存容量
	private static final int SOFT_CACHE_CAPACITY = 1;
	// 硬引用缓存容量
	private final int hardCachedSize = 1024 * 1024;
	
	// 文件缓存的文件目录
	private File mCacheDir;
	// 文件缓存容量30M
	private static final int MAX_CACHE_SIZE = 30 * 1024 * 1024;
	// 硬引用缓存
	private final LruCache<String, Bitmap> sHardBitmapCache = new LruCache<String, Bitmap>(
			hardCachedSize) {

		@Override
		public int sizeOf(String key, Bitmap value) {
			// The weight is bytes of pixel data, so the 1 MB cap holds about 26 bitmaps of 100x100
			// at 4 bytes per pixel (40,000 bytes each).
			return value.getRowBytes() * value.getHeight();
		}

		@Override
		protected void entryRemoved(boolean evicted, String key,
				Bitmap oldValue, Bitmap newValue) {
			// LruCache calls this on eviction, explicit removal and replacement alike, so every
			// bitmap leaving the hard tier lands in the soft tier.
			Log.v(TAG, "hard cache is full , push to soft cache");

			sSoftBitmapCache.put(key, new SoftReference<Bitmap>(oldValue));
		}
	};
	// 软引用缓存
	private final static LinkedHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
			SOFT_CACHE_CAPACITY, 0.75f, true) {

		@Override
		public SoftReference<Bitmap> put(String key,
				SoftReference<Bitmap> value) {
			return super.put(key, value);
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
			// With capacity 1 and access order, the soft tier keeps only the most recently used
			// entry; the map is static, so all instances share it.
			if (size() > SOFT_CACHE_CAPACITY) {
				Log.v(TAG, "Soft Reference limit , purge one");
				return true;
			}
			return false;
		}
	};

	private static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

	/*
	 * The default is false.
	 * 
	 * If true, a pixel-based image will be returned whose backing storage is
	 * purgeable, if possible. Purgeable bitmaps may have their pixel memory
	 * freed (and later automatically decoded back into memory if needed) when
	 * the to the device needs more memory. With purgeable bitmaps, if the
	 * bitmap dalvik object has been deleted and is no longer strongly
	 * reachable, the pixel's memory may be freed (as soon as the bitmap's
	 * locking count is 0). Regardless of whether the bitmap has been freed, the
	 * bitmap object and its width/height/getPixel family of methods will always
	 * work. If the memory is freed, drawing will appear to do nothing.
	 * 
	 * Setting this to true may cause getPixel() to read undefined memory, so
	 * this should only be used if you know you won't call it.
	 * 
	 * With this flag set to true, when this bitmap is drawn into a Canvas, that
	 * canvas must not be hardware-accelerated, otherwise an exception will be
	 * thrown.
	 * 
	 * The decoder may choose to purge the pixels for a number of reasons,
	 * including: the image is too big to fit into memory normally, or the
	 * system is under memory pressure and needs to purge some pixels.
	 * 
	 * Many of the methods in android.graphics.BitmapFactory select whether or
	 * not to create a purgeable bitmap.
	 * android.graphics.BitmapFactory.decodeByteArray(byte
	 * [],int,int,BitmapFactory.Options),
	 * android.graphics.BitmapFactory.decodeByteArray(byte
	 * [],int,int,BitmapFactory.Options), and
	 * android.graphics.BitmapFactory.decodeResource(android
	 * .content.res.Resources, int,
	 * BitmapFactory.Options)always create purgeable bitmaps.
	 * android.graphics.BitmapFactory.decodeStream(java.io.InputStream,
	 * android.graphics.Rect, BitmapFactory.Options) only does so if an
	 * inPurgeable / inInputShareable pair is set in either BitmapFactory.Options /
	 * BitmapFactory.Options / BitmapFactory.Options.
	 */

	static {
		// The options object is static and shared by every decode in this class.
		sBitmapOptions.inPurgeable = true;
	}

	public MyImageCache(File cacheFileDir) {
		mCacheDir = cacheFileDir;
	}

	// 文件缓存，条目被移除时删除对应的文件
	private final LruCache<String, Long> sFileCache = new LruCache<String, Long>(
			MAX_CACHE_SIZE) {

		@Override
		public int sizeOf(String key, Long value) {
			// The weight is the file length in bytes, so the 30 MB cap bounds total disk use; for
			// example, 30 files of 1 MB fill it.
			return value.intValue();
		}

		@Override
		protected void entryRemoved(boolean evicted, String key, Long oldValue,
				Long newValue) {
			// Any entry leaving the cache deletes its file (a replacement is the same file, newly
			// written, and stays); if the file is already gone, getFile throws and only a stack
			// trace is printed.
			File file = null;
			try {
				file = getFile(key);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (file != null && newValue == null) {
				file.delete();
			}
		}
	};

	private File getFile(String url) throws FileNotFoundException {
		// The file name is the MD5 of the url bytes; getOutputStream derives names the same way,
		// or lookups would miss.
		String md5Str = MD5.getMD5(url.getBytes());
		File file = new File(mCacheDir, md5Str);
		if (file.exists() && file.isFile()) {
			return file;
		}
		throw new FileNotFoundException("文件不存在或有同名文件夹");
	}

	private FileOutputStream getOutputStream(String url)
			throws FileNotFoundException {
		if (mCacheDir == null) {
			return null;
		}
		String md5Str = MD5.getMD5(url.getBytes());
		File file = new File(mCacheDir, md5Str);
		return new FileOutputStream(file);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		if (bitmap != null) {
			FileOutputStream fos;
			boolean success = false;
			try {
				fos = getOutputStream(url);
				// PNG is lossless, so the quality argument 100 has no effect.
				success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				
				// Recorded only after a successful compress, sized by the length of the file just
				// written.
				if (success) {
					sFileCache.put(url, getFile(url).length());
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public Bitmap getBitmap(String url) {
		// 先从硬引用缓存中获取
		synchronized (sHardBitmapCache) {
			final Bitmap bitmap = sHardBitmapCache.get(url);
			if (bitmap != null) {
				// 找到对应的图片
				Log.v(TAG, "硬引用已找到");
				return bitmap;
			}
		}

		// 再从软引用缓存中寻找
		synchronized (sSoftBitmapCache) {
			final SoftReference<Bitmap> bitmapReference = sSoftBitmapCache
					.get(url);
			if (bitmapReference != null) {
				// 对应的软引用缓存图片还存在
				final Bitmap bitmap = bitmapReference.get();
				if (bitmap != null) {
					// 找到的话直接返回
					Log.v(TAG, "软引用已找到");
					return bitmap;

				} else {
					// 软引用缓存图片被系统回收，则移除再缓存
					Log.v(TAG, "soft reference 已经被回收");
					// The collector has cleared the reference; drop the entry and fall through to
					// the file tier.
					sSoftBitmapCache.remove(url);
				}
			}
		}

		// 最后再在文件缓存中寻找
		synchronized (sFileCache) {
			// An absent file shows up as FileNotFoundException, logged as a warning, and the
			// lookup then returns null.
			try {
				File bitmapFile = getFile(url);

				if (null != bitmapFile) {
					Log.v(TAG, "文件缓存已找到");

					FileInputStream in = new FileInputStream(bitmapFile);
					Bitmap bitmap = BitmapFactory.decodeStream(in, null,
							sBitmapOptions);
					in.close();
					if (bitmap != null) {
						// 将此bitmap对象重新放到硬引用缓存中
						sHardBitmapCache.put(url, bitmap);
						return bitmap;
					} else {
						Log.d(TAG, "文件未找到");
					}
				}
			} catch (IOException e) {
				// 直接在控制台输出即可
				Log.w(TAG, e.getMessage());
			}
		}

		return null;
	}

}
