/*
 * Robolectric tests of FileUtil's object cache in the app's cache folder. The first test checks
 * that a name with nothing stored reads back null, a written list reads back equal, and writing
 * null makes the name read back null again. The second checks that an entry older than
 * AppConfig.OVERDUE_TIME_MILLIS reads back null. It also checks that a file whose bytes cannot be
 * read as an object reads back null.
 */
package com.velronor.tour.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.velronor.tour.comm.util.FileUtil;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

	@Test
	public void writesReadsAndClearsCachedObjects() {
		Context context = RuntimeEnvironment.getApplication();
		assertNull(FileUtil.readObj(context, "line_list"));

		FileUtil.writeObj(context, "line_list", new ArrayList<String>(Arrays.asList("a", "b")));
		assertEquals(Arrays.asList("a", "b"), FileUtil.readObj(context, "line_list"));

		FileUtil.writeObj(context, "line_list", null);
		assertNull(FileUtil.readObj(context, "line_list"));
	}

	@Test
	public void overdueOrUnreadableDataReadsAsNothing() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FileUtil.writeObj(context, "news_list", "old");
		File file = new File(new File(context.getCacheDir(), Constant.CACHE_DATA_DIR), "news_list");
		// The extra minute puts the file clearly past the limit, so the timing of the test cannot
		// land on the boundary.
		file.setLastModified(System.currentTimeMillis() - AppConfig.OVERDUE_TIME_MILLIS - 60000);
		assertNull(FileUtil.readObj(context, "news_list"));

		java.nio.file.Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		assertNull(FileUtil.readObj(context, "news_list"));
	}
}
