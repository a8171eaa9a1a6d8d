/*
 * Creates channels with a compressed POST to channel/create and parses the created channels from
 * the reply. One of three setters picks the mode and its inputs, and the last one called wins.
 * writeBody then builds the created_channels array for that mode: channel ids, a single selected
 * word, or both ids and word names. The mode defaults to BY_CHANNEL.
 */
package unnamed;

import android.text.TextUtils;

import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateChannelApi extends BaseApi {
	private static final String TAG = CreateChannelApi.class.getName();

	private ChannelMode mode = ChannelMode.BY_CHANNEL;

	private String word;
	private String wordId;

	private String[] wordNames;
	private String[] channelIds;

	/**
	 * Filled by parseResponse, and stays null until a reply with created_channels arrives.
	 */
	LinkedList channels = null;

	public CreateChannelApi(TaskListener listener) {
		super(listener, null);
		request = new ApiRequest("channel/create");
		request.setMethod("POST");
		request.setCompress(true);
		setPost(true);
	}

	/**
	 * Builds a one-element array for the word set by setWordSelection. The channel object is
	 * always added, but selected_words stays empty when the word is empty.
	 */
	private JSONArray buildWordChannelsJson() {
		JSONArray jsonData = new JSONArray();

		try {
			JSONObject jsonChannel = new JSONObject();
			jsonChannel.put("name", word);

			// The checksum suffix is the current epoch milliseconds divided by 1,200,000 (20
			// minutes) and rounded, so it changes every 20 minutes. For 2,450,000 ms, 2.04 rounds
			// to 2, and the word "news" gives the checksum "news2".
			long now = Math.round(new Date().getTime() / (60 * 1000 * 20.0));
			String checksum = word + now;
			jsonChannel.put("checksum", checksum);

			JSONArray selectedWordsArray = new JSONArray();
			if (!TextUtils.isEmpty(word)) {
				JSONObject jsonWords = new JSONObject();
				jsonWords.put("display", word);
				jsonWords.put("type", "token");
				jsonWords.put("word_id", wordId);
				selectedWordsArray.put(jsonWords);
			}
			jsonChannel.put("selected_words", selectedWordsArray);

			jsonData.put(jsonChannel);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.debug(TAG, "create word json for new channel failed");
		}

		return jsonData;
	}

	/**
	 * Returns null when no word names are set, a case that writeBody's BOTH branch checks.
	 * Otherwise it builds one channel object per non-empty name, each with a checksum computed as
	 * in buildWordChannelsJson.
	 */
	private JSONArray buildWordNamesChannelsJson() {
		if (wordNames == null)
			return null;

		JSONArray jsonData = new JSONArray();

		try {
			for (int i = 0; i < wordNames.length; i++) {
				String name = wordNames[i];
				if (TextUtils.isEmpty(name))
					continue;
				JSONObject jsonChannel = new JSONObject();
				jsonChannel.put("name", name);

				long now = Math.round(new Date().getTime() / (60 * 1000 * 20.0));
				String checksum = name + now;
				jsonChannel.put("checksum", checksum);

				JSONArray selectedWordsArray = new JSONArray();
				// Each name serves as both display and word_id.
				if (!TextUtils.isEmpty(name)) {
					JSONObject jsonWords = new JSONObject();
					jsonWords.put("display", name);
					jsonWords.put("type", "token");
					jsonWords.put("word_id", name);
					selectedWordsArray.put(jsonWords);
				}
				jsonChannel.put("selected_words", selectedWordsArray);

				jsonData.put(jsonChannel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.debug(TAG, "create word json for new channel failed");
		}

		return jsonData;
	}

	/**
	 * Builds one {"channel_id": id} object per non-empty id, in input order. channelIds must be
	 * set, since its length is read directly.
	 */
	private JSONArray buildChannelIdsJson() {
		JSONArray jsonData = new JSONArray();
		try {
			for (int i = 0; i < channelIds.length; i++) {
				if (TextUtils.isEmpty(channelIds[i]))
					continue;
				JSONObject jsonChannel = new JSONObject();
				jsonChannel.put("channel_id", channelIds[i]);

				Math.round(new Date().getTime() / (60 * 1000 * 20.0));

				jsonData.put(jsonChannel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.debug(TAG, "build create channel json data failed");
		}

		return jsonData;
	}

	@Override
	protected void writeBody(OutputStream os) {
		JSONObject jsonData = new JSONObject();

		try {
			switch (mode) {
			case BY_CHANNEL: {
				final JSONArray channelObjs = buildChannelIdsJson();
				jsonData.put("created_channels", channelObjs);
			}
				break;
			case BY_WORD: {
				final JSONArray wordObjs = buildWordChannelsJson();
				jsonData.put("created_channels", wordObjs);
			}
				break;
			// Id channels come first and word-name channels are appended after them in one array.
			// If one side is null, the other is sent alone.
			case BOTH:
				JSONArray channelObjs = buildChannelIdsJson();
				JSONArray wordObjs = buildWordNamesChannelsJson();
				if (channelObjs == null) {
					jsonData.put("created_channels", wordObjs);
				} else if (wordObjs == null) {
					jsonData.put("created_channels", channelObjs);
				} else {
					if (wordObjs.length() > 0) {
						for (int i = 0; i < wordObjs.length(); i++) {
							channelObjs.put(wordObjs.get(i));
						}
					}
					jsonData.put("created_channels", channelObjs);
				}

				break;
			default:
				break;
			}
		} catch (JSONException e) {
		}

		// A JSONException above is swallowed, so the body is still sent with whatever keys were
		// put before it.
		final String reString = jsonData.toString();

		Logger.debug("createchannelapi", "request:\n" + reString);

		writeBytes(os, reString.getBytes());

	}

	public void setWordSelection(String wordName, String id) {
		word = wordName;
		wordId = id;
		mode = ChannelMode.BY_WORD;
	}

	/**
	 * Replaces channels with one Channel per created_channels entry. If the key is missing, the
	 * exception is logged and channels keeps its old value.
	 */
	@Override
	protected void parseResponse(JSONObject message) {
		if (message != null) {
			try {
				final JSONArray channelsArray = message.getJSONArray("created_channels");
				final int count = channelsArray != null ? channelsArray.length() : 0;

				channels = new LinkedList();
				for (int index = 0; index < count; index++) {
					channels.add(Channel.fromJson((JSONObject) channelsArray.get(index)));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Logger.warn(TAG, "parse user channels failed");
			}
		}
	}

	public void setChannelIds(String[] ids) {
		channelIds = ids;
		mode = ChannelMode.BY_CHANNEL;
	}

	public void setChannelIdsAndWords(String[] channelids, String[] channelNames) {
		channelIds = channelids;
		wordNames = channelNames;
		mode = ChannelMode.BOTH;

	}

	public LinkedList getChannels() {
		return channels;
	}

}
