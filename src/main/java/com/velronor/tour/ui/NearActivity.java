/*
 * Lists nearby points by category. A horizontal strip of category labels mirrors a ViewPager, and
 * each page gets a PageManager that loads pages of points of its type from Api.getPointList around
 * the current location. AMap network location updates are requested in onCreate and onResume and
 * removed in onPause. onLocationChanged writes the volatile longitude and latitude, which GetList
 * polls on its background thread before it requests. Selecting a page cancels the previous page's
 * unfinished load, highlights its label, and creates or reuses the PageManager kept in the page's
 * tag. A main-thread Handler receives the scroll-arrow updates and location-failure warnings
 * posted from worker threads.
 */
package com.velronor.tour.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.LocationSource;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velronor.tour.R;
import com.velronor.tour.bean.Page;
import com.velronor.tour.bean.PageResult;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.bean.Result;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.Constant;
import com.velronor.tour.comm.util.BizUtil;
import com.velronor.tour.comm.util.UIHelper;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.adapter.NearPagerAdapter;
import com.velronor.tour.ui.adapter.PointInfoAdapter;
import com.velronor.tour.ui.widget.LoadAndTipView;
import com.velronor.tour.ui.widget.LoadMoreView;
import com.velronor.tour.ui.widget.OnRetryListener;

@SuppressLint("InlinedApi")
public class NearActivity extends BaseActivity implements OnPageChangeListener, OnClickListener, 
																		OnTouchListener, AMapLocationListener{

    /**
     * Posted by onTouch's delayed thread so the arrows are refreshed from the scroll position
     * after the move.
     */
    private static final int MSG_ON_SCROLL = 100;
    /**
     * Posted by GetList when no location fix arrived in time; the warning is shown only while
     * isShow is true.
     */
    private static final int MSG_GET_LOCATION_FAIL = 101;
    private HorizontalScrollView hsv_type;
	private LinearLayout ll_container;
	private ViewPager vp_content;
	private NearPagerAdapter mAdapter;
	private RequestQueue mRequestQueue;
	/**
	 * The thread started by the latest ACTION_MOVE; the next move interrupts it, which only cuts
	 * its sleep short, and then starts a new one.
	 */
	private Thread mThread;
	/**
	 * Page position to category type, read by PageManager as typeArr[position]. A label's tag is
	 * its child index, used as the page position, so label order, page order and this array must
	 * line up.
	 */
	private int[] typeArr = new int[]{BizUtil.TYPE_ALL, BizUtil.TYPE_SCENIC, BizUtil.TYPE_RELAX, BizUtil.TYPE_CARRENTAL, BizUtil.TYPE_FOOD, BizUtil.TYPE_SHOPPING, BizUtil.TYPE_HOTEL};
	/**
	 * True between onResume and onPause.
	 */
	private boolean isShow;
	/**
	 * Null until the first fix; written by onLocationChanged and read by GetList on a background
	 * thread.
	 */
	private volatile Double longitude;
	private volatile Double latitude;
    private LocationManagerProxy mAMapLocationManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near);
		initView();
		initData();
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	@Override
	public void onResume() {
		super.onResume();
		isShow = true;
		// The listener argument is not used by activate; this only restarts location updates.
		activate(null);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isShow = false;
		// deactivate nulls the manager, so the next activate fetches it again.
		deactivate();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue that every page's PointInfoAdapter was given.
		mRequestQueue.stop();
	}
	
	private void initView() {
		setBgResource(R.drawable.activity_bg_09, R.drawable.title_bar_bg_09);
		hsv_type = (HorizontalScrollView)findViewById(R.id.hsv_type);
		hsv_type.setOnTouchListener(this);
		ib_to_left = (ImageButton)findViewById(R.id.ib_to_left);
		ll_container = (LinearLayout)findViewById(R.id.ll_container);
		View v;
		int count = ll_container.getChildCount();
		for (int i = 0; i < count; i++) {
			v = ll_container.getChildAt(i);
			if (v instanceof TextView) {
				v.setTag(i);
				v.setOnClickListener(textClickListener);
			}
		}
		ib_to_right = (ImageButton)findViewById(R.id.ib_to_right);
		ib_to_left.setOnClickListener(this);
		ib_to_right.setOnClickListener(this);
		vp_content = (ViewPager)findViewById(R.id.vp_content);
		mAdapter = new NearPagerAdapter(this);
		vp_content.setAdapter(mAdapter);
		vp_content.setOnPageChangeListener(this);
		// currItem is already 0 here, so this both clears and re-highlights the first label, then
		// scrolls the strip to it.
		setCurItem(0);
	}

	private void initData() {
		mRequestQueue = Volley.newRequestQueue(this);
        // The manager is null on first creation, so updates start here at 5000 ms and 10 m;
        // onResume, which follows, requests again through activate at 10000 ms.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            //此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            //注意设置合适的定位时间的间隔，并且在合适时间调用removeUpdates()方法来取消定位请求
            mAMapLocationManager.requestLocationUpdates(
                    LocationProviderProxy.AMapNetwork, 5000, 10, this);
        }
		// onPageSelected is not fired for the initial page, so the first layout pass calls it for
		// page 0 once page views exist; the flag turns later passes into no-ops.
		vp_content.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			boolean first = true;
			@Override
			public void onGlobalLayout() {
				if (first) {
					first = false;
					onPageSelected(0);
				}
			}
		});
	}
	
	private OnClickListener textClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the child index set in initView. Setting the pager item also reaches
			// onPageSelected when the page changes.
			Integer position = (Integer)v.getTag();
			setCurItem(position);
			vp_content.setCurrentItem(position);
		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_ON_SCROLL:
				switchBtn(hsv_type.getScrollX());
				break;
			case MSG_GET_LOCATION_FAIL:
				if (isShow) {
					UIHelper.showWarnTips(NearActivity.this, R.string.msg_get_location_fail);
				}
				break;
			default:
				break;
			}
		}
		
	};

	/**
	 * Manager of the currently selected page, kept so its load can be cancelled when another page
	 * is selected.
	 */
	private PageManager pm;
	@Override
	public void onPageSelected(int position) {
		if (pm != null) {
			pm.destroy();
		}
		setCurItem(position);
		// Pages are looked up by a view id equal to their position. The PageManager is cached in
		// the page's tag, so revisiting a page reuses it without reloading, unless its load was
		// cancelled when the page was left; that load starts again.
		View page = vp_content.findViewById(position);
		// The page may not be laid out yet, in which case nothing is loaded until it is selected
		// again.
		if (page != null) {
			pm = (PageManager)page.getTag();
			if (pm == null) {
				pm = new PageManager(page, position);
				page.setTag(pm);
				pm.init();
			} else if (pm.getListTask != null && pm.getListTask.isCancelled()) {
				pm.onRetry();
			}
		}
	}
	
    /**
     * One per pager page. It owns that page's views, its adapter, its paging state lastPage, and
     * the GetList currently loading it.
     */
    private class PageManager implements OnRetryListener,OnItemClickListener,OnScrollListener{
    	private class ViewHolder {
    		ViewFlipper vf_box;
    		LoadAndTipView latv_load_and_tip;
    		ListView lv_data;
			LoadMoreView footerView;
    	}
		private View page;
		private int position;
		private ViewHolder holder;
		/**
		 * Category sent to Api.getPointList, fixed by position in the constructor.
		 */
		private int type;
	     /*
	     * 用于判断是否还有更多
	     * */
	    private Page<PointInfo> lastPage = new Page<PointInfo>();
	    /*
	     * 用于装载获取的数据
	     * */
	    private PointInfoAdapter mListAdapter;
	    
	    //列表数据获取endless的任务
	    private GetList getListTask;
    	
    	/**
    	 * Only stores the arguments; init must run before any other call, because holder and the
    	 * adapter are created there.
    	 */
    	public PageManager(View page, int position) {
			this.page = page;
			this.position = position;
			type = typeArr[position];
		}

		/**
		 * Shows the loading view (child 1) and starts the first load. The footer is added before
		 * setAdapter, which older ListView versions require.
		 */
		public void init(){
			holder = new ViewHolder();
			holder.vf_box = (ViewFlipper)page.findViewById(R.id.vf_box);
			holder.lv_data = (ListView)page.findViewById(R.id.lv_data);
			holder.latv_load_and_tip = (LoadAndTipView)page.findViewById(R.id.latv_load_and_tip);
			holder.latv_load_and_tip.setOnRetryListener(this);
			
			holder.vf_box.setDisplayedChild(1);
			holder.latv_load_and_tip.showLoading();
			
			holder.footerView = new LoadMoreView(NearActivity.this);
	    	holder.footerView.setOnRetryListener(this);
	    	holder.lv_data.addFooterView(holder.footerView);
			
			mListAdapter = new PointInfoAdapter(NearActivity.this, null, true, null, mRequestQueue);
			// Swaps between the list (child 0) and the tip view (child 1) on every data change; an
			// empty adapter shows the data-empty tip.
			mListAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					if (mListAdapter.getCount() > 0) {
						holder.vf_box.setDisplayedChild(0);
					}else {
						holder.vf_box.setDisplayedChild(1);
						holder.latv_load_and_tip.showTip(R.string.msg_data_empty);
					}
				}
			});
			holder.lv_data.setAdapter(mListAdapter);
			holder.lv_data.setOnItemClickListener(this);
			holder.lv_data.setOnScrollListener(this);

			//启动异步获取数据的任务，获取第一页的数据
			getListTask = new GetList();
			getListTask.execute();
		}
		
		public void destroy(){
			// Only a load still running is cancelled, so a cancelled task means an unfinished load.
			if (getListTask != null && getListTask.getStatus() != AsyncTask.Status.FINISHED) {
				getListTask.cancel(true);
			}
		}

		@Override
		public void onRetry() {
			getListTask = new GetList();
			getListTask.execute();
		}
		/*
		 * 处理关于列表滚动状态变化的监听器的响应方法
		 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// With the footer attached, the list's adapter counts it too. For example, 20
				// items plus the footer give a count of 21, so position 20 being visible means the
				// footer is on screen.
				if (view.getLastVisiblePosition() == holder.lv_data.getAdapter().getCount() - 1) {//滚动到最底部
					// The footer's loading flag, set in onPreExecute, stops a second task from
					// starting while one runs.
					if (!holder.footerView.isLoading()) {//不在加载中
						// lastPage can be null after a response without a page. In that case
						// loading is attempted again, from the first page.
						if (lastPage == null || lastPage.hasMore()) {//并且还存在分页
							getListTask = new GetList();//加载下一页数据
							getListTask.execute();
						}
					}
				}
				break;
			default:
				break;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Footer clicks are ignored. There are no header views, so position indexes
			// mListAdapter directly.
			if (view != holder.footerView) {
				PointInfo info = (PointInfo)mListAdapter.getItem(position);
				Intent it = new Intent(NearActivity.this,PointInfoActivity.class);
				it.putExtra("id", info.id);
				it.putExtra("name", info.name);
				it.putExtra("type", info.type);
				startActivity(it);
			}
		}

    	/**
    	 * 按类型获取附近点信息列表的异步任务
    	 */
    	private class GetList extends AsyncTask<Void, Void, PageResult<PointInfo>>{
    		/*
    		 * 方法描述：获取下一页信息前的准备工作
    		 */
    		@Override
    		protected void onPreExecute() {
    			// A response without a page left lastPage null: paging starts again from page 1.
    			if (lastPage == null) {
    				lastPage = new Page<PointInfo>();
    			}
    			// The footer is re-added only for a fresh start from page 0, after a final page or
    			// an empty response removed or dropped it.
    			if (lastPage.pageNumber == 0 && holder.lv_data.getFooterViewsCount() == 0) {
    				holder.lv_data.addFooterView(holder.footerView);
    			}
    			// Marks the footer busy; onScrollStateChanged checks this before starting another
    			// task.
    			holder.footerView.startLoading();
    			super.onPreExecute();
    		}
    		/*
    		 * 方法描述：取消任务后的相关处理
    		 */
    		@Override
    		protected void onCancelled() {
    			// lastPage is non-null here because onPreExecute set it. The footer goes back to
    			// an idle state that matches whether more pages remain.
    			holder.footerView.setLoadingSuccess(lastPage.hasMore()); 
    			super.onCancelled();
    		}
    		/*
    		 * 方法描述：任务执行成功时的处理
    		 */
    		@Override
    		protected void onPostExecute(PageResult<PointInfo> result) {
    			// The footer starts in the failed state; only a successful response with a page
    			// and a list replaces that state.
    			holder.footerView.setLoadingFail();
    			if (result != null && result.resultCode == Result.SUCCESS) {
    				// May become null when the response has no page; the next onPreExecute then
    				// starts paging again from a new Page.
    				lastPage = result.page;
    				//返回结果中的分页模型和列表均不为空
    				if (lastPage != null && lastPage.list != null) {
    					holder.footerView.setLoadingSuccess(lastPage.hasMore());
    					// Page 1 replaces the list rather than appending to it, so a reload does
    					// not duplicate items. An empty page 1 skips the clear.
    					if (lastPage.pageNumber == 1 && lastPage.list.size() > 0) {  
    						mListAdapter.clear();//如果是第一页，则清空数据集
    					}
    					mListAdapter.addAll(lastPage.list);//加入数据集
    					holder.vf_box.setDisplayedChild(0);
    					// After the last page the footer is removed, so scrolling to the end no
    					// longer triggers loads until paging restarts.
    					if (!lastPage.hasMore()) {//没有下一页时去掉页脚
							holder.lv_data.removeFooterView(holder.footerView);
    					}
    				}else {//否则清空数据
    					// notifyDataSetChanged makes the observer show the data-empty tip.
    					mListAdapter.clear();
    					mListAdapter.notifyDataSetChanged();
    				}
    			}else {//任务失败
    				// If items are already shown, only the footer shows the failure; with no
    				// items, the retry tip replaces the list.
    				if (mListAdapter.getCount() == 0) {
						holder.vf_box.setDisplayedChild(1);
						holder.latv_load_and_tip.showRetry();
					}
    			}
    		}
    		/*
    		 * 方法描述：异步获取信息列表，放在后台进行
    		 */
    		@Override
    		protected PageResult<PointInfo> doInBackground(Void... params) {
    			PageResult<PointInfo> result = null;
    			int i = 0;
    			// Waits for the first location fix in 200 ms steps. i++ <= 75 allows 76 sleeps,
    			// about 15.2 s, then it posts MSG_GET_LOCATION_FAIL and returns null, so
    			// onPostExecute shows retry. An interrupt from cancel(true) ends the wait and the
    			// task.
    			while (longitude == null || latitude == null) {
    				if (i++ <= 75) {//最多等待约15秒
            			try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							return result;
						}
    				}else {
    					mHandler.sendEmptyMessage(MSG_GET_LOCATION_FAIL);
    					return result;
    				}
				}
    			// Requests the page after lastPage with its page size. For example, after page 2
    			// it asks for page 3. An AppException leaves result null, which onPostExecute
    			// treats as a failure.
    			try {
    				//lastPage.pageNumber + 1:调用获取下一页数据的接口，当前页加1
    				result = Api.getPointList(lastPage.pageNumber + 1, lastPage.pageSize, type, null, null, longitude, latitude, Constant.DIS);
    			} catch (AppException e) {
    				e.printStackTrace();
    			}
    			return result;
    		}
    	}

		
    }

	/*在类中存在左右滚动箭头*/
	
	/*
	 * 类成员变量列表：滚动控制图片oldX与oldY分别表示上一次平移后ImageView的X轴和Y轴坐标
	 * ，初始值均设置为1
	 */
	private ImageButton ib_to_left;
	private ImageButton ib_to_right;
	/**
	 * Start point of the next translation in translateImage; each call moves it to that call's
	 * target.
	 */
	private int oldX = 1;
	private int oldY = 1;
	private int oldW = 1;
	private int oldH = 1;
	/**
	 * Index of the highlighted label; setCurItem resets this label before it highlights the new
	 * one.
	 */
	int currItem = 0;
	// 通过移动图片的方法实现滚动效果
	private void translateImage(int x, int y, int w, int h) {
		// 定义一个动画集，false表示各动画使用自己的interpolator
		AnimationSet anim_set = new AnimationSet(false);
		/*
		 * 定义一个平移动画 °其中参数1和2分别表示动画开始和结束时ImageView所在X点的坐标 °参数3和4分别表示动画开始和结束时ImageView所在Y点的坐标
		 */
		TranslateAnimation anim_t = new TranslateAnimation(oldX, x, oldY, y);
		// 将平移动画加入到动画集当中
		anim_set.addAnimation(anim_t);

		// 定义一个放大动画定义一个缩放动画 参数解释：
		// °参数1：动画开始时x轴上的伸缩尺寸
		// °参数2：动画结束x轴上的伸缩尺寸
		// °参数3：动画开始时y轴上的伸缩尺寸
		// °参数4：动画结束y轴上的伸缩尺寸
		// °参数5：pivotXType表示动画在x轴上的参照模式为自身大小的相对值
		// °参数6：pivotXValue表示x轴开始会结束位置的参照点，值为伸缩中心点在自身所占区域的横坐标的位置百分比
		// °参数7：pivotYType表示动画在y轴上的参照模式为自身大小的相对值
		// °参数8：pivotYValue表示y轴开始会结束位置的参照点，值为伸缩中心点在自身所占区域的纵坐标的位置百分比
		ScaleAnimation anim_s = new ScaleAnimation(1, 3, 1, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// 将放大动画加入到动画集当中
		anim_set.addAnimation(anim_s);
		// 将动画集中所有动画运行时间设置为1s
		anim_set.setDuration(1000);
		// 动画播放结束后停在动画结束时的状态，而不是恢复到动画执行前
		anim_set.setFillAfter(true);
		// 设置上一次平移动画结束时x轴所在的位置值
		oldX = x;
		// 设置上一次平移动画结束时y轴所在的位置值
		oldY = y;
		

		oldW = w;

		oldH = h;
		
		
	}
	/**
	 * Highlights the label and scrolls so it shows with a 100 px margin. For example, with scrollX
	 * 0, strip width 400, label left 350 and label width 100, l_right is 50, so the scroll target
	 * is 350 + 100 - 400 + 100 = 150. If a label is wider than the strip, the right-edge rule
	 * wins.
	 */
	private void setCurItem(int position) {
		TextView tv = (TextView)ll_container.getChildAt(currItem);
		tv.setTextColor(Color.BLACK);
		tv.setBackgroundColor(Color.TRANSPARENT);
		TextView tv1 = (TextView)ll_container.getChildAt(position);
		tv1.setTextColor(Color.WHITE);
		tv1.setBackgroundResource(R.drawable.near_item_bg);
		currItem = position;
		int left = tv1.getLeft();
		int scrollToX = hsv_type.getScrollX();
		if (left < hsv_type.getScrollX()) {
			scrollToX = left - 100;
		}
		int l_right = left + tv1.getWidth() - (hsv_type.getScrollX() + hsv_type.getWidth());
		if (l_right > 0) {
			scrollToX = left + tv1.getWidth() - hsv_type.getWidth() + 100;
		}
		hsv_type.smoothScrollTo(scrollToX, 0);
		// switchBtn gets the target rather than the current scroll position, because the smooth
		// scroll has not moved yet.
		switchBtn(scrollToX);
	}

	/**
	 * The left arrow shows when the target is above 0. The right arrow shows while the target is
	 * below the content width minus the strip width; for example, 1000 - 400 keeps it visible for
	 * targets under 600.
	 */
	private void switchBtn(int scrollToX) {
		if (scrollToX > 0) {
			ib_to_left.setVisibility(View.VISIBLE);
		}else {
			ib_to_left.setVisibility(View.INVISIBLE);
		}
		if (scrollToX < ll_container.getWidth() - hsv_type.getWidth()) {
			ib_to_right.setVisibility(View.VISIBLE);
		}else {
			ib_to_right.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_to_left:
			// Steps of 300 px; the arrows are set from the target, because the scroll is still in
			// progress.
			hsv_type.smoothScrollTo(hsv_type.getScrollX() - 300, 0);
			switchBtn(hsv_type.getScrollX() - 300);
			break;
		case R.id.ib_to_right:
			hsv_type.smoothScrollTo(hsv_type.getScrollX() + 300, 0);
			switchBtn(hsv_type.getScrollX() + 300);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
				// Returning false for hsv_type lets the scroll view still handle the touch. Each
				// move schedules an arrow refresh about 100 ms later, from another thread through
				// mHandler.
				boolean consumed = true;
		
				switch (v.getId()) {
				case R.id.hsv_type:
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (mThread!=null && !mThread.isInterrupted()) {
							mThread.interrupt();
						}
						
						mThread = new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								mHandler.sendEmptyMessage(MSG_ON_SCROLL);
							}
						});
						mThread.start();
					}
					consumed = false;
					break;
					
				default:
					break;
				}
		return consumed;
	}

    /**
     * 激活定位
     */
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Null after deactivate, so the manager is fetched again on resume.
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
        }
        // 参数依次为定位provider、时间间隔（毫秒）、距离间隔（米）、定位监听者
        mAMapLocationManager.requestLocationUpdates(
                LocationProviderProxy.AMapNetwork, 10000, 10, this);
    }

    /**
     * 停止定位
     */
    public void deactivate() {
        // Removes this listener before destroying the manager; the field is then nulled so
        // activate knows to fetch it again.
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }

	/**
	 * Only the AMapLocation overload below records positions.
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
	public void onLocationChanged(AMapLocation loc) {
        // Once both values are set, GetList's wait loop stops waiting and the request uses this
        // fix. Later fixes overwrite the values for later loads.
        longitude = loc.getLongitude();//获取经度
        latitude = loc.getLatitude();//获取纬度
	}
}
