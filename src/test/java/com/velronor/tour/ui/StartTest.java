/*
 * Covers the app start and the main screen: loading and caching categories and the banner, the
 * update dialog, the first-run guide, tab switching, login from saved credentials, and leaving
 * with two back presses. StartApp.launch drives the start and its get() gives the MainActivity;
 * StartApp.currentTab returns the activity of the tab in view. State read across steps lives in
 * BizUtil.rootCategory, FileUtil cache files, SettingHelper, FavoriteDao and the default
 * preferences holding the isFirstIn flag. Results that arrive later, such as the banner, the
 * dialog and the near list, are awaited with Host.until.
 */
package com.velronor.tour.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import com.velronor.tour.R;
import com.velronor.tour.bean.Favorite;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.comm.util.BizUtil;
import com.velronor.tour.comm.util.FileUtil;
import com.velronor.tour.comm.util.SettingHelper;
import com.velronor.tour.core.AppContext;
import com.velronor.tour.db.dao.FavoriteDao;
import com.velronor.tour.host.Host;
import com.velronor.tour.host.StartApp;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@BeforeClass
	public static void server() {
		// Started once before the first test, since the start flows wait on results that arrive
		// asynchronously.
		Host.startServer();
	}

	@Test
	public void launchOpensHomeWithBannerUpdateDialogAndGuide() {
		MainActivity main = StartApp.launch().get();

		// categories loaded and cached by the welcome screen
		assertFalse(BizUtil.rootCategory.isEmpty());
		// The cache key is read exactly as the app writes it.
		assertNotNull(FileUtil.readObj(main, "categorie_list"));

		HomeActivity home = (HomeActivity) StartApp.currentTab(main);
		TextView name = (TextView) home.findViewById(R.id.tv_name);
		// The banner name is set asynchronously, so the test waits before reading it.
		Host.until(() -> name.getText().length() > 0);
		assertEquals("江畔古城", name.getText().toString());
		// One indicator dot per banner item, four in all.
		assertEquals(4, ((LinearLayout) home.findViewById(R.id.ll_indicator)).getChildCount());
		assertNotNull(FileUtil.readObj(home, "greate_list"));

		// the update check finds version 1.1 on the stand-in
		Host.until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本 1.1", shadowOf(dialog).getTitle().toString());

		// first run: the guide opens over the main screen
		Intent guide = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
	}

	/** The banner shows the cache first; the fresh items then replace its pages, not just its name. */
	@Test
	public void freshBannerItemsReplaceTheCachedPages() throws InterruptedException {
		List<PointInfo> cached = new ArrayList<PointInfo>();
		// Four cached items with ids prefixed "old", so pages built from them can be told apart
		// from fresh ones.
		for (int i = 0; i < 4; i++) {
			PointInfo p = new PointInfo();
			p.id = "old" + i;
			cached.add(p);
		}
		FileUtil.writeObj(RuntimeEnvironment.getApplication(), "greate_list", cached);
		// another task of the app's serial queue holds the banner's load until the cache shows
		CountDownLatch go = new CountDownLatch(1);
		// Occupies the shared serial executor so the banner's load, queued behind this task,
		// cannot run until the latch opens; the ten-second limit frees the queue even if the latch
		// is never counted down.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				go.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ViewPager vp = (ViewPager) home.findViewById(R.id.vp_top);
		// Counted while the load is held, so these pages can only come from the cache.
		int cachedPages = vp.getChildCount();
		// Released before the assertion, so a failure does not leave the executor blocked.
		go.countDown();
		assertTrue(cachedPages > 0);
		TextView name = (TextView) home.findViewById(R.id.tv_name);
		Host.until(() -> name.getText().toString().equals("江畔古城"));
		// Each page's tag is its PointInfo; any id still starting with "old" would mean a cached
		// page survived the refresh.
		for (int i = 0; i < vp.getChildCount(); i++)
			assertFalse(((PointInfo) vp.getChildAt(i).getTag()).id.startsWith("old"));
	}

	@Test
	public void tabsOpenTheirScreens() {
		MainActivity main = StartApp.launch().get();
		// Kept to check by identity that returning to the home tab reuses this activity.
		Activity home = StartApp.currentTab(main);

		main.findViewById(R.id.btn_footbar_near).performClick();
		Activity near = StartApp.currentTab(main);
		assertEquals(NearActivity.class, near.getClass());
		// a location fix lets the near tab load its first page
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(23.1);
		fix.setLongitude(113.3);
		fix.setTime(System.currentTimeMillis());
		// The near tab's list appears after the tab is built, so the fix is sent only once the
		// list exists.
		Host.until(() -> near.findViewById(R.id.lv_data) != null);
		// Delivers the fix to the listeners registered with the location service.
		shadowOf((LocationManager) near.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		ListView list = (ListView) near.findViewById(R.id.lv_data);
		// More than one item shows the first page arrived.
		Host.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

		main.findViewById(R.id.btn_footbar_tools).performClick();
		assertEquals(ToolsActivity.class, StartApp.currentTab(main).getClass());
		assertEquals("实用工具", ((TextView) StartApp.currentTab(main).findViewById(R.id.tv_title)).getText().toString());

		main.findViewById(R.id.btn_footbar_my).performClick();
		assertEquals(MineActivity.class, StartApp.currentTab(main).getClass());
		TextView all = (TextView) StartApp.currentTab(main).findViewById(R.id.tv_favorite_all);
		// The favourites label is filled asynchronously, so the test waits for its zero count.
		Host.until(() -> all.getText().toString().equals("全部收藏(0)"));

		// home again: the same activity, shown again
		main.findViewById(R.id.btn_footbar_home).performClick();
		// Reference equality: the home tab was shown again, not rebuilt.
		assertTrue(home == StartApp.currentTab(main));
	}

	@Test
	public void savedCredentialsLogInAndBadOnesLogOut() {
		// no saved user: no login, and favourites left from before are cleared
		Favorite f = new Favorite();
		f.mid = "2001";
		f.type = 2;
		FavoriteDao dao = new FavoriteDao(RuntimeEnvironment.getApplication());
		// A favourite from before, with no saved user, must be cleared by the start.
		dao.replaceList(Collections.singletonList(f));
		StartApp.launch();
		assertNull(AppContext.getInstance().getLoginUser());
		assertEquals(0, dao.queryCount(null, null));

		// Saved credentials with login type 0 make the next start log in.
		SettingHelper.setUserName("13711112222");
		SettingHelper.setPassword("123456");
		SettingHelper.setLoginType(0);
		StartApp.launch();
		assertEquals("10001", SettingHelper.getUid());
		assertEquals("小王", SettingHelper.getNickName());
		assertEquals("10001", AppContext.getInstance().getLoginUser().id);
		// After login the favourites table holds one row whose id is 1001.
		assertEquals(1, dao.queryCount("id=?", new String[] { "1001" }));

		// A wrong saved password makes the login fail at the next start.
		SettingHelper.setPassword("654321");
		StartApp.launch();
		assertNull(SettingHelper.getUid());
		assertNull(SettingHelper.getUserName());
		// A failed login clears the stored user, resets the login type to -1, drops the logged-in
		// user and empties favourites.
		assertEquals(-1, SettingHelper.getLoginType());
		assertNull(AppContext.getInstance().getLoginUser());
		assertEquals(0, dao.queryCount(null, null));
	}

	@Test
	public void aLoginWithoutNetworkKeepsTheSavedUserAndFavourites() {
		SettingHelper.setUid("10001");
		SettingHelper.setUserName("13711112222");
		SettingHelper.setPassword("123456");
		SettingHelper.setLoginType(0);
		Favorite f = new Favorite();
		f.mid = "2001";
		f.type = 2;
		FavoriteDao dao = new FavoriteDao(RuntimeEnvironment.getApplication());
		dao.replaceList(Collections.singletonList(f));
		// no network: requests go to a proxy that refuses connections
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			StartApp.launch();
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// A network failure is not a rejected login: the password, the logged-in user and the
		// favourites all stay.
		assertEquals("123456", SettingHelper.getPassword());
		assertEquals("10001", AppContext.getInstance().getLoginUser().id);
		assertEquals(1, dao.queryCount(null, null));
	}

	@Test
	public void guideFinishStoresTheFlag() {
		MainActivity main = StartApp.launch().get();
		// On first run the main screen starts the guide; its Intent builds the guide.
		Intent it = shadowOf((Activity) main).getNextStartedActivity();
		UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, it).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vpGuide);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps to the last of the four pages without animation; the finish button is awaited
		// until it is shown.
		pager.setCurrentItem(3, false);
		Host.until(() -> pager.findViewById(R.id.btnFinish) != null && pager.findViewById(R.id.btnFinish).isShown());
		pager.findViewById(R.id.btnFinish).performClick();

		assertTrue(guide.isFinishing());
		// Finishing stores isFirstIn as false in the default preferences.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(guide).getBoolean("isFirstIn", true));
		// the next start does not open the guide
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the flag stored, a new main screen starts nothing.
		assertNull(shadowOf((Activity) again).getNextStartedActivity());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
		// Clears kills recorded by earlier tests so wasKilled reflects only this one.
		ShadowProcess.clearKilledProcesses();
		MainActivity main = StartApp.launch().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		// The first press is consumed and shows the exit tip.
		assertTrue(main.dispatchKeyEvent(back));
		assertEquals("再按一次退出程序", toastText());
		// the app reads the wall clock
		Thread.sleep(2100);
		// Reset so the next check sees a new toast and not the earlier one.
		ShadowToast.reset();
		main.dispatchKeyEvent(back);
		// more than two seconds later: only the tip again
		assertEquals("再按一次退出程序", toastText());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(main.isFinishing());

		// A third press within two seconds of the second kills the process and finishes the
		// screen.
		main.dispatchKeyEvent(back);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(main.isFinishing());
	}

	private static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		// The tip uses a custom toast view whose text sits in tips_msg.
		return ((TextView) toast.getView().findViewById(R.id.tips_msg)).getText().toString();
	}
}
