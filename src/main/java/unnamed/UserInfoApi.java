/*
 * Fetches the user's info from user/get-info and saves the profile URL into the shared user info.
 * It then queues the profile image for download and parses the user's channel list. The cache is
 * trimmed only after the channel list parses without error.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoApi extends BaseApi {
    private static final String TAG = UserInfoApi.class.getName();

    LinkedList userChannels = null;

    public UserInfoApi(TaskListener listener) {
        this(listener, null);
    }

    public UserInfoApi(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("user/get-info");
    }

    /**
     * Returns at once for an empty URL. Otherwise it builds an image request, calls load on a new
     * download task and attaches it, queues the request on the shared ImageLoader, then calls
     * resumeDownloads.
     */
    private void saveProfileImage(String profileUrl) {
        if (TextUtils.isEmpty(profileUrl)) {
            return;
        }
        String path = FileUtils.pathFor(profileUrl, 0);

        new File(path);
        ImageRequest req = new ImageRequest(profileUrl, 0);

        ImageDownloadTask task = new ImageDownloadTask(null);
        task.load(req, true);

        req.task = task;

        ImageLoader.getInstance().enqueue(req);
        ImageLoader.getInstance().resumeDownloads();
    }

    @Override
    protected void parseResponse(JSONObject message) {
        if (message == null)
            return;

        String profileUrl = JsonUtils.getString(message, "profile_url");

        // The profile URL is written and saved before the channel list is read, so a later JSON
        // error does not undo it.
        UserInfo me = AppState.getInstance().getUserInfo();
        me.profileUrl = profileUrl;
        me.save();

        saveProfileImage(profileUrl);

        try {
            JSONArray channels = message.getJSONArray("user_channels");

            // A missing user_channels key throws before the list is replaced. userChannels then
            // keeps its old value and trimCache is skipped.
            final int count = channels != null ? channels.length() : 0;

            userChannels = new LinkedList();
            for (int index = 0; index < count; index++) {
                userChannels.add(Channel.fromJson((JSONObject) channels.get(index)));
            }

            // Let's trim cache data.
            CacheUtils.trimCache();
        } catch (JSONException e) {
            e.printStackTrace();

            Logger.warn(TAG, "parse user channels failed");
        }

    }

    public LinkedList getUserChannels() {
        return userChannels;
    }


}
