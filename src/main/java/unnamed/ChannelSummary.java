/*
 * Parses a lighter channel record from JSON; selected is local state that fromJson leaves false.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSummary implements Serializable {
	public String id = null;
	public String name = null;
	public String qid = null;
	public String image = null;
	public String type = null;
	public String[] topWords = null;

	public boolean selected = false;

	/**
	 * Returns null for null input. The scalar fields are set before the try, so a missing
	 * top_words array only leaves topWords null; a failing element stops the loop and leaves later
	 * slots null.
	 */
	public static ChannelSummary fromJson(JSONObject json) {
		ChannelSummary channel = null;
		if (json != null) {
			channel = new ChannelSummary();

			channel.id = JsonUtils.getString(json, "id");

			channel.name = JsonUtils.getString(json, "name");

			channel.qid = JsonUtils.getString(json, "qid");

			channel.image = JsonUtils.getString(json, "image");

			channel.type = JsonUtils.getString(json, "type");
			try {
				JSONArray words = json.getJSONArray("top_words");
				if (words != null) {
					channel.topWords = new String[words.length()];
					for (int i = 0; i < words.length(); i++)
						channel.topWords[i] = words.getString(i);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return channel;
	}
}
