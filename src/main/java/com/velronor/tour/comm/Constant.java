/*
 * Shared constants: cache folder and file names, names for a downloaded update, numeric codes for
 * OS, login, share and favorite states, and string ids for usage-tracking events. The numeric
 * groups overlap in value, so a number only has meaning together with its group. The event ids
 * after the tracking banner are plain lower-case strings.
 */
package com.velronor.tour.comm;

/**
 * 常量类
 * 
 */
public class Constant {

	public static final float DIS = 1.5f;

	/**
	 * Subfolder name for cached data. It differs from CACHE_IMAGE_DIR, so data and image caches
	 * resolve to different folders.
	 */
	public static final String CACHE_DATA_DIR = "data";

	public static final String CACHE_IMAGE_DIR = "image";

	/**
	 * File name for a downloaded update; the .apk ending is Android's install package format.
	 */
	public static final String UPDATE_FILE_NAME = "travel.apk";
	/**
	 * Begins and ends with a slash, so it can sit between a base path and UPDATE_FILE_NAME: base +
	 * "/travel/" + "travel.apk" gives base/travel/travel.apk.
	 */
	public static final String DOWNLOAD_DIR = "/travel/";
	/**
	 * Cache file names, one per kind of list. All the values are different, so each kind gets its
	 * own file name.
	 */
	public static final String CACHE_FILE_CATEGORIE_LIST = "categorie_list";
	public static final String CACHE_FILE_POINT_LIST = "point_list";
	public static final String CACHE_FILE_NEAR_LIST = "near_list";
	public static final String CACHE_FILE_NEWS_LIST = "news_list";
	public static final String CACHE_FILE_STRATEGY_LIST = "strategy_list";
	public static final String CACHE_FILE_LINE_LIST = "line_list";
	public static final String CACHE_FILE_GREATE_LIST = "greate_list";
	/**
	 * Also a cache file name, even though its constant name lacks the FILE_ part used by the names
	 * above.
	 */
	public static final String CACHE_TRAFFIC_TOOLS = "traffic_tools";

	/**
	 * Text form of the OS; OS_TYPE_ANDROID is the numeric code for the same OS.
	 */
	public static final String OS_TYPE = "android";
	public static final int OS_TYPE_ANDROID = 1;
	/**
	 * Login type codes are 0, 1 and 2. User.loginType starts at -1, outside this range, so it
	 * marks a user whose login type is not yet set.
	 */
	public static final int LOGIN_TYPE_PLATFORM = 0;
	public static final int LOGIN_TYPE_TENCENT = 1;
	public static final int LOGIN_TYPE_SINA = 2;
	/**
	 * Share type codes start at 1, not 0, and reverse the order used for login. Here 1 is the Sina
	 * channel, while in the LOGIN_TYPE group 1 is Tencent, so share and login codes must not be
	 * mixed.
	 */
	public static final int SHARE_TYPE_SINA = 1;
	public static final int SHARE_TYPE_TENCENT = 2;
	public static final int SHARE_TYPE_WEIXIN = 3;
	public static final int SHARE_TYPE_WEIXIN_PENGYOUQUAN = 4;
	/**
	 * Favorite flag values. They match PointDetailResult.PointData.stored, where 1 means saved and
	 * 0 means not saved.
	 */
	public static final int STORED_NO = 0; // 没收藏
	public static final int STORED_YES = 1; // 已收藏

	/**
	 * This is the string "1", while LOGIN_TYPE_PLATFORM is the int 0; the two are different values
	 * despite their similar names.
	 */
	public static final String PLATFORM_TYPE = "1";
	
	// ******************* 统计埋点的 id **********************

	/** 首页-我要报名的点击按钮 */
	public static final String UE_REGISTER_ID = "register_id";
	/** 绑定微博的点击按钮 */
	public static final String UE_BINDING_WEIBO_ID = "binding_weibo_id";
	/** 首页-右边的点击按钮 */
	public static final String UE_TOP_CLICK_ID = "top_click_id";
	/** 首页-单项的点击按钮 */
	public static final String UE_HOME_CLICK_ID = "home_click_id";
	/** 景点列表头部Tab点击按钮 */
	public static final String UE_ATTRACTIONS_CLICK_ID = "attractions_click_id";
	/** 景点列表:点击‘娱乐活动’按钮 */
	public static final String UE_ENTERTAINMENT_CLICK_ID = "entertainment_click_id";
	/** 景点列表:点击‘文化周边’按钮 */
	public static final String UE_CULTURE_SURROUNDING = "culture_surrounding";
	/** 景点列表:点击‘节日庆典’按钮 */
	public static final String UE_FESTIVITE = "festivite";
	/** 点击景点地点列表的视图 */
	public static final String UE_DETAIL_INTRODUCE_LIST_ID = "detail_introduce_list_id";
	/** 景点详情页面点击分享按钮 */
	public static final String UE_DETAIL_SHARE_BUTTON_CLICK_ID = "detail_share_button_click_id";
	/** 官方网站 */
	public static final String UE_OFFICIAL_SITE = "official_site";
	/**
	 * Like its neighbours, the value is the constant name in lower case without the UE_ prefix.
	 */
	public static final String UE_MEET_HAIZHU = "meet_haizhu";
	/** 免签 */
	public static final String UE_VISA_FREE = "visa_free";
	/** 景点列表头部分享的唯一标识 */
	public static final String UE_LABEL_SINA_WEIBO = "sina_weibo";
	/** 景点列表头部分享的唯一标识 */
	public static final String UE_LABEL_TX_WEIBO = "tx_weibo";
	/** 景点列表头部分享的唯一标识 */
	public static final String UE_LABEL_WX_FRIENDS = "wx_friends";
	/** 景点列表头部分享的唯一标识 */
	public static final String UE_LABEL_WX_FRIEND = "wx_friend";
	/** 景点列表头部旅游攻略点击事件的唯一标识 */
	public static final String UE_LABEL_TRAVEL_NOTES = "travel_notes";
	/** 景点列表头部景点风情点击事件的唯一标识 */
	public static final String UE_LABEL_VIEW_SPOT = "view_spot";
	/** 景点列表头部最新资讯点击事件的唯一标识 */
	public static final String UE_LABEL_LATEST_NEWS = "latest_news";
	/** 景点列表头部线路推荐点击事件的唯一标识 */
	public static final String UE_LABEL_ROUTE = "route";
	/** 收藏 */
	public static final String UE_FAVOUR_CLICK_ID = "favour_click_id";
	/** 排序按钮 */
	public static final String UE_SORT_CLICK_ID = "sort_click_id";
	/** 点击地图切换 唯一标识 */
	public static final String UE_MAP_BUTTON_CLICK_ID = "map_button_click_id";
	/** 分享 */
	public static final String UE_SHARE_BUTTON_CLICK_ID = "share_button_click_id";
	/** 景点列表头部美食美味点击事件的唯一标识 */
	public static final String UE_LABEL_DELICACY = "delicacy";
	/** 景点列表头部购物血拼点击事件的唯一标识 */
	public static final String UE_LABEL_SHOPING = "shoping";
	/** 景点列表头部娱乐活动点击事件的唯一标识 */
	public static final String UE_LABEL_ENTERTAINMENT = "entertainment";
	/** 景点列表头部酒店住宿点击事件的唯一标识 */
	public static final String UE_LABEL_HOTEL = "hotel";
	/** 景点列表头部租车包车点击事件的唯一标识 */
	public static final String UE_LABEL_CAR_RENTAL = "car_rental";
	/**
	 * Label id for the all option, next to the category labels above. The UE_LABEL_ prefix is
	 * dropped, so the value is just "all".
	 */
	public static final String UE_LABEL_ALL = "all";
	/** 设置页面点击列表的视图 */
	public static final String UE_SETTING_LIST_CLICK_ID = "setting_list_click_id";
	/** 首页景点详情列表点击视图ID */
	public static final String UE_TRAVEL_DETAIL_LIST_CLICK_ID = "travel_detail_list_click_id";
	/** 搜索按钮的点击 */
	public static final String UE_TYPE_BUTTON_CLICK_ID = "type_button_click_id";
	/** 必去的按钮点击 */
	public static final String UE_NEARBY_TOP_BUTTON_CLICK_ID = "nearby_top_button_click_id";
	/** 详情页地图按钮点击 */
	public static final String UE_DETAIL_MAP_BUTTON_ID = "detail_map_button_id";
	/** 攻略的按钮点击 */
	public static final String UE_TRAVEL_NOTES_CLICK_ID = "travel_notes_click_id";
	/** 轮播图点击事件 */
	public static final String UE_SLIDE_ID = "slide_id";
	/** 线路的按钮点击 */
	public static final String UE_ROUTE_CLICK_ID = "route_click_id";
	/** 提示的按钮点击 */
	public static final String UE_TIPS_CLICK_ID = "tips_click_id";
	/** 首页景点详情图片点击 */
	public static final String UE_DETAIL_PICTURE_CLICK_ID = "detail_picture_click_id";
	/** 最新资讯按钮点击 */
	public static final String UE_LATEST_NEWS_CLICK_ID = "latest_news_click_id";
	/** 分享弹出对话框的点击 */
	public static final String UE_SHARE_WEIBO_ID = "share_weibo_id";
	/** 提示的列表点击 */
	public static final String UE_TIPS_BUTTON_CLICK_ID = "tips_button_click_id";
	/** 提示的交通工具列表点击 */
	public static final String UE_TIPS_TRAFFIC_TOOLS_LIST_CLICK_ID = "tips_traffic_tools_list_click_id";
	/** 周边的按钮点击 */
	public static final String UE_NEARBY_CLICK_ID = "nearby_click_id";
	/** 点击购物按钮 */
	public static final String UE_SHOPPING_CLICK_ID = "shopping_click_id";
	/** 点击餐饮按钮 */
	public static final String UE_GOURMET_CLICK_ID = "gourmet_click_id";
	/** 点击住宿按钮 */
	public static final String UE_LODGING_CLICK_ID = "lodging_click_id";
	/** 点击评论按钮 */
	public static final String UE_COMMENTS_BUTTON_CLICK_ID = "comments_button_click_id";

	/**
	 * Each of these four ids equals its constant name in lower case without UE_; for example,
	 * UE_SERVICE_CALL is service_call.
	 */
	public static final String UE_TRANSPORTATION = "transportation";
	public static final String UE_SERVICE_CALL = "service_call";
	public static final String UE_TRAVEL_SERVER = "travel_server";
	public static final String UE_WEIBO = "weibo";
}
