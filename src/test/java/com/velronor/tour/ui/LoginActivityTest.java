/*
 * Robolectric tests for LoginActivity, with Host's server started once for the class. One test
 * checks that malformed phone or password input is answered by local tips before any request, and
 * that a wrong password gets the server's tip and leaves no logged-in user. The other logs in
 * through the Sina and Tencent Weibo rows and checks that the stored user is built from the
 * ShareSDK platform's own record, then how MineActivity shows such a user.
 */
package com.velronor.tour.ui;

import static com.velronor.tour.ui.MineFixture.clickWarns;
import static com.velronor.tour.ui.MineFixture.newUser;
import static com.velronor.tour.ui.MineFixture.nextTip;
import static com.velronor.tour.ui.MineFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.velronor.tour.R;
import com.velronor.tour.bean.User;
import com.velronor.tour.core.AppContext;
import com.velronor.tour.host.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@BeforeClass
	public static void startServer() {
		Host.startServer();
	}

	@Test
	public void badInputGetsValidateUtilsTipsAndAWrongPasswordTheServers() throws Exception {
		// A fresh account with password secret1, so a wrong password below reaches a real user.
		String tel = newUser("secret1");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View login = a.findViewById(R.id.btn_login);
		clickWarns(login, R.string.msg_phone_num_can_not_empty);
		// Swapping the leading digit for 2 keeps the length but fails the phone format check.
		type(a, R.id.et_phoneNum, "2" + tel.substring(1));
		clickWarns(login, R.string.msg_phone_num_error);
		type(a, R.id.et_phoneNum, tel);
		clickWarns(login, R.string.msg_password_can_not_empty);
		// Five characters trips the password length check.
		type(a, R.id.et_password, "12345");
		clickWarns(login, R.string.msg_password_length_error);
		// Well-formed but wrong, so only the server can reject it; the activity must stay open and
		// no user be stored.
		type(a, R.id.et_password, "secret2");
		login.performClick();
		assertEquals("密码错误", nextTip());
		assertFalse(a.isFinishing());
		assertNull(AppContext.getInstance().getLoginUser());
	}

	/** Logs in with the platform from LoginActivity; returns the header MineActivity shows then. */
	private static String weiboLogin(int row, String platform, int loginType) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(row).performClick();
		// Finishing with RESULT_CODE_LOGIN_SUCCESS marks the platform login as done.
		Host.until(a::isFinishing);
		assertEquals(LoginActivity.RESULT_CODE_LOGIN_SUCCESS, shadowOf(a).getResultCode());
		PlatformDb db = ShareSDK.getPlatform(a, platform).getDb();
		User u = AppContext.getInstance().getLoginUser();
		// The stored user's username is the platform's user id and its nickname the platform's
		// user name; loginType is 2 for Sina and 1 for Tencent, as the callers pass.
		assertEquals(db.getUserId(), u.username);
		assertEquals(db.getUserName(), u.nickname);
		assertEquals(loginType, u.loginType);
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		// A platform user cannot edit the nickname, so the edit icon is hidden.
		assertEquals(View.GONE, mine.findViewById(R.id.iv_editNickName).getVisibility());
		return ((TextView) mine.findViewById(R.id.tv_nickName)).getText() + " "
				+ ((TextView) mine.findViewById(R.id.tv_account)).getText();
	}

	@Test
	public void sinaAndTencentWeiboLogInWithThePlatformsUserId() {
		String sina = weiboLogin(R.id.ll_loginUseSinaWeiBo, "SinaWeibo", 2);
		// For a platform login the account text is the platform's name, not a phone number.
		assertEquals(AppContext.getInstance().getLoginUser().nickname + " 新浪微博", sina);
		String tencent = weiboLogin(R.id.ll_loginUseTencentWeiBo, "TencentWeibo", 1);
		assertEquals(AppContext.getInstance().getLoginUser().nickname + " 腾讯微博", tencent);
	}
}
