/*
 * Configures one news-list fetch (best news, a channel, a keyword, the hot channel or a source)
 * and parses the reply. The constructor leaves the path unset. Each request* method sets cstart,
 * cend, the preload flag and a path, then calls addDefaultFields so fields lists twelve names.
 * parseResponse builds newsList from result and may store the first entry of questions in
 * AppState.pendingQuestion. Use one request* call per instance: fieldNames has 20 slots and each
 * call adds twelve names.
 */
package unnamed;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListRequest extends BaseApi {
	private final String tag = NewsListRequest.class.getName();
	private String channelId = null;

	private int totalCount = 0;

	/**
	 * Names added so far, in order; only the first fieldCount slots are in use.
	 */
	public String[] fieldNames = new String[20];
	private int fieldCount = 0;

	LinkedList newsList = null;

	public NewsListRequest(TaskListener listener) {
		this(listener, null);
	}

	public NewsListRequest(TaskListener listener, CompositeRequest composite) {
		super(listener, composite);
		this.request = new ApiRequest(null);
	}

	/**
	 * Sends no channel id; the path alone selects best news.
	 */
	public void requestBestNews(int start, int end, boolean infinite, boolean fromTop, boolean online) {
		this.request.putInt("cstart", start);
		this.request.putInt("cend", end);
		// The server always gets "true" here, whatever the infinite argument is. The fromTop
		// argument is not used.
		this.request.putString("infinite", "true");
		this.request.putBoolean("preload", online);
		this.request.setUrl("channel/best-news");

		addDefaultFields();
	}

	/**
	 * channel_id is sent only when non-null, but the field records the argument either way.
	 */
	public void requestChannelNews(String channelId, int start, int end, boolean infinite, boolean fromTop, boolean online) {
		if (channelId != null) {
			this.request.putString("channel_id", channelId);
		}
		this.channelId = channelId;
		this.request.putInt("cstart", start);
		this.request.putInt("cend", end);
		this.request.putString("infinite", "true");
		this.request.putBoolean("preload", online);
		this.request.setUrl("channel/news-list-for-channel");

		addDefaultFields();
	}

	/**
	 * word_id and display are URL-encoded and sent only when non-empty. word_type falls back to
	 * "token" when null, and channelName goes out as channel_id.
	 */
	public void requestKeywordNews(String channelName, String keywordId, String keywordText, String keywordType, int start, int end, boolean infinite, boolean fromTop, boolean online) {
		if (!TextUtils.isEmpty(keywordId)) {
			this.request.putString("word_id", URLEncoder.encode(keywordId));
		}
		if (channelName != null) {
			this.request.putString("channel_id", channelName);
		}
		if (keywordType != null) {
			this.request.putString("word_type", keywordType);
		} else {
			this.request.putString("word_type", "token");
		}
		if (!TextUtils.isEmpty(keywordText)) {
			this.request.putString("display", URLEncoder.encode(keywordText));
		}
		this.request.putInt("cstart", start);
		this.request.putInt("cend", end);
		this.request.putString("infinite", "true");
		this.request.putBoolean("preload", online);
		this.request.setUrl("channel/news-list-for-keyword");

		addDefaultFields();
	}

	/**
	 * Items that fail to parse or lack a docId are dropped. If result is missing, the exception
	 * fires before the new list is made, so newsList keeps its prior value, null at first.
	 * questions is read in its own try, so its absence is silent and never affects the news list,
	 * and only the first question is kept.
	 */
	@Override
	protected void parseResponse(JSONObject json) {
		if (json != null) {
			try {
				this.totalCount = JsonUtils.getInt(json, "total_count", 0);

				JSONArray jNewsList = json.getJSONArray("result");

				this.newsList = new LinkedList();

				for (int i = 0; i < jNewsList.length(); i++) {
					JSONObject jNews = jNewsList.getJSONObject(i);
					NewsItem news = NewsItem.fromJson(jNews);

					if (news != null && !TextUtils.isEmpty(news.docId))
						this.newsList.add(news);
				}

				Iterator iterator = this.newsList.iterator();
				int index = 0;
				while (iterator.hasNext()) {
					NewsItem news = (NewsItem) iterator.next();
					index++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.warning(this.tag, "parse get channel news list json result failed");
			}
			try {
				JSONArray jquestions = json.getJSONArray("questions");
				if (jquestions.length() > 0) {
					AppState.getInstance().pendingQuestion = QuestionInfo.fromJson(jquestions.getJSONObject(0));
				}
			} catch (JSONException e) {
			}
		}
	}

	public void requestHotChannelNews(int start, int end, boolean isFirst, boolean fromTop, boolean online) {
		this.request.putInt("cstart", start);
		this.request.putInt("cend", end);
		this.request.putString("infinite", "true");
		this.request.setUrl("channel/news-list-for-hot-channel");
		this.request.putBoolean("preload", online);

		addDefaultFields();
	}

	/**
	 * Rebuilds the whole value on each call: after "docid" and "category" it is
	 * "docid&fields=category", with no prefix on the first name.
	 */
	public void addField(String fieldName) {
		this.fieldNames[this.fieldCount] = fieldName;
		this.fieldCount += 1;

		StringBuilder fieldString = new StringBuilder();
		fieldString.append(this.fieldNames[0]);
		for (int i = 1; i < this.fieldCount; i++) {
			fieldString.append("&");
			fieldString.append("fields=" + this.fieldNames[i]);
		}
		this.request.putString("fields", fieldString.toString());
	}

	/**
	 * source must be non-null, since URLEncoder.encode is called on it unchecked.
	 */
	public void requestSourceNews(String source, int start, int end, boolean infinite, boolean top, boolean online) {
		this.request.putString("source", URLEncoder.encode(source));
		this.request.putInt("cstart", start);
		this.request.putInt("cend", end);
		this.request.putString("infinite", "true");
		this.request.setUrl("channel/news-list-for-source");
		this.request.putBoolean("preload", online);

		addDefaultFields();
	}

	public LinkedList getNewsList() {
		return this.newsList;
	}

	public void addDefaultFields() {
		addField("docid");
		addField("category");
		addField("date");
		addField("image");
		addField("image_urls");
		addField("keyword_selected");
		addField("like");
		addField("source");
		addField("title");
		addField("url");
		addField("comment_count");
		addField("summary");
	}
}
