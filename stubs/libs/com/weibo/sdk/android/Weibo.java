// Stand-in for the Weibo SDK's Weibo (not served by any registry): keeps the app key and redirect URL
// the app passes; no network.
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo instance;
	private String appKey, redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) instance = new Weibo();
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}
}
