/*
 * Sends one answer to a server question as a compressed POST to interact/answer-questions. The
 * caller stores the question token, channel id and answer with setAnswer, and writeBody later
 * turns them into the JSON body. Nothing from the reply is kept.
 */
package unnamed;

import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerQuestionsApi extends BaseApi {

    String channelId = null;
    String token = null;
    String answer = null;

    public AnswerQuestionsApi(TaskListener listener) {
        this(listener, null);
    }

    public AnswerQuestionsApi(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("interact/answer-questions");
        request.setMethod("POST");
        setPost(true);
        request.setCompress(true);
    }

    /**
     * The body has the form {"channel_id": ..., "questions": [{"token": ..., "answer": ...}]}, a
     * one-element array under a plural key. Values are read from the fields when the body is
     * written, so setAnswer must run first; otherwise the initial nulls are passed to
     * JsonUtils.putString.
     */
    @Override
    public void writeBody(OutputStream os) {
        JSONObject jsonData = new JSONObject();

        JsonUtils.putString(jsonData, "channel_id", channelId);
        JSONArray jsonArray = new JSONArray();
        JSONObject answerObj = new JSONObject();
        JsonUtils.putString(answerObj, "token", token);
        JsonUtils.putString(answerObj, "answer", answer);
        jsonArray.put(answerObj);
        try {
            jsonData.put("questions", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        writeBytes(os, jsonData.toString().getBytes());

    }

    public void setAnswer(String questionToken, String channId, String userAnswer) {

        channelId = channId;
        token = questionToken;
        answer = userAnswer;
    }

    @Override
    protected void parseResponse(JSONObject message) {
        // do nothing
    }

}
