package unnamed;

import android.os.Bundle;

/**
 * Base of the requests handed to WeChat in a Bundle: each names its type and checks its own
 * arguments.
 */
public abstract class WxBaseRequest {

	public abstract int getType();

	abstract boolean checkArgs();

	public void toBundle(Bundle bundle) {
		// Every request carries its type under this key. checkArgs is not called here.
		bundle.putInt("_wxapi_command_type", getType());
	}
}
