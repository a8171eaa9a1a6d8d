/*
 * Serializable record of one Weibo user, built from an API user object and kept in the friends
 * cache. fromJson copies the name, screen name, profile image URL and string id, then derives the
 * pinyin sort key from the screen name; a null object gives null.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public class WeiboUserInfo implements Serializable {

	public String name;
	public String screenName;
	public String profileImageUrl;
	public String uid;
	public String pinyin;
	
	public static WeiboUserInfo fromJson(JSONObject json) {
		if (null == json) {
			return null;
		}
		WeiboUserInfo user = new WeiboUserInfo();
		user.name = JsonUtils.getString(json, "name");
		user.screenName = JsonUtils.getString(json,"screen_name");
		user.profileImageUrl = JsonUtils.getString(json,"profile_image_url");
		user.uid = JsonUtils.getString(json, "idstr");
		user.pinyin = PinyinUtils.toPinyin(user.screenName);
		return user;
	}
	
	@Override
	public String toString() {
		return "UserInfo [" +
				"userName=" + name + ",uid=" + uid + 
				", imgUrl=" + profileImageUrl
				+ ", py=" + pinyin + "]";		
	} 
}
