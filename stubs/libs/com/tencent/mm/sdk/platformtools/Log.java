// Stand-in for the old WeChat SDK's platformtools.Log (not served by any registry): writes to android.util.Log.
package com.tencent.mm.sdk.platformtools;

public class Log {
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
