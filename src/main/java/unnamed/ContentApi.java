/*
 * Fetches full documents by id from contents/content, saves them to the local news database and
 * keeps them for getDocuments. requestDocuments sets the query parameters and doWork records the
 * start time. parseResponse uses that time to log a latency sample for about one response in nine,
 * then parses the documents.
 */
package unnamed;

import android.text.TextUtils;

import com.wellatro.financing.HipuApplication;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentApi extends BaseApi {
    private final String TAG = ContentApi.class.getName();

    LinkedList documents = null;
    private String[] docIds = null;
    /**
     * Set by doWork just before the request runs. It stays 0 if parseResponse is reached without
     * doWork, which makes the measured interval the whole clock value.
     */
    private long lastRequestTime = 0;

    public ContentApi(TaskListener listener) {
        this(listener, null);
    }

    public ContentApi(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("contents/content");
    }

    @Override
    protected void parseResponse(JSONObject message) {
        // Time since doWork started, in ms.
        long stamp = System.currentTimeMillis() - lastRequestTime;

        // Sampling gate on the elapsed milliseconds. For example, 1200 ms gives 1200 % 9 = 3, so
        // it is logged with latency "1.2", while 1201 ms is not logged. Logging also needs a
        // non-empty city.
        if ((stamp % 9) == 3) {
            String city = LocationUtils.getCity();
            if (!TextUtils.isEmpty(city)) {
                HashMap<String, String> eventMap = new HashMap();
                eventMap.put("city", new String(city));
                eventMap.put("operator", HipuApplication.getInstance().networkName);
                String subtype = NetworkUtil.getSubType();
                eventMap.put("subType", subtype);
                float d = stamp / 1000.0f;
                String delay = String.format("%.1f", d);
                eventMap.put("latency", delay);
                Analytics.logEventWithMap(HipuApplication.getInstance().getBaseContext(),
                        "queryDocContent", eventMap);
                UserActionEvent userActionEvent = new UserActionEvent();
                userActionEvent.queryDocContent(null, city, HipuApplication.getInstance().networkName,	String.format("%.1f",d), subtype);
            }
        }

        if (message != null) {
            // The list is replaced before parsing. A reply without documents, or with an empty
            // array, leaves an empty list and skips the database save.
            documents = new LinkedList();

            try {
                final JSONArray docsArray = message.getJSONArray("documents");
                if (docsArray == null || docsArray.length() < 1) {
                    return;
                }

                for (int i = 0; i < docsArray.length(); i++) {
                    // Entries that parse to null are dropped, and the rest keep server order.
                    NewsItem article = NewsItem.fromJson(docsArray.getJSONObject(i));

                    if (article != null)
                        documents.add(article);
                }
                NewsDatabase.saveDocContents(documents);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the ids and builds the query; a null array returns before any parameter is set.
     * Without related, full content is requested. With related, the fields value embeds further
     * &fields= pairs and adds url only when withThumbnails is true. highlight is sent only when
     * withBrief is false, and related_docs is set to true whenever ids are given.
     */
    public void requestDocuments(String[] docs, boolean withBrief, boolean withHighlighted,
                                 boolean related, boolean withBottomChannels, boolean withThumbnails) {
        docIds = docs;

        if (docIds == null)
            return;

        StringBuilder docids = new StringBuilder();
        for (int i = 0; i < docs.length; i++) {
            if (docIds[i] == null)
                continue;
            // Null entries are skipped, so a,null,b gives "a,b".
            if (docids.length() > 0) {
                docids.append(",");
            }
            docids.append(docs[i]);
        }

        final String docidQuery = docids.toString();

        request.putString("docid", docidQuery);
        if (!related) {
            request.putString("content_type", "full");
        } else if (withThumbnails) {
            request.putString("fields", "content&fields=image_urls&fields=date&fields=url");
        } else {
            request.putString("fields", "content&fields=image_urls&fields=date");
        }

        if (!withBrief)
            request.putBoolean("highlight", withHighlighted);

        request.putBoolean("bottom_channels", withBottomChannels);

        request.putBoolean("related_docs", true);
    }

    @Override
    public void doWork() throws CancelException, TaskFailedException {
        lastRequestTime = System.currentTimeMillis();
        super.doWork();
    }

    public LinkedList getDocuments() {
        return documents;
    }

    public String[] getDocIds() {
        return docIds;
    }

    public void setOfflineDownload() {
        request.putBoolean("offline_download", true);
    }
}
