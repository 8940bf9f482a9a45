// Stand-in for the app's unreachable backend: in-memory store loaded from /backend/seed.json doing the work of each endpoint.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.zhijiangongyi.wxpay.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {
	static final int PAGE = 10;
	static final String DEFAULT_HEAD = "/img/head.png";
	final String base;
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	private final AtomicInteger fileSeq = new AtomicInteger();
	private final AtomicInteger paySeq = new AtomicInteger();
	private final SecureRandom random = new SecureRandom();
	private JSONObject db;

	Store(String base) {
		this.base = base;
		load();
	}

	public synchronized void load() {
		try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
			if (in == null) throw new IllegalStateException("/backend/seed.json not on the class path");
			db = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		files.clear();
		codes.clear();
		files.put("video.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
	}

	public String lastVerifyCode(String phone) {
		return codes.get(phone);
	}

	/** The raw data (tests may inspect it). */
	public synchronized JSONObject data() {
		return db;
	}

	String saveFile(String filename, byte[] data) {
		int dot = filename.lastIndexOf('.');
		String ext = dot >= 0 ? filename.substring(dot).toLowerCase() : ".jpg";
		if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = ".jpg";
		String name = fileSeq.incrementAndGet() + ext;
		files.put(name, data);
		return "/files/" + name;
	}

	// ---------- helpers ----------

	private JSONArray list(String key) {
		JSONArray a = db.getJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			db.put(key, a);
		}
		return a;
	}

	private List<JSONObject> rows(String key, Predicate<JSONObject> p) {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < list(key).size(); i++) {
			JSONObject o = list(key).getJSONObject(i);
			if (p.test(o)) out.add(o);
		}
		return out;
	}

	private JSONObject find(String key, String idField, String id) {
		if (id == null || id.trim().isEmpty()) return null;
		for (JSONObject o : rows(key, o -> id.trim().equals(o.getString(idField)))) return o;
		return null;
	}

	private JSONObject user(String id) {
		return find("users", "userid", id);
	}

	private int nextId(String key, String idField) {
		int max = 0;
		for (JSONObject o : rows(key, o -> true)) max = Math.max(max, o.getIntValue(idField));
		return max + 1;
	}

	private String abs(String v) {
		if (v == null || v.isEmpty()) return base;
		if (v.startsWith("http://") || v.startsWith("https://")) return v;
		return base + (v.startsWith("/") ? v : "/" + v);
	}

	static Object num(double d) {
		BigDecimal b = BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return b.scale() <= 0 ? b.longValue() : b;
	}

	static String str(double d) {
		return String.valueOf(num(d));
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	static int intOf(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static JSONObject reply(int code, String msg) {
		return obj("Code", code, "msg", msg);
	}

	private static <T> List<T> page(List<T> all, String p) {
		int n = Math.max(1, intOf(p == null ? "" : p, 1));
		int from = (n - 1) * PAGE;
		if (from >= all.size()) return new ArrayList<>();
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE)));
	}

	private static Comparator<JSONObject> newestBy(String idField) {
		return (a, b) -> Integer.compare(b.getIntValue(idField), a.getIntValue(idField));
	}

	private static boolean approved(JSONObject o) {
		int s = o.getIntValue("state");
		return s == 2 || s == 4 || s == 5;
	}

	private JSONObject userInfo(JSONObject u) {
		JSONObject r = new JSONObject(true);
		for (String k : new String[] {"userid", "phone", "usernick", "name", "headpic", "address", "procity"})
			r.put(k, u.getString(k) == null ? "" : u.getString(k));
		r.put("userid", u.getIntValue("userid"));
		r.put("headpic", abs(blank(u.getString("headpic")) ? DEFAULT_HEAD : u.getString("headpic")));
		r.put("usermoney", num(u.getDoubleValue("usermoney")));
		for (String k : new String[] {"integral", "state", "push", "read"}) r.put(k, u.getIntValue(k));
		return r;
	}

	private String headOf(JSONObject u) {
		return abs(u == null || blank(u.getString("headpic")) ? DEFAULT_HEAD : u.getString("headpic"));
	}

	private String nickOf(JSONObject u) {
		return u == null ? "爱心人士" : u.getString("usernick");
	}

	private JSONObject productRow(JSONObject p) {
		return obj("productid", p.getIntValue("productid"), "productTitle", p.getString("productTitle"),
				"productdesc", p.getString("productdesc"), "productImg", abs(p.getString("productImg")),
				"money", num(p.getDoubleValue("money")), "productMoney", num(p.getDoubleValue("productMoney")),
				"count", p.getIntValue("count"), "state", p.getIntValue("state"));
	}

	private JSONObject activeRow(JSONObject a) {
		return obj("activeid", a.getIntValue("activeid"), "activeName", a.getString("activeName"),
				"activedesc", a.getString("activedesc"), "activeImg", abs(a.getString("activeImg")),
				"activeClass", a.getIntValue("activeClass"));
	}

	private JSONArray productRows(List<JSONObject> ps) {
		JSONArray a = new JSONArray();
		for (JSONObject p : ps) a.add(productRow(p));
		return a;
	}

	/** Only "my" lists (mylaunch, join) carry each row's state; the public ones leave it out. */
	private JSONArray activeRows(List<JSONObject> as, boolean withState) {
		JSONArray a = new JSONArray();
		for (JSONObject x : as) {
			JSONObject r = activeRow(x);
			if (withState) r.put("state", x.getIntValue("state"));
			a.add(r);
		}
		return a;
	}

	private void addScore(JSONObject u, int score, int state, String content) {
		u.put("integral", u.getIntValue("integral") + (state == 0 ? score : -score));
		list("scores").add(obj("id", nextId("scores", "id"), "userid", u.getIntValue("userid"), "content", content,
				"score", score, "state", state, "creatTime", now()));
	}

	private static String activemoney(String m) {
		double d = dbl(m == null ? "" : m);
		return Double.isNaN(d) || d <= 0 ? "0" : str(d);
	}

	private JSONArray joins(JSONObject a) {
		JSONArray j = a.getJSONArray("joins");
		if (j == null) {
			j = new JSONArray();
			a.put("joins", j);
		}
		return j;
	}

	private boolean joined(JSONObject a, String userid) {
		for (int i = 0; i < joins(a).size(); i++)
			if (joins(a).getJSONObject(i).getString("userid").equals(userid)) return true;
		return false;
	}

	private int open(JSONObject a) {
		if (a.getIntValue("state") != 2) return 0;
		String stop = a.getString("stopTime");
		if (!blank(stop)) {
			try {
				if (LocalDate.now().isAfter(LocalDate.parse(stop.trim().substring(0, 10)))) return 0;
			} catch (RuntimeException e) {
				return 0;
			}
		}
		int target = intOf(String.valueOf(a.get("target")), -1);
		if (target >= 0 && joins(a).size() >= target) return 0;
		return 1;
	}

	// ---------- endpoints ----------

	public synchronized JSONObject call(String name, Map<String, String> f) {
		switch (name) {
			case "login": return login(f);
			case "register": return register(f);
			case "getpwd": return getpwd(f);
			case "message": return message(f);
			case "messagedel": return messagedel(f);
			case "offer": return offer(f);
			case "editpwd": return editpwd(f);
			case "mylaunch": return mine(f, false);
			case "join": return mine(f, true);
			case "order": return order(f);
			case "about": return about();
			case "advice": return advice(f);
			case "isbound": return isbound(f);
			case "useredit": return useredit(f);
			case "index": return index();
			case "product": return product(f);
			case "productinfo": return productinfo(f);
			case "watchvideo": return watchvideo(f);
			case "dynamic": return dynamic(f);
			case "active": return active(f);
			case "goods": return goods(f);
			case "agree": return ok("", "content", db.getString("agree"));
			case "rule": return ok("", "content", abs(db.getString("rule")));
			case "activeinfo": return activeinfo(f);
			case "productadd": return productadd(f);
			case "activeadd": return activeadd(f);
			case "buy": return buy(f);
			case "goodsinfo": return goodsinfo(f);
			case "productSearch": return productSearch(f);
			case "activeSearch": return activeSearch(f);
			case "verify": return verify(f, false);
			case "getverify": return verify(f, true);
			case "lovecount": return ok("", "count", String.valueOf(db.getIntValue("lovecountBase") + list("donations").size()));
			case "evaluationlist": return evaluationlist(f);
			case "push": return push(f);
			case "bound": return bound(f);
			case "logistics": return logistics(f);
			case "activejoin": return activejoin(f);
			case "evaluation": return evaluation(f);
			case "boundmail": return boundmail(f);
			case "giftmoney": return giftmoney(f);
			case "joinactive": return joinactive(f);
			case "scoreList": return scoreList(f);
			case "userinfo": return userinfo(f);
			default: return reply(0, "未知接口");
		}
	}

	private static JSONObject ok(String msg, String key, Object value) {
		JSONObject r = reply(1, msg);
		r.put(key, value);
		return r;
	}

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private JSONObject login(Map<String, String> f) {
		String way = f.getOrDefault("way", "0").trim();
		JSONObject u = null;
		if (way.equals("0") || way.isEmpty()) {
			String pwd = f.get("pwd");
			u = find("users", "phone", f.get("phone"));
			if (u == null || blank(pwd) || !pwd.equals(u.getString("pwd"))) return reply(0, "手机号或密码错误");
		} else {
			String code = f.get("waycode");
			if (blank(code)) return reply(0, "登录失败");
			for (JSONObject b : rows("bindings", b -> way.equals(b.getString("way")) && code.equals(b.getString("waycode"))))
				u = user(b.getString("userid"));
			if (u == null) return reply(2, "请绑定手机号");
		}
		return ok("登录成功", "userInfo", userInfo(u));
	}

	private JSONObject newUser(String phone, String pwd, String usernick, String headpic) {
		JSONObject u = obj("userid", nextId("users", "userid"), "phone", phone, "pwd", pwd, "usernick", usernick,
				"name", usernick, "headpic", headpic, "address", "", "procity", "", "email", "", "usermoney", 0);
		for (String k : new String[] {"integral", "state", "push", "read"}) u.put(k, 0);
		list("users").add(u);
		return u;
	}

	private JSONObject register(Map<String, String> f) {
		String phone = f.get("phone"), pwd = f.get("pwd"), nick = f.get("usernick");
		if (blank(phone) || pwd == null || pwd.length() < 6 || nick == null || nick.trim().length() < 2)
			return reply(0, "注册信息不完整");
		if (find("users", "phone", phone) != null || find("users", "usernick", nick.trim()) != null)
			return reply(0, "手机号或昵称已被占用");
		return ok("注册成功", "userInfo", userInfo(newUser(phone.trim(), pwd, nick.trim(), "")));
	}

	private JSONObject getpwd(Map<String, String> f) {
		JSONObject u = find("users", "phone", f.get("phone"));
		JSONObject r = new JSONObject(true);
		String pwd = f.get("pwd");
		if (u == null) {
			r.put("errorCode", 0);
			r.put("errorMsg", "该手机号未注册");
		} else if (pwd == null || pwd.length() < 6) {
			r.put("errorCode", 0);
			r.put("errorMsg", "密码至少6位");
		} else {
			u.put("pwd", pwd);
			r.put("errorCode", 1);
			r.put("errorMsg", "密码重置成功");
			r.put("userid", u.getString("userid"));
		}
		return r;
	}

	private JSONObject verify(Map<String, String> f, boolean registeredOnly) {
		String phone = f.get("phone");
		if (blank(phone)) return reply(0, "请输入手机号");
		if (registeredOnly && find("users", "phone", phone) == null) return reply(2, "该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone.trim(), code);
		return ok("验证码已发送", "verify", code);
	}

	private JSONObject message(Map<String, String> f) {
		JSONObject u = user(f.get("userid"));
		if (u == null) return reply(0, "请先登录");
		String uid = u.getString("userid");
		List<JSONObject> all = rows("messages", m -> uid.equals(m.getString("userid")));
		all.sort(Comparator.comparing((JSONObject m) -> m.getString("creatTime")).thenComparing(m -> m.getIntValue("id")).reversed());
		JSONArray a = new JSONArray();
		for (JSONObject m : page(all, f.get("p"))) {
			a.add(obj("id", m.getIntValue("id"), "type", m.getIntValue("type"), "title", m.getString("title"),
					"content", m.getString("content"), "creatTime", m.getString("creatTime")));
		}
		u.put("read", 0);
		return ok("", "message", a);
	}

	private JSONObject messagedel(Map<String, String> f) {
		JSONObject m = find("messages", "id", f.get("id"));
		if (m == null) return reply(0, "消息不存在");
		list("messages").remove(m);
		return reply(1, "删除成功");
	}

	private JSONObject offer(Map<String, String> f) {
		JSONObject u = user(f.get("userid"));
		if (u == null) return reply(0, "请先登录");
		List<JSONObject> ds = rows("donations", d -> u.getString("userid").equals(d.getString("userid")));
		if (ds.isEmpty()) return reply(0, "暂无捐款记录");
		ds.sort(newestBy("id"));
		JSONArray a = new JSONArray();
		for (JSONObject d : ds) {
			a.add(obj("productTitle", d.getString("productTitle"), "money", str(d.getDoubleValue("money")),
					"state", d.getIntValue("state"), "creatTime", d.getString("creatTime")));
		}
		return ok("", "offerList", a);
	}

	private JSONObject editpwd(Map<String, String> f) {
		JSONObject u = user(f.get("userid"));
		if (u == null) return reply(0, "用户不存在");
		String old = f.get("loginCode"), nw = f.get("newCode");
		if (old == null || !old.equals(u.getString("pwd"))) return reply(0, "原密码错误");
		if (nw == null || nw.length() < 6) return reply(0, "新密码至少6位");
		u.put("pwd", nw);
		return reply(1, "密码修改成功，请重新登录");
	}

	private JSONObject mine(Map<String, String> f, boolean joined) {
		JSONObject u = user(f.get("userid"));
		if (u == null) return reply(0, "请先登录");
		String uid = u.getString("userid");
		JSONObject r = reply(1, "");
		if ("2".equals(f.getOrDefault("state", "1").trim())) {
			List<JSONObject> as = rows("actives", a -> joined ? this.joined(a, uid) : uid.equals(a.getString("userid")));
			as.sort(newestBy("activeid"));
			r.put("activeList", activeRows(page(as, f.get("p")), true));
		} else {
			java.util.Set<String> given = new java.util.HashSet<>();
			for (JSONObject d : rows("donations", d -> uid.equals(d.getString("userid")))) given.add(d.getString("productid"));
			List<JSONObject> ps = rows("products", p -> joined ? given.contains(p.getString("productid")) : uid.equals(p.getString("userid")));
			ps.sort(newestBy("productid"));
			r.put("productList", productRows(page(ps, f.get("p"))));
		}
		return r;
	}

	private JSONObject order(Map<String, String> f) {
		JSONObject u = user(f.get("userid"));
		if (u == null) return reply(0, "请先登录");
		List<JSONObject> os = rows("orders", o -> u.getString("userid").equals(o.getString("userid")));
		if (os.isEmpty()) return reply(0, "暂无兑换记录");
		os.sort(newestBy("orderid"));
		JSONArray a = new JSONArray();
		for (JSONObject o : page(os, f.get("page"))) a.add(orderRow(o));
		return ok("", "order", a);
	}

	private JSONObject orderRow(JSONObject o) {
		return obj("orderid", o.getString("orderid"), "goodsName", o.getString("goodsName"),
				"goodsImg", abs(o.getString("goodsImg")), "creatTime", o.getString("creatTime"),
				"score", o.getString("score"), "money", o.getString("money"));
	}

	private JSONObject about() {
		JSONObject src = db.getJSONObject("about"), c = new JSONObject(true);
		c.put("content", src.getString("content"));
		c.put("webImg", abs(src.getString("webImg")));
		return ok("", "content", c);
	}

	private JSONObject advice(Map<String, String> f) {
		if (blank(f.get("content"))) return reply(0, "请输入反馈内容");
		list("advice").add(obj("userid", f.getOrDefault("userid", ""), "content", f.get("content"), "creatTime", now()));
		return reply(1, "感谢您的反馈");
	}

	private JSONObject isbound(Map<String, String> f) {
		JSONObject u = user(f.get("userid"));
		if (u == null) return reply(0, "请先登录");
		return ok("", "isbound", obj("wxstate", rows("bindings", x -> "1".equals(x.getString("way")) && u.getString("userid").equals(x.getString("userid"))).isEmpty() ? 0 : 1,
				"email", blank(u.getString("email")) ? 0 : 1));
	}

	private JSONObject useredit(Map<String, String> f) {
		JSONObject u = user(f.get("userid"));
		if (u == null) return reply(0, "用户不存在");
		String nick = f.get("usernick");
		if (!blank(nick)) {
			JSONObject other = find("users", "usernick", nick.trim());
			if (other != null && other != u) return reply(0, "昵称已被占用");
			u.put("usernick", nick.trim());
		}
		for (String k : new String[] {"procity", "address"})
			if (f.containsKey(k)) u.put(k, f.get(k).trim());
		String head = f.get("headpic");
		if (head != null && head.startsWith("/files/")) u.put("headpic", head);
		return ok("修改成功", "userInfo", userInfo(u));
	}

	private JSONObject index() {
		JSONArray flash = new JSONArray();
		for (JSONObject b : rows("flash", b -> true)) {
			flash.add(obj("flashImg", abs(b.getString("flashImg")), "productid", b.getIntValue("productid")));
		}
		List<JSONObject> urgent = rows("products", p -> p.getBooleanValue("urgent") && p.getIntValue("state") == 2);
		urgent.sort(newestBy("productid"));
		return ok("", "data", obj("flashList", flash, "urgentpro", productRows(urgent)));
	}

	private JSONObject product(Map<String, String> f) {
		int cls = intOf(f.getOrDefault("class", "0"), 0);
		List<JSONObject> ps = rows("products", p -> approved(p) && (cls == 0 || p.getIntValue("class") == cls));
		ps.sort(newestBy("productid"));
		return ok("", "productList", productRows(page(ps, f.get("p"))));
	}

	private JSONObject productSearch(Map<String, String> f) {
		String q = f.getOrDefault("productTitle", "").trim();
		List<JSONObject> ps = rows("products", p -> approved(p) && p.getString("productTitle").contains(q));
		ps.sort(newestBy("productid"));
		return ok("", "productList", productRows(page(ps, f.get("p"))));
	}

	private JSONObject activeSearch(Map<String, String> f) {
		String q = f.getOrDefault("activeName", "").trim();
		List<JSONObject> as = rows("actives", a -> approved(a) && a.getString("activeName").contains(q));
		as.sort(newestBy("activeid"));
		return ok("", "activeList", activeRows(page(as, f.get("p")), false));
	}

	private JSONObject productinfo(Map<String, String> f) {
		JSONObject p = find("products", "productid", f.get("productid"));
		if (p == null) return reply(0, "项目不存在");
		JSONObject x = productRow(p);
		List<JSONObject> ds = rows("donations", d -> p.getString("productid").equals(d.getString("productid")));
		ds.sort(newestBy("id"));
		JSONArray heads = new JSONArray();
		java.util.Set<String> seen = new java.util.HashSet<>();
		for (JSONObject d : ds) {
			if (!seen.add(d.getString("userid"))) continue;
			JSONObject h = new JSONObject();
			h.put("headpic", headOf(user(d.getString("userid"))));
			heads.add(h);
		}
		x.put("headpic", heads);
		x.put("creatTime", p.getString("creatTime"));
		x.put("usernick", nickOf(user(p.getString("userid"))));
		for (String k : new String[] {"address", "productContent", "productContent2", "productContent3"})
			x.put(k, p.getString(k) == null ? "" : p.getString(k));
		for (String k : new String[] {"img1", "img2", "img3"}) x.put(k, abs(p.getString(k)));
		JSONObject c = p.getJSONObject("company"), company = new JSONObject(true);
		company.put("companyid", c == null ? 0 : c.getIntValue("companyid"));
		company.put("url", abs(c == null ? "" : c.getString("url")));
		x.put("company", company);
		return ok("", "productinfo", x);
	}

	private JSONObject watchvideo(Map<String, String> f) {
		JSONObject u = user(f.get("userid"));
		JSONObject p = find("products", "productid", f.get("productid"));
		if (u == null || p == null) return reply(0, "请先登录");
		String key = u.getString("userid") + ":" + p.getString("productid");
		JSONObject r = reply(1, "");
		if (list("watched").contains(key)) {
			r.put("msg", "您已观看过该视频");
			r.put("score", 0);
		} else {
			list("watched").add(key);
			int score = db.getIntValue("videoScore") > 0 ? db.getIntValue("videoScore") : 10;
			addScore(u, score, 0, "观看公益视频：" + p.getString("productTitle"));
			r.put("msg", "获得积分");
			r.put("score", score);
		}
		return r;
	}

	private JSONObject dynamic(Map<String, String> f) {
		JSONObject p = find("products", "productid", f.get("productid"));
		if (p == null) return reply(0, "项目不存在");
		JSONObject x = productRow(p);
		List<JSONObject> ds = rows("dynamics", d -> p.getString("productid").equals(d.getString("productid")));
		ds.sort(Comparator.comparing((JSONObject d) -> d.getString("creatTime")).reversed());
		JSONArray a = new JSONArray();
		for (JSONObject d : ds) {
			a.add(obj("content", d.getString("content"), "creatTime", d.getString("creatTime"),
					"img", blank(d.getString("img")) ? "" : abs(d.getString("img"))));
		}
		x.put("dynamic", a);
		return ok("", "product", x);
	}

	private JSONObject active(Map<String, String> f) {
		int cls = intOf(f.getOrDefault("activeClass", "2"), 2);
		List<JSONObject> as = rows("actives", a -> approved(a) && a.getIntValue("activeClass") == cls);
		as.sort(newestBy("activeid"));
		JSONArray flash = new JSONArray();
		for (JSONObject b : rows("activeFlash", b -> true)) {
			flash.add(obj("flashImg", abs(b.getString("flashImg")), "activeid", b.getIntValue("activeid"),
					"activeClass", b.getIntValue("activeClass")));
		}
		JSONObject r = reply(1, "");
		r.put("activeList", activeRows(page(as, f.get("p")), false));
		r.put("type", String.valueOf(cls));
		r.put("flashList", flash);
		return r;
	}

	private JSONObject goodsRow(JSONObject g) {
		return obj("goodsid", g.getIntValue("goodsid"), "goodsName", g.getString("goodsName"),
				"goodsImg", abs(g.getString("goodsImg")), "score", g.getIntValue("score"), "count", g.getIntValue("count"),
				"goodsContent", g.getString("goodsContent"));
	}

	private JSONObject goods(Map<String, String> f) {
		List<JSONObject> gs = rows("goods", g -> true);
		gs.sort(Comparator.comparingInt(g -> g.getIntValue("goodsid")));
		JSONArray a = new JSONArray();
		for (JSONObject g : page(gs, f.get("p"))) a.add(goodsRow(g));
		int stock = 0;
		for (JSONObject g : gs) stock += g.getIntValue("count");
		return ok("", "goods", obj("goodsList", a, "count", stock));
	}

	private JSONObject goodsinfo(Map<String, String> f) {
		JSONObject g = find("goods", "goodsid", f.get("goodsid"));
		if (g == null) return reply(0, "商品不存在");
		return ok("", "goodsinfo", goodsRow(g));
	}

	private JSONObject buy(Map<String, String> f) {
		JSONObject u = user(f.get("userid"));
		JSONObject g = find("goods", "goodsid", f.get("goodsid"));
		JSONObject r;
		if (u == null) r = reply(0, "请先登录");
		else if (g == null) r = reply(0, "商品不存在");
		else if (g.getIntValue("count") <= 0) r = reply(0, "库存不足");
		else if (blank(u.getString("address"))) r = reply(0, "请先完善收货地址");
		else {
			double money = dbl(f.getOrDefault("money", "0"));
			if (Double.isNaN(money) || money < 0) money = 0;
			int paid = (int) Math.round(money * 10), integral = u.getIntValue("integral"), score = g.getIntValue("score");
			if (integral + paid < score) {
				r = reply(0, "积分不足");
			} else {
				int spent = Math.max(0, score - paid);
				g.put("count", g.getIntValue("count") - 1);
				u.put("integral", integral + paid - score + spent);
				if (spent > 0) addScore(u, spent, 1, "兑换商品：" + g.getString("goodsName"));
				list("orders").add(obj("orderid", String.valueOf(nextId("orders", "orderid")), "userid", u.getIntValue("userid"),
						"goodsid", g.getIntValue("goodsid"), "goodsName", g.getString("goodsName"),
						"goodsImg", g.getString("goodsImg"), "creatTime", now(), "score", String.valueOf(spent),
						"money", str(money), "orderstate", 1));
				r = reply(1, "兑换成功");
			}
		}
		r.put("integral", u == null ? 0 : u.getIntValue("integral"));
		return r;
	}

	private JSONObject logistics(Map<String, String> f) {
		JSONObject o = find("orders", "orderid", f.get("orderid"));
		JSONObject r = new JSONObject(true);
		if (o == null) {
			r.put("message", "订单不存在");
			r.put("goodsImg", base);
			r.put("orderstate", 1);
			return r;
		}
		JSONArray data = o.getJSONArray("data");
		if (blank(o.getString("nu")) || data == null || data.isEmpty()) {
			r.put("message", "暂无物流信息");
		} else {
			List<JSONObject> rowsList = new ArrayList<>();
			for (int i = 0; i < data.size(); i++) {
				rowsList.add(obj("context", data.getJSONObject(i).getString("context"),
						"ftime", data.getJSONObject(i).getString("ftime")));
			}
			rowsList.sort(Comparator.comparing((JSONObject d) -> d.getString("ftime")).reversed());
			r.put("message", "ok");
			r.put("nu", o.getString("nu"));
			r.put("company", o.getString("company"));
			r.put("state", o.getIntValue("trackstate"));
			r.put("data", new JSONArray(new ArrayList<>(rowsList)));
		}
		r.put("goodsImg", abs(o.getString("goodsImg")));
		r.put("orderstate", o.getIntValue("orderstate"));
		return r;
	}

	private JSONObject activeinfo(Map<String, String> f) {
		JSONObject a = find("actives", "activeid", f.get("activeid"));
		if (a == null) return reply(0, "活动不存在");
		JSONObject x = activeRow(a);
		JSONArray heads = new JSONArray();
		for (int i = 0; i < joins(a).size(); i++) {
			JSONObject h = new JSONObject();
			h.put("headpic", headOf(user(joins(a).getJSONObject(i).getString("userid"))));
			heads.add(h);
		}
		x.put("count", joins(a).size());
		x.put("headpic", heads);
		x.put("creatTime", a.getString("creatTime"));
		x.put("usernick", nickOf(user(a.getString("userid"))));
		for (String k : new String[] {"address", "activeContent", "time", "stopTime"})
			x.put(k, a.getString(k) == null ? "" : a.getString(k));
		for (String k : new String[] {"img1", "img2", "img3", "img4", "img5"}) x.put(k, abs(a.getString(k)));
		int target = intOf(String.valueOf(a.get("target")), -1);
		x.put("target", target < 0 ? "" : target);
		x.put("activemoney", activemoney(a.getString("activemoney")));
		String uid = f.get("userid");
		x.put("joinstate", !blank(uid) && joined(a, uid.trim()) ? 1 : 0);
		x.put("stop", x.getIntValue("joinstate") == 1 ? 0 : open(a));
		return ok("", "activeinfo", x);
	}

	private JSONObject joinactive(Map<String, String> f) {
		JSONObject a = find("actives", "activeid", f.get("activeid"));
		JSONObject u = user(f.get("userid"));
		if (a == null || u == null) return reply(0, "活动或用户不存在");
		if (joined(a, u.getString("userid"))) return reply(1, "您已报名");
		if (open(a) != 1) return reply(0, joins(a).size() >= intOf(String.valueOf(a.get("target")), Integer.MAX_VALUE) ? "报名人数已满" : "报名已截止");
		joins(a).add(obj("userid", u.getString("userid"), "creatTime", now()));
		return reply(1, "报名成功");
	}

	private JSONObject activejoin(Map<String, String> f) {
		JSONObject a = find("actives", "activeid", f.get("activeid"));
		if (a == null) return reply(0, "活动不存在");
		JSONArray users = new JSONArray();
		for (int i = 0; i < joins(a).size(); i++) {
			JSONObject j = joins(a).getJSONObject(i), u = user(j.getString("userid")), row = new JSONObject(true);
			row.put("creatTime", j.getString("creatTime"));
			row.put("headpic", headOf(u));
			row.put("name", u == null ? "" : blank(u.getString("name")) ? u.getString("usernick") : u.getString("name"));
			row.put("phone", u == null ? "" : u.getString("phone"));
			users.add(row);
		}
		return ok("", "activejoin", obj("userid", a.getString("userid"), "joinuser", users));
	}

	private JSONObject productadd(Map<String, String> f) {
		JSONObject u = user(f.get("userid"));
		if (u == null) return reply(0, "请先登录");
		if (blank(f.get("productTitle"))) return reply(0, "请填写项目名称");
		JSONObject p = obj("productid", nextId("products", "productid"), "userid", u.getIntValue("userid"),
				"class", intOf(f.getOrDefault("class", "0"), 0));
		for (String k : new String[] {"productTitle", "productdesc", "address", "productContent", "productContent2", "productContent3"})
			p.put(k, f.getOrDefault(k, "").trim());
		double target = dbl(f.getOrDefault("productMoney", "0"));
		p.put("productMoney", Double.isNaN(target) || target < 0 ? 0 : num(target));
		p.put("money", 0);
		p.put("count", 0);
		p.put("state", 1);
		p.put("creatTime", now());
		for (String k : new String[] {"productImg", "img1", "img2", "img3"}) p.put(k, f.getOrDefault(k, "").startsWith("/files/") ? f.get(k) : "");
		p.put("company", obj("companyid", 0, "url", ""));
		list("products").add(p);
		return ok("发布成功，等待审核", "productid", p.getIntValue("productid"));
	}

	private JSONObject activeadd(Map<String, String> f) {
		JSONObject u = user(f.get("userid"));
		if (u == null) return reply(0, "请先登录");
		if (blank(f.get("activeName"))) return reply(0, "请填写名称");
		JSONObject a = obj("activeid", nextId("actives", "activeid"), "userid", u.getIntValue("userid"),
				"activeClass", intOf(f.getOrDefault("activeClass", "2"), 2) == 1 ? 1 : 2);
		for (String k : new String[] {"activeName", "activedesc", "activeContent", "time", "stopTime", "address", "target"})
			a.put(k, f.getOrDefault(k, "").trim());
		a.put("activemoney", activemoney(f.get("activemoney")));
		a.put("state", 1);
		a.put("creatTime", now());
		for (String k : new String[] {"activeImg", "img1", "img2", "img3", "img4", "img5"}) a.put(k, f.getOrDefault(k, "").startsWith("/files/") ? f.get(k) : "");
		a.put("joins", new JSONArray());
		list("actives").add(a);
		return ok("发布成功，等待审核", "activeid", a.getIntValue("activeid"));
	}

	private JSONObject evaluation(Map<String, String> f) {
		String target = !blank(f.get("productid")) ? "product:" + f.get("productid").trim()
				: !blank(f.get("activeid")) ? "active:" + f.get("activeid").trim() : null;
		if (target == null) return reply(0, "评论对象不存在");
		if (blank(f.get("content"))) return reply(0, "请输入评论内容");
		String parent = blank(f.get("parentid")) ? "0" : f.get("parentid").trim();
		if (!parent.equals("0")) {
			JSONObject pc = find("comments", "evaid", parent);
			if (pc == null || !target.equals(pc.getString("target"))) return reply(0, "评论不存在");
			if (pc.getIntValue("parentid") != 0) parent = pc.getString("parentid");
		}
		list("comments").add(obj("evaid", nextId("comments", "evaid"), "target", target,
				"userid", f.getOrDefault("userid", "").trim(), "parentid", intOf(parent, 0),
				"content", f.get("content").trim(), "creatTime", now()));
		return reply(1, "评论成功");
	}

	private JSONObject evaluationlist(Map<String, String> f) {
		String target = !blank(f.get("productid")) ? "product:" + f.get("productid").trim()
				: !blank(f.get("activeid")) ? "active:" + f.get("activeid").trim() : null;
		if (target == null) return reply(0, "评论对象不存在");
		List<JSONObject> top = rows("comments", c -> target.equals(c.getString("target")) && c.getIntValue("parentid") == 0);
		top.sort(newestBy("evaid"));
		top = page(top, f.get("p"));
		if (top.isEmpty() && intOf(f.getOrDefault("p", "1"), 1) >= 2) return reply(0, "没有更多评论了");
		JSONArray a = new JSONArray();
		for (JSONObject c : top) {
			JSONObject u = user(c.getString("userid")), row = new JSONObject(true);
			row.put("evaid", c.getIntValue("evaid"));
			row.put("usernick", nickOf(u));
			row.put("headpic", headOf(u));
			row.put("creatTime", c.getString("creatTime"));
			row.put("content", c.getString("content"));
			List<JSONObject> replies = rows("comments", x -> x.getIntValue("parentid") == c.getIntValue("evaid"));
			replies.sort(Comparator.comparingInt(x -> x.getIntValue("evaid")));
			JSONArray eva = new JSONArray();
			for (JSONObject x : replies) {
				eva.add(obj("usernick", nickOf(user(x.getString("userid"))), "content", x.getString("content")));
			}
			row.put("eva", eva);
			a.add(row);
		}
		return ok("", "Evaluation", a);
	}

	private JSONObject push(Map<String, String> f) {
		JSONObject u = user(f.get("userid"));
		if (u == null) return reply(0, "请先登录");
		u.put("push", intOf(f.getOrDefault("push", "0"), 0) == 1 ? 1 : 0);
		return ok("设置成功", "push", u.getIntValue("push"));
	}

	private JSONObject bound(Map<String, String> f) {
		String phone = f.get("phone"), way = f.getOrDefault("way", "").trim(), code = f.get("waycode");
		if (blank(phone) || blank(way) || blank(code)) return reply(0, "绑定信息不完整");
		JSONObject u = find("users", "phone", phone);
		if (u == null) {
			String nick = blank(f.get("usernick")) ? "用户" + phone.trim() : f.get("usernick").trim();
			if (find("users", "usernick", nick) != null) nick = nick + phone.trim();
			String head = f.getOrDefault("headpic", "");
			u = newUser(phone.trim(), "", nick, head.startsWith("http://") || head.startsWith("https://") ? head : "");
		}
		String uid = u.getString("userid");
		list("bindings").removeIf(o -> {
			JSONObject b = (JSONObject) o;
			return way.equals(b.getString("way")) && (code.equals(b.getString("waycode")) || uid.equals(b.getString("userid")));
		});
		list("bindings").add(obj("way", way, "waycode", code.trim(), "userid", uid));
		return ok("绑定成功", "userInfo", userInfo(u));
	}

	private JSONObject boundmail(Map<String, String> f) {
		JSONObject u = user(f.get("userid"));
		if (u == null) return reply(0, "请先登录");
		String email = f.get("email");
		if (blank(email) || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return reply(0, "邮箱格式不正确");
		u.put("email", email.trim());
		return reply(1, "邮件已发送，请前往验证");
	}

	private JSONObject giftmoney(Map<String, String> f) {
		JSONObject p = find("products", "productid", f.get("productid"));
		JSONObject u = user(f.get("userid"));
		if (p == null || u == null) return reply(0, "项目或用户不存在");
		double money = dbl(f.getOrDefault("money", ""));
		if (Double.isNaN(money) || money <= 0) return reply(0, "金额不正确");
		list("donations").add(obj("id", nextId("donations", "id"), "userid", u.getString("userid"),
				"productid", p.getString("productid"), "productTitle", p.getString("productTitle"), "money", num(money),
				"state", intOf(f.getOrDefault("state", "1"), 1) == 1 ? 1 : 2, "creatTime", now()));
		p.put("money", num(p.getDoubleValue("money") + money));
		p.put("count", p.getIntValue("count") + 1);
		u.put("usermoney", num(u.getDoubleValue("usermoney") + money));
		int score = Math.max(1, (int) Math.ceil(money - 1e-9));
		addScore(u, score, 0, "捐款：" + p.getString("productTitle"));
		return ok("捐款成功", "score", score);
	}

	private JSONObject scoreList(Map<String, String> f) {
		JSONObject u = user(f.get("userid"));
		if (u == null) return reply(0, "请先登录");
		String st = f.getOrDefault("state", "").trim();
		List<JSONObject> ss = rows("scores", s -> u.getString("userid").equals(s.getString("userid"))
				&& (st.isEmpty() || st.equals(s.getString("state"))));
		ss.sort(newestBy("id"));
		JSONArray a = new JSONArray();
		for (JSONObject s : page(ss, f.get("p"))) {
			a.add(obj("content", s.getString("content"), "score", s.getIntValue("score"),
					"state", s.getIntValue("state"), "creatTime", s.getString("creatTime")));
		}
		JSONObject r = reply(1, "");
		r.put("integral", u.getIntValue("integral"));
		r.put("scoreList", a);
		return r;
	}

	private JSONObject userinfo(Map<String, String> f) {
		JSONObject u = user(f.get("userid"));
		if (u == null) return reply(0, "用户不存在");
		return ok("", "userInfo", userInfo(u));
	}

	// ---------- WeChat unified order ----------

	public synchronized String unifiedOrder(String xml) {
		Map<String, String> fields = new TreeMap<>();
		Matcher m = Pattern.compile("<([A-Za-z_0-9]+)>(?:<!\\[CDATA\\[(.*?)\\]\\]>|([^<]*))</\\1>", Pattern.DOTALL).matcher(xml);
		while (m.find()) {
			if (m.group(1).equals("xml")) continue;
			fields.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3).replace("&lt;", "<").replace("&gt;", ">")
					.replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"));
		}
		String sign = fields.remove("sign");
		// WeChat Pay's unified order also rejects a request that lacks required fields such as
		// out_trade_no, total_fee or trade_type, and it can check HMAC-SHA256 signatures. This
		// stub checks only that an MD5 signature matches, whatever sign_type says.
		if (sign == null || !sign.equalsIgnoreCase(sign(fields)))
			return "<xml><return_code>FAIL</return_code><return_msg>签名错误</return_msg></xml>";
		String prepay = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%06d", paySeq.incrementAndGet());
		String nonce = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
		// WeChat Pay's success reply also carries appid, mch_id, trade_type and a sign of its own.
		// This stub returns only the two codes, prepay_id and nonce_str.
		return "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><prepay_id>" + prepay
				+ "</prepay_id><nonce_str>" + nonce + "</nonce_str></xml>";
	}

	public static String sign(Map<String, String> fields) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
			if (e.getKey().equals("sign") || e.getValue() == null || e.getValue().isEmpty()) continue;
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(Constants.API_KEY);
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : d) hex.append(String.format("%02X", b));
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
