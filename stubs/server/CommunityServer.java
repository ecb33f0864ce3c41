/*
 * A stand-in for the community backend: the server behind util.HttpRequestHelper's URLs
 * (https://community.example/app/php/index.php?<name>, .../qiniutoken, .../qiniuurl), which can't be had.
 * Written from this app's callers: each request is read under the field names the app sends, and each
 * reply is shaped as util.HttpResponseParser (or the screen that parses inline) reads it. State is kept
 * in memory; what only an administrator would enter comes from seed.json beside this file.
 * It also stands in for the SMS/mail gateway (verification codes are printed on its log), for the upload
 * host of the com.qiniu.android stand-in and for the image store (Constants.URL_QINIU_STORE + key), and
 * serves the help pages in pages/.
 * The app reaches it as its proxy (http.proxyHost/https.proxyHost=127.0.0.1, http.proxyPort/https.proxyPort=PORT):
 * it reads the absolute request URI, or for HTTPS answers CONNECT and ends the TLS itself with the key that the
 * build makes (tls.p12 beside this class, self-signed for community.example, which the tests trust), and routes on
 * host, path and query. The API answers over TLS only. It listens on 127.0.0.1 only.
 * Standalone: java -cp <classes>:<gson.jar> server.CommunityServer PORT
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class CommunityServer {

	/** Rows per page of a paged list (page info "page_num"); pages count from 1. */
	public static final int PAGE_SIZE = 10;
	/** The host the com.qiniu.android stand-in posts files to. */
	public static final String UPLOAD_HOST = "upload.qiniu.example";
	/** Hosts of the app's request URLs (HttpRequestHelper). */
	static final List<String> API_HOSTS = Arrays.asList("community.example");
	/** Points earned by the daily sign-in (type 1, 积分). */
	static final int SIGN_IN_POINTS = 5;

	private final ServerSocket serverSocket;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final JsonObject seed;
	private final String storeBase;
	private final String storeHost;
	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
	/** token -> {User_id, until (ms)} */
	private final Map<String, JsonObject> sessions = new HashMap<String, JsonObject>();
	/** phone or mail -> "code untilMillis" */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Set<String> uploadTokens = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();
	private final SSLContext tls;
	private int tokenSeconds = 7 * 24 * 3600;
	private long nextId = 1000;

	public CommunityServer(int port) throws IOException {
		Reader reader = new InputStreamReader(CommunityServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8);
		try {
			seed = JsonParser.parseReader(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
		storeBase = seed.get("store").getAsString();
		storeHost = URI.create(storeBase).getHost();
		tables.put("users", seedRows("users"));
		tables.put("points", seedRows("points"));
		try {
			char[] password = "changeit".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(CommunityServer.class.getResourceAsStream("tls.p12"), password);
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, password);
			tls = SSLContext.getInstance("TLS");
			tls.init(managers.getKeyManagers(), null, null);
		} catch (Exception e) {
			throw new IOException("no TLS key (server/tls.p12)", e);
		}
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		CommunityServer server = new CommunityServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("Community server stand-in (not the real backend) on 127.0.0.1:" + server.getPort()
				+ "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort()
				+ " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.getPort()
				+ " -Djavax.net.ssl.trustStore=<classes>/server/tls.p12 -Djavax.net.ssl.trustStorePassword=changeit");
		server.acceptLoop();
	}

	/** Starts a server on a free port in this process and points the http(s).proxy* properties at it. */
	public static CommunityServer start() throws IOException {
		final CommunityServer server = new CommunityServer(0);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				server.acceptLoop();
			}
		}, "CommunityServer");
		thread.setDaemon(true);
		thread.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	public void stop() throws IOException {
		serverSocket.close();
		pool.shutdownNow();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** The last verification code sent to a phone or mail address, or null. */
	public synchronized String lastCode(String phoneOrMail) {
		String entry = codes.get(phoneOrMail);
		return entry == null ? null : entry.split(" ")[0];
	}

	/** A stored table (users, points, notes, comments, praises, activities, enrolls, ...), live. */
	public synchronized List<JsonObject> table(String name) {
		return t(name);
	}

	public synchronized byte[] file(String key) {
		return files.get(key);
	}

	/** Lifetime of the tokens issued from now on (the "expire" of the login reply). */
	public synchronized void setTokenSeconds(int seconds) {
		tokenSeconds = seconds;
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				pool.execute(new Runnable() {
					@Override
					public void run() {
						serve(socket, false);
					}
				});
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	// ---------------------------------------------------------------- HTTP

	private static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(int status, JsonObject o) {
			return new Reply(status, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
		}

		static Reply text(int status, String s) {
			return new Reply(status, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void serve(Socket socket, boolean secure) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			String[] line = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int colon = h.indexOf(':');
				if (colon > 0) {
					headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
				}
			}
			String length = headers.get("content-length");
			byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
			new DataInputStream(in).readFully(body);
			if ("CONNECT".equals(line[0])) {
				// An HTTPS request through the proxy: the tunnel's TLS ends here, then the request comes inside it.
				socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				SSLSocket tunnel = (SSLSocket) tls.getSocketFactory().createSocket(socket, "localhost", socket.getPort(), true);
				tunnel.setUseClientMode(false);
				serve(tunnel, true);
				return;
			}
			// Through a proxy the request line holds the absolute URI; otherwise the host is in Host.
			String uri = line[1];
			String host = headers.get("host");
			if (uri.startsWith("http://")) {
				int slash = uri.indexOf('/', 7);
				host = uri.substring(7, slash < 0 ? uri.length() : slash);
				uri = slash < 0 ? "/" : uri.substring(slash);
			}
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			int q = uri.indexOf('?');
			Reply reply = route(line[0], host, q < 0 ? uri : uri.substring(0, q), q < 0 ? "" : uri.substring(q + 1), body, secure);
			System.out.println("[server] " + line[0] + " " + line[1] + " -> " + reply.status);
			OutputStream out = socket.getOutputStream();
			out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
					+ reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.ISO_8859_1));
			out.write(reply.body);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new EOFException();
			}
			if (c != '\r') {
				line.write(c);
			}
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private Reply route(String method, String host, String path, String query, byte[] body, boolean secure) throws IOException {
		if (UPLOAD_HOST.equals(host) && "POST".equals(method)) {
			return upload(params(query), body);
		}
		if (storeHost.equals(host) && "GET".equals(method)) {
			return image(path.substring(1));
		}
		if (API_HOSTS.contains(host) && !secure) {
			return Reply.text(403, "https only: " + host);
		}
		if (API_HOSTS.contains(host)) {
			if (path.endsWith("/qiniutoken")) {
				return Reply.text(200, uploadToken());
			}
			if (path.endsWith("/qiniuurl")) {
				return Reply.text(200, storeBase);
			}
			if (path.endsWith("/index.php")) {
				return Reply.json(200, api(query, new String(body, StandardCharsets.UTF_8)));
			}
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		if ("GET".equals(method) && name.matches("[\\w-]+\\.html")) {
			InputStream page = CommunityServer.class.getResourceAsStream("pages/" + name);
			if (page != null) {
				return new Reply(200, "text/html; charset=UTF-8", readAll(page));
			}
		}
		return Reply.text(404, "not found: " + host + path);
	}

	private static Map<String, String> params(String s) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	// ---------------------------------------------------------------- upload and image store

	private synchronized String uploadToken() {
		String token = "up-" + hex(16);
		uploadTokens.add(token);
		return token;
	}

	/** The qiniu stand-in's upload: the raw file in the body, token (and optional key) in the query. */
	private synchronized Reply upload(Map<String, String> query, byte[] body) {
		JsonObject answer = new JsonObject();
		// Any token issued by uploadToken stays valid for any number of uploads and never expires.
		// Qiniu's upload tokens carry a signed policy with a deadline.
		if (!uploadTokens.contains(query.get("token"))) {
			answer.addProperty("error", "invalid upload token");
			return Reply.json(401, answer);
		}
		// Without a key, a random hex name is used here, whereas Qiniu names the file by its
		// content hash. Qiniu's answer also carries that hash next to the key.
		String key = query.containsKey("key") ? query.get("key") : hex(12);
		files.put(key, body);
		answer.addProperty("key", key);
		return Reply.json(200, answer);
	}

	private Reply image(String key) throws IOException {
		byte[] bytes = file(key);
		if (bytes == null && key.matches("[\\w-]+\\.png")) {
			InputStream in = CommunityServer.class.getResourceAsStream("img/" + key);
			bytes = in == null ? null : readAll(in);
		}
		if (bytes == null) {
			return Reply.text(404, "no such key: " + key);
		}
		boolean png = bytes.length > 1 && bytes[0] == (byte) 0x89 && bytes[1] == 'P';
		boolean jpeg = bytes.length > 1 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8;
		return new Reply(200, png ? "image/png" : jpeg ? "image/jpeg" : "application/octet-stream", bytes);
	}

	// ---------------------------------------------------------------- the API

	/** A reply with a result code other than "0"; errmsg is the message. */
	private static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fail(String code, String errmsg) {
			super(errmsg);
			this.code = code;
		}
	}

	/** query is e.g. "cnote_info", or "sysadmin/common_unit&optype=list"; body is request_string=<JSON>. */
	private synchronized JsonObject api(String query, String body) throws IOException {
		String name = query.split("&")[0];
		JsonObject req;
		try {
			String text = params(body).get("request_string");
			req = text == null ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
		} catch (RuntimeException e) {
			return reply("-1", "请求格式错误", null, null);
		}
		try {
			return handle(name + "/" + str(req, "optype"), req);
		} catch (Fail f) {
			return reply(f.code, f.getMessage(), null, null);
		}
	}

	private JsonObject handle(String route, JsonObject req) {
		JsonObject me;
		JsonObject row;
		switch (route) {
		// ---- buildings, units, houses (registration) and type lists
		case "cgroup_info/get":
			return ok(pick(where(seedRows("groups"), "Parent_id", "0"), "Rid", "Name"));
		case "cgroup_info/list":
			return ok(pick(where(seedRows("groups"), "Parent_id", str(req, "Prent_id")), "Rid", "Name"));
		case "chouse_info/list":
			return ok(pick(where(seedRows("houses"), "Group_id", str(req, "Group_id")), "Rid", "Name"));
		case "chouse_info/one": {
			row = need(find(seedRows("houses"), "Rid", str(req, "Rid")), "房屋不存在");
			List<JsonObject> phones = new ArrayList<JsonObject>();
			for (JsonElement phone : row.getAsJsonArray("Reserve_phone")) {
				JsonObject o = new JsonObject();
				o.add("Reserve_phone", phone);
				phones.add(o);
			}
			return ok(phones);
		}
		case "sysadmin/common_unit/list":
			return ok(seedRows("types", str(req, "TagType")));

		// ---- account
		case "generate_code/gen":
			if (!str(req, "phone").matches("1\\d{10}")) {
				throw new Fail("-1", "手机号码非法");
			}
			sendCode(str(req, "phone"));
			return ok();
		case "passport/reg":
			return register(req);
		case "passport/login": {
			row = find(t("users"), "Phone", str(req, "Phone"));
			if (row == null || str(req, "Password").isEmpty() || !str(req, "Password").equals(str(row, "Password"))) {
				throw new Fail("-100", "账号或密码错误");
			}
			String token = hex(16);
			JsonObject session = new JsonObject();
			session.addProperty("User_id", str(row, "Rid"));
			session.addProperty("until", System.currentTimeMillis() + tokenSeconds * 1000L);
			sessions.put(token, session);
			JsonObject obj = new JsonObject();
			obj.addProperty("userid", str(row, "Rid"));
			obj.addProperty("token", token);
			obj.addProperty("expire", tokenSeconds);
			return reply("0", "", null, obj);
		}
		case "passport/gettelcode":
			need(find(t("users"), "Phone", str(req, "Value")), "-101", "手机号码不存在");
			sendCode(str(req, "Value"));
			return ok();
		case "passport/getmailcode":
			need(find(t("users"), "Email", str(req, "Value")), "-102", "邮箱不存在");
			sendCode(str(req, "Value"));
			return ok();
		case "passport/modlosepw": {
			String value = str(req, "Value");
			row = find(t("users"), value.contains("@") ? "Email" : "Phone", value);
			need(row, value.contains("@") ? "-102" : "-101", value.contains("@") ? "邮箱不存在" : "手机号码不存在");
			checkCode(value, str(req, "Verify_code"));
			row.addProperty("Password", required(req, "Password", "请输入新密码"));
			return ok();
		}

		// ---- profile
		case "cuser_info/one":
			return ok(Collections.singletonList(userView(me(req, true))));
		case "cuser_info/modpw":
			me = me(req, true);
			if (!str(req, "OldPassword").equals(str(me, "Password"))) {
				throw new Fail("-101", "原密码错误");
			}
			me.addProperty("Password", required(req, "Password", "请输入新密码"));
			return ok();
		case "cuser_info/modnick":
			me(req, true).addProperty("Nickname", required(req, "Nickname", "昵称不能为空"));
			return ok();
		case "cuser_info/modphone": {
			me = me(req, true);
			String phone = str(req, "Phone");
			if (!phone.matches("1\\d{10}")) {
				throw new Fail("-1", "手机号码非法");
			}
			if (find(t("users"), "Phone", phone) != null) {
				throw new Fail("-102", "此手机号已注册过");
			}
			checkCode(phone, str(req, "Verify_code"));
			me.addProperty("Phone", phone);
			return ok();
		}
		case "cuser_info/modmail": {
			me = me(req, true);
			String mail = str(req, "Mail");
			if (!mail.matches("[^@\\s]+@[^@\\s]+")) {
				throw new Fail("-1", "邮箱格式不正确");
			}
			row = find(t("users"), "Email", mail);
			if (row != null && row != me) {
				throw new Fail("-102", "此邮箱已被使用");
			}
			me.addProperty("Email", mail);
			return ok();
		}
		case "cuser_info/modicon":
			me(req, true).addProperty("Logon", required(req, "Iconurl", "请上传头像"));
			return ok();

		// ---- points, sign-in, goods
		case "cpoints_info/one": {
			me = me(req, true);
			JsonObject o = pick(me, "Rid");
			o.addProperty("jifen", String.valueOf(balance(me, "1")));
			o.addProperty("jifen2", String.valueOf(balance(me, "2")));
			return ok(Collections.singletonList(o));
		}
		case "cpoints_detail/list": {
			me = me(req, true);
			String type = str(req, "Type");
			List<JsonObject> list = new ArrayList<JsonObject>();
			int total = 0;
			for (JsonObject p : where(t("points"), "User_id", str(me, "Rid"), "Type", type)) {
				total += toInt(str(p, "Score"), 0);
				JsonObject v = p.deepCopy();
				v.addProperty("Rank", String.valueOf(total));
				list.add(0, v);
			}
			JsonObject obj = new JsonObject();
			obj.addProperty("Total_point", String.valueOf(total));
			return reply("0", "", list, obj);
		}
		case "csign_info/get": {
			me = me(req, true);
			JsonObject obj = new JsonObject();
			obj.addProperty("flag", find(t("signs"), "User_id", str(me, "Rid"), "Day", today()) == null ? "1" : "0");
			return reply("0", "", null, obj);
		}
		case "csign_info/add":
			me = me(req, true);
			if (find(t("signs"), "User_id", str(me, "Rid"), "Day", today()) != null) {
				throw new Fail("-1", "今天已经签到过了");
			}
			add("signs", obj("User_id", str(me, "Rid"), "Day", today()));
			addPoints(me, "1", SIGN_IN_POINTS, "每日签到");
			return ok();
		case "cbuss_goods/list":
			me(req, false);
			return page(req, views("goods", seedRows("goods"), null));
		case "cgoods_buys/add": {
			me = me(req, true);
			row = need(find(seedRows("goods"), "Rid", str(req, "Goods_id")), "商品不存在");
			int count = toInt(str(req, "Count"), 0);
			if (count < 1) {
				throw new Fail("-1", "购买数量不正确");
			}
			JsonObject order = obj("Goods_id", str(row, "Rid"), "User_id", str(me, "Rid"), "Count", String.valueOf(count));
			if (!str(req, "Points").isEmpty()) {
				int points = toInt(str(row, "Points"), 0) * count;
				if (balance(me, "1") < points) {
					throw new Fail("-101", "您的积分不够");
				}
				addPoints(me, "1", -points, "兑换商品：" + str(row, "Name"));
				order.addProperty("Points", String.valueOf(points));
			} else {
				double money = Double.parseDouble(str(row, "Price")) * Double.parseDouble(str(row, "Discount")) * count;
				order.addProperty("Money", String.format(Locale.ROOT, "%.2f", money));
			}
			add("orders", order);
			return reply("0", "", null, pick(row, "Address"));
		}
		case "cseller_info/list":
			me(req, false);
			return page(req, seedRows("sellers"));

		// ---- announcements, phones, bills, version
		case "cnotices_info/roll": {
			me(req, false);
			List<JsonObject> rolling = new ArrayList<JsonObject>();
			for (JsonObject n : seedRows("notices")) {
				if (!str(n, "Images").isEmpty()) {
					rolling.add(n);
				}
			}
			return ok(rolling);
		}
		case "cnotices_info/list":
			me(req, true);
			return ok(seedRows("notices"));
		case "cnotices_info/one":
			me(req, true);
			return ok(Collections.singletonList(need(find(seedRows("notices"), "Rid", str(req, "Rid")), "公告不存在")));
		case "cyellow_pages/list":
			me(req, true);
			return ok(where(seedRows("yellow_pages"), "Type", str(req, "Type")));
		case "cproperty_bill/list": {
			me = me(req, true);
			row = need(find(seedRows("houses"), "Rid", str(me, "House_id")), "房屋不存在");
			return reply("0", "", where(seedRows("bills"), "House_id", str(row, "Rid")), pick(row, "House_type", "Area", "Average"));
		}
		case "cversion_info/one":
			return ok(where(seedRows("versions"), "Device_type", str(req, "Device_type")));

		// ---- notes, comments, praises, messages
		case "cnote_info/list": {
			me = me(req, false);
			List<JsonObject> notes = str(req, "Type").isEmpty() ? t("notes") : where(t("notes"), "Type", str(req, "Type"));
			return page(req, views("note", newest(notes), me));
		}
		case "cnote_info/one":
			me = me(req, false);
			row = need(find(t("notes"), "Rid", str(req, "Rid")), "帖子不存在");
			return ok(views("note", Collections.singletonList(row), me));
		case "cnote_info/add":
			me = me(req, true);
			if (!Arrays.asList("1", "2", "3", "4").contains(str(req, "Type"))) {
				throw new Fail("-1", "请选择帖子类型");
			}
			row = pick(req, "Type", "Content", "Images");
			row.addProperty("User_id", str(me, "Rid"));
			row.addProperty("Lastest_time", now());
			add("notes", row);
			return ok();
		case "cnote_info/set":
			me = me(req, true);
			praise("note", need(find(t("notes"), "Rid", str(req, "Rid")), "帖子不存在"), me);
			return ok();
		case "ccomment_info/list":
			me = me(req, false);
			return page(req, views("comment", newest(where(t("comments"), "Parent_Type", str(req, "Parent_Type"),
					"Parent_id", str(req, "Parent_id"))), me));
		case "ccomment_info/add":
			return addComment(req, me(req, true));
		case "ccomment_info/set":
			me = me(req, true);
			praise("comment", need(find(t("comments"), "Rid", str(req, "Rid")), "评论不存在"), me);
			return ok();
		case "cmessage_info/list":
			me = me(req, true);
			return page(req, newest(where(t("messages"), "User_id", str(me, "Rid"))));
		case "cmessage_info/unread": {
			me = me(req, true);
			JsonObject obj = new JsonObject();
			obj.addProperty("TotalCount", String.valueOf(where(t("messages"), "User_id", str(me, "Rid"), "Read_flag", "0").size()));
			return reply("0", "", null, obj);
		}
		case "cmessage_info/setread":
			me = me(req, true);
			need(find(t("messages"), "Rid", str(req, "Rid"), "User_id", str(me, "Rid")), "消息不存在").addProperty("Read_flag", "1");
			return ok();

		// ---- activities and enrolments
		case "cactivity_info/new":
			return page(req, views("activity", newest(t("activities")), me(req, false)));
		case "cactivity_info/own":
			me = me(req, true);
			return page(req, views("activity", newest(where(t("activities"), "User_id", str(me, "Rid"))), me));
		case "cactivity_info/sign": {
			me = me(req, true);
			List<JsonObject> enrolled = new ArrayList<JsonObject>();
			for (JsonObject a : newest(t("activities"))) {
				if (find(t("enrolls"), "Activity_id", str(a, "Rid"), "User_id", str(me, "Rid")) != null) {
					enrolled.add(a);
				}
			}
			return page(req, views("activity", enrolled, me));
		}
		case "cactivity_info/one":
			me = me(req, false);
			row = need(find(t("activities"), "Rid", str(req, "Rid")), "活动不存在");
			return ok(views("activity", Collections.singletonList(row), me));
		case "cactivity_info/add": {
			me = me(req, true);
			required(req, "Title", "请填写活动主题");
			row = pick(req, "Title", "Content", "Place", "Telephone", "Start_time", "End_time", "End_enroll",
					"Limit_person", "Images");
			row.addProperty("User_id", str(me, "Rid"));
			add("activities", row);
			// the activity is also announced in the note feed, as a note of type 11 pointing at it
			JsonObject note = obj("Type", "11", "Parent_id", str(row, "Rid"), "User_id", str(me, "Rid"),
					"Content", str(row, "Content"), "Images", str(row, "Images"));
			note.addProperty("Lastest_time", now());
			add("notes", note);
			return ok();
		}
		case "cactivity_enroll_info/list":
			me = me(req, true);
			row = need(find(t("activities"), "Rid", str(req, "Activity_id")), "活动不存在");
			if (!str(row, "User_id").equals(str(me, "Rid"))) {
				throw new Fail("-1", "只有发起人可以查看报名");
			}
			return ok(views("enroll", newest(where(t("enrolls"), "Activity_id", str(row, "Rid"))), me));
		case "cactivity_enroll_info/add": {
			me = me(req, true);
			row = need(find(t("activities"), "Rid", str(req, "Activity_id")), "活动不存在");
			if (!enrollOpen(row)) {
				throw new Fail("-1", "报名已结束");
			}
			if (find(t("enrolls"), "Activity_id", str(row, "Rid"), "User_id", str(me, "Rid")) != null) {
				throw new Fail("-1", "您已经报名了");
			}
			required(req, "User_name", "请填写姓名");
			required(req, "Phone", "请填写电话");
			JsonObject enroll = pick(req, "Activity_id", "User_name", "Phone", "person");
			enroll.addProperty("User_id", str(me, "Rid"));
			add("enrolls", enroll);
			return ok();
		}

		// ---- topics
		case "cdiscussion_info/form":
		case "cdiscussion_info/prep": {
			me = me(req, false);
			boolean formal = route.endsWith("form");
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject d : views("discussion", newest(t("discussions")), me)) {
				if (formal == toInt(str(d, "Follow"), 0) > 10) {
					list.add(d);
				}
			}
			return page(req, list);
		}
		case "cdiscussion_info/add":
			me = me(req, true);
			add("discussions", obj("User_id", str(me, "Rid"), "Content", required(req, "Content", "请填写话题内容")));
			return ok();
		case "cdiscussion_info/foll":
			me = me(req, true);
			row = need(find(t("discussions"), "Rid", str(req, "Rid")), "话题不存在");
			if (find(t("follows"), "Discussion_id", str(row, "Rid"), "User_id", str(me, "Rid")) != null) {
				throw new Fail("-1", "您已经关注过了");
			}
			add("follows", obj("Discussion_id", str(row, "Rid"), "User_id", str(me, "Rid")));
			return ok();

		// ---- reports, recommended friends
		case "creport_info/add":
			me = me(req, true);
			required(req, "Parent_id", "举报对象不存在");
			row = pick(req, "Parent_id", "Parent_type", "Content");
			row.addProperty("User_id", str(me, "Rid"));
			add("reports", row);
			return ok();
		case "ccustomer_info/list":
			me = me(req, true);
			return ok(newest(where(t("customers"), "User_id", str(me, "Rid"))));
		case "ccustomer_info/add":
			me = me(req, true);
			required(req, "Customer", "请填写好友姓名");
			required(req, "Telephone", "请填写好友电话");
			row = pick(req, "Customer", "Telephone", "House_type", "Remark");
			row.addProperty("User_id", str(me, "Rid"));
			row.addProperty("Status", "0");
			row.addProperty("Status_des", "已推荐，等待置业顾问联系");
			row.addProperty("House_buy_flag", "0");
			add("customers", row);
			return ok();
		default:
			throw new Fail("-1", "不支持的请求：" + route);
		}
	}

	private JsonObject register(JsonObject req) {
		String phone = str(req, "Phone");
		JsonObject house = need(find(seedRows("houses"), "Rid", str(req, "House_id")), "请选择房屋");
		JsonArray owners = house.getAsJsonArray("Reserve_phone");
		if (owners.size() == 0) {
			throw new Fail("-103", "该房屋未登记业主手机，请联系物业");
		}
		JsonObject role = need(find(seedRows("types", "HOUSEROLE_TAG"), "id", str(req, "Role_id")), "请选择与业主的关系");
		if ("业主".equals(str(role, "name")) && !owners.contains(new JsonPrimitive(phone))) {
			throw new Fail("-104", "业主请使用物业登记的手机号码注册");
		}
		required(req, "Nickname", "请填写昵称");
		required(req, "Password", "请填写密码");
		if (find(t("users"), "Phone", phone) != null) {
			throw new Fail("-101", "此手机号已注册过");
		}
		checkCode(phone, str(req, "Verify_code"));
		JsonObject user = pick(req, "Name", "Role_id", "House_id", "Nickname", "Phone", "Email", "Password");
		user.addProperty("Logon", "");
		add("users", user);
		return ok();
	}

	/** A comment on a note (1), appeal (2), activity (3), topic (4) or goods (5); it messages the owner and the replied user. */
	private JsonObject addComment(JsonObject req, JsonObject me) {
		String type = str(req, "Parent_Type");
		String[] tables = {"notes", "appeals", "activities", "discussions", "goods"};
		int index = toInt(type, 0) - 1;
		if (index < 0 || index >= tables.length) {
			throw new Fail("-1", "评论的对象不存在");
		}
		List<JsonObject> parents = index == 4 ? seedRows("goods") : t(tables[index]);
		JsonObject parent = need(find(parents, "Rid", str(req, "Parent_id")), "评论的对象不存在");
		required(req, "Content", "评论内容不能为空");
		JsonObject comment = pick(req, "Parent_Type", "Parent_id", "Reply_user_id", "Content", "Images");
		comment.addProperty("Reviewer_user_id", str(me, "Rid"));
		add("comments", comment);
		if (index == 0) {
			parent.addProperty("Lastest_time", now());
		}
		String owner = str(parent, "User_id");
		String replied = str(req, "Reply_user_id");
		message(owner, me, comment, str(me, "Nickname") + " 评论了你：" + str(comment, "Content"));
		if (!replied.equals(owner)) {
			message(replied, me, comment, str(me, "Nickname") + " 回复了你：" + str(comment, "Content"));
		}
		return ok();
	}

	private void message(String to, JsonObject from, JsonObject comment, String text) {
		if (to.isEmpty() || to.equals(str(from, "Rid"))) {
			return;
		}
		JsonObject m = pick(comment, "Parent_id", "Parent_Type");
		m.addProperty("Type", "1");
		m.addProperty("User_id", to);
		m.addProperty("Message", text);
		m.addProperty("Read_flag", "0");
		add("messages", m);
	}

	private void praise(String kind, JsonObject target, JsonObject me) {
		if (find(t("praises"), "Kind", kind, "Target", str(target, "Rid"), "User_id", str(me, "Rid")) != null) {
			throw new Fail("-1", "您已经赞过了");
		}
		add("praises", obj("Kind", kind, "Target", str(target, "Rid"), "User_id", str(me, "Rid")));
	}

	/** The user of the request's token: -6 when a required token is missing, -8 when it is unknown or expired. */
	private JsonObject me(JsonObject req, boolean required) {
		String token = str(req, "token");
		if (token.isEmpty()) {
			if (required) {
				throw new Fail("-6", "请先登录");
			}
			return null;
		}
		JsonObject session = sessions.get(token);
		if (session == null || session.get("until").getAsLong() <= System.currentTimeMillis()) {
			throw new Fail("-8", "登录已过期，请重新登录");
		}
		return need(find(t("users"), "Rid", str(session, "User_id")), "-8", "登录已过期，请重新登录");
	}

	private void sendCode(String to) {
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		codes.put(to, code + " " + (System.currentTimeMillis() + 10 * 60 * 1000L));
		System.out.println("[server] 验证码 " + code + " 发送至 " + to + "（代替短信/邮件网关）");
	}

	private void checkCode(String to, String code) {
		String entry = codes.get(to);
		String[] parts = entry == null ? new String[] {"", "0"} : entry.split(" ");
		if (code.isEmpty() || !code.equals(parts[0]) || Long.parseLong(parts[1]) < System.currentTimeMillis()) {
			throw new Fail("-100", "验证码错误或过期");
		}
		codes.remove(to);
	}

	// ---------------------------------------------------------------- views: stored rows plus what is computed

	private List<JsonObject> views(String kind, List<JsonObject> rows, JsonObject me) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject row : rows) {
			JsonObject v = row.deepCopy();
			String id = str(row, "Rid");
			if ("note".equals(kind)) {
				boolean act = "11".equals(str(row, "Type"));
				author(v, str(row, "User_id"));
				v.addProperty("Comment_num", count("comments", "Parent_Type", act ? "3" : "1", "Parent_id", act ? str(row, "Parent_id") : id));
				praises(v, "note", id, me);
				JsonObject a = act ? find(t("activities"), "Rid", str(row, "Parent_id")) : null;
				if (a != null) {
					v.addProperty("Act_Title", str(a, "Title"));
					v.addProperty("Act_Place", str(a, "Place"));
					v.addProperty("Act_time", str(a, "Start_time"));
					v.addProperty("Limit_person", str(a, "Limit_person"));
					v.addProperty("Enroll_person", count("enrolls", "Activity_id", str(a, "Rid")));
				}
			} else if ("comment".equals(kind)) {
				author(v, str(row, "Reviewer_user_id"));
				JsonObject replied = find(t("users"), "Rid", str(row, "Reply_user_id"));
				v.add("Reply_user_nickname", replied == null ? JsonNull.INSTANCE : new JsonPrimitive(str(replied, "Nickname")));
				praises(v, "comment", id, me);
			} else if ("activity".equals(kind)) {
				author(v, str(row, "User_id"));
				v.addProperty("Enroll_person", count("enrolls", "Activity_id", id));
				v.addProperty("Enroll_state", enrollOpen(row) ? "1" : "0");
				v.addProperty("Is_enroll", me != null && find(t("enrolls"), "Activity_id", id, "User_id", str(me, "Rid")) != null ? "1" : "0");
			} else if ("discussion".equals(kind)) {
				author(v, str(row, "User_id"));
				v.addProperty("Follow", count("follows", "Discussion_id", id));
				v.addProperty("Comment_num", count("comments", "Parent_Type", "4", "Parent_id", id));
				// "0": already followed by me (the follow button is then disabled)
				v.addProperty("Follow_flag", me != null && find(t("follows"), "Discussion_id", id, "User_id", str(me, "Rid")) != null ? "0" : "1");
			} else if ("goods".equals(kind)) {
				v.addProperty("Buy_people", count("orders", "Goods_id", id));
			} else if ("enroll".equals(kind)) {
				JsonObject u = find(t("users"), "Rid", str(row, "User_id"));
				v.addProperty("Share_img", u == null ? "" : str(u, "Logon"));
			}
			list.add(v);
		}
		return list;
	}

	private void author(JsonObject v, String userId) {
		JsonObject u = find(t("users"), "Rid", userId);
		v.addProperty("User_nickname", u == null ? "" : str(u, "Nickname"));
		v.addProperty("User_icon", u == null ? "" : str(u, "Logon"));
	}

	private void praises(JsonObject v, String kind, String id, JsonObject me) {
		v.addProperty("Praise_num", count("praises", "Kind", kind, "Target", id));
		v.addProperty("Is_praise", me != null && find(t("praises"), "Kind", kind, "Target", id, "User_id", str(me, "Rid")) != null ? "1" : "0");
	}

	private JsonObject userView(JsonObject u) {
		JsonObject v = pick(u, "Rid", "Name", "Role_id", "House_id", "Nickname", "Phone", "Email", "Logon");
		v.addProperty("jifen", String.valueOf(balance(u, "1")));
		v.addProperty("jifen2", String.valueOf(balance(u, "2")));
		return v;
	}

	/** Enrolment is open until End_enroll ("yyyy-MM-dd H:mm") and while Limit_person (when set) is not reached. */
	private boolean enrollOpen(JsonObject activity) {
		int limit = toInt(str(activity, "Limit_person"), 0);
		if (limit > 0 && where(t("enrolls"), "Activity_id", str(activity, "Rid")).size() >= limit) {
			return false;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd H:mm", Locale.ROOT).parse(str(activity, "End_enroll")).after(new Date());
		} catch (ParseException e) {
			return true;
		}
	}

	private int balance(JsonObject user, String type) {
		int sum = 0;
		for (JsonObject p : where(t("points"), "User_id", str(user, "Rid"), "Type", type)) {
			sum += toInt(str(p, "Score"), 0);
		}
		return sum;
	}

	private void addPoints(JsonObject user, String type, int score, String detail) {
		add("points", obj("User_id", str(user, "Rid"), "Type", type, "Score", String.valueOf(score), "Detail", detail));
	}

	// ---------------------------------------------------------------- replies

	private static JsonObject reply(String code, String errmsg, List<JsonObject> list, JsonObject obj) {
		JsonObject info = new JsonObject();
		info.addProperty("errmsg", errmsg);
		if (list != null) {
			JsonArray array = new JsonArray();
			for (JsonObject o : list) {
				array.add(o);
			}
			info.add("list", array);
		}
		if (obj != null) {
			info.add("obj", obj);
		}
		JsonObject result = new JsonObject();
		result.addProperty("resultcode", code);
		result.add("resultinfo", info);
		return result;
	}

	private static JsonObject ok() {
		return reply("0", "", null, null);
	}

	private static JsonObject ok(List<JsonObject> list) {
		return reply("0", "", list, null);
	}

	/** One page (CurrentPage, from 1) of rows, with the page info the parsers read from obj. */
	private static JsonObject page(JsonObject req, List<JsonObject> rows) {
		int current = Math.max(1, toInt(str(req, "CurrentPage"), 1));
		int from = Math.min(rows.size(), (current - 1) * PAGE_SIZE);
		JsonObject obj = new JsonObject();
		obj.addProperty("page_num", String.valueOf(PAGE_SIZE));
		obj.addProperty("cur_page", String.valueOf(current));
		obj.addProperty("total_count", String.valueOf(rows.size()));
		obj.addProperty("total_page", String.valueOf((rows.size() + PAGE_SIZE - 1) / PAGE_SIZE));
		return reply("0", "", rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)), obj);
	}

	// ---------------------------------------------------------------- tables

	private List<JsonObject> t(String name) {
		List<JsonObject> table = tables.get(name);
		if (table == null) {
			table = new ArrayList<JsonObject>();
			tables.put(name, table);
		}
		return table;
	}

	/** Rows of a seed list, e.g. seedRows("houses") or seedRows("types", "HOUSEROLE_TAG"); empty when absent. */
	private List<JsonObject> seedRows(String... path) {
		JsonElement e = seed;
		for (String key : path) {
			e = e.isJsonObject() ? e.getAsJsonObject().get(key) : null;
			if (e == null) {
				return new ArrayList<JsonObject>();
			}
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonElement row : e.getAsJsonArray()) {
			rows.add(row.getAsJsonObject());
		}
		return rows;
	}

	/** Stores a row under a new Rid and Create_time. */
	private JsonObject add(String table, JsonObject row) {
		row.addProperty("Rid", String.valueOf(nextId++));
		row.addProperty("Create_time", now());
		t(table).add(row);
		return row;
	}

	/** Rows whose fields equal the given key/value pairs. */
	private static List<JsonObject> where(List<JsonObject> rows, String... keyValues) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		outer: for (JsonObject row : rows) {
			for (int i = 0; i < keyValues.length; i += 2) {
				if (!str(row, keyValues[i]).equals(keyValues[i + 1])) {
					continue outer;
				}
			}
			found.add(row);
		}
		return found;
	}

	private static JsonObject find(List<JsonObject> rows, String... keyValues) {
		List<JsonObject> found = where(rows, keyValues);
		return found.isEmpty() ? null : found.get(0);
	}

	private String count(String table, String... keyValues) {
		return String.valueOf(where(t(table), keyValues).size());
	}

	/** Stored rows are in the order they were added; lists show the newest first. */
	private static List<JsonObject> newest(List<JsonObject> rows) {
		List<JsonObject> list = new ArrayList<JsonObject>(rows);
		Collections.reverse(list);
		return list;
	}

	private static JsonObject need(JsonObject row, String errmsg) {
		return need(row, "-1", errmsg);
	}

	private static JsonObject need(JsonObject row, String code, String errmsg) {
		if (row == null) {
			throw new Fail(code, errmsg);
		}
		return row;
	}

	private static String required(JsonObject req, String key, String errmsg) {
		if (str(req, key).trim().isEmpty()) {
			throw new Fail("-1", errmsg);
		}
		return str(req, key);
	}

	/** A field as text: "" when absent or null (numbers are sent both as numbers and as text). */
	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject copy = new JsonObject();
		for (String key : keys) {
			copy.addProperty(key, str(o, key));
		}
		return copy;
	}

	private static List<JsonObject> pick(List<JsonObject> rows, String... keys) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject row : rows) {
			list.add(pick(row, keys));
		}
		return list;
	}

	private static JsonObject obj(String... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			o.addProperty(keyValues[i], keyValues[i + 1]);
		}
		return o;
	}

	private static int toInt(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}

	private static String today() {
		return now().substring(0, 10);
	}
}
