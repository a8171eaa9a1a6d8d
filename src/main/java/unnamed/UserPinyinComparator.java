/*
 * Orders Weibo users by their pinyin field, ignoring case; a user whose pinyin is null makes the
 * comparison throw.
 */
package unnamed;

import java.util.Comparator;

public class UserPinyinComparator implements Comparator<WeiboUserInfo> {

	public int compareByPinyin(WeiboUserInfo lhs, WeiboUserInfo rhs) {
		return lhs.pinyin.compareToIgnoreCase(rhs.pinyin);
	}

	public int compare(WeiboUserInfo lhs, WeiboUserInfo rhs) {
		return compareByPinyin(lhs, rhs);
	}
	
}
