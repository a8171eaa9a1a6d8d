/*
 * Asks the push endpoint for news addressed to this device and keeps the reply as a PushMessage.
 * It sends the device id as token and the UTC offset in seconds.
 */
package unnamed;

import com.wellatro.financing.HipuApplication;

import java.util.Calendar;

import org.json.JSONObject;

public class PushNewsRequest extends BaseApi {
	private PushMessage pushNews = null;

	public PushNewsRequest(TaskListener listener) {
		this(listener, null);
	}

	public PushNewsRequest(TaskListener listener, CompositeRequest composite) {
		super(listener, composite);
		this.request = new ApiRequest("push/push-news-for-android");
		this.request.putString("token", HipuApplication.getInstance().getAppDeviceId());

		Calendar cal = Calendar.getInstance();

		int zoneOffset = cal.get(Calendar.ZONE_OFFSET);

		int dstOffset = cal.get(Calendar.DST_OFFSET);

		// Example: UTC-5 during daylight saving gives (-18000000 + 3600000) / 1000 = -14400.
		int timeZone = (zoneOffset + dstOffset) / 1000;

		this.request.putInt("time_zone", timeZone);
	}

	/**
	 * pushNews stays null until a non-null reply arrives.
	 */
	@Override
	protected void parseResponse(JSONObject json) {
		if (json != null)
			this.pushNews = PushMessage.fromJson(json);
	}

	public PushMessage getPushNews() {
		return this.pushNews;
	}
}
