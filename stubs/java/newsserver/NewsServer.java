/* Stand-in for the app's news server (its /journal/*.php answers, pictures and update file), so the
 * app runs here: in memory, seeded from /newsserver/news.json, reached through the http proxy setting. */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * In-memory stand-in for the app's news server. The app reaches it through the http.proxyHost /
 * http.proxyPort properties that start() sets; requests are answered by URI path, whatever the host.
 * All state is seeded from /newsserver/news.json and changes only through the requests it serves.
 */
public final class NewsServer {
	private static final String IMG_URL = "http://img.newsapp.example/img/";
	private static final String FILE_URL = "http://file.newsapp.example/file/";
	private static final Set<String> API = new HashSet<>(Arrays.asList("index_img_api.php", "ppt_api.php",
			"recommended_api.php", "forum_api.php", "list_api.php", "content_api.php", "comments_list_api.php",
			"comments_api.php", "praise_api.php", "comments_del_api.php", "hot_api.php", "favorites_api.php",
			"favorites_cancel_api.php", "favorites_list_api.php", "user_api.php", "country_api.php",
			"country_selected_api.php", "feedback_api.php", "devcode_api.php", "download_api.php",
			"auto_update_api.php", "getPushInfo.php"));
	private static final int PAGE = 10;
	private static NewsServer running;

	private final HttpServer http;
	private final ExecutorService pool;

	private final Map<String, JSONObject> lastRequests = new HashMap<>();
	private String splash;
	private int verCode;
	private String verName;
	private String verFile;
	private final List<JSONObject> columns = new ArrayList<>();
	private final List<JSONObject> slides = new ArrayList<>();
	private final Map<String, JSONObject> news = new LinkedHashMap<>();
	private final List<JSONObject> comments = new ArrayList<>();
	private final Map<String, JSONObject> users = new HashMap<>();
	private final Map<String, String> countries = new HashMap<>();
	private final Map<String, Set<String>> likes = new HashMap<>();
	private final Map<String, Set<String>> favourites = new HashMap<>();
	private final Map<String, Set<String>> pushed = new HashMap<>();
	private final Map<String, String> devices = new HashMap<>();
	private final List<String> feedback = new ArrayList<>();
	private int nextPid;

	private NewsServer() throws IOException {
		reset();
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "news-server");
			t.setDaemon(true);
			return t;
		});
		// without TCP_NODELAY each answer waits ~40 ms on delayed ACKs; read once, when the JDK server loads
		if (System.getProperty("sun.net.httpserver.nodelay") == null) {
			System.setProperty("sun.net.httpserver.nodelay", "true");
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		// The dispatcher thread inherits the daemon flag of the thread that starts the server.
		Thread starter = new Thread(http::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Starts the server once per JVM and points the http proxy properties at it. */
	public static synchronized NewsServer start() {
		if (running == null) {
			try {
				running = new NewsServer();
			} catch (IOException e) {
				throw new IllegalStateException("news server did not start", e);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(running.port()));
		return running;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		synchronized (NewsServer.class) {
			int port = port();
			http.stop(0);
			pool.shutdownNow();
			if (running == this) {
				running = null;
			}
			if (String.valueOf(port).equals(System.getProperty("http.proxyPort"))) {
				System.clearProperty("http.proxyHost");
				System.clearProperty("http.proxyPort");
			}
		}
	}

	/** Reseeds all state from the data file and forgets the recorded requests. */
	public synchronized void reset() {
		try (InputStream in = NewsServer.class.getResourceAsStream("/newsserver/news.json")) {
			if (in == null) {
				throw new IllegalStateException("/newsserver/news.json is not on the class path");
			}
			JSONObject d = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (Map<?, ?> m : Arrays.asList(lastRequests, news, users, countries, likes, favourites, pushed, devices)) {
				m.clear();
			}
			for (List<?> l : Arrays.asList(columns, slides, comments, feedback)) {
				l.clear();
			}
			splash = d.getString("splash");
			JSONObject v = d.getJSONObject("version");
			verCode = v.getInt("ver_code");
			verName = v.getString("ver_name");
			verFile = v.getString("file");
			columns.addAll(list(d.getJSONArray("columns")));
			slides.addAll(list(d.getJSONArray("slides")));
			for (JSONObject n : list(d.getJSONArray("news"))) {
				news.put(n.getString("tid"), n);
			}
			for (JSONObject u : list(d.getJSONArray("users"))) {
				users.put(u.getString("id"), u);
				countries.put(u.getString("id"), u.optString("country"));
			}
			nextPid = 1;
			for (JSONObject c : list(d.getJSONArray("comments"))) {
				comments.add(c);
				nextPid = Math.max(nextPid, c.getInt("pid") + 1);
			}
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("bad /newsserver/news.json", e);
		}
	}

	/** The last request body received by that php name (e.g. "user_api.php"), or null. */
	public synchronized JSONObject lastRequest(String name) {
		return lastRequests.get(name);
	}

	/** Changes the published version record. */
	public synchronized void setVersion(int verCode, String verName) {
		this.verCode = verCode;
		this.verName = verName;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("POST".equals(ex.getRequestMethod())) {
				String name = path.substring(path.lastIndexOf('/') + 1);
				if (!path.contains("/journal/") || !API.contains(name)) {
					send(ex, 404, "text/plain", new byte[0]);
					return;
				}
				JSONObject req = null;
				try {
					req = new JSONObject(new String(body, StandardCharsets.UTF_8));
				} catch (JSONException e) {
					// not a JSON object: answered with msg 0
				}
				String out;
				synchronized (this) {
					if (req != null) {
						lastRequests.put(name, req);
					}
					out = answer(name, req);
				}
				send(ex, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.US_ASCII));
			} else if ("GET".equals(ex.getRequestMethod())) {
				List<String> seg = Arrays.asList(path.split("/"));
				int f = seg.indexOf("file");
				int i = seg.indexOf("img");
				byte[] data = null;
				String type = "image/png";
				if (f >= 0 && f + 1 < seg.size()) {
					synchronized (this) {
						if (seg.get(f + 1).equals(verFile)) {
							data = apk();
							type = "application/vnd.android.package-archive";
						}
					}
				} else if (i >= 0 && i + 1 < seg.size()) {
					String pic = seg.get(i + 1);
					pic = pic.endsWith(".png") ? pic.substring(0, pic.length() - 4) : pic;
					if (pic.matches("[A-Za-z0-9_-]+")) {
						try (InputStream in = NewsServer.class.getResourceAsStream("/newsserver/img/" + pic + ".png")) {
							data = in == null ? null : in.readAllBytes();
						}
					}
				}
				if (data == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, type, data);
				}
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} finally {
			ex.close();
		}
	}

	/** The answer as one line of pure ASCII; {"msg":0} when the request cannot be served. */
	private String answer(String name, JSONObject req) {
		try {
			JSONObject out = req == null ? null : serve(name, req);
			if (out != null) {
				return ascii(out.toString());
			}
		} catch (JSONException | RuntimeException e) {
			// bad values (e.g. a page that is not a number): msg 0 below
		}
		return "{\"msg\":0}";
	}

	/** One answer computed from the state and the request; null means msg 0. */
	private JSONObject serve(String name, JSONObject req) throws JSONException {
		JSONArray data = new JSONArray();
		String nid = req.optString("nid").trim();
		String userid = req.optString("userid").trim();
		JSONObject item = news.get(nid);
		switch (name) {
		case "index_img_api.php":
			return obj("msg", 1, "imgurl", img(splash));
		case "ppt_api.php":
			for (JSONObject s : slides) {
				data.put(obj("tid", s.getString("tid"), "title", s.getString("title"), "imgurl", img(s.getString("img"))));
			}
			return ok(data);
		case "recommended_api.php": {
			int page = Integer.parseInt(req.optString("page").trim());
			List<JSONObject> all = newest();
			for (int i = page * PAGE; page >= 0 && i < Math.min(all.size(), (page + 1) * PAGE); i++) {
				JSONObject n = all.get(i);
				data.put(obj("title", n.getString("title"), "imgurl", img(n.getString("img")), "dateid", n.getInt("day"),
						"adddate", date(n), "tid", n.getString("tid")));
			}
			return page < 0 ? null : ok(data);
		}
		case "forum_api.php":
			for (JSONObject c : columns) {
				data.put(obj("imgurl", img(c.getString("img")), "title", c.getString("title"),
						"description", c.getString("description"), "fid", c.getString("fid"),
						"haschild", c.getString("haschild")));
			}
			return ok(data);
		case "list_api.php": {
			String fid = req.optString("id").trim();
			if (columns.stream().noneMatch(c -> c.optString("fid").equals(fid))) {
				return null;
			}
			for (JSONObject n : newest()) {
				if (n.getString("fid").equals(fid)) {
					data.put(obj("imgurl", img(n.getString("img")), "pubdate", date(n), "title", n.getString("title"),
							"tid", n.getString("tid")));
				}
			}
			return ok(data);
		}
		case "content_api.php": {
			boolean fav = req.optInt("isget") == 1 && favourites.getOrDefault(userid, Set.of()).contains(nid);
			return item == null ? null : ok(data.put(obj("title", item.getString("title"),
					"imgurl", img(item.getString("img")), "content", item.getString("content"),
					"points", commentsOf(nid).size(), "favs", fav ? 1 : 0)));
		}
		case "comments_list_api.php":
			for (JSONObject c : commentsOf(nid)) {
				data.put(obj("pid", c.getString("pid"), "userid", c.getString("userid"), "nick", c.getString("nick"),
						"headurl", img(c.getString("headurl")), "date", c.getString("date"),
						"pinfo", c.getString("pinfo"), "zans", c.getInt("zans")));
			}
			return item == null ? null : ok(data);
		case "comments_api.php": {
			String pinfo = req.optString("pinfo").trim();
			if (item == null || pinfo.isEmpty()) {
				return null;
			}
			JSONObject u = users.get(userid);
			String head = u == null ? "" : u.optString("headurl");
			String pid = String.valueOf(nextPid++);
			comments.add(obj("pid", pid, "nid", nid, "userid", userid, "nick", u == null ? "guest" : u.optString("nick"),
					"headurl", head.isEmpty() ? "avatar_guest" : head,
					"date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), "pinfo", pinfo, "zans", 0));
			return obj("msg", 1, "pid", pid);
		}
		case "praise_api.php": {
			JSONObject c = comment(req.optString("pid").trim());
			String zan = req.optString("zan").trim();
			if (c == null || !(zan.equals("1") || zan.equals("0"))) {
				return null;
			}
			// a user's like counts once; an unlike takes back only that user's own like
			Set<String> who = likes.computeIfAbsent(c.getString("pid"), k -> new HashSet<>());
			if (zan.equals("1") ? who.add(userid) : who.remove(userid)) {
				c.put("zans", Math.max(0, c.getInt("zans") + (zan.equals("1") ? 1 : -1)));
			}
			return obj("msg", 1, "zans", c.getInt("zans"));
		}
		case "comments_del_api.php": {
			JSONObject c = comment(req.optString("pid").trim());
			if (c == null) {
				return null;
			}
			comments.remove(c);
			likes.remove(c.getString("pid"));
			return obj("msg", 1);
		}
		case "hot_api.php": {
			List<JSONObject> hot = newest();
			Map<String, Integer> count = new HashMap<>();
			comments.forEach(c -> count.merge(c.optString("nid"), 1, Integer::sum));
			// a stable sort keeps ties newest first
			hot.sort(Comparator.comparingInt((JSONObject n) -> -count.getOrDefault(n.optString("tid"), 0)));
			for (JSONObject n : hot) {
				data.put(obj("imgurl", img(n.getString("img")), "title", n.getString("title"), "memo", n.getString("memo"),
						"tid", n.getString("tid")));
			}
			return ok(data);
		}
		case "favorites_api.php":
			if (item == null || userid.isEmpty()) {
				return null;
			}
			favourites.computeIfAbsent(userid, k -> new LinkedHashSet<>()).add(nid);
			return obj("msg", 1);
		case "favorites_cancel_api.php":
			return item != null && favourites.getOrDefault(userid, new HashSet<>()).remove(nid) ? obj("msg", 1) : null;
		case "favorites_list_api.php":
			for (String tid : favourites.getOrDefault(userid, Set.of())) {
				JSONObject n = news.get(tid);
				data.put(obj("imgurl", img(n.getString("img")), "title", n.getString("title"), "tid", tid));
			}
			return ok(data);
		case "user_api.php": {
			String id = req.optString("id").trim();
			if (id.isEmpty() || id.equals("null")) {
				return null;
			}
			users.put(id, obj("id", id, "nick", req.optString("nick"), "username", req.optString("username"),
					"weibotype", req.optString("weibotype"), "headurl", req.optString("headurl")));
			if (req.has("country")) {
				countries.put(id, req.optString("country"));
			}
			return obj("msg", 1);
		}
		case "country_api.php":
			// stored even for a user that user_api.php has not seen
			if (userid.isEmpty() || !req.has("country")) {
				return null;
			}
			countries.put(userid, req.optString("country"));
			return obj("msg", 1);
		case "country_selected_api.php":
			return ok(data.put(obj("country", countries.getOrDefault(userid, ""))));
		case "feedback_api.php": {
			String text = req.optString("fankui").trim();
			return text.isEmpty() || !feedback.add(text) ? null : obj("msg", 1);
		}
		case "devcode_api.php":
			devices.put(req.optString("f_dev_id"), userid);
			return obj("msg", 1);
		case "download_api.php":
			// dateid and adddate too: the app caches this answer in place of the recommended list
			for (JSONObject n : newest()) {
				data.put(obj("tid", n.getString("tid"), "title", n.getString("title"), "imgurl", img(n.getString("img")),
						"content", n.getString("content"), "dateid", n.getInt("day"), "adddate", date(n)));
			}
			return ok(data);
		case "auto_update_api.php":
			return obj("msg", 1, "data", obj("ver_code", verCode, "ver_name", verName, "url", FILE_URL + verFile));
		case "getPushInfo.php": {
			String dev = req.optString("dev_id").trim();
			if (dev.isEmpty()) {
				return null;
			}
			Set<String> done = pushed.computeIfAbsent(dev, k -> new HashSet<>());
			for (JSONObject n : news.values()) {
				if (n.optBoolean("push") && done.add(n.getString("tid"))) {
					data.put(obj("title", n.getString("title"), "newsid", n.getString("tid")));
				}
			}
			return ok(data);
		}
		default:
			return null;
		}
	}

	private static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	private static JSONObject ok(JSONArray data) throws JSONException {
		return obj("msg", 1, "data", data);
	}

	private List<JSONObject> commentsOf(String nid) {
		return comments.stream().filter(c -> c.optString("nid").equals(nid)).collect(Collectors.toList());
	}

	private JSONObject comment(String pid) {
		return comments.stream().filter(c -> c.optString("pid").equals(pid)).findFirst().orElse(null);
	}

	/** Newest first: by day, then by tid, both descending. */
	private List<JSONObject> newest() {
		List<JSONObject> out = new ArrayList<>(news.values());
		out.sort(Comparator.comparingLong((JSONObject n) -> -n.optLong("day"))
				.thenComparingLong(n -> -n.optLong("tid")));
		return out;
	}

	private static String date(JSONObject n) {
		String d = n.optString("day");
		return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8);
	}

	/** A picture name becomes its url on the picture host; a url (from user_api) stays as it is. */
	private static String img(String name) {
		return name.isEmpty() || name.startsWith("http") ? name : IMG_URL + name + ".png";
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	/** Escapes every char above 0x7e as \\uXXXX, so the answer is pure ASCII (one line already). */
	private static String ascii(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		for (char c : json.toCharArray()) {
			if (c > 0x7e) {
				sb.append("\\u").append(Integer.toHexString(0x10000 | c), 1, 5);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** A tiny zip named like the published file; enough for a download to complete. */
	private byte[] apk() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("ver_code=" + verCode + "\nver_name=" + verName + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
