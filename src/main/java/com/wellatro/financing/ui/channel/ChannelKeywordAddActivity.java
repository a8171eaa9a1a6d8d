/*
 * Lets the user pick words to add to a channel's likes, or to its dislikes when the "likewords"
 * extra is false, and returns them to the screen that started it. On start it requests recommended
 * words for the channel into keywordData. Typing is passed to KeywordTextWatcher, and
 * onSearchQuery lets it start a suggestion search whose words go into searchResults. The adapter,
 * item-click listener and task callback each receive this activity. The static on* methods are
 * their way back into its private handlers. Chosen words collect in selectedWords until onFinish
 * returns them.
 */
package com.wellatro.financing.ui.channel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;

import java.util.ArrayList;
import java.util.LinkedList;

import unnamed.ChannelKeywordAddCallback;
import unnamed.ChannelKeywordAdapter;
import unnamed.ChannelKeywordItemClickListener;
import unnamed.KeywordTextWatcher;
import unnamed.RecommendWordsApi;
import unnamed.SuggestKeywordApi;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.UserPreference;

public class ChannelKeywordAddActivity extends HipuBaseActivity {
    
    ListView resultList = null;
    
    Button doneButton = null;
    
    public ImageView clearButton = null;
    
    EditText topicInput = null;
    
    TextView promptText = null;
    
    View progressView = null;
    
    public boolean likeWords = true;
    
    String channelId = null;
    
    /**
     * Becomes true only after a search response passes both success checks, and false again in
     * onClear.
     */
    public boolean hasSearchResults = false;
    
    /**
     * 推荐词
     */
    public UserPreference keywordData = null;
    
    public LinkedList searchResults = null;
    
    /**
     * Sent back whole by onFinish under the key "wordsList".
     */
    public ArrayList selectedWords = new ArrayList();
    
    private TextWatcher textWatcher = new KeywordTextWatcher(this);
    
    public BaseAdapter adapter = new ChannelKeywordAdapter(this);
    
    AdapterView.OnItemClickListener itemClickListener = new ChannelKeywordItemClickListener(
            this);
    
    TaskListener callback = new ChannelKeywordAddCallback(this);
    
    /**
     * Hides the spinner before checking the outcome, so a failed request also stops it. The data
     * is only used when both the request result and the API result report success.
     */
    private void applyKeywords(RecommendWordsApi recommendWordsApi) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (!recommendWordsApi.getResult().isSuccessful())
            return;
        if (!recommendWordsApi.getApiResult().isSuccessful())
            return;
        keywordData = recommendWordsApi.getRecommendWords();
        if (keywordData != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * A failed search keeps the previous results and flag unchanged.
     */
    private void applySearchResults(SuggestKeywordApi suggestKeywordApi) {
        if (!suggestKeywordApi.getResult().isSuccessful())
            return;
        
        if (!suggestKeywordApi.getApiResult().isSuccessful())
            return;
        
        searchResults = suggestKeywordApi.getWords();
        adapter.notifyDataSetChanged();
        
        hasSearchResults = true;
    }
    
    public static void onSearchQuery(ChannelKeywordAddActivity activity,
                                     CharSequence query) {
        activity.search(query);
    }
    
    public static void onKeywordsLoaded(ChannelKeywordAddActivity activity,
                                        RecommendWordsApi recommendWordsApi) {
        
        activity.applyKeywords(recommendWordsApi);
    }
    
    public static void onSearchResults(ChannelKeywordAddActivity activity,
                                       SuggestKeywordApi suggestKeywordApi) {
        activity.applySearchResults(suggestKeywordApi);
    }
    
    public static void onRequestFailed(ChannelKeywordAddActivity activity,
                                       Task requestTask) {
        activity.untrackCallback(requestTask);
    }
    
    /**
     * Each call sends a new request. Responses arrive through the shared callback and are applied
     * by applySearchResults.
     */
    private void search(CharSequence query) {
        SuggestKeywordApi webAction = new SuggestKeywordApi(callback);
        webAction.setChannelKeyword(channelId, query.toString());
        trackCallback(webAction);
        
        webAction.addToDispatcher();
    }
    
    private void requestRecommendedWords() {
        // An empty or missing channel id sends no request, so the progress view is never hidden by
        // applyKeywords.
        if (!TextUtils.isEmpty(channelId)) {
            RecommendWordsApi webAction = new RecommendWordsApi(callback);
            webAction.setChannelId(channelId);
            trackCallback(webAction);
            
            webAction.addToDispatcher();
        }
    }
    
    public void onClear(View view) {
        // Setting the text also notifies the attached TextWatcher. The result list is then emptied
        // in place and the flag is reset so the adapter can be refreshed.
        topicInput.setText(null);
        if (searchResults != null) {
            searchResults.clear();
        }
        hasSearchResults = false;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.channel_keyword_add_layout);
        
        resultList = (ListView) this.findViewById(R.id.listView);
        doneButton = (Button) this.findViewById(R.id.btnDone);
        clearButton = (ImageView) this.findViewById(R.id.btnClear);
        
        topicInput = (EditText) this.findViewById(R.id.edtTopic);
        topicInput.addTextChangedListener(textWatcher);
        
        promptText = (TextView) this.findViewById(R.id.prompt);
        progressView = this.findViewById(R.id.progress);
        
        // Defaults to likes when the caller sends no extra. Only the dislike case changes the
        // prompt text.
        likeWords = getIntent().getBooleanExtra("likewords", true);
        
        if (!likeWords) {
            promptText.setText(R.string.add_dislike_words);
        }
        channelId = getIntent().getStringExtra("channelid");
        
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(itemClickListener);
        requestRecommendedWords();
    }
    
    public void onFinish(View view) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("wordsList", selectedWords);
        data.putExtra("result", bundle);
        // Always reports RESULT_OK, even when nothing was selected. ChannelEditActivity ignores an
        // empty list.
        setResult(RESULT_OK, data);
        
        finish();
    }
}
