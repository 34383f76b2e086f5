/*
 * Drives the settings screen under Robolectric: logging out, clearing the cache, and the rows that
 * open the about, feedback, share-account and update screens. Each flow clicks a row, takes the
 * Intent the shadow recorded for the click, and builds the target from that same Intent, so both
 * the target and the extras it receives are checked. Login state, saved credentials and favourites
 * are read back through AppContext, SettingHelper and FavoriteDao, the same objects the screens
 * change. Flows that finish asynchronously are awaited with Host.until on the condition each one
 * must reach.
 */
package com.velronor.tour.ui;

import static com.velronor.tour.ui.MineFixture.clickWarns;
import static com.velronor.tour.ui.MineFixture.login;
import static com.velronor.tour.ui.MineFixture.newUser;
import static com.velronor.tour.ui.MineFixture.nextTip;
import static com.velronor.tour.ui.MineFixture.text;
import static com.velronor.tour.ui.MineFixture.tip;
import static com.velronor.tour.ui.MineFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.velronor.tour.R;
import com.velronor.tour.bean.Favorite;
import com.velronor.tour.comm.util.SettingHelper;
import com.velronor.tour.core.AppContext;
import com.velronor.tour.db.dao.FavoriteDao;
import com.velronor.tour.host.Host;
import com.velronor.tour.service.UpdateService;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@BeforeClass
	public static void startServer() {
		// Started once, before any activity of the class is built, because several flows below
		// wait on results that arrive asynchronously.
		Host.startServer();
	}

	private static SettingsActivity settings() {
		// setup() runs the lifecycle through resume, so views are laid out and clickable; no
		// Intent is given, so the screen reflects whatever login state is current.
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/** Clicks the settings row and builds the activity it starts. */
	private static <T extends Activity> T open(SettingsActivity s, int row, Class<T> type) {
		// A click on a row that starts nothing leaves getNextStartedActivity null and fails on
		// getComponent; a click that starts another class fails the assertion.
		s.findViewById(row).performClick();
		Intent it = shadowOf(s).getNextStartedActivity();
		assertEquals(type.getName(), it.getComponent().getClassName());
		// Building the target from the recorded Intent gives it the same extras the settings row
		// put in.
		return Robolectric.buildActivity(type, it).setup().get();
	}

	@Test
	public void logoutForgetsTheUserAndTheFavourites() throws Exception {
		login(newUser("secret1"), "secret1");
		Favorite f = new Favorite();
		f.mid = "1001";
		f.type = 1;
		// Seeds a favourite so that the zero count after logout comes from logout emptying the
		// table.
		new FavoriteDao(AppContext.getInstance()).replace(f);
		// The controller is kept so the Mine screen can later be paused and resumed, as on coming
		// back from settings.
		ActivityController<MineActivity> c = Robolectric.buildActivity(MineActivity.class).setup();
		MineActivity mine = c.get();
		mine.findViewById(R.id.btn_right).performClick();
		// The same Intent is passed to receiveResult below, since the result is matched to the
		// request that started it.
		Intent it = shadowOf(mine).getNextStartedActivityForResult().intent;
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, it).setup().get();
		// Visible only while logged in; the logged-out screen at the end must hide it.
		assertEquals(View.VISIBLE, s.findViewById(R.id.ll_modifyPassword).getVisibility());

		s.findViewById(R.id.btn_logout).performClick();
		assertTrue(s.isFinishing());
		assertEquals(SettingsActivity.RESULT_CODE_LOGOUT_SUCCESS, shadowOf(s).getResultCode());
		assertNull(AppContext.getInstance().getLoginUser());
		assertNull(SettingHelper.getPassword());
		// A null selection counts every row, so no favourite of any user may remain.
		assertEquals(0, new FavoriteDao(s).queryCount(null, null));

		// The result is delivered by hand; Mine then reacts to the logout code.
		shadowOf(mine).receiveResult(it, SettingsActivity.RESULT_CODE_LOGOUT_SUCCESS, null);
		c.pause().resume();
		// The favourites label is refreshed asynchronously after resume, so the test waits for the
		// zero count before checking the login button and nickname.
		Host.until(() -> text(mine, R.id.tv_favorite_all).equals("全部收藏(0)"));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_goLogin).getVisibility());
		assertEquals("", text(mine, R.id.tv_nickName));
		// logged out: no logout button, no password to modify
		SettingsActivity out = settings();
		assertEquals(View.GONE, out.findViewById(R.id.btn_logout).getVisibility());
		assertEquals(View.GONE, out.findViewById(R.id.ll_modifyPassword).getVisibility());
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		SettingsActivity s = settings();
		// Placed in a subfolder of the cache directory, so the check shows clearing reaches nested
		// files.
		File cached = new File(s.getCacheDir(), "volley/0123");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1 });
		s.findViewById(R.id.ll_clearCache).performClick();
		// The success message must be the next tip shown after the click.
		assertEquals(s.getString(R.string.msg_clear_cache_success), nextTip());
		assertFalse(cached.exists());
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity a = open(settings(), R.id.ll_about, AboutActivity.class);
		assertEquals("版本：1.0", text(a, R.id.tv_version));
	}

	@Test
	public void feedbackCountsRefusesAnEmptyTextAndSubmits() {
		FeedbackActivity a = open(settings(), R.id.ll_feedback, FeedbackActivity.class);
		// The counter shows typed characters against the 300 limit; the five-character text below
		// turns it into 5/300.
		assertEquals("0/300", text(a, R.id.tv_tips));
		// Submitting with no text must only warn with the empty-content message.
		clickWarns(a.findViewById(R.id.btn_right), R.string.msg_content_can_not_empty);
		type(a, R.id.et_content, "地图很好用");
		assertEquals("5/300", text(a, R.id.tv_tips));
		a.findViewById(R.id.btn_right).performClick();
		assertEquals(a.getString(R.string.msg_thinks_for_feedback), nextTip());
		assertTrue(a.isFinishing());
	}

	@Test
	public void weiboSwitchesBindAndUnbind() {
		WeiboManagerActivity a = open(settings(), R.id.ll_weiboShare, WeiboManagerActivity.class);
		CompoundButton sina = (CompoundButton) a.findViewById(R.id.sb_sina);
		CompoundButton tencent = (CompoundButton) a.findViewById(R.id.sb_tencent);
		Platform sinaWeibo = ShareSDK.getPlatform(a, "SinaWeibo");
		Platform tencentWeibo = ShareSDK.getPlatform(a, "TencentWeibo");
		assertFalse(sina.isChecked());

		sina.performClick();
		// Binding completes asynchronously, so each switch is followed by a wait until its
		// platform reports valid.
		Host.until(sinaWeibo::isValid);
		tencent.performClick();
		Host.until(tencentWeibo::isValid);
		// The second click unbinds, which takes effect at once, so validity is checked without
		// waiting.
		sina.performClick();
		assertFalse(sinaWeibo.isValid());

		// A new screen reads each platform's stored state: one unbound, one still bound.
		WeiboManagerActivity again = Robolectric.buildActivity(WeiboManagerActivity.class).setup().get();
		assertFalse(((CompoundButton) again.findViewById(R.id.sb_sina)).isChecked());
		assertTrue(((CompoundButton) again.findViewById(R.id.sb_tencent)).isChecked());
	}

	@Test
	public void checkUpdateDownloadsTheNewVersionAndAsksToInstallIt() throws Exception {
		SettingsActivity s = settings();
		s.findViewById(R.id.ll_checkUpdate).performClick();
		// The dialog shows only after the update check returns.
		Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets work posted by the dialog's button run before the started service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent it = shadowOf(s).getNextStartedService();
		assertEquals(UpdateService.class.getName(), it.getComponent().getClassName());

		// no storage: no download
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Storage reported as removed: the service shows the no-sdcard tip and stops itself
		// without downloading.
		UpdateService none = Robolectric.buildService(UpdateService.class, it).create().startCommand(0, 1).get();
		assertEquals(s.getString(R.string.msg_download_fail_no_sdcard), tip());
		assertTrue(shadowOf(none).isStoppedBySelf());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage mounted again; a different start id from the first run.
		UpdateService service = Robolectric.buildService(UpdateService.class, it).create().startCommand(0, 2).get();
		// A one-element array lets the lambda store the Intent it finds, which a plain local could
		// not.
		Intent[] install = new Intent[1];
		Host.until(() -> (install[0] = shadowOf(service).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install Intent's data is the downloaded file; its bytes must match what the download
		// delivered.
		assertEquals("PK tour-api update", new String(Files.readAllBytes(new File(install[0].getData().getPath()).toPath())));
		assertEquals(s.getString(R.string.msg_download_success_to_install), tip());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
