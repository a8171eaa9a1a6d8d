/*
 * Parses a question prompt: its text from desp, a token, and a list of TextStyle runs.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionInfo {
	public String description = null;
	public String token = null;
	public ArrayList styles = null;

	/**
	 * Returns null for null input. styles stays null when the array is missing, and a failing
	 * element ends the loop with earlier styles kept. A missing range or start becomes 0.
	 */
	public static QuestionInfo fromJson(JSONObject json) {
		QuestionInfo question = null;
		if (json != null) {
			question = new QuestionInfo();
			question.description = JsonUtils.getString(json, "desp");
			question.token = JsonUtils.getString(json, "token");
			try {
				JSONArray styles = json.getJSONArray("styles");
				question.styles = new ArrayList(styles.length());
				for (int i = 0; i < styles.length(); i++) {
					JSONObject style = styles.getJSONObject(i);
					TextStyle textStyle = new TextStyle();
					textStyle.range = JsonUtils.getInt(style, "range", 0);
					textStyle.start = JsonUtils.getInt(style, "start", 0);
					textStyle.fontColor = JsonUtils.getString(style, "font-color");
					textStyle.fontWeight = JsonUtils.getString(style, "font-weight");
					question.styles.add(textStyle);
				}
			} catch (JSONException e) {
			}
		}
		return question;
	}
}
