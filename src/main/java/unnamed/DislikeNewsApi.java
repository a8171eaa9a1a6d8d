/*
 * Reports a disliked document to interact/dislike-news. When the reply includes questions, the
 * first one is stored as the app's pending question.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DislikeNewsApi extends BaseApi {
	String docId = null;

	public DislikeNewsApi(TaskListener listener) {
		this(listener, null);
	}

	public DislikeNewsApi(TaskListener listener, CompositeRequest parent) {
		super(listener, parent);
		request = new ApiRequest("interact/dislike-news");
	}

	/**
	 * Sets query parameters only. channelid and topic_id are left out when empty, and a reason of
	 * -1 means no reason parameter is sent.
	 */
	public void dislikeNews(String doc, String channelId, int dataType,
			int reason, boolean inContent, String topicId) {
		docId = doc;

		request.putString("docid", docId);
		if (!TextUtils.isEmpty(channelId))
			request.putString("channelid", channelId);
		request.putInt("data_type", dataType);
		if (reason != -1)
			request.putInt("reason", reason);
		request.putBoolean("in_content", inContent);

		if (!TextUtils.isEmpty(topicId)) {
			request.putString("topic_id", topicId);
		}

		String server = "http://api.newsapp.example:80/Website/";
		if (server.startsWith("http://api3.")) {
			request.putString("trigger_type", "999");
		}
	}

	/**
	 * A missing or empty questions array leaves pendingQuestion unchanged. Only index 0 is used.
	 */
	@Override
	protected void parseResponse(JSONObject message) {
		if (message != null) {
			try {
				JSONArray questionArray = message.getJSONArray("questions");
				if (questionArray.length() > 0) {
					AppState.getInstance().pendingQuestion = QuestionInfo
							.fromJson(questionArray.getJSONObject(0));
				}
			} catch (JSONException e) {
				// do nothing
			}
		}
	}

	public String getDocId() {
		return docId;
	}
}
