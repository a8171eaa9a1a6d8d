/*
 * Builds a request to the enable-push endpoint whose parameters are set only by setPushEnabled.
 */
package unnamed;

import org.json.JSONObject;

public class EnablePushRequest extends BaseApi {
	public EnablePushRequest(TaskListener listener) {
		this(listener, null);
	}

	public EnablePushRequest(TaskListener listener, CompositeRequest composite) {
		super(listener, composite);
		this.request = new ApiRequest("push/enable-push-for-android");
	}

	@Override
	protected void parseResponse(JSONObject json) {
	}

	/**
	 * Sends enable as 1 or 0 with the current push token; call it before the request runs.
	 */
	public void setPushEnabled(boolean enabled) {
		this.request.putInt("enable", enabled ? 1 : 0);
		this.request.putString("token", DeviceInfo.getPushToken());
	}
}
