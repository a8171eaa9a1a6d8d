// Stand-in for the Weibo SDK's RequestListener (not served by any registry): the result of AsyncWeiboRunner.request.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
	void onComplete(String response);
	void onIOException(IOException e);
	void onError(WeiboException e);
}
