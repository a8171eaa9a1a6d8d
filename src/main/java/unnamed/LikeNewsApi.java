/*
 * Reports a liked document to interact/like-news and keeps the like count the server returns. When
 * questions come back, the first is stored as the pending question.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeNewsApi extends BaseApi {
	private String docId = null;
	int likeCount = 0;

	public LikeNewsApi(TaskListener listener) {
		this(listener, null);
	}

	public LikeNewsApi(TaskListener listener, CompositeRequest parent) {
		super(listener, parent);
		request = new ApiRequest("interact/like-news");
	}

	/**
	 * Same parameters as the dislike call but without reason: channelid and topic_id are sent only
	 * when non-empty.
	 */
	public void likeNews(String doc, String channelId, int dataType,
			boolean inContent, String topicId) {
		docId = doc;

		request.putString("docid", docId);
		if (!TextUtils.isEmpty(channelId))
			request.putString("channelid", channelId);
		request.putInt("data_type", dataType);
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
	 * Any non-null reply sets the shared liked flag and reads like, defaulting to 0. A missing
	 * questions array leaves pendingQuestion as it was.
	 */
	@Override
	protected void parseResponse(JSONObject message) {
		if (message != null) {
			likeCount = JsonUtils.getInt(message, "like", 0);
			AppState.getInstance().liked = true;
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

	public int getLikeCount() {
		return likeCount;
	}

	public String getDocId() {
		return docId;
	}
}
