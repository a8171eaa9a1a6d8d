/*
 * Keeps news lists, article bodies and notice state in a local SQLite database through static
 * methods that share one readable and one writable handle, opened lazily from a NewsDatabaseHelper
 * and reset by closeDatabases. Each method that touches rows takes the class lock, fetches a
 * handle and, in most cases, returns null, false or nothing when no handle can be opened. A type
 * of 0 routes list items to favorite_docs and any other value to recommend_docs; per-doc metadata
 * sits in doc_meta and gzip-compressed bodies in doc_content, all keyed by docid. Notices are
 * tracked in notice_msg by a closed flag, and purgeOldDocs trims doc_content by row count and by
 * doc_meta id.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.wellatro.financing.HipuApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NewsDatabase {

    private static final String logTag = NewsDatabase.class.getName();
    /**
     * Shared cache used by all methods; a null value means not yet opened or already closed, and
     * the next getter call reopens it. The getters themselves take no lock.
     */
    static SQLiteDatabase writableDb = null;
    static SQLiteDatabase readableDb = null;
    static NewsDatabaseHelper dbHelper = null;

    /**
     * Creates the helper from the application's base context on first use, then opens and caches a
     * readable handle. If opening throws, the cache stays null and null is returned, so the next
     * call tries again.
     */
    public static SQLiteDatabase getReadableDatabase() {

        if (readableDb == null) {
            if (dbHelper == null) {
                dbHelper = new NewsDatabaseHelper(HipuApplication.getInstance().getBaseContext());
            }
            if (dbHelper == null) {
                return null;
            }
            try {
                readableDb = dbHelper.getReadableDatabase();
            } catch (Exception e) {
                readableDb = null;
            }

        }
        return readableDb;
    }

    /**
     * Same lazy scheme as getReadableDatabase, but caches the writable handle in its own field;
     * both handles come from the one shared helper.
     */
    public static SQLiteDatabase getWritableDatabase() {
        if (writableDb == null) {
            if (dbHelper == null) {
                dbHelper = new NewsDatabaseHelper(HipuApplication.getInstance().getBaseContext());
            }
            if (dbHelper == null) {
                return null;
            }
            try {
                writableDb = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                writableDb = null;
            }

        }
        return writableDb;
    }

    /**
     * Closes each handle that is open and clears its field so later getter calls reopen it; the
     * helper object is kept.
     */
    public static void closeDatabases() {
        if (writableDb != null) {
            writableDb.close();
            writableDb = null;
        }
        if (readableDb != null) {
            readableDb.close();
            readableDb = null;
        }
    }

    /**
     * Reads one doc_meta row by docid into a new NewsItem. Returns null when the database can't be
     * opened, no row matches, or the query throws SQLiteException.
     */
    public static NewsItem getDocumentMeta(String docId) {
        synchronized (NewsDatabase.class) {
            NewsItem doc = null;
            SQLiteDatabase db = getReadableDatabase();
            if (db == null) {
                return null;
            }
            Cursor cursor = null;
            try {
                // The getString and getInt indexes below follow this array's order, so the two
                // must change together.
                final String[] columns = {"docid", "title", "url", "date", "source", "image", "comment_count", "like_count",
                        "is_like", "is_favorite", "summary"};
                final String[] selectionArgs = {docId};
                cursor = db.query("doc_meta", columns, "docid= ?", selectionArgs, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        doc = new NewsItem();
                        doc.docId = cursor.getString(0);
                        doc.title = cursor.getString(1);
                        doc.url = cursor.getString(2);
                        doc.date = cursor.getString(3);
                        doc.source = cursor.getString(4);
                        doc.image = cursor.getString(5);
                        doc.commentCount = cursor.getInt(6);
                        doc.likeCount = cursor.getInt(7);
                        // Only a stored 1 reads as true; 0 or any other number reads as false.
                        doc.liked = cursor.getInt(8) == 1;
                        doc.favorite = cursor.getInt(9) == 1;
                        doc.summary = cursor.getString(10);
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return doc;
        }
    }

    /**
     * Inserts one item into favorite_docs when type is 0 and into recommend_docs for any other
     * type. The url field is not written, and the insert result is not checked; exceptions are
     * swallowed.
     */
    public static void saveDoc(NewsItem news, int type) {
        synchronized (NewsDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            ContentValues values = new ContentValues();
            values.put("docid", news.docId);
            values.put("title", news.title);
            values.put("comment_count", news.commentCount);
            values.put("date", news.date);
            values.put("source", news.source);
            values.put("image", news.image);
            values.put("like_count", news.likeCount);
            // Booleans go in through ContentValues as Boolean values, which queryDocs reads back
            // with getInt(...) == 1.
            values.put("is_like", news.liked);
            values.put("is_favorite", news.favorite);
            values.put("summary", news.summary);

            try {
                if (type == 0) {
                    db.insert("favorite_docs", null, values);
                } else {
                    db.insert("recommend_docs", null, values);
                }
            } catch (Exception e) {
            }

        }
    }

    public static void saveFavoriteDocs(LinkedList newsItems) {
        // Type 0 selects favorite_docs in saveDocList.
        saveDocList(newsItems, 0);
    }

    public static void saveRecommendDoc(NewsItem newsItem) {
        // Type 1 selects recommend_docs in saveDoc.
        saveDoc(newsItem, 1);
    }

    public static void saveRecommendDocs(LinkedList newsItems) {
        // Type 1 selects recommend_docs in saveDocList.
        saveDocList(newsItems, 1);
    }

    /**
     * Writes every item of the list with replace, so an item clashing with an existing row's
     * unique constraint takes its place instead of failing, all within one transaction. Items must
     * be NewsItem objects; type follows the same 0-or-other rule as saveDoc.
     */
    public static void saveDocList(LinkedList newsItems, int type) {
        synchronized (NewsDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }
            try {
                db.beginTransaction();
                // Marked successful before the loop, so endTransaction commits the rows written in
                // it.
                db.setTransactionSuccessful();
                for (int i = 0; i < newsItems.size(); i++) {
                    final NewsItem news = (NewsItem) newsItems.get(i);
                    final ContentValues values = new ContentValues();

                    values.put("docid", news.docId);
                    values.put("title", news.title);
                    values.put("comment_count", news.commentCount);
                    values.put("date", news.date);
                    values.put("source", news.source);
                    values.put("image", news.image);
                    values.put("like_count", news.likeCount);
                    values.put("is_like", news.liked);
                    values.put("is_favorite", news.favorite);
                    values.put("summary", news.summary);

                    if (type == 0) {
                        db.replace("favorite_docs", null, values);
                    } else {
                        db.replace("recommend_docs", null, values);
                    }
                }
                db.endTransaction();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inserts one doc_meta row with category set to an empty string and the like and favorite
     * flags stored as 1 or 0; unlike saveDoc it writes url but not image. Exceptions from insert
     * are swallowed.
     */
    public static void saveDocMeta(NewsItem news) {
        synchronized (NewsDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }
            final ContentValues values = new ContentValues();

            values.put("docid", news.docId);
            values.put("category", "");
            values.put("comment_count", news.commentCount);
            values.put("title", news.title);
            values.put("url", news.url);
            values.put("date", news.date);
            values.put("source", news.source);
            values.put("like_count", news.likeCount);
            values.put("is_like", news.liked ? 1 : 0);
            values.put("is_favorite", news.favorite ? 1 : 0);
            values.put("summary", news.summary);
            try {
                db.insert("doc_meta", null, values);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores a document body gzip-compressed as a blob, with its related news and channel strings,
     * replacing any clashing doc_content row. Nothing is written when content is null or empty, or
     * when no writable handle exists.
     */
    public static void saveDocContent(String docId, String content, String relatedNews, String recommendChannels) {
        synchronized (NewsDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }
            if (TextUtils.isEmpty(content)) {
                return;
            }

            final ContentValues values = new ContentValues();
            values.put("docid", docId);
            values.put("related_news", relatedNews);
            values.put("recommend_channels", recommendChannels);
            try {
                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                GZIPOutputStream gos = new GZIPOutputStream(arrayOutputStream);
                // getBytes uses the default charset, which is UTF-8 on Android, matching the UTF-8
                // reader in getDocument.
                gos.write(content.getBytes());
                gos.close();
                values.put("content", arrayOutputStream.toByteArray());
            } catch (Exception ex) {
            }
            try {
                db.replace("doc_content", null, values);
            } catch (Exception e) {
            }
        }
    }

    public static void saveDocContents(LinkedList contents) {
        synchronized (NewsDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }
            try {
                db.beginTransaction();
                db.setTransactionSuccessful();
                for (Iterator it = contents.iterator(); it.hasNext(); ) {
                    final NewsItem news = (NewsItem) it.next();
                    final ContentValues values = new ContentValues();
                    values.put("docid", news.docId);
                    values.put("related_news", news.toDocumentsJson());
                    values.put("recommend_channels", news.bottomChannels);

                    try {
                        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                        GZIPOutputStream gos = new GZIPOutputStream(arrayOutputStream);
                        gos.write(news.content.getBytes());
                        gos.close();
                        values.put("content", arrayOutputStream.toByteArray());
                    } catch (Exception ex) {
                    }
                    db.replace("doc_content", null, values);
                }
                db.endTransaction();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Rebuilds related docs, bottom channels and the body for a docid from doc_content, inflating
     * the gzip blob as UTF-8 text. Returns null only for a null or empty docid; when the handle is
     * null, no row matches or the query fails, an empty NewsItem comes back instead.
     */
    public static NewsItem getDocument(String docId) {
        synchronized (NewsDatabase.class) {
            NewsItem doc = new NewsItem();
            SQLiteDatabase db = getReadableDatabase();
            if (docId == null || docId.length() < 1) {
                return null;
            }
            Cursor cursor = null;
            try {
                final String[] columns = {"related_news", "recommend_channels", "content"};
                final String[] selectionArgs = {docId};
                cursor = db.query("doc_content", columns, "docid= ?", selectionArgs, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        try {
                            // related_news and recommend_channels are set before the blob is
                            // decoded, so they stay on the result if decoding throws an
                            // IOException.
                            doc.relatedDocs = NewsItem.parseList(cursor.getString(0));
                            doc.bottomChannels = cursor.getString(1);

                            GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(cursor.getBlob(2)));
                            final StringBuilder sb = new StringBuilder();

                            final Reader reader = new InputStreamReader(gis, "UTF-8");

                            final char data[] = new char[512];

                            int readSize;
                            // Reads up to 512 chars per call until read returns -1; a read of 0
                            // chars appends nothing and loops again.
                            do {
                                readSize = reader.read(data);
                                if (readSize > 0) {
                                    sb.append(data, 0, readSize);
                                }
                            } while (readSize > -1);
                            gis.close();
                            doc.content = sb.toString();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return doc;
        }
    }

    /**
     * Type 0 makes queryDocs read favorite_docs.
     */
    public static LinkedList getFavoriteDocs(int offset, int limit) {
        return queryDocs(offset, limit, 0);
    }

    /**
     * Type 1 makes queryDocs read recommend_docs.
     */
    public static LinkedList getRecommendDocs(int offset, int limit) {
        return queryDocs(offset, limit, 1);
    }

    /**
     * Pages through the chosen table by moving a cursor over the whole result rather than with
     * LIMIT and OFFSET in SQL, in the order SQLite returns rows, since no ORDER BY is given.
     * Returns null if the database can't be opened, and an empty list when the cursor is null,
     * offset is out of range or the query throws SQLiteException.
     */
    public static LinkedList queryDocs(int offset, int limit, int type) {
        synchronized (NewsDatabase.class) {
            LinkedList docs = new LinkedList();

            SQLiteDatabase db = getReadableDatabase();

            if (db == null) {
                return null;
            }
            Cursor cursor = null;
            // Indexes 0 to 9 read below follow this order; url is not among the columns, so items
            // built here never get url set.
            final String[] columns = {"docid", "title", "date", "source", "image", "comment_count", "like_count",
                    "is_like", "is_favorite", "summary"};
            try {
                if (type == 0) {
                    cursor = db.query("favorite_docs", columns, null, new String[]{}, null, null, null);
                } else {
                    cursor = db.query("recommend_docs", columns, null, new String[]{}, null, null, null);
                }
                if (cursor == null) {
                    return docs;
                }
                // moveToPosition fails for an offset outside 0 to count minus 1. For example,
                // offset 20 and limit 10 over 25 rows gives rows 20 to 24, the loop ending at
                // isAfterLast after 5.
                if (cursor.moveToPosition(offset)) {
                    for (int loadCount = 0; !cursor.isAfterLast() && loadCount < limit; ++loadCount) {
                        NewsItem favorite = new NewsItem();
                        favorite.docId = cursor.getString(0);
                        favorite.title = cursor.getString(1);
                        favorite.date = cursor.getString(2);
                        favorite.source = cursor.getString(3);
                        favorite.image = cursor.getString(4);
                        favorite.commentCount = cursor.getInt(5);
                        favorite.likeCount = cursor.getInt(6);
                        favorite.liked = cursor.getInt(7) == 1;
                        favorite.favorite = cursor.getInt(8) == 1;
                        favorite.summary = cursor.getString(9);
                        docs.add(favorite);
                        cursor.moveToNext();
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return docs;
        }
    }

    /**
     * Deletes every favorite_docs row with this docid, which is bound as a parameter rather than
     * formatted into the SQL; failures are logged and swallowed.
     */
    public static void deleteFavoriteDoc(String docId) {
        synchronized (NewsDatabase.class) {
            final SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            final String sql = String.format("delete from %s where %s = ?", "favorite_docs", "docid");
            Logger.debug(logTag, sql);
            try {
                db.execSQL(sql, new Object[]{docId});
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(logTag, "remove favorite records failed.");
            }
        }
    }

    /**
     * Same as deleteFavoriteDoc, for recommend_docs.
     */
    public static void deleteRecommendDoc(String docId) {
        synchronized (NewsDatabase.class) {
            final SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            final String sql = String.format("delete from %s where %s = ?", "recommend_docs", "docid");
            Logger.debug(logTag, sql);
            try {
                db.execSQL(sql, new Object[]{docId});
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(logTag, "remove recommend records failed.");
            }
        }
    }

    /**
     * Removes every row of recommend_docs; errors are logged and swallowed.
     */
    public static void clearRecommendDocs() {
        synchronized (NewsDatabase.class) {
            final SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }
            final String sql = String.format("delete from %s ", "recommend_docs");
            Logger.debug(logTag, sql);
            try {
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(logTag, "clear favorite records failed.");
            }
        }
    }

    /**
     * Removes every row of favorite_docs; errors are logged and swallowed.
     */
    public static void clearFavoriteDocs() {
        synchronized (NewsDatabase.class) {
            final SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }
            final String sql = String.format("delete from %s ", "favorite_docs");
            Logger.debug(logTag, sql);
            try {
                db.execSQL(sql);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.debug(logTag, "clear favorite records failed.");
            }
        }
    }

    /**
     * Records a notice the first time it is seen, with closed set to 0, and returns true unless it
     * has expired. Later it returns false if the notice was closed, and closes it now if expired.
     */
    public static boolean saveNotice(Notice notice) {
        synchronized (NewsDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return false;
            }

            // shouldShow is turned off by a stored closed flag, by an existing open notice that
            // has expired, or by a new notice that has already expired.
            boolean shouldShow = true;
            boolean isExist = false;
            Cursor cursor = null;
            try {
                final String[] columns = {"closed"};
                cursor = db.query("notice_msg", columns, "notice_id=?",
                        new String[]{String.valueOf(notice.noticeId)}, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        isExist = true;
                        // Any closed value above 0 counts as dismissed, not only the 1 that
                        // closeNotice writes.
                        if (cursor.getInt(0) > 0) {
                            shouldShow = false;
                        }
                    }
                }
            } catch (SQLiteException e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            if (isExist) {
                if (shouldShow && !notice.isNotExpired()) {
                    // closeNotice takes the same class lock again, which Java's reentrant monitors
                    // allow; once closed, later calls return false without checking expiry.
                    closeNotice(notice.noticeId);
                    shouldShow = false;
                }
            } else {
                final ContentValues values = new ContentValues();
                values.put("notice_id", notice.noticeId);
                values.put("closed", 0);
                values.put("bg_url", notice.bgUrl);
                values.put("title", notice.title);
                values.put("url", notice.url);
                values.put("display_type", notice.displayType);
                values.put("start_date", notice.startDate);
                values.put("end_date", notice.endDate);

                // If this insert fails, the result still follows expiry, and the next call finds
                // no row and treats the notice as new again.
                try {
                    db.insert("notice_msg", null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.info(logTag, "insert notice records failed.");
                }
                shouldShow = notice.isNotExpired();
            }

            return shouldShow;
        }
    }

    /**
     * Sets closed to 1 on the matching notice_msg row; a notice with no row stays unrecorded, so
     * saveNotice would later insert it as open.
     */
    public static void closeNotice(int noticeId) {
        synchronized (NewsDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            try {
                final ContentValues values = new ContentValues();
                values.put("closed", 1);
                db.update("notice_msg", values, "notice_id=?", new String[]{
                        String.valueOf(noticeId)});
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info(logTag, "close notice message records failed.");
            }
        }
    }

    /**
     * Runs the count-based purge and then the doc_meta-based purge while holding the class lock;
     * each helper locks again reentrantly and fetches its own handle.
     */
    public static void purgeOldDocs() {
        synchronized (NewsDatabase.class) {

            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }
            purgeExcessContent();
            purgeContentByMeta();
        }
    }

    // Trims doc_content to roughly the newest 6000 rows, based on the first row's id.
    private static void purgeExcessContent() {
        synchronized (NewsDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }
            Cursor cursor = null;
            try {
                final String[] columns = {"_id"};
                // Reads every _id without ORDER BY, and the first row returned supplies the base
                // id for the cutoff.
                cursor = db.query("doc_content", columns, null, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        final int count = cursor.getCount();
                        final int maxId = cursor.getInt(0);
                        // Closed here, before the delete runs; the finally block closes it again.
                        cursor.close();

                        Logger.info(logTag, "in purge news: record count:" + count + "   first record Id=" + maxId);
                        if (count > 6000) {
                            // For example, 6500 rows with a first id of 100 give minId 600,
                            // deleting ids 100 to 599, which is 500 rows when ids have no gaps.
                            int minId = count - 6000 + maxId;
                            if (minId > 1) {
                                db.execSQL("delete from doc_content where _id < " + minId);
                            }
                        }
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    // Once doc_meta holds more than 2000 rows, drops the content of the docs whose doc_meta rows lie
    // below the last doc_meta id (less 30).
    private static void purgeContentByMeta() {
        synchronized (NewsDatabase.class) {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }
            String[] columns = {"_id"};
            Cursor cursor = null;
            try {
                cursor = db.query("doc_meta", columns, null, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToLast()) {
                        // The doc_meta _id value is a cutoff for doc_meta rows, whose docs then lose
                        // their content. For example, a last id of 2500 gives a cutoff of 2470.
                        int count = cursor.getCount();
                        int baseId = cursor.getInt(0);
                        // An id of 30 or less is used unchanged; for example, 20 stays 20.
                        if (baseId - 30 > 0) {
                            baseId = baseId - 30;
                        }
                        cursor.close();
                        Logger.info(logTag, "in purge news: record count:" + count + "   last record Id=" + baseId);
                        // The threshold counts every doc_meta row, but only doc_content rows are
                        // deleted; this method never removes doc_meta rows.
                        if (count > 2000) {
                            final String sql = "delete from doc_content where docid in (select docid from doc_meta where _id < ?)";
                            db.execSQL(sql, new Object[]{baseId});
                        }
                    }
                }
            } catch (SQLiteException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

}
