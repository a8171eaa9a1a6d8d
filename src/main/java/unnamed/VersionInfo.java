package unnamed;

import org.json.JSONObject;

public class VersionInfo {
    public String version = null;
    public String url = null;
    public String description = null;
    public String miniVersion = null;
    public boolean forceUpdate = false;
    
    /**
     * Returns null only for null input. Missing keys fall back to JsonUtils defaults, and
     * forceUpdate defaults to false.
     */
    public static VersionInfo fromJson(JSONObject jsonObj)
    {
        if(jsonObj == null) return null;
        
        VersionInfo info = new VersionInfo();
        info.version = JsonUtils.getString(jsonObj, "version");
        info.url = JsonUtils.getString(jsonObj, "url");
        info.description = JsonUtils.getString(jsonObj, "description");
        // The key uses a hyphen, unlike the underscore in "force_update".
        info.miniVersion = JsonUtils.getString(jsonObj, "mini-version");
        info.forceUpdate = JsonUtils.getBoolean(jsonObj, "force_update", false);
        return info;
    }
}
