// Stand-in for the portal's web server, which can't be had: computes every answer from
// portal-data.txt and the request. Pure JDK 17; run it with `java stubs/portal/PortalServer.java [port]`.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class PortalServer {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
			.withZone(ZoneId.of("Asia/Shanghai"));

	/** One table row: column name -> cell text. */
	@SuppressWarnings("serial")
	private static final class Row extends LinkedHashMap<String, String> {
		String s(String column) {
			return getOrDefault(column, "");
		}

		int n(String column) {
			try {
				return Integer.parseInt(s(column));
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	private final Map<String, List<Row>> tables;
	private final Path files;
	private final List<Row> comments;
	private volatile String version;
	private HttpServer server;

	private PortalServer(Path data) throws IOException {
		tables = parse(data);
		Path parent = data.toAbsolutePath().getParent();
		files = parent.resolve("files");
		comments = new ArrayList<>(table("comments"));
		version = setting("version");
	}

	public static PortalServer start(int port) throws IOException {
		PortalServer s = new PortalServer(Path.of(System.getProperty("portal.data", "stubs/portal/portal-data.txt")));
		s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public static void main(String[] args) throws IOException {
		PortalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Portal server on http://localhost:" + s.port() + "/api.php");
	}

	// ---- data file ----

	/** Sections "[name]", each a tab-separated header line then rows; "-" is an empty cell, "#" starts a comment line. */
	private static Map<String, List<Row>> parse(Path file) throws IOException {
		Map<String, List<Row>> tables = new LinkedHashMap<>();
		List<Row> rows = null;
		String[] header = null;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			line = line.strip();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[") && line.endsWith("]")) {
				rows = new ArrayList<>();
				tables.put(line.substring(1, line.length() - 1), rows);
				header = null;
				continue;
			}
			String[] cells = line.split("\t", -1);
			if (header == null) {
				header = cells;
				continue;
			}
			Row row = new Row();
			for (int i = 0; i < header.length; i++) {
				String cell = i < cells.length ? cells[i] : "";
				row.put(header[i], cell.equals("-") ? "" : cell);
			}
			rows.add(row);
		}
		return tables;
	}

	private List<Row> table(String name) {
		return tables.getOrDefault(name, List.of());
	}

	private Row find(String table, String column, String value) {
		return table(table).stream().filter(r -> r.s(column).equals(value)).findFirst().orElse(null);
	}

	private String setting(String key) {
		Row r = find("settings", "key", key);
		return r == null ? "" : r.s("value");
	}

	private Row user(String column, String value) {
		return find("users", column, value);
	}

	private Row userById(String userid) {
		return user("userid", userid);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith("/avatar/") || path.startsWith("/file/")) {
				serveFile(ex, decode(path.substring(path.indexOf('/', 1) + 1)));
				return;
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			Object answer;
			try {
				answer = api(query(ex.getRequestURI().getRawQuery()), host == null ? "localhost:" + port() : host);
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(ex, 500, "application/json; charset=utf-8", "{}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body = json(answer == null ? Map.of() : answer).getBytes(StandardCharsets.UTF_8);
			send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8", body);
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		Path file = files.resolve(name);
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(file));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty()) {
					q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// ---- API ----

	private Object api(Map<String, String> q, String host) {
		Function<String, String> p = k -> q.getOrDefault(k, "");
		switch (p.apply("type")) {
			case "login": return login(p.apply("username"), p.apply("password"));
			case "index": return map("talk", talks(followed(p.apply("username")), 2),
					"news", newsList(r -> true, 10));
			case "guanzhu": return map("talk", talks(followed(p.apply("username")), Integer.MAX_VALUE));
			case "pinglun": return pinglun(p.apply("itemid"));
			case "pinglunhuifu": return pinglunhuifu(p.apply("itemid"), p.apply("userid"), p.apply("content"), p.apply("addtime"));
			case "new": {
				Row n = find("news", "itemid", p.apply("itemid"));
				return n == null ? Map.of() : pick(n, "title", "introduce", "content");
			}
			case "news": return newsList(r -> r.s("catid").equals(p.apply("catid")), Integer.MAX_VALUE);
			case "malls": return malls(r -> true, host);
			case "mymalls": return malls(r -> ownedBy(r, p.apply("username")), host);
			case "mall": return content("malls", p.apply("itemid"));
			case "exhibit": return content("exhibits", p.apply("itemid"));
			case "exhibits": return table("exhibits").stream()
					.map(r -> map("title", r.s("title"), "itemid", r.s("itemid"), "thumb", url(host, r.s("thumb"))))
					.collect(Collectors.toList());
			case "categorys": return table("categorys").stream()
					.filter(r -> r.s("moduleid").equals(p.apply("moduleid")) && r.s("parentid").equals(p.apply("parentid")))
					.map(r -> pick(r, "catname", "catid")).collect(Collectors.toList());
			case "sells":
			case "buys": return offers(p.apply("type"), p.apply("catid"), p.apply("username"), host);
			case "sell": return detail("sells", p.apply("itemid"), host, "title", "brand", "model", "standard", "price",
					"minamount", "amount", "days", "address", "totime", "adddate", "hits", "content");
			case "buy": return detail("buys", p.apply("itemid"), host, "title", "amount", "price", "standard", "pack",
					"address", "totime", "adddate", "hits", "content");
			case "infos": return table("infos").stream()
					.map(r -> map("title", r.s("title"), "itemid", r.s("itemid"), "thumb", url(host, r.s("thumb"))))
					.collect(Collectors.toList());
			case "info": return detail("infos", p.apply("itemid"), host, "title", "totime", "adddate", "hits", "content");
			case "companys": return table("users").stream()
					.map(u -> map("company", u.s("company"), "userid", u.s("userid"), "catids", catnames(u)))
					.collect(Collectors.toList());
			case "haoyou": return map("haoyou", people(followed(p.apply("username"))));
			case "suosouhaoyou": {
				String text = codes(p.apply("company"));
				return map("haoyou", text == null ? List.of()
						: people(table("users").stream().filter(u -> u.s("company").contains(text)).collect(Collectors.toList())));
			}
			case "fujin": {
				Row me = userById(p.apply("userid"));
				return map("fujin", me == null ? List.of() : people(table("users").stream()
						.filter(u -> u != me && u.s("area").equals(me.s("area"))).collect(Collectors.toList())));
			}
			case "contacts": {
				Row me = userById(p.apply("userid"));
				List<Row> followed = me == null ? List.of() : followed(me.s("username"));
				return map("tuijian", me == null ? List.of() : people(table("users").stream()
						.filter(u -> u != me && !followed.contains(u)).collect(Collectors.toList())));
			}
			case "system": return table("system").stream()
					.filter(r -> r.s("userid").equals(p.apply("userid")))
					.sorted(Comparator.comparing((Row r) -> r.s("addtime")).reversed())
					.map(r -> pick(r, "itemid", "title", "content", "addtime")).collect(Collectors.toList());
			case "version": return map("version", version, "name", setting("name"), "url", url(host, "update.apk"));
			default: return null;
		}
	}

	private Map<String, Object> login(String username, String password) {
		Row u = user("username", username);
		boolean ok = u != null && !username.isEmpty() && u.s("password").equals(password);
		Map<String, Object> m = map("login", String.valueOf(ok));
		for (String k : List.of("userid", "username", "company", "avatar", "department", "career", "num")) {
			m.put(k, ok ? u.s(k) : k.equals("num") ? "0" : "");
		}
		return m;
	}

	/** The users that username follows, in data order. */
	private List<Row> followed(String username) {
		return table("follows").stream().filter(f -> f.s("username").equals(username))
				.map(f -> user("username", f.s("follows"))).filter(u -> u != null).collect(Collectors.toList());
	}

	private List<Map<String, Object>> talks(List<Row> authors, int limit) {
		return table("talks").stream().filter(t -> authors.contains(userById(t.s("userid"))))
				.sorted(Comparator.comparing((Row t) -> t.s("addtime")).reversed()).limit(limit)
				.map(t -> post(t, t.s("itemid"))).collect(Collectors.toList());
	}

	/** A talk post or comment with its author's username and avatar. */
	private Map<String, Object> post(Row r, String itemid) {
		Row author = userById(r.s("userid"));
		return map("content", r.s("content"), "itemid", itemid, "username", author == null ? "" : author.s("username"),
				"avatar", author == null ? "" : author.s("avatar"), "addtime", r.s("addtime"));
	}

	private List<Map<String, Object>> newsList(Predicate<Row> filter, int limit) {
		return table("news").stream().filter(filter).sorted(Comparator.comparing((Row r) -> r.s("addtime")).reversed())
				.limit(limit).map(r -> pick(r, "title", "itemid", "introduce", "addtime")).collect(Collectors.toList());
	}

	private Object pinglun(String itemid) {
		Row t = find("talks", "itemid", itemid);
		if (t == null) {
			return Map.of();
		}
		Map<String, Object> post = post(t, itemid);
		Map<String, Object> m = map("username", post.get("username"), "addtime", post.get("addtime"),
				"content", post.get("content"), "avatar", post.get("avatar"));
		List<Map<String, Object>> list;
		synchronized (comments) {
			list = comments.stream().filter(c -> c.s("talkid").equals(itemid))
					.sorted(Comparator.comparing((Row c) -> c.s("addtime")))
					.map(c -> post(c, c.s("itemid"))).collect(Collectors.toList());
		}
		m.put("pinglun", list);
		return m;
	}

	private Object pinglunhuifu(String itemid, String userid, String content, String addtime) {
		String time;
		try {
			time = TIME.format(Instant.ofEpochSecond(Long.parseLong(addtime.trim())));
		} catch (RuntimeException e) {
			time = null;
		}
		if (find("talks", "itemid", itemid) == null || userById(userid) == null || time == null) {
			return map("result", "false");
		}
		synchronized (comments) {
			Row c = new Row();
			c.put("itemid", String.valueOf(comments.stream().mapToInt(r -> r.n("itemid")).max().orElse(0) + 1));
			c.put("talkid", itemid);
			c.put("userid", userid);
			c.put("addtime", time);
			c.put("content", content);
			comments.add(c);
		}
		return map("result", "true");
	}

	private Map<String, Object> malls(Predicate<Row> filter, String host) {
		List<Row> rows = table("malls").stream().filter(filter).collect(Collectors.toList());
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("hits", mallList(rows, Comparator.comparingInt((Row r) -> r.n("hits")).reversed(), host));
		m.put("level", mallList(rows, Comparator.comparingInt((Row r) -> r.n("level")).reversed(), host));
		m.put("addtime", mallList(rows, Comparator.comparing((Row r) -> r.s("addtime")).reversed(), host));
		return m;
	}

	private List<Map<String, Object>> mallList(List<Row> rows, Comparator<Row> order, String host) {
		return rows.stream().sorted(order).map(r -> {
			Row owner = userById(r.s("userid"));
			return map("title", r.s("title"), "itemid", r.s("itemid"), "thumb", url(host, r.s("thumb")),
					"company", owner == null ? "" : owner.s("company"));
		}).collect(Collectors.toList());
	}

	private boolean ownedBy(Row r, String username) {
		Row owner = userById(r.s("userid"));
		return owner != null && owner.s("username").equals(username);
	}

	private Object content(String table, String itemid) {
		Row r = find(table, "itemid", itemid);
		return r == null ? Map.of() : pick(r, "content");
	}

	private List<Map<String, Object>> offers(String table, String catid, String username, String host) {
		return table(table).stream()
				.filter(r -> catid.isEmpty() || catid.equals("0") || r.s("catid").equals(catid))
				.filter(r -> username.isEmpty() || ownedBy(r, username))
				.map(r -> map("title", r.s("title"), "itemid", r.s("itemid"), "address", r.s("address"),
						"thumb", url(host, r.s("thumb"))))
				.collect(Collectors.toList());
	}

	/** The named fields of one item plus its three picture URLs. */
	private Object detail(String table, String itemid, String host, String... fields) {
		Row r = find(table, "itemid", itemid);
		if (r == null) {
			return Map.of();
		}
		Map<String, Object> m = pick(r, fields);
		for (String k : List.of("thumb", "thumb1", "thumb2")) {
			m.put(k, url(host, r.s(k)));
		}
		return m;
	}

	private List<Map<String, Object>> people(List<Row> users) {
		return users.stream().map(u -> map("company", u.s("company"), "userid", u.s("userid"),
				"username", u.s("username"), "avatar", u.s("avatar"), "catids", catnames(u))).collect(Collectors.toList());
	}

	private List<Map<String, Object>> catnames(Row user) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (String id : user.s("catids").split(",")) {
			Row c = find("categorys", "catid", id.trim());
			if (c != null) {
				list.add(map("catname", c.s("catname")));
			}
		}
		return list;
	}

	/** "21271,20140" -> the string of those character codes; null when malformed. */
	private static String codes(String text) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String code : text.split(",")) {
				sb.appendCodePoint(Integer.parseInt(code.trim()));
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		return sb.toString();
	}

	private static String url(String host, String name) {
		return name.isEmpty() ? "" : "http://" + host + "/file/" + name;
	}

	private static Map<String, Object> pick(Row r, String... columns) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (String c : columns) {
			m.put(c, r.s(c));
		}
		return m;
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	// ---- JSON ----

	private static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(sep);
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			String sep = "";
			for (Object o : (List<?>) value) {
				sb.append(sep);
				write(sb, o);
				sep = ",";
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : String.valueOf(value == null ? "" : value).toCharArray()) {
				switch (c) {
					case '"': sb.append("\\\""); break;
					case '\\': sb.append("\\\\"); break;
					case '\n': sb.append("\\n"); break;
					case '\r': sb.append("\\r"); break;
					case '\t': sb.append("\\t"); break;
					default:
						if (c < 0x20) {
							sb.append(String.format("\\u%04x", (int) c));
						} else {
							sb.append(c);
						}
				}
			}
			sb.append('"');
		}
	}
}
