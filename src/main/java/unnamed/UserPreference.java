/*
 * Holds keyword likes and dislikes. fromJson parses both lists, and addLike and addDislike can
 * skip words already present by text.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPreference {
	public String docId = null;
	public ArrayList likes = new ArrayList();
	public ArrayList dislikes = new ArrayList();

	/**
	 * json must be non-null. like and dislike sit in separate try blocks, so a missing like array
	 * still lets dislikes load; server entries are added without the duplicate check.
	 */
	public static UserPreference fromJson(JSONObject json) {
		UserPreference pref = new UserPreference();
		try {
			JSONArray likes = json.getJSONArray("like");
			if (likes != null)
				for (int i = 0; i < likes.length(); i++) {
					Word word = Word.fromJson(likes.getJSONObject(i));
					if (word != null)
						pref.addLike(word, false);
				}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			JSONArray dislikes = json.getJSONArray("dislike");
			if (dislikes != null)
				for (int i = 0; i < dislikes.length(); i++) {
					Word word = Word.fromJson(dislikes.getJSONObject(i));
					if (word != null)
						pref.addDislike(word, false);
				}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return pref;
	}

	/**
	 * With duplicate true, a linear scan compares text with equals and returns on the first match,
	 * so adding "rates" twice stores it once. With false it always appends.
	 */
	public void addLike(Word word, boolean duplicate) {
		if (duplicate) {
			Iterator iterator = this.likes.iterator();
			while (iterator.hasNext()) {
				Word existedWord = (Word) iterator.next();
				if (existedWord.text.equals(word.text))
					return;
			}
		}
		this.likes.add(word);
	}

	public void addDislike(Word word, boolean duplicate) {
		if (duplicate) {
			Iterator iterator = this.dislikes.iterator();
			while (iterator.hasNext()) {
				Word existedWord = (Word) iterator.next();
				if (existedWord.text.equals(word.text))
					return;
			}
		}
		this.dislikes.add(word);
	}
}
