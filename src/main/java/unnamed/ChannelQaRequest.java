package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a JSON payload to home/channel-qa as form data and parses the "questions" array of the
 * reply into Channel objects. setPayload must be called before dispatch, because writeBody sends
 * body as it stands.
 */
public class ChannelQaRequest extends BaseApi {

    private static final String TAG = ChannelQaRequest.class.getName();

    String body = null;
    public LinkedList questions = null;


    public ChannelQaRequest(TaskListener listener) {
        this(listener, null);
    }

    public ChannelQaRequest(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("home/channel-qa");
        request.setMethod("POST");
        // Together with the POST method, this makes doWork open an output stream and call
        // writeBody.
        post = true;
    }


    @Override
    protected void writeBody(OutputStream os) {
        try {
            // Written with the platform default charset and without gzip.
            os.write(body.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void parseResponse(JSONObject json) {
        if (json == null) {
            return;
        }

        try {
            JSONArray arr = json.getJSONArray("questions");
            if (arr == null) {
                return;
            }

            // Created only after "questions" is found, so a missing key leaves questions null
            // while an empty array gives an empty list.
            questions = new LinkedList();
            for (int i = 0; i < arr.length(); ++i) {
                JSONObject jo = arr.getJSONObject(i);
                Channel ch = Channel.fromJson(jo);
                if (ch != null) {
                    questions.add(ch);
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    public void setPayload(JSONObject json) {
        // The JSON text follows "data=" without URL encoding; for example, {"a":1} becomes
        // data={"a":1}.
        body = "data=" + json.toString();
        Logger.debug(TAG, "content:\n" + body);
    }

    public LinkedList getChannels() {
        return questions;
    }
}
