/*
 * Shows a paged list of points of one type, fetched in the background, that the user can filter by
 * category, order by a sort option and flip to a map with one marker per point. onCreate runs
 * initView and then initData, which shows a cached list and starts the first GetList fetch. Later
 * fetches come from scrolling to the bottom, from retry, or from reloadData after a sort or
 * category change. lastPage, sort, category and the coordinates are shared state read by GetList.
 * The adapter's observer redraws the list, tip or map markers whenever the data changes.
 */
package com.velronor.tour.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.android.volley.toolbox.Volley;
import com.velronor.tour.R;
import com.velronor.tour.bean.Category;
import com.velronor.tour.bean.Page;
import com.velronor.tour.bean.PageResult;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.bean.Result;
import com.velronor.tour.bean.Sort;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.Constant;
import com.velronor.tour.comm.MyImageCache;
import com.velronor.tour.comm.util.AMapUtil;
import com.velronor.tour.comm.util.BizUtil;
import com.velronor.tour.comm.util.FileUtil;
import com.velronor.tour.comm.util.StringUtil;
import com.velronor.tour.http.Api;
import com.velronor.tour.ui.adapter.CategoryAdapter;
import com.velronor.tour.ui.adapter.PointInfoAdapter;
import com.velronor.tour.ui.adapter.SortAdapter;
import com.velronor.tour.ui.widget.ExViewFlipper;
import com.velronor.tour.ui.widget.ExViewFlipper.OnIterceptTouchEvent;
import com.velronor.tour.ui.widget.LoadAndTipView;
import com.velronor.tour.ui.widget.LoadMoreView;
import com.velronor.tour.ui.widget.OnRetryListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Two small state machines drive the screen: openState tracks which dropdown grid is open, and
 * showType tracks whether the flipper shows the list or the map.
 */
@SuppressLint("Recycle")
public class PointListActivity extends BaseFragmentActivity implements OnClickListener, OnScrollListener, OnTouchListener, OnItemClickListener
	, OnRetryListener, OnMarkerClickListener, OnInfoWindowClickListener,
		InfoWindowAdapter, AMapLocationListener, LocationSource, OnMapClickListener {
	/**
	 * Key of the int extra holding the point type; initView reads the same key "type" as a
	 * literal.
	 */
	public static final String EXTRA_TYPE = "type";
	
	/**
	 * Child 0 is the loading/tip view, child 1 the list and child 2 the map, as chosen by
	 * setDisplayedChild calls throughout the class.
	 */
	private ExViewFlipper vs_box;//加载/列表/地图切换容器
	private Button btn_list_sort;//排序
	private Button btn_list_category;//分类
	private LoadAndTipView latv_load_and_tip;
	
	private GridView gv_list_category;//类型列表
	private GridView gv_list_sort;//排序列表
	
	private ListView lv_data;
	
	private CategoryAdapter cAdapter;
	private SortAdapter sAdapter;
	private PointInfoAdapter mListAdapter;
	private LoadMoreView footerView;
	
	//加载图像缓存
	private RequestQueue mRequestQueue;
	
	/**地图*/
	private AMap aMap;
	private Button btn_right;
	/**
	 * Values of showType; switchListOrMap toggles between them and the adapter observer branches
	 * on them.
	 */
	private static final int SHOW_TYPE_LIST = 11;
	private static final int SHOW_TYPE_MAP = 12;
	
	/** 列表打开状态(没有列表被打开) */
	private static final int OPEN_STATE_NONE = 1;
	/** 列表打开状态(排序列表打开)*/
	private static final int OPEN_STATE_SORT = 2;
	/** 列表打开状态(类型列表打开)*/
	private static final int OPEN_STATE_CATEGORY = 3;
	/**点类型*/
	private int type;
	/**列表打开状态*/
	private int openState = OPEN_STATE_NONE;
	/**当前显示方式(列表或地图)*/
	private int showType = SHOW_TYPE_LIST;
	
	/** 首次激活定位时不请求定位 */
	private boolean isFirstIn = true;
	/**
	 * Markers currently on the map; the observer removes and rebuilds them on each data change,
	 * and onMapClick hides their info windows.
	 */
	private List<Marker> displayMarker = new ArrayList<>();
	/**当前排序，null-默认,0-距离最近*/
	private String sort = null;
	/**
	 * Written on the main thread by onLocationChanged and polled by GetList on its worker thread,
	 * hence volatile; both stay null until the first location fix.
	 */
	private volatile Double longitude;
	private volatile Double latitude;
	/**
	 * Created lazily either by activate or by choosing distance sort; deactivate destroys it and
	 * sets it back to null so the next user creates a fresh one.
	 */
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Set only in activate, after the first activation; onLocationChanged forwards fixes to it and
	 * then stops updates.
	 */
	private OnLocationChangedListener mListener;
	/** 当前选择的分类 */
	private String category = null;
	/**分页获取数据的任务*/
	private GetList getListTask = null;
	/**上一次访问的页记录*/
	private Page<PointInfo> lastPage = new Page<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData fills mListAdapter and starts a task
		// that uses lv_data and footerView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_list);
		initView();
		initData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops location updates and destroys the location manager; mRequestQueue is created on
		// both paths of initView, so it is non-null here.
		deactivate();
		mRequestQueue.stop();
	}
	
	/** 初始化数据*/
	private void initData() {
		// A list saved by onPostExecute under the same "point_list_" + type key is shown at once,
		// while the first page loads; a fresh page 1 later replaces it.
		List<PointInfo> cacheList = (List<PointInfo>) FileUtil.readObj(this, "point_list_" + type);
		if(cacheList != null) {
			mListAdapter.addAll(cacheList);
		}
		// The request is built from the empty lastPage, so it asks for the page after
		// lastPage.pageNumber with the default page size.
		getListTask = new GetList();
		getListTask.execute();
	}
	
	/** 初始化视图*/
	private void initView() {
		// type is used as an index into the title string array and picks the background pair, so
		// it must be within the range of R.array.category_name.
		type = getIntent().getIntExtra("type", BizUtil.TYPE_SCENIC);
		//设置背景
		int[] resArr = BizUtil.getBgAndTitlebarBg(type);
		View activity_layout = findViewById(R.id.activity_layout); 
		View title_bar = findViewById(R.id.title_bar);
		// resArr[0] is the screen background and resArr[1] the title bar background for this type.
		activity_layout.setBackgroundResource(resArr[0]);
		title_bar.setBackgroundResource(resArr[1]);
		
		//顶部导航
		findViewById(R.id.btn_left).setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
		btn_right.setText(R.string.location);
		String[] titles = getResources().getStringArray(R.array.category_name);
		((TextView)findViewById(R.id.tv_title)).setText(titles[type]);
		//中间切换按钮
		btn_list_category = (Button) findViewById(R.id.btn_list_category);
		btn_list_category.setOnClickListener(this);
		btn_list_sort = (Button) findViewById(R.id.btn_list_sort);
		btn_list_sort.setOnClickListener(this);
		// The dropdown grids and their adapters are only assigned on this branch; for news the
		// filter box is hidden, so their buttons cannot be pressed.
		if(type != BizUtil.TYPE_NEWS) {
			//选择类型
			gv_list_category = (GridView) findViewById(R.id.gv_list_category);
			//分类列表
			List<Category> categoryList = new ArrayList<>();
			// The "all" entry is placed first; its id is not assigned here, and onItemClick
			// compares it with category, which starts as null.
			Category defaultCategory = new Category();
			defaultCategory.name = getResources().getString(R.string.all_category);
			categoryList.add(0, defaultCategory);
			//将提前缓存的分类添加到分类列表中
			if(BizUtil.rootCategory != null) {
				// Cached root categories are keyed by the type as a string; the children are
				// appended in the iteration order of their map.
				Category typeCategory = BizUtil.rootCategory.get(String.valueOf(type));
				if(typeCategory != null) {
					Set<Entry<String, Category>> set = typeCategory.child.entrySet();
					for(Entry<String, Category> entry : set) {
						categoryList.add(entry.getValue());
					}
				}
			}
			//初始化加载图像缓存
			mRequestQueue = Volley.newRequestQueue(PointListActivity.this);
			ImageCache imageCache = new MyImageCache(getCacheDir());
			ImageLoader mImageLoader = new ImageLoader(mRequestQueue, imageCache);
			cAdapter = new CategoryAdapter(this, categoryList, mImageLoader);
			gv_list_category.setAdapter(cAdapter);
			
			btn_list_category.setText(categoryList.get(0).name);
			gv_list_category.setOnItemClickListener(this);
			
			gv_list_sort = (GridView) findViewById(R.id.gv_list_sort);
			//分类排序列表列表
			List<Sort> sortList = new ArrayList<>();
			String[] sortIds = getResources().getStringArray(R.array.sort_id);
			// Setting the first id to null makes the first sort entry match the initial sort value
			// of null, so the default entry is selected at start.
			sortIds[0] = null;
			String[] sortNames = getResources().getStringArray(R.array.sort_name);
			TypedArray menu_icon = getResources().obtainTypedArray(R.array.sort_icon);
			// The names and icon arrays are indexed with the same i as the ids, so they must be at
			// least as long as sortIds. Price sorts are kept only for the hotel type.
			for(int i = 0; i < sortIds.length; i++) {
				//排序方式2和3只对类型3开放
				if ((!Sort.SORT_BY_PRICE_H_TO_L.equals(sortIds[i]) && !Sort.SORT_BY_PRICE_L_TO_H.equals(sortIds[i])) || (type == BizUtil.TYPE_HOTEL)) {
					Sort sort = new Sort();
					sort.id = sortIds[i];
					sort.sortName = sortNames[i];
					// Falls back to R.drawable.icon when the icon array has no resource at index
					// i.
					sort.iconResId = menu_icon.getResourceId(i, R.drawable.icon);
					sortList.add(sort);
				}
			}
			
			sAdapter = new SortAdapter(this, sortList);
			gv_list_sort.setAdapter(sAdapter);
			
			// The label comes from the first kept entry, which is always the default because entry
			// 0 is not a price sort.
			btn_list_sort.setText(sortList.get(0).sortName);
			
			gv_list_sort.setOnItemClickListener(this);
		} else {
			findViewById(R.id.ll_type_box).setVisibility(View.GONE);
			findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		}
		
		//load and tip
		vs_box = (ExViewFlipper) findViewById(R.id.vs_box);
		// onTouch closes an open dropdown on ACTION_DOWN; the interceptor below returns true while
		// a list is open, so touches reach the flipper instead of the list or map beneath.
		vs_box.setOnTouchListener(this);
		latv_load_and_tip = (LoadAndTipView) findViewById(R.id.latv_load_and_tip);
		latv_load_and_tip.showLoading();
		latv_load_and_tip.setOnRetryListener(this);
		// The loading view stays up until the adapter observer switches to the list or shows the
		// empty tip.
		vs_box.setDisplayedChild(0);//显示加载页面
		vs_box.setOnIterceptTouchEvent(new OnIterceptTouchEvent() {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev) {
				//有列表打开时拦截所有事件
				return OPEN_STATE_NONE != openState;
			}
		});
		
		//初始化加载图像缓存（类型9以外上面已创建）
		if(mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(PointListActivity.this);
		}
				
		lv_data = (ListView) findViewById(R.id.lv_data);
		// The footer is added before setAdapter; on older platform versions ListView accepts
		// footers only before an adapter is set. GetList later removes and re-adds it.
		footerView = new LoadMoreView(PointListActivity.this);
		footerView.setOnRetryListener(this);
		lv_data.addFooterView(footerView);
		
		mListAdapter = new PointInfoAdapter(this, null, true, null, mRequestQueue);
		// Runs on every data change, including addAll, clear and the explicit notify in
		// switchListOrMap. In map mode it rebuilds all markers; in list mode it picks between the
		// list and the empty tip.
		mListAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				if(showType == SHOW_TYPE_MAP) {
					//清空之前地图上的标记
					for(Marker marker : displayMarker) {
						marker.remove();
					}
					displayMarker.clear();
					//给新数据添加标注
					List<PointInfo> points = mListAdapter.getData();
					if(points != null && points.size() > 0) {
						PointInfo point;
						for(int i = 0; i < points.size(); i++) {
							point = points.get(i);
							// Points without geo get no marker. The camera is centred at zoom 12
							// only when item 0 has geo; if item 0 lacks geo and item 1 has it, the
							// camera does not move.
							if(point.geo != null) {
								LatLng ll = new LatLng(point.geo.latitude, point.geo.longitude);
								//地图中心点为第一个门店
								if(i == 0) {
									CameraPosition cp = new CameraPosition.Builder().target(ll)
											.zoom(12).build();
									CameraUpdate update = CameraUpdateFactory.newCameraPosition(cp);
									aMap.moveCamera(update);
								}
								MarkerOptions markerOptions = new MarkerOptions();
								markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_markicon));
								markerOptions.position(ll);
								markerOptions.title(point.name);
								markerOptions.snippet(point.address);
								Marker marker = aMap.addMarker(markerOptions);
								// The point is attached so that onInfoWindowClick can open its
								// detail page.
								marker.setObject(point);
								displayMarker.add(marker);
							}
						}
					}
				} else {
					//显示ListView
					if(mListAdapter.getCount() > 0) {
						vs_box.setDisplayedChild(1);
					} else {
						vs_box.setDisplayedChild(0);
						latv_load_and_tip.showTip(R.string.msg_data_empty);
					}
				}
			}
		});
		lv_data.setAdapter(mListAdapter);
		lv_data.setOnItemClickListener(this);
		lv_data.setOnScrollListener(this);
		
		// The map fragment supplies the map; listeners and the location source are attached only
		// when AMapUtil.checkReady accepts it.
		aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		if(AMapUtil.checkReady(this, aMap)) {
			setUpMap();
		}
		// These two inflated views are reused for every marker's info window, and render rewrites
		// their text each time.
		mWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);		
		mContents = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
	}
	
	/** 地图相关设置 */
	private void setUpMap() {
		aMap.getUiSettings().setZoomControlsEnabled(true);//设置缩放按钮
		aMap.getUiSettings().setMyLocationButtonEnabled(true);//设置定位按钮
		aMap.getUiSettings().setCompassEnabled(true);//显示指南针
		aMap.getUiSettings().setScaleControlsEnabled(true);//显示比例尺
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		// With the activity as location source, enabling my-location makes the map call activate
		// and deactivate here.
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
        aMap.setOnMapClickListener(this);
	}

	/**
     * 打开排序列表框
     */
    private void openSortList() {
		//显示排序列表加载动画
    	gv_list_category.setVisibility(View.GONE);
    	gv_list_sort.setVisibility(View.VISIBLE);
		// Slides the grid down from one grid height above its final position over 300 ms; the
		// category grid is hidden at once, without animation.
		Animation anim_move_down = new TranslateAnimation(0, 0, -gv_list_sort.getHeight(), 0);
		anim_move_down.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
		anim_move_down.setDuration(300);
		gv_list_sort.startAnimation(anim_move_down);
		
		//标记排序列表打开状态
		openState = OPEN_STATE_SORT;
		//设置标签的背景
		btn_list_sort.setBackgroundResource(R.drawable.layer_sort_open_bg);
		btn_list_category.setBackgroundResource(R.drawable.type_close);
		
		// Reports the tap to the analytics service, labelled with the current point type.
		HashMap<String, String> params = new HashMap<>();
		params.put("label", BizUtil.getUmengMobLabelByType(type));
		MobclickAgent.onEvent(this, "sort_click_id", params);
    }
    
    /**
     * 关闭所有列表框
     */
    private void closeList() {
    	// The view to animate is picked from openState before it is reset; with no list open, only
    	// the button backgrounds are reset.
    	final View animView;
        switch (openState) {
	    	case OPEN_STATE_CATEGORY:
	    		animView = gv_list_category;
	    		break;
	    	case OPEN_STATE_SORT:
	    		animView = gv_list_sort;
	    		break;
	    	default:
	    		animView = null;
	    		break;
		}
        if(animView != null) {
			//将可视对象提升到新的final对象
			final View view = animView;
			//显示列表关闭动画
			Animation anim_close = new TranslateAnimation(0, 0, 0, -animView.getHeight());
			anim_close.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			anim_close.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
			anim_close.setDuration(300);
			animView.startAnimation(anim_close);

        }
		
		//标记未打开
    	openState = OPEN_STATE_NONE;
    	//设置标签的背景
    	btn_list_sort.setBackgroundResource(R.drawable.sort_close);
    	btn_list_category.setBackgroundResource(R.drawable.type_close);
    }
    
    /**
     * 打开类型列表框
     */
    private void openCategoryList() {
    	//显示类型列表加载动画
    	gv_list_category.setVisibility(View.VISIBLE);
    	gv_list_sort.setVisibility(View.GONE);
		// Same slide-down as openSortList, applied to the category grid while the sort grid is
		// hidden at once.
		Animation anim_move_down = new TranslateAnimation(0, 0, -gv_list_category.getHeight(), 0);
		anim_move_down.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
		anim_move_down.setDuration(300);
		gv_list_category.startAnimation(anim_move_down);
		
		//标记类型列表打开状态
		openState = OPEN_STATE_CATEGORY;
		//设置标签的背景
		btn_list_sort.setBackgroundResource(R.drawable.sort_close);
		btn_list_category.setBackgroundResource(R.drawable.layer_type_open_bg);
		
		HashMap<String, String> params = new HashMap<>();
		params.put("label", BizUtil.getUmengMobLabelByType(type));
		MobclickAgent.onEvent(this, "type_button_click_id", params);
    }
    
    /**
     * 列表与地图切换
     */
    private void switchListOrMap() {
    	// The right button is labelled with the mode it will switch to: "list" while the map is
    	// shown, "location" while the list is shown.
    	if(showType == SHOW_TYPE_LIST) {
    		//更改标题
        	btn_right.setText(R.string.list);
        	//切换画面
        	vs_box.setDisplayedChild(2);
        	//更改状态
        	showType = SHOW_TYPE_MAP;
        	
        	HashMap<String, String> params = new HashMap<>();
			params.put("label", BizUtil.getUmengMobLabelByType(type));
			MobclickAgent.onEvent(this, "map_button_click_id", params);
    	} else {
    		//更改标题
        	btn_right.setText(R.string.location);
        	//切换画面
        	vs_box.setDisplayedChild(1);
        	//更改状态
        	showType = SHOW_TYPE_LIST;
    	}
    	// Forces the adapter observer to run, so entering map mode draws markers for the current
    	// data and entering list mode refreshes the list or tip.
    	mListAdapter.notifyDataSetChanged();
    }

	@Override
	public void onClick(View v) {
		// Pressing the button of the open list closes it. Pressing the other button opens its list
		// directly, because each open method hides the other grid.
		switch (v.getId()) {
			case R.id.btn_list_sort:
                switch (openState) {
	                case OPEN_STATE_NONE://没有列表打开时，打开排序列表
	                	openSortList();
	                	break;
		    		case OPEN_STATE_CATEGORY://类型列表打开时，关闭列表，并打开排序列表
		    			openSortList();
		    			break;
		    		case OPEN_STATE_SORT://排序列表打开时，关闭排序列表
		    			closeList();
		    			break;
	            }
				break;
			case R.id.btn_list_category:
				switch (openState) {
					case OPEN_STATE_NONE://没有列表打开时，打开类型列表
						openCategoryList();
						break;
					case OPEN_STATE_CATEGORY://类型列表打开时，关闭类型列表
						closeList();
						break;
					case OPEN_STATE_SORT://排序列表打开时，关闭排序列表，并打开类型列表
						openCategoryList();
						break;
				}
				break;
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right:
				// The map or list toggle is ignored while the adapter holds no points.
				if(mListAdapter.getCount() != 0) {
					switchListOrMap();
				}
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
	
	

	/**
	 * Paging is driven only here, when scrolling stops; onScroll does nothing.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				//滚动停止且在页面底部且没有在加载时，获取分页数据
				if(view.getLastVisiblePosition() == lv_data.getAdapter().getCount() - 1 
						&& !footerView.isLoading()
						//上一页为null或者lastPage.hasMore()才执行访问网络
						&& (lastPage == null || lastPage.hasMore())) {
					getListTask = new GetList();
					getListTask.execute();
				}
				break;
		}
	}

	/**
	 * 事件触发顺序为：
	 * onInterceptTouchEvent->onTouch->onTouchEvent
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only an ACTION_DOWN on the flipper while a dropdown is open is consumed, after closing
		// the list; every other event is left to the views.
		switch (v.getId()) {
			case R.id.vs_box://点击其他地方关闭列表	
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						switch (openState) {
							case OPEN_STATE_CATEGORY:
								closeList();
								return true;
							case OPEN_STATE_SORT:
								closeList();
								return true;
			            }
						break;
					default:
						break;
				}
				break;
            default:
                break;
		}
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.lv_data:
				// Footer taps are ignored; no header views are added, so position indexes
				// mListAdapter directly.
				if(view != footerView) {//不是footerView
					PointInfo info = (PointInfo) mListAdapter.getItem(position);
					//显示次页面
					Intent it = new Intent(this, PointInfoActivity.class);
		            it.putExtra("id", info.id);
		    		it.putExtra("name", info.name);
		    		it.putExtra("type", info.type);
					startActivity(it);
					
					HashMap<String, String> params = new HashMap<>();
					params.put("label", BizUtil.getUmengMobLabelByType(type));
					MobclickAgent.onEvent(this, "travel_detail_list_click_id", params);
				}
				break;
			case R.id.gv_list_sort://排序列表点击处理
				Sort s = (Sort) sAdapter.getItem(position);
				btn_list_sort.setText(s.sortName);
				// The first test catches a change where either side is null; the second compares
				// non-null ids by value. For example, going from null to "0" is a change, while
				// null to null is not.
				if(s.id != sort
						|| (s.id != null && !s.id.equals(sort))) {
					//每次选择"距离最近"都重新获取地理位置
					if(Sort.SORT_BY_DISTANCE.equals(s.id) && mAMapLocationManager == null) {
						mAMapLocationManager = LocationManagerProxy.getInstance(this);
						// 第一个参数是定位provider，第二个参数时间最短是5000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
						mAMapLocationManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 5000, 10, this);
					}
					//每次选择其它都重新获取数据
					sort = s.id;
					reloadData();
				}
				// The dropdown closes after every pick, even when the selection did not change.
				closeList();
				break;
			case R.id.gv_list_category://分类列表点击处理
				Category c = (Category) cAdapter.getItem(position);
				btn_list_category.setText(c.name);
				String newCategory = c.id;
				// StringUtil.isEquals compares the ids, so picking the same category again does
				// not reload.
				if(!StringUtil.isEquals(newCategory, category)) {
					category = newCategory;
					reloadData();
				}
				closeList();
				break;
		}
	}
	
	/**重新加载数据*/
	private void reloadData() {
		// Clears the old results and resets lastPage so the next request starts over. A running
		// task is cancelled, so its onCancelled runs instead of onPostExecute, and its result
		// never mixes into the new list.
		mListAdapter.clear();
		lv_data.scrollBy(0, 0);
		latv_load_and_tip.showLoading();
		lastPage = new Page<>();
		if(getListTask != null) {
			getListTask.cancel(true);
		}
		getListTask = new GetList();
		getListTask.execute();
	}
	
	@Override
	public void onRetry() {
		getListTask = new GetList();
		getListTask.execute();
	}
	
	/** 消息定义-获取地理位置失败*/
	private static final int MSG_GET_LOCATION_FAIL = 101;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch(msg.what) {
				case MSG_GET_LOCATION_FAIL:
					break;
			}
		}
	};

	/** 获取分页数据 */
	private class GetList extends AsyncTask<Void, Void, PageResult<PointInfo>> {
		@Override
		protected void onPreExecute() {
			// A response without a page left lastPage null: paging starts again from page 1.
			if(lastPage == null) {
				lastPage = new Page<>();
			}
			// Re-adds the footer when paging starts over, because onPostExecute removes it after
			// the last page.
			if(lastPage.pageNumber == 0 && lv_data.getFooterViewsCount() == 0) {
				lv_data.addFooterView(footerView);
			}
			footerView.startLoading();
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			// Runs on the main thread after reloadData has already replaced lastPage, so the
			// footer reflects the fresh empty page.
			footerView.setLoadingSuccess(lastPage.hasMore());
			super.onCancelled();
		}
		
		@Override
		protected PageResult<PointInfo> doInBackground(Void... params) {
			//获取门店列表
			PageResult<PointInfo> result = null;
			//是否按距离排序
			boolean isSortByDistance = false;
			// Waits for a fix by polling every 200 ms; i is tested before it is incremented, so 76
			// sleeps pass (about 15.2 s) before a null return, which onPostExecute treats as a
			// failure.
			if (Sort.SORT_BY_DISTANCE.equals(sort)) {
				isSortByDistance = true;
				//获取地址信息
				int i = 0;
			    while(longitude == null || latitude == null) {
			    	if(i++ > 75) {//超过15秒
			    		mHandler.sendEmptyMessage(MSG_GET_LOCATION_FAIL);
			    		return null;
			    	}
			    	try {
						Thread.sleep(200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
			    }
			}
		    //访问数据
			try {
				// Requests the page after lastPage.pageNumber with its pageSize; coordinates and
				// the Constant.DIS distance are sent only for distance sort.
				result = Api.getPointList(lastPage.pageNumber + 1, lastPage.pageSize
						, type, sort, category, isSortByDistance ? longitude : null, isSortByDistance ? latitude : null,
						isSortByDistance ? Constant.DIS : null);
			} catch (AppException e) {
				// On AppException the result stays null and takes the failure branch in
				// onPostExecute.
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(PageResult<PointInfo> result) {
			// The footer is first set to failed, and only the success branch overwrites that, so
			// any failure leaves it offering a retry.
			footerView.setLoadingFail();
			if(result != null && result.resultCode == Result.SUCCESS) {
				// The server's page replaces lastPage and may be null; onPreExecute then starts
				// over from a new Page.
				lastPage = result.page;
				footerView.setLoadingSuccess(lastPage != null? lastPage.hasMore() : false);
				// Page 1 clears the adapter, dropping the cached list from initData. It is cached
				// again only for the default sort and no category, the same case initData shows.
				if(lastPage != null && lastPage.pageNumber == 1) {
					mListAdapter.clear();
					//记录推荐页面文件缓存
					if(lastPage.list != null && lastPage.list.size() > 0 
							&& Sort.SORT_BY_DEFAULT==sort && category==null) {
						FileUtil.writeObj(PointListActivity.this, "point_list_" + type, lastPage.list);
					}
				}
				if(lastPage != null && lastPage.list != null) {
					mListAdapter.addAll(lastPage.list);
				}
				
				// With no more pages the footer is removed, so scrolling to the end no longer
				// matches the fetch condition.
				if(lastPage == null || !lastPage.hasMore()) {
					lv_data.removeFooterView(footerView);
				}
			} else {
				// A failure with an empty list shows the full-screen retry; with items present,
				// only the failed footer offers a retry.
				if(mListAdapter.getCount() == 0) {
					latv_load_and_tip.showRetry();
				}
			}
			
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default marker handling in place, including showing the
		// info window.
		return false;
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		// The object was attached when the marker was built in the adapter observer, so it is
		// always a PointInfo.
		PointInfo info = (PointInfo) marker.getObject();
		//显示次页面
		Intent it = new Intent(this, PointInfoActivity.class);
        it.putExtra("id", info.id);
		it.putExtra("name", info.name);
		it.putExtra("type", info.type);
		startActivity(it);
	}
	
	private View mWindow;
	private View mContents;
	@Override
	public View getInfoContents(Marker marker) {
		render(marker, mContents);
		return mContents;
	}
	
	@Override
	public View getInfoWindow(Marker marker) {
		render(marker, mWindow);
		return mWindow;
	}
	
	/**
	 * The given view must contain TextViews with ids title and snippet.
	 */
	public void render(Marker marker, View view) {
		String title = marker.getTitle();
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		titleUi.setText(title);

		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		snippetUi.setText(snippet);
	}
	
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
	public void onLocationChanged(AMapLocation location) {
		if (mListener != null) {
			mListener.onLocationChanged(location);
			deactivate();
		}
		longitude = location.getLongitude();
		latitude = location.getLatitude();
	}

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map hides every info window among the current markers.
        for (Marker marker : displayMarker) {
            marker.hideInfoWindow();
        }
    }
	
	@Override
	public void activate(OnLocationChangedListener listener) {
		// The first activation is skipped, so opening the map does not start locating; later
		// activations register the listener and request updates every 5000 ms or 10 m.
		if(isFirstIn) {
			isFirstIn = false;
		} else {
			mListener = listener;
			if (mAMapLocationManager == null) {
				mAMapLocationManager = LocationManagerProxy.getInstance(this);
			}
			// 第一个参数是定位provider，第二个参数时间最短是5000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			mAMapLocationManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, 5000, 10, this);
		}
	}
	
	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clears the listener, then stops and destroys the manager; it is called from onDestroy
		// and after the map's first fix.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}
}
