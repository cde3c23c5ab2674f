/*
 * Stand-in for the app maker's backend server, which these machines can't reach. It answers the
 * JSON commands the app POSTs to app/api.php, serves update archives from app/get_update.php and
 * the video files the plists link to (asked through it as an HTTP proxy). It starts from the data
 * files in stubs/backend/data (user, symptom definitions, records, articles, update items, videos)
 * and keeps every change in memory. Written from the app's own calls; it is not the real server.
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
	/** Data folder; the system property antianxiety.backend.data may name another. */
	static final String DATA = System.getProperty("antianxiety.backend.data", "stubs/backend/data");
	private static BackendServer instance;

	private final HttpServer server;
	private final Path dataDir = Paths.get(DATA).toAbsolutePath();
	private final SecureRandom random = new SecureRandom();
	private State state;

	private BackendServer(int port) throws IOException {
		state = new State(dataDir);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/**
	 * One server per JVM on a free port; later calls reset its state to the data files. Points the
	 * app at it: antianxiety.backend for api.php and get_update.php, the HTTP proxy for plist links.
	 */
	public static synchronized BackendServer startForTests() {
		try {
			if (instance == null) instance = new BackendServer(0);
			else instance.reset();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("antianxiety.backend", instance.baseUrl());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(instance.port()));
		return instance;
	}

	public static BackendServer get() {
		return instance;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/app/";
	}

	/** Read-only view of what the server holds and was asked. */
	public State state() {
		return state;
	}

	public synchronized void reset() throws IOException {
		state = new State(dataDir);
	}

	/** Ends every session, as a server does when they time out: the next command gets "no auth". */
	public void expireSessions() {
		synchronized (state) {
			state.sessions.clear();
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
		instance = new BackendServer(port);
		System.out.println("Backend stand-in at " + instance.baseUrl() + " (data: " + instance.dataDir + ")");
		System.out.println("Point the app at it: -Dantianxiety.backend=" + instance.baseUrl()
				+ " -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String method = ex.getRequestMethod();
			if (method.equals("POST") && path.equals("/app/api.php")) {
				api(ex);
			} else if (method.equals("GET") && path.equals("/app/get_update.php")) {
				send(ex, "GET " + path + "?" + query, 200, "application/zip", updateArchive(query));
			} else if (method.equals("GET") && path.contains("/videos/")) {
				Path videos = dataDir.resolve("videos");
				Path file = videos.resolve(path.substring(path.indexOf("/videos/") + 8)).normalize();
				byte[] body = file.startsWith(videos) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
				send(ex, "GET " + path, 200, "video/mp4", body);
			} else {
				send(ex, method + " " + path, 404, "text/plain", null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, "error", 500, "text/plain", null);
		} finally {
			ex.close();
		}
	}

	/** A null body is answered 404. */
	private void send(HttpExchange ex, String what, int code, String type, byte[] body) throws IOException {
		if (body == null && code == 200) code = 404;
		if (!what.startsWith("POST")) {
			synchronized (state) {
				state.fetched.add(what + " " + code);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		if (body == null) body = new byte[0];
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private void api(HttpExchange ex) throws IOException {
		// The app sends its JSON as UTF-8 text and reads the reply as UTF-8.
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject resp;
		try {
			JSONObject req = new JSONObject(text);
			synchronized (state) {
				state.requests.add(req);
				resp = command(ex, req.optString("command"), req);
			}
		} catch (JSONException e) {
			resp = error("bad request");
		}
		send(ex, "POST", 200, "application/json; charset=utf-8", resp.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject ok() {
		return put(new JSONObject(), "status", "ok");
	}

	private static JSONObject error(String text) {
		return put(put(new JSONObject(), "status", "error"), "error", text);
	}

	private static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A missing key and JSON null both give "". */
	private static String str(JSONObject o, String key) {
		return o.isNull(key) ? "" : o.optString(key);
	}

	private static long num(JSONObject o, String key) {
		try {
			return Long.parseLong(str(o, key).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private Long sessionUser(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
			for (String c : header.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("sid") && state.sessions.containsKey(kv[1])) {
					return state.sessions.get(kv[1]);
				}
			}
		}
		return null;
	}

	private JSONObject command(HttpExchange ex, String cmd, JSONObject req) throws JSONException {
		State s = state;
		switch (cmd) {
		case "auth": {
			String login = str(req, "login"), password = str(req, "password");
			if (login.isEmpty() || password.isEmpty()) return error("login/password missing");
			for (JSONObject u : s.users) {
				if (u.getString("login").equals(login) && u.getString("password").equals(password)) {
					String sid = token();
					s.sessions.put(sid, u.getLong("user_id"));
					ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
					return ok().put("user_id", u.getLong("user_id"));
				}
			}
			return error("auth error");
		}
		case "forgot_login":
		case "reset_password":
			for (JSONObject u : s.users) {
				if (u.getString("email").equalsIgnoreCase(str(req, "email").trim())) {
					s.mailed.add(cmd + " " + u.getString("email"));
					return ok().put("user_id", u.getLong("user_id"));
				}
			}
			return error("e-mail not found");
		}
		Long user = sessionUser(ex);
		if (user == null) return error("no auth");
		long uid = user;
		long now = Instant.now().getEpochSecond();
		switch (cmd) {
		case "list_articles": {
			List<JSONObject> list = new ArrayList<>(s.articles);
			list.sort((a, b) -> b.optString("published").compareTo(a.optString("published")));
			return ok().put("articles", new JSONArray(list));
		}
		case "get_article":
			for (JSONObject a : s.articles) {
				if (a.getLong("id") == num(req, "article_id")) return ok().put("article", a);
			}
			return error("article not found");
		case "count_articles":
			return ok().put("count", s.articles.size());
		case "list_symptoms_full": {
			JSONArray out = new JSONArray();
			for (JSONObject sy : s.symptoms.values()) {
				if (s.visible(sy, uid)) out.put(sy);
			}
			return ok().put("symptoms", out);
		}
		case "list_records": {
			String from = str(req, "date_start"), to = str(req, "date_end");
			JSONArray out = new JSONArray();
			for (JSONObject r : s.records.values()) {
				String day = r.getString("date").substring(0, 10);
				if (r.getLong("user_id") != uid || day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
				JSONObject o = new JSONObject().put("id", r.getLong("id")).put("symp_id", r.getLong("symp_id"))
						.put("symp_date", r.getString("date")).put("notes", str(r, "notes"))
						.put("revision", r.getLong("revision"));
				for (int i = 1; i <= 5; i++) o.putOpt("symp_p" + i, r.opt("symp_p" + i));
				out.put(o);
			}
			return ok().put("records", out);
		}
		case "save_record": {
			String date = fullDate(str(req, "date"));
			if (date == null) return error("bad date");
			JSONObject sy = s.symptoms.get(num(req, "symp_id"));
			if (sy == null || !s.visible(sy, uid)) return error("symptom not found");
			JSONObject r = s.ownRecord(req.has("id") ? num(req, "id") : -1, uid);
			if (req.has("id") && r == null) return error("record not found");
			if (r == null) {
				r = new JSONObject().put("id", s.nextId++).put("user_id", uid).put("date", date);
				s.records.put(r.getLong("id"), r);
			} else if (!r.getString("date").startsWith(date.substring(0, 10))) {
				r.put("date", date);
			}
			r.put("symp_id", sy.getLong("symp_id")).put("notes", str(req, "notes"));
			for (int i = 1; i <= 5; i++) r.put("symp_p" + i, req.isNull("symp_p" + i) ? null : req.getString("symp_p" + i));
			s.touch(r, "modified", now);
			return ok().put("id", r.getLong("id"));
		}
		case "delete_record": {
			JSONObject r = s.ownRecord(num(req, "id"), uid);
			if (r == null) return error("record not found");
			s.deleteRecord(r, now);
			return ok();
		}
		case "save_custom_symptom": {
			String name = str(req, "name");
			if (name.isEmpty() || num(req, "datatypeid") < 0) return error("name/datatype missing");
			JSONObject sy = s.ownSymptom(req.has("id") ? num(req, "id") : -1, uid);
			if (req.has("id") && sy == null) return error("symptom not found");
			if (sy == null) sy = s.newSymptom(uid);
			sy.put("symp_name", name).put("symp_datatypeid", num(req, "datatypeid"))
					.put("symp_disorder", num(req, "disorder") < 0 ? 2 : num(req, "disorder"));
			s.touch(sy, "symp_modified", now);
			return ok().put("id", sy.getLong("symp_id"));
		}
		case "delete_custom_symptom": {
			JSONObject sy = s.ownSymptom(num(req, "id"), uid);
			if (sy == null) return error("symptom not found");
			s.deleteSymptom(sy, uid, now);
			return ok();
		}
		case "sync2":
			return sync(req, uid, now);
		case "add_device_token": {
			if (str(req, "token").isEmpty()) return error("token missing");
			s.deviceTokens.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(str(req, "token"));
			return ok();
		}
		case "update_check": {
			JSONArray free = new JSONArray(), paid = new JSONArray();
			for (JSONObject u : s.updates) {
				JSONObject v = new JSONObject().put("version", u.getString("sku") + ":" + u.getLong("timestamp"));
				(u.getBoolean("paid") ? paid : free).put(v);
			}
			return ok().put("update", new JSONObject().put("free", free).put("purchase", paid));
		}
		case "update_purchase": {
			String receipt = str(req, "receipt"), signature = str(req, "signature");
			if (receipt.isEmpty() || signature.isEmpty()) return error("receipt/signature missing");
			JSONObject purchase;
			try {
				purchase = new JSONObject(new String(Base64.getMimeDecoder().decode(receipt), StandardCharsets.UTF_8));
			} catch (IllegalArgumentException | JSONException e) {
				return error("bad receipt");
			}
			JSONObject item = s.update(str(purchase, "productId"));
			if (item == null || !item.getBoolean("paid") || purchase.optInt("purchaseState", 0) != 0) {
				return error("no such purchase");
			}
			String hash = token();
			s.hashes.put(hash, item.getString("sku"));
			return ok().put("hash", hash);
		}
		default:
			return error("unknown command");
		}
	}

	/**
	 * Applies the client's creates, updates and deletes, then answers everything of this user
	 * changed at or after last_sync_timestamp (so also what this request made), with the ids
	 * deleted since then, the new timestamp and the current revision.
	 */
	private JSONObject sync(JSONObject req, long uid, long now) throws JSONException {
		State s = state;
		JSONArray data = req.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			if (item == null) continue;
			String action = str(item, "action");
			JSONObject in = item.optJSONObject("symptom");
			if (in != null) {
				JSONObject sy = action.equals("create") ? s.newSymptom(uid) : s.ownSymptom(num(in, "symp_id"), uid);
				if (sy == null) continue;
				if (action.equals("delete")) {
					s.deleteSymptom(sy, uid, now);
					continue;
				}
				sy.put("symp_name", str(in, "symp_name")).put("symp_description", str(in, "symp_description"))
						.put("symp_datatypeid", Math.max(0, num(in, "symp_datatypeid")))
						.put("symp_disorder", num(in, "symp_disorder") < 0 ? 2 : num(in, "symp_disorder"));
				for (int p = 1; p <= 4; p++) {
					sy.putOpt("symp_label_p" + p, in.isNull("symp_label_p" + p) ? null : in.getString("symp_label_p" + p));
					sy.putOpt("symp_unit_p" + p, in.isNull("symp_unit_p" + p) ? null : in.getString("symp_unit_p" + p));
				}
				s.touch(sy, "symp_modified", now);
				JSONArray records = item.optJSONArray("records");
				for (int j = 0; records != null && j < records.length(); j++) {
					saveSyncRecord(records.getJSONObject(j).put("symp_id", sy.getLong("symp_id")), null, uid, now);
				}
			}
			in = item.optJSONObject("record");
			if (in != null) {
				JSONObject r = action.equals("create") ? null : s.ownRecord(num(in, "id"), uid);
				if (action.equals("delete")) {
					if (r != null) s.deleteRecord(r, now);
				} else if (action.equals("create") || r != null) {
					saveSyncRecord(in, r, uid, now);
				}
			}
		}
		long since = req.optLong("last_sync_timestamp", 0);
		JSONArray symptoms = new JSONArray(), records = new JSONArray();
		JSONArray goneSymptoms = new JSONArray(), goneRecords = new JSONArray();
		for (JSONObject sy : s.symptoms.values()) {
			if (s.visible(sy, uid) && sy.getLong("symp_modified") >= since) symptoms.put(sy);
		}
		for (JSONObject r : s.records.values()) {
			if (r.getLong("user_id") != uid || r.getLong("modified") < since) continue;
			String date = r.getString("date");
			JSONObject o = new JSONObject().put("tr_id", r.getLong("id")).put("tr_account_id", uid)
					.put("tr_symp_id", r.getLong("symp_id")).put("tr_symp_date", date.substring(0, 10))
					.put("tr_symp_time", date.substring(11, 19)).put("tr_notes", str(r, "notes"))
					.put("tr_modified", r.getLong("modified")).put("revision", r.getLong("revision"));
			for (int i = 1; i <= 5; i++) o.putOpt("tr_symp_p" + i, r.opt("symp_p" + i));
			records.put(o);
		}
		for (Map.Entry<Long, long[]> e : s.deletedSymptoms.entrySet()) {
			if (e.getValue()[0] == uid && e.getValue()[1] >= since) goneSymptoms.put(e.getKey());
		}
		for (Map.Entry<Long, long[]> e : s.deletedRecords.entrySet()) {
			if (e.getValue()[0] == uid && e.getValue()[1] >= since) goneRecords.put(e.getKey());
		}
		return ok().put("timestamp", now).put("revision", s.revision).put("symptoms", symptoms)
				.put("deleted_symptoms", goneSymptoms).put("records", records).put("deleted_records", goneRecords);
	}

	/** Creates (r null) or updates a record from a sync entry; an unknown symptom skips it. */
	private void saveSyncRecord(JSONObject in, JSONObject r, long uid, long now) throws JSONException {
		JSONObject sy = state.symptoms.get(num(in, "symp_id"));
		String date = fullDate(str(in, "symp_date"));
		if (sy == null || !state.visible(sy, uid) || date == null) return;
		if (r == null) {
			r = new JSONObject().put("id", state.nextId++).put("user_id", uid);
			state.records.put(r.getLong("id"), r);
		}
		r.put("symp_id", sy.getLong("symp_id")).put("date", date).put("notes", str(in, "notes"));
		for (int i = 1; i <= 5; i++) r.put("symp_p" + i, in.isNull("symp_p" + i) ? null : in.getString("symp_p" + i));
		state.touch(r, "modified", now);
	}

	/** "yyyy-MM-dd HH:mm:ss" from a date with or without its time (then 00:00:00); null if there is no date. */
	private static String fullDate(String d) {
		if (!d.matches("\\d{4}-\\d\\d-\\d\\d.*")) return null;
		return d.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d") ? d : d.substring(0, 10) + " 00:00:00";
	}

	/** Zip of the item's files: hash "free" only for free items, a paid one only with a hash issued for it. */
	private byte[] updateArchive(String query) throws IOException {
		Map<String, String> q = new HashMap<>();
		for (String kv : (query == null ? "" : query).split("&")) {
			String[] p = kv.split("=", 2);
			if (p.length == 2) q.put(p[0], URLDecoder.decode(p[1], StandardCharsets.UTF_8));
		}
		String sku = q.getOrDefault("filename", ""), hash = q.getOrDefault("hash", "");
		File dir = dataDir.resolve("updates").resolve(sku).toFile();
		JSONObject item;
		synchronized (state) {
			item = state.update(sku);
			if (item == null || !dir.isDirectory() || sku.contains("/") || sku.contains("..")
					|| !(item.optBoolean("paid") ? sku.equals(state.hashes.get(hash)) : hash.equals("free"))) {
				return null;
			}
		}
		File[] files = dir.listFiles(File::isFile);
		Arrays.sort(files);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File f : files) {
				zip.putNextEntry(new ZipEntry(f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * What the server holds, loaded from data/backend.json. Tests read it through the public
	 * methods, which give copies; the server changes it only under its own lock.
	 */
	public static class State {
		final List<JSONObject> users = new ArrayList<>(), articles = new ArrayList<>(), updates = new ArrayList<>();
		final Map<Long, JSONObject> symptoms = new LinkedHashMap<>(), records = new LinkedHashMap<>();
		/** Deleted id to {owner, time}. */
		final Map<Long, long[]> deletedSymptoms = new LinkedHashMap<>(), deletedRecords = new LinkedHashMap<>();
		final Map<String, Long> sessions = new HashMap<>();
		final Map<Long, LinkedHashSet<String>> deviceTokens = new HashMap<>();
		final Map<String, String> hashes = new HashMap<>();
		final List<JSONObject> requests = new ArrayList<>();
		final List<String> fetched = new ArrayList<>(), mailed = new ArrayList<>();
		long revision, nextId = 1;

		State(Path dir) throws IOException {
			try {
				JSONObject data = new JSONObject(new String(Files.readAllBytes(dir.resolve("backend.json")), StandardCharsets.UTF_8));
				long now = Instant.now().getEpochSecond();
				add(users, data.getJSONArray("users"));
				add(articles, data.getJSONArray("articles"));
				add(updates, data.getJSONArray("updates"));
				JSONArray a = data.getJSONArray("symptoms");
				for (int i = 0; i < a.length(); i++) {
					JSONObject sy = a.getJSONObject(i);
					symptoms.put(sy.getLong("symp_id"), sy);
					touch(sy, "symp_modified", now);
					nextId = Math.max(nextId, sy.getLong("symp_id") + 1);
				}
				a = data.getJSONArray("records");
				for (int i = 0; i < a.length(); i++) {
					JSONObject r = a.getJSONObject(i);
					records.put(r.getLong("id"), r);
					touch(r, "modified", now);
					nextId = Math.max(nextId, r.getLong("id") + 1);
				}
			} catch (JSONException e) {
				throw new IOException("bad data file", e);
			}
		}

		private static void add(List<JSONObject> to, JSONArray from) throws JSONException {
			for (int i = 0; i < from.length(); i++) to.add(from.getJSONObject(i));
		}

		void touch(JSONObject o, String modifiedKey, long now) throws JSONException {
			o.put(modifiedKey, now).put("revision", ++revision);
		}

		boolean visible(JSONObject symptom, long uid) {
			long definer = symptom.optLong("symp_definerid");
			return definer == 0 || definer == uid;
		}

		JSONObject ownSymptom(long id, long uid) {
			JSONObject sy = symptoms.get(id);
			return sy != null && sy.optLong("symp_definerid") == uid ? sy : null;
		}

		JSONObject ownRecord(long id, long uid) {
			JSONObject r = records.get(id);
			return r != null && r.optLong("user_id") == uid ? r : null;
		}

		JSONObject newSymptom(long uid) throws JSONException {
			JSONObject sy = new JSONObject().put("symp_id", nextId++).put("symp_definerid", uid)
					.put("symp_description", "").put("symp_parameters", new JSONObject());
			symptoms.put(sy.getLong("symp_id"), sy);
			return sy;
		}

		void deleteRecord(JSONObject r, long now) throws JSONException {
			records.remove(r.getLong("id"));
			deletedRecords.put(r.getLong("id"), new long[] {r.getLong("user_id"), now});
			revision++;
		}

		/** The symptom's records go with it. */
		void deleteSymptom(JSONObject sy, long uid, long now) throws JSONException {
			for (JSONObject r : new ArrayList<>(records.values())) {
				if (r.getLong("symp_id") == sy.getLong("symp_id")) deleteRecord(r, now);
			}
			symptoms.remove(sy.getLong("symp_id"));
			deletedSymptoms.put(sy.getLong("symp_id"), new long[] {uid, now});
			revision++;
		}

		JSONObject update(String sku) {
			for (JSONObject u : updates) {
				if (u.optString("sku").equals(sku)) return u;
			}
			return null;
		}

		private static List<JSONObject> copies(Iterable<JSONObject> list) {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject o : list) {
				try {
					out.add(new JSONObject(o.toString()));
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
			return out;
		}

		/** Every symptom definition: global ones (definer 0) and users' own. */
		public synchronized List<JSONObject> symptoms() {
			return copies(symptoms.values());
		}

		/** Every user's records: id, user_id, symp_id, date "yyyy-MM-dd HH:mm:ss", symp_p1..5, notes, modified, revision. */
		public synchronized List<JSONObject> records() {
			return copies(records.values());
		}

		public synchronized List<Long> deletedSymptomIds() {
			return new ArrayList<>(deletedSymptoms.keySet());
		}

		public synchronized List<Long> deletedRecordIds() {
			return new ArrayList<>(deletedRecords.keySet());
		}

		public synchronized List<String> deviceTokens(long userId) {
			return new ArrayList<>(deviceTokens.getOrDefault(userId, new LinkedHashSet<>()));
		}

		/** Download hashes issued by update_purchase, to their sku. */
		public synchronized Map<String, String> issuedHashes() {
			return new HashMap<>(hashes);
		}

		/** Every api.php request body, in order. */
		public synchronized List<JSONObject> requests() {
			return copies(requests);
		}

		/** Command names of requests(), in order. */
		public synchronized List<String> commands() {
			List<String> out = new ArrayList<>();
			for (JSONObject r : requests) out.add(r.optString("command"));
			return out;
		}

		/** Every GET answered, as "GET /path code" (update archives and videos). */
		public synchronized List<String> fetched() {
			return new ArrayList<>(fetched);
		}

		/** Mails a real server would send: "forgot_login|reset_password e-mail". */
		public synchronized List<String> mailed() {
			return new ArrayList<>(mailed);
		}

		public synchronized long revision() {
			return revision;
		}
	}
}
