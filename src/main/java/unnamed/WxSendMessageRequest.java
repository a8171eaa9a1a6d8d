/*
 * WeChat send-message request that reports type 2. It is valid only when it has a message that
 * passes the message's own checks, and it writes into a bundle the base fields, then the message's
 * fields, then the scene.
 */
package unnamed;

import android.os.Bundle;

import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Log;

public class WxSendMessageRequest extends WxBaseRequest {

	public WXMediaMessage message;
	
	public int scene;

	@Override
	public int getType() {
		return 2;
	}

	@Override
	final boolean checkArgs() {
		if (message == null) {
			Log.e("MicroMsg.SDK.SendMessageToWX.Req",
					"checkArgs fail ,message is null");

			return false;
		}

		return message.checkArgs();
	}

	@Override
	public void toBundle(Bundle bundle) {
		super.toBundle(bundle);
		bundle.putAll(WxMessageHelper.toBundle(message));
		bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
	}
}
