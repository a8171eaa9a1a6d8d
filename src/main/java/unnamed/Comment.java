/*
 * Turns one comment JSON object into a Comment, taking its text and creation time from the top
 * level and the author's name and profile image from a nested "user" object.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable
{
    private static final String logTag = Comment.class.getName();
    public String text = null;
    public String createdAt = null;
    public String userName = null;
    public String profileImageUrl = null;
    
    public static Comment fromJson(JSONObject jsonObj)
    {
        if(jsonObj == null) return null;
        
        Comment comment = new Comment();
        
        comment.text = JsonUtils.getString(jsonObj, "text");
        comment.createdAt = JsonUtils.getString(jsonObj, "created_at");
        try
        {
            // A missing or non-object "user" throws here. The exception is only logged, so the
            // comment is still returned with userName and profileImageUrl left null.
            JSONObject user = jsonObj.getJSONObject("user");
            comment.userName = JsonUtils.getString(user, "name");
            comment.profileImageUrl = JsonUtils.getString(user, "profile_image_url");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Logger.d(logTag, "Can't find user info in comment");
        }
        return comment;
    }
}
