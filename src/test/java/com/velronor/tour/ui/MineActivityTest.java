/*
 * Robolectric tests for MineActivity: its header and per-type favourite counts before and after
 * login, the favourite rows that open FavoriteListActivity, the avatar change through gallery,
 * camera or a content Uri, and the nickname edit. Accounts and favourites are set up directly
 * through Api and MineFixture. Activities that MineActivity starts are built by hand from the
 * intent read off its shadow, and for-result screens report back through receiveResult with the
 * same intent. Pausing and resuming a kept controller makes MineActivity and FavoriteListActivity
 * re-read what changed.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.velronor.tour.R;
import com.velronor.tour.bean.Favorite;
import com.velronor.tour.comm.util.SettingHelper;
import com.velronor.tour.db.dao.FavoriteDao;
import com.velronor.tour.host.Host;
import com.velronor.tour.http.Api;

@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

	@BeforeClass
	public static void startServer() {
		Host.startServer();
	}

	/** A new user whose favourites on the stand-in are 1001 (scenic) and 5001 (food). */
	private static String userWithFavourites() throws Exception {
		// Logs in through Api only to learn the user's id, then favourites points 1001 and 5001 on
		// the server, passing "1" to switchFavorite for each.
		String tel = newUser("secret1");
		String uid = Api.login(tel, "secret1", "0").user.id;
		for (String mid : new String[] { "1001", "5001" }) {
			Favorite f = new Favorite();
			f.mid = mid;
			Api.switchFavorite(f, uid, "1");
		}
		return tel;
	}

	@Test
	public void headerAndCountsFollowTheLogin() throws Exception {
		String tel = userWithFavourites();
		// The controller is kept so the screen can be paused and resumed after the login.
		ActivityController<MineActivity> c = Robolectric.buildActivity(MineActivity.class).setup();
		MineActivity mine = c.get();
		// Logged out, the total count reads zero and the nickname edit icon is hidden.
		Host.until(() -> text(mine, R.id.tv_favorite_all).equals("全部收藏(0)"));
		assertEquals(View.GONE, mine.findViewById(R.id.iv_editNickName).getVisibility());

		mine.findViewById(R.id.btn_goLogin).performClick();
		// The exact intent started for a result is reused, so receiveResult below answers that
		// request.
		Intent it = shadowOf(mine).getNextStartedActivityForResult().intent;
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, it).setup().get();
		type(a, R.id.et_phoneNum, tel);
		type(a, R.id.et_password, "secret1");
		a.findViewById(R.id.btn_login).performClick();
		Host.until(a::isFinishing);
		// the login stores the user, the password for the next start and the favourites
		assertEquals("登录成功", tip());
		assertEquals(LoginActivity.RESULT_CODE_LOGIN_SUCCESS, shadowOf(a).getResultCode());
		assertEquals("secret1", SettingHelper.getPassword());
		// Both favourites made above are now in the local table.
		assertEquals(2, new FavoriteDao(a).queryCount(null, null));

		shadowOf(mine).receiveResult(it, LoginActivity.RESULT_CODE_LOGIN_SUCCESS, null);
		// Pausing and resuming makes the screen reload the logged-in user and counts: one scenic,
		// one food, no hotel.
		c.pause().resume();
		Host.until(() -> text(mine, R.id.tv_favorite_all).equals("全部收藏(2)"));
		assertEquals("景点(1) 美食(1) 酒店(0)", text(mine, R.id.tv_favorite_scenic) + " "
				+ text(mine, R.id.tv_favorite_food) + " " + text(mine, R.id.tv_favorite_hotel));
		assertEquals("旅行者 " + tel, text(mine, R.id.tv_nickName) + " " + text(mine, R.id.tv_account));
		assertEquals(View.GONE, mine.findViewById(R.id.btn_goLogin).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_editNickName).getVisibility());
	}

	/**
	 * Returns the controller, not the activity, so a caller can pause and resume the list.
	 */
	private static ActivityController<FavoriteListActivity> openRow(MineActivity mine, int row) {
		mine.findViewById(row).performClick();
		Intent it = shadowOf(mine).getNextStartedActivity();
		return Robolectric.buildActivity(FavoriteListActivity.class, it).setup();
	}

	@Test
	public void aFavouriteRowListsThatTypeAndOpensAPoint() throws Exception {
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		Activity out = openRow(mine, R.id.ll_favorite_scenic).get();
		// Logged out, the list shows only the tip that favourites need a login.
		assertEquals(out.getString(R.string.msg_only_loginUser_can_favorite), text(out, R.id.tv_tip));

		login(userWithFavourites(), "secret1");
		FavoriteDao dao = new FavoriteDao(mine);
		// The local table is emptied so the counts below can only come from the list's own load.
		dao.deleteAll();
		ActivityController<FavoriteListActivity> c = openRow(mine, R.id.ll_favorite_scenic);
		FavoriteListActivity list = c.get();
		assertEquals("景点", text(list, R.id.tv_title));
		ListView lv = (ListView) list.findViewById(R.id.lv_data);
		Host.until(() -> lv.getAdapter().getCount() == 1);
		// mirrored into the local database, with its type
		assertEquals(1, dao.queryCount("id=? and type=?", new String[] { "1001", "1" }));
		assertEquals(1, dao.queryCount(null, null));

		shadowOf(lv).performItemClick(0);
		Intent it = shadowOf(list).getNextStartedActivity();
		assertEquals(PointInfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1001", it.getStringExtra("id"));
		// unfavourited there: gone from the list on return
		dao.delete("id=?", new String[] { "1001" });
		c.pause().resume();
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(list.getString(R.string.msg_data_empty), text(list, R.id.tv_tip));

		Activity hotels = openRow(mine, R.id.ll_favorite_hotel).get();
		// This user has no hotel favourites, which shows a tip of its own, not the empty-data one.
		Host.until(() -> hotels.getString(R.string.msg_favorite_list_empty).equals(text(hotels, R.id.tv_tip)));
	}

	/** Returns the bitmap to the request the Mine screen started last; waits until it shows. */
	private static void returnPhoto(MineActivity mine, Intent request) {
		// A 50x50 bitmap is returned in the "data" extra; the wait compares the shown bitmap by
		// identity, so only this exact instance passes.
		Bitmap photo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		shadowOf(mine).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		ImageView head = (ImageView) mine.findViewById(R.id.iv_head);
		Host.until(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap() == photo);
		assertEquals("头像修改成功", tip());
	}

	@Test
	public void theAvatarChangesFromTheGalleryAndFromTheCamera() throws Exception {
		// External storage is reported as mounted for the avatar flow.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login(newUser("secret1"), "secret1");
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.iv_head).performClick();
		// Item 1 of the avatar dialog picks from the gallery (ACTION_GET_CONTENT); item 0 below
		// opens the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		returnPhoto(mine, pick);

		mine.findViewById(R.id.iv_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera answers with no data, so the activity must fall back on the output Uri it
		// gave the camera.
		shadowOf(mine).receiveResult(camera, Activity.RESULT_OK, null);
		// the photo the camera wrote goes to the cropper
		Intent crop = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		returnPhoto(mine, crop);
	}

	@Test
	public void anAvatarReturnedAsAContentUriIsUploaded() throws Exception {
		login(newUser("secret1"), "secret1");
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		// A picker may answer with only a Uri; the shadow resolver is given PNG bytes for it, so
		// the activity can open and decode that image.
		Uri uri = Uri.parse("content://media/external/images/media/1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(mine.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		mine.findViewById(R.id.iv_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(mine).getNextStartedActivityForResult().intent;
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// Unlike returnPhoto, only the success tip is awaited.
		assertEquals("头像修改成功", nextTip());
	}

	@Test
	public void theNicknameRowRenamesTheUser() throws Exception {
		login(newUser("secret1"), "secret1");
		ActivityController<MineActivity> c = Robolectric.buildActivity(MineActivity.class).setup();
		MineActivity mine = c.get();
		mine.findViewById(R.id.iv_editNickName).performClick();
		Intent it = shadowOf(mine).getNextStartedActivity();
		ModifyNickNameActivity a = Robolectric.buildActivity(ModifyNickNameActivity.class, it).setup().get();
		// The edit screen opens filled with the registered nickname.
		assertEquals("旅行者", text(a, R.id.et_nickName));

		// ValidateUtil counts a Chinese character as 2: 4 to 16
		type(a, R.id.et_nickName, "小");
		// One Chinese character weighs 2, under the minimum of 4.
		clickWarns(a.findViewById(R.id.btn_finish), R.string.msg_nickname_length_error);
		type(a, R.id.et_nickName, "");
		clickWarns(a.findViewById(R.id.btn_finish), R.string.msg_nickname_can_not_empty);

		// Two Chinese characters weigh 4, the least accepted.
		type(a, R.id.et_nickName, "小旅");
		a.findViewById(R.id.btn_finish).performClick();
		assertEquals("昵称修改成功", nextTip());
		assertTrue(a.isFinishing());
		// Resuming MineActivity shows the new nickname.
		c.pause().resume();
		assertEquals("小旅", text(mine, R.id.tv_nickName));
	}
}
