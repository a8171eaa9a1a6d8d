package unnamed;

import org.json.JSONObject;

/**
 * Adds a document to the user's favorites; GetFavoriteRequest reads them back.
 */
public class CircleLikeTask extends BaseApi {

	public CircleLikeTask(TaskListener listener) {
		this(listener, null);
	}

	public CircleLikeTask(TaskListener listener, CompositeRequest parent) {
		super(listener, parent);
		// Only success matters to the caller; nothing is read from the response.
		request = new ApiRequest("interact/add-favorite");
	}

	public void setDocId(String docId) {
		request.putString("docid", docId);
	}

	@Override
	protected void parseResponse(JSONObject json) {
	}
}
