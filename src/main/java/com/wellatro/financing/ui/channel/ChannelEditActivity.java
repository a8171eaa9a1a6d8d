/*
 * Lets the user edit one channel's liked and disliked keywords, or unsubscribe from the channel.
 * onCreate reads the channel id and requests the current words; the listener later calls
 * refreshKeywords, which draws them through showKeywords. Deleting a word, or picking new ones in
 * ChannelKeywordAddActivity, changes keywordData at once and records the same edit in likeChanges
 * or dislikeChanges. onDone sends only those change lists to the server. Every request goes
 * through the shared callback and is registered with trackCallback. handleResponse lets the
 * listener untrack a finished task.
 */
package com.wellatro.financing.ui.channel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.R;
import com.wellatro.financing.ui.HipuBaseActivity;

import java.util.ArrayList;
import java.util.UUID;

import unnamed.Analytics;
import unnamed.ChannelEditListener;
import unnamed.ChannelWordsApi;
import unnamed.DeleteChannelApi;
import unnamed.SetChannelWordsApi;
import unnamed.Task;
import unnamed.TaskListener;
import unnamed.UserPreference;
import unnamed.Word;

public class ChannelEditActivity extends HipuBaseActivity implements View.OnClickListener {
    
    @SuppressWarnings("unused")
    private static final String TAG = ChannelEditActivity.class.getName();
    
    LinearLayout likesLayout = null;
    
    LinearLayout dislikesLayout = null;
    
    TextView emptyLikesText = null;
    
    TextView emptyDislikesText = null;
    
    TextView titleText = null;
    
    public View progressView = null;
    
    TextView subtitleText = null;
    
    Button doneButton = null;
    
    /**
     * Set by the first delete or add. From then on the done button shows the done text and the
     * blue background, so it only needs to change once.
     */
    boolean edited = false;
    
    /**
     * 用户兴趣词
     */
    public UserPreference keywordData = null;
    
    /**
     * Likes word to be added to or removed from the server
     */
    public ArrayList likeChanges = new ArrayList();
    
    /**
     * Dislikes word to be added to or removed from the server
     */
    public ArrayList dislikeChanges = new ArrayList();
    
    public String channelId = null;
    
    String channelName = null;
    
    /**
     * Attempts left while the keyword data has not arrived yet
     */
    int retryCount = 6;
    
    TaskListener callback = new ChannelEditListener(this);
    
    /**
     * Inflates one row per three words and appends the rows to rootLayout without clearing it, so
     * callers that redraw call removeAllViews first. For 5 words, row one holds words 0–2 and row
     * two holds words 3–4, with its third slot set INVISIBLE so the row keeps its width.
     */
    private void addKeywordViews(LinearLayout rootLayout, ArrayList wordList,
                                 boolean isLiked) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        
        for (int i = 0; i < wordList.size(); i += 3) {
            View wordLayout = null;
            if (isLiked)
                wordLayout = layoutInflater.inflate(
                        R.layout.channel_keyword_item, rootLayout, false);
            else
                wordLayout = layoutInflater.inflate(
                        R.layout.channel_keyword_dislike_item, rootLayout,
                        false);
            
            LinearLayout keywordLayout[] = new LinearLayout[3];
            keywordLayout[0] = (LinearLayout) wordLayout
                    .findViewById(R.id.keyword1);
            keywordLayout[1] = (LinearLayout) wordLayout
                    .findViewById(R.id.keyword2);
            keywordLayout[2] = (LinearLayout) wordLayout
                    .findViewById(R.id.keyword3);
            
            TextView wordText[] = new TextView[3];
            wordText[0] = (TextView) keywordLayout[0].findViewById(R.id.txtTitle);
            wordText[1] = (TextView) keywordLayout[1].findViewById(R.id.txtTitle);
            wordText[2] = (TextView) keywordLayout[2].findViewById(R.id.txtTitle);
            
            ImageButton deleteBtn[] = new ImageButton[3];
            deleteBtn[0] = (ImageButton) keywordLayout[0]
                    .findViewById(R.id.btnDelete);
            deleteBtn[1] = (ImageButton) keywordLayout[1]
                    .findViewById(R.id.btnDelete);
            deleteBtn[2] = (ImageButton) keywordLayout[2]
                    .findViewById(R.id.btnDelete);
            
            for (int j = 0; j < 3; j++) {
                if (wordList.size() > (i + j)) {
                    Word word = (Word) wordList.get(i + j);
                    wordText[j].setText(word.text);
                    deleteBtn[j].setOnClickListener(this);
                    // The default tag is the word's position in wordList and the keyed tag says
                    // which list it came from. onClick reads both to find the word to delete.
                    deleteBtn[j].setTag(i + j);
                    deleteBtn[j].setTag(R.id.btnDelete, isLiked);
                } else {
                    keywordLayout[j].setVisibility(View.INVISIBLE);
                }
            }
            
            rootLayout.addView(wordLayout);
        }
    }
    
    /**
     * Static entry point used by code outside this class to redraw the lists once data has
     * arrived.
     */
    public static void refreshKeywords(final ChannelEditActivity activity) {
        activity.showKeywords();
    }
    
    public static void handleResponse(ChannelEditActivity activity, Task response) {
        activity.untrackCallback(response);
    }
    
    /**
     * If the text already has a pending change, a pending removal (opt -1) is cancelled by
     * deleting that entry, and a pending add is left alone. Otherwise the word is queued with opt
     * 1. Removing by index inside the for-each is followed at once by return, so the iteration
     * never continues over the changed list.
     */
    private void markLiked(Word word) {
        int index = 0;
        for (Word keywordWord : (ArrayList<Word>) likeChanges) {
            if (!keywordWord.text.equals(word.text)) {
                index++;
                continue;
            }
            
            if (keywordWord.opt == -1) {
                // Example: "gold" was deleted earlier in this session and then added again, so the
                // -1 entry is dropped and nothing about "gold" is sent.
                likeChanges.remove(index);
            }
            return;
        }
        word.opt = 1;
        likeChanges.add(word);
    }
    
    /**
     * Shows the spinner and asks for the channel's current words. The response reaches the
     * activity through the shared callback, not through a return value.
     */
    private void requestKeywords() {
        progressView.setVisibility(View.VISIBLE);
        ChannelWordsApi webAction = new ChannelWordsApi(callback);
        trackCallback(webAction);
        webAction.setChannelId(channelId);
        webAction.addToDispatcher();
    }
    
    /**
     * Mirror of markLiked: a pending add (opt 1) is cancelled; otherwise the word is queued for
     * removal with opt -1.
     */
    private void markUnliked(Word word) {
        int index = 0;
        for (Word keywordWord : (ArrayList<Word>) likeChanges) {
            if (!keywordWord.text.equals(word.text)) {
                index++;
                continue;
            }
            
            if (keywordWord.opt == 1) {
                likeChanges.remove(index);
            }
            return;
        }
        word.opt = -1;
        likeChanges.add(word);
    }
    
    private void showKeywords() {
        // Returns without drawing while the words have not arrived and attempts remain. Past that
        // point keywordData, likes and dislikes are dereferenced directly.
        if (keywordData == null && retryCount > 0) {
            --retryCount;
            return;
        }
        
        if (keywordData.likes.size() < 1) {
            emptyLikesText.setVisibility(View.VISIBLE);
        } else {
            emptyLikesText.setVisibility(View.GONE);
            addKeywordViews(likesLayout, keywordData.likes, true);
        }
        
        if (keywordData.dislikes.size() < 1) {
            emptyDislikesText.setVisibility(View.VISIBLE);
        } else {
            emptyDislikesText.setVisibility(View.GONE);
            addKeywordViews(dislikesLayout, keywordData.dislikes, false);
        }
    }
    
    /**
     * Same rule as markLiked, applied to dislikeChanges.
     */
    private void markDisliked(Word word) {
        int index = 0;
        for (Word keywordWord : (ArrayList<Word>) dislikeChanges) {
            if (!keywordWord.text.equals(word.text)) {
                index++;
                continue;
            }
            
            if (keywordWord.opt == -1) {
                dislikeChanges.remove(index);
            }
            return;
        }
        word.opt = 1;
        dislikeChanges.add(word);
    }
    
    /**
     * Same rule as markUnliked, applied to dislikeChanges.
     */
    private void markUndisliked(Word word) {
        int index = 0;
        for (Word keywordWord : (ArrayList<Word>) dislikeChanges) {
            if (!keywordWord.text.equals(word.text)) {
                index++;
                continue;
            }
            
            if (keywordWord.opt == 1) {
                dislikeChanges.remove(index);
            }
            return;
        }
        word.opt = -1;
        dislikeChanges.add(word);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // A screen opened with no loaded data can still accept picked words into an empty
        // preference.
        if (keywordData == null) {
            keywordData = new UserPreference();
        }
        
        if (resultCode == RESULT_OK) {
            // Request code 101 is set by onAddLikes and 102 by onAddDislikes. The result bundle
            // comes from ChannelKeywordAddActivity.onFinish, whose list may be empty; an empty
            // list changes nothing here.
            if (requestCode == 101 && data != null) {
                Bundle bundle = data.getBundleExtra("result");
                if (bundle != null) {
                    ArrayList wordsList = (ArrayList) bundle
                            .getSerializable("wordsList");
                    if (wordsList != null && wordsList.size() > 0) {
                        if (!edited) {
                            edited = true;
                            doneButton.setText(R.string.done);
                            doneButton
                                    .setBackgroundResource(R.drawable.selector_btn_blue_bgd);
                        }
                        
                        for (Word word : (ArrayList<Word>) wordsList) {
                            markLiked(word);
                            // Forced to 1 after marking because opt is also written by markLiked.
                            // If that call only cancelled a pending removal, the word still shows
                            // in the list as a liked word.
                            word.opt = 1;
                            
                            if (keywordData.likes == null) {
                                keywordData.likes = new ArrayList<Word>();
                            }
                            keywordData.likes.add(word);
                        }
                        
                        // Redrawn from scratch so every delete button's index tag matches its
                        // word's new position.
                        likesLayout.removeAllViews();
                        addKeywordViews(likesLayout, keywordData.likes, true);
                        
                        emptyLikesText.setVisibility(View.GONE);
                        Analytics.logEventWithParam(this, "addLikeKeyword",
                                "count", String.valueOf(wordsList.size()));
                    }
                }
                
            } else if (requestCode == 102) {
                Bundle bundle = data.getBundleExtra("result");
                if (bundle != null) {
                    ArrayList wordsList = (ArrayList) bundle
                            .getSerializable("wordsList");
                    if (wordsList != null && wordsList.size() > 0) {
                        if (!edited) {
                            edited = true;
                            doneButton.setText(R.string.done);
                            doneButton
                                    .setBackgroundResource(R.drawable.selector_btn_blue_bgd);
                        }
                        
                        for (Word word : (ArrayList<Word>) wordsList) {
                            // Same flow as the likes branch, using the dislike change list and the
                            // dislike layout.
                            markDisliked(word);
                            word.opt = 1;
                            
                            if (keywordData.dislikes == null) {
                                keywordData.dislikes = new ArrayList<Word>();
                            }
                            keywordData.dislikes.add(word);
                        }
                        
                        dislikesLayout.removeAllViews();
                        emptyDislikesText.setVisibility(View.GONE);
                        addKeywordViews(dislikesLayout, keywordData.dislikes,
                                false);
                        
                        Analytics.logEventWithParam(this, "addDislikeKeyword",
                                "count", String.valueOf(wordsList.size()));
                    }
                }
            }
        }
    }
    
    public void onAddDislikes(View view) {
        Intent intent = new Intent(this, ChannelKeywordAddActivity.class);
        intent.putExtra("likewords", false);
        intent.putExtra("channelid", channelId);
        
        // The same random string is passed to navigateTo and sent with the intent.
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().navigateTo(uuid);
        intent.putExtra("uuid", uuid);
        
        // The request code decides which branch of onActivityResult handles the picked words.
        startActivityForResult(intent, 102);
        
        Analytics.logEventWithParam(this, "addKeywordUI", "type", "dislike");
    }
    
    public void onAddLikes(View view) {
        Intent intent = new Intent(this, ChannelKeywordAddActivity.class);
        intent.putExtra("likewords", true);
        intent.putExtra("channelid", channelId);
        
        String uuid = UUID.randomUUID().toString();
        HipuApplication.getInstance().navigateTo(uuid);
        intent.putExtra("uuid", uuid);
        
        startActivityForResult(intent, 101);
        
        Analytics.logEventWithParam(this, "addKeywordUI", "type", "like");
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the closing animation with the push-up exit, which also applies when onCancel
        // calls this.
        overridePendingTransition(0, R.anim.push_up_out);
    }
    
    public void onCancel(View view) {
        onBackPressed();
    }
    
    @Override
    public void onClick(View view) {
        if (!edited) {
            doneButton.setText(R.string.done);
            doneButton.setBackgroundResource(R.drawable.selector_btn_blue_bgd);
            edited = true;
        }
        
        // The position tag set in addKeywordViews. It stays valid because every removal redraws
        // the whole list.
        int index = (Integer) view.getTag();
        
        if ((Boolean) view.getTag(R.id.btnDelete)) {
            // Remove a like word
            Word word = (Word) keywordData.likes.get(index);
            
            // Called with the Word object before removal, so the removed word can still be queued.
            markUnliked(word);
            
            likesLayout.removeAllViews();
            // Example: deleting index 1 from [a, b, c, d] leaves [a, c, d] and the redraw re-tags
            // c and d as 1 and 2.
            keywordData.likes.remove(index);
            
            if (keywordData.likes.size() < 1) {
                emptyLikesText.setVisibility(View.VISIBLE);
            }
            addKeywordViews(likesLayout, keywordData.likes, true);
        } else {
            // Remove a dislike word
            Word word = (Word) keywordData.dislikes.get(index);
            // Removing before marking gives the same result as in the likes branch, since
            // markUndisliked works on the Word object it is given.
            keywordData.dislikes.remove(index);
            
            markUndisliked(word);
            
            dislikesLayout.removeAllViews();
            if (keywordData.dislikes.size() < 1) {
                emptyDislikesText.setVisibility(View.VISIBLE);
            }
            addKeywordViews(dislikesLayout, keywordData.dislikes, false);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.channel_edit_layout);
        
        likesLayout = (LinearLayout) findViewById(R.id.likes);
        dislikesLayout = (LinearLayout) findViewById(R.id.dislikes);
        progressView = findViewById(R.id.progress);
        titleText = (TextView) findViewById(R.id.title);
        
        emptyLikesText = (TextView) findViewById(R.id.txtEmptyLikes);
        emptyDislikesText = (TextView) findViewById(R.id.txtEmptyDislikes);
        doneButton = (Button) findViewById(R.id.btnDone);
        
        channelId = getIntent().getStringExtra("channelid");
        // Without a channel id no words are requested, so the lists stay empty and showKeywords is
        // never triggered.
        if (channelId == null) {
            return;
        }
        
        channelName = getIntent().getStringExtra("channelname");
        titleText.setText(channelName);
        
        requestKeywords();
        
        Analytics.logEvent(this, "openChnEditUI");
    }
    
    public void onDone(View view) {
        
        // With nothing queued the screen closes through the superclass, which skips the push-up
        // animation added in onBackPressed.
        if (dislikeChanges.size() < 1 && likeChanges.size() < 1) {
            super.onBackPressed();
            return;
        }
        
        // The screen closes once the save succeeds; a failure keeps it open (ChannelEditListener).
        SetChannelWordsApi task = new SetChannelWordsApi(callback);
        // Only the queued differences are sent, not the full keyword lists.
        task.setChannelWords(channelId, likeChanges, dislikeChanges);
        trackCallback(task);
        task.addToDispatcher();
    }
    
    public void onRefresh(View view) {
    }
    
    /**
     * Asks the server to drop this channel. The outcome is handled by the shared callback listener
     * like the other requests.
     */
    public void onUnbook(View view) {
        
        DeleteChannelApi task = new DeleteChannelApi(callback);
        task.addChannelId(channelId);
        
        trackCallback(task);
        
        task.addToDispatcher();
        
        Analytics.logEvent(this, "unbookChannel");
    }
}
