package unnamed;

import org.json.JSONObject;

/**
 * Removes a document from the user's favorites; NewsDatabase.deleteFavoriteDoc is its local
 * counterpart.
 */
public class CircleUnlikeTask extends BaseApi {

	public CircleUnlikeTask(TaskListener listener) {
		this(listener, null);
	}

	public CircleUnlikeTask(TaskListener listener, CompositeRequest parent) {
		super(listener, parent);
		// Only success matters to the caller; the response body is not read.
		request = new ApiRequest("interact/delete-favorite");
	}

	public void setDocId(String docId) {
		request.putString("docid", docId);
	}

	@Override
	protected void parseResponse(JSONObject json) {
	}
}
