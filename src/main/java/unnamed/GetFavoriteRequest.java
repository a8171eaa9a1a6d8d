/*
 * Fetches the user's favorite news in a cstart to cend window and turns the result array into
 * NewsItem objects flagged as favorites.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFavoriteRequest extends BaseApi {
	LinkedList favorites = null;
	int total = 0;

	public GetFavoriteRequest(TaskListener listener) {
		this(listener, null);
	}

	public GetFavoriteRequest(TaskListener listener, CompositeRequest composite) {
		super(listener, composite);
		this.request = new ApiRequest("interact/get-favorite");
	}

	/**
	 * The fields value joins several names with "&fields=", the same layout
	 * NewsListRequest.addField builds.
	 */
	public void setQuery(int start, int end, String docType) {
		this.request.putInt("cstart", start);
		this.request.putInt("cend", end);
		this.request.putString("doc_type", docType);
		this.request.putString("fields", "title&fields=source&fields=date&fields=image&fields=comment_count&fields=like&fields=url&fields=category&fields=summary");
	}

	/**
	 * Each non-null reply starts a fresh list, and a JSONException keeps the items parsed before
	 * it. A null reply leaves favorites unchanged.
	 */
	@Override
	protected void parseResponse(JSONObject json) {
		if (json != null) {
			this.favorites = new LinkedList();
			try {
				JSONArray jNewsList = json.getJSONArray("result");
				if (jNewsList != null)
					for (int i = 0; i < jNewsList.length(); i++) {
						JSONObject jNews = jNewsList.getJSONObject(i);
						NewsItem news = NewsItem.fromJson(jNews);
						if (news != null) {
							news.favorite = true;
							this.favorites.add(news);
						}
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null until a non-null reply has been parsed.
	 */
	public LinkedList getFavorites() {
		return this.favorites;
	}
}
