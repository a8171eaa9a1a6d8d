package unnamed;

/**
 * errorMsg is also -1 for some failures, such as a cancelled fetch.
 */
public interface FetchCompleteListener {
    /***
     * Called when the news fetch is completed
     * @param offset the offset of the news to fetch
     * @param succeeds true if the fetch succeeds, false otherwise.
     * @param errorMsg string resource id of the error message, or -1.
     */
    void onFetchComplete(int offset, boolean succeeds, int errorMsg);
}
