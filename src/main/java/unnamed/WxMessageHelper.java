package unnamed;

import android.os.Bundle;

import com.tencent.mm.sdk.openapi.WXMediaMessage;

/**
 * Puts a WeChat share message into the Bundle a send request hands on. The message stand-in
 * carries no fields, so the Bundle stays empty.
 */
public class WxMessageHelper {

	public static Bundle toBundle(WXMediaMessage message) {
		// Returns a fresh Bundle on each call, so callers may add to it.
		return new Bundle();
	}
}
