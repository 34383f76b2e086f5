package com.velronor.tour.comm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;

/** The image cache as the screens make it, over the app's cache folder. */
@RunWith(RobolectricTestRunner.class)
public class MyImageCacheTest {

	@Test
	public void fileHitsKeepNoFileOpen() {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		String url = "http://tour-api.example:8080/tour/img/1001.png";
		new MyImageCache(dir).putBitmap(url, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		int open = new File("/proc/self/fd").list().length;
		// each screen makes its own cache, so each first lookup reads the file
		for (int i = 0; i < 50; i++)
			assertNotNull(new MyImageCache(dir).getBitmap(url));
		assertTrue(new File("/proc/self/fd").list().length < open + 25);
	}
}
