// Stand-in for the Weibo SDK's WeiboParameters (not served by any registry): ordered request parameters.
package com.weibo.sdk.android;

import java.util.LinkedHashMap;

public class WeiboParameters extends LinkedHashMap<String, String> {
	public void add(String key, String value) {
		put(key, value);
	}
}
