package unnamed;

import org.json.JSONObject;

public class VersionInfo {
    public String version = null;
    public String url = null;
    public String description = null;
    public String miniVersion = null;
    public boolean forceUpdate = false;
    
    /**
     * Returns null only for null input. Missing keys fall back to JsonUtil defaults, and
     * forceUpdate defaults to false.
     */
    public static VersionInfo fromJson(JSONObject jsonObj)
    {
        if(jsonObj == null) return null;
        
        VersionInfo info = new VersionInfo();
        info.version = JsonUtil.getString(jsonObj, "version");
        info.url = JsonUtil.getString(jsonObj, "url");
        info.description = JsonUtil.getString(jsonObj, "description");
        // The key uses a hyphen, unlike the underscore in "force_update".
        info.miniVersion = JsonUtil.getString(jsonObj, "mini-version");
        info.forceUpdate = JsonUtil.getBoolean(jsonObj, "force_update", false);
        return info;
    }
}
