/*
 * Builds a push token-binding request. It sends the app's device id as both new_token and
 * old_token, plus the device's current UTC offset in seconds, and ignores the reply body.
 */
package unnamed;

import com.wellatro.financing.HipuApplication;

import java.util.Calendar;

import org.json.JSONObject;

public class BindingTokenRequest extends BaseApi {
	public BindingTokenRequest(TaskListener listener) {
		this(listener, null);
	}

	public BindingTokenRequest(TaskListener listener, CompositeRequest composite) {
		super(listener, composite);
		this.request = new ApiRequest("push/binding-token-for-android");
		this.request.putString("new_token", HipuApplication.getInstance().getAppDeviceId());
		this.request.putString("old_token", HipuApplication.getInstance().getAppDeviceId());

		Calendar cal = Calendar.getInstance();

		// Both offsets are in milliseconds.
		int zoneOffset = cal.get(Calendar.ZONE_OFFSET);

		int dstOffset = cal.get(Calendar.DST_OFFSET);

		// Sum the offsets and convert to seconds: UTC+8 with no daylight saving gives (28800000 +
		// 0) / 1000 = 28800.
		int timeZone = (zoneOffset + dstOffset) / 1000;

		this.request.putInt("time_zone", timeZone);
	}

	@Override
	protected void parseResponse(JSONObject json) {
	}
}
