/*
 * Robolectric tests of the point detail screen against the local server that Host starts. They
 * cover the header rows filled from the loaded detail, the comment rows, and the image pager and
 * full-text screens the header opens. They also cover the site link, the map marker, sending
 * comments, adding and removing favourites through server and database, the login redirect, the
 * share paths, and stopping image threads on close. open() builds the screen the way the lists
 * start it and blocks until the ViewAnimator shows child 1, the loaded content. Header rows are
 * then read from adapter position 0, and comment rows from the laid-out list children. Text
 * reading, started-intent and toast helpers are imported from the other point test classes.
 */
package com.velronor.tour.ui;

import static com.velronor.tour.ui.PointsListTest.next;
import static com.velronor.tour.ui.PointsListTest.text;
import static com.velronor.tour.ui.PointsListTest.volleyThreads;
import static com.velronor.tour.ui.PointsSearchNewsTest.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.velronor.tour.R;
import com.velronor.tour.bean.Favorite;
import com.velronor.tour.comm.util.SettingHelper;
import com.velronor.tour.core.AppContext;
import com.velronor.tour.db.dao.FavoriteDao;
import com.velronor.tour.host.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

/** Points: PointInfoActivity and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class PointsInfoTest {

	/**
	 * Started once for the class, before any test runs. Every screen here loads its data over HTTP
	 * from this server.
	 */
	@BeforeClass
	public static void server() {
		Host.startServer();
	}

	/** The point's screen as the lists open it, once its detail has loaded. */
	static PointInfoActivity open(String id, String name, int type) {
		// The id, name and type extras match what PointsListTest checks the list screens send.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PointInfoActivity.class)
				.putExtra("id", id).putExtra("name", name).putExtra("type", type);
		PointInfoActivity a = Robolectric.buildActivity(PointInfoActivity.class, i).setup().get();
		ViewAnimator box = a.findViewById(R.id.vs_box);
		// Child 1 of the animator is the loaded content and child 2 is the map, as the map test
		// shows. Returning before child 1 would let the assertions read empty rows.
		Host.until(() -> box.getDisplayedChild() == 1);
		return a;
	}

	/** The list's header: the point's rows. */
	static View head(Activity a) {
		ListView lv = a.findViewById(R.id.lv_comment_list);
		// Position 0 of the list's adapter holds the point's rows. The other rows are comments and
		// other non-header rows.
		return lv.getAdapter().getView(0, null, lv);
	}

	static List<String> comments(Activity a) {
		ListView lv = a.findViewById(R.id.lv_comment_list);
		List<String> texts = new ArrayList<String>();
		// Only laid-out children that have a comment content view count, so the header and any
		// other rows are skipped. User name and content are joined with no separator, so each
		// expected string is the two texts run together.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).findViewById(R.id.tv_comment_content) != null)
				texts.add(text(lv.getChildAt(i), R.id.tv_user_name) + text(lv.getChildAt(i), R.id.tv_comment_content));
		return texts;
	}

	static int favoriteIcon(Activity a) {
		// The shadow reports the resource id the drawable was built from, so tests can compare
		// against R.drawable ids.
		return shadowOf(((ImageView) head(a).findViewById(R.id.iv_favorite)).getDrawable()).getCreatedFromResId();
	}

	static boolean stored(FavoriteDao dao, String id) {
		// Used as a polling condition: it is true once the DAO finds a t_favorite row with this
		// id.
		return dao.isExist(" select * from t_favorite where id = ?", new String[] { id });
	}

	@Test
	public void showsThePointWithItsImagesFullTextSiteAndMap() {
		PointInfoActivity a = open("1001", "江畔古城", 1);
		View head = head(a);
		assertEquals("020-80001001", text(head, R.id.tv_tel));
		assertEquals("门票：", text(head, R.id.lab_ticket));
		assertEquals("60", text(head, R.id.tv_ticket));
		assertEquals("(3张)", text(head, R.id.tv_imageCount));
		assertEquals("千年古城墙", text(head, R.id.tv_feature));
		assertEquals(List.of("阿明：城墙很壮观", "小林：值得一去"), comments(a));
		assertEquals("评论(2)", text(head, R.id.tv_commentCount));

		// Each tap starts an activity. next(a) takes its intent, and the target screen is built
		// from that intent to check what it shows.
		head.findViewById(R.id.iv_tiny_image).performClick();
		View pager = Robolectric.buildActivity(ImagesViewActivity.class, next(a)).setup().get().getWindow().getDecorView();
		assertEquals("1/3", text(pager, R.id.tvPageNum));
		((ViewPager) pager.findViewById(R.id.view_pager)).setCurrentItem(1);
		assertEquals("2/3", text(pager, R.id.tvPageNum));

		head.findViewById(R.id.ll_feature).performClick();
		View detail = Robolectric.buildActivity(PointDetailActivity.class, next(a)).setup().get().getWindow().getDecorView();
		assertEquals("千年古城墙", text(detail, R.id.tv_feature));
		assertTrue(text(detail, R.id.tv_content).startsWith("江畔古城始建于宋代"));

		head.findViewById(R.id.tv_site).performClick();
		Intent site = next(a);
		assertEquals(WebViewActivity.class.getName(), site.getComponent().getClassName());
		assertEquals("http://tour-api.example:8080/tour/page/site1001", site.getStringExtra("url"));

		// btn_right moves the animator to child 2, the map.
		a.findViewById(R.id.btn_right).performClick();
		assertEquals(2, ((ViewAnimator) a.findViewById(R.id.vs_box)).getDisplayedChild());
		AMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(1, map.getMapScreenMarkers().size());
		Marker marker = map.getMapScreenMarkers().get(0);
		assertEquals(23.103, marker.getPosition().latitude, 1e-9);
		marker.showInfoWindow();
		// The shown info window is the first child of the map view's container.
		View window = ((ViewGroup) a.findViewById(R.id.map)).getChildAt(0);
		assertEquals("江畔古城", text(window, R.id.title));
		assertEquals("滨江路1号", text(window, R.id.snippet));
		window.performClick();
		assertEquals("1001", next(a).getStringExtra("id"));
	}

	@Test
	public void closingThePointStopsItsImageThreads() {
		long before = volleyThreads();
		// Only the id extra is sent here, which is enough for the screen to load and show child 1.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PointInfoActivity.class).putExtra("id", "1001");
		ActivityController<PointInfoActivity> c = Robolectric.buildActivity(PointInfoActivity.class, i).setup();
		ViewAnimator box = c.get().findViewById(R.id.vs_box);
		Host.until(() -> box.getDisplayedChild() == 1);
		// The baseline is counted before the screen opens, so the test needs only a return to that
		// count, not zero. Destroying the screen must bring its dispatcher threads back down to
		// the baseline.
		c.pause().stop().destroy();
		Host.until(() -> volleyThreads() == before);
	}

	@Test
	public void hidesRowsWithoutDataAndLabelsThemByType() {
		PointInfoActivity a = open("1005", "榕树广场", 1);
		View head = head(a);
		// Point 1005 has no site, ticket, bus, park or visit time data, so those rows are hidden.
		// Its open time row stays visible.
		for (int row : new int[] { R.id.ll_site, R.id.ll_ticket, R.id.ll_bus, R.id.ll_park, R.id.ll_visitTime })
			assertEquals(View.GONE, head.findViewById(row).getVisibility());
		assertEquals(View.VISIBLE, head.findViewById(R.id.ll_openTime).getVisibility());

		PointInfoActivity hotel = open("3001", "江景大酒店", 3);
		// The same rows are relabelled by type. Type 3 labels the ticket row "价格：" and type 2
		// labels the open time row "营业时间：".
		assertEquals("价格：", text(head(hotel), R.id.lab_ticket));
		PointInfoActivity shop = open("2001", "北京步行街", 2);
		assertEquals("营业时间：", text(head(shop), R.id.lab_openTime));
	}

	@Test
	public void sendsACommentAndRefusesAnEmptyOne() {
		PointInfoActivity a = open("4003", "茶艺馆", 4);
		// Point 4003 starts with no comments, so the comment count box is hidden.
		assertEquals(View.GONE, head(a).findViewById(R.id.ll_commentCount_box).getVisibility());
		EditText input = a.findViewById(R.id.et_comment_content);
		// Sending with an empty input only shows the tip.
		a.findViewById(R.id.btn_comment_send).performClick();
		assertEquals(a.getString(R.string.msg_comment_can_not_be_empty), tip());

		input.setText("环境很安静");
		a.findViewById(R.id.btn_comment_send).performClick();
		// The input is cleared as soon as the comment is sent, before the server replies, so the
		// wait below is for the list, not the input.
		assertEquals("", input.getText().toString());
		Host.until(() -> !comments(a).isEmpty());
		assertEquals("游客：环境很安静", comments(a).get(0));
		assertEquals(View.VISIBLE, head(a).findViewById(R.id.ll_commentCount_box).getVisibility());
		// the stand-in keeps it: the next visit lists it first
		assertEquals("游客：环境很安静", comments(open("4003", "茶艺馆", 4)).get(0));
	}

	@Test
	public void favouriteAddsAndRemovesThroughTheServerAndTheDatabase() {
		// Setting uid and nickname, then refreshing the app context's login info, makes the screen
		// treat the user as logged in for this test.
		SettingHelper.setUid("10001");
		SettingHelper.setNickName("小王");
		AppContext.getInstance().refreshLoginUserInfo();
		PointInfoActivity a = open("5002", "西关小吃街", 5);
		// Before the point is a favourite, the icon is favorite_botton_on. After adding, it is
		// favorite_botton_off.
		assertEquals(R.drawable.favorite_botton_on, favoriteIcon(a));
		View fav = head(a).findViewById(R.id.iv_favorite);
		FavoriteDao dao = new FavoriteDao(a);

		fav.performClick();
		// Adding goes through the server before the database, so the test polls the database
		// instead of asserting at once.
		Host.until(() -> stored(dao, "5002"));
		assertEquals(R.drawable.favorite_botton_off, favoriteIcon(a));
		assertEquals("收藏成功", tip());
		// A fresh visit reads the stored favourite and shows the off icon from the start.
		assertEquals(R.drawable.favorite_botton_off, favoriteIcon(open("5002", "西关小吃街", 5)));

		// A second tap on the same view removes the favourite, which reverses both the row and the
		// icon.
		fav.performClick();
		Host.until(() -> !stored(dao, "5002"));
		assertEquals(R.drawable.favorite_botton_on, favoriteIcon(a));
		assertEquals("已取消收藏", tip());
	}

	@Test
	public void favouriteWithoutLoginOpensLoginThenFollowsTheDatabase() {
		PointInfoActivity a = open("1001", "江畔古城", 1);
		// No uid is set in this test, so the tap shows the no-login tip and starts LoginActivity
		// for a result.
		head(a).findViewById(R.id.iv_favorite).performClick();
		assertEquals(a.getString(R.string.msg_user_no_login), tip());
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(PointInfoActivity.REQUEST_CODE_LOGIN, login.requestCode);

		// the seeded user's favourites (1001) come into the database as LoginActivity logs in
		Favorite f = new Favorite();
		f.mid = "1001";
		f.type = 1;
		new FavoriteDao(a).replace(f);
		// Delivering the success result makes the screen look at the database again, where the
		// seeded row now marks 1001 as a favourite.
		shadowOf(a).receiveResult(login.intent, LoginActivity.RESULT_CODE_LOGIN_SUCCESS, null);
		assertEquals(R.drawable.favorite_botton_off, favoriteIcon(a));
	}

	@Test
	public void sharesToWeChatThroughShareSdkAndToWeiboThroughShareActivity() {
		PointInfoActivity a = open("1001", "江畔古城", 1);
		head(a).findViewById(R.id.iv_share).performClick();
		// The share menu is started for a result under REQUEST_CODE_SHARE, and its intent is
		// reused below to deliver each choice.
		IntentForResult menu = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PointInfoActivity.REQUEST_CODE_SHARE, menu.requestCode);
		ShareMenuActivity m = Robolectric.buildActivity(ShareMenuActivity.class, menu.intent).setup().get();
		AdapterView<?> grid = m.findViewById(R.id.gv_menu);
		assertEquals(4, grid.getAdapter().getCount());
		View moments = grid.getAdapter().getView(1, null, grid);
		assertEquals("微信朋友圈", text(moments, R.id.tv_menuName));
		// Position 1 is passed as both position and id. The menu finishes with the chosen
		// network's code as its result.
		grid.performItemClick(moments, 1, 1);
		assertTrue(m.isFinishing());
		assertEquals(ShareMenuActivity.SNS_TYPE_WEIXIN_TIMELINE, shadowOf(m).getResultCode());

		// The menu's result code is fed back to the point screen by hand. The share then runs
		// asynchronously, so the test waits for the success tip.
		shadowOf(a).receiveResult(menu.intent, ShareMenuActivity.SNS_TYPE_WEIXIN_TIMELINE, null);
		Host.until(() -> a.getString(R.string.msg_share_success).equals(tip()));

		shadowOf(a).receiveResult(menu.intent, ShareMenuActivity.SNS_TYPE_SINA_WEIBO, null);
		Intent weibo = next(a);
		assertEquals(ShareActivity.class.getName(), weibo.getComponent().getClassName());
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, weibo).setup().get();
		View page = s.getWindow().getDecorView();
		assertEquals(s.getString(R.string.shareToSina), text(page, R.id.tv_title));
		// The post is "//" plus name, ":" plus feature, then a space and the app link.
		String post = "//江畔古城:千年古城墙 http://www.tour.example/site/tour/app";
		assertEquals(post, text(page, R.id.et_share_content));
		// The counter shows the post length over 140. After the edit below, "好地方" has 3
		// characters, giving "3/140".
		assertEquals(post.length() + "/140", text(page, R.id.tv_tips));
		((EditText) s.findViewById(R.id.et_share_content)).setText("好地方");
		assertEquals("3/140", text(page, R.id.tv_tips));
		// btn_right sends the post, and the screen finishes once sharing completes.
		s.findViewById(R.id.btn_right).performClick();
		Host.until(s::isFinishing);
		assertEquals(s.getString(R.string.msg_share_success), tip());

		shadowOf(a).receiveResult(menu.intent, ShareMenuActivity.SNS_TYPE_TENCENT_WEIBO, null);
		// The default of 0 would mean the extra is missing. The Tencent Weibo choice must pass
		// share type 2.
		assertEquals(2, next(a).getIntExtra(ShareActivity.EXTRA_SHARE_TYPE, 0));
	}

	@Test
	public void shareMenuCancelsAndALongPostIsCutTo140() {
		// Built with no intent, the menu still closes as cancelled through its cancel button.
		ShareMenuActivity m = Robolectric.buildActivity(ShareMenuActivity.class).setup().get();
		m.findViewById(R.id.btn_cancel).performClick();
		assertTrue(m.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(m).getResultCode());

		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
				.putExtra("share_type", 2).putExtra("text", "好".repeat(200));
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
		String post = text(s.getWindow().getDecorView(), R.id.et_share_content);
		assertEquals(140, post.length());
		assertTrue(post.endsWith("...http://www.tour.example/site/tour/app"));
		// No image extra is sent, so the image view is hidden.
		assertEquals(View.GONE, s.findViewById(R.id.iv_share_image).getVisibility());
	}

	@Test
	public void aCancelOnTheSdksThreadRestoresTheShareButton() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
				.putExtra("share_type", 1).putExtra("text", "好地方");
		ShareActivity s = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
		View share = s.findViewById(R.id.btn_right);
		// The tap disables the share button. The test later waits for it to be enabled again.
		share.performClick();
		Platform sina = ShareSDK.getPlatform(s, "SinaWeibo");
		// the user cancels: the SDK reports it on its own thread instead of completing
		sina.setPlatformActionListener(null);
		// The array hands any throwable from the worker thread back to the test thread, where it
		// can fail the assertion.
		Throwable[] error = new Throwable[1];
		Thread t = new Thread(() -> {
			try {
				s.onCancel(sina, Platform.ACTION_SHARE);
			} catch (Throwable e) {
				error[0] = e;
			}
		});
		t.start();
		// Joining first means onCancel has returned before the test waits for the button to be
		// enabled again.
		t.join();
		Host.until(share::isEnabled);
		assertNull(error[0]);
	}
}
