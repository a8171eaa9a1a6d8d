package unnamed;

import android.text.TextUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsContentRequest extends BaseApiRequest {
    /**
     * the news content list contains elements of type NewsItem
     */
    LinkedList contents = null;

    public LinkedList getContents() {
        return contents;
    }

    /**
     * This is called by the base class to process the response. In particular,
     * it converts the JSON object into a list of NewsItem.
     */
    @Override
    protected void onResponse(JSONObject json) {
        if (json != null) {
            // contents is reset on every response, so a missing "documents" array or a failed
            // parse leaves it empty or partial. Null items are skipped.
            contents = new LinkedList();
            try {
                JSONArray documents = json.getJSONArray("documents");
                if (documents != null && documents.length() >= 1) {
                    for (int i = 0; i < documents.length(); i++) {
                        NewsItem c = NewsItem.fromJson(documents
                                .getJSONObject(i));
                        if (c != null) {
                            contents.add(c);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This function takes a list of docIds, sends the request to obtain the
     * contents of the docId list.
     */
    public boolean fetchContents(String[] docIdList) {
        boolean succ = false;
        // A null array returns false without sending a request.
        if (docIdList != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("http://api.newsapp.example:80/Website/" + "contents/content");
            sb.append("?bottom_channels=false&docid=");
            // Ids are joined with commas, and the loop stops at the first null or empty id. For
            // example, {"a", "b", null} gives docid=a,b.
            for (int i = 0; i < docIdList.length; i++) {
                if (TextUtils.isEmpty(docIdList[i])) {
                    break;
                }
                sb.append(docIdList[i]);
                if ((i < docIdList.length - 1) && docIdList[i + 1] != null) {
                    sb.append(",");
                }
            }
            sb.append("&offline_download=true");
            sb.append("&highlight=true&fields=content");
            sb.append("&version=" + "010804");

            String site = sb.toString();

            Logger.d(TAG, "url:\n" + site);
            /* make the connection */
            succ = fetch(site);
        }
        return succ;
    }
}
