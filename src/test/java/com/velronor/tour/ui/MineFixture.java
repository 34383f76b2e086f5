package com.velronor.tour.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.velronor.tour.R;
import com.velronor.tour.host.Host;
import com.velronor.tour.http.Api;

/** Shared steps of the Mine tab's tests: texts, tips, typing, accounts of their own on the stand-in. */
final class MineFixture {

	private MineFixture() {
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Text of the latest UIHelper tip, or null. */
	static String tip() {
		Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.tips_msg)).getText().toString();
	}

	/** Waits for the next tip and returns it. */
	static String nextTip() {
		int shown = ShadowToast.shownToastCount();
		Host.until(() -> ShadowToast.shownToastCount() > shown);
		return tip();
	}

	/** Clicks the view and checks the tip it gives at once. */
	static void clickWarns(View v, int msg) {
		v.performClick();
		assertEquals(v.getContext().getString(msg), tip());
	}

	/** A phone number no other test uses. */
	static String newTel() {
		return String.format("188%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	/** Registers a new user (nickname 旅行者) on the stand-in; returns the phone. */
	static String newUser(String password) throws Exception {
		String tel = newTel();
		Api.getVerificationCode(tel);
		assertEquals(0, Api.register(tel, "旅行者", password).resultCode);
		return tel;
	}

	/** Logs in through LoginActivity, as a user types it. */
	static void login(String tel, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_phoneNum, tel);
		type(a, R.id.et_password, password);
		a.findViewById(R.id.btn_login).performClick();
		Host.until(a::isFinishing);
	}
}
