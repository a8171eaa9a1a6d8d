/*
 * Loads the signed-in user's Weibo friend list in the background and hands it to a callback on the
 * main thread. Unless a refresh is forced it reads the file cache first. If that gives nothing, it
 * calls the Weibo friends API with the stored source-0 token and uid, parses the users, sorts them
 * by pinyin and writes them back to the cache. The friends field carries the result from the
 * background step to onPostExecute, and the callback gets null when nothing could be loaded.
 */
package unnamed;

import android.os.AsyncTask;

import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.HttpManager;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchWeiboFriendsTask extends AsyncTask<Void, Void, Void> {

	private static final String logTag = FetchWeiboFriendsTask.class.getName();

	private FriendsLoadCallback callback = null;
	private ArrayList friends = null;
	private boolean forceRefresh = false;

	public FetchWeiboFriendsTask(boolean forceUpdate, FriendsLoadCallback cb) {

		this.callback = cb;
		this.forceRefresh = forceUpdate;
	}

	private void parseFriends(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			JSONArray array = json.getJSONArray("users");
			// A missing or non-array "users" key throws JSONException and is handled by the catch.
			if (null != array) {
				friends = new ArrayList(array.length());
				for (int i = 0; i < array.length(); ++i) {
					
					// An entry that is not an object throws and ends the parse; the users already
					// added are still sorted and cached below.
					WeiboUserInfo user = WeiboUserInfo.fromJson(array.getJSONObject(i));
					if (null != user) {
						friends.add(user);
					}
				}
			} else {
				Logger.error(logTag, "Empty weibo friends list occurs");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.debug(logTag, "Parse weibo contacts list from json string failed");
		}
		// The list is written to the cache already sorted, so a cache hit needs no sort.
		if (null != friends) {
			Collections.sort(friends, new UserPinyinComparator());
			WeiboFriendsCache.saveFriends(friends);
		}
	}

	protected Void fetchFriends(Void... params) {
		if (!forceRefresh) { 
			friends = WeiboFriendsCache.loadFriends();
		}
		// An empty cached list counts as a miss, as does forceRefresh, which skips the cache read.
		if (null == friends || friends.size() < 1) {
			WeiboParameters weiboParams = new WeiboParameters();
			UserInfo userInfo = AppState.getInstance().getUserInfo();
			if (null == userInfo) {
				return null;
			}
			// Without a user or a source-0 token the task ends with friends null or the empty
			// cached list, and the callback gets that.
			AccountInfo curAccount = userInfo.findThirdPartyToken(0);
			if (null == curAccount) {
				return null;
			}
			weiboParams.add("access_token", curAccount.accessToken);
			weiboParams.add("uid", curAccount.userId);
			try {
				String result = HttpManager.openUrl("https://api.weibo.com/2/friendships/friends.json", "GET", 
					weiboParams, null);
				// A null response or a network failure leaves friends as it was, so the callback
				// may get null.
				if (null != result) {
					parseFriends(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.debug(logTag, "get weibo contacts list from server failed.");
			}
		}
		return null;
	}
	
	protected void deliverResult(Void result) {
		// Runs on the main thread after doInBackground, so a callback set through setCallback
		// before then is the one used.
		if (null != callback) {
			callback.onFriendsLoaded(friends);
		}
	}
	
	public void setCallback(FriendsLoadCallback cb) {
		callback = cb;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return fetchFriends(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		deliverResult(result);
	}
}
