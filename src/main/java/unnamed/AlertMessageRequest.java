/*
 * Fetches alert notices from appx/alert-message and turns each element of the response's "result"
 * array into a Notice.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertMessageRequest extends BaseApi {

    private static final String TAG = AlertMessageRequest.class.getName();
    String path = "appx/alert-message";
    /**
     * Stays null until a successful response is parsed; holds Notice objects.
     */
    private ArrayList alerts = null;


    public AlertMessageRequest(TaskListener listener) {
        this(listener, null);
    }

    public AlertMessageRequest(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest(path);
    }

    // base class override
    @Override
    protected void parseResponse(JSONObject json) {
        if (json == null) {
            return;
        }

        // Created before the array is read, so a missing, empty or malformed "result" leaves an
        // empty list rather than null. A JSONException partway through keeps the notices already
        // added.
        alerts = new ArrayList();

        try {
            JSONArray arr = json.getJSONArray("result");
            if (arr == null || arr.length() <= 0) {
                return;
            }

            for (int i = 0; i < arr.length(); ++i) {
                JSONObject jo = arr.getJSONObject(i);
                Notice alert = Notice.fromJson(jo);
                // Elements that Notice.fromJson turns into null are dropped.
                if (alert != null) {
                    alerts.add(alert);
                }
            }
        } catch (JSONException e) {

        }
    }

    public ArrayList getNotices() {
        return alerts;
    }
}
