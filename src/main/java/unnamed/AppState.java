/*
 * Holds the process-wide client state as one lazily created instance: feed and channel lists,
 * loading flags, the signed-in account, the session cookie and per-user channel caches. init loads
 * the account, cookie, stored best-news list, stored user channel cache and preference settings.
 * refresh(true) releases in-memory lists and then writes the account, user data and preferences
 * back. Channel lookups go through findChannel, which checks the recent items, then the current
 * user's ChannelCache, then the news, favorite and pending lists. Per-user channel data lives in
 * userChannels, matched by UserInfo.userId, and is written as one ChannelCache file in the user
 * directory with each channel's topWords left out.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellatro.financing.HipuApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AppState {
    private static final String TAG = AppState.class.getName();
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed object.
     */
    private static volatile AppState instance = null;
    public LinkedList pendingList;
    public boolean loading = false;
    public boolean refreshing = false;
    public boolean loadingMore = false;
    public boolean hasMore = false;
    public long lastTime = 0;
    /**
     * Stored under the loading_image preference; 1 is also the default when that key is absent.
     */
    public int loadingImageMode = 1;
    public boolean pushEnabled = true;
    public QuestionInfo pendingQuestion = null;
    public int recommendTotal = 0;
    public boolean ready = false;
    public LinkedList tempList = null;
    public LinkedList bestNewsList = null;
    public LinkedList recentList = null;
    public LinkedList cachedList = null;
    public LinkedList hotNewsList = null;
    LinkedList recentItems;
    UserInfo account = null;
    /**
     * Initial capacity 600; init recreates it with the same capacity only if it has been set to
     * null.
     */
    public ArrayList items = new ArrayList<Object>(600);
    public int counter = 0;
    public int lastId = -1;
    /**
     * Session cookie, mirrored in the cookie preferences file by setCookie and read back by
     * loadCookie during init.
     */
    String cookie = null;
    int retryCount = 0;
    /**
     * One ChannelCache per user id, found by linear scan; entries may be null, and getChannelData
     * skips them while saveChannelData removes them.
     */
    List userChannels = new LinkedList();
    public LinkedList newsList = new LinkedList();
    public LinkedList favoriteList = new LinkedList();
    public LinkedList userList;
    /**
     * When non-null, loadDefaultChannels copies these into the current user's cache.
     */
    public LinkedList guideChannels = null;
    public LinkedList recommendChannels = new LinkedList();
    public LinkedList sortedChannels = null;
    public LinkedList sidebarChannels = null;
    public LinkedList weiboFriends = null;
    public boolean channelsChanged = false;
    public boolean needsRefresh = false;
    public int refreshState = 0;
    public boolean loginChanged = false;
    public boolean loggedIn = false;
    public boolean newUser = false;
    public boolean liked = false;
    public int likeCount = 0;
    public long serverTime = 0;
    public int pendingPosition = -1;
    public int pendingSourceType = -1;

    /**
     * Private, so instances come only from getInstance or reset; userList starts empty and the
     * other lists keep their field initial values.
     */
    private AppState() {
        this.tempList = null;
        userList = new LinkedList();
    }

    /**
     * The unlocked first check avoids taking the class lock once the instance exists; the second
     * check inside the lock stops two threads that both saw null from each building an instance.
     */
    public static AppState getInstance() {
        if (instance == null) {
            synchronized (AppState.class) {
                if (instance == null) {
                    instance = new AppState();
                }
            }
        }
        return instance;
    }

    public static AppState get() {
        return getInstance();
    }

    /**
     * Empties the topWords list of each Channel in the given list and leaves the channels in
     * place; channels whose topWords is null are skipped, and every element must be a Channel or
     * the cast throws.
     */
    private void clearCaches(LinkedList paramLinkedList) {
        if (paramLinkedList != null) {
            Iterator localIterator = paramLinkedList.iterator();
            while (localIterator.hasNext()) {
                Channel localChannel = (Channel) localIterator.next();
                if (localChannel.topWords == null) continue;
                localChannel.topWords.clear();
            }
        }
    }

    /**
     * The new object holds only constructor defaults; init is not run here, so it has no loaded
     * account, cookie or stored data.
     */
    public static void reset() {
        instance = null;
        instance = new AppState();
    }

    /**
     * News and favorite channels are kept and only their topWords are emptied, while most other
     * lists are set to null; recentList is cleared before being dropped, which also empties it for
     * any other reference to the same list.
     */
    private void clearData() {
        this.userChannels.clear();
        clearCaches(this.newsList);
        clearCaches(this.favoriteList);
        this.bestNewsList = null;
        this.hotNewsList = null;
        this.pendingList = null;
        this.cachedList = null;
        this.userList = null;
        this.tempList = null;
        this.recentItems = null;
        if (this.recentList != null) {
            this.recentList.clear();
        }
        this.recentList = null;
    }


    /**
     * Stores the cookie together with the current time in milliseconds under last_login; commit
     * writes synchronously and its boolean result is not checked.
     */
    private void saveCookie() {
        SharedPreferences localSharedPreferences = HipuApplication.getInstance().getSharedPreferences("cookie", Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        localEditor.putString("cookie", this.cookie);
        localEditor.putLong("last_login", new Date().getTime());
        localEditor.commit();
    }

    /**
     * A missing key leaves cookie null, and the next setCookie call then writes whatever value it
     * gets.
     */
    private void loadCookie() {
        SharedPreferences localSharedPreferences = HipuApplication.getInstance().getSharedPreferences("cookie", Context.MODE_PRIVATE);
        this.cookie = localSharedPreferences.getString("cookie", null);
    }

    /**
     * Searches newsList, favoriteList and pendingList in that order and returns the first Channel
     * whose id equals the argument, skipping null ids. Any of the three lists that is null is
     * replaced by a new empty list, so all three are non-null after a call. Returns null when no
     * list holds the id, including for a null argument, because equals(null) is false.
     */
    public Channel findChannelInLists(String paramString) {
        if (this.newsList != null) {
            Iterator localIterator = this.newsList.iterator();
            while (localIterator.hasNext()) {
                Channel channel = (Channel) localIterator.next();
                if (channel.id == null) continue;
                if (channel.id.equals(paramString)) {
                    return channel;
                }
            }
        } else {
            this.newsList = new LinkedList();
        }
        if (this.favoriteList != null) {
            Iterator localIterator = this.favoriteList.iterator();
            while (localIterator.hasNext()) {
                Channel channel = (Channel) localIterator.next();
                if (channel.id == null) continue;
                if (channel.id.equals(paramString)) {
                    return channel;
                }
            }
        } else {
            this.favoriteList = new LinkedList();
        }
        if (this.pendingList != null) {
            Iterator localIterator = this.pendingList.iterator();
            while (localIterator.hasNext()) {
                Channel localChannel = (Channel) localIterator.next();
                if (localChannel.id == null) continue;
                if (localChannel.id.equals(paramString)) {
                    return localChannel;
                }
            }
        } else {
            this.pendingList = new LinkedList();
        }
        return null;
    }


    /**
     * A negative userId, such as the -1 of a signed-out UserInfo, skips the search and returns
     * null. Otherwise a miss creates and registers an empty cache: getChannelData(7) with no entry
     * for 7 appends and returns a new cache whose userId is 7.
     */
    public ChannelCache getChannelData(int userId) {
        ChannelCache cache = null;
        if (userId >= 0) {
            Iterator localIterator = userChannels.iterator();
            while (localIterator.hasNext()) {
                cache = (ChannelCache) localIterator.next();
                if (cache == null || cache.userId != userId) continue;
                return cache;
            }
            cache = new ChannelCache();
            cache.userId = userId;
            userChannels.add(cache);
        }
        return cache;
    }

    /**
     * Keeps at most five recent channels, oldest first, with no duplicate ids; a channel with an
     * empty id is ignored.
     */
    public void addRecent(Channel channel) {
        if (this.recentItems == null) {
            this.recentItems = new LinkedList();
        }
        // The duplicate scan and the insert run while holding the singleton's monitor.
        if (!TextUtils.isEmpty(channel.id))
            synchronized (instance) {
            int i = 0;
            Iterator localIterator = this.recentItems.iterator();
            while (localIterator.hasNext())
                if ((((Channel) localIterator.next()).id.equals(channel.id))) {
                    i = 1;
                    break;
                }
            if (i == 0) {
                // When the list is full, the oldest entry is removed before appending, and its
                // topWords is dropped if its priority is 0. Example: with A, B, C, D, E stored,
                // adding F removes A and leaves B, C, D, E, F.
                if (this.recentItems.size() >= 5) {
                    Channel local = (Channel) this.recentItems.removeFirst();
                    if (local.priority == 0) {
                        local.topWords = null;
                    }
                    this.recentItems.add(channel);
                } else {
                    this.recentItems.add(channel);
                }
            }
        }
    }

    /**
     * null becomes a fresh signed-out UserInfo with userId -1; in both cases the account is
     * written to preferences at once through save.
     */
    public void setAccount(UserInfo account) {
        if (account == null) {
            this.account = new UserInfo();
        } else {
            this.account = account;
        }
        this.account.save();
    }

    /**
     * Replaces the stored cache that has the same userId with the given one, appending it at the
     * end; null input is ignored and only the first match is removed.
     */
    public void saveChannelData(ChannelCache cache) {
        if (cache != null) {
            int i = this.userChannels.size();
            int j = 0;
            while (j < i) {
                ChannelCache stored = (ChannelCache) this.userChannels.get(j);
                if (stored == null) {
                    this.userChannels.remove(j);
                    i = this.userChannels.size();
                    // Steps back after removing a null entry so that the element shifted into
                    // index j is checked after the j++ below.
                    j--;
                } else if (stored.userId == cache.userId) {
                    this.userChannels.remove(j);
                    break;
                }

                j++;
            }
            this.userChannels.add(cache);
        }
    }

    /**
     * true first releases in-memory lists through clearData; the writes that follow run in both
     * cases. saveUserData goes through getCurrentChannelData, so it can create and register an
     * empty cache for the current user.
     */
    public void refresh(boolean paramBoolean) {
        if (paramBoolean) {
            clearData();
        }
        getAccount().save();
        saveUserData();
        Prefs.putInt("loading_image", this.loadingImageMode);
        Prefs.putBoolean("enable_push", this.pushEnabled);
        Prefs.putInt("recommend_total", this.recommendTotal);
    }

    /**
     * Returns null for an empty id or no match; creates recentItems if it is null, so later scans
     * need no null check.
     */
    public synchronized Channel findRecent(String paramString) {
        if (!TextUtils.isEmpty(paramString)) {
            if (this.recentItems == null) {
                this.recentItems = new LinkedList();
            }
            Iterator localIterator = this.recentItems.iterator();
            while (localIterator.hasNext()) {
                Channel channel = (Channel) localIterator.next();
                if (channel.id == null) continue;
                if (channel.id.equals(paramString)) {
                    return channel;
                }
            }
        }
        return null;
    }

    /**
     * userChannels gets a fresh list before loadUserData appends the stored cache, so caches held
     * from earlier use of this object are discarded.
     */
    public void init() {
        this.account = UserInfo.load();
        loadCookie();
        this.userChannels = new LinkedList();
        loadBestNews();
        loadUserData();
        if (this.items == null) {
            this.items = new ArrayList(600);
        }
        this.loading = false;
        this.refreshing = false;
        this.loadingMore = false;
        this.hasMore = false;
        this.tempList = null;
        this.cachedList = null;
        this.recentList = null;
        this.hotNewsList = null;
        this.counter = 0;
        this.recentItems = new LinkedList();
        // When the keys are absent, the image mode defaults to 1 and push defaults to enabled;
        // recommend_total uses the default of Prefs.getInt.
        this.loadingImageMode = Prefs.getInt("loading_image", 1);
        this.pushEnabled = Prefs.getBoolean("enable_push", Boolean.valueOf(true));
        this.recommendTotal = Prefs.getInt("recommend_total");
        this.userList = new LinkedList();
    }

    /**
     * Lookup order is recent items, then the current user's channel cache, then
     * findChannelInLists. The cache is used only when hasChannel confirms the id; otherwise the
     * lookup falls through to findChannelInLists, which may create missing lists.
     */
    public Channel findChannel(String paramString) {
        Channel localChannel = findRecent(paramString);
        if (localChannel == null) {
            ChannelCache cache = getCurrentChannelData();
            if ((cache != null) && (cache.hasChannel(paramString))) {
                localChannel = cache.findChannel(paramString);
            } else {
                AppState localAppState = getInstance();
                localChannel = localAppState.findChannelInLists(paramString);
            }
        }
        return localChannel;
    }

    /**
     * getAccount never returns null, so a cache is always returned. For a signed-out account
     * (userId -1), getChannelData returns null, so each call builds a new empty cache for -1, and
     * saveChannelData stores it in place of the previous one.
     */
    public ChannelCache getCurrentChannelData() {
        ChannelCache cache = null;
        AppState localAppState1 = getInstance();
        UserInfo account = localAppState1.getAccount();
        if (account != null) {
            cache = getChannelData(getInstance().account.userId);
            if (cache == null) {
                cache = new ChannelCache();
                cache.userId = account.userId;
                AppState localAppState3 = getInstance();
                localAppState3.saveChannelData(cache);
            }
        }
        return cache;
    }

    /**
     * Clears the user directory named by the current userId before setAccount(null) resets that id
     * to -1. The method then empties the in-memory news, best-news and channel lists, zeroes the
     * recommend total, and clears the external caches and the recommended documents.
     */
    public void clearAllNews() {
        FileUtils.clearUserDir(String.valueOf(this.account.userId));
        String str = FileUtils.getUserDir() + "/bestNewsList";
        File localFile = new File(str);
        if (localFile.exists()) {
            localFile.delete();
        }
        setAccount(null);
        if (this.bestNewsList != null) {
            this.bestNewsList.clear();
        }
        this.tempList = null;
        if (this.userChannels != null) {
            this.userChannels.clear();
        }
        if (this.newsList != null) {
            this.newsList.clear();
        }
        this.recommendTotal = 0;
        CacheUtils.clearAll();
        NewsDatabase.clearRecommendDocs();
    }

    /**
     * Writes to preferences only when the value changes, so repeated calls with the same cookie
     * cause no disk write.
     */
    public void setCookie(String paramString) {
        if ((this.cookie == null) || (!this.cookie.equals(paramString))) {
            this.cookie = paramString;
            saveCookie();
        }
    }

    public String getCookie() {
        return this.cookie;
    }

    public UserInfo getUserInfo() {
        return getAccount();
    }

    public ChannelCache getChannelCache() {
        return getCurrentChannelData();
    }

    /**
     * Drops the current user's channel cache; the next getCurrentChannelData builds an empty one.
     */
    public void clearChannelCache() {
        this.userChannels.remove(getCurrentChannelData());
    }

    /**
     * Refills the current user's channel cache with the guide channels, when any were fetched.
     */
    public void loadDefaultChannels() {
        if (this.guideChannels != null) {
            getCurrentChannelData().addChannels(this.guideChannels);
        }
    }

    /**
     * Supplies a signed-out UserInfo when none is set, so callers never get null; unlike
     * setAccount(null), this new account is not saved.
     */
    public UserInfo getAccount() {
        if (this.account == null) {
            synchronized (this) {
                this.account = new UserInfo();
            }
        }
        return this.account;
    }

    /**
     * Empties lists in place instead of setting them to null, so other references see them empty.
     * The emptied bestNewsList is then written over the stored copy; a null bestNewsList skips the
     * write.
     */
    public void clearState() {
        if (this.newsList != null) {
            this.newsList.clear();
        }
        if (this.recentList != null) {
            this.recentList.clear();
        }
        if (this.bestNewsList != null) {
            this.bestNewsList.clear();
        }
        saveBestNews();
        this.recommendTotal = 0;
        this.loading = false;
        this.pendingQuestion = null;
        this.counter = 0;
        if (this.pendingList != null) {
            this.pendingList.clear();
        }
        this.userChannels.clear();
    }

    /**
     * Uses the user directory plus /bestNewsList, the same file that loadBestNews reads and
     * clearAllNews deletes.
     */
    public void saveBestNews() {
        if (this.bestNewsList != null) {
            String str = FileUtils.getUserDir() + "/bestNewsList";
            ObjectStore.save(this.bestNewsList, str);
        }
    }

    /**
     * Keeps the current list when nothing is stored; a stored object that is not a LinkedList
     * makes the cast throw.
     */
    public void loadBestNews() {
        Object localObject = ObjectStore.load(FileUtils.getUserDir() + "/bestNewsList");
        if (localObject != null) {
            this.bestNewsList = ((LinkedList) localObject);
        }
    }

    /**
     * Same save-and-load scheme as the best-news pair, using the hotNewsList file.
     */
    public void saveHotNews() {
        if (this.hotNewsList != null) {
            String str = FileUtils.getUserDir() + "/hotNewsList";
            ObjectStore.save(this.hotNewsList, str);
        }
    }

    public void loadHotNews() {
        Object localObject = ObjectStore.load(FileUtils.getUserDir() + "/hotNewsList");
        if (localObject != null) {
            this.hotNewsList = ((LinkedList) localObject);
        }
    }

    /**
     * Serializes the current user's ChannelCache to the userData file in the user directory.
     */
    public void saveUserData() {
        ChannelCache cache = getCurrentChannelData();
        LinkedList localLinkedList = cache.getChannels();
        // A null channel list is swapped for an empty one, so both loops below then do nothing.
        if (localLinkedList == null) {
            localLinkedList = new LinkedList();
        }
        int i = localLinkedList.size();
        // top words are detached while writing and put back afterwards
        Object[] arrayOfObject = new Object[i];
        // arrayOfObject keeps each channel's topWords by index, so the second loop can put them
        // back on the same channels; this depends on the list not changing between the two loops.
        for (int j = 0; j < i; j++) {

            Channel channel = (Channel) localLinkedList.get(j);
            arrayOfObject[j] = channel.topWords;
            channel.topWords = null;
        }
        ObjectStore.save(cache, FileUtils.getUserDir() + "/userData");
        for (int i1 = 0; i1 < i; i1++) {
            Channel n = (Channel) localLinkedList.get(i1);
            n.topWords = ((LinkedList) arrayOfObject[i1]);
        }
        Logger.info(TAG, "save user data to file success");
    }

    /**
     * Appends the stored cache to userChannels; a missing file leaves the list unchanged and only
     * logs.
     */
    public void loadUserData() {
        Object localObject = ObjectStore.load(FileUtils.getUserDir() + "/userData");
        if (localObject != null) {
            ChannelCache cache = (ChannelCache) localObject;
            this.userChannels.add(cache);
            Logger.info(TAG, "restore user data from file success");
        } else {
            Logger.info(TAG, "restore user data from file failed");
        }
    }
}
