/*
 * Stand-in for the app's backend (api.newsapp.example, the image hosts and honeycomb.example),
 * written for tests and the start command: the /Website/ endpoints the app's requests call, each
 * reply computed from the request and the Store. Envelope: status and code always, payload at the
 * top level; codes 30 (guest upgrade refused), 31 (login rejected), 32 (name taken),
 * 33 (session unknown), 34 (third-party token invalid), 1 (other failure).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.Store.Channel;
import stubserver.Store.Doc;
import stubserver.Store.User;
import stubserver.StubServer.Received;

class Api {
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String reason) {
			super(reason);
			this.code = code;
		}
	}

	static JSONObject handle(Store s, Received r, String api) {
		JSONObject o = new JSONObject();
		try {
			route(s, r, api, o.put("status", "success").put("code", 0));
			return o;
		} catch (Exception e) {
			if (!(e instanceof Fail))
				e.printStackTrace();
			try {
				return new JSONObject().put("status", "failed").put("code", e instanceof Fail ? ((Fail) e).code : 1)
						.put("reason", e instanceof Fail ? e.getMessage() : String.valueOf(e));
			} catch (JSONException x) {
				throw new IllegalStateException(x);
			}
		}
	}

	/** honeycomb.example/android/: one event JSON, or newline-separated events (gzip or not). */
	static JSONObject events(Store s, Received r) {
		for (String line : r.body.split("\n"))
			if (!line.trim().isEmpty())
				try {
					s.records("event").add(new JSONObject(line.trim()));
				} catch (JSONException e) {
					s.records("event").add(line.trim());
				}
		return handle(s, r, "");
	}

	static String p(Received r, String name) {
		String v = r.param(name);
		return v == null ? "" : v.trim();
	}

	static int num(Received r, String name, int def) {
		try {
			return Integer.parseInt(p(r, name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The session's user; 33 when the cookie is unknown, or missing where a user is required. */
	static User user(Store s, Received r, boolean required) {
		String sid = r.cookie("sid");
		Integer id = sid == null ? null : s.sessions.get(sid);
		if (id == null && (sid != null || required))
			throw new Fail(33, "session unknown");
		return id == null ? null : s.users.get(id);
	}

	static JSONObject body(Received r) {
		Object j = r.json();
		return j instanceof JSONObject ? (JSONObject) j : new JSONObject();
	}

	static void route(Store s, Received r, final String api, JSONObject o) throws JSONException {
		User u;
		if (api.isEmpty())
			return;
		switch (api) {
		case "user/login": {
			String name = p(r, "username"), pw = p(r, "password");
			u = s.user(name);
			if (u == null && name.startsWith("HG_"))
				u = s.create(name, pw, 0);
			if (u == null || u.accountType != 0 && !pw.equals(u.password))
				throw new Fail(31, "login rejected");
			login(s, u, o);
			break;
		}
		case "user/register": {
			String name = p(r, "username"), pw = p(r, "password");
			if (name.isEmpty() || pw.isEmpty())
				throw new Fail(1, "username and password required");
			if (s.user(name) != null)
				throw new Fail(32, "name taken");
			login(s, s.create(name, pw, name.startsWith("HG_") ? 0 : 1), o);
			break;
		}
		case "user/update-info": {
			u = user(s, r, true);
			String name = p(r, "username"), pw = p(r, "password");
			if (u.accountType != 0 || name.isEmpty() || pw.isEmpty() || name.startsWith("HG_"))
				throw new Fail(30, "only a guest can be upgraded");
			if (s.user(name) != null)
				throw new Fail(32, "name taken");
			u.username = name;
			u.password = pw;
			u.accountType = 1;
			u.nickname = name.replaceFirst("@.*", "");
			merge(o, s.userJson(u)).put("cookie", "sid=" + r.cookie("sid"));
			break;
		}
		case "user/login-other-account": {
			String[] t = token(s, r);
			u = owner(s, t);
			boolean fresh = u == null;
			if (fresh) {
				u = s.create("weibo_" + t[0], null, 2);
				u.nickname = "微博用户" + t[0];
			}
			bind(s, u, t);
			login(s, u, o);
			o.put("freshuser", fresh);
			break;
		}
		case "user/reset-password": {
			u = s.user(p(r, "username"));
			if (u == null || u.accountType != 1)
				throw new Fail(1, "no such account");
			s.records("reset").add(u.username);
			break;
		}
		case "user/get-info":
			u = user(s, r, true);
			merge(o, s.userJson(u)).put("user_channels", s.channelsJson(u.channels, u));
			break;
		case "user/get-binding-account":
			o.put("tokens", s.userJson(user(s, r, true)).get("tokens"));
			break;
		case "user/binding-account":
			u = user(s, r, true);
			bind(s, u, token(s, r));
			o.put("channels", s.channelsJson(u.channels, u));
			break;
		case "user/unbinding-account":
			u = user(s, r, true);
			for (Iterator<JSONObject> it = u.tokens.iterator(); it.hasNext();)
				if (String.valueOf(it.next().get("token_from")).equals(p(r, "token_from")))
					it.remove();
			break;

		case "channel/create": {
			u = user(s, r, true);
			JSONArray in = body(r).optJSONArray("created_channels"), out = new JSONArray();
			for (int i = 0; in != null && i < in.length(); i++) {
				JSONObject e = in.getJSONObject(i);
				Channel c = e.has("channel_id") ? s.channels.get(e.getString("channel_id")) : wordChannel(s, u, e);
				if (c == null)
					continue;
				if (!u.channels.contains(c.id))
					u.channels.add(c.id);
				out.put(s.channelJson(c, u));
			}
			o.put("created_channels", out);
			break;
		}
		case "channel/delete": {
			u = user(s, r, true);
			JSONArray in = body(r).optJSONArray("deleted_channels"), out = new JSONArray();
			for (int i = 0; in != null && i < in.length(); i++)
				if (u.channels.remove(in.getString(i)))
					out.put(in.getString(i));
			o.put("deleted_channels", out);
			break;
		}
		case "channel/set-order": {
			u = user(s, r, true);
			JSONArray in = body(r).optJSONArray("order");
			Set<String> order = new LinkedHashSet<>();
			for (int i = 0; in != null && i < in.length(); i++)
				if (u.channels.contains(in.getJSONObject(i).optString("channel_id")))
					order.add(in.getJSONObject(i).optString("channel_id"));
			order.addAll(u.channels);
			u.channels.clear();
			u.channels.addAll(order);
			o.put("user_channels", s.channelsJson(u.channels, u));
			break;
		}
		case "channel/search-channel": {
			String w = p(r, "word").toLowerCase(Locale.ROOT);
			List<String> ids = new ArrayList<>();
			for (Channel c : s.channels.values())
				if (!w.isEmpty() && (c.name.toLowerCase(Locale.ROOT).contains(w) || c.words.contains(w)))
					ids.add(c.id);
			o.put("channels", s.channelsJson(ids, user(s, r, false)));
			break;
		}
		case "channel/suggest-keyword": {
			u = user(s, r, false);
			String w = p(r, "word").toLowerCase(Locale.ROOT);
			Set<String> all = new LinkedHashSet<>();
			for (Channel c : s.channels.values())
				all.addAll(c.words);
			for (Doc d : s.docs.values())
				all.addAll(d.keywords);
			List<String> hits = new ArrayList<>();
			for (String k : all)
				if (!w.isEmpty() && k.toLowerCase(Locale.ROOT).contains(w))
					hits.add(k);
			hits.sort((a, b) -> a.toLowerCase(Locale.ROOT).startsWith(w) != b.toLowerCase(Locale.ROOT).startsWith(w)
					? (a.toLowerCase(Locale.ROOT).startsWith(w) ? -1 : 1) : a.length() - b.length());
			o.put("words", words(hits.subList(0, Math.min(10, hits.size())), u, p(r, "channel_id")));
			break;
		}
		case "keyword/recommend-words": {
			u = user(s, r, false);
			Channel c = s.channels.get(p(r, "channel_id"));
			Set<String> cand = new LinkedHashSet<>();
			if (c != null) {
				cand.addAll(c.words);
				for (Doc d : s.channelDocs(c, u))
					cand.addAll(d.keywords);
				if (u != null)
					cand.removeAll(u.words(false, c.id).keySet());
			}
			o.put("like", words(new ArrayList<>(cand).subList(0, Math.min(20, cand.size())), u, p(r, "channel_id")));
			o.put("dislike", u == null ? new JSONArray() : new JSONArray(u.words(false, p(r, "channel_id")).values()));
			break;
		}
		case "keyword/get-channel-words":
			u = user(s, r, true);
			channelWords(u, p(r, "channel_id"), o);
			break;
		case "keyword/set-channel-words": {
			u = user(s, r, true);
			JSONObject b = body(r);
			String ch = b.optString("channel_id", p(r, "channel_id"));
			for (int liked = 0; liked < 2; liked++) {
				JSONArray l = b.optJSONArray(liked == 1 ? "liked_words" : "disliked_words");
				for (int i = 0; l != null && i < l.length(); i++) {
					JSONObject w = l.getJSONObject(i);
					String id = w.optString("word_id", w.optString("display"));
					JSONObject word = Store.word(id, w.optString("display", id), w.optString("type"));
					if ("-".equals(w.optString("opt"))) {
						u.words(liked == 1, ch).remove(id);
					} else {
						u.words(liked == 1, ch).put(id, word);
						u.words(liked != 1, ch).remove(id);
					}
				}
			}
			channelWords(u, ch, o);
			break;
		}
		case "appx/channel-exploration": {
			u = user(s, r, false);
			JSONArray tabs = new JSONArray();
			for (Map.Entry<String, List<String>> g : s.groups.entrySet())
				tabs.put(new JSONObject().put("tag", g.getKey()).put("channels", s.channelsJson(g.getValue(), u)));
			o.put("channelslist", tabs);
			break;
		}
		case "appx/channel-recommendation":
		case "home/channel-for-weibo": {
			u = user(s, r, false);
			String near = p(r, "channel_id");
			List<String> group = new ArrayList<>(), ids = new ArrayList<>(), rest = new ArrayList<>();
			for (List<String> g : s.groups.values())
				if (g.contains(near))
					group = g;
			for (String id : popular(s))
				if (!id.equals(near) && (u == null || !u.channels.contains(id)))
					(group.contains(id) ? ids : rest).add(id);
			ids.addAll(rest);
			o.put("channels", s.channelsJson(ids.subList(0, Math.min(8, ids.size())), u));
			break;
		}
		case "appx/channel-guidance": {
			List<String> ids = new ArrayList<>();
			for (Channel c : s.channels.values())
				if (c.type.equals("category") && ids.size() < 36)
					ids.add(c.id);
			o.put("channels", s.channelsJson(ids, user(s, r, false)));
			break;
		}
		case "home/channel-qa": {
			JSONArray roles = body(r).optJSONArray("roles");
			Set<String> ids = new LinkedHashSet<>();
			for (int i = 0; roles != null && i < roles.length(); i++)
				ids.addAll(s.roles.getOrDefault(StubServer.decode(roles.getString(i), true), Collections.emptyList()));
			if (ids.isEmpty())
				for (Channel c : s.channels.values())
					if (c.type.equals("category"))
						ids.add(c.id);
			o.put("questions", s.channelsJson(ids, user(s, r, false)));
			break;
		}

		case "channel/best-news":
		case "channel/news-list-for-best-channel":
		case "channel/news-list-for-channel":
		case "channel/news-list-for-keyword":
		case "channel/news-list-for-hot-channel":
		case "channel/news-list-for-source": {
			u = user(s, r, false);
			String w = p(r, "display").isEmpty() ? p(r, "word_id") : p(r, "display"), src = p(r, "source");
			List<Doc> l = api.endsWith("for-channel") ? s.channelDocs(s.channels.get(p(r, "channel_id")), u) : s.newest();
			l.removeIf(d -> api.endsWith("keyword") && (w.isEmpty() || !Store.mentions(d, Collections.singleton(w)))
					|| api.endsWith("source") && !d.source.equals(src));
			if (api.endsWith("hot-channel"))
				l.sort((x, y) -> y.like + y.comments.length() - x.like - x.comments.length());
			list(s, r, u, l, o);
			break;
		}
		case "contents/content": {
			u = user(s, r, false);
			JSONArray out = new JSONArray();
			for (String id : p(r, "docid").split(","))
				if (s.docs.containsKey(id.trim()))
					out.put(s.docJson(s.docs.get(id.trim()), u, true));
			o.put("documents", out);
			break;
		}
		case "contents/weibo-comments": {
			Doc d = s.docs.get(p(r, "docid"));
			o.put("comments", d == null ? new JSONArray() : d.comments);
			break;
		}

		case "interact/like-news": {
			u = user(s, r, true);
			Doc d = doc(s, r);
			boolean liked = !u.likes.remove(d.id);
			if (liked)
				u.likes.addFirst(d.id);
			d.like += liked ? 1 : -1;
			o.put("like", d.like);
			String ch = p(r, "channelid");
			if (liked && u.channels.contains(ch))
				for (String k : d.keywords)
					if (u.asked.add(ch + "/" + k) && !u.words(true, ch).containsKey(k) && !u.words(false, ch).containsKey(k)) {
						JSONObject style = new JSONObject().put("start", 5).put("range", k.length())
								.put("font-color", "#ff6600").put("font-weight", "bold");
						o.put("questions", new JSONArray().put(new JSONObject().put("desp", "想看更多「" + k + "」相关的新闻吗？")
								.put("token", k).put("styles", new JSONArray().put(style))));
						break;
					}
			break;
		}
		case "interact/dislike-news": {
			u = user(s, r, true);
			Doc d = doc(s, r);
			u.dislikes.add(d.id);
			s.records("dislike").add(new JSONObject().put("userid", u.id).put("docid", d.id).put("reason", p(r, "reason")));
			break;
		}
		case "interact/get-like": {
			u = user(s, r, true);
			List<Doc> l = new ArrayList<>();
			int from = u.likes.indexOf(p(r, "last_docid")) + 1, count = num(r, "count", 30);
			for (int i = from; i < u.likes.size() && l.size() < count; i++)
				l.add(s.docs.get(u.likes.get(i)));
			o.put("total", u.likes.size()).put("result", items(s, u, l));
			break;
		}
		case "interact/add-favorite":
		case "interact/delete-favorite": {
			u = user(s, r, true);
			Doc d = doc(s, r);
			u.favorites.remove(d.id);
			if (api.endsWith("add-favorite"))
				u.favorites.addFirst(d.id);
			break;
		}
		case "interact/get-favorite": {
			u = user(s, r, true);
			list(s, r, u, u.favorites.stream().map(s.docs::get).filter(Objects::nonNull).collect(Collectors.toList()), o);
			break;
		}
		case "interact/answer-questions": {
			u = user(s, r, true);
			JSONObject b = body(r);
			String ch = b.optString("channel_id");
			JSONArray qs = b.optJSONArray("questions");
			for (int i = 0; qs != null && i < qs.length(); i++) {
				String k = qs.getJSONObject(i).optString("token"), a = qs.getJSONObject(i).optString("answer");
				if (!k.isEmpty() && !ch.isEmpty() && ("yes".equals(a) || "delete".equals(a))) {
					u.words("yes".equals(a), ch).put(k, Store.word(k, k, "token"));
					u.words(!"yes".equals(a), ch).remove(k);
				}
				s.records("answer").add(new JSONObject().put("userid", u.id).put("channel_id", ch).put("token", k).put("answer", a));
			}
			break;
		}

		case "push/binding-token-for-android": {
			u = user(s, r, true);
			s.pushTokens.remove(p(r, "old_token"));
			u.pushToken = p(r, "new_token");
			s.pushTokens.put(u.pushToken, u.id);
			break;
		}
		case "push/enable-push-for-android":
			u = user(s, r, true);
			u.pushEnabled = "1".equals(p(r, "enable"));
			if (!p(r, "token").isEmpty() && !"null".equals(p(r, "token")))
				s.pushTokens.put(u.pushToken = p(r, "token"), u.id);
			break;
		case "push/push-news-for-android": {
			Integer id = s.pushTokens.get(p(r, "token"));
			u = id != null ? s.users.get(id) : user(s, r, true);
			if (!u.pushes.isEmpty())
				o.put("payload", u.pushes.removeFirst());
			break;
		}

		case "config/systime-sync":
			o.put("systime", System.currentTimeMillis());
			break;
		case "config/client-version":
			o.put("result", new JSONObject().put("latest_version", s.version));
			break;
		case "appx/alert-message": {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			JSONArray out = new JSONArray();
			for (int i = 0; i < s.notices.length(); i++) {
				JSONObject n = s.notices.getJSONObject(i);
				out.put(new JSONObject().put("id", n.getInt("id")).put("title", n.getString("title")).put("type", n.optInt("type"))
						.put("url", Store.PAGE + n.getString("doc") + ".html")
						.put("android_bg_url", "http://" + Store.IMG_HOST + "/notice/" + n.getInt("id") + ".png")
						.put("start_date", f.format(new Date(s.started - 86400000L)))
						.put("end_date", f.format(new Date(s.started + n.getInt("days") * 86400000L))));
			}
			o.put("result", out);
			break;
		}
		case "proxy/real-time-log":
		case "proxy/feedback":
		case "proxy/report-issue": {
			JSONObject f = new JSONObject();
			for (Map.Entry<String, List<String>> e : r.params.entrySet())
				f.put(e.getKey(), e.getValue().get(0));
			s.records(api.substring(6)).add(r.json() != null ? r.json() : f);
			break;
		}
		default:
			throw new Fail(1, "unknown api " + api);
		}
	}

	static JSONObject merge(JSONObject o, JSONObject from) throws JSONException {
		for (Iterator<?> it = from.keys(); it.hasNext();) {
			String k = (String) it.next();
			o.put(k, from.get(k));
		}
		return o;
	}

	static void login(Store s, User u, JSONObject o) throws JSONException {
		merge(o, s.userJson(u)).put("cookie", s.session(u));
	}

	static Doc doc(Store s, Received r) {
		Doc d = s.docs.get(p(r, "docid"));
		if (d == null)
			throw new Fail(1, "no such doc");
		return d;
	}

	/** {sid, token, from, expires}; 34 when empty, revoked or expired (expires_in: ms or s since 1970, or a duration). */
	static String[] token(Store s, Received r) {
		String tok = p(r, "access_token"), sid = p(r, "sid"), exp = p(r, "expires_in");
		long e;
		try {
			e = exp.isEmpty() ? 1 : Long.parseLong(exp);
		} catch (NumberFormatException x) {
			e = 0;
		}
		long at = e < 1000000000L ? Long.MAX_VALUE : e < 100000000000L ? e * 1000 : e;
		if (tok.isEmpty() || sid.isEmpty() || s.revokedTokens.contains(tok) || e <= 0 || at < System.currentTimeMillis())
			throw new Fail(34, "third-party token invalid");
		return new String[] { sid, tok, p(r, "token_from").isEmpty() ? "0" : p(r, "token_from"), exp };
	}

	/** The user holding this third-party id; a call with uid and token swapped is matched too (and t is set right). */
	static User owner(Store s, String[] t) throws JSONException {
		for (User u : s.users.values())
			for (JSONObject k : u.tokens)
				if (String.valueOf(k.get("token_from")).equals(t[2]) && (k.get("userid").equals(t[0]) || k.get("userid").equals(t[1]))) {
					if (k.get("userid").equals(t[1])) {
						t[1] = t[0];
						t[0] = (String) k.get("userid");
					}
					return u;
				}
		return null;
	}

	static void bind(Store s, User u, String[] t) throws JSONException {
		owner(s, t);
		for (User other : s.users.values())
			for (Iterator<JSONObject> it = other.tokens.iterator(); it.hasNext();) {
				JSONObject k = it.next();
				if (String.valueOf(k.get("token_from")).equals(t[2]) && (other == u || k.get("userid").equals(t[0])))
					it.remove();
			}
		u.tokens.add(new JSONObject().put("userid", t[0]).put("token_from", Integer.parseInt(t[2])).put("access_token", t[1])
				.put("expires_in", t[3]).put("username", u.nickname));
	}

	/** A new keyword channel from {name, checksum, selected_words}; the same checksum gives the same channel. */
	static Channel wordChannel(Store s, User u, JSONObject e) throws JSONException {
		String name = e.optString("name"), sum = e.optString("checksum", name);
		if (name.isEmpty())
			return null;
		Channel c = s.channels.get(s.checksums.get(sum));
		for (String id : u.channels)
			if (c == null && s.channels.get(id).name.equals(name))
				c = s.channels.get(id);
		if (c == null) {
			c = new Channel();
			c.id = String.valueOf(s.nextChannel++);
			c.name = name;
			c.type = "keyword";
			c.checksum = sum;
			c.color = 0x404040 | (name.hashCode() & 0x7f7f7f);
			s.channels.put(c.id, c);
			s.checksums.put(sum, c.id);
		}
		JSONArray sel = e.optJSONArray("selected_words");
		for (int i = 0; sel != null && i < sel.length(); i++) {
			JSONObject w = sel.getJSONObject(i);
			String d = w.optString("display"), id = w.optString("word_id", d);
			if (!c.words.contains(d))
				c.words.add(d);
			u.words(true, c.id).put(id, Store.word(id, d, w.optString("type")));
		}
		if (c.words.isEmpty())
			c.words.add(name);
		return c;
	}

	static List<String> popular(Store s) {
		Map<String, Integer> subs = new HashMap<>();
		List<String> ids = new ArrayList<>();
		for (Channel c : s.channels.values())
			if (c.type.equals("category")) {
				ids.add(c.id);
				subs.put(c.id, 0);
			}
		for (User u : s.users.values())
			for (String id : u.channels)
				if (subs.containsKey(id))
					subs.put(id, subs.get(id) + 1);
		ids.sort((a, b) -> subs.get(b) - subs.get(a));
		return ids;
	}

	static JSONArray words(List<String> l, User u, String channel) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = 0; i < l.size(); i++)
			a.put(Store.word(l.get(i), l.get(i), "token").put("weight", 1.0 - i / (double) (l.size() + 1))
					.put("selected", u != null && u.words(true, channel).containsKey(l.get(i))));
		return a;
	}

	static void channelWords(User u, String ch, JSONObject o) throws JSONException {
		JSONArray like = new JSONArray();
		for (JSONObject w : u.words(true, ch).values())
			like.put(new JSONObject(w.toString()).put("selected", true));
		o.put("like", like).put("dislike", new JSONArray(u.words(false, ch).values()));
	}

	static JSONArray items(Store s, User u, List<Doc> l) throws JSONException {
		JSONArray a = new JSONArray();
		for (Doc d : l)
			a.put(s.docJson(d, u, false));
		return a;
	}

	/** Leaves out the user's disliked docs and pages by cstart/cend (a cend not above cstart is a count). */
	static void list(Store s, Received r, User u, List<Doc> docs, JSONObject o) throws JSONException {
		List<Doc> l = new ArrayList<>();
		for (Doc d : docs)
			if (u == null || !u.dislikes.contains(d.id))
				l.add(d);
		int from = Math.max(0, num(r, "cstart", 0)), end = num(r, "cend", from + 30);
		if (end <= from)
			end = from + end;
		o.put("total_count", l.size()).put("result", items(s, u, l.subList(Math.min(from, l.size()), Math.min(end, l.size()))));
	}
}
