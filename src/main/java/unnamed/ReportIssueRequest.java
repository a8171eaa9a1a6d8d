/*
 * Posts a compressed JSON array of issue reports as the raw body and ignores the reply.
 */
package unnamed;

import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportIssueRequest extends BaseApi {
	String payload = null;

	public ReportIssueRequest(TaskListener listener) {
		this(listener, null);
	}

	public ReportIssueRequest(TaskListener listener, CompositeRequest composite) {
		super(listener, composite);
		this.request = new ApiRequest("proxy/report-issue");
		setPost(true);
		this.request.setMethod("POST");
		this.request.setCompress(true);
	}

	@Override
	protected void writeBody(OutputStream out) {
		// setPayload must run first, since payload is null until then.
		writeBytes(out, this.payload.getBytes());
	}

	/**
	 * Stores the array's text at call time, so later changes to the array are not sent, and logs
	 * it.
	 */
	public void setPayload(JSONArray payload) {
		this.payload = payload.toString();
		Logger.debug("InternalReportAPI", this.payload);
	}

	@Override
	protected void parseResponse(JSONObject json) {
	}
}
