// Stand-in for the Weibo SDK's HttpManager (not served by any registry): no network; answers the two
// API calls the app makes. statuses/update.json records the status and echoes it back,
// friendships/friends.json returns {"users":[...]} from a small fixed list. A token past its expiry
// (hex epoch ms before the first '.', as issued by the stand-in SsoHandler) gets error 21315.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HttpManager {
	private static final String[][] FRIENDS = {
			{ "1900000002", "张伟" }, { "1900000003", "李娜" }, { "1900000004", "王芳" }, { "1900000005", "Amy" } };
	private static final List<JSONObject> statuses = new ArrayList<JSONObject>();

	/**
	 * The file argument is ignored; the SDK sends it as an image upload.
	 */
	public static String openUrl(String url, String method, WeiboParameters params, String file)
			throws WeiboException {
		if (!isTokenValid(params.get("access_token"))) {
			throw new WeiboException("expired_token", 21315);
		}
		try {
			if (url.endsWith("/statuses/update.json") && "POST".equals(method)) {
				synchronized (statuses) {
					JSONObject status = new JSONObject().put("id", statuses.size() + 1)
							.put("idstr", String.valueOf(statuses.size() + 1))
							.put("created_at", new Date().toString()).put("text", params.get("status"));
					statuses.add(status);
					return status.toString();
				}
			}
			if (url.endsWith("/friendships/friends.json")) {
				JSONArray users = new JSONArray();
				for (String[] f : FRIENDS) {
					users.put(new JSONObject().put("idstr", f[0]).put("name", f[1]).put("screen_name", f[1])
							.put("profile_image_url", ""));
				}
				return new JSONObject().put("users", users).put("total_number", FRIENDS.length).toString();
			}
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage(), -1);
		}
		throw new WeiboException("unknown api: " + url, 404);
	}

	private static boolean isTokenValid(String token) {
		try {
			return System.currentTimeMillis() < Long.parseLong(token.substring(0, token.indexOf('.')), 16);
		} catch (RuntimeException e) {
			return false;
		}
	}
}
