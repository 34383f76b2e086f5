/*
 * Robolectric tests for two small screens. The photo-picking menu must finish with a result code
 * that matches the view tapped. The WeChat entry screen must start WelcomeActivity and close. Each
 * check builds a fresh activity with setup(), acts on it, then reads the shadow's recorded result
 * or next started intent.
 */
package com.velronor.tour.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.velronor.tour.R;
import com.velronor.tour.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
public class PickPhotoAndWXEntryTest {

	/** Clicks the view in a new menu; returns the result code the menu closed with. */
	private static int pick(int view) {
		PickPhotoMenuActivity a = Robolectric.buildActivity(PickPhotoMenuActivity.class).setup().get();
		a.findViewById(view).performClick();
		assertTrue(a.isFinishing());
		return shadowOf(a).getResultCode();
	}

	@Test
	public void pickPhotoMenuReturnsTheChosenCode() {
		assertEquals(PickPhotoMenuActivity.PICK_TYPE_TAKE, pick(R.id.btn_takePhoto));
		assertEquals(PickPhotoMenuActivity.PICK_TYPE_PICK, pick(R.id.btn_pickPhoto));
		assertEquals(Activity.RESULT_CANCELED, pick(R.id.btn_cancel));
		// Tapping the outer layout box closes the menu as a cancel, the same as the cancel button.
		assertEquals(Activity.RESULT_CANCELED, pick(R.id.rl_layout_box));
	}

	@Test
	public void weChatsCallbackOpensTheWelcomeScreen() {
		// Both command values must lead to WelcomeActivity, and the screen must be finishing after
		// each one.
		for (int command : new int[] { 3, 4 }) {
			Intent fromWeChat = new Intent().putExtra("_wxapi_command_type", command);
			WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
			assertEquals(WelcomeActivity.class.getName(),
					shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			assertTrue(a.isFinishing());
		}
	}
}
