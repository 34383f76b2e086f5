/*
 * Shows the user's profile header and per-type favorite counts, and lets a logged-in user of the
 * app's own account type change the avatar. Each resume compares the app-wide login user with the
 * one last shown, redraws the header when they differ, and recounts favorites from the local
 * database on a background task. A new avatar comes either from the gallery picker with crop
 * extras, or from the camera followed by the cropper. Both routes end under one request code and
 * are uploaded as Base64 PNG. The shown bitmap is replaced only after the server reports success.
 * loginUser, mRequestQueue and mCurrentPhotoFile carry state between these lifecycle and result
 * callbacks.
 */
package com.velronor.tour.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velronor.tour.R;
import com.velronor.tour.bean.Result;
import com.velronor.tour.bean.User;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.Constant;
import com.velronor.tour.comm.MyImageCache;
import com.velronor.tour.comm.anotation.ViewId;
import com.velronor.tour.comm.util.BizUtil;
import com.velronor.tour.comm.util.ImageLoadUtil;
import com.velronor.tour.comm.util.SettingHelper;
import com.velronor.tour.comm.util.UIHelper;
import com.velronor.tour.core.AppContext;
import com.velronor.tour.db.dao.FavoriteDao;
import com.velronor.tour.http.Api;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 我的界面
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {
	public ImageView iv_head;
	public ImageView iv_editNickName;
    @ViewId(R.id.tv_nickName)
    public TextView tv_nickName;
    @ViewId(R.id.tv_account)
    public TextView tv_account;
	/**
	 * Request codes for the login and settings screens. onActivityResult has no case for them, so
	 * any user change they cause is picked up by the comparison in onResume instead.
	 */
	public static final int REQUEST_CODE_LOGIN = 11;
	public static final int REQUEST_CODE_LOGOUT = 12;
	public static final int REQUEST_CODE_PICK_TYPE_CHOOSE = 13;

	/**
	 * The user object last drawn in the header. onResume compares it by reference with the
	 * app-wide login user to decide whether to redraw.
	 */
	private User loginUser;
	private RequestQueue mRequestQueue;
	/**
	 * The gallery picker and the cropper both report under 3021, so one branch uploads every
	 * finished image. The camera reports under 3023, and its image is then sent to the cropper.
	 */
	private static final int REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 3021;
	private static final int REQUEST_CODE_CAMERA_WITH_DATA = 3023;
	/**
	 * Resolved once when the class loads, from the external storage root at that moment.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Set by doTakePhoto before the camera starts and read when it returns, because the camera
	 * writes its image to this file instead of returning it.
	 */
	private File mCurrentPhotoFile;
	private FavoriteDao fDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);

		initView();

		initData();

	}

	@Override
	public void onResume() {
		super.onResume();
		// 设置用户信息
		if (loginUser == null
				|| (loginUser != AppContext.getInstance().getLoginUser())) {
			loginUser = AppContext.getInstance().getLoginUser();
			refreshUserInfo();
		}
		// 刷新收藏列表
		new RefreshFavoriteList().execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// refreshUserInfo stops each queue it replaces, so only the most recently created queue is
		// left to stop here.
		mRequestQueue.stop();
	}

	private void initData() {
		fDao = new FavoriteDao(this);
		// Created in onCreate, so it exists before the first onResume reaches refreshUserInfo,
		// which stops this queue before replacing it.
		mRequestQueue = Volley.newRequestQueue(this);
	}

	private void initView() {
		setBgResource(R.drawable.activity_bg_06, R.drawable.title_bar_bg_06);
		// 隐藏后退按钮
		findViewById(R.id.btn_left).setVisibility(View.INVISIBLE);
		// 设置标题
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.favorite);

		tv_nickName = (TextView) findViewById(R.id.tv_nickName);
		tv_account = (TextView) findViewById(R.id.tv_account);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_editNickName = (ImageView) findViewById(R.id.iv_editNickName);
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
		btn_right.setText(R.string.settings);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head:
			// Avatar and nickname editing only respond for a logged-in user of the app's own
			// account type. For the other login types these taps do nothing.
			int loginType = SettingHelper.getLoginType();
			if (loginUser != null && loginType == Constant.LOGIN_TYPE_PLATFORM) {
				doPickPhotoAction();
			}
			break;
		case R.id.iv_editNickName:
			int loginType2 = SettingHelper.getLoginType();
			if (loginUser != null && loginType2 == Constant.LOGIN_TYPE_PLATFORM) {
				Intent intent = new Intent(this,
						ModifyNickNameActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.btn_goLogin:
			Intent intent2 = new Intent(this, LoginActivity.class);
			startActivityForResult(intent2, REQUEST_CODE_LOGIN);
			break;
		case R.id.ll_favorite_all:
			// Every favorite entry opens the same list screen. The entries differ only in the
			// display title and the type id, which is passed as a string.
			Intent intent3 = new Intent(this, FavoriteListActivity.class);
			intent3.putExtra("name", getResources().getString(
					R.string.favorite_all));
			intent3.putExtra("typeId", String.valueOf(BizUtil.TYPE_ALL)); // 全部收藏
			startActivity(intent3);
			break;
		case R.id.ll_favorite_scenic:
			Intent intent4 = new Intent(this, FavoriteListActivity.class);
			intent4.putExtra("name", getResources().getString(
					R.string.favorite_scenic));
			intent4.putExtra("typeId",
					String.valueOf(BizUtil.TYPE_SCENIC)); // 景区
			startActivity(intent4);
			break;
		case R.id.ll_favorite_food:
			Intent intent5 = new Intent(this, FavoriteListActivity.class);
			intent5.putExtra("name", getResources().getString(
					R.string.favorite_food));
			intent5.putExtra("typeId",
					String.valueOf(BizUtil.TYPE_FOOD)); // 美食
			startActivity(intent5);
			break;
		case R.id.ll_favorite_shopping:
			Intent intent6 = new Intent(this, FavoriteListActivity.class);
			intent6.putExtra("name", getResources().getString(
					R.string.favorite_shopping));
			intent6.putExtra("typeId",
					String.valueOf(BizUtil.TYPE_SHOPPING)); // 购物
			startActivity(intent6);
			break;
		case R.id.ll_favorite_hotel:
			Intent intent7 = new Intent(this, FavoriteListActivity.class);
			intent7.putExtra("name", getResources().getString(
					R.string.favorite_hotel));
			intent7.putExtra("typeId",
					String.valueOf(BizUtil.TYPE_HOTEL)); // 酒店
			startActivity(intent7);
			break;
		case R.id.ll_favorite_relax:
			Intent intent8 = new Intent(this, FavoriteListActivity.class);
			intent8.putExtra("name", getResources().getString(
					R.string.favorite_relax));
			intent8.putExtra("typeId",
					String.valueOf(BizUtil.TYPE_RELAX)); // 休闲
			startActivity(intent8);
			break;
		case R.id.ll_favorite_car_rental:
			Intent intent9 = new Intent(this, FavoriteListActivity.class);
			intent9.putExtra("name", getResources().getString(
					R.string.favorite_car_rental));
			intent9.putExtra("typeId",
					String.valueOf(BizUtil.TYPE_CARRENTAL)); // 租车
			startActivity(intent9);
			break;
		case R.id.ll_favorite_news:
			Intent intent10 = new Intent(this, FavoriteListActivity.class);
			intent10.putExtra("name", getResources().getString(
					R.string.favorite_news));
			intent10.putExtra("typeId",
					String.valueOf(BizUtil.TYPE_NEWS)); // 推荐新闻
			startActivity(intent10);
			break;
		case R.id.btn_right:
			Intent intent11 = new Intent(this, SettingsActivity.class);
			startActivityForResult(intent11, REQUEST_CODE_LOGOUT);
			MobclickAgent.onEvent(this, "setting_list_click_id");
			break;
		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, camera or cropper stops here with no further action.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case REQUEST_CODE_PHOTO_PICKED_WITH_DATA:
			if (resultCode == RESULT_OK) {
				// The picker and the cropper return the image inline as the "data" extra when they
				// honour return-data; one that returns only a content URI is read from that URI.
				Bitmap photo = data.getParcelableExtra("data");
				if (photo == null && data.getData() != null) {
					try {
						photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (photo != null) {
					// loginUser is read when the result arrives. This path starts only from
					// onClick, which already checked that loginUser was not null.
					ResetAvatarTask task = new ResetAvatarTask(photo);
					task.execute(loginUser.id);
				}
			}
			break;
		case REQUEST_CODE_CAMERA_WITH_DATA:
			if (resultCode == RESULT_OK) {
				// The camera saved the full image to mCurrentPhotoFile. Handing it to the cropper
				// brings the result back under the photo-picked code, which uploads it.
				doCropPhoto(mCurrentPhotoFile);
			}
			break;
		}
	}

	private void doPickPhotoAction() {
		final Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String[] choices = { this.getString(R.string.take_photo),
				this.getString(R.string.pick_photo) };
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle(R.string.modifyHeadImage);
		// The -1 leaves no item checked. which is the index into choices: 0 for the camera, 1 for
		// the gallery.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							String status = Environment
									.getExternalStorageState();
							// The camera writes to a file on external storage, so taking a photo
							// requires it to be mounted; the gallery route has no such check.
							if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
								doTakePhoto();// 用户点击了从照相机获取
							} else {
								UIHelper.showWarnTips(MineActivity.this,
										R.string.no_sdcard);
							}
							break;
						case 1:
							doPickPhotoFromGallery();// 从相册中去获取
							break;
						}
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	protected void doTakePhoto() {
		try {
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			// Only a missing camera activity is caught here; the user then sees the
			// picker-not-found tip.
			startActivityForResult(intent, REQUEST_CODE_CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			UIHelper.showErrorTips(this, R.string.photoPickerNotFoundText);
		}
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// EXTRA_OUTPUT makes the camera write the full-size image to this file URI instead of
		// returning a small image in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text. Names are IMG_, then the date with hyphens, a space, the
		// time with hyphens, then .jpg, so they are distinct only down to the second.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyy-MM-dd HH-mm-ss");
		return dateFormat.format(date) + ".jpg";
	}

	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			UIHelper.showErrorTips(this, R.string.photoPickerNotFoundText);
		}
	}

	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		// These extras ask for a square 1:1 crop scaled to 50 by 50 pixels, and return-data asks
		// for that bitmap inline under the data extra.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 50);
		intent.putExtra("outputY", 50);
		intent.putExtra("return-data", true);
		return intent;
	}

	protected void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			// The cropper reports under the photo-picked code, so its output follows the same
			// upload path as a gallery pick.
			startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			// Any failure to launch the cropper shows the same tip, not just a missing activity.
			UIHelper.showErrorTips(this, R.string.photoPickerNotFoundText);
		}
	}

	public static Intent getCropImageIntent(Uri photoUri) {
		// An action string rather than a class, so it resolves to whichever installed activity
		// handles it. The extras match getPhotoPickIntent, so both routes yield a 50 by 50 square.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 50);
		intent.putExtra("outputY", 50);
		intent.putExtra("return-data", true);
		return intent;
	}

	private void refreshUserInfo() {
		// Logged out: clear both texts, show the default head and the login button, and hide the
		// nickname editor.
		if (loginUser == null) {
			findViewById(R.id.btn_goLogin).setVisibility(View.VISIBLE);
			tv_nickName.setText(null);
			tv_account.setText(null);
			iv_head.setImageResource(R.drawable.head_default);
			iv_editNickName.setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_goLogin).setVisibility(View.GONE);
			tv_nickName.setText(loginUser.nickname);
			iv_head.setImageResource(R.drawable.head_default);
			ImageLoadUtil.loadImage(iv_head, loginUser.avatar,
					R.drawable.head_default, R.drawable.head_default);

			// 设置头像
			ImageLoader.ImageCache imageCache = new MyImageCache(getCacheDir());
			// Stopping the old queue halts any avatar request still pending for the previous user
			// before the new loader is built on a fresh queue.
			mRequestQueue.stop();
			mRequestQueue = Volley.newRequestQueue(this);
			ImageLoader mImageLoader = new ImageLoader(mRequestQueue, imageCache);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_head,
					R.drawable.default_image, R.drawable.default_image);
			// 网络图片请求
			if (!TextUtils.isEmpty(loginUser.avatar)) {
				// The 1000 by 1000 limits cap the size of the decoded bitmap. If the request
				// fails, the listener shows default_image.
				mImageLoader.get(loginUser.avatar, listener, 1000, 1000);
			} else {
				// 设置默认图片
				iv_head.setImageResource(R.drawable.head_default);
			}

			// For the app's own account type, the line shows the username and the edit icon. The
			// two third-party types show a fixed label, and any other type sets the line to null,
			// leaving it empty.
			int loginType = SettingHelper.getLoginType();
			String txt = null;
			iv_editNickName.setVisibility(View.GONE);
			if (loginType == Constant.LOGIN_TYPE_PLATFORM) {
				iv_editNickName.setVisibility(View.VISIBLE);
				txt = loginUser.username;
			} else if (Constant.LOGIN_TYPE_SINA == loginType) {
				txt = getResources().getString(R.string.sinaWeibo);
			} else if (Constant.LOGIN_TYPE_TENCENT == loginType) {
				txt = getResources().getString(R.string.tencentWeibo);
			}
			tv_account.setText(txt);

		}
	}

	private class RefreshFavoriteList extends
			AsyncTask<Void, Void, List<Map<String, String>>> {

		@Override
		protected List<Map<String, String>> doInBackground(Void... params) {
			// GROUP BY returns one row for each type that has favorites. Types with none produce
			// no row, which is why every counter starts at zero.
			String sql = "select type,count(1) from t_favorite group by type";
			return fDao
					.queryMapList(sql, null);
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {

			int allCount = 0, scenicCount = 0, foodCount = 0, shoppingCount = 0, 
					hotelCount = 0, relaxCount = 0, carRentalCount = 0, newsCount = 0;

			// Example: rows (scenic, 3) and (food, 2) give allCount 5, scenicCount 3, foodCount 2
			// and zero for the rest. A type outside the switch still adds to allCount, and an
			// empty result leaves everything at zero.
			for (int i = 0; i < result.size(); i++) {
				Map<String, String> map = result.get(i);
				int type = Integer.valueOf(map.get("type")).intValue();
				// The key is the literal select expression count(1) because the query gives it no
				// alias. Changing the SQL means changing these keys as well.
				int count = Integer.valueOf(map.get("count(1)")).intValue();

				allCount += count;
				switch (type) {
				case BizUtil.TYPE_SCENIC:
					// Plain assignment is enough because GROUP BY returns each type at most once.
					scenicCount = count;
					break;
				case BizUtil.TYPE_FOOD: 
					foodCount = count;
					break;
				case BizUtil.TYPE_SHOPPING: 
					shoppingCount = count;
					break;
				case BizUtil.TYPE_HOTEL: 
					hotelCount = count;
					break;
				case BizUtil.TYPE_RELAX: 
					relaxCount = count;
					break;
				case BizUtil.TYPE_CARRENTAL: 
					carRentalCount = count;
					break;		
				case BizUtil.TYPE_NEWS:
					newsCount = count;
					break;
				default:
					break;
				}
			}

			TextView tv = (TextView) MineActivity.this
					.findViewById(R.id.tv_favorite_all);
			// onPostExecute runs on the UI thread, so the labels are set directly. Each shows the
			// localized name with the count in parentheses.
			tv.setText(getResources().getString(R.string.favorite_all)
					+ "(" + allCount + ")");

			TextView tv1 = (TextView) MineActivity.this
					.findViewById(R.id.tv_favorite_scenic);
			tv1.setText(getResources().getString(R.string.favorite_scenic)
					+ "(" + scenicCount + ")");

			TextView tv2 = (TextView) MineActivity.this
					.findViewById(R.id.tv_favorite_food);
			tv2.setText(getResources().getString(R.string.favorite_food)
					+ "(" + foodCount + ")");

			TextView tv3 = (TextView) MineActivity.this
					.findViewById(R.id.tv_favorite_shopping);
			tv3.setText(getResources().getString(R.string.favorite_shopping)
					+ "(" + shoppingCount + ")");

			TextView tv4 = (TextView) MineActivity.this
					.findViewById(R.id.tv_favorite_hotel);
			tv4.setText(getResources().getString(R.string.favorite_hotel)
					+ "(" + hotelCount + ")");

			TextView tv5 = (TextView) MineActivity.this
					.findViewById(R.id.tv_favorite_relax);
			tv5.setText(getResources().getString(R.string.favorite_relax)
					+ "(" + relaxCount + ")");

			TextView tv6 = (TextView) MineActivity.this
					.findViewById(R.id.tv_favorite_car_rental);
			tv6.setText(getResources().getString(
					R.string.favorite_car_rental)
					+ "(" + carRentalCount + ")");
			
			TextView tv7 = (TextView) MineActivity.this
					.findViewById(R.id.tv_favorite_news);
			tv7.setText(getResources().getString(R.string.favorite_news)
					+ "(" + newsCount + ")");
		}
	};

	private class ResetAvatarTask extends AsyncTask<String, Void, Result> {

		/**
		 * The bitmap to upload, kept so onPostExecute can display it without fetching the new
		 * avatar from the server.
		 */
		private Bitmap avatar;

		public ResetAvatarTask(Bitmap avatar) {
			this.avatar = avatar;
		}

		@Override
		protected void onPostExecute(Result result) {
			// A null result means the request threw, so a generic error is shown. Otherwise the
			// server's own message is shown, and only success swaps the header image.
			if (result != null) {
				if (result.resultCode == Result.SUCCESS) {
					UIHelper.showSuccessTips(MineActivity.this,
							result.resultMessage);
					iv_head.setImageBitmap(avatar);
				} else {
					UIHelper.showErrorTips(MineActivity.this,
							result.resultMessage);
				}
			} else {
				UIHelper.showErrorTips(MineActivity.this,
						R.string.msg_request_error);
			}
		}

		@Override
		protected Result doInBackground(String... params) {
			Result result = null;
			try {
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value of 100 has no effect. The bytes are then
				// encoded with Base64 DEFAULT, which inserts line breaks into the text.
				avatar.compress(Bitmap.CompressFormat.PNG, 100, os);
				String base64_avatar = Base64.encodeToString(os.toByteArray(),
						Base64.DEFAULT);
				// 请求网络修改头像
				result = Api.resetAvatar(params[0], base64_avatar);
			} catch (AppException e) {
				// The exception is only logged; the null result tells onPostExecute that the
				// request failed.
				e.printStackTrace();
			}
			return result;
		}
	}
}
