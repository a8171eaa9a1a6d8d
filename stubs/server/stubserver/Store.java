/*
 * Stand-in for the app's backend (api.newsapp.example, the image hosts and honeycomb.example),
 * written for tests and the start command: its in-memory state, seeded from
 * stubs/server/stubserver-data.json, and the JSON shapes the app reads (user, channel, news item).
 */
package stubserver;

import java.io.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {
	static final String PAGE = "http://www.newsapp.example/doc/", IMG_HOST = "img.newsapp.example";

	public static class User {
		public int id, accountType;
		public String username, password, nickname, pushToken;
		public boolean pushEnabled;
		public final List<String> channels = new ArrayList<>();
		/** channel id -> word id -> word {word_id, display, type} */
		public final Map<String, Map<String, JSONObject>> likedWords = new HashMap<>(),
				dislikedWords = new HashMap<>();
		public final LinkedList<String> likes = new LinkedList<>(), favorites = new LinkedList<>();
		public final Set<String> dislikes = new LinkedHashSet<>(), asked = new HashSet<>();
		/** third-party tokens {userid, token_from, access_token, expires_in, username} */
		public final List<JSONObject> tokens = new ArrayList<>();
		public final LinkedList<JSONObject> pushes = new LinkedList<>();

		Map<String, JSONObject> words(boolean liked, String channel) {
			Map<String, Map<String, JSONObject>> m = liked ? likedWords : dislikedWords;
			if (!m.containsKey(channel))
				m.put(channel, new LinkedHashMap<>());
			return m.get(channel);
		}
	}

	public static class Channel {
		public String id, name, type = "category", checksum;
		public int color;
		public final List<String> words = new ArrayList<>();
	}

	public static class Doc {
		public String id, channel, title, source, date, summary, text;
		public long time;
		public int like;
		public boolean big;
		public final List<String> keywords = new ArrayList<>();
		public final List<Integer> colors = new ArrayList<>();
		public final JSONArray comments = new JSONArray();
	}

	public final Map<Integer, User> users = new LinkedHashMap<>();
	/** cookie value -> user id */
	public final Map<String, Integer> sessions = new HashMap<>();
	public final Map<String, Channel> channels = new LinkedHashMap<>();
	public final Map<String, Doc> docs = new LinkedHashMap<>();
	/** create-channel checksum -> channel id; push token -> user id */
	public final Map<String, String> checksums = new HashMap<>();
	public final Map<String, Integer> pushTokens = new HashMap<>();
	/** third-party access tokens the server treats as invalid (code 34) */
	public final Set<String> revokedTokens = new HashSet<>();
	/** stored uploads by kind: event, real-time-log, feedback, report-issue, answer, dislike, reset */
	public final Map<String, List<Object>> records = new LinkedHashMap<>();
	final Map<String, List<String>> groups = new LinkedHashMap<>(), roles = new HashMap<>();
	JSONArray notices;
	JSONObject version;
	int nextUser = 1000, nextChannel = 5000;
	final long started = System.currentTimeMillis();

	static Store load(File f) throws IOException {
		try {
			return new Store(new JSONObject(new String(Files.readAllBytes(f.toPath()), StubServer.UTF8)));
		} catch (JSONException e) {
			throw new IOException("bad data file " + f, e);
		}
	}

	Store(JSONObject d) throws JSONException {
		JSONArray a = d.getJSONArray("channels");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Channel c = new Channel();
			c.id = o.getString("id");
			c.name = o.getString("name");
			c.checksum = c.id;
			c.color = color(o.getString("color"));
			addAll(c.words, o.getJSONArray("words"));
			channels.put(c.id, c);
		}
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		a = d.getJSONArray("docs");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Doc doc = new Doc();
			doc.id = o.getString("id");
			doc.channel = o.getString("channel");
			doc.title = o.getString("title");
			doc.source = o.getString("source");
			doc.text = o.getString("text");
			doc.summary = doc.text.split("\n")[0];
			doc.time = started - o.getLong("age") * 60000L;
			doc.date = fmt.format(new Date(doc.time));
			doc.like = o.optInt("like");
			doc.big = o.optBoolean("big");
			addAll(doc.keywords, o.getJSONArray("keywords"));
			JSONArray cs = o.getJSONArray("colors");
			for (int k = 0; k < cs.length(); k++)
				doc.colors.add(color(cs.getString(k)));
			JSONArray cm = o.optJSONArray("comments");
			for (int k = 0; cm != null && k < cm.length(); k++) {
				JSONObject c = cm.getJSONObject(k);
				doc.comments.put(new JSONObject().put("text", c.getString("text"))
						.put("created_at", fmt.format(new Date(started - c.getLong("age") * 60000L)))
						.put("user", new JSONObject().put("name", c.getString("user"))
								.put("profile_image_url", "http://" + IMG_HOST + "/avatar/c" + (c.getString("user").hashCode() & 0xffff) + ".png")));
			}
			docs.put(doc.id, doc);
		}
		a = d.getJSONArray("groups");
		for (int i = 0; i < a.length(); i++)
			addAll(groups.computeIfAbsent(a.getJSONObject(i).getString("tag"), k -> new ArrayList<>()), a.getJSONObject(i).getJSONArray("channels"));
		for (Iterator<?> it = d.getJSONObject("roles").keys(); it.hasNext();) {
			String k = (String) it.next();
			addAll(roles.computeIfAbsent(k, x -> new ArrayList<>()), d.getJSONObject("roles").getJSONArray(k));
		}
		notices = d.getJSONArray("notices");
		version = d.getJSONObject("version");
		a = d.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			User u = new User();
			u.id = o.getInt("id");
			u.username = o.getString("username");
			u.password = o.getString("password");
			u.nickname = o.optString("nickname", u.username);
			u.accountType = u.username.startsWith("HG_") ? 0 : 1;
			addAll(u.channels, o.optJSONArray("channels"));
			addAll(u.favorites, o.optJSONArray("favorites"));
			users.put(u.id, u);
			nextUser = Math.max(nextUser, u.id + 1);
		}
	}

	private static void addAll(Collection<String> to, JSONArray a) throws JSONException {
		for (int i = 0; a != null && i < a.length(); i++)
			to.add(a.getString(i));
	}

	static int color(String hex) {
		return Integer.parseInt(hex.substring(1), 16);
	}

	public synchronized List<Object> records(String kind) {
		if (!records.containsKey(kind))
			records.put(kind, new ArrayList<>());
		return records.get(kind);
	}

	public synchronized User user(String username) {
		for (User u : users.values())
			if (u.username.equals(username))
				return u;
		return null;
	}

	User create(String username, String password, int type) {
		User u = new User();
		u.id = nextUser++;
		u.username = username;
		u.password = password;
		u.accountType = type;
		u.nickname = type == 0 ? "游客" : username.replaceFirst("@.*", "");
		users.put(u.id, u);
		return u;
	}

	String session(User u) {
		String cookie = "sid=" + UUID.randomUUID().toString().replace("-", "");
		sessions.put(cookie.substring(4), u.id);
		return cookie;
	}

	/** Queues a push for the user; push/push-news-for-android hands it out. */
	public synchronized void queuePush(User u, String docid, String alert) throws JSONException {
		JSONObject aps = new JSONObject().put("alert", alert).put("badge", u.pushes.size() + 1).put("sound", "default");
		u.pushes.add(new JSONObject().put("rid", docid).put("rtype", "news").put("aps", aps));
	}

	JSONObject userJson(User u) throws JSONException {
		JSONObject j = new JSONObject().put("userid", u.id).put("username", u.username).put("nickname", u.nickname)
				.put("fontSize", 1).put("accountType", u.accountType).put("profile_url", avatar(u));
		JSONArray t = new JSONArray();
		for (JSONObject tok : u.tokens) {
			t.put(tok);
			if (u.accountType == 2 && tok.getInt("token_from") == 0)
				j.put("token", tok.get("access_token")).put("3rdUid", tok.get("userid")).put("3rdExpire", tok.get("expires_in"));
		}
		return j.put("tokens", t);
	}

	static String avatar(User u) {
		return "http://" + IMG_HOST + "/avatar/" + u.id + ".png";
	}

	JSONObject channelJson(Channel c, User u) throws JSONException {
		JSONArray sel = new JSONArray(), top = new JSONArray();
		if (u != null)
			for (JSONObject w : u.words(true, c.id).values())
				sel.put(new JSONObject(w.toString()).put("selected", true));
		for (String w : c.words)
			top.put(w);
		return new JSONObject().put("channel_id", c.id).put("id", c.id).put("name", c.name).put("type", c.type)
				.put("checksum", c.checksum).put("image", "http://" + IMG_HOST + "/icon/" + c.id + ".png")
				.put("selected_words", sel).put("top_words", top);
	}

	JSONArray channelsJson(Collection<String> ids, User u) throws JSONException {
		JSONArray a = new JSONArray();
		for (String id : ids)
			if (channels.containsKey(id))
				a.put(channelJson(channels.get(id), u));
		return a;
	}

	static JSONObject word(String id, String display, String type) throws JSONException {
		return new JSONObject().put("word_id", id).put("display", display).put("type", type == null ? "token" : type);
	}

	String imageUrl(Doc d, int i) {
		return "http://" + IMG_HOST + "/pic/" + d.id + "_" + i + ".png";
	}

	/** A news item; with content, also the HTML, related docs and bottom channels. */
	JSONObject docJson(Doc d, User u, boolean content) throws JSONException {
		JSONArray imgs = new JSONArray(), related = new JSONArray();
		for (int i = 0; i < d.colors.size(); i++)
			imgs.put(imageUrl(d, i));
		Channel ch = channels.get(d.channel);
		List<String> rel = new ArrayList<>();
		rel.add(d.channel);
		for (Channel c : channels.values())
			if (!c.id.equals(d.channel) && mentions(d, c.words) && rel.size() < 3)
				rel.add(c.id);
		for (String id : rel)
			related.put(new JSONObject().put("id", id).put("name", channels.get(id).name));
		JSONObject j = new JSONObject().put("docid", d.id).put("title", d.title).put("source", d.source)
				.put("date", d.date).put("summary", d.summary).put("url", PAGE + d.id + ".html")
				.put("image_urls", imgs).put("like", d.like).put("comment_count", d.comments.length())
				.put("is_like", u != null && u.likes.contains(d.id)).put("is_favorite", u != null && u.favorites.contains(d.id))
				.put("channel_id", d.channel).put("channel_name", ch == null ? "" : ch.name)
				.put("is_bigimg", d.big && !d.colors.isEmpty()).put("related_channels", related);
		if (!d.colors.isEmpty())
			j.put("image", imageUrl(d, 0));
		if (!content)
			return j;
		JSONArray docs = new JSONArray();
		for (Doc o : channelDocs(ch, u))
			if (!o.id.equals(d.id) && docs.length() < 3)
				docs.put(docJson(o, u, false));
		return j.put("content", html(d)).put("related_docs", docs).put("bottom_channels", related);
	}

	/** Paragraphs with the doc's pictures, each linked to the gallery, in the form the gallery and the offline rewrite look for. */
	String html(Doc d) {
		StringBuilder b = new StringBuilder();
		String[] paras = d.text.split("\n");
		for (int i = 0; i < Math.max(paras.length, d.colors.size()); i++) {
			if (i < paras.length)
				b.append("<p>").append(paras[i]).append("</p>");
			if (i < d.colors.size()) {
				String u = imageUrl(d, i);
				b.append("<p><a href=\"http://image1.picserver.example/image.php?url=").append(u).append("&amp;news_id=").append(d.id)
						.append("\"><img alt=\"http://image1.picserver.example/image.php?url=").append(u).append("&news_id=").append(d.id)
						.append("\" src=\"http://image1.newsimages.example/image.php?type=thumbnail_580x000&amp;url=").append(u)
						.append("&amp;news_id=").append(d.id).append("\" /></a></p>");
			}
		}
		return b.toString();
	}

	static boolean mentions(Doc d, Collection<String> words) {
		for (String w : words)
			if (!w.isEmpty() && (d.title.contains(w) || d.summary.contains(w) || d.keywords.contains(w)))
				return true;
		return false;
	}

	List<Doc> newest() {
		List<Doc> l = new ArrayList<>(docs.values());
		l.sort((a, b) -> Long.compare(b.time, a.time));
		return l;
	}

	/** A channel's docs: its own and those naming its words or the user's liked words, less disliked words. */
	List<Doc> channelDocs(Channel c, User u) {
		List<Doc> out = new ArrayList<>();
		if (c == null)
			return out;
		List<String> want = new ArrayList<>(c.words), not = new ArrayList<>();
		if (u != null) {
			for (JSONObject w : u.words(true, c.id).values())
				want.add(w.optString("display"));
			for (JSONObject w : u.words(false, c.id).values())
				not.add(w.optString("display"));
		}
		for (Doc d : newest())
			if ((d.channel.equals(c.id) || mentions(d, want)) && !mentions(d, not))
				out.add(d);
		return out;
	}

	/** Colour and natural size of an image URL: doc pictures, channel icons, avatars, notice backgrounds. */
	int[] image(String url) {
		String name = url.replaceFirst("^.*/", "").replaceFirst("\\.png$", "");
		if (url.contains("/pic/") && name.lastIndexOf('_') > 0) {
			Doc d = docs.get(name.substring(0, name.lastIndexOf('_')));
			int i = Integer.parseInt("0" + name.replaceFirst(".*_", "").replaceAll("\\D", ""));
			if (d != null && i < d.colors.size())
				return new int[] { d.colors.get(i), 480, 320 };
		} else if (url.contains("/icon/") && channels.containsKey(name)) {
			return new int[] { channels.get(name).color, 120, 120 };
		} else if (url.contains("/notice/")) {
			for (int i = 0; i < notices.length(); i++)
				if (name.equals(String.valueOf(notices.optJSONObject(i).optInt("id"))))
					return new int[] { color(notices.optJSONObject(i).optString("color")), 480, 800 };
		} else if (url.contains("/avatar/") || url.contains("sinaimg.cn")) {
			return new int[] { 0x404040 | (url.hashCode() & 0x7f7f7f), 180, 180 };
		}
		return new int[] { 0x999999, 480, 320 };
	}
}
