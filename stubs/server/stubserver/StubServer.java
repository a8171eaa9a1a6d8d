/*
 * Stand-in for the app's backend (api.newsapp.example, the image hosts and honeycomb.example),
 * written for tests and the start command. start() binds 127.0.0.1 on a free port and points the
 * JVM's http.proxyHost/http.proxyPort at it, so the app's plain-HTTP requests arrive here with
 * their absolute URL and are served by host and path. Replies are always HTTP 200, uncompressed
 * unless a test sets deflateReplies.
 */
package stubserver;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
	static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");

	/** One received request: method, host, path, headers (lower-case names), query and form parameters, body text. */
	public static class Received {
		public String method, host, path, body;
		public final Map<String, List<String>> params = new LinkedHashMap<>();
		public final Map<String, String> headers = new HashMap<>();

		public String param(String name) {
			List<String> v = params.get(name);
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		public String toString() {
			return method + " " + host + path + " " + params;
		}

		public String cookie(String name) {
			String c = headers.get("cookie");
			if (c != null)
				for (String part : c.split(";")) {
					int eq = part.indexOf('=');
					if (eq > 0 && part.substring(0, eq).trim().equals(name))
						return part.substring(eq + 1).trim();
				}
			return null;
		}

		/** The body as JSON: raw JSON, or the JSON value of a single form field such as data= or log=. */
		public Object json() {
			String t = body == null ? "" : body.trim();
			int eq = t.indexOf('=');
			if (!t.startsWith("{") && !t.startsWith("[") && eq > 0 && eq + 1 < t.length()
					&& "{[".indexOf(t.charAt(eq + 1)) >= 0)
				t = t.substring(eq + 1);
			try {
				return t.startsWith("[") ? new JSONArray(t) : t.startsWith("{") ? new JSONObject(t) : null;
			} catch (Exception e) {
				return null;
			}
		}
	}

	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stubserver");
		t.setDaemon(true);
		return t;
	});
	private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
	/** Open client connections, closed on stop() so kept-alive ones cannot reach a stopped server. */
	private final List<Socket> clients = Collections.synchronizedList(new ArrayList<>());
	private final Store store;
	private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
	/** Set by a test: replies to requests that accept deflate go out deflated, as a server may send them. */
	public volatile boolean deflateReplies;

	private StubServer(Store store) throws IOException {
		this.store = store;
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		pool.execute(() -> {
			while (!socket.isClosed())
				try {
					Socket s = socket.accept();
					clients.add(s);
					pool.execute(() -> serve(s));
				} catch (IOException e) {
					// closed
				}
		});
	}

	/** Starts a fresh stand-in seeded from stubs/server/stubserver-data.json and routes http:// through it. */
	public static StubServer start() {
		try {
			StubServer s = new StubServer(Store.load(dataFile()));
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(s.port()));
			return s;
		} catch (IOException e) {
			throw new RuntimeException("stub server did not start", e);
		}
	}

	/** The data file: -Dstubserver.data, else stubs/server/ in the working directory or one above it. */
	static File dataFile() {
		String p = System.getProperty("stubserver.data");
		if (p != null)
			return new File(p);
		for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/server/stubserver-data.json");
			if (f.isFile())
				return f;
		}
		throw new IllegalStateException("stubs/server/stubserver-data.json not found from " + System.getProperty("user.dir"));
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** The server's state: users, sessions, channels, docs and the stored logs. */
	public Store state() {
		return store;
	}

	/** Every request received so far, in order. */
	public List<Received> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	/** The requests whose path ends with the given text, e.g. "user/login" or "image.php". */
	public List<Received> received(String pathEnd) {
		List<Received> out = new ArrayList<>();
		for (Received r : received())
			if (r.path.endsWith(pathEnd))
				out.add(r);
		return out;
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		pool.shutdownNow();
		synchronized (clients) {
			for (Socket c : clients)
				try {
					c.close();
				} catch (IOException e) {
					// already closed
				}
		}
		if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	private void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			String line;
			while ((line = readLine(in)) != null) {
				if (line.isEmpty())
					continue;
				Received r = new Received();
				int a = line.indexOf(' '), b = line.lastIndexOf(' ');
				r.method = line.substring(0, a);
				String target = line.substring(a + 1, b > a ? b : line.length());
				for (String h; (h = readLine(in)) != null && !h.isEmpty();) {
					int c = h.indexOf(':');
					if (c > 0)
						r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.US), h.substring(c + 1).trim());
				}
				// Only Content-Length sizes the body, so a chunked request body is left unread on
				// the stream, whereas an HTTP/1.1 server must accept chunked bodies.
				byte[] body = new byte[Integer.parseInt(r.headers.getOrDefault("content-length", "0"))];
				new DataInputStream(in).readFully(body);
				parse(r, body, target);
				received.add(r);
				String[] type = new String[1];
				byte[] reply = handle(r, type);
				boolean deflate = deflateReplies && reply != null && String.valueOf(r.headers.get("accept-encoding")).contains("deflate");
				if (deflate) {
					ByteArrayOutputStream z = new ByteArrayOutputStream();
					try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
						d.write(reply);
					}
					reply = z.toByteArray();
				}
				// Only an explicit Connection: close ends the connection here, so an HTTP/1.0
				// request without keep-alive stays open, whereas HTTP/1.0 closes the connection by
				// default.
				boolean close = "close".equalsIgnoreCase(r.headers.get("connection"));
				String head = "HTTP/1.1 " + (reply == null ? "404 Not Found" : "200 OK") + "\r\nContent-Type: "
						+ (reply == null ? "text/plain" : type[0]) + "\r\nContent-Length: "
						+ (reply == null ? 0 : reply.length) + (deflate ? "\r\nContent-Encoding: deflate" : "")
						+ (close ? "\r\nConnection: close" : "") + "\r\n\r\n";
				out.write(head.getBytes(LATIN1));
				if (reply != null)
					out.write(reply);
				out.flush();
				if (close)
					break;
			}
		} catch (IOException e) {
			// client went away
		} finally {
			clients.remove(s);
			try {
				s.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			b.write(c);
		if (c == -1 && b.size() == 0)
			return null;
		String s = new String(b.toByteArray(), LATIN1);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	/** Splits the absolute (or origin-form) target and the body; a gzip body (Content-Encoding or not) is known by its magic bytes. */
	static void parse(Received r, byte[] body, String target) throws IOException {
		String host = r.headers.get("host");
		if (target.startsWith("http://")) {
			int p = target.indexOf('/', 7);
			host = target.substring(7, p < 0 ? target.length() : p);
			target = p < 0 ? "/" : target.substring(p);
		}
		r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
		int q = target.indexOf('?');
		r.path = decode(q < 0 ? target : target.substring(0, q), false);
		if (q >= 0)
			form(target.substring(q + 1), r.params);
		while (body.length > 1 && body[0] == 0x1f && (body[1] & 0xff) == 0x8b) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			InputStream z = new GZIPInputStream(new ByteArrayInputStream(body));
			byte[] buf = new byte[4096];
			for (int k; (k = z.read(buf)) > 0;)
				b.write(buf, 0, k);
			body = b.toByteArray();
		}
		r.body = new String(body, UTF8);
		String t = r.body.trim();
		if (!t.isEmpty() && !t.startsWith("{") && !t.startsWith("[") && r.json() == null)
			form(new String(body, LATIN1), r.params);
	}

	/** Raw query or form text: repeated keys kept, values may be unencoded UTF-8 or %-encoded. */
	static void form(String s, Map<String, List<String>> into) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int eq = kv.indexOf('=');
			String k = decode(eq < 0 ? kv : kv.substring(0, eq), true).trim();
			List<String> l = into.get(k);
			if (l == null)
				into.put(k, l = new ArrayList<>());
			l.add(eq < 0 ? "" : decode(kv.substring(eq + 1), true));
		}
	}

	/** Percent-decodes text whose chars are raw bytes (ISO-8859-1), then reads the bytes as UTF-8. */
	static String decode(String s, boolean plus) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && hex(s, i + 1)) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+' && plus) {
				b.write(' ');
			} else if (c < 256) {
				b.write(c);
			} else {
				byte[] u = String.valueOf(c).getBytes(UTF8);
				b.write(u, 0, u.length);
			}
		}
		return new String(b.toByteArray(), UTF8);
	}

	private static boolean hex(String s, int i) {
		return Character.digit(s.charAt(i), 16) >= 0 && Character.digit(s.charAt(i + 1), 16) >= 0;
	}

	private byte[] handle(Received r, String[] type) {
		type[0] = "application/json; charset=utf-8";
		JSONObject reply;
		if (r.path.endsWith("/image.php") || r.host.equals(Store.IMG_HOST) || r.host.endsWith("sinaimg.cn")) {
			type[0] = "image/png";
			return image(r);
		} else if (r.host.startsWith("honeycomb.")) {
			synchronized (store) {
				reply = Api.events(store, r);
			}
		} else if (r.host.equals("api.newsapp.example") && r.path.startsWith("/Website/")) {
			synchronized (store) {
				reply = Api.handle(store, r, r.path.substring(9));
			}
		} else {
			return null;
		}
		return reply.toString().getBytes(UTF8);
	}

	/** image.php?type=thumbnail_WxH&url=U (any image host) and direct image URLs: a solid-colour PNG. */
	private byte[] image(Received r) {
		String url = r.path.endsWith("/image.php") ? r.param("url") : "http://" + r.host + r.path;
		int[] spec;
		synchronized (store) {
			spec = store.image(url == null ? "" : url);
		}
		int w = spec[1], h = spec[2];
		String t = r.param("type");
		if (t != null && t.matches("thumbnail_\\d+x\\d+")) {
			String[] wh = t.substring(10).split("x");
			int tw = Integer.parseInt(wh[0]), th = Integer.parseInt(wh[1]);
			h = tw > 0 && th == 0 ? h * tw / w : th > 0 ? th : h;
			w = tw > 0 ? tw : w;
		}
		w = Math.max(1, Math.min(w, 1200));
		h = Math.max(1, Math.min(h, 1200));
		String key = w + "x" + h + ":" + spec[0];
		byte[] png = pngs.get(key);
		if (png == null)
			pngs.put(key, png = png(w, h, spec[0]));
		return png;
	}

	/** An RGB PNG of one colour: IHDR, one zlib IDAT, IEND. */
	static byte[] png(int w, int h, int rgb) {
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		Deflater def = new Deflater(9);
		DeflaterOutputStream d = new DeflaterOutputStream(z, def);
		byte[] row = new byte[1 + 3 * w];
		for (int i = 0; i < w; i++) {
			row[1 + 3 * i] = (byte) (rgb >> 16);
			row[2 + 3 * i] = (byte) (rgb >> 8);
			row[3 + 3 * i] = (byte) rgb;
		}
		try {
			for (int y = 0; y < h; y++)
				d.write(row);
			d.close();
			def.end();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream di = new DataOutputStream(ihdr);
			di.writeInt(w);
			di.writeInt(h);
			di.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream o = new DataOutputStream(out);
		o.writeInt(data.length);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(LATIN1));
		crc.update(data);
		o.write(type.getBytes(LATIN1));
		o.write(data);
		o.writeInt((int) crc.getValue());
	}
}
