package unnamed;

import android.text.TextUtils;

import com.wellatro.financing.ui.content.NewsActivity;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem implements Serializable {
    public static String TAG = NewsItem.class.getName();
    /**
     * Filled by fromJson with at most three items carrying only date, image, the favorite and like
     * flags, source, title, url and docId.
     */
    public List relatedDocs;
    public String bottomChannels;
    public String channelId;
    public String channelName;
    public int commentCount;
    public String content;
    public boolean bigImage;
    public String date;
    public String docId = null;
    public String extra = null;
    public boolean favorite;
    public String image = null;
    public List imageUrls;
    public boolean liked;
    public int likeCount;
    public String relatedChannels;
    public String relatedWeiboUsers;
    public String source;
    public String summary;
    public String title;
    /**
     * 0 when no known tag is found, 1 when the tags text contains tag_weibo_pop, and 2 when it
     * contains tag_personalize; 2 wins when both appear.
     */
    public int tagType;
    public String url;
    public Object cache;

    /**
     * imageUrls and relatedDocs start as empty lists, so fromJson can append to them without null
     * checks; the other references start null and the counters start at zero.
     */
    public NewsItem() {
        this.docId = null;
        this.date = null;
        this.image = null;
        this.favorite = false;
        this.liked = false;
        this.imageUrls = new LinkedList();
        this.relatedDocs = new LinkedList();
        this.commentCount = 0;
        this.likeCount = 0;
        this.channelId = null;
        this.date = null;
        this.source = null;
        this.title = null;
        this.url = null;
        this.channelName = null;
        this.likeCount = 0;
        this.commentCount = 0;
        this.extra = null;
        this.bottomChannels = null;
        this.relatedChannels = null;
        this.relatedWeiboUsers = null;
        this.liked = false;
        this.bigImage = false;
        this.summary = null;
        this.tagType = 0;
    }

    /**
     * Never returns null: an exception in the outer block stops parsing and returns the item with
     * the fields set so far, after logging. related_channels and tags each have their own catch,
     * so a bad value there does not stop the fields after them.
     */
    public static NewsItem fromJson(JSONObject paramJSONObject) {
        NewsItem localNewsItem = new NewsItem();
        try {
            String str1 = JsonUtils.getString(paramJSONObject, "content");
            // Content goes through NewsActivity.fitImageWidths only when non-empty; otherwise it
            // stays null.
            localNewsItem.content = null;
            if (!TextUtils.isEmpty(str1))
                localNewsItem.content = NewsActivity.fitImageWidths(str1);
            localNewsItem.docId = JsonUtils.getString(paramJSONObject, "docid");
            localNewsItem.image = JsonUtils.getString(paramJSONObject, "image");
            localNewsItem.favorite = JsonUtils.getBoolean(paramJSONObject, "is_favorite", false);
            localNewsItem.liked = JsonUtils.getBoolean(paramJSONObject, "is_like", false);
            localNewsItem.commentCount = JsonUtils.getInt(paramJSONObject, "comment_count", 0);
            localNewsItem.likeCount = JsonUtils.getInt(paramJSONObject, "like", 0);
            localNewsItem.channelId = JsonUtils.getString(paramJSONObject, "channel_id");
            localNewsItem.channelName = JsonUtils.getString(paramJSONObject, "channel_name");
            localNewsItem.date = JsonUtils.getString(paramJSONObject, "date");
            localNewsItem.source = JsonUtils.getString(paramJSONObject, "source");
            localNewsItem.url = JsonUtils.getString(paramJSONObject, "url");
            localNewsItem.title = JsonUtils.getString(paramJSONObject, "title");
            localNewsItem.bottomChannels = JsonUtils.getString(paramJSONObject, "bottom_channels");
            localNewsItem.bigImage = JsonUtils.getBoolean(paramJSONObject, "is_bigimg", false);
            localNewsItem.summary = JsonUtils.getString(paramJSONObject, "summary");
            if (paramJSONObject.has("related_channels"))
                try {
                    JSONArray localObject = paramJSONObject.getJSONArray("related_channels");
                    localNewsItem.relatedChannels = localObject.toString();
                } catch (Exception localException9) {
                }
            // No has() check here, so a missing tags key just throws into the empty catch and
            // leaves tagType at 0.
            try {
                Object localObject = paramJSONObject.getJSONArray("tags");
                if (localObject != null) {
                    localObject = ((JSONArray) localObject).toString();
                    // The array is matched as JSON text, so ["tag_personalize","x"] gives 2 and
                    // ["tag_weibo_pop"] gives 1.
                    if (((String) localObject).contains("tag_personalize"))
                        localNewsItem.tagType = 2;
                    else if (((String) localObject).contains("tag_weibo_pop"))
                        localNewsItem.tagType = 1;
                }
            } catch (Exception localException10) {
            }
            JSONArray localJSONArray2;
            int i;
            // From here on there is no inner catch, so a malformed image_urls, related_weibo_users
            // or related_docs value ends the parse through the outer catch. Fields already set are
            // kept.
            if (paramJSONObject.has("image_urls")) {
                localJSONArray2 = paramJSONObject.getJSONArray("image_urls");
                for (i = 0; i < localJSONArray2.length(); i++) {
                    String str2 = localJSONArray2.getString(i);
                    localNewsItem.imageUrls.add(str2);
                }
            }
            JSONArray localJSONArray1;
            if (paramJSONObject.has("related_weibo_users")) {
                localJSONArray1 = paramJSONObject.getJSONArray("related_weibo_users");
                if (localJSONArray1 != null)
                    localNewsItem.relatedWeiboUsers = localJSONArray1.toString();
            }
            // Only the first three related documents are read; they get no content, comment count,
            // like count or tags.
            if (paramJSONObject.has("related_docs")) {
                localJSONArray2 = paramJSONObject.getJSONArray("related_docs");
                if (localJSONArray2 != null)
                    for (int j = 0; (j < localJSONArray2.length()) && (j < 3); j++) {
                        JSONObject localJSONObject = localJSONArray2.getJSONObject(j);
                        NewsItem relatedDoc = new NewsItem();
                        relatedDoc.date = JsonUtils.getString(localJSONObject, "date");
                        relatedDoc.image = JsonUtils.getString(localJSONObject, "image");
                        relatedDoc.favorite = JsonUtils.getBoolean(localJSONObject, "is_favorite", false);
                        relatedDoc.liked = JsonUtils.getBoolean(localJSONObject, "is_like", false);
                        relatedDoc.source = JsonUtils.getString(localJSONObject, "source");
                        relatedDoc.title = JsonUtils.getString(localJSONObject, "title");
                        relatedDoc.url = JsonUtils.getString(localJSONObject, "url");
                        relatedDoc.docId = JsonUtils.getString(localJSONObject, "docid");
                        localNewsItem.relatedDocs.add(relatedDoc);
                    }
            }
        } catch (Exception localException1) {
            localException1.printStackTrace();
            Logger.info(TAG, "parse News item failed");
        }

        return localNewsItem;
    }

    /**
     * Returns null for an empty string or for any JSON error, including a missing documents key;
     * one bad element discards the whole list. An empty documents array gives an empty list, not
     * null.
     */
    public static LinkedList parseList(String paramString) {
        LinkedList localObject1 = null;
        if (!TextUtils.isEmpty(paramString)) {
            LinkedList localLinkedList = new LinkedList();
            Object localObject2;
            try {
                localObject2 = new JSONObject(paramString);
                localObject2 = ((JSONObject) localObject2).getJSONArray("documents");
                // Each item carries only the five summary fields; every other field keeps its
                // constructor default.
                for (int i = 0; i < ((JSONArray) localObject2).length(); i++) {
                    NewsItem localNewsItem = new NewsItem();
                    JSONObject localJSONObject = ((JSONArray) localObject2).getJSONObject(i);
                    localNewsItem.docId = JsonUtils.getString(localJSONObject, "docid");
                    localNewsItem.title = JsonUtils.getString(localJSONObject, "title");
                    localNewsItem.source = JsonUtils.getString(localJSONObject, "source");
                    localNewsItem.date = JsonUtils.getString(localJSONObject, "date");
                    localNewsItem.commentCount = JsonUtils.getInt(localJSONObject, "comment_count", 0);
                    localLinkedList.add(localNewsItem);
                }
                localObject1 = localLinkedList;
            } catch (JSONException localJSONException) {
            }
        }
        return localObject1;
    }

    /**
     * Reads a JSON array of objects into pairs with key taken from id and value from name. Any
     * JSONException returns null, never a partly filled array.
     */
    public static KeyValuePair[] parseChannels(String paramString) {
        KeyValuePair[] channels = null;
        try {
            JSONArray localJSONArray = new JSONArray(paramString);
            channels = new KeyValuePair[localJSONArray.length()];
            for (int i = 0; i < localJSONArray.length(); i++) {
                KeyValuePair channel = new KeyValuePair();
                JSONObject localJSONObject = localJSONArray.getJSONObject(i);
                channels[i] = channel;
                channel.key = JsonUtils.getString(localJSONObject, "id");
                channel.value = JsonUtils.getString(localJSONObject, "name");
            }
        } catch (JSONException localJSONException) {
            channels = null;
        }
        return channels;
    }

    /**
     * Same pattern as parseChannels, with first taken from uid and second from screen_name.
     */
    public static StringBundle[] parseWeiboUsers(String paramString) {
        StringBundle[] users = null;
        try {
            JSONArray localJSONArray = new JSONArray(paramString);
            users = new StringBundle[localJSONArray.length()];
            for (int i = 0; i < localJSONArray.length(); i++) {
                JSONObject localJSONObject = localJSONArray.getJSONObject(i);
                StringBundle user = new StringBundle();
                users[i] = user;
                user.first = JsonUtils.getString(localJSONObject, "uid");
                user.second = JsonUtils.getString(localJSONObject, "screen_name");
            }
        } catch (JSONException localJSONException) {
            users = null;
        }
        return users;
    }

    /**
     * Writes relatedDocs in the shape parseList reads: null when there are no related docs,
     * otherwise an object whose documents array holds date, title, docid, source and comment_count
     * for each doc. A failure while adding the array also returns null.
     */
    public String toDocumentsJson() {
        String str = null;
        if ((this.relatedDocs != null) && (this.relatedDocs.size() >= 1)) {
            JSONObject localJSONObject1 = new JSONObject();
            JSONArray localJSONArray = new JSONArray();
            Iterator localIterator = this.relatedDocs.iterator();
            while (localIterator.hasNext()) {
                NewsItem localNewsItem = (NewsItem) localIterator.next();
                JSONObject localJSONObject2 = new JSONObject();
                JsonUtils.putString(localJSONObject2, "date", localNewsItem.date);
                JsonUtils.putString(localJSONObject2, "title", localNewsItem.title);
                JsonUtils.putString(localJSONObject2, "docid", localNewsItem.docId);
                JsonUtils.putString(localJSONObject2, "source", localNewsItem.source);
                JsonUtils.putInt(localJSONObject2, "comment_count", localNewsItem.commentCount);
                localJSONArray.put(localJSONObject2);
            }
            try {
                localJSONObject1.put("documents", localJSONArray);
                str = localJSONObject1.toString();
            } catch (Exception localException) {
            }
        }
        return str;
    }

    /**
     * Equality depends on docId alone: two items with docId "42" are equal even if their titles
     * differ. An item with a null or empty docId equals only itself, by reference.
     */
    @Override
    public boolean equals(Object paramObject) {
        boolean bool;
        if (this == paramObject) {
            bool = true;
        } else if (paramObject == null) {
            bool = false;
        } else if (!(paramObject instanceof NewsItem)) {
            bool = false;
        } else {
            NewsItem localNewsItem = (NewsItem) paramObject;
            if ((TextUtils.isEmpty(this.docId)) || (TextUtils.isEmpty(localNewsItem.docId))) {
                bool = false;
            } else if (!this.docId.equals(localNewsItem.docId))
                bool = false;
            else
                bool = true;

        }
        return bool;
    }
}
