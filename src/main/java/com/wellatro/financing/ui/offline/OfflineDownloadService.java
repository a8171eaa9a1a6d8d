/*
 * startDownloadThread hands the service to a DownloadRunnable on a new thread, and the static
 * startDownloads runs downloadAllChannels. That loop walks the shared DownloadState's entries and
 * calls downloadChannel up to three times for each selected, unfinished entry. downloadChannel
 * fetches and stores the channel's news list and passes it to fetchNewsContents, which fetches
 * article bodies in batches, optionally caches images and saves each article. currentIndex and
 * currentChannel identify the entry in progress and feed broadcastProgress. Each stage checks
 * downloadState.running, which the activity clears to stop a run, and also reads countPerChannel,
 * includeImages and selectionChanged as set there.
 */
package com.wellatro.financing.ui.offline;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.wellatro.financing.HipuApplication;
import com.wellatro.financing.ui.content.NewsActivity;

import java.io.File;
import java.util.LinkedList;

import unnamed.AppState;
import unnamed.DownloadRunnable;
import unnamed.DownloadState;
import unnamed.FileDownloadRequest;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.NewsContentRequest;
import unnamed.NewsDatabase;
import unnamed.NewsItem;
import unnamed.ChannelNewsRequest;
import unnamed.OfflineChannel;
import unnamed.OfflineDownloadBinder;

/**
 * Downloads the selected channels' news lists, article contents and, optionally, images on a
 * background thread. It reports progress through the "com.wellatro.financing.offline" broadcast.
 */
public class OfflineDownloadService extends Service {
    private static final String LOG_TAG = OfflineDownloadService.class
            .getName();

    /**
     * Read once when the service object is built; it is the same DownloadState the activity edits.
     */
    DownloadState downloadState = HipuApplication.getInstance().downloadState;

    /**
     * Position and entry of the channel in progress, set by downloadAllChannels and read by
     * broadcastProgress and fetchNewsContents.
     */
    int currentIndex = 0;
    OfflineChannel currentChannel = null;
    int retryCount = 3;

    /**
     * Returned from onBind to clients that bind the service.
     */
    private final IBinder binder = new OfflineDownloadBinder(
            this);

    /**
     * The argument matters only when it is 999, which marks the end of a run. Otherwise the
     * current entry's position and progress are sent.
     */
    private void broadcastProgress(int progress) {
        Intent intent = new Intent("com.wellatro.financing.offline");
        if (progress == 999) {
            intent.putExtra("finished", true);
            Logger.e(LOG_TAG, "offline download finished!");
        } else {
            intent.putExtra("position", currentIndex);
            intent.putExtra("progress", currentChannel.progress);
        }
        sendBroadcast(intent);
    }

    public static void startDownloads(OfflineDownloadService downloadService) {
        downloadService.downloadAllChannels();
    }

    private boolean downloadImages(NewsItem doc) {

        // The list thumbnail is fetched only when not already cached, and the result of that
        // download is not checked.
        if (!TextUtils.isEmpty(doc.image)) {
            String url = doc.image + "&news_id=" + doc.docId;
            String localFile = FileUtils.getCachePath(url, 3);
            File file = new File(localFile);
            if (!file.exists()) {
                String thumbUrl = "http://image3.newsimages.example/image.php?type=thumbnail_180x156&url="
                        + url;
                new FileDownloadRequest().download(thumbUrl, localFile);
            }
        }

        int count = 0;
        // Article images are fetched only while the run is active.
        if (doc.imageUrls != null && doc.imageUrls.size() > 0 && this.downloadState.running) {
            for (count = 0; count < doc.imageUrls.size(); ++count) {
                String url = (String) doc.imageUrls.get(count);
                url += "&news_id=" + doc.docId;
                String localFile = FileUtils.getCachePath(url, 6);
                File file = new File(localFile);
                // an image cached by an earlier run counts as downloaded
                boolean succ = file.exists();
                if (!succ) {
                    String thumbUrl = "http://image3.newsimages.example/image.php?type=thumbnail_580x000&url="
                            + url;
                    succ = new FileDownloadRequest().download(thumbUrl,
                            localFile);
                }
                if (succ) {
                    String content = doc.content;
                    String local = "file://" + localFile;
                    // image URLs inside the HTML content are escaped
                    String orig = "http://image1.newsimages.example/image.php?type=thumbnail_580x000&amp;url="
                            + ((String) doc.imageUrls.get(count))
                            + "&amp;news_id=" + doc.docId;
                    if (content != null) {
                        content = content.replace(orig, local);
                        doc.content = content;
                    }
                }
            }

        }

        return true;
    }

    /**
     * Works through arr ten items at a time, retrying each batch's content request up to three
     * times. A batch that still fails is skipped while later batches go on, and the method returns
     * true once the loop ends.
     */
    private boolean fetchNewsContents(LinkedList arr) {
        NewsContentRequest contentRequest = new NewsContentRequest();
        boolean succ = false;
        int bigBatchCount = 10;
        int smallBatchCount = 10;

        // process the news in batches of 10
        for (int i = 0; i < arr.size(); i += bigBatchCount) {
            if (!downloadState.running) {
                break;
            }

            int count = smallBatchCount;
            String[] ids = new String[smallBatchCount];
            int idCount = 0;
            for (int s = 0; s < count; ++s) {
                if ((i + s) < arr.size()) {
                    NewsItem item = (NewsItem) arr.get(i + s);
                    String docID = item.docId;

                    NewsItem local = NewsDatabase.getDocument(docID);
                    // Articles with saved content are copied over and left out of the request, so
                    // ids holds only the rest, in its first idCount slots.
                    if (!TextUtils.isEmpty(local.content)) {
                        // copy from local
                        ((NewsItem) arr.get(i + s)).content = local.content;
                    } else {
                        ids[idCount++] = docID;
                    }
                }
            }

            succ = false;
            // Up to three attempts, stopping at the first success.
            for (int r = 3; r > 0 && !succ; --r) {
                succ = contentRequest.fetchContents(ids);
            }
            if (succ) {

                LinkedList fetchedItems = contentRequest.getContents();

                if (fetchedItems != null) {
                    // batchLimit is capped at the batch size of 10, and the i + k check stops at the
                    // end of the list.
                    int batchLimit = smallBatchCount;
                    if (batchLimit > arr.size()) {
                        batchLimit = arr.size();
                    }
                    for (int k = 0; k < batchLimit && this.downloadState.running
                            && (i + k) < arr.size(); ++k) {
                        NewsItem item = (NewsItem) arr.get(i + k);
                        if (item.content == null) { // not cached locally: look it up in the fetched contents
                            for (int step = 0; step < fetchedItems.size(); step++) {
                                NewsItem newItem = (NewsItem) fetchedItems
                                        .get(step);
                                if (item.docId.equals(newItem.docId)) {
                                    item.content = newItem.content;
                                    break;
                                }
                            }

                        }
                        // Image widths in the content are fitted before images are swapped in and
                        // the article is saved.
                        item.content = NewsActivity.fitImageWidths(item.content);
                        if (downloadState.includeImages) {
                            downloadImages(item);
                        }

                        // save doc content to local
                        NewsDatabase.saveDocContent(item.docId, item.content, item.toDocumentsJson(),
                                null);
                        // Progress runs from 10 to 100 across the articles. With countPerChannel
                        // 20, the item at i + k = 13 gives 13 * 90 / 20 = 58 in integer math, plus
                        // 10, so 68; values above 100 are capped.
                        if (downloadState.countPerChannel > 0) {
                            currentChannel.progress = ((i + k) * 90 / downloadState.countPerChannel) + 10;
                            if (currentChannel.progress > 100)
                                currentChannel.progress = 100;
                            broadcastProgress(currentChannel.progress);
                        }
                    }
                }
            }

        }

        return true;
    }

    /**
     * Entries that are unselected or already at 100 are skipped, so a rerun downloads only what is
     * still missing. A stop between entries returns at once, without the finished broadcast.
     */
    private void downloadAllChannels() {
        if (downloadState == null || downloadState.channels == null)
            return;

        for (int i = 0; i < downloadState.channels.size(); ++i) {
            int r = 3;
            if (!downloadState.running) {
                return;
            }
            currentChannel = (OfflineChannel) downloadState.channels.get(i);
            currentIndex = i;
            if (!currentChannel.selected || currentChannel.progress == 100) {
                continue;
            }
            // Progress 1 marks the channel as started before any request.
            currentChannel.progress = 1;
            broadcastProgress(currentChannel.progress);
            boolean succ = false;
            // downloadChannel is attempted up to three times.
            while (!succ && r > 0) {
                succ = downloadChannel();
                r--;
            }
            // Reaching 100 needs both success and an active run, so a stopped channel keeps its
            // partial progress.
            if (succ && downloadState.running) {
                currentChannel.progress = 100;
                broadcastProgress(currentChannel.progress);
            }
        }

        if (downloadState.selectionChanged) { // selection changed meanwhile: run again
            // The flag is cleared before the rerun, so a pass with no further change ends the run.
            downloadState.selectionChanged = false;
            downloadAllChannels();
        } else {
            // Clearing running and sending 999 tells the activity the run is over.
            downloadState.running = false;
            broadcastProgress(999);
        }
    }

    /**
     * Returns false when the list request fails; when it yields no list the request's success is
     * returned unchanged; otherwise the result of fetchNewsContents.
     */
    private boolean downloadChannel() {
        boolean succ = false;
        ChannelNewsRequest channelRequest = new ChannelNewsRequest();

        if (currentChannel.channel.id.equals("-1")) { // best news
            succ = channelRequest.fetchBestChannel(0, downloadState.countPerChannel);
        } else if (currentChannel.channel.id.equals("-2")) {// hot news
            succ = channelRequest.fetchHotChannel(0, downloadState.countPerChannel);
        } else {
            succ = channelRequest.fetchChannel(0, downloadState.countPerChannel,
                    currentChannel.channel.id);
        }
        if (succ) {
            LinkedList arr = channelRequest.getNewsList();
            if (arr != null) {
                // An existing list is refilled in place, so other holders of the same LinkedList
                // see the new items. AppState's bestNewsList, shared through the popular-news
                // entry, is one such holder.
                if (currentChannel.channel.topWords == null) {
                    currentChannel.channel.topWords = arr;
                } else {
                    currentChannel.channel.topWords.clear();
                    currentChannel.channel.topWords.addAll(arr);
                }
                // Progress is 5 once the list arrives and 10 once it is saved; fetchNewsContents
                // continues from 10.
                currentChannel.progress = 5;
                broadcastProgress(currentChannel.progress);
                if (currentChannel.channel.id.equals("-1")) { // best news
                    AppState.getInstance().saveBestNews();
                } else if (currentChannel.channel.id.equals("-2")) {// hot news
                    AppState.getInstance().hotNewsList = currentChannel.channel.topWords;
                    AppState.getInstance().saveHotNews();
                } else {
                    // Regular channels are marked visited and saved back to the channel cache.
                    currentChannel.channel.visited = true;
                    AppState.getInstance().getChannelCache().saveChannel(currentChannel.channel);
                }
                currentChannel.progress = 10;
                broadcastProgress(currentChannel.progress);

                Logger.d(LOG_TAG, "going to fetch news list");
                succ = fetchNewsContents(arr);
            }
        }
        return succ;
    }

    /**
     * Each call starts a new thread.
     */
    public void startDownloadThread() {
        (new Thread(new DownloadRunnable(this))).start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.e(LOG_TAG, "onStart offline download service commaned called");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

}
