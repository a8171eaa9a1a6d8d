// Stand-in for the old WeChat SDK's WXMediaMessage (not served by any registry): an empty share
// message whose arguments always check out.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public boolean checkArgs() {
		return true;
	}
}
