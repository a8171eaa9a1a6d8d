/*
 * Builds a tree of channel groups from JSON: an object with "channelslist" becomes a parent whose
 * children are parsed recursively, and any other object becomes a leaf holding its "tag" and the
 * Channel entries under "channels". A parent's tag names are its children's tag names joined with
 * a fixed separator character.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelGroup
{
    public LinkedList groups = null;
    public ArrayList channels = null;
    public String rawJson = null;
    private String tagNames = null;

    public ChannelGroup() {

    }

    public static ChannelGroup fromJson(JSONObject jsonObj) {
        if (jsonObj == null) {
            return null;
        }
        ChannelGroup group = null;
        if (jsonObj.has("channelslist"))//sub group
        {
            try {
                JSONArray subChannelGroups = jsonObj.getJSONArray("channelslist");
                if (subChannelGroups != null) {
                    group = new ChannelGroup();
                    group.groups = new LinkedList();
                    for (int i = 0; i < subChannelGroups.length(); i++) {
                        JSONObject jsonGroup = subChannelGroups.getJSONObject(i);
                        ChannelGroup subGroup = ChannelGroup.fromJson(jsonGroup);
                        // A child that parses to null is dropped and adds no tag name. With
                        // children tagged A and B, the parent reads A, separator, B. An empty or
                        // null name so far is replaced rather than joined.
                        if (subGroup != null){
                            if (TextUtils.isEmpty(group.tagNames)){
                                group.tagNames = subGroup.tagNames;
                            }else{
                                group.tagNames = group.tagNames +"\u3001"+ subGroup.tagNames;
                            }
                            group.groups.add(subGroup);
                        }
                    }
                }
            } catch (JSONException e) {
            }
            // A JSONException part way through the list ends the loop, but the children parsed
            // before it are still returned. The result is null only when the array itself can't be
            // read.
            return group;
        } else {//一级
            try {
                JSONArray channels = jsonObj.getJSONArray("channels");
                group = new ChannelGroup();
                group.tagNames = JsonUtils.getString(jsonObj,"tag");
                if (channels != null) {
                    group.channels = new ArrayList();
                    for (int j = 0; j < channels.length(); j++) {
                        Channel cInfo = Channel.fromJson(channels.getJSONObject(j));
                        if (cInfo != null) {
                            group.channels.add(cInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                // Unlike the nested branch, any JSONException here, including a missing "channels"
                // key, discards the whole leaf.
                group = null;
            }
            return group;
        }
    }

    public String getTagNames() {
        return tagNames;
    }
}
