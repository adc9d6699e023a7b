package com.talralix.edu.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talralix.edu.im.constants.UrlContants;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the school web service that the app reaches through UrlContants.BASE_SERVICE_URL:
 * its /api/... JSON interface (parents' classes, user search, friends, visitors, followings,
 * circles and classes with their members, quitting them, profiles and avatars, push binding,
 * uploads, the chat's file upload and download, questions and answers, feedback), the resource and app
 * download services (ResourcePadService.svc, appresPadService.svc) with their files (the rest of a
 * file from a Range offset, as a download server sends it), and the app
 * upgrade service (AppResPadService.svc). It answers from seed.json beside this file and from what
 * earlier calls stored. Tests call start(port) and stop(); a run starts main(), on the port of
 * service.url.
 */
public class SchoolService implements HttpHandler {

	static final String SEED = "stubs/com/talralix/edu/standin/seed.json";
	private static HttpServer server;

	private final JSONObject db;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int nextId = 9001;

	SchoolService(JSONObject db) {
		this.db = db;
	}

	public static synchronized void start(int port) throws IOException, JSONException {
		stop();
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new SchoolService(seed));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws Exception {
		start(new URL(UrlContants.BASE_SERVICE_URL).getPort());
		System.out.println("School web service stand-in on " + UrlContants.BASE_SERVICE_URL);
	}

	public void handle(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		Object answer;
		try {
			answer = answer(ex.getRequestURI().getRawPath(), params(ex.getRequestURI().getRawQuery()),
					body.toByteArray(), ex.getRequestHeaders().getFirst("Content-Type"),
					"http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()));
		} catch (Exception e) {
			e.printStackTrace();
			answer = null;
		}
		byte[] out;
		if (answer instanceof byte[]) {
			out = (byte[]) answer;
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		} else {
			out = String.valueOf(answer != null ? answer : fail("not found")).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", (answer instanceof String ? "text/plain" : "application/json") + "; charset=utf-8");
		}
		int status = answer != null ? 200 : 404;
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range != null && range.matches("bytes=\\d{1,9}-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
		if (answer instanceof byte[] && from > 0 && from < out.length) { // the rest of a file, from an offset
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (out.length - 1) + "/" + out.length);
			out = Arrays.copyOfRange(out, from, out.length);
		}
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private Object answer(String path, Map<String, String> q, byte[] body, String type, String host) throws Exception {
		String[] p = path.split("/");
		String account = q.get("account") == null ? null : q.get("account").split("@")[0];
		JSONObject me = account == null ? null : find("users", "account", account);
		if (p.length >= 4 && p[1].endsWith(".svc")) {
			return resources(p, host);
		} else if (path.startsWith("/files/") && p.length == 3) {
			JSONObject res = find("resources", "ReId", p[2]);
			return res != null ? res.getString("Content").getBytes(StandardCharsets.UTF_8) : uploads.get(p[2]);
		} else if (path.startsWith("/images/")) {
			return png(path, path.contains("_small") ? 48 : 96);
		} else if (path.equals("/api/user/avatar")) {
			return me == null ? "" : host + "/images/avatar/" + account + "_" + q.get("size") + ".png";
		} else if (path.equals("/api/user/profile/edu")) {
			JSONObject r = new JSONObject();
			if (me != null) {
				r.put("ID", me.get("user_guid")).put("Account", account).put("Email", me.get("email"))
						.put("DisplayName", me.get("uname")).put("Mobile", me.get("mobile")).put("Platform", me.get("platform"));
			}
			return new JSONObject().put("getUserByResult", me != null ? r : JSONObject.NULL);
		} else if (path.equals("/api/push/binding")) {
			JSONObject bind = new JSONObject(new String(body, StandardCharsets.UTF_8));
			if (find("users", "account", bind.optString("userId")) == null || bind.optString("channelId").length() == 0) {
				return new JSONObject().put("code", 400).put("msg", "unknown user or channel");
			}
			db.put("binding_" + bind.getString("userId"), bind);
			return new JSONObject().put("code", 200).put("msg", "bound");
		} else if (path.equals("/api/file/uploadFile")) {
			return new JSONArray().put(upload(body, type, "upload", me, host));
		} else if (path.equals("/api/im/file/upload")) {
			JSONObject r = upload(body, type, q.get("fileName"), me, host);
			String id = r.getInt("code") == 1 ? r.getJSONObject("data").getString("attach_id") : null;
			return id == null ? r : r.put("fileId", id).put("serverPath", "/api/im/file/download?fileId=" + id);
		} else if (path.equals("/api/im/file/download")) {
			return uploads.get(q.get("fileId"));
		} else if (path.startsWith("/api/ask/")) {
			return new JSONArray().put(ask(p[3], params(new String(body, StandardCharsets.ISO_8859_1))));
		} else if (path.equals("/api/feedback/add")) { // FeedbackActivity: stored under "feedback"
			Map<String, String> f = params(new String(body, StandardCharsets.ISO_8859_1));
			if (find("users", "account", f.get("account")) == null || empty(f.get("content"))) {
				return fail("no such account or no content");
			}
			db.put("feedback", (db.has("feedback") ? db.getJSONArray("feedback") : new JSONArray()).put(new JSONObject(f)));
			return ok(JSONObject.NULL);
		} else if (path.equals("/api/search/user")) {
			String k = String.valueOf(q.containsKey("keyword") ? q.get("keyword") : q.containsKey("k") ? q.get("k") : "").toLowerCase();
			JSONArray found = new JSONArray();
			JSONArray users = db.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				String text = (u.getString("account") + " " + u.getString("uname") + " " + u.getString("realname")).toLowerCase();
				if (text.contains(k) && (empty(q.get("t")) || q.get("t").equals(u.getString("type")))) {
					found.put(member(u, host));
				}
			}
			return ok(page(found, q));
		} else if (!path.startsWith("/api/")) {
			return null;
		} else if (me == null) {
			return fail("no such account");
		} else if (path.equals("/api/Parent/getChildrenSchoolClass")) {
			JSONArray children = me.getJSONArray("children");
			JSONArray r = new JSONArray();
			for (int i = 0; i < children.length(); i++) {
				JSONObject c = find("groups", "id", children.getJSONObject(i).getString("class_id"));
				r.put(new JSONObject().put("child_name", children.getJSONObject(i).get("name")).put("class_id", c.get("id"))
						.put("class_name", c.get("name")).put("school_id", c.get("school_id")).put("school_name", c.get("school_name")));
			}
			return ok(r);
		} else if (path.startsWith("/api/user/")) {
			JSONArray r = new JSONArray();
			if (p[3].equals("getMyFriendList") || p[3].equals("getMyFriendGroupList")) {
				JSONObject friends = me.getJSONObject("friends");
				for (Iterator<String> it = friends.keys(); it.hasNext();) {
					String group = it.next();
					JSONArray list = friends.getJSONArray(group);
					for (int i = 0; i < list.length(); i++) {
						r.put(member(find("users", "account", list.getString(i)), host).put("group_name", group));
					}
				}
			} else if (p[3].equals("myFollower")) {
				JSONArray users = db.getJSONArray("users");
				for (int i = 0; i < users.length(); i++) {
					if (contains(users.getJSONObject(i).getJSONArray("following"), account)) {
						r.put(member(users.getJSONObject(i), host));
					}
				}
			} else if (p[3].equals("myFollowing") || p[3].equals("getZoneVisitorList")) {
				JSONArray list = me.getJSONArray(p[3].equals("myFollowing") ? "following" : "visitors");
				for (int i = 0; i < list.length(); i++) {
					r.put(member(find("users", "account", list.getString(i)), host));
				}
			} else {
				return null;
			}
			return ok(page(r, q));
		} else if (path.equals("/api/group/quitGroup") || path.equals("/api/class/quitClass")) {
			JSONObject g = find("groups", "id", path.contains("Group") ? q.get("gid") : q.get("classid"));
			if (g == null || g.getInt("type") != (path.contains("Group") ? 1 : 0) || !contains(g.getJSONArray("members"), account)) {
				return fail("not a member");
			}
			JSONArray members = g.getJSONArray("members");
			for (int i = members.length() - 1; i >= 0; i--) {
				if (members.getString(i).equals(account)) {
					members.remove(i);
				}
			}
			return ok(JSONObject.NULL);
		} else if (path.equals("/api/group/member") || path.equals("/api/class/member")) {
			JSONObject g = find("groups", "id", path.contains("group") ? q.get("gid") : q.get("classid"));
			if (g == null) {
				return fail("no such group");
			}
			JSONArray r = new JSONArray();
			for (int i = 0; i < g.getJSONArray("members").length(); i++) {
				r.put(member(find("users", "account", g.getJSONArray("members").getString(i)), host));
			}
			return ok(page(r, q));
		} else if (path.matches("/api/group/(getMyQun|myGroup|groups)|/api/class/myClass")) {
			// getMyQun: all of mine; myGroup: mine, type 1 classes, 2 circles, k in the name;
			// myClass: my classes; groups: every group, of the given type if one is given.
			JSONArray groups = db.getJSONArray("groups");
			JSONArray r = new JSONArray();
			for (int i = 0; i < groups.length(); i++) {
				JSONObject g = groups.getJSONObject(i);
				int t = g.getInt("type");
				boolean mine = contains(g.getJSONArray("members"), account);
				if (p[3].equals("groups") ? empty(q.get("type")) || q.get("type").equals(t + "")
						: p[3].equals("myClass") ? mine && t == 0
						: p[3].equals("myGroup") ? mine && (q.get("type").equals("0") || q.get("type").equals((t + 1) + ""))
								&& (empty(q.get("k")) || g.getString("name").contains(q.get("k")))
						: mine) {
					r.put(group(g, host));
				}
			}
			return ok(p[3].equals("getMyQun") ? r : page(r, q));
		}
		return null;
	}

	/** ResourcePadService.svc (resources), appresPadService.svc (apps), AppResPadService.svc (upgrade). */
	private Object resources(String[] p, String host) throws JSONException {
		String category = p[1].equals("ResourcePadService.svc") ? "0" : "1";
		JSONObject r = new JSONObject();
		if (p[2].equals("GetAppResDetails")) {
			JSONArray list = new JSONArray();
			JSONObject app = find("resources", "AppKey", p[3]);
			if (app != null) {
				list.put(details(app, host));
			}
			return r.put("GetAppResDetailsResult", list);
		} else if (p[2].equals("FindResByReId") && p.length == 5) {
			JSONObject res = find("resources", "ReId", p[3]);
			return r.put("FindResByReIdResult", res != null && res.getString("CategoryId").equals(category) ? details(res, host) : JSONObject.NULL);
		} else if (p[2].equals("MyDownLoad")) {
			JSONArray list = new JSONArray();
			JSONArray downloads = db.getJSONArray("downloads");
			for (int i = 0; i < downloads.length(); i++) {
				JSONObject d = downloads.getJSONObject(i);
				JSONObject res = find("resources", "ReId", d.getString("ReId"));
				if (d.getString("UserId").equals(p[3]) && res.getString("CategoryId").equals(category)) {
					list.put(details(res, host).put("DownLoadDateTime", d.get("DownLoadDateTime")));
				}
			}
			return r.put("MyDownLoadResult", list);
		} else if (p[2].equals("AddDownLoadDetail") && p.length == 6) {
			JSONObject res = find("resources", "ReId", p[3]);
			boolean known = res != null && res.getString("CategoryId").equals(category);
			if (known) {
				db.getJSONArray("downloads").put(new JSONObject().put("ReId", p[3]).put("UserId", p[4]).put("ReUserId", p[5])
						.put("DownLoadDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			}
			return r.put("AddDownLoadDetailResult", known);
		}
		return null;
	}

	private JSONObject details(JSONObject res, String host) throws JSONException {
		JSONObject d = new JSONObject(res.toString());
		d.put("FileSize", String.valueOf(res.getString("Content").getBytes(StandardCharsets.UTF_8).length));
		d.put("ResourceUrl", host + "/files/" + res.getString("ReId"));
		d.put("MiniMapUrl", host + "/images/res/" + res.getString("ReId") + ".png");
		d.remove("Content");
		return d;
	}

	/** Stores the file of a multipart (or raw) upload; it is then served at /files/attach_id. */
	private JSONObject upload(byte[] body, String type, String name, JSONObject me, String host) throws Exception {
		String content = new String(body, StandardCharsets.ISO_8859_1);
		if (type != null && type.contains("boundary=")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
			String all = content;
			content = null;
			for (String part : all.split(Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(h > 0 ? part.substring(0, h) : "");
				if (content == null && m.find()) {
					name = new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
					content = part.substring(h + 4, part.length() - 2);
				}
			}
		}
		if (me == null || content == null) {
			return fail("no account or no file");
		}
		byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
		String id = String.valueOf(nextId++);
		uploads.put(id, bytes);
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
			md5.append(String.format("%02x", b));
		}
		return ok(new JSONObject().put("attach_id", id).put("name", name).put("size", bytes.length)
				.put("md5", md5.toString()).put("url", host + "/files/" + id));
	}

	/** /api/ask/ask stores a question; /api/ask/answerAsk adds an answer to a stored one. */
	private JSONObject ask(String op, Map<String, String> f) throws JSONException {
		String attach = f.get("attach_ids");
		if (find("users", "account", f.get("account")) == null || empty(f.get("content"))
				|| !empty(attach) && !uploads.containsKey(attach)) {
			return fail("no such account, no content or no such attachment");
		}
		JSONObject entry = new JSONObject(f).put("id", String.valueOf(nextId++));
		if (op.equals("ask")) {
			db.getJSONArray("asks").put(entry.put("ask_id", entry.get("id")).put("answers", new JSONArray()));
			return ok(new JSONObject().put("ask_id", entry.get("id")));
		}
		JSONObject ask = find("asks", "ask_id", f.get("ask_id"));
		if (ask == null) {
			return fail("no such question");
		}
		ask.getJSONArray("answers").put(entry);
		return ok(new JSONObject().put("answer_id", entry.get("id")));
	}

	private static JSONObject member(JSONObject u, String host) throws JSONException {
		JSONObject m = new JSONObject();
		for (String k : new String[] { "uid", "user_guid", "account", "uname", "realname", "sex", "location", "email" }) {
			m.put(k, u.get(k));
		}
		return m.put("id", u.get("user_guid")).put("visitor_uid", u.get("uid")).put("class_member_id", u.get("uid"))
				.put("name", u.get("uname")).put("avatar_small", host + "/images/avatar/" + u.get("account") + "_small.png");
	}

	private JSONObject group(JSONObject g, String host) throws JSONException {
		JSONObject o = new JSONObject(g.toString());
		o.remove("members");
		JSONObject creater = find("users", "account", g.getString("creater"));
		return o.put("class_id", g.get("id")).put("title", g.get("name")).put("member_count", g.getJSONArray("members").length())
				.put("creater_uname", creater.get("uname")).put("logo", host + "/images/group/" + g.get("id") + ".png");
	}

	private JSONObject find(String table, String key, String value) throws JSONException {
		JSONArray rows = db.getJSONArray(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject page(JSONArray items, Map<String, String> q) throws JSONException {
		int limit = Math.max(1, Integer.parseInt(q.containsKey("limit") ? q.get("limit") : "20"));
		int page = Math.max(1, Integer.parseInt(q.containsKey("page") ? q.get("page") : "1"));
		JSONArray data = new JSONArray();
		for (int i = (page - 1) * limit; i < Math.min(items.length(), page * limit); i++) {
			data.put(items.get(i));
		}
		return new JSONObject().put("count", items.length()).put("totalPages", (items.length() + limit - 1) / limit)
				.put("nowPage", page).put("data", data);
	}

	private static JSONObject ok(Object data) throws JSONException {
		return new JSONObject().put("code", 1).put("msg", "ok").put("data", data);
	}

	private static JSONObject fail(String msg) {
		try {
			return new JSONObject().put("code", 0).put("msg", msg);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean contains(JSONArray list, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	/** Query or form parameters; the app may send UTF-8 bytes unescaped, read here as ISO-8859-1. */
	private static Map<String, String> params(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					try {
						map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					} catch (Exception e) {
						map.put(pair.substring(0, eq), pair.substring(eq + 1));
					}
				}
			}
		}
		return map;
	}

	/** Avatars, group logos and resource thumbnails: a square of one colour drawn from the name. */
	private static byte[] png(String name, int size) throws IOException {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
