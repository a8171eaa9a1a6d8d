/*
 * Fetches liked news a page at a time, keyed on the last doc id seen, and turns the result into
 * NewsItem objects flagged as liked.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLikeRequest extends BaseApi {
	LinkedList likes = null;
	private int total = 0;

	public GetLikeRequest(TaskListener listener) {
		this(listener, null);
	}

	public GetLikeRequest(TaskListener listener, CompositeRequest composite) {
		super(listener, composite);
		this.request = new ApiRequest("interact/get-like");
	}

	/**
	 * last_docid and count page forward from the previous batch; online is sent as the preload
	 * flag.
	 */
	public void setLikeQuery(String lastDocId, int count, String docType, boolean online) {
		this.request.putString("last_docid", lastDocId);
		this.request.putInt("count", count);
		this.request.putString("doc_type", docType);
		this.request.putString("fields", "title&fields=source&fields=date&fields=image&fields=comment_count&fields=like&fields=url&fields=category&fields=summary");
		this.request.putBoolean("preload", online);
	}

	/**
	 * total is read and copied to AppState.likeCount before result is parsed, so the count updates
	 * even if the array is missing, and a missing total gives 0. The list restarts empty on each
	 * non-null reply.
	 */
	@Override
	protected void parseResponse(JSONObject json) {
		if (json != null) {
			this.likes = new LinkedList();
			try {
				this.total = JsonUtils.getInt(json, "total", 0);
				AppState.getInstance().likeCount = this.total;

				JSONArray jNewsList = json.getJSONArray("result");
				if (jNewsList != null)
					for (int i = 0; i < jNewsList.length(); i++) {
						JSONObject jNews = jNewsList.getJSONObject(i);
						NewsItem news = NewsItem.fromJson(jNews);
						if (news != null) {
							news.liked = true;
							this.likes.add(news);
						}
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public LinkedList getLikes() {
		return this.likes;
	}
}
