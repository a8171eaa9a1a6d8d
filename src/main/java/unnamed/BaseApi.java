/*
 * Base for the app's HTTP API calls. A subclass sets request, and optionally post, jsonResponse
 * and the writeBody, parseResponse and parseText hooks, and then addToDispatcher hands the task to
 * TaskDispatcher, which runs doWork. doWork opens the connection, attaches the stored cookie,
 * writes a POST body when asked, picks a decompressor from Content-Encoding and passes the stream
 * to readResponse. readStream collects the text, unwraps the JSON, decides success from "code" and
 * "status", calls parseResponse only on success and stores an ApiResponse in response.
 * notifyFinished fills in a placeholder response when none was read.
 */
package unnamed;

import android.os.Build;

import com.wellatro.financing.HipuApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApi extends Task {
    private static final String TAG = BaseApi.class.getName();
    /**
     * Each subclass constructor must assign this; doWork and readStream use it without a null
     * check.
     */
    protected ApiRequest request = null;
    protected ApiResponse response = null;
    /**
     * Matters only for non-GET methods: when true, doWork opens an output stream and calls
     * writeBody.
     */
    protected boolean post = false;
    protected boolean silent = false;
    /**
     * When false, readStream skips JSON parsing and builds the response from the value parseText
     * returns.
     */
    protected boolean jsonResponse = true;

    public BaseApi(TaskListener listener, CompositeRequest group) {
        super(listener, group);
    }

    private void requestHttps(URL url) throws Exception {
        throw new Exception("not realized https");
    }

    /**
     * Keeps the text from the first '{' through the last '}', so a wrapped body such as
     * cb({"code":0}); parses as {"code":0}. Text with no brace makes substring throw, and that,
     * like any JSON error, becomes a ResponseException with JSON_PARSE_FAILED.
     */
    private JSONObject parseJson(String content) throws ResponseException {
        JSONObject n = null;
        Logger.debug(TAG, "task finished");
        try {
            String json = content;
            json = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);
            try {
                n = new JSONObject(json);
            } catch (JSONException e) {
                throw e;
            }
            return n;
        } catch (java.lang.StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            throw new ResponseException(ErrorCodes.JSON_PARSE_FAILED);
        } catch (Exception ne) {
            ne.printStackTrace();
            throw new ResponseException(ErrorCodes.JSON_PARSE_FAILED);
        }
    }

    /**
     * Code 33 in the parsed response triggers loginIfNeeded. LoginTask and all its subclasses are
     * excluded, so a login call's own response does not start another login.
     */
    private void readResponse(InputStream is) throws ResponseException {
        readStream(is);

        if (response != null && response.getCode() == 33 &&
                !(this instanceof LoginTask) && !(this instanceof RegisterRequest)) {
            HipuApplication.getInstance().loginIfNeeded();
        }

    }

    /**
     * Default hook for jsonResponse == false; a subclass overrides it to map the raw text to a
     * response code. Without an override, readStream reports NON_JSON_RESPONSE.
     */
    protected int parseText(String str) throws TaskFailedException {
        throw new TaskFailedException(ErrorCodes.API_NO_POST_WRITER);
    }

    /**
     * When addTask refuses the task, one retry follows after 10 ms. The retry's result is ignored,
     * so a second refusal drops the task without notice.
     */
    public void addToDispatcher() {
        if (!TaskDispatcher.getInstance().addTask(this)) {
            try {
                // The dispatcher refused the task; retry once after a short pause.
                java.lang.Thread.sleep(10L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            TaskDispatcher.getInstance().addTask(this);
        }
    }

    /**
     * Reads the whole stream as UTF-8 in chunks of 2048 chars until read returns -1.
     */
    protected void readStream(InputStream is) throws ResponseException {
        StringBuilder buf = new StringBuilder();
        try {
            Reader in = new InputStreamReader(is, "UTF-8");
            char[] buffer = new char[2048];
            int len;
            do {
                len = in.read(buffer);
                if (len > 0) {
                    buf.append(buffer, 0, len);
                }
            } while (len > -1);
            is.close();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.error(TAG, "readAll  threw an exception");
            // A read failure is fatal only if fewer than 20 chars arrived; with 20 or more, the
            // partial text goes on to parsing as it is.
            if (buf.length() < 20) {
                throw new ResponseException(ErrorCodes.READ_RESPONSE_FAILED);
            }
        }

        String content = buf.toString();
        Logger.debug(TAG, "api reponse:\n" + content);

        // An empty body fails with READ_RESPONSE_FAILED after the request URL is logged.
        if (content == null || content.length() < 1) {
            Logger.warn(TAG, "empty response occur. API:\n" + request.buildUrl());
            throw new ResponseException(ErrorCodes.READ_RESPONSE_FAILED);
        }

        if (jsonResponse) {
            JSONObject json = parseJson(content);

            String status = JsonUtils.getString(json, "status");
            // -1 marks a missing "code" key.
            int code = JsonUtils.getInt(json, "code", -1);
            String errMsg = JsonUtils.getString(json, "reason");
            // Success is code 0 or status "success", and either way code becomes 0, so
            // {"status":"success"} with no code gives an ApiResponse with code 0. parseResponse
            // runs only here, so subclasses see only successful replies.
            if (code == 0 || status.equalsIgnoreCase("success")) {
                parseResponse(json);
                code = 0;
            }

            // On failure, a missing code (still -1) builds the response from the JSON alone;
            // otherwise the code and "reason" are kept.
            if (code > -1) {
                response = new ApiResponse(code, errMsg, json);
            } else {
                response = new ApiResponse(json);
            }
        } else {
            Logger.debug(TAG, "need to handle none json result");
            try {
                response = new ApiResponse(parseText(content), "", null);
            } catch (TaskFailedException e) {
                throw new ResponseException(ErrorCodes.NON_JSON_RESPONSE);
            }
        }
    }

    /**
     * Default body writer. Subclasses that set post = true override it; without an override,
     * writing the body fails with API_NO_POST_WRITER.
     */
    protected void writeBody(OutputStream os) throws TaskFailedException {
        throw new TaskFailedException(ErrorCodes.API_NO_POST_WRITER);
    }

    protected abstract void parseResponse(JSONObject json);

    /**
     * Gzips raw in memory and writes the compressed bytes to os, matching the "Content-Encoding:
     * gzip" header that doWork sets when request.isCompress(). IOExceptions are printed and
     * swallowed, so a failed write leaves the body incomplete without raising an error.
     */
    protected void writeBytes(OutputStream os, byte[] raw) {
        OutputStream gzipOut = null;
        ByteArrayOutputStream buf = null;
        try {
            buf = new ByteArrayOutputStream();
            gzipOut = new GZIPOutputStream(buf);
            gzipOut.write(raw);
            gzipOut.close();
            byte[] post = buf.toByteArray();
            buf.close();
            os.write(post);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setPost(boolean hasBody) {
        post = hasBody;
    }

    /**
     * getResponse, getApiResult and getStatus return the same field; it is null until a response
     * is read or notifyFinished fills in -9999.
     */
    public ApiResponse getResponse() {
        return response;
    }

    public ApiResponse getApiResult() {
        return response;
    }

    public ApiResponse getStatus() {
        return response;
    }

    /**
     * dispatch and execute are both plain aliases of addToDispatcher.
     */
    public void dispatch() {
        addToDispatcher();
    }

    public void execute() {
        addToDispatcher();
    }


    @Override
    public void doWork() throws CancelException, TaskFailedException {
        InputStream inputStream = null;
        Logger.info(TAG, "execute");

        AppState.getInstance().getAccount();
        // Requests run only while the app is in the foreground; otherwise the task fails with code
        // 3 before any network access.
        boolean runnable =
                HipuApplication.getInstance().isForeground();
        if (!runnable) {
            throw new TaskFailedException(3);
        }

        URL url = null;
        boolean https = false;
        try {
            String requestUrl = request.buildUrl();
            if (requestUrl.toLowerCase().startsWith("https://")) {
                https = true;
            }
            // Only spaces are escaped here; any other character in the built URL must already be
            // encoded.
            requestUrl = requestUrl.replace(" ", "%20");
            url = new URL(requestUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            throw new TaskFailedException(ErrorCodes.URL_FORMAT_ERROR);
        }

        HttpURLConnection conn = null;
        if (https) {
            try {
                requestHttps(url);
            } catch (Exception e1) {
                e1.printStackTrace();
                throw new CancelException();
            }
        } else {
            try {
                conn = (HttpURLConnection) url.openConnection();
                // Allows 30 s to connect and 90 s to read.
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(90000);
                conn.addRequestProperty("Accept-Encoding",
                        "gzip, deflate");
                // On SDK levels below 8, HTTP keep-alive is turned off for the whole process.
                if (Build.VERSION.SDK_INT < 8) {
                    java.lang.System.setProperty("http.keepAlive", "false");
                }

                // The session cookie that the login tasks save through AppState.setCookie goes out
                // with every request.
                String cookieString = AppState.getInstance().getCookie();
                if (cookieString != null) {
                    conn.setRequestProperty("Cookie", cookieString);
                }

                // GET requests send no body even if post is true; any other method writes a body
                // only when post is set.
                if (request.getMethod().equalsIgnoreCase("GET")) {
                    inputStream = new BufferedInputStream(conn.getInputStream());
                } else {
                    if (post) {
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        conn.setUseCaches(false);
                        conn.setInstanceFollowRedirects(false);
                        conn.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded");
                        if (request.isCompress()) {
                            conn.setRequestProperty("Content-Encoding", "gzip");
                        }
                        OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                        writeBody(os);
                        os.flush();
                        os.close();
                    }
                    inputStream = new BufferedInputStream(conn.getInputStream());
                }

                // Any status other than 200 returns without reading the body, which leaves
                // response null, so notifyFinished reports -9999.
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    Logger.info(TAG, "http error code:" + code + "\nerror message:" + conn.getResponseMessage());
                    return;
                }

                String encoding = conn.getHeaderField("Content-Encoding");

                // Parse JSON; gzip and deflate bodies are inflated, identity ones read as they are
                if (encoding != null && !encoding.equalsIgnoreCase("identity")) {
                    if (encoding.equalsIgnoreCase("gzip")) {
                        readResponse(new GZIPInputStream(inputStream));
                    } else if (encoding.equalsIgnoreCase("deflate")) {
                        readResponse(new InflaterInputStream(inputStream));
                    }
                } else {
                    readResponse(inputStream);
                }
            } catch (ResponseException rde) {
                Logger.error(TAG, "API failed by receive data or parsing json");
                throw new TaskFailedException(4);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                throw new TaskFailedException(4);
            } catch (Exception e) {
                e.printStackTrace();
                throw new TaskFailedException(2);
            } finally {
                // Runs even after the early return on a status other than 200.
                conn.disconnect();
            }
        }
    }

    /**
     * Fills in code -9999 when no response was read, so getResponse returns non-null once the task
     * has finished.
     */
    @Override
    public void notifyFinished() {
        if (response == null) {
            response = new ApiResponse(-9999, null, null);
        }
        super.notifyFinished();
    }

}
