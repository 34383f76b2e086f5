/*
 * Stands in for the app's tour API server (http://tour-api.example:8080/tour, see
 * com.velronor.tour.http.Api): a small HTTP server on 127.0.0.1:8080 that answers every path of
 * Api with the JSON its beans parse, working on data loaded from stubs/tour-api/data.json.
 */
package tourapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * 旅游接口的替身服务器。所有状态（用户、收藏、评论、头像、反馈）只在内存中；验证码另存于
 * System 属性，供不同类加载器中的 lastCode 读取。
 */
public class TourApiServer implements HttpHandler {
	public static final String BASE = "http://tour-api.example:8080/tour";
	public static final String DATA_FILE = "stubs/tour-api/data.json";
	public static final int PORT = 8080;
	/** System 属性：服务器已启动（Robolectric 下各类加载器共用） */
	private static final String PROP_STARTED = "tourapi.started";
	/** System 属性前缀：每个手机号最近的验证码 */
	private static final String PROP_CODE = "tourapi.code.";

	private final Gson gson = new Gson();
	private final JsonObject data;
	private final Map<String, JsonObject> points = new LinkedHashMap<>();
	/** 用户，按用户名（手机号或第三方平台 uid） */
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final List<Map<String, String>> feedbacks = new ArrayList<>();
	private final Random random = new Random();
	private int nextUserId = 20001;
	private int nextCommentId = 1;
	private int nextAvatarId = 1;

	public TourApiServer(JsonObject data) {
		this.data = data;
		for (JsonElement e : data.getAsJsonArray("points")) {
			points.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		}
		for (JsonElement e : data.getAsJsonArray("users")) {
			users.put(str(e.getAsJsonObject(), "username"), e.getAsJsonObject());
		}
	}

	/** 在本进程中启动服务器（守护线程），已在运行（包括别的类加载器启动的）则什么也不做。 */
	public static synchronized void ensureStarted() {
		if (System.getProperty(PROP_STARTED) != null) {
			return;
		}
		try {
			start();
		} catch (BindException e) {
			// 端口已被占用：服务器已在运行
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		System.setProperty(PROP_STARTED, "true");
	}

	/** 最近一次发给该手机号的验证码，没有则为 null。 */
	public static String lastCode(String tel) {
		return System.getProperty(PROP_CODE + tel);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("tour-api: listening on " + InetAddress.getByName("tour-api.example").getHostAddress() + ":" + PORT);
		Thread.currentThread().join();
	}

	private static void start() throws IOException {
		JsonObject data;
		try (Reader r = new InputStreamReader(Files.newInputStream(Paths.get(DATA_FILE)), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		// listens where the app's host name points (the hosts file: 127.0.0.1, or another loopback
		// address so that several test runs on one machine keep apart)
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("tour-api.example"), PORT), 0);
		server.createContext("/", new TourApiServer(data));
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "tour-api");
			t.setDaemon(true);
			return t;
		}));
		// 新线程继承创建者的守护状态，所以在守护线程里启动，使服务器的分发线程也是守护线程
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			if (path.startsWith("/tour/img/")) {
				send(ex, 200, "image/png", image(path.substring(10)));
			} else if (path.startsWith("/tour/avatar/")) {
				byte[] b;
				synchronized (this) {
					b = images.get("avatar/" + path.substring(13));
				}
				if (b == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
				}
			} else if (path.startsWith("/tour/download/")) {
				send(ex, 200, "application/vnd.android.package-archive", "PK tour-api update".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/tour/m/getTel")) {
				page(ex, "tel" + p.get("code"));
			} else if (path.startsWith("/tour/page/")) {
				page(ex, path.substring(11));
			} else {
				JsonObject r = null;
				if (path.startsWith("/tour/")) {
					synchronized (this) {
						try {
							r = api(path.substring(5), p);
						} catch (IllegalArgumentException e) {
							r = fail(e.getMessage());
						}
					}
				}
				if (r == null) {
					send(ex, 404, "application/json; charset=UTF-8", fail("未知接口").toString().getBytes(StandardCharsets.UTF_8));
				} else {
					String json;
					synchronized (this) {
						json = gson.toJson(r);
					}
					send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** 处理 /tour 之下的 JSON 接口；未知路径返回 null，拒绝的请求抛 IllegalArgumentException。 */
	private JsonObject api(String path, Map<String, String> p) {
		JsonObject r;
		JsonObject user;
		switch (path) {
		case "/c/list":
			r = ok("获取成功");
			r.add("categories", data.get("categories"));
			return r;
		case "/m/list":
			return pointList(p);
		case "/m/search": {
			String q = need(p, "q").toLowerCase();
			JsonArray list = new JsonArray();
			for (JsonObject pt : points.values()) {
				for (String f : new String[] { "name", "feature", "content", "address" }) {
					if (str(pt, f) != null && str(pt, f).toLowerCase().contains(q)) {
						list.add(summary(pt));
						break;
					}
				}
			}
			r = ok("搜索成功");
			r.add("list", list);
			return r;
		}
		case "/m/detail": {
			JsonObject pt = point(need(p, "id"));
			user = p.get("uid") == null ? null : userById(p.get("uid"));
			JsonObject d = new JsonObject();
			d.add("message", pt);
			d.addProperty("stored", user != null && store(user, str(pt, "id")) != null ? 1 : 0);
			r = ok("获取成功");
			r.add("data", d);
			return r;
		}
		case "/m/greate": {
			JsonArray list = new JsonArray();
			for (JsonObject pt : points.values()) {
				if (pt.has("greateImage")) {
					list.add(summary(pt));
				}
			}
			r = ok("获取成功");
			r.add("list", list);
			return r;
		}
		case "/m/addComment": {
			JsonObject pt = point(need(p, "id"));
			JsonObject c = new JsonObject();
			c.addProperty("id", "u" + nextCommentId++);
			c.addProperty("nickname", p.get("nickname") == null ? "游客" : p.get("nickname"));
			c.addProperty("content", need(p, "content"));
			JsonArray comments = new JsonArray();
			comments.add(c);
			if (pt.has("comments")) {
				comments.addAll(pt.getAsJsonArray("comments"));
			}
			pt.add("comments", comments);
			return ok("评论成功");
		}
		case "/m/lineList": {
			List<JsonElement> list = new ArrayList<>();
			for (JsonElement e : data.getAsJsonArray("lines")) {
				JsonObject l = e.getAsJsonObject().deepCopy();
				l.remove("dayLines");
				list.add(l);
			}
			return paged(list, p);
		}
		case "/m/line": {
			JsonObject line = find("lines", need(p, "lid"), "线路不存在").deepCopy();
			for (JsonElement e : line.getAsJsonArray("dayLines")) {
				JsonObject day = e.getAsJsonObject();
				day.add("r_messages", summaries(day.remove("points").getAsJsonArray()));
			}
			r = ok("获取成功");
			r.add("data", line);
			return r;
		}
		case "/m/guideList": {
			String sItem = p.get("sItem");
			List<JsonElement> list = new ArrayList<>();
			for (JsonElement e : data.getAsJsonArray("guides")) {
				JsonObject g = e.getAsJsonObject();
				if (sItem == null || sItem.equals(str(g, "sItem"))) {
					g = g.deepCopy();
					g.remove("points");
					list.add(g);
				}
			}
			return paged(list, p);
		}
		case "/m/guide": {
			JsonObject g = find("guides", need(p, "gid"), "攻略不存在").deepCopy();
			g.add("r_messages", summaries(g.remove("points").getAsJsonArray()));
			r = ok("获取成功");
			r.add("data", g);
			return r;
		}
		case "/tv/getTravels":
			r = ok("获取成功");
			r.add("data", data.get("notes"));
			return r;
		case "/t/tool": {
			JsonObject d = new JsonObject();
			d.add("tool", data.get("tools"));
			r = ok("获取成功");
			r.add("data", d);
			return r;
		}
		case "/u/store": {
			user = userById(need(p, "id"));
			JsonObject pt = point(need(p, "mid"));
			String store = need(p, "store");
			JsonObject f = store(user, str(pt, "id"));
			if ("1".equals(store)) {
				if (f == null) {
					f = new JsonObject();
					f.addProperty("mid", str(pt, "id"));
					f.addProperty("type", pt.get("type").getAsInt());
					user.getAsJsonArray("stores").add(f);
				}
				return ok("收藏成功");
			} else if ("0".equals(store)) {
				user.getAsJsonArray("stores").remove(f);
				return ok("已取消收藏");
			}
			throw new IllegalArgumentException("参数错误：store");
		}
		case "/u/stores": {
			user = userById(need(p, "id"));
			String type = p.get("type") == null ? "0" : p.get("type");
			JsonArray list = new JsonArray();
			for (JsonElement e : user.getAsJsonArray("stores")) {
				JsonObject pt = points.get(str(e.getAsJsonObject(), "mid"));
				if (pt != null && ("0".equals(type) || type.equals(str(pt, "type")))) {
					list.add(summary(pt));
				}
			}
			r = ok("获取成功");
			r.add("list", list);
			return r;
		}
		case "/u/getRegisterValCode":
			if (users.containsKey(need(p, "tel"))) {
				throw new IllegalArgumentException("该手机号已注册");
			}
			return sendCode(p.get("tel"));
		case "/u/getPwdValCode":
			userByName(need(p, "tel"));
			return sendCode(p.get("tel"));
		case "/u/checkRegisterCode":
		case "/u/checkPwdCode":
			if (!need(p, "code").equals(lastCode(need(p, "tel")))) {
				throw new IllegalArgumentException("验证码错误");
			}
			return ok("验证成功");
		case "/u/register": {
			String tel = need(p, "tel");
			if (users.containsKey(tel)) {
				throw new IllegalArgumentException("该手机号已注册");
			}
			newUser(tel, need(p, "nickname"), need(p, "password"), 0);
			return ok("注册成功");
		}
		case "/u/resetPwd":
			userByName(need(p, "tel")).addProperty("password", need(p, "password"));
			return ok("密码重置成功");
		case "/u/modifyPwd":
			user = userByName(need(p, "tel"));
			if (!need(p, "old").equals(str(user, "password"))) {
				throw new IllegalArgumentException("原密码错误");
			}
			user.addProperty("password", need(p, "new"));
			return ok("密码修改成功");
		case "/u/resetNickname":
			userByName(need(p, "tel")).addProperty("nickname", need(p, "nickname"));
			return ok("昵称修改成功");
		case "/u/login": {
			String tel = need(p, "tel");
			String mode = p.get("mode") == null ? "0" : p.get("mode");
			if ("0".equals(mode)) {
				user = userByName(tel);
				if (!need(p, "password").equals(str(user, "password"))) {
					throw new IllegalArgumentException("密码错误");
				}
			} else if ("1".equals(mode) || "2".equals(mode)) {
				// 第三方平台登录：uid 即用户名，首次登录时建立用户
				user = users.get(tel);
				if (user == null) {
					user = newUser(tel, tel, null, Integer.parseInt(mode));
				}
			} else {
				throw new IllegalArgumentException("参数错误：mode");
			}
			JsonObject u = user.deepCopy();
			u.remove("password");
			JsonArray stores = u.remove("stores").getAsJsonArray();
			u.addProperty("fCount", stores.size());
			r = ok("登录成功");
			r.add("user", u);
			r.addProperty("fCount", stores.size());
			r.add("stores", stores);
			return r;
		}
		case "/u/resetAvatar": {
			String id = need(p, "id");
			user = users.get(id);
			if (user == null) {
				user = userById(id);
			}
			byte[] b;
			try {
				b = Base64.getMimeDecoder().decode(need(p, "avatar"));
			} catch (IllegalArgumentException e) {
				throw new IllegalArgumentException("头像数据错误");
			}
			if (b.length == 0) {
				throw new IllegalArgumentException("头像数据错误");
			}
			String name = str(user, "id") + "_" + nextAvatarId++ + (b[0] == (byte) 0x89 ? ".png" : ".jpg");
			images.put("avatar/" + name, b);
			user.addProperty("avatar", BASE + "/avatar/" + name);
			return ok("头像修改成功");
		}
		case "/v/version": {
			need(p, "ver");
			int ver = num(p, "ver").intValue();
			JsonObject latest = data.getAsJsonObject("version");
			if (ver >= Integer.parseInt(str(latest, "verison"))) {
				return ok("当前已是最新版本");
			}
			r = ok("发现新版本");
			r.add("data", latest);
			return r;
		}
		case "/o/feedBack":
			need(p, "content");
			feedbacks.add(p);
			System.out.println("tour-api: feedback " + p);
			return ok("感谢您的反馈");
		default:
			return null;
		}
	}

	/** /m/list：按类型、分类、距离筛选，按距离或价格排序，再分页 */
	private JsonObject pointList(Map<String, String> p) {
		int type = num(p, "type") == null ? 0 : num(p, "type").intValue();
		String cid = p.get("cid");
		String sort = p.get("sort");
		Double lon = num(p, "long");
		Double lat = num(p, "lat");
		Double dis = num(p, "dis");
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject pt : points.values()) {
			if ((type == 0 || pt.get("type").getAsInt() == type) && (cid == null || cid.equals(str(pt, "cid")))
					&& (lon == null || lat == null || (pt.has("geo") && (dis == null || distance(pt, lat, lon) <= dis)))) {
				list.add(pt);
			}
		}
		if ("0".equals(sort)) {
			if (lon == null || lat == null) {
				throw new IllegalArgumentException("缺少参数：long、lat");
			}
			list.sort(Comparator.comparingDouble(pt -> distance(pt, lat, lon)));
		} else if ("2".equals(sort) || "3".equals(sort)) {
			Comparator<JsonObject> byPrice = Comparator.comparingDouble(TourApiServer::price);
			// 没有价格的排在最后
			list.sort(Comparator.comparing((JsonObject pt) -> Double.isNaN(price(pt)))
					.thenComparing("2".equals(sort) ? byPrice.reversed() : byPrice));
		}
		List<JsonElement> rows = new ArrayList<>();
		for (JsonObject pt : list) {
			rows.add(summary(pt));
		}
		return paged(rows, p);
	}

	/** 分页结果：page {list, pageNumber, pageSize, totalPage, totalRow} */
	private JsonObject paged(List<JsonElement> all, Map<String, String> p) {
		int page = num(p, "page") == null ? 1 : num(p, "page").intValue();
		int count = num(p, "count") == null ? 5 : num(p, "count").intValue();
		if (page < 1 || count < 1) {
			throw new IllegalArgumentException("参数错误：page、count");
		}
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) {
			list.add(all.get(i));
		}
		JsonObject pg = new JsonObject();
		pg.add("list", list);
		pg.addProperty("pageNumber", page);
		pg.addProperty("pageSize", count);
		pg.addProperty("totalPage", (all.size() + count - 1) / count);
		pg.addProperty("totalRow", all.size());
		JsonObject r = ok("获取成功");
		r.add("page", pg);
		return r;
	}

	private JsonObject sendCode(String tel) {
		String code = String.format("%06d", random.nextInt(1000000));
		System.setProperty(PROP_CODE + tel, code);
		System.out.println("tour-api: code for " + tel + " is " + code);
		return ok("验证码已发送");
	}

	private JsonObject newUser(String username, String nickname, String password, int mode) {
		JsonObject u = new JsonObject();
		u.addProperty("id", String.valueOf(nextUserId++));
		u.addProperty("username", username);
		u.addProperty("password", password);
		u.addProperty("nickname", nickname);
		u.addProperty("loginType", mode);
		u.addProperty("mode", mode);
		u.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		u.add("stores", new JsonArray());
		users.put(username, u);
		return u;
	}

	private JsonObject userByName(String username) {
		JsonObject u = users.get(username);
		if (u == null) {
			throw new IllegalArgumentException("用户不存在");
		}
		return u;
	}

	private JsonObject userById(String id) {
		for (JsonObject u : users.values()) {
			if (id.equals(str(u, "id"))) {
				return u;
			}
		}
		throw new IllegalArgumentException("用户不存在");
	}

	/** 用户收藏中该点的记录，没有则为 null */
	private static JsonObject store(JsonObject user, String mid) {
		for (JsonElement e : user.getAsJsonArray("stores")) {
			if (mid.equals(str(e.getAsJsonObject(), "mid"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject point(String id) {
		JsonObject pt = points.get(id);
		if (pt == null) {
			throw new IllegalArgumentException("地点不存在");
		}
		return pt;
	}

	private JsonObject find(String key, String id, String msg) {
		for (JsonElement e : data.getAsJsonArray(key)) {
			if (id.equals(str(e.getAsJsonObject(), "id"))) {
				return e.getAsJsonObject();
			}
		}
		throw new IllegalArgumentException(msg);
	}

	/** 列表中的点不带评论 */
	private static JsonObject summary(JsonObject pt) {
		JsonObject s = pt.deepCopy();
		s.remove("comments");
		return s;
	}

	private JsonArray summaries(JsonArray ids) {
		JsonArray a = new JsonArray();
		for (JsonElement id : ids) {
			a.add(summary(point(id.getAsString())));
		}
		return a;
	}

	/** 价格取 ticket 中的数字，没有则为 NaN */
	private static double price(JsonObject pt) {
		String digits = str(pt, "ticket") == null ? "" : str(pt, "ticket").replaceAll("[^0-9.]", "");
		return digits.isEmpty() ? Double.NaN : Double.parseDouble(digits);
	}

	/** 点到 (lat, lon) 的距离，单位千米 */
	private static double distance(JsonObject pt, double lat, double lon) {
		JsonObject geo = pt.getAsJsonObject("geo");
		double lat2 = Math.toRadians(geo.get("latitude").getAsDouble());
		double lat1 = Math.toRadians(lat);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(geo.get("longitude").getAsDouble() - lon);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	/** 按文件名生成纯色 PNG：颜色取自名字，尺寸取自名字中的 tiny、middle、greate、cat_ */
	private synchronized byte[] image(String name) throws IOException {
		byte[] b = images.get(name);
		if (b == null) {
			int w = 480, h = 360;
			if (name.contains("tiny")) {
				w = 120;
				h = 90;
			} else if (name.contains("middle")) {
				w = 320;
				h = 240;
			} else if (name.contains("greate")) {
				w = 640;
				h = 300;
			} else if (name.startsWith("cat_") || name.startsWith("avatar_")) {
				w = 64;
				h = 64;
			}
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int[] pixels = new int[w * h];
			Arrays.fill(pixels, 0x404040 | (name.hashCode() & 0xbfbfbf));
			img.setRGB(0, 0, w, h, pixels, 0, w);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ImageIO.write(img, "png", os);
			b = os.toByteArray();
			images.put(name, b);
		}
		return b;
	}

	private void page(HttpExchange ex, String key) throws IOException {
		JsonObject pg = data.getAsJsonObject("pages").getAsJsonObject(key);
		if (pg == null) {
			send(ex, 404, "text/html; charset=UTF-8", "<html><body>Not Found</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(pg, "title") + "</title></head><body><h1>"
				+ str(pg, "title") + "</h1><p>" + str(pg, "body") + "</p></body></html>";
		send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** 查询串与 POST 表单（UTF-8）的参数；空值视为没有该参数 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : new String[] { ex.getRequestURI().getRawQuery(), body }) {
			if (s == null) {
				continue;
			}
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0 && i < pair.length() - 1) {
					p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return p;
	}

	private static String need(Map<String, String> p, String name) {
		String v = p.get(name);
		if (v == null) {
			throw new IllegalArgumentException("缺少参数：" + name);
		}
		return v;
	}

	/** 数字参数，没有则为 null */
	private static Double num(Map<String, String> p, String name) {
		try {
			return p.get(name) == null ? null : Double.valueOf(p.get(name));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("参数错误：" + name);
		}
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static JsonObject ok(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("result", 0);
		r.addProperty("msg", msg);
		return r;
	}

	private static JsonObject fail(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("result", 1);
		r.addProperty("msg", msg);
		return r;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
