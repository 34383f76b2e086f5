/*
 * Checks ValidateUtil's phone, password and nickname checks under Robolectric: each returns true
 * or false, and for a refused value the test expects a toast whose tips_msg text is a given string
 * resource.
 */
package com.velronor.tour.comm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.velronor.tour.R;

@RunWith(RobolectricTestRunner.class)
public class ValidateUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Reads only the most recent toast, so it must come right after the refused call it checks and
	 * before any later toast.
	 */
	private void assertTip(int resId) {
		TextView msg = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg);
		assertEquals(context.getString(resId), msg.getText().toString());
	}

	@Test
	public void phoneNumberMustBeElevenDigitsStartingWithOne() {
		assertTrue(ValidateUtil.isTelNum("13711112222", context));
		assertFalse(ValidateUtil.isTelNum("", context));
		assertTip(R.string.msg_phone_num_can_not_empty);
		// Ten digits starting with 2 are refused with the format message, and the twelve-digit
		// number after it is refused too.
		assertFalse(ValidateUtil.isTelNum("2371111222", context));
		assertTip(R.string.msg_phone_num_error);
		assertFalse(ValidateUtil.isTelNum("137111122223", context));
	}

	@Test
	public void passwordAndNicknameLengthsAreBounded() {
		assertTrue(ValidateUtil.checkPassword("123456", context));
		assertFalse(ValidateUtil.checkPassword(null, context));
		assertTip(R.string.msg_password_can_not_empty);
		assertFalse(ValidateUtil.checkPassword("12345", context));
		assertTip(R.string.msg_password_length_error);

		// a Chinese character counts twice
		assertTrue(ValidateUtil.checkNickName("小王", context));
		// Three ASCII letters weigh 3 and are refused, while the two Chinese characters above
		// weigh 4 and pass.
		assertFalse(ValidateUtil.checkNickName("abc", context));
		assertTip(R.string.msg_nickname_length_error);
		assertFalse(ValidateUtil.checkNickName("", context));
		assertTip(R.string.msg_nickname_can_not_empty);
	}
}
