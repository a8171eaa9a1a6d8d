/*
 * Sends user feedback as a compressed POST form body. The body is built at write time from the
 * fields setFeedback stores, and the reply is ignored.
 */
package unnamed;

import java.io.OutputStream;
import java.net.URLEncoder;

import org.json.JSONObject;

public class FeedbackRequest extends BaseApi {
	String username = null;
	String feedback = null;

	public FeedbackRequest(TaskListener listener) {
		this(listener, null);
	}

	public FeedbackRequest(TaskListener listener, CompositeRequest composite) {
		super(listener, composite);
		this.request = new ApiRequest("proxy/feedback");
		this.request.setMethod("POST");
		this.request.setCompress(true);
		this.post = true;
	}

	/**
	 * feedback and username are URL-encoded, while userid and the fixed source tag are appended as
	 * they are; setFeedback should run first.
	 */
	@Override
	protected void writeBody(OutputStream out) {
		// Null fields are sent as the text "null".
		String body = "feedback=" + URLEncoder.encode(String.valueOf(this.feedback)) + "&username=" + URLEncoder.encode(String.valueOf(this.username)) + "&userid=" + AppState.getInstance().getAccount().userId + "&source=android.financing1.0.3(" + 24090 + ":" + 6 + ")";
		writeBytes(out, body.getBytes());
	}

	@Override
	protected void parseResponse(JSONObject json) {
	}

	public void setFeedback(String feedback, String username)
	{
		this.feedback = feedback;
		this.username = username;
	}
}
