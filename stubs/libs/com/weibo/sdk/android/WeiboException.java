// Stand-in for the Weibo SDK's WeiboException (not served by any registry): an API error carrying
// Weibo's error_code (21315: the access token has expired).
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private final int statusCode;

	public WeiboException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
