/*
 * Models one keyword, with an id, display text, type, weight, selected flag and an add-or-remove
 * marker, and converts it to and from JSON. equals and hashCode both depend only on wordId, so
 * sets and maps treat words with the same id as one entry.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Word implements Serializable
{
    private static final String TAG = Word.class.getName();
    public String text = null;
    /**
     * toJson writes 1 as "+" and -1 as "-"; any other value writes no opt key. fromJson sets it to
     * 0.
     */
    public int opt = 0;
    public boolean selected = false;
    public String type = "token";
    public float weight = 0.0F;
    public String wordId = null;

    /**
     * Returns null for null input; a missing type falls back to "token".
     */
    public static Word fromJson(JSONObject paramJSONObject)
    {
        Word localWord = null;
        if (paramJSONObject != null)
        {
            localWord = new Word();
            localWord.type = JsonUtils.getString(paramJSONObject, "type");
            if (localWord.type == null)
                localWord.type = "token";
            localWord.wordId = JsonUtils.getString(paramJSONObject, "word_id");
            localWord.text = JsonUtils.getString(paramJSONObject, "display");
            localWord.weight = JsonUtils.getFloat(paramJSONObject, "weight", 0.0F);
            localWord.selected = JsonUtils.getBoolean(paramJSONObject, "selected", false);
            localWord.opt = 0;
        }
        return localWord;
    }

    @Override
    public boolean equals(Object paramObject)
    {
        boolean bool;
        if (this == paramObject)
            bool = true;
        else if (!(paramObject instanceof Word))
            bool = false;
        else
        {
            Word localWord = (Word)paramObject;
            // TextUtils.equals counts two null ids as equal, which matches hashCode returning 0
            // for a null id.
            if (TextUtils.equals(this.wordId, localWord.wordId))
                bool = true;
            else
                bool = false;
        }
        return bool;
    }

    @Override
    public int hashCode()
    {
        return this.wordId == null ? 0 : this.wordId.hashCode();
    }

    /**
     * An empty type is changed to "token" on this object itself, not only in the output.
     */
    public JSONObject toJson()
    {
        JSONObject localJSONObject = new JSONObject();
        try
        {
            localJSONObject.put("word_id", this.wordId);
            localJSONObject.put("display", this.text);
            if (TextUtils.isEmpty(this.type))
                this.type = "token";
            localJSONObject.put("type", this.type);
            if (this.opt == 1)
                localJSONObject.put("opt", "+");
            else if (this.opt == -1)
                localJSONObject.put("opt", "-");
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
            Logger.debug(TAG, "builder keywor json object failed");
        }
        return localJSONObject;
    }
}
