/*
 * Parses a push notification whose "payload" object carries rid and rtype plus a nested "aps"
 * object with alert, badge and sound.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage 
{   
    public String alert = null;
    public int badge = 0;
    public String sound = "default";
    
    public String rid = null;
    public String rtype = null;
    
    public static PushMessage fromJson(JSONObject jsonObj)
    {
        if(jsonObj == null) return null;
        
        PushMessage msg = new PushMessage();
        
        try
        {
            // A missing "payload" or "aps" throws. The exception is only printed, so the message
            // still comes back with the fields read so far: without "aps", rid and rtype are set,
            // alert stays null, badge 0 and sound "default".
            JSONObject msgJson = jsonObj.getJSONObject("payload");
            
            msg.rid = JsonUtils.getString(msgJson, "rid");
            msg.rtype = JsonUtils.getString(msgJson, "rtype");
            
            JSONObject msgData = msgJson.getJSONObject("aps");
        
            msg.alert = JsonUtils.getString(msgData, "alert");
            msg.badge = JsonUtils.getInt(msgData, "badge", 0);
            // The "default" sound initializer is replaced by whatever JsonUtils returns when "aps"
            // is present.
            msg.sound = JsonUtils.getString(msgData, "sound");
        }
        catch (JSONException e)
        {   
            e.printStackTrace();
        }       
        
        return msg;     
    }
}
