// Stand-in for the Weibo SDK's WeiboAuthListener (not served by any registry): the result of SsoHandler.authorize.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);
	void onCancel();
	void onError(WeiboDialogError e);
	void onWeiboException(WeiboException e);
}
