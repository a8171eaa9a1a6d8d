/*
 * Deletes channels with a compressed POST to channel/delete and reads back which ids the server
 * reports as deleted. writeBody wraps the accumulated array as deleted_channels, and parseResponse
 * copies the reply's deleted_channels into a String array.
 */
package unnamed;

import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes channels; ids build up across add calls.
 */
public class DeleteChannelApi extends BaseApi{
    private final String TAG = DeleteChannelApi.class.getName();
	JSONObject deleteRequest = new JSONObject();
	JSONArray deletedChannelIdsJson = new JSONArray();

	String[] deletedChannels = null;

	public DeleteChannelApi(TaskListener listener) {
        this(listener, null);
    }

    public DeleteChannelApi(TaskListener listener, CompositeRequest parent) {
        super(listener, parent);
        request = new ApiRequest("channel/delete");
        request.setMethod("POST");
        post = true;
        request.setCompress(true);
    }

	@Override
	protected void writeBody(OutputStream os) {
		try {
			// The accumulated array is put under deleted_channels at write time, so ids added
			// after the body is written are not part of that body. If the put fails, nothing is
			// written.
			deleteRequest.put("deleted_channels", deletedChannelIdsJson);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error(TAG, "construct delete channel json request data failed.");
			return;
		}
		Logger.debug(TAG, "Post content: \n" + deleteRequest.toString());
		writeBytes(os, deleteRequest.toString().getBytes());
	}

	@Override
	protected void parseResponse(JSONObject message) {
		// A null reply, or one without deleted_channels, leaves deletedChannels null.
		if (message == null || !message.has("deleted_channels"))
			return;
		try {
			JSONArray array = message.getJSONArray("deleted_channels");
			deletedChannels = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				deletedChannels[i] = array.getString(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.warn(TAG, "read deleted_channels failed");
		}
	}

	/**
	 * Null entries are skipped here, but addChannelId appends whatever it gets and keeps
	 * duplicates.
	 */
	public void addChannelIds(String[] ids) {
		if (ids == null)
			return;
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] != null) {
				addChannelId(ids[i]);
			}
		}
	}

	public void addChannelId(String id) {
		deletedChannelIdsJson.put(id);
	}

	public String[] getDeletedChannels() {
		return deletedChannels;
	}

}
