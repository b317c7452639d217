/*
 * Stand-in for the app's HTTP backend (/app/list.ashx, /app/user.ashx, /app/ad.ashx,
 * /app/uploads.ashx, /HttpHandlers/GetQRCode.ashx), which we don't have.
 * A small server on localhost built on the JDK's HttpServer. Its data lives in memory as
 * tables of JSON rows, seeded from seed.json; each call (registered by HomeCalls, ... by
 * "file:type") computes its answer from those tables in the form the screens parse.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Backend {

	/** One call of the backend: answers the request's parameters (query, form and multipart text fields). */
	public interface Call {
		Object answer(Backend b, Map<String, String> p) throws Exception;
	}

	/** An uploaded file part of a multipart request. */
	public static class Part {
		public String name, filename;
		public byte[] data;
	}

	public final Map<String, JSONArray> tables = new HashMap<>();
	/** Stored files (uploads, drawn QR codes) by their path under DOMAIN. */
	public final Map<String, byte[]> files = new HashMap<>();
	/** The multipart file parts of the request being answered. */
	public final ThreadLocal<List<Part>> parts = new ThreadLocal<>();
	private final Map<String, Call> calls = new HashMap<>();
	private final AtomicInteger busy = new AtomicInteger();
	private volatile long lastDone = System.currentTimeMillis();
	private int serial = 1000;
	private HttpServer server;

	public Backend() throws Exception {
		try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
			JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (Iterator<String> it = seed.keys(); it.hasNext();) {
				String t = it.next();
				tables.put(t, seed.getJSONArray(t));
			}
		}
		HomeCalls.register(this);
		BrowseCalls.register(this);
		OrderCalls.register(this);
		RecordsCalls.register(this);
		MemberCalls.register(this);
		JobCalls.register(this);
		MerchantCalls.register(this);
		ShopCalls.register(this);
	}

	public void on(String fileAndType, Call call) {
		calls.put(fileAndType, call);
	}

	/** Starts on the given port on localhost (0: a free one) and returns this backend. */
	public Backend start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		server.start();
		return this;
	}

	public String domain() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** True when no request is being answered and none was for the given milliseconds. */
	public boolean quiet(long millis) {
		return busy.get() == 0 && System.currentTimeMillis() - lastDone >= millis;
	}

	// ---- table helpers ----

	public JSONArray table(String name) {
		return tables.computeIfAbsent(name, k -> new JSONArray());
	}

	/** The rows of a table whose fields equal the given field/value pairs. */
	public List<JSONObject> rows(String table, String... fieldValues) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++) {
			JSONObject r = t.optJSONObject(i);
			boolean ok = true;
			for (int j = 0; j + 1 < fieldValues.length; j += 2)
				ok &= fieldValues[j + 1] != null && fieldValues[j + 1].equals(r.optString(fieldValues[j]));
			if (ok) out.add(r);
		}
		return out;
	}

	/** The first matching row, or null. */
	public JSONObject row(String table, String... fieldValues) {
		List<JSONObject> r = rows(table, fieldValues);
		return r.isEmpty() ? null : r.get(0);
	}

	public JSONObject insert(String table, JSONObject r) {
		table(table).put(r);
		return r;
	}

	public void delete(String table, JSONObject r) {
		JSONArray t = table(table);
		for (int i = 0; i < t.length(); i++)
			if (t.opt(i) == r) { t.remove(i); return; }
	}

	/** A new code such as "yh1001", unique within this backend. */
	public synchronized String newCode(String prefix) {
		return prefix + (++serial);
	}

	/** A page of rows (page counted from 1) as a JSON array. */
	public static JSONArray page(List<JSONObject> rows, String page, int size) {
		int p = page == null || page.isEmpty() ? 1 : Integer.parseInt(page.trim());
		JSONArray out = new JSONArray();
		for (int i = (p - 1) * size; i < rows.size() && i < p * size; i++) out.put(rows.get(i));
		return out;
	}

	public static JSONArray array(List<JSONObject> rows) {
		return new JSONArray(rows);
	}

	/** A copy of a row with only the named fields (missing ones as ""). */
	public static JSONObject pick(JSONObject r, String... fields) throws JSONException {
		JSONObject o = new JSONObject();
		for (String f : fields) o.put(f, r.optString(f, ""));
		return o;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		busy.incrementAndGet();
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<>();
			parseQuery(ex.getRequestURI().getRawQuery(), p);
			String callType = p.getOrDefault("type", ""); // the query names the call; a form field may reuse "type"
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			List<Part> fileParts = new ArrayList<>();
			if (ct != null && ct.startsWith("multipart/form-data")) parseMultipart(body, ct, p, fileParts);
			else parseQuery(new String(body, StandardCharsets.UTF_8), p);
			parts.set(fileParts);
			byte[] out;
			String type = "text/plain; charset=utf-8";
			if (files.containsKey(path)) {
				out = files.get(path);
				type = "image/png";
			} else {
				String file = path.substring(path.lastIndexOf('/') + 1);
				Call call = calls.get(file + ":" + callType);
				if (call == null) call = calls.get(file);
				if (call == null) {
					send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
					return;
				}
				Object a;
				synchronized (this) {
					a = call.answer(this, p);
				}
				if (a instanceof byte[]) {
					out = (byte[]) a;
					type = "image/png";
				} else out = String.valueOf(a).getBytes(StandardCharsets.UTF_8);
			}
			send(ex, 200, type, out);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			lastDone = System.currentTimeMillis();
			busy.decrementAndGet();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static void parseQuery(String q, Map<String, String> p) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			if (i < 0) continue;
			p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
					URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(byte[] body, String ct, Map<String, String> p, List<Part> fileParts) {
		byte[] sep = ("--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length + 2;
			int next = indexOf(body, sep, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			data.write(body, headEnd + 4, next - 2 - (headEnd + 4));
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (filename == null) p.put(name, data.toString(StandardCharsets.UTF_8));
			else {
				Part part = new Part();
				part.name = name;
				part.filename = filename;
				part.data = data.toByteArray();
				fileParts.add(part);
			}
			at = next;
		}
	}

	private static String attr(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) i = head.indexOf(";" + name + "=\"");
		if (i < 0) return null;
		int s = i + name.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
