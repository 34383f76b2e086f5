/*
 * Clicks the nine tool entries of the tools tab in order and checks each starts
 * ToolsDetailActivity with its index in the array as the position extra, so the array's order is
 * the order the detail pager expects.
 */
package com.velronor.tour.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.velronor.tour.R;

/** The Tools tab: each of the nine tools opens its page of ToolsDetailActivity. */
@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {

	@Test
	public void eachToolOpensItsPage() {
		ToolsActivity a = Robolectric.buildActivity(ToolsActivity.class).setup().get();
		int[] tools = { R.id.tools_service_center, R.id.tools_traffic, R.id.tools_tel, R.id.tools_city,
				R.id.tools_special_activity, R.id.tools_culture_surrounding, R.id.tools_info, R.id.tools_weibo,
				R.id.tools_official_website };
		for (int position = 0; position < tools.length; position++) {
			a.findViewById(tools[position]).performClick();
			Intent it = shadowOf(a).getNextStartedActivity();
			assertEquals(ToolsDetailActivity.class.getName(), it.getComponent().getClassName());
			// The default of -1 makes a missing extra fail, even for position 0.
			assertEquals(position, it.getIntExtra(ToolsDetailActivity.EXTRA_NAME_POSITION, -1));
		}
	}
}
