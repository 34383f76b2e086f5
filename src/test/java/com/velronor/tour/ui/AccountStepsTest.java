/*
 * Drives the register, retrieve-password and modify-password screens against the local server by
 * typing into fields and clicking their buttons. Register and retrieve move through a ViewFlipper
 * whose displayed child is the current step, from 0 to 2. After each server call the tests wait
 * with Host.until for the flipper to move or for the screen to finish. Verification codes come
 * from TourApiServer.lastCode, and results are also checked with Api.login.
 */
package com.velronor.tour.ui;

import static com.velronor.tour.ui.MineFixture.clickWarns;
import static com.velronor.tour.ui.MineFixture.login;
import static com.velronor.tour.ui.MineFixture.newTel;
import static com.velronor.tour.ui.MineFixture.newUser;
import static com.velronor.tour.ui.MineFixture.nextTip;
import static com.velronor.tour.ui.MineFixture.text;
import static com.velronor.tour.ui.MineFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ViewFlipper;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.velronor.tour.R;
import com.velronor.tour.bean.LoginResult;
import com.velronor.tour.comm.util.SettingHelper;
import com.velronor.tour.core.AppContext;
import com.velronor.tour.host.Host;
import com.velronor.tour.http.Api;

import tourapi.TourApiServer;

/** RegisterActivity, RetrievePasswordActivity and ModifyPasswordActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountStepsTest {

	/**
	 * Started once for the whole class.
	 */
	@BeforeClass
	public static void startServer() {
		Host.startServer();
	}

	/** Opens the activity LoginActivity starts when the view is clicked. */
	private static <T extends Activity> T fromLogin(Class<T> type, int view) {
		// Follows the intent LoginActivity really starts, fails if it targets another class, and
		// builds the new screen with that intent.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(view).performClick();
		Intent it = shadowOf(login).getNextStartedActivity();
		assertEquals(type.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(type, it).setup().get();
	}

	private static int step(Activity a) {
		return ((ViewFlipper) a.findViewById(R.id.vf_steps)).getDisplayedChild();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void registerTakesThreeStepsAndUploadsTheDefaultAvatar() throws Exception {
		RegisterActivity a = fromLogin(RegisterActivity.class, R.id.btn_right);
		String tel = newTel();
		type(a, R.id.et_phoneNum, tel);
		click(a, R.id.btn_next_step_1);
		Host.until(() -> step(a) == 1);
		// the code may be asked again only after the countdown
		Button send = (Button) a.findViewById(R.id.btn_next_step_1);
		// The button is disabled at once, and its label becomes a number followed by 秒后重新获取.
		assertFalse(send.isEnabled());
		Host.until(() -> send.getText().toString().matches("\\d+ 秒后重新获取"));

		// Types the code the server issued for this number.
		type(a, R.id.et_verificationCode, TourApiServer.lastCode(tel));
		click(a, R.id.btn_next_step_2);
		Host.until(() -> step(a) == 2);
		type(a, R.id.et_nickName, "旅行者");
		type(a, R.id.et_password, "secret1");
		click(a, R.id.btn_finish);
		// The success tip shows first, and the screen finishes after it.
		assertEquals("注册成功", nextTip());
		Host.until(a::isFinishing);
		LoginResult r = Api.login(tel, "secret1", "0");
		assertEquals("旅行者", r.user.nickname);
		// The account made here has an avatar path ending in .jpg, although the test chose no
		// picture.
		assertTrue(r.user.avatar, r.user.avatar.endsWith(".jpg"));
	}

	@Test
	public void registerRefusesATakenPhoneAWrongCodeAndGoesBack() throws Exception {
		// A number that is already registered is refused at step 0, and the send button is enabled
		// again so another number can be tried.
		String taken = newUser("secret1");
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.et_phoneNum, taken);
		click(a, R.id.btn_next_step_1);
		assertEquals("该手机号已注册", nextTip());
		assertEquals(0, step(a));
		assertTrue(a.findViewById(R.id.btn_next_step_1).isEnabled());

		type(a, R.id.et_phoneNum, newTel());
		click(a, R.id.btn_next_step_1);
		Host.until(() -> step(a) == 1);
		// An empty code is refused with the can-not-empty warning.
		clickWarns(a.findViewById(R.id.btn_next_step_2), R.string.msg_verification_code_can_not_empty);
		type(a, R.id.et_verificationCode, "x");
		click(a, R.id.btn_next_step_2);
		assertEquals("验证码错误", nextTip());
		assertEquals(1, step(a));
		// Back at step 1 returns to step 0 and clears the code field; back at step 0 finishes the
		// screen.
		a.onBackPressed();
		assertEquals(0, step(a));
		assertEquals("", text(a, R.id.et_verificationCode));
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void retrievePasswordSetsANewOneInThreeSteps() throws Exception {
		RetrievePasswordActivity a = fromLogin(RetrievePasswordActivity.class, R.id.tv_forgetPassword);
		type(a, R.id.et_phoneNum, newTel());
		click(a, R.id.btn_next_step_1);
		// An unregistered number cannot retrieve a password and gets the user-does-not-exist tip.
		assertEquals("用户不存在", nextTip());

		String tel = newUser("secret1");
		type(a, R.id.et_phoneNum, tel);
		click(a, R.id.btn_next_step_1);
		Host.until(() -> step(a) == 1);
		assertFalse(a.findViewById(R.id.btn_next_step_1).isEnabled());
		type(a, R.id.et_verificationCode, TourApiServer.lastCode(tel));
		click(a, R.id.btn_next_step_2);
		Host.until(() -> step(a) == 2);
		// Five characters break the same length rule as 12345 in ValidateUtilTest.
		type(a, R.id.et_password, "12345");
		clickWarns(a.findViewById(R.id.btn_finish), R.string.msg_password_length_error);
		type(a, R.id.et_password, "secret9");
		click(a, R.id.btn_finish);
		assertEquals("密码重置成功", nextTip());
		assertTrue(a.isFinishing());
		// Logging in with the new password shows that the reset reached the server.
		login(tel, "secret9");
		assertEquals(tel, AppContext.getInstance().getLoginUser().username);
	}

	@Test
	public void aModifiedPasswordKeepsTheNextStartLoggedIn() throws Exception {
		String tel = newUser("secret1");
		login(tel, "secret1");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(settings, R.id.ll_modifyPassword);
		Intent it = shadowOf(settings).getNextStartedActivity();
		ModifyPasswordActivity a = Robolectric.buildActivity(ModifyPasswordActivity.class, it).setup().get();
		// A wrong old password gives a tip and keeps the screen open for another try.
		type(a, R.id.et_oldPassword, "secret0");
		type(a, R.id.et_newPassword, "secret2");
		click(a, R.id.btn_finish);
		assertEquals("原密码错误", nextTip());
		assertFalse(a.isFinishing());
		type(a, R.id.et_oldPassword, "secret1");
		click(a, R.id.btn_finish);
		assertEquals("密码修改成功", nextTip());
		assertTrue(a.isFinishing());
		// The new password is also saved in the settings store.
		assertEquals("secret2", SettingHelper.getPassword());

		// the next start logs in again with what was stored
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Lets 1600 ms of the main looper's clock pass, which is enough for the welcome screen's
		// 1.5 s start sequence.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Host.until(w::isFinishing);
		// WelcomeActivity logged in with the stored password, since the login user is this number
		// again.
		assertEquals(tel, AppContext.getInstance().getLoginUser().username);
	}
}
