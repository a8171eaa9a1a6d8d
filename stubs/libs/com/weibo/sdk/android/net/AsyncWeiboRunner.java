// Stand-in for the Weibo SDK's AsyncWeiboRunner (not served by any registry): runs HttpManager.openUrl
// on a background thread and reports to the listener from that thread.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

public class AsyncWeiboRunner {
	public static void request(final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread() {
			public void run() {
				try {
					listener.onComplete(HttpManager.openUrl(url, httpMethod, params, null));
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		}.start();
	}
}
