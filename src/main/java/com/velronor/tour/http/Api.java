/*
 * Wraps the tour backend's HTTP endpoints in static methods, one per call, with no instance state.
 * Each method puts its arguments into query or form parameters, sends them through HttpClient.get
 * or HttpClient.post, and turns the returned string into a bean with the shared Gson from
 * JsonUtil. A JsonSyntaxException from parsing is rethrown as AppException.json. getCategories is
 * the one method that parses by hand with org.json, folding flat rows into a two- or three-level
 * Category tree. Every endpoint URL is built from URL_BASE, so changing the host there moves all
 * backend calls except the external links.
 */
package com.velronor.tour.http;

import android.os.Build;

import com.velronor.tour.bean.Category;
import com.velronor.tour.bean.Comment;
import com.velronor.tour.bean.DataResult;
import com.velronor.tour.bean.Favorite;
import com.velronor.tour.bean.GreateResult;
import com.velronor.tour.bean.Line;
import com.velronor.tour.bean.LoginResult;
import com.velronor.tour.bean.NoteResult;
import com.velronor.tour.bean.PageResult;
import com.velronor.tour.bean.PointDetailResult;
import com.velronor.tour.bean.PointInfo;
import com.velronor.tour.bean.Result;
import com.velronor.tour.bean.Strategy;
import com.velronor.tour.bean.TrafficTools;
import com.velronor.tour.bean.Version;
import com.velronor.tour.comm.AppException;
import com.velronor.tour.comm.Constant;
import com.velronor.tour.comm.util.BizUtil;
import com.velronor.tour.comm.util.HttpUtil;
import com.velronor.tour.comm.util.JsonUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于与后台数据交互的公共类文件
 * 
 */
public class Api {
	/** 
	 * 公共URL 
	 */
	public static final String URL_BASE = "http://tour-api.example:8080/tour";
	/** 
	 * 查询点分类 
	 */
	public static final String URL_CATEGORIE_LIST = URL_BASE + "/c/list";
	
	/** 
	 * 点的列表 
	 */
	public static final String URL_POINT_LIST = URL_BASE + "/m/list";
	
	/** 
	 * 点的详情 
	 */
	public static final String URL_POINT_DETAIL = URL_BASE + "/m/detail";
	
	/** 
	 * 获取推荐列表
	 */
	public static final String URL_GREATE_LIST = URL_BASE + "/m/greate";
	
	/** 
	 * 线路列表 
	 */
	public static final String URL_LINE_LIST = URL_BASE + "/m/lineList";
	
	/** 
	 * 线路详情 
	 */
	public static final String URL_LINE_DETAIL = URL_BASE + "/m/line";
	
	/** 
	 * 发表评论 
	 */
	public static final String URL_SEND_COMMEND = URL_BASE + "/m/addComment";
	
	/** 
	 * 搜索 
	 */
	public static final String URL_SEARCH = URL_BASE + "/m/search";
	
	/**
	 * 收藏或取消
	 */
	public static final String URL_STORE = URL_BASE + "/u/store";
	
	/**
	 * 攻略列表
	 */
	public static final String URL_STRAGERY_LIST = URL_BASE + "/m/guideList";
	
	/**
	 * 攻略详情
	 */
	public static final String URL_STRAGERY_DETAIL = URL_BASE + "/m/guide";
	
	/**
	 * 收藏列表
	 */
	public static final String URL_GET_FAVORITE_LIST = URL_BASE + "/u/stores";
	
	/**
	 * 实用工具
	 */
	public static final String URL_TRAFFIC_TOOL = URL_BASE + "/t/tool";

	/**
	 * 获取注册验证码
	 */
	public static final String URL_GET_VERIFICATION_CODE = URL_BASE + "/u/getRegisterValCode";
	
	/**
	 * 获取找回密码验证码
	 */
	public static final String URL_RETRIEVE_PASSWORD_VERIFICATION_CODE = URL_BASE + "/u/getPwdValCode";

	/**
	 * 用户注册
	 */
	public static final String URL_REGISTER = URL_BASE + "/u/register";
	/**
	 * 重新设置密码
	 */
	public static final String URL_RESET_PASSWORD = URL_BASE + "/u/resetPwd";

	/**
	 * 验证验证码
	 */
	public static final String URL_CHECK_VERIFICATION_CODE = URL_BASE + "/u/checkRegisterCode";
	
	/**
	 * 验证找回密码的验证码
	 */
	public static final String URL_RETRIEVE_PASSWORD_CHECK_VERIFICATION_CODE = URL_BASE + "/u/checkPwdCode";

	/**
	 * 用户登录
	 */
	public static final String URL_LOGIN = URL_BASE + "/u/login";

	/**
	 * 修改头像
	 */
	public static final String URL_RESET_AVATAR = URL_BASE + "/u/resetAvatar";
	/**
	 * 修改密码
	 */
	public static final String URL_MODIFY_PASSWORD = URL_BASE + "/u/modifyPwd";
	/**
	 * 修改昵称
	 */
	public static final String URL_RESET_NICKNAME = URL_BASE + "/u/resetNickname";
	
	/**
	 * 检测更新
	 */
	public static final String URL_CHECK_UPDATE = URL_BASE + "/v/version";

	/**
	 * 发送 意见反馈
	 */
	public static final String URL_FEED_BACK = URL_BASE + "/o/feedBack";

	/**
	 * 下载APP
	 */
	public static final String URL_APP_DOWNLOAD = "http://www.culture-bureau.example/site/whj/app";

	/**
	 * 网站
	 */
	public static final String URL_TOOL_OFFICIAL_WEBSITE = "http://www.culture-bureau.example/site/whj/";
	
	/**
	 * 微博
	 */
	public static final String URL_TOOL_WEIBO = "http://m.weibo.cn/u/0000000000";
	
	/**
	 * 查询电话
	 */
	public static final String URL_TOOL_TEL = URL_BASE + "/m/getTel?code=1";
	
	/**
	 * 查城市地图
	 */
	public static final String URL_TOOL_CITY = URL_BASE + "/m/getTel?code=2";
	
	/**
	 * 出入境信息
	 */
	public static final String URL_TOOL_INFO = URL_BASE + "/m/getTel?code=3";
	
	/**
	 * 服务中心
	 */
	public static final String URL_TOOL_SERVICE_CENTER = URL_BASE + "/m/getTel?code=4";
	
	/**
	 * 特色活动
	 */
	public static final String URL_TOOL_SPECIAL_ACTIVITY = URL_BASE + "/m/getTel?code=5";
	
	/**
	 * 周边文化
	 */
	public static final String URL_TOOL_CULTURE_SURROUNDING = URL_BASE + "/m/getTel?code=6";
	
	/**
	 * 游记列表
	 */
	public static final String URL_GET_NOTES = URL_BASE + "/tv/getTravels";
	
	/**
	 * 搜索内容
	 */
	public static DataResult<PointInfo> search(final String queryContent) throws AppException {
		// The anonymous HashMap subclass fills its entries in an instance initializer. That is why
		// the captured parameters are declared final: the inner class can only read final locals.
		String uri = HttpUtil.buildUrlAndParams(URL_SEARCH, new HashMap<String, Object>() {
			{
				put("q", queryContent);
			}
		});
		// HttpClient.get returns the whole response body as a string, so this method returns only
		// after the request has finished.
		String response = HttpClient.get(uri);
		DataResult<PointInfo> result = null;
		try {
			// The anonymous TypeToken subclass keeps the full generic type DataResult<PointInfo>
			// at runtime. Passing DataResult.class instead would leave Gson without the element
			// type, so list items would not become PointInfo objects.
			result = JsonUtil.getGson().fromJson(response, new TypeToken<DataResult<PointInfo>>(){}.getType());
		} catch (JsonSyntaxException e) {
			// Only Gson syntax errors are translated here. Exceptions thrown by HttpClient.get
			// propagate as declared, and other runtime exceptions pass through unchanged.
			throw AppException.json(e);
		}
		return result;
	}
	
	/**
	 * 获取线路详情
	 * @param lid 线路ID
	 * @return
	 * @throws AppException
	 */
	public static DataResult<Line> getLineDetail(final String lid) throws AppException {
		// The line id is sent as the single query parameter "lid".
		String uri = HttpUtil.buildUrlAndParams(URL_LINE_DETAIL, new HashMap<String, Object>() {
			{
				put("lid", lid);
			}
		});
		String response = HttpClient.get(uri);
		DataResult<Line> result = null;
		try {
			// A TypeToken is used for the same reason as in search: it keeps the Line element type
			// for Gson.
			result = JsonUtil.getGson().fromJson(response, new TypeToken<DataResult<Line>>(){}.getType());
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}
	
	/**
	 * 获取指定攻略
	 * @param gid  攻略ID
	 * @return
	 * @throws AppException
	 */
	public static DataResult<Strategy> getStrageryDetail(final String gid) throws AppException {
		// The guide id travels as the query parameter "gid". The method name's spelling matches
		// the URL constant it uses.
		String uri = HttpUtil.buildUrlAndParams(URL_STRAGERY_DETAIL, new HashMap<String, Object>() {
			{
				put("gid", gid);
			}
		});
		String response = HttpClient.get(uri);
		DataResult<Strategy> result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, new TypeToken<DataResult<Strategy>>(){}.getType());
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}
	
	
	/**
	 * 获取攻略列表
	 * @param page
	 * @param count
	 * @param sItem 标签
	 * @return
	 * @throws AppException
	 */
	public static PageResult<Strategy> getStrageryList(final int page, final int count, final String sItem) throws AppException {
		// page and count are autoboxed to Integer in the map. sItem is the tag filter and is put
		// in as given, even when it is null.
		String uri = HttpUtil.buildUrlAndParams(URL_STRAGERY_LIST, new HashMap<String, Object>() {
			{
				put("page", page);
				put("count", count);
				put("sItem", sItem);
			}
		});
		String response = HttpClient.get(uri);
		PageResult<Strategy> result = null;
		try {
			// The paged wrapper is parsed with a TypeToken so that each page entry becomes a
			// Strategy.
			result = JsonUtil.getGson().fromJson(response, new TypeToken<PageResult<Strategy>>(){}.getType());
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}
	
	/**
	 * 获取指定PointInfo
	 * @param page
	 * @param count
	 * @param type 分类 
	 * @param sort
	 * @param cid 标签
	 * @return
	 * @throws AppException
	 */
	public static PageResult<PointInfo> getPointList(final int page, final int count, final int type, final String sort, final String cid, 
			final Double longitude, final Double latitude, final Float distance) throws AppException {
		// longitude, latitude and distance are boxed types, so a caller can pass null when no
		// position is known. How a null value shows up in the URL is decided by
		// HttpUtil.buildUrlAndParams.
		String uri = HttpUtil.buildUrlAndParams(URL_POINT_LIST, new HashMap<String, Object>() {
			{
				put("page", page);
				put("count", count);
				put("type", type);
				put("sort", sort);
				put("cid", cid);
				// The coordinates and radius go out under the short keys "long", "lat" and "dis",
				// which the request must keep using.
				put("long", longitude);
				put("lat", latitude);
				put("dis", distance);
			}
		});
		String response = HttpClient.get(uri);
		PageResult<PointInfo> result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, new TypeToken<PageResult<PointInfo>>(){}.getType());
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}
	
	/**
	 * 获取推荐列表
	 * @return
	 * @throws AppException
	 */
	public static GreateResult getGreateList() throws AppException {
		// No parameters are needed, so the constant URL is requested directly without going
		// through HttpUtil.
		String response =  HttpClient.get(URL_GREATE_LIST);
		GreateResult result=null;
		try {
			// GreateResult is not generic, so the plain class literal is enough and no TypeToken
			// is needed.
			result = JsonUtil.getGson().fromJson(response, GreateResult.class);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}
	// 解析结果，并把 listKey 对应的字符串再解析为列表
	@Deprecated
	private static <T> DataResult<T> getHodgepodgeResult(String url, Type resultType, String listKey) throws AppException {
		// The response is parsed twice. First the whole body is read as resultType. On success it
		// is read again as a generic map so that the value under listKey can be pulled out as a
		// string and parsed a second time.
		String response = HttpClient.get(url);
		DataResult<T> result = null;
		try {
			result =  JsonUtil.getGson().fromJson(response, resultType);
			// If Gson returned null, this dereference throws a NullPointerException, which the
			// catch below does not handle.
			if(result.resultCode == Result.SUCCESS){
				Map<String, Object> map = JsonUtil.getGson().fromJson(response, new TypeToken<Map<String, Object>>(){}.getType());
				// The value under listKey must be a JSON string holding encoded JSON. A nested
				// array or object would come back from Gson as a List or Map, and this cast would
				// throw an uncaught ClassCastException.
				String listStr = (String) map.get(listKey);
				result.list = JsonUtil.getGson().fromJson(listStr, resultType);
			}
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
		}
	
	/**
	 * 获取所有分类
	 * 
	 * @return
	 * @throws AppException
	 */
	public static Map<String,Category> getCategories() throws AppException {
		String response = HttpClient.get(URL_CATEGORIE_LIST);
		// A non-success result code returns this empty map rather than null, so callers can
		// iterate without checking.
		Map<String,Category> result = new HashMap<String,Category>();
		try {
			// org.json is used instead of Gson because the server sends a flat list of rows that
			// must be regrouped into a tree. getInt and getJSONArray throw JSONException when
			// "result" or "categories" is missing.
			JSONObject jObj = new JSONObject(response);
			if(jObj.getInt("result") == Result.SUCCESS){
				JSONArray jArr = jObj.getJSONArray("categories");
				for(int i=0; i<jArr.length(); i++){
					JSONObject obj = jArr.getJSONObject(i);
					// Rows without a "type" key are skipped entirely and create no top-level node.
					if(!obj.has("type")) continue;
					String type = obj.getString("type");
					String image = null;
					if(obj.has("image")){
						image = obj.getString("image");
					}
					// Top-level nodes are keyed by type and carry only an id. Name and image are
					// never set at this level; they live on the child nodes.
					Category category = result.get(type);
					if(category == null){
						category = new Category();
						category.id = type;
					}
					// LinkedHashMap keeps second-level items in the order the server lists them,
					// so the display order follows the response.
					if(category.child == null){
						category.child = new LinkedHashMap<String,Category>();
					}
					// A row missing m_item or m_name is skipped before the put below. A top-level
					// node that was created for that row alone is therefore dropped and never
					// stored in the result.
					if(!obj.has("m_item") || !obj.has("m_name"))
						continue;
					String m_item = obj.getString("m_item");
					String m_name = obj.getString("m_name");
					
					// Only the first row for a given m_item creates its node. Later rows with the
					// same m_item keep the first row's name and image. For example, rows (type 1,
					// m_item a, m_name A) and (type 1, m_item b, m_name B) give {"1": {a: A, b:
					// B}}.
					if(category.child.get(m_item) == null){
						Category c_m = new Category();
						c_m.id = m_item;
						c_m.name = m_name;
						c_m.image = image;
						category.child.put(m_item, c_m);
					}
					// Only the guide type gets a third level, built from s_item and s_name. All
					// other types stop at two levels.
					if(String.valueOf(BizUtil.TYPE_STRAGERY).equals(type)){
						if(category.child.get(m_item).child == null){
							// The third level is a plain HashMap, so sub-items under a guide item
							// have no guaranteed order, unlike the second level.
							category.child.get(m_item).child = new HashMap<String,Category>();
						}
						// A guide row without s_item and s_name continues without reaching the put
						// below. Its new top-level node is then kept only if another row of the
						// same type stores it.
						if(obj.has("s_item") && obj.has("s_name")){
							String s_item = obj.getString("s_item");
							String s_name = obj.getString("s_name");
							
							if(category.child.get(m_item).child.get(s_item) == null){
								Category  c_s = new Category();
								c_s.id = s_item;
								c_s.name = s_name;
								c_s.image = image;
								category.child.get(m_item).child.put(s_item, c_s);
							}
						}
						else 
							continue;
					}
					// The same Category object is put back on each row. Storing it again is
					// harmless, and it is what first adds a node created earlier in this pass.
					result.put(category.id, category);
				}
			}
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		} catch (JSONException e) {
			// Missing keys or wrong value types in a row surface as JSONException. They become the
			// same AppException.json that Gson errors produce.
			throw AppException.json(e);
		}
		return result;
	}
	
	/**
	 * 获取指定点详细信息
	 * @param id 
	 * @param uid
	 * @return
	 * @throws AppException
	 */
	public static PointDetailResult getDetail(final String id,final String uid) throws AppException {
		// The point id and the user id both go out as query parameters. uid is sent even when it
		// is null, so the server receives the same parameter set for anonymous viewers.
		String uri = HttpUtil.buildUrlAndParams(URL_POINT_DETAIL, new HashMap<String, Object>() {
			{
				put("id", id);
				put("uid", uid);
			}
		});
		String response = HttpClient.get(uri);
		PointDetailResult result = null;
		try {
			// PointDetailResult is a concrete class, so no TypeToken is needed here.
			result = JsonUtil.getGson().fromJson(response, PointDetailResult.class);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}
	
	/**
	 * 根据Page和分页数量获取线路列表
	 * @param page
	 * @param count
	 * @return
	 * @throws AppException
	 */
	public static PageResult<Line> getLineList(int page, int count) throws AppException {
		// The query string is joined by hand instead of through HttpUtil. That works because both
		// values are ints and need no escaping: page 2 with count 10 gives URL_LINE_LIST +
		// "?page=2&count=10".
		String uri = URL_LINE_LIST + "?page=" + page + "&count=" + count;
		String response = HttpClient.get(uri);
		PageResult<Line> result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, new TypeToken<PageResult<Line>>(){}.getType());
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}
	
	/**
	 * 发表评论
	 * @param c
	 * @return
	 * @throws AppException
	 */
	public static Result sendComment(final Comment c) throws AppException {
		// The comment is sent with GET, so its content travels in the query string. The Comment's
		// username field is sent under the key "nickname".
		String uri = HttpUtil.buildUrlAndParams(URL_SEND_COMMEND, new HashMap<String, Object>() {
			{
				put("id", c.id);
				put("content", c.content);
				put("nickname", c.username);
			}
		});
		String response = HttpClient.get(uri);
		Result result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, Result.class);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}
	
	
	/**
	 * 收藏或取消
	 * @param favorite
	 * @param uid
	 * @param store
	 * @return
	 * @throws AppException
	 */
	public static Result switchFavorite(final Favorite favorite, final String uid, final String store) throws AppException {
		String uri = HttpUtil.buildUrlAndParams(URL_STORE, new HashMap<String, Object>() {
			{
				// The user id goes under "id" and the favorited item's mid under "mid". The store
				// flag is passed through as a string without checking, and it tells the server
				// whether to add or remove.
				put("id", uid);
				put("mid", favorite.mid);
				put("store", store);
			}
		});
		String response = HttpClient.get(uri);
		Result result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, Result.class);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}
	

	/**
	 * 获取实用工具
	 * @return
	 * @throws AppException
	 */
	public static DataResult<TrafficTools> getTrafficTool() throws AppException {
		// The tools list takes no parameters and is parsed into a DataResult of TrafficTools.
		String response = HttpClient.get(URL_TRAFFIC_TOOL);
		DataResult<TrafficTools> result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, new TypeToken<DataResult<TrafficTools>>(){}.getType());
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}
	
	/**
	 * 获取注册验证码
	 * 
	 * @param tel
	 * @return
	 * @throws AppException
	 */
	public static Result getVerificationCode(String tel) throws AppException {
		// singletonMap builds an immutable one-entry map. The explicit <String, Object> type
		// argument makes it match the Map<String, Object> parameter that buildUrlAndParams
		// expects.
		String response = HttpClient.get(HttpUtil.buildUrlAndParams(URL_GET_VERIFICATION_CODE, Collections.<String, Object>singletonMap("tel", tel)));
		Result result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, Result.class);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}

	/**
	 * 获取找回密码验证码
	 * 
	 * @param tel
	 * @return
	 * @throws AppException
	 */
	public static Result getRetrievePasswordVerificationCode(
			String tel) throws AppException {
		// This call matches getVerificationCode except for the endpoint, which issues a code for
		// password recovery instead of registration.
		String response = HttpClient.get(HttpUtil.buildUrlAndParams(URL_RETRIEVE_PASSWORD_VERIFICATION_CODE, Collections.<String, Object>singletonMap("tel", tel)));
		Result result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, Result.class);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}
	
	/**
	 * 用户注册
	 * 
	 * @param tel
	 * @param nickname
	 * @param password
	 * @return
	 * @throws AppException
	 */
	public static Result register(final String tel, final String nickname, final String password)
			throws AppException {
		// Registration uses POST form fields, so the password is sent in the request body, not in
		// the URL.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("tel", tel));
		params.add(new BasicNameValuePair("nickname", nickname));
		params.add(new BasicNameValuePair("password", password));
		// Constant.PLATFORM_TYPE is always appended, so the server can record which client
		// platform registered.
		params.add(new BasicNameValuePair("pfm", Constant.PLATFORM_TYPE));
		String response = HttpClient.post(URL_REGISTER, params);
		Result result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, Result.class);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}

	/**
	 * 重新设置密码
	 * 
	 * @param tel
	 * @param password
	 * @return
	 * @throws AppException
	 */
	public static Result resetPassword(final String tel, final String password) throws AppException {
		// The request carries only the phone number and the new password, with no verification
		// code.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("tel", tel));
		params.add(new BasicNameValuePair("password", password));
		String response = HttpClient.post(URL_RESET_PASSWORD, params);
		Result result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, Result.class);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}

	/**
	 * 验证验证码（注册）
	 * 
	 * @param tel
	 * @param verificationCode
	 * @return
	 * @throws AppException
	 */
	public static Result checkVerificationCode(final String tel, final String verificationCode) throws AppException {
		// The phone number and code are sent as the query parameters "tel" and "code". The
		// server's Result tells whether the code matched.
		String uri = HttpUtil.buildUrlAndParams(URL_CHECK_VERIFICATION_CODE, new HashMap<String, Object>() {
			{
				put("tel", tel);
				put("code", verificationCode);
			}
		});
		String response = HttpClient.get(uri);
		Result result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, Result.class);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}
	
	/**
	 * 验证验证码（找回密码）
	 * 
	 * @param tel
	 * @param verificationCode
	 * @return
	 * @throws AppException
	 */
	public static Result checkRetrievePasswordVerificationCode(final String tel, final String verificationCode) throws AppException {
		// This call has the same parameters as checkVerificationCode but goes to the endpoint for
		// the password-recovery code.
		String uri = HttpUtil.buildUrlAndParams(URL_RETRIEVE_PASSWORD_CHECK_VERIFICATION_CODE, new HashMap<String, Object>() {
			{
				put("tel", tel);
				put("code", verificationCode);
			}
		});
		String response = HttpClient.get(uri);
		Result result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, Result.class);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}

	/**
	 * 登录
	 * 
	 * @param tel
	 * @param password
	 * @param mode
	 * @return
	 * @throws AppException
	 */
	public static LoginResult login(final String tel, final String password,final String mode) throws AppException {
		// The login credentials are sent as POST form fields. mode is passed through unchanged as
		// a third field.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("tel", tel));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("mode", mode));
		String response = HttpClient.post(URL_LOGIN, params);
		LoginResult result = null;
		try {
			// LoginResult is parsed instead of the plain Result because a successful login returns
			// more than a status code.
			result = JsonUtil.getGson().fromJson(response, LoginResult.class);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}

	/**
	 * 修改头像（POST方法）
	 * 
	 * @param id
	 * @param avatar
	 * @return
	 * @throws AppException
	 */
	public static Result resetAvatar(String id, String avatar) throws AppException{
		// The avatar value is sent as a single form field named "avatar", alongside the user id.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new  BasicNameValuePair("id",id));
		params.add(new  BasicNameValuePair("avatar",avatar));
		String response =  HttpClient.post(URL_RESET_AVATAR, params);
		Result result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, Result.class);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}

	/**
	 * 修改密码
	 * 
	 * @param tel
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 * @throws AppException
	 */
	public static Result modifyPassword(final String tel,final String oldPassword,final String newPassword) throws AppException {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("tel", tel));
		// The old and new passwords are sent under the short keys "old" and "new", which the
		// server expects.
		params.add(new BasicNameValuePair("old", oldPassword));
		params.add(new BasicNameValuePair("new", newPassword));
		String response = HttpClient.post(URL_MODIFY_PASSWORD, params);
		Result result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, Result.class);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}

	/**
	 * 修改昵称
	 * 
	 * @param tel
	 * @param newNickName
	 * @return
	 * @throws AppException
	 */
	public static Result resetNickName(final String tel, final String newNickName) throws AppException {
		// Unlike the other profile changes, the new nickname is sent with GET, so it appears in
		// the query string.
		String uri = HttpUtil.buildUrlAndParams(URL_RESET_NICKNAME, new HashMap<String, Object>() {
			{
				put("tel", tel);
				put("nickname", newNickName);
			}
		});
		String response = HttpClient.get(uri);
		Result result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, Result.class);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}
	

	/**
	 * 检测新版本
	 * @param version
	 * @return
	 * @throws AppException 
	 */
	public static DataResult<Version> checkUpdate(final int version) throws AppException {
		String uri = HttpUtil.buildUrlAndParams(URL_CHECK_UPDATE, new HashMap<String, Object>() {
			{
				// The client's integer version goes under "ver". Constant.OS_TYPE_ANDROID is added
				// so the server returns the Android build information.
				put("ver", version);
				put("type", Constant.OS_TYPE_ANDROID);
			}
		});
		String response = HttpClient.get(uri);
		DataResult<Version> result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, new TypeToken<DataResult<Version>>(){}.getType());
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}

	/**
	 * 获取收藏列表
	 * @param uid
	 * @param type
	 * @return
	 * @throws AppException 
	 */
	public static DataResult<PointInfo> getFavoriteList(final String uid, final String type) throws AppException {
		String uri = HttpUtil.buildUrlAndParams(URL_GET_FAVORITE_LIST, new HashMap<String, Object>() {
			{
				// The user id is sent under "id", and the type filter is passed through as a
				// string.
				put("id", uid);
				put("type", type);
			}
		});
		String response = HttpClient.get(uri);
		DataResult<PointInfo> result = null;
		try {
			// Favorites come back as PointInfo entries, the same bean type that search returns.
			result = JsonUtil.getGson().fromJson(response, new TypeToken<DataResult<PointInfo>>(){}.getType());
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}

	/**
	 * 发送意见反馈
	 * @param contact
	 * @param content
	 * @param version
	 * @param username
	 * @return
	 * @throws AppException 
	 */
	public static Result submitFeedBack(String contact, String content,String version, String username) throws AppException {
		
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("contact",contact));
		params.add(new BasicNameValuePair("content",content));
		params.add(new BasicNameValuePair("ver",version));
		params.add(new BasicNameValuePair("username",username));
		// The osType value is Constant.OS_TYPE followed directly by the device's Android release
		// string from Build.VERSION.RELEASE, with no separator.
		params.add(new BasicNameValuePair("osType",Constant.OS_TYPE+Build.VERSION.RELEASE));
		
		String response = HttpClient.post(URL_FEED_BACK, params);
		Result result = null;
		try {
			result = JsonUtil.getGson().fromJson(response, Result.class);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}
	
	/**
	 * 获取游记列表
	 * @return
	 * @throws AppException 
	 */
	public static NoteResult getNotes() throws AppException {
		// No query parameters are sent, so a null map is passed and the final URL is left to
		// buildUrlAndParams.
		String uri = HttpUtil.buildUrlAndParams(URL_GET_NOTES, null);
		String response = HttpClient.get(uri);
		NoteResult result = null;
		try {
			// NoteResult is parsed directly as a concrete class, the same way as the other
			// non-generic results.
			result = JsonUtil.getGson().fromJson(response, NoteResult.class);
		} catch (JsonSyntaxException e) {
			throw AppException.json(e);
		}
		return result;
	}
}
