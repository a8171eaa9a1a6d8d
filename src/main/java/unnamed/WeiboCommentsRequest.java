/*
 * Fetches comments for one document id and parses the comments array into Comment objects.
 */
package unnamed;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboCommentsRequest extends BaseApi {
	private static final String tag = WeiboCommentsRequest.class.getName();
	LinkedList comments = null;

	public WeiboCommentsRequest(TaskListener listener) {
		this(listener, null);
	}

	public WeiboCommentsRequest(TaskListener listener, CompositeRequest composite) {
		super(listener, composite);
		this.request = new ApiRequest("contents/weibo-comments");
	}

	/**
	 * The list is created only once comments exists, so a missing array leaves any earlier list; a
	 * failing element keeps the comments parsed before it.
	 */
	@Override
	protected void parseResponse(JSONObject json) {
		if (json != null) {
			try {
				JSONArray jCommentList = json.getJSONArray("comments");
				if (jCommentList != null) {
					this.comments = new LinkedList();

					for (int i = 0; i < jCommentList.length(); i++) {
						JSONObject jComment = jCommentList.getJSONObject(i);
						Comment comment = Comment.fromJson(jComment);
						if (comment != null)
							this.comments.add(comment);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.debug(tag, "parse weibo comments result failed");
			}
		}
	}

	/**
	 * Must be called before the request runs; it is the only parameter.
	 */
	public void setDocId(String docId) {
		this.request.putString("docid", docId);
	}

	/**
	 * Null until a reply with a comments array has been parsed.
	 */
	public LinkedList getComments() {
		return this.comments;
	}
}
