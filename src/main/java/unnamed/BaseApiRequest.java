/*
 * Runs one API call: fetch opens a GET connection through openConnection, then handleStream reads
 * the reply only on HTTP 200 and unwraps a gzip or deflate body according to Content-Encoding.
 * readResponse then either hands the raw stream to writeBinary when binaryMode is set, or reads it
 * as UTF-8 text, extracts the JSON object and calls the subclass's onResponse when the reply
 * reports success. The connection, url and responseText fields hold the state of the current
 * request, so openConnection must run before handleStream, which reads the connection's response
 * code. fetch reports the outcome as a boolean, printing and swallowing exceptions.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * This is the base class for a API call implementation. It opens the HTTP
 * connection, reads the (optionally gzipped) response and parses it as JSON.
 *
 */
public abstract class BaseApiRequest {
    static final String TAG = BaseApiRequest.class.getName();

    protected HttpURLConnection connection = null;
    protected java.net.URL url = null;
    /**
     * Holds the whole decoded body of the last text response, and keeps it after parsing.
     */
    protected String responseText = null;
    /**
     * When true, readResponse skips all text and JSON handling and passes the stream to
     * writeBinary; FileDownloadRequest sets it in its constructor.
     */
    protected boolean binaryMode = false;

    /***
     * Parses the string into a JsonObject
     *
     * @param s
     *            the string containing the response
     */
    private JSONObject parseJson(final String s) throws ResponseException {
        Logger.d(TAG,"task finished");
        try {
            // Keeps only the span from the first '{' to the last '}', so text around the object is
            // dropped: "cb({"code":0});" becomes {"code":0}. If a brace is missing, substring
            // throws or yields an empty string that JSONObject rejects, and both cases end as
            // JSON_PARSE_FAILED.
            final int pos = s.indexOf("{");
            final int lastpos = s.lastIndexOf("}");
            final String newstr = s.substring(pos, lastpos + 1);
            JSONObject sub = null;
            try {
                sub = new JSONObject(newstr);
            } catch (JSONException e) {
                if (sub == null) {
                    throw e;
                }
                sub = null;
            }
            return sub;
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            throw new ResponseException(ErrorCodes.JSON_PARSE_FAILED);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ResponseException(ErrorCodes.JSON_PARSE_FAILED);
        }
    }

    /**
     * Returns true only when the body was read, parsed and marked as a success, after onResponse
     * has run; an empty body, a parse failure or a non-success reply all end at return false.
     */
    private boolean readResponse(InputStream is) {
        if (binaryMode) {
            return writeBinary(is);
        } else {
            final StringBuilder responseBuilder = new StringBuilder();

            try {
                try {
                    final Reader reader = new InputStreamReader(is, "UTF-8");
                    final char[] buffer = new char[2048];
                    int count = 0;

                    // Loops until read returns -1; a read of 0 characters keeps looping without
                    // appending anything.
                    do {
                        count = reader.read(buffer);
                        if (count > 0) {
                            responseBuilder.append(buffer, 0, count);
                        }
                    } while (count > -1);

                    is.close();
                    is = null;
                } catch (final Throwable e) {
                    e.printStackTrace();
                    Logger.warn(TAG, "readAll  threw an exception");
                    // A read error is tolerated once at least 20 characters have arrived, and the
                    // partial text goes on to parsing; a shorter partial body aborts through the
                    // outer catch and returns false.
                    if (responseBuilder.length() < 20) {
                        throw new Exception();
                    }
                }

                try {
                    responseText = responseBuilder.toString();
                } catch (final Exception e) {
                    responseText = null;
                }

                // An empty body counts as a failure; the API path is logged to identify the call.
                if (responseText == null || responseText.length() < 1) {
                    Logger.info(TAG,
                            "empty response occur. API:\n" + url.getPath());
                    throw new Exception();
                }

                // parseJson throws ResponseException on text it cannot parse, which the outer
                // catch turns into false.
                final JSONObject json = parseJson(responseText);
                final String status = JsonUtils.optString(json, "status");
                final int code = JsonUtils.optInt(json, "code", -1);
                final String reason = JsonUtils.optString(json, "reason");
                boolean succ = false;
                // Either test is enough: {"code":3,"status":"SUCCESS"} succeeds, and a body with
                // no code gets the default -1, so it succeeds only through status.
                if (code == 0 || status.equalsIgnoreCase("success")) {
                    succ = true;
                }
                if (succ) {
                    onResponse(json);
                    return true;
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /***
     * Put the custom processing code here. The input parameter is the JSON
     * response for any API call
     */
    protected abstract void onResponse(JSONObject json);

    /**
     * Only a 200 reply is read. No Content-Encoding header or "identity" reads the stream as is,
     * while gzip and deflate wrap it in a decoder. Any other encoding returns false without
     * reading, and only the non-200 branch disconnects.
     */
    protected boolean handleStream(InputStream is) throws IOException {
        final int status = connection.getResponseCode();
        if (status == HttpURLConnection.HTTP_OK) {
            String encoding = connection.getHeaderField("Content-Encoding");
            if (encoding == null || encoding.equalsIgnoreCase("identity")) {
                return readResponse(is);
            } else if (encoding.equalsIgnoreCase("gzip")) {
                is = new GZIPInputStream(is);
                return readResponse(is);
            } else if (encoding.equalsIgnoreCase("deflate")) {
                // InflaterInputStream with its default Inflater expects zlib-wrapped deflate data.
                return readResponse(new InflaterInputStream(is));
            }
        } else {
            Logger.error(TAG, "http error code:" + status + "\nerror message:"
                    + connection.getResponseMessage());
            connection.disconnect();
            return false;
        }
        return false;
    }

    /**
     * The default returns false, so a request with binaryMode set fails unless a subclass
     * overrides this method.
     */
    protected boolean writeBinary(InputStream is) {
        // to be overridden by subclasses
        return false;
    }

    /**
     * Always a GET, since openConnection is called with isPost false; the input stream is buffered
     * before the encoding is handled.
     */
    protected boolean fetch(String site) {
        if (!openConnection(site, false)) {
            Logger.d(TAG, "Init httpUrlConnection failed");
            return false;
        }
        try {
            // HttpURLConnection.getInputStream throws for error status codes, which lands in the
            // catch below and returns false.
            final BufferedInputStream is = new BufferedInputStream(connection.getInputStream());
            return handleStream(is);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /***
     * opens the HTTP connection to the server and sets the timeouts, the
     * accepted encodings and the session cookie.
     *
     * @param site
     *            the API call site, with the complete request parameters.
     * @param isPost
     *            if this a POST or GET
     */
    protected boolean openConnection(final String site, boolean isPost) {
        if (TextUtils.isEmpty(site)) {
            Logger.d(TAG, "empty url");
            return false;
        }
        try {
            // Only spaces are escaped: "a b" becomes "a%20b". Other characters pass to URL
            // unchanged, and a malformed result returns false.
            url = new URL(site.replace(" ", "%20"));
        } catch (final MalformedURLException e1) {
            e1.printStackTrace();
            return false;
        }

        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (final IOException e1) {
            e1.printStackTrace();
            return false;
        }

        // 30 seconds to connect and 90 seconds between reads before an IOException.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(90000);

        // POST sends form-encoded output, with caching and redirect following off; a GET keeps the
        // connection defaults.
        if (isPost) {
            connection.setDoInput(true);
            connection.setDoOutput(true);
            try {
                connection.setRequestMethod("POST");
            } catch (final ProtocolException e) {
                e.printStackTrace();
            }
            connection.setUseCaches(false);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
        }

        // Asks only for the encodings that handleStream knows how to decode.
        connection.addRequestProperty("Accept-Encoding", "gzip, deflate");
        // The session cookie from the AppState singleton is attached when one is stored.
        String cookie = AppState.getInstance().getCookie();
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        return true;
    }
}
