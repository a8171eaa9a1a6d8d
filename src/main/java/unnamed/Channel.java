/*
 * Models a news channel parsed from server JSON, carrying keyword lists and local view state.
 * fromJson fills every field it can and returns the object even after a parse error. isExpired
 * reads lastUpdate and equals reads id, both kept by callers, and channels compare equal by id
 * alone.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel implements Serializable {
	private static final String tag = Channel.class.getName();
	public String id = null;
	public String name = null;
	public String type = "category";
	public String checksum = null;
	public String image = null;

	/**
	 * Holds Word objects; fromJson also fills it from top_words when selected_words yields none.
	 */
	public LinkedList selectedWords = new LinkedList();

	public LinkedList topWords = new LinkedList();

	public boolean visited = false;
	public long lastUpdate = 0L;
	public int priority = 0;
	public boolean hidden = false;

	public Channel() {
	}

	public Channel(String newId, String newName, String newType, String newChecksum) {
		this.id = newId;
		this.name = newName;
		this.type = newType;
		this.checksum = newChecksum;
	}

	/**
	 * Reads channel_id, falling back to id when that is empty, and a qid key overrides checksum.
	 * The type assignment replaces the "category" default with whatever JsonUtils.getString
	 * returns. top_words are used only when selected_words gave no Word, each string wrapped in a
	 * new Word. A JSONException stops parsing but still returns the partly filled channel.
	 */
	public static Channel fromJson(JSONObject json) {
		Channel channel = new Channel();

		try {
			channel.id = JsonUtils.getString(json, "channel_id");
			if (TextUtils.isEmpty(channel.id)) {
				channel.id = JsonUtils.getString(json, "id");
			}
			channel.name = JsonUtils.getString(json, "name");
			channel.checksum = JsonUtils.getString(json, "checksum");
			channel.type = JsonUtils.getString(json, "type");
			if (json.has("qid")) {
				channel.checksum = JsonUtils.getString(json, "qid");
			}
			channel.image = JsonUtils.getString(json, "image");

			if (json.has("selected_words")) {
				JSONArray selectedWords = json.getJSONArray("selected_words");
				for (int i = 0; i < selectedWords.length(); i++) {
					Word word = Word.fromJson((JSONObject) selectedWords.get(i));
					if (word != null) {
						channel.selectedWords.add(word);
					}
				}

			}

			if ((channel.selectedWords.size() < 1) && (json.has("top_words"))) {
				JSONArray jtopWords = json.getJSONArray("top_words");
				for (int i = 0; i < jtopWords.length(); i++) {
					String topWord = jtopWords.getString(i);
					Word word = new Word();
					word.text = topWord;
					if (topWord != null) {
						channel.selectedWords.add(word);
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error(tag, "parse channel object failed");
		}

		return channel;
	}

	public void markVisited() {
		this.visited = true;
	}

	/**
	 * A lastUpdate below 1 means never updated, and such a channel never expires. Otherwise a gap
	 * above 900000 ms (15 minutes) in either direction expires it: updated 16 minutes ago gives
	 * true, 10 minutes ago gives false.
	 */
	public boolean isExpired() {
		boolean expired = false;
		if (this.lastUpdate >= 1L) {
			long testTime = new Date().getTime();
			if (Math.abs(testTime - this.lastUpdate) > 900000L) {
				expired = true;
			}

		}

		return expired;
	}

	/**
	 * Equality rests only on id via TextUtils.equals, so two channels with null ids are equal;
	 * null and non-Channel objects are unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean bln = true;
		if (this == obj)
			bln = true;
		if (obj == null)
			bln = false;
		if (!(obj instanceof Channel)) {
			bln = false;
		} else {
			Channel other = (Channel) obj;
			if (!TextUtils.equals(this.id, other.id)) {
				return false;
			}
		}

		return bln;
	}
}
