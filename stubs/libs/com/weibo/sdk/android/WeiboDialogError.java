// Stand-in for the Weibo SDK's WeiboDialogError (not served by any registry): an authorization error.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	public WeiboDialogError(String message) {
		super(message);
	}
}
