/*
 * Stands in for the app's server, which can't be had: a small HTTP server on a free loopback port that
 * answers the paths the app calls from the state seeded by stubs/seed.json, kept and changed in memory.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class StubServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String[] LISTS = { "NewsDis_Local", "ProDis_Local", "BlogRe_Local",
			"Collect_Local", "ShopCart_Local", "Order_Local" };

	/** Answers a request: a JsonElement or Integer (JSON), a String (HTML), or null (404). */
	private interface Handler {
		Object answer(Function<String, String> arg);
	}

	private final Map<String, Handler> mHandlers = new HashMap<>();
	private final JsonObject mData;
	private final HttpServer mServer;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
	private final JsonArray mImeiReports = new JsonArray();
	private int mNextId = 1000;

	public static StubServer start() {
		try {
			return new StubServer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private StubServer() throws IOException {
		mData = JsonParser.parseString(Files.readString(Path.of("stubs", "seed.json"))).getAsJsonObject();
		JsonArray users = mData.getAsJsonArray("users");
		JsonArray companies = mData.getAsJsonArray("companies");

		mHandlers.put("Channel_List", a -> mData.get("channels"));
		mHandlers.put("Adv_List", a -> mData.get("adverts"));
		mHandlers.put("User_Log", a -> {
			JsonObject u = find(users, "username", a.apply("username"));
			if (u == null) return 0;
			return str(u, "password").equals(a.apply("password")) ? u.get("id").getAsInt() : -1;
		});
		mHandlers.put("User_Reg", a -> {
			if (find(users, "username", a.apply("obj.username")) != null) return -1;
			JsonObject u = new JsonObject();
			u.addProperty("id", String.valueOf(++mNextId));
			for (String k : new String[] { "username", "password", "phone", "email", "type", "cid" }) {
				u.addProperty(k, a.apply("obj." + k));
			}
			users.add(u);
			return mNextId;
		});
		mHandlers.put("User_Json", a -> {
			JsonObject u = find(users, "id", a.apply("id"));
			if (u == null) return JsonNull.INSTANCE;
			JsonObject info = new JsonObject();
			for (String k : new String[] { "username", "email", "phone", "type" }) {
				info.add(k, u.get(k));
			}
			return info;
		});
		mHandlers.put("User_UpdatePwd", a -> {
			JsonObject u = find(users, "id", a.apply("id"));
			if (u == null) return 0;
			if (!str(u, "password").equals(a.apply("oldpassword"))) return -1;
			u.addProperty("password", a.apply("password"));
			return 1;
		});
		mHandlers.put("Company_List", a -> {
			JsonArray found = new JsonArray();
			for (JsonElement e : companies) {
				JsonObject c = e.getAsJsonObject();
				if (str(c, "title").contains(a.apply("keyword")) || str(c, "address").contains(a.apply("keyword"))) {
					found.add(c);
				}
			}
			return found;
		});
		mHandlers.put("Company_Save", a -> {
			String uid = a.apply("obj.uid");
			if (find(users, "id", uid) == null) return 0;
			JsonObject c = find(companies, "uid", uid);
			if (c == null) {
				// a new company sits at the seed's default place, with the default logo
				c = mData.getAsJsonObject("newCompany").deepCopy();
				c.addProperty("id", String.valueOf(++mNextId));
				c.addProperty("uid", uid);
				companies.add(c);
			}
			c.addProperty("title", a.apply("obj.title"));
			c.addProperty("tel", a.apply("obj.tel"));
			c.addProperty("address", a.apply("obj.address"));
			return 1;
		});
		mHandlers.put("Pro_Add", a -> {
			if (find(users, "id", a.apply("obj.uid")) == null) return 0;
			JsonObject p = new JsonObject();
			p.addProperty("id", String.valueOf(++mNextId));
			for (String k : new String[] { "uid", "title", "price", "des" }) {
				p.addProperty(k, a.apply("obj." + k));
			}
			mData.getAsJsonArray("products").add(p);
			return mNextId;
		});
		for (String list : LISTS) {
			mHandlers.put(list, a -> rows(mData.getAsJsonObject("lists").getAsJsonObject(list), a.apply("uid")));
		}
		mHandlers.put("Address_Del", a -> {
			JsonArray rows = rows(mData.getAsJsonObject("addresses"), a.apply("uid"));
			JsonObject row = find(rows, "id", a.apply("id"));
			return row != null && rows.remove(row) ? 1 : 0;
		});
		mHandlers.put("Channel_Page", a -> {
			for (JsonElement e : mData.getAsJsonArray("channels")) {
				JsonObject c = e.getAsJsonObject();
				JsonArray all = c.has("son") ? c.getAsJsonArray("son").deepCopy() : new JsonArray();
				all.add(c);
				JsonObject found = find(all, "id", a.apply("id"));
				if (found != null) {
					String area = a.apply("area");
					return page(str(found, "title"), "<p>" + esc(str(found, "des")) + "</p>"
							+ (area.isEmpty() ? "" : "<p>地区：" + esc(area) + "</p>"));
				}
			}
			return null;
		});
		mHandlers.put("Adv_Page", a -> {
			JsonObject adv = find(mData.getAsJsonArray("adverts"), "id", a.apply("id"));
			return adv == null ? null : page(str(adv, "title"), "<img src=\"" + esc(str(adv, "logo")) + "\">");
		});
		mHandlers.put("About_Page", a -> page("关于我们", "<p>" + esc(str(mData, "about")) + "</p>"));
		mHandlers.put("Help_Page", a -> page("新手帮助", "<p>" + esc(str(mData, "help")) + "</p>"));
		mHandlers.put("Feedback_Page", a -> {
			JsonArray messages = mData.getAsJsonArray("feedback");
			if (!a.apply("content").isEmpty()) messages.add(a.apply("content"));
			StringBuilder body = new StringBuilder("<form action=\"Feedback_Page\" method=\"get\">"
					+ "<input type=\"hidden\" name=\"cid\" value=\"" + esc(a.apply("cid")) + "\">"
					+ "<textarea name=\"content\"></textarea><input type=\"submit\" value=\"提交\"></form><ul>");
			for (JsonElement m : messages) {
				body.append("<li>").append(esc(m.getAsString())).append("</li>");
			}
			return page("意见反馈", body.append("</ul>").toString());
		});
		mHandlers.put("Version_Page", a -> {
			String latest = str(mData, "version");
			return page("新版本检测", "<p>" + (newer(latest, a.apply("version"))
					? "有新版本 " + esc(latest) : "已是最新版本") + "</p>");
		});
		mHandlers.put("IMEI/saveImei", a -> {
			JsonObject report = new JsonObject();
			for (String k : new String[] { "imei", "soft", "id" }) {
				report.addProperty(k, a.apply(k));
			}
			mImeiReports.add(report);
			return 1;
		});
		mHandlers.put("Weather", a -> {
			JsonElement w = mData.getAsJsonObject("weather").get(a.apply("city"));
			return w == null ? JsonNull.INSTANCE : w;
		});

		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.setExecutor(mExecutor);
		mServer.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	/** The IMEI reports received so far, each with the imei, soft and id it was given. */
	public synchronized JsonArray imeiReports() {
		return mImeiReports.deepCopy();
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdown();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath().substring(1);
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) query.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		byte[] body = null;
		String type = null;
		if (path.startsWith("images/")) {
			Path file = Path.of("stubs", path);
			if (Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
				type = path.endsWith(".gif") ? "image/gif" : "image/png";
			}
		} else if (mHandlers.containsKey(path)) {
			Object answer;
			synchronized (this) {
				answer = mHandlers.get(path).answer(k -> query.getOrDefault(k, ""));
			}
			if (answer instanceof String) {
				body = ((String) answer).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else if (answer != null) {
				body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			}
		}
		int code = body == null ? 404 : 200;
		if (body == null) {
			body = "Not Found".getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=utf-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The rows kept under the user id, or a new empty array for a user without any. */
	private static JsonArray rows(JsonObject byUser, String uid) {
		JsonArray rows = byUser.getAsJsonArray(uid);
		return rows == null ? new JsonArray() : rows;
	}

	private static JsonObject find(JsonArray array, String key, String value) {
		for (JsonElement e : array) {
			if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** Whether the dotted version latest is above the given one. */
	private static boolean newer(String latest, String given) {
		String[] l = latest.split("\\."), g = given.split("\\.");
		for (int i = 0; i < Math.max(l.length, g.length); i++) {
			int d = Integer.compare(part(l, i), part(g, i));
			if (d != 0) return d > 0;
		}
		return false;
	}

	private static int part(String[] parts, int i) {
		return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
