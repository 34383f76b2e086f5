/*
 * Lets the user edit and send a share to Sina or Tencent Weibo through ShareSDK, with an optional
 * place image. onCreate must run initView before initData, because initData reads share_type and
 * fills views that initView looks up. A tap on the share button calls doShare, which starts the
 * platform share and shows a loading dialog. The PlatformActionListener callbacks then dismiss
 * that dialog and post a message to mHandler, which re-enables the button, shows the outcome and
 * finishes the screen on success. The image shown on screen and the file attached to the share are
 * tied together by the same 1000×1000 size.
 */
package com.velronor.tour.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.velronor.tour.R;
import com.velronor.tour.comm.Constant;
import com.velronor.tour.comm.MyImageCache;
import com.velronor.tour.comm.util.BizUtil;
import com.velronor.tour.comm.util.MD5;
import com.velronor.tour.comm.util.UIHelper;
import com.velronor.tour.core.AppContext;
import com.velronor.tour.ui.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class ShareActivity extends BaseActivity implements View.OnClickListener,PlatformActionListener,TextWatcher{

	/**
	 * Intent extra keys that the starting screen must use; initView and initData read them.
	 */
	public static final String EXTRA_SHARE_TYPE = "share_type";
	public static final String EXTRA_IMAGE_URL = "imageUrl";
	public static final String EXTRA_TEXT = "text";
	public static final String EXTRA_POINT_TYPE = "type";
	
	private ImageView iv_share_image;
	private TextView tv_tips;
	private Button btnShare;
	private EditText et_share_content;
	
	/**
	 * Set in initView from EXTRA_SHARE_TYPE (default 0), and then used by initData and doShare to
	 * choose the platform.
	 */
	public int share_type;
	private String imageUrl;
	private String text;
	public int point_type;
	
	private LoadingDialog mLoading;
	
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	
	/**
	 * The "what" codes that the platform callbacks send to mHandler.
	 */
	private static final int MSG_SHARE_FAIL = 0x1;
	private static final int MSG_SHARE_SUCCESS = 0x2;
	private static final int MSG_SHARE_CANCEL = 0x3;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// On failure, the button is enabled again so the user can retry, and both a dialog and
			// an error tip are shown.
			case MSG_SHARE_FAIL:
				btnShare.setEnabled(true);
				new AlertDialog.Builder(ShareActivity.this).setMessage(
						R.string.msg_share_fail).setPositiveButton("OK", null)
						.show();
				int text;
				if(msg.obj instanceof WechatClientNotExistException){
					text = R.string.wechat_client_inavailable;
				}else if(msg.obj instanceof WechatTimelineNotSupportedException){
					text = R.string.wechat_client_inavailable;
				}else{
					text = R.string.msg_share_fail;
				}
				UIHelper.showErrorTips(ShareActivity.this, text);
				break;
			// Success (also sent for an authorization result) closes the screen after the tip.
			case MSG_SHARE_SUCCESS:
				btnShare.setEnabled(true);
				UIHelper.showSuccessTips(ShareActivity.this, R.string.msg_share_success);
				finish();
				break;
			case MSG_SHARE_CANCEL:
				btnShare.setEnabled(true);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		initView();
		initData();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRequestQueue.stop();
	}


	/**
	 * Sets up the image loader and builds the share text, so that text plus link fits within 140
	 * characters.
	 */
	private void initData(){
		ImageLoader.ImageCache mImageCache = new MyImageCache(getCacheDir());
		mRequestQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mRequestQueue,mImageCache);
		imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
		text = getIntent().getStringExtra(EXTRA_TEXT);
		// Sina gets only a space before the link; any other type gets the msg_share_suffix
		// resource.
		if( share_type == Constant.SHARE_TYPE_SINA){
			text = text + " ";
		}else{
			text = text + getResources().getString(R.string.msg_share_suffix);
		}
		// 正文加链接不超过140字
		if(text.length() > 140 - "http://www.tour.example/site/tour/app".length()){
			text = text.substring(0,140-"http://www.tour.example/site/tour/app".length()-3);
			text = text +"...";
		}
		text = text + "http://www.tour.example/site/tour/app";
		et_share_content.setText(text);
		// A null URL hides the image. An empty URL shows the default picture. Any other URL is
		// loaded at 1000×1000.
		if(imageUrl == null){ //还没有获得景区图片数据
			iv_share_image.setVisibility(View.GONE);
		}else{ //已经获得景区图片数据
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(iv_share_image,R.drawable.default_image,R.drawable.default_image);
			if(TextUtils.isEmpty(imageUrl)){ //无景区图片数据时以默认图片代替
				iv_share_image.setImageResource(R.drawable.default_image);
			}else{ //有景区图片数据时加载图片
				mImageLoader.get(imageUrl, listener, 1000, 1000); //1000,1000 与分享时查找缓存文件所用的尺寸一致
			}
		}
	}
	
	private void initView(){
		point_type = getIntent().getIntExtra(EXTRA_POINT_TYPE, -1);
		int[] resId = BizUtil.getBgAndTitlebarBg(point_type);
		setBgResource(resId[0], resId[1]);
		
		findViewById(R.id.btn_left).setOnClickListener(this);
		btnShare = (Button) findViewById(R.id.btn_right);
		btnShare.setOnClickListener(this);
		btnShare.setText(R.string.share);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		share_type = getIntent().getIntExtra(EXTRA_SHARE_TYPE,0);
		switch (share_type) {
		case Constant.SHARE_TYPE_SINA: //新浪微博
			tv_title.setText(R.string.shareToSina);
			break;
		case Constant.SHARE_TYPE_TENCENT: //腾讯微博
			tv_title.setText(R.string.shareToTencent);
			break;
		}
		et_share_content = (EditText) findViewById(R.id.et_share_content);
		iv_share_image = (ImageView) findViewById(R.id.iv_share_image);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		et_share_content.addTextChangedListener(this);
		// Clearing the field makes afterTextChanged run once, so tv_tips shows "0/140" before
		// initData fills the text.
		et_share_content.setText(null);
	}
	
	/**
	 * The share is sent with the current, possibly edited, field text. An image is attached only
	 * if a cached file for imageUrl exists: the file name is the MD5 of getCacheKey(imageUrl,
	 * 1000, 1000) in the app cache directory. For any other share type, it returns before the
	 * loading dialog is created.
	 */
	private void doShare(){
		final String shareText = et_share_content.getText().toString();
		switch (share_type) {
		case Constant.SHARE_TYPE_SINA:
			Platform platform = ShareSDK.getPlatform(this,"SinaWeibo");
			platform.setPlatformActionListener(this);
			SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
			sp.text=shareText;
			if(imageUrl != null){
				String fileName = MD5.getMD5(getCacheKey(imageUrl, 1000, 1000).getBytes());
				File file = new File(AppContext.getInstance().getCacheDir(),fileName);
				if(file.exists()){
					sp.imagePath=file.getAbsolutePath();
				}
			}
			platform.share(sp);
			break;
		case Constant.SHARE_TYPE_TENCENT:
			Platform t_platform = ShareSDK.getPlatform(this,"TencentWeibo");
			t_platform.setPlatformActionListener(this);
			TencentWeibo.ShareParams t_sp = new TencentWeibo.ShareParams();
			t_sp.text=shareText;
			if(imageUrl != null){
				String fileName = MD5.getMD5(getCacheKey(imageUrl, 1000, 1000).getBytes());
				File file = new File(AppContext.getInstance().getCacheDir(),fileName);
				if(file.exists()){
					t_sp.imagePath=file.getAbsolutePath();
				}				
			}
			t_platform.share(t_sp);
			break;
		default:
			return;
		}
		mLoading = new LoadingDialog(this);
		mLoading.show();
		mLoading.setText(R.string.msg_share_ing);
	}
	
	private static String getCacheKey(String url, int maxWidth, int maxHeight) {
		return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
				.append("#H").append(maxHeight).append(url).toString();
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Shows the current length against the 140 limit, for example "87/140". The limit is only
		// shown, not enforced.
		tv_tips.setText(et_share_content.getText().length()+"/140");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right: //发送分享动作
			doShare();
			// Stays disabled until the handler enables it again on a result or a cancel, so one tap
			// gives one share.
			btnShare.setEnabled(false);
			break;
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		mHandler.sendEmptyMessage(MSG_SHARE_FAIL);
		mLoading.dismiss();
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		mHandler.sendEmptyMessage(MSG_SHARE_SUCCESS);
		mLoading.dismiss();
		if(action == Platform.ACTION_AUTHORIZING){ //授权
			HashMap<String,String> params = new HashMap<String, String>();
			if("TencentWeibo".equals(platform.getName())){
				params.put("label", "tx_weibo");
			}else if("SinaWeibo".equals(platform.getName())){
				params.put("label", "sina_weibo");
			}
			MobclickAgent.onEvent(ShareActivity.this,"binding_weibo_id",params);
		}else if(action == Platform.ACTION_SHARE){ //分享
			HashMap<String,String> params = new HashMap<String, String>();
			if("TencentWeibo".equals(platform.getName())){
				params.put("label", "tx_weibo");
			}else if("SinaWeibo".equals(platform.getName())){
				params.put("label", "sina_weibo");
			}
			MobclickAgent.onEvent(ShareActivity.this,"share_weibo_id",params);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		mLoading.dismiss();
		// Cancel shows no message; it only restores the button, through the handler.
		mHandler.sendEmptyMessage(MSG_SHARE_CANCEL);
	}
}
