/*
 * Sends one click event as a compressed POST whose body is the log JSON built by addClickEvent.
 */
package unnamed;

import java.io.OutputStream;

import org.json.JSONObject;

public class RealTimeLogRequest extends BaseApi {
	JSONObject params = new JSONObject();

	public RealTimeLogRequest(TaskListener listener) {
		this(listener, null);
	}

	public RealTimeLogRequest(TaskListener listener, CompositeRequest composite) {
		super(listener, composite);
		this.request = new ApiRequest("proxy/real-time-log");
		this.request.setMethod("POST");
		this.post = true;
		this.request.setCompress(true);
	}

	@Override
	protected void writeBody(OutputStream out) {
		// The JSON text follows "log=" without URL encoding.
		writeBytes(out, ("log=" + this.params.toString()).getBytes());
	}

	@Override
	protected void parseResponse(JSONObject json) {
	}

	/**
	 * The keys are fixed, so a second call overwrites the first event instead of adding one; date
	 * is stamped at call time.
	 */
	public void addClickEvent(String docId, String srcChannelid, String actionSrc) {
		JsonUtils.put(this.params, "docid", docId);
		JsonUtils.put(this.params, "srcChannelid", srcChannelid);
		JsonUtils.put(this.params, "actionSrc", actionSrc);
		JsonUtils.put(this.params, "subType", "clickDoc");
		JsonUtils.put(this.params, "date", DateUtils.currentDate());
	}
}
