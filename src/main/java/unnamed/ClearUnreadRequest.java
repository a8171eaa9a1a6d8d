/*
 * Builds a parameterless request to the clear-unread push endpoint; parseResponse discards the
 * reply body.
 */
package unnamed;

import org.json.JSONObject;

public class ClearUnreadRequest extends BaseApi {
	public ClearUnreadRequest(TaskListener listener) {
		this(listener, null);
	}

	public ClearUnreadRequest(TaskListener listener, CompositeRequest composite) {
		super(listener, composite);
		this.request = new ApiRequest("push/clear-unread-for-android");
	}

	@Override
	protected void parseResponse(JSONObject json) {
	}
}
