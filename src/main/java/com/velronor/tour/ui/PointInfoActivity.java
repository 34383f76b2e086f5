/*
 * Shows the detail page for one point of interest, whose id, name and type arrive as intent
 * extras. GetDetail fetches the detail in the background and then fills the header rows of a
 * comment list, loads the image and places a map marker. A ViewFlipper switches between a loading
 * or retry view, the info list and the map. SendComment posts comments, and SwitchFavorite adds or
 * removes a favorite for a logged-in user, updating both the local FavoriteDao table and the
 * shared data.stored flag. Share choices come back from ShareMenuActivity, and ShareSDK results
 * reach mHandler, which shows the tips.
 */
package com.velronor.tour.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageCache;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.velronor.tour.R;
import com.velronor.tour.bean.Comment;
import com.velronor.tour.bean.Favorite;
import com.velronor.tour.bean.PointDetailResult;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.bean.Result;
import com.velronor.tour.bean.User;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.Constant;
import com.velronor.tour.comm.MyImageCache;
import com.velronor.tour.comm.util.AMapUtil;
import com.velronor.tour.comm.util.BizUtil;
import com.velronor.tour.comm.util.StringUtil;
import com.velronor.tour.comm.util.UIHelper;
import com.velronor.tour.core.AppContext;
import com.velronor.tour.db.dao.FavoriteDao;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.adapter.CommentAdapter;
import com.velronor.tour.ui.widget.LoadAndTipView;
import com.velronor.tour.ui.widget.OnRetryListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for clicks, retry, markers, info windows, location, map clicks,
 * focus and share callbacks. simpleInfo and data stay null until a GetDetail load succeeds;
 * switchListOrMap and the ll_feature click check simpleInfo before using it.
 */
public class PointInfoActivity extends BaseFragmentActivity implements
		OnClickListener, OnRetryListener, OnMarkerClickListener,
		OnInfoWindowClickListener, InfoWindowAdapter, LocationSource,
		AMapLocationListener, OnFocusChangeListener, OnMapClickListener,
		PlatformActionListener {
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_SHARE_SUCCESS:
				UIHelper.showSuccessTips(PointInfoActivity.this,
						R.string.msg_share_success);
				break;
			// MSG_WHAT_SHARE_CANCEL is not matched here; it reaches the default branch, so a
			// cancelled share shows nothing.
			case MSG_WHAT_SHARE_FAIL:
				UIHelper.showErrorTips(PointInfoActivity.this,
						R.string.msg_share_fail);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * EXTRA_TYPE should be one of the BizUtil.TYPE_* values; when it is missing, initView reads -1
	 * and every label switch keeps its default text.
	 */
	public static final String EXTRA_ID = "id", EXTRA_NAME = "name",
			EXTRA_TYPE = "type";

	/**
	 * Records which flipper child the title button last showed; SHOW_TYPE_INFO means child 1 and
	 * SHOW_TYPE_MAP means child 2.
	 */
	private static final int SHOW_TYPE_INFO = 21, SHOW_TYPE_MAP = 22;

	public static final int REQUEST_CODE_SHARE = 10, REQUEST_CODE_LOGIN = 11;

	private static final int MSG_WHAT_SHARE_SUCCESS = 49,
			MSG_WHAT_SHARE_FAIL = 50, MSG_WHAT_SHARE_CANCEL = 51,
			MSG_WHAT_TASK_FAIL = 1;

	/**
	 * Child 0 holds the loading and retry view, child 1 the info list and child 2 the map, as set
	 * by GetDetail and switchListOrMap.
	 */
	private ViewFlipper vs_box;

	private LoadAndTipView latv_load_and_tip;

	private int showType = SHOW_TYPE_INFO;

	/**
	 * The message part of the last successful detail, with its id overwritten by the intent id so
	 * that favorites and sharing use the id this page was opened with.
	 */
	private PointInfo simpleInfo = null;

	private CommentAdapter commentAdapter;

	private ListView lv_comment_list;

	private Button btnShare, btn_right;

	private Button btn_comment_send;

	private EditText et_comment_content;

	/**
	 * Holds the stored flag. doFavorite reads it to choose add or delete, while SwitchFavorite and
	 * onActivityResult write it after a change.
	 */
	private PointDetailResult.PointData data = null;

	private ImageView iv_favorite;

	/**
	 * Point id from the intent; GetDetail sends it to the server and sendComment attaches it to
	 * each new comment.
	 */
	private String id = null;

	private FavoriteDao fDao;

	private AMap aMap;

	private int type;

	/**
	 * isMapInited is not read in this class; isFirstIn makes activate skip its first call.
	 */
	private boolean isMapInited = false, isFirstIn = true;

	private LocationManagerProxy mAMapLocationManager;

	private OnLocationChangedListener mListener;

	/**
	 * Each successful detail load appends its marker here, so onMapClick can hide every info
	 * window this page has opened.
	 */
	private List<Marker> displayMarker = new ArrayList<Marker>();

	/**
	 * mWindow and mContents are inflated once and refilled by render for every marker.
	 */
	private View mWindow;

	private View mContents;

	/** Made by the first successful detail load, reused by later ones, stopped at destroy. */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because GetDetail.onPreExecute uses vs_box and
		// latv_load_and_tip, which initView looks up.
		setContentView(R.layout.activity_point_info);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue keeps image requests from delivering results to this activity after
		// it is gone.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}

	private void initData() {
		fDao = new FavoriteDao(this);
		id = getIntent().getStringExtra(EXTRA_ID);
		new GetDetail().execute();
	}

	private void initView() {
		// Type decides the page colours and the wording of several row labels.
		type = getIntent().getIntExtra(EXTRA_TYPE, -1);
		// Index 0 is the page background and index 1 the title bar background.
		int[] resArr = BizUtil.getBgAndTitlebarBg(type);
		View activity_layout = findViewById(R.id.activity_layout);
		View title_bar = findViewById(R.id.title_bar);
		activity_layout.setBackgroundResource(resArr[0]);
		title_bar.setBackgroundResource(resArr[1]);
		findViewById(R.id.btn_left).setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
		// Kept hidden until a detail with coordinates has loaded, since the map view would show no
		// marker before then.
		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		btn_right.setText(R.string.location);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent()
				.getStringExtra(EXTRA_NAME));
		vs_box = (ViewFlipper) findViewById(R.id.vs_box);
		latv_load_and_tip = (LoadAndTipView) findViewById(R.id.latv_load_and_tip);
		latv_load_and_tip.setOnRetryListener(this);
		lv_comment_list = (ListView) findViewById(R.id.lv_comment_list);
		commentAdapter = new CommentAdapter(this);
		// Runs on every notifyDataSetChanged. With no comments the count box is hidden; with
		// three, the label becomes the comment string followed by "(3)".
		commentAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				if (commentAdapter.getCount() == 0) {
					findViewById(R.id.ll_commentCount_box).setVisibility(
							View.GONE);
				} else {
					findViewById(R.id.ll_commentCount_box).setVisibility(
							View.VISIBLE);
					((TextView) findViewById(R.id.tv_commentCount))
							.setText(getResources().getString(R.string.comment)
									+ "(" + commentAdapter.getCount() + ")");
				}

			}
		});
		LayoutInflater inflater = LayoutInflater.from(this);

		// Header inflated with a null parent. It holds the image, the favorite icon and the info
		// rows that GetDetail fills.
		View headerView = inflater.inflate(R.layout.point_info_head, null);
		headerView.findViewById(R.id.tv_site).setOnClickListener(this);
		iv_favorite = (ImageView) headerView.findViewById(R.id.iv_favorite);
		iv_favorite.setOnClickListener(this);

		ImageView iv_tiny_image = (ImageView) headerView
				.findViewById(R.id.iv_tiny_image);
		iv_tiny_image.setOnClickListener(this);

		// The header and footer are added before setAdapter. This order is required on older
		// Android releases, and it puts the header at list position 0.
		lv_comment_list.addHeaderView(headerView);

		View footerView = inflater.inflate(R.layout.point_info_footer, null);
		lv_comment_list.addFooterView(footerView);

		// ticket
		TextView tvTicket = (TextView) headerView.findViewById(R.id.lab_ticket);
		// Label starts at the default and is changed only for the types listed. For example,
		// TYPE_FOOD shows the average price label and TYPE_HOTEL the price label.
		int ticketResId = R.string.lab_ticket;
		switch (type) {
		case BizUtil.TYPE_HOTEL:
			ticketResId = R.string.lab_ticketPrice;
			break;
		case BizUtil.TYPE_RELAX:
		case BizUtil.TYPE_FOOD:
			ticketResId = R.string.lab_ticketAvg;
			break;

		}
		tvTicket.setText(ticketResId);

		// address
		TextView tvAddress = (TextView) headerView
				.findViewById(R.id.lab_address);
		TextView tvVisitTime = (TextView) headerView
				.findViewById(R.id.lab_visitTime);
		int addressResId = R.string.lab_address;
		int visitResId = R.string.lab_visitTime;
		// Only TYPE_NEWS changes these two labels, to location and active time.
		switch (type) {
		case BizUtil.TYPE_NEWS:
			addressResId = R.string.lab_location;
			visitResId = R.string.lab_activeTime;
			break;
		}
		tvAddress.setText(addressResId);
		tvVisitTime.setText(visitResId);

		// bus
		TextView tvBus = (TextView) headerView.findViewById(R.id.lab_bus);
		int busResId = R.string.lab_bus;
		switch (type) {
		case BizUtil.TYPE_SCENIC:
		case BizUtil.TYPE_SHOPPING:
		case BizUtil.TYPE_HOTEL:
		case BizUtil.TYPE_RELAX:
		case BizUtil.TYPE_FOOD:
			busResId = R.string.lab_traffic;
			break;

		}
		tvBus.setText(busResId);

		// open time
		TextView tvOpenTime = (TextView) headerView
				.findViewById(R.id.lab_openTime);
		int openTimeResId = R.string.lab_openTime;
		switch (type) {
		case BizUtil.TYPE_SHOPPING:
		case BizUtil.TYPE_RELAX:
		case BizUtil.TYPE_FOOD:
		case BizUtil.TYPE_CARRENTAL:
			openTimeResId = R.string.lab_yingye;
			break;

		}
		tvOpenTime.setText(openTimeResId);

		lv_comment_list.setAdapter(commentAdapter);

		// The adapter starts with an empty ArrayList; GetDetail and SendComment later change the
		// list returned by getData in place.
		List<Comment> dataList = new ArrayList<Comment>();
		commentAdapter.setData(dataList);

		et_comment_content = (EditText) findViewById(R.id.et_comment_content);
		et_comment_content.setOnFocusChangeListener(this);
		btn_comment_send = (Button) findViewById(R.id.btn_comment_send);
		btn_comment_send.setOnClickListener(this);
		// setUpMap runs only when AMapUtil.checkReady accepts the map; without it, none of this
		// activity's map listeners are registered.
		aMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap();
		if (AMapUtil.checkReady(this, aMap)) {
			setUpMap();
		}

		mWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		mContents = getLayoutInflater().inflate(R.layout.custom_info_contents,
				null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Map<String, String> params;
		// Each case starts its own screen or action. Most of them also send an analytics event
		// labelled with the page type.
		switch (v.getId()) {

		case R.id.btn_comment_send:
			sendComment();
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			switchListOrMap();
			break;
		case R.id.iv_tiny_image:
			// The image viewer opens only when the detail listed at least one image URL.
			if (simpleInfo.imageUrl != null && simpleInfo.imageUrl.length > 0) {
				intent = new Intent(this, ImagesViewActivity.class);
				intent.putExtra("extra_urls", simpleInfo.imageUrl);
				startActivity(intent);
				params = new HashMap<String, String>();
				params.put("label", BizUtil.getUmengMobLabelByType(type));
				MobclickAgent.onEvent(this, "detail_picture_click_id", params);
			}
			break;
		case R.id.iv_favorite:
			doFavorite();
			break;
		case R.id.iv_share:
			intent = new Intent(PointInfoActivity.this, ShareMenuActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SHARE);
			overridePendingTransition(R.anim.activity_up, R.anim.activity_out);
			params = new HashMap<String, String>();
			params.put("label", BizUtil.getUmengMobLabelByType(type));
			MobclickAgent.onEvent(this, "detail_share_button_click_id", params);
			break;
		case R.id.ll_feature:
			if (simpleInfo != null) {
				intent = new Intent(this, PointDetailActivity.class);
				intent.putExtra("info", simpleInfo);
				startActivity(intent);

				params = new HashMap<String, String>();
				params.put("label", BizUtil.getUmengMobLabelByType(type));
				MobclickAgent.onEvent(this, "detail_introduce_list_id", params);
			}
			break;

		case R.id.tv_site:
			// The text of tv_site is the site URL that GetDetail put there, and an empty one opens
			// nothing.
			String url = ((TextView) v).getText().toString();
			if (!StringUtil.isEmpty(url)) {
				Intent it = new Intent(this, WebViewActivity.class);
				it.putExtra("url", url);
				it.putExtra("title", simpleInfo.name);
				it.putExtra("titleCanChange", true);
				startActivity(it);
			}
			break;
		}

	}

	private void switchListOrMap() {
		// Does nothing before a detail has loaded. After that, each press flips between child 1
		// and child 2, and the button names the other view.
		if (simpleInfo != null) {
			if (showType == SHOW_TYPE_INFO) {
				btn_right.setText(R.string.list);
				vs_box.setDisplayedChild(2);
				showType = SHOW_TYPE_MAP;

				Map<String, String> params = new HashMap<String, String>();
				params.put("label", BizUtil.getUmengMobLabelByType(type));
				MobclickAgent.onEvent(this, "detail_map_button_id", params);

			} else {
				btn_right.setText(R.string.location);
				vs_box.setDisplayedChild(1);
				showType = SHOW_TYPE_INFO;
			}
		}
	}

	private void setUpMap() {
		// Registers this activity as marker, info window, location source and map click handler,
		// so the callbacks below depend on this call.
		aMap.getUiSettings().setZoomControlsEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.getUiSettings().setCompassEnabled(true);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setOnMapClickListener(this);
	}

	/**
	 * A logged-out user is sent to LoginActivity, and the result comes back in onActivityResult. A
	 * logged-in user gets STORE_DEL when data.stored equals STORED_YES and STORE_ADD otherwise,
	 * including when data or its flag is null.
	 */
	private void doFavorite() {
		User user = AppContext.getInstance().getLoginUser();
		if (user == null) {
			UIHelper.showWarnTips(this, R.string.msg_user_no_login);
			Intent it = new Intent(this, LoginActivity.class);
			startActivityForResult(it, REQUEST_CODE_LOGIN);
		} else {
			Favorite f = new Favorite();
			f.mid = simpleInfo.id;
			f.type = simpleInfo.type;
			SwitchFavorite task = new SwitchFavorite();
			task.setStore(SwitchFavorite.STORE_ADD);
			if (data != null && data.stored != null && data.stored == Constant.STORED_YES) {
				task.setStore(SwitchFavorite.STORE_DEL);
			}
			task.setUid(user.id);
			task.execute(f);
		}

	}

	private void sendComment() {
		String content = et_comment_content.getText().toString();
		// Empty input (as StringUtil.isEmpty judges it) only shows a warning; nothing is sent.
		if (StringUtil.isEmpty(content)) {
			UIHelper.showWarnTips(this, R.string.msg_comment_can_not_be_empty);
		} else {
			Comment c = new Comment();
			c.content = content;
			User user = AppContext.getInstance().getLoginUser();
			// Username is null when nobody is logged in. The comment still goes out and still
			// appears locally if the server accepts it.
			c.username = user == null ? null : user.nickname;
			c.id = id;
			// The field is cleared before the task runs, so the text is kept only in the Comment
			// object.
			et_comment_content.setText(null);
			new SendComment().execute(c);

			Map<String, String> params = new HashMap<String, String>();
			params.put("label", BizUtil.getUmengMobLabelByType(type));
			MobclickAgent.onEvent(this, "comments_button_click_id", params);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_comment_content.getWindowToken(), 0);
		}
	}

	@Override
	public void onRetry() {
		// Each retry starts a new task that shows the loading view again.
		new GetDetail().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// resultCode carries the network chosen in ShareMenuActivity. Both WeChat branches report
		// back through this activity's PlatformActionListener methods, and the two weibo branches
		// hand the text and image to ShareActivity.
		if (requestCode == REQUEST_CODE_SHARE) {
			Intent it;
			switch (resultCode) {

			case ShareMenuActivity.SNS_TYPE_WEIXIN:
				Platform wc_platform = ShareSDK.getPlatform(
						PointInfoActivity.this, "Wechat");
				Wechat.ShareParams sp = new Wechat.ShareParams();
				wc_platform.setPlatformActionListener(this);
				sp.shareType = 4;
				sp.appPath = "com.velronor.tour";
				sp.title = simpleInfo.name;
				sp.text = simpleInfo.feature;
				sp.url = "http://www.district-portal.example/site/app";
				sp.imageUrl = simpleInfo.tinyImage;
				wc_platform.share(sp);
				break;
			case ShareMenuActivity.SNS_TYPE_WEIXIN_TIMELINE:
				Platform platform = ShareSDK.getPlatform(this,
						"WechatMoments");
				WechatMoments.ShareParams swc = new WechatMoments.ShareParams();
				platform.setPlatformActionListener(this);

				swc.shareType = 4;
				swc.url = "http://www.district-portal.example/site/app";
				// The timeline share joins name and feature into the title, while the friend share
				// keeps them apart as title and text.
				swc.title = simpleInfo.name + ":" + simpleInfo.feature;
				swc.imageUrl = simpleInfo.tinyImage;
				platform.share(swc);
				break;
			case ShareMenuActivity.SNS_TYPE_SINA_WEIBO:
				it = new Intent(PointInfoActivity.this, ShareActivity.class);
				it.putExtra("share_type", Constant.SHARE_TYPE_SINA);
				it.putExtra("type", simpleInfo.type);
				it.putExtra("imageUrl", simpleInfo.tinyImage);
				it.putExtra("text", "//" + simpleInfo.name
						+ ":" + simpleInfo.feature);
				startActivity(it);
				break;
			case ShareMenuActivity.SNS_TYPE_TENCENT_WEIBO:
				it = new Intent(PointInfoActivity.this, ShareActivity.class);
				it.putExtra("share_type", Constant.SHARE_TYPE_TENCENT);
				it.putExtra("type", simpleInfo.type);
				it.putExtra("imageUrl", simpleInfo.tinyImage);
				it.putExtra("text", "//" + simpleInfo.name
						+ ":" + simpleInfo.feature);
				startActivity(it);
				break;
			}
		} else if (requestCode == REQUEST_CODE_LOGIN && resultCode == LoginActivity.RESULT_CODE_LOGIN_SUCCESS) {
			boolean isExist = fDao
					.isExist(" select * from t_favorite where id = ?",
							new String[] { simpleInfo.id });
			if (isExist) {
				// In this class favorite_botton_off marks a stored favorite and favorite_botton_on
				// an unstored one, matching GetDetail and SwitchFavorite.
				iv_favorite.setImageResource(R.drawable.favorite_botton_off);
				this.data.stored = Constant.STORED_YES;
			} else {
				iv_favorite.setImageResource(R.drawable.favorite_botton_on);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hides the badge and fills in the marker's title and snippet, which GetDetail set to the
	 * point's name and address.
	 */
	public void render(Marker marker, View view) {
		view.findViewById(R.id.badge).setVisibility(View.GONE);

		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		titleUi.setText(title);

		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		snippetUi.setText(snippet);
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Both views are shared by all markers, so each call refills them before returning them.
		render(marker, mContents);
		return mContents;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		render(marker, mWindow);
		return mWindow;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The object is the PointInfo attached in GetDetail, so this opens a new copy of this page
		// with that point's id, name and type.
		PointInfo info = (PointInfo) marker.getObject();
		Intent it = new Intent(this, PointInfoActivity.class);
		it.putExtra(PointInfoActivity.EXTRA_ID, info.id);
		it.putExtra(PointInfoActivity.EXTRA_NAME, info.name);
		it.putExtra(PointInfoActivity.EXTRA_TYPE, info.type);
		startActivity(it);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the click to the map's default handling.
		return false;
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The first activation only clears isFirstIn and requests nothing. Later activations ask
		// for network fixes at most every 5000 ms or 10 m of movement.
		if (isFirstIn) {
			isFirstIn = false;
		} else {
			mListener = listener;
			if (mAMapLocationManager == null) {
				mAMapLocationManager = LocationManagerProxy.getInstance(this);
			}
			mAMapLocationManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 5000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// Clears the listener and releases the manager, so the next activate builds a new one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * These four empty methods belong to the platform Location callbacks that the AMap listener
	 * interface also declares; only the AMapLocation overload below does any work.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Forwards one fix to the map and then deactivates at once, so each activation moves the
		// location layer once and stops updates.
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);

			deactivate();
		}

	}

	@Override
	public void onMapClick(LatLng point) {
		// Hides the info window of every marker ever added by this page.
		for (Marker m : displayMarker) {
			m.hideInfoWindow();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_comment_content:
			// The icon and hint are hidden while the field has focus, and come back on losing
			// focus only if the field is still empty.
			if (hasFocus) {
				findViewById(R.id.iv_editbox_icon).setVisibility(View.GONE);
				findViewById(R.id.tv_editbox_hint).setVisibility(View.GONE);
			} else {
				if (et_comment_content.getText().toString().length() == 0) {
					findViewById(R.id.iv_editbox_icon).setVisibility(
							View.VISIBLE);
					findViewById(R.id.tv_editbox_hint).setVisibility(
							View.VISIBLE);
				}
			}
			break;
		}
	}

	/**
	 * Loads the point detail off the UI thread and, on success, fills the header, comments,
	 * favorite icon and map. It runs at start and on each retry.
	 */
	private class GetDetail extends AsyncTask<Void, Void, PointDetailResult> {

		@Override
		protected void onPreExecute() {
			// Shows the loading view and hides the info and map views until the result arrives.
			vs_box.setDisplayedChild(0);
			latv_load_and_tip.showLoading();
		}

		@Override
		protected PointDetailResult doInBackground(Void... params) {
			PointDetailResult detail = null;
			try {
				// uid stays null for a logged-out user, and the request is sent without it.
				String uid = null;
				User user = AppContext.getInstance().getLoginUser();
				if (user != null) {
					uid = user.id;
				}
				detail = Api.getDetail(id, uid);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return detail;
		}

		@Override
		protected void onPostExecute(PointDetailResult result) {
			// Any missing layer, such as a non-success code, a null data object or a null message,
			// counts as a failure and shows the retry view.
			if (result == null || result.resultCode != Result.SUCCESS
					|| result.data == null || result.data.message == null) {
				vs_box.setDisplayedChild(0);
				latv_load_and_tip.showRetry();
			} else {
                vs_box.setDisplayedChild(1);
				data = result.data;
				simpleInfo = result.data.message;
				simpleInfo.id = id;
				// middleImage
				ImageCache imageCache = new MyImageCache(getCacheDir());
				if (mRequestQueue == null) {
					mRequestQueue = Volley
							.newRequestQueue(PointInfoActivity.this);
				}
				ImageLoader mImageLoader = new ImageLoader(mRequestQueue,
						imageCache);

				// The default image is shown while loading and on error; an empty middleImage sets
				// it directly without a request.
				ImageListener listener = ImageLoader
						.getImageListener(
								(ImageView) findViewById(R.id.iv_tiny_image),
								R.drawable.default_image,
								R.drawable.default_image);
				if (TextUtils.isEmpty(simpleInfo.middleImage)) {
					((ImageView) findViewById(R.id.iv_tiny_image))
							.setImageResource(R.drawable.default_image);
				} else {
					mImageLoader.get(simpleInfo.middleImage, listener);
				}

				// name
				((TextView) findViewById(R.id.tv_title)).setText(simpleInfo.name);

				// feature
				if (TextUtils.isEmpty(simpleInfo.feature)) {
					findViewById(R.id.ll_feature).setVisibility(View.GONE);
				}
				((TextView) findViewById(R.id.tv_feature))
						.setText(simpleInfo.feature);

				// Tracks the first and last visible rows, in the order tel, site, ticket, address,
				// bus, open time, park, visit time, to pick rounded backgrounds. For example, if
				// only tel and address have values, tel is first and address is last.
				int firstVisibleResId = -1;
				int lastVisibleResId = -1;
				// tel
				if (simpleInfo.tel == null || simpleInfo.tel.length == 0
						|| simpleInfo.tel[0].length() == 0) {
					findViewById(R.id.ll_tel).setVisibility(View.GONE);
				} else {
					if (firstVisibleResId == -1) {
						firstVisibleResId = R.id.ll_tel;
					}
					lastVisibleResId = R.id.ll_tel;
					// Joins the numbers with commas and removes the last comma, so ["a", "b"]
					// becomes "a,b".
					StringBuilder sb = new StringBuilder();
					for (String tel : simpleInfo.tel) {
						sb.append(tel).append(",");
					}
					((TextView) findViewById(R.id.tv_tel)).setText(sb
							.substring(0, sb.length() - 1));
					UIHelper.doWithTextView((TextView) findViewById(R.id.tv_tel));
				}
				// site
				if (TextUtils.isEmpty(simpleInfo.site)) {
					findViewById(R.id.ll_site).setVisibility(View.GONE);
				} else {
					if (firstVisibleResId == -1) {
						firstVisibleResId = R.id.ll_site;
					}
					lastVisibleResId = R.id.ll_site;
					((TextView) findViewById(R.id.tv_site))
							.setText(simpleInfo.site);
					UIHelper.doWithTextView((TextView) findViewById(R.id.tv_site));
					((TextView) findViewById(R.id.tv_site)).getPaint()
							.setFlags(Paint.UNDERLINE_TEXT_FLAG);
				}

				// ticket
				if (TextUtils.isEmpty(simpleInfo.ticket)) {
					findViewById(R.id.ll_ticket).setVisibility(View.GONE);
				} else {
					if (firstVisibleResId == -1) {
						firstVisibleResId = R.id.ll_ticket;
					}
					lastVisibleResId = R.id.ll_ticket;
					((TextView) findViewById(R.id.tv_ticket))
							.setText(simpleInfo.ticket);
				}

				// address
				if (TextUtils.isEmpty(simpleInfo.address)) {
					findViewById(R.id.ll_address).setVisibility(View.GONE);
				} else {
					if (firstVisibleResId == -1) {
						firstVisibleResId = R.id.ll_address;
					}
					lastVisibleResId = R.id.ll_address;
					((TextView) findViewById(R.id.tv_address))
							.setText(simpleInfo.address);
				}

				// bus
				if (TextUtils.isEmpty(simpleInfo.bus)) {
					findViewById(R.id.ll_bus).setVisibility(View.GONE);
				} else {
					if (firstVisibleResId == -1) {
						firstVisibleResId = R.id.ll_bus;
					}
					lastVisibleResId = R.id.ll_bus;
					((TextView) findViewById(R.id.tv_bus))
							.setText(simpleInfo.bus);
				}

				// openTime
				if (TextUtils.isEmpty(simpleInfo.openTime)) {
					findViewById(R.id.ll_openTime).setVisibility(View.GONE);
				} else {
					if (firstVisibleResId == -1) {
						firstVisibleResId = R.id.ll_openTime;
					}
					lastVisibleResId = R.id.ll_openTime;
					((TextView) findViewById(R.id.tv_openTime))
							.setText(simpleInfo.openTime);
				}

				// park
				if (TextUtils.isEmpty(simpleInfo.park)) {
					findViewById(R.id.ll_park).setVisibility(View.GONE);
				} else {
					if (firstVisibleResId == -1) {
						firstVisibleResId = R.id.ll_park;
					}
					lastVisibleResId = R.id.ll_park;
					((TextView) findViewById(R.id.tv_park))
							.setText(simpleInfo.park);
				}

				// visitTime
				if (TextUtils.isEmpty(simpleInfo.visitTime)) {
					findViewById(R.id.ll_visitTime).setVisibility(View.GONE);
				} else {
					if (firstVisibleResId == -1) {
						firstVisibleResId = R.id.ll_visitTime;
					}
					lastVisibleResId = R.id.ll_visitTime;
					((TextView) findViewById(R.id.tv_visitTime))
							.setText(simpleInfo.visitTime);
				}

				// set background
				if (firstVisibleResId != -1) {
					findViewById(firstVisibleResId)
							.setBackgroundResource(
									R.drawable.skin_setting_strip_top_unpressed);
				}
				if (lastVisibleResId != -1) {
					if (firstVisibleResId == lastVisibleResId) {
						findViewById(lastVisibleResId)
								.setBackgroundResource(
										R.drawable.skin_setting_strip_all_unpressed);
					} else {
						findViewById(lastVisibleResId)
								.setBackgroundResource(
										R.drawable.skin_setting_strip_bottom_unpressed);
					}
				}
				// comment
				if (simpleInfo.comments != null) {
					// Replaces the adapter's list with the server comments; the data set observer
					// then updates the count label.
					commentAdapter.getData().clear();
					commentAdapter.getData().addAll(simpleInfo.comments);
					commentAdapter.notifyDataSetChanged();
				}

				// Shows the image count in brackets with the unit string, so five URLs give "(5"
				// plus the unit plus ")".
				if (simpleInfo.imageUrl != null) {
					((TextView) findViewById(R.id.tv_imageCount))
							.setText("("
									+ simpleInfo.imageUrl.length
									+ PointInfoActivity.this.getResources()
											.getString(R.string.pictureUnit)
									+ ")");
				}

				// The icon follows the server's stored flag for this user, and any value other
				// than STORED_YES counts as not stored.
				if (result.data.stored != null && result.data.stored == Constant.STORED_YES) {
					iv_favorite.setImageResource(R.drawable.favorite_botton_off);
				} else {
					iv_favorite.setImageResource(R.drawable.favorite_botton_on);
				}

				// show map
				if (simpleInfo.geo != null && simpleInfo.geo.latitude != null
						&& simpleInfo.geo.longitude != null) {
					LatLng ll = new LatLng(simpleInfo.geo.latitude,
							simpleInfo.geo.longitude);
					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.map_markicon));
					markerOptions.position(ll);
					markerOptions.title(simpleInfo.name);
					markerOptions.snippet(simpleInfo.address);
					Marker marker = aMap.addMarker(markerOptions);

					displayMarker.add(marker);
					marker.setObject(simpleInfo);
					CameraPosition cp = new CameraPosition.Builder().target(ll)
							.zoom(16).build();
					CameraUpdate update = CameraUpdateFactory
							.newCameraPosition(cp);
					aMap.moveCamera(update);
					findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * Posts one comment. On success it is added to the top of the list without reloading from the
	 * server.
	 */
	private class SendComment extends
			AsyncTask<Comment, Void, Result> {

		private Comment comment;

		@Override
		protected void onPostExecute(Result result) {
			if (result == null || result.resultCode != Result.SUCCESS) {
				UIHelper.showErrorTips(PointInfoActivity.this,
						R.string.msg_comment_fail);
			} else {
				commentAdapter.getData().add(0, comment);
				commentAdapter.notifyDataSetChanged();
				// Position 1 is the first comment, because the header view takes position 0.
				lv_comment_list.setSelection(1);
			}
		}

		@Override
		protected Result doInBackground(Comment... params) {
			Result result = null;
			try {
				// The comment is kept in a field so onPostExecute can insert the same object once
				// the server accepts it.
				comment = params[0];
				result = Api.sendComment(params[0]);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}

	}

	/**
	 * Adds or removes one favorite on the server. setStore and setUid must be called before
	 * execute, because doInBackground sends both.
	 */
	private class SwitchFavorite extends
			AsyncTask<Favorite, Void, Result> {
		/**
		 * These are the store codes sent to the server: "1" adds and "0" removes.
		 */
		public static final String STORE_ADD = "1", STORE_DEL = "0";
		private String uid, store;
		private Favorite favorite;

		@Override
		protected void onPostExecute(Result result) {
			// On success, the icon, the local FavoriteDao row and data.stored are updated
			// together. A failure code shows the server message, and a null result shows a generic
			// request error.
			if (result != null) {
				if (result.resultCode == Result.SUCCESS) {
					UIHelper.showSuccessTips(PointInfoActivity.this,
							result.resultMessage);
					if (STORE_ADD.equals(store)) {
						iv_favorite
								.setImageResource(R.drawable.favorite_botton_off);
						fDao.replace(favorite);
						data.stored = Constant.STORED_YES;

					} else {
						iv_favorite
								.setImageResource(R.drawable.favorite_botton_on);
						// Deletes by the point id, which doFavorite copied from simpleInfo.id.
						fDao.delete("id=?", new String[] { favorite.mid });
						data.stored = Constant.STORED_NO;
					}
				} else {
					UIHelper.showErrorTips(PointInfoActivity.this,
							result.resultMessage);
				}
			} else {
				UIHelper.showErrorTips(PointInfoActivity.this, getResources().getString(R.string.msg_request_error));
			}
		}

		@Override
		protected Result doInBackground(Favorite... params) {
			favorite = params[0];
			Result result = null;
			try {
				result = Api.switchFavorite(favorite, uid, store);
			} catch (AppException e) {
				e.printStackTrace();
			}
			return result;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setStore(String store) {
			this.store = store;
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		mHandler.sendEmptyMessage(MSG_WHAT_SHARE_CANCEL);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// The success tip goes through mHandler. Analytics labels the event by platform name, and
		// any other platform sends it with no label.
		mHandler.sendEmptyMessage(MSG_WHAT_SHARE_SUCCESS);
		Map<String, String> params = new HashMap<String, String>();
		if ("Wechat".equals(platform.getName())) {
			params.put("label", "wx_friend");
		} else if ("WechatMoments".equals(platform.getName())) {
			params.put("label", "wx_friends");
		}
		MobclickAgent.onEvent(this, "share_weibo_id", params);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Failures post only a message; the Throwable is not used.
		mHandler.sendEmptyMessage(MSG_WHAT_SHARE_FAIL);
	}
}
