/*
 * Defines the schema of the local SQLite database "hipu.db" and lets the Android framework create
 * or rebuild it. Five tables are kept: document metadata, document content, favourite documents,
 * recommended documents and notices. Each table has an autoincrement _id and a unique index on its
 * docid or notice_id column. The public column constants are the names other code must use in its
 * queries. Any change of version, up or down, drops all five tables and recreates them empty.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NewsDatabaseHelper extends SQLiteOpenHelper {

	private static final String logTag = NewsDatabaseHelper.class.getName();

	/**
	 * The framework compares this with the version stored in the database file. Changing it in
	 * either direction runs onUpgrade or onDowngrade, which erase every stored row.
	 */
	private static final int DATABASE_VERSION = 2;
	public static final String DATABASE_NAME = "hipu.db";

	/**
	 * Columns of doc_meta, the per-document summary row keyed by docid.
	 */
	public static final String DOC_TABLE_NAME = "doc_meta";
	public static final String DOC_TABLE_ID = "_id";
	public static final String DOC_TABLE_DOC_ID = "docid";
	public static final String DOC_TABLE_TITLE = "title";
	public static final String DOC_TABLE_CATEGORY = "category";
	public static final String DOC_TABLE_COMMENT_COUNT = "comment_count";
	public static final String DOC_TABLE_ORIG_URL = "url";
	public static final String DOC_TABLE_DATE = "date";
	public static final String DOC_TABLE_SOURCE = "source";
	public static final String DOC_TABLE_LIKE_COUNT = "like_count";
	public static final String DOC_TABLE_IS_LIKE = "is_like";
	public static final String DOC_TABLE_IS_FAVORITE = "is_favorite";
	public static final String DOC_TABLE_IMAGE_URL = "image";
	public static final String DOC_TABLE_SUMMARY = "summary";

	/**
	 * Columns of doc_content. The content column is declared blob and the three extend columns are
	 * plain text.
	 */
	public static final String DOC_CONTENT_TABLE_NAME = "doc_content";
	public static final String DOC_CONTENT_TABLE_ID = "_id";
	public static final String DOC_CONTENT_TABLE_DOC_ID = "docid";
	public static final String DOC_CONTENT_TABLE_RELATED_NEWS = "related_news";
	public static final String DOC_CONTENT_TABLE_RECOMMEND_CHANNELS = "recommend_channels";
	public static final String DOC_CONTENT_TABLE_EXT1 = "extend1";
	public static final String DOC_CONTENT_TABLE_EXT2 = "extend2";
	public static final String DOC_CONTENT_TABLE_EXT3 = "extend3";
	public static final String DOC_CONTENT_TABLE_CONTENT = "content";

	/**
	 * The favourite and recommended tables share doc_meta's layout, minus the category and url
	 * columns.
	 */
	public static final String DOC_FAVORITE_TABLE_NAME = "favorite_docs";
	public static final String DOC_FAVORITE_TABLE_ID = "_id";
	public static final String DOC_FAVORITE_TABLE_DOC_ID = "docid";
	public static final String DOC_FAVORITE_TABLE_TITLE = "title";
	public static final String DOC_FAVORITE_TABLE_COMMENT_COUNT = "comment_count";
	public static final String DOC_FAVORITE_TABLE_DATE = "date";
	public static final String DOC_FAVORITE_TABLE_SOURCE = "source";
	public static final String DOC_FAVORITE_TABLE_LIKE_COUNT = "like_count";
	public static final String DOC_FAVORITE_TABLE_IS_LIKE = "is_like";
	public static final String DOC_FAVORITE_TABLE_IS_FAVORITE = "is_favorite";
	public static final String DOC_FAVORITE_TABLE_IMAGE = "image";
	public static final String DOC_FAVORITE_TABLE_SUMMARY = "summary";

	public static final String DOC_RECOMMEND_TABLE_NAME = "recommend_docs";
	public static final String DOC_RECOMMEND_TABLE_ID = "_id";
	public static final String DOC_RECOMMEND_TABLE_DOC_ID = "docid";
	public static final String DOC_RECOMMEND_TABLE_TITLE = "title";
	public static final String DOC_RECOMMEND_TABLE_COMMENT_COUNT = "comment_count";
	public static final String DOC_RECOMMEND_TABLE_DATE = "date";
	public static final String DOC_RECOMMEND_TABLE_SOURCE = "source";
	public static final String DOC_RECOMMEND_TABLE_LIKE_COUNT = "like_count";
	public static final String DOC_RECOMMEND_TABLE_IS_LIKE = "is_like";
	public static final String DOC_RECOMMEND_TABLE_IS_FAVORITE = "is_favorite";
	public static final String DOC_RECOMMEND_TABLE_IMAGE = "image";
	public static final String DOC_RECOMMEND_TABLE_SUMMARY = "summary";

	/**
	 * Notice rows are keyed by an integer notice_id, unlike the text docid of the document tables.
	 */
	public static final String NOTICE_TABLE_NAME = "notice_msg";
	public static final String NOTICE_TABLE_ID = "_id";
	public static final String NOTICE_TABLE_NOTICE_ID = "notice_id";
	public static final String NOTICE_TABLE_DISPLAY_TYPE = "display_type";
	public static final String NOTICE_TABLE_CLOSED = "closed";
	public static final String NOTICE_TABLE_TITLE = "title";
	public static final String NOTICE_TABLE_BG_URL = "bg_url";
	public static final String NOTICE_TABLE_URL = "url";
	public static final String NOTICE_TABLE_START_DATE = "start_date";
	public static final String NOTICE_TABLE_END_DATE = "end_date";

	/**
	 * No cursor factory is passed, so the default is used. onCreate or onUpgrade run only when the
	 * database is first opened for reading or writing, not here.
	 */
	public NewsDatabaseHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once for a new database file, creating the tables first and then the indexes that refer
	 * to them. A SQLException stops the remaining statements and is only logged, so the schema can
	 * be left part built.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			// SQLite has no boolean type, so the like and favourite flags are INTEGER columns.
			db.execSQL("CREATE TABLE "+DOC_TABLE_NAME+" ("+
					DOC_TABLE_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					DOC_TABLE_DOC_ID+" TEXT,"+
					DOC_TABLE_TITLE+" TEXT,"+
					DOC_TABLE_CATEGORY+" TEXT,"+
					DOC_TABLE_COMMENT_COUNT+" INTEGER,"+
					DOC_TABLE_ORIG_URL+" TEXT,"+
					DOC_TABLE_DATE+" TEXT,"+
					DOC_TABLE_SOURCE+" TEXT,"+
					DOC_TABLE_LIKE_COUNT+" INTEGER,"+
					DOC_TABLE_IS_LIKE+" INTEGER,"+
					DOC_TABLE_IS_FAVORITE+" INTEGER,"+
					DOC_TABLE_IMAGE_URL+" TEXT,"+
					DOC_TABLE_SUMMARY+" TEXT "+
					")");
			db.execSQL("CREATE TABLE "+DOC_CONTENT_TABLE_NAME+" ("+
					DOC_CONTENT_TABLE_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					DOC_CONTENT_TABLE_DOC_ID+" TEXT,"+
					DOC_CONTENT_TABLE_RELATED_NEWS+" TEXT,"+
					DOC_CONTENT_TABLE_RECOMMEND_CHANNELS+" TEXT,"+
					DOC_CONTENT_TABLE_EXT1+" TEXT,"+
					DOC_CONTENT_TABLE_EXT2+" TEXT,"+
					DOC_CONTENT_TABLE_EXT3+" TEXT,"+
					DOC_CONTENT_TABLE_CONTENT+" blob "+
					")");
			db.execSQL("CREATE TABLE "+DOC_FAVORITE_TABLE_NAME+" ("+
					DOC_FAVORITE_TABLE_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					DOC_FAVORITE_TABLE_DOC_ID+" TEXT,"+
					DOC_FAVORITE_TABLE_COMMENT_COUNT+" INTEGER,"+
					DOC_FAVORITE_TABLE_TITLE+" TEXT,"+
					DOC_FAVORITE_TABLE_DATE+" TEXT,"+
					DOC_FAVORITE_TABLE_SOURCE+" TEXT,"+
					DOC_FAVORITE_TABLE_LIKE_COUNT+" INTEGER,"+
					DOC_FAVORITE_TABLE_IS_LIKE+" INTEGER,"+
					DOC_FAVORITE_TABLE_IS_FAVORITE+" INTEGER,"+
					DOC_FAVORITE_TABLE_IMAGE+" TEXT,"+
					DOC_FAVORITE_TABLE_SUMMARY+" TEXT "+
					")");
			db.execSQL("CREATE TABLE "+DOC_RECOMMEND_TABLE_NAME+" ("+
					DOC_RECOMMEND_TABLE_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					DOC_RECOMMEND_TABLE_DOC_ID+" TEXT,"+
					DOC_RECOMMEND_TABLE_COMMENT_COUNT+" INTEGER,"+
					DOC_RECOMMEND_TABLE_TITLE+" TEXT,"+
					DOC_RECOMMEND_TABLE_DATE+" TEXT,"+
					DOC_RECOMMEND_TABLE_SOURCE+" TEXT,"+
					DOC_RECOMMEND_TABLE_LIKE_COUNT+" INTEGER,"+
					DOC_RECOMMEND_TABLE_IS_LIKE+" INTEGER,"+
					DOC_RECOMMEND_TABLE_IS_FAVORITE+" INTEGER,"+
					DOC_RECOMMEND_TABLE_IMAGE+" TEXT,"+
					DOC_RECOMMEND_TABLE_SUMMARY+" TEXT "+
					")");
			db.execSQL("CREATE TABLE "+NOTICE_TABLE_NAME+" ("+
					NOTICE_TABLE_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
					NOTICE_TABLE_NOTICE_ID+" INTEGER,"+
					NOTICE_TABLE_DISPLAY_TYPE+" INTEGER,"+
					NOTICE_TABLE_CLOSED+" INTEGER,"+
					NOTICE_TABLE_TITLE+" TEXT,"+
					NOTICE_TABLE_BG_URL+" TEXT,"+
					NOTICE_TABLE_URL+" TEXT,"+
					NOTICE_TABLE_START_DATE+" TEXT,"+
					NOTICE_TABLE_END_DATE+" TEXT "+
					")");

			// Each unique index rejects a second row with the same key. Table names in these
			// statements are literals, so renaming a table constant means editing them too.
			db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " +
					"doc_meta_data_index "+
					" ON " +
					"doc_meta"+
					"( " +
					DOC_TABLE_DOC_ID +
					" )");
			// This uses the doc_meta column constant. It has the same value, "docid", as the
			// doc_content column, so the index is placed on doc_content's docid.
			db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " +
					"doc_content_index "+
					" ON " +
					"doc_content"+
					"( " +
					DOC_TABLE_DOC_ID +
					" )");
			db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " +
					"favorite_docs_index "+
					" ON " +
					"favorite_docs"+
					"( " +
					DOC_FAVORITE_TABLE_DOC_ID +
					" )");
			db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " +
					"recommend_docs_index "+
					" ON " +
					"recommend_docs"+
					"( " +
					DOC_RECOMMEND_TABLE_DOC_ID +
					" )");
			db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " +
					"notice_msg_index "+
					" ON " +
					"notice_msg"+
					"( " +
					NOTICE_TABLE_NOTICE_ID +
					" )");
		} catch (SQLException e) {
			e.printStackTrace();
			Logger.e(logTag,"create table failed.");
		}
	}

	/**
	 * SQLiteOpenHelper's default onDowngrade throws. Delegating here lets an older schema version
	 * open by rebuilding the tables.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * The version numbers are ignored. For example, a stored version 1 opened with version 2 loses
	 * all favourites and notices. Dropping a table also drops its index, so onCreate can recreate
	 * both.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+DOC_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+DOC_CONTENT_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+DOC_FAVORITE_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+DOC_RECOMMEND_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS "+NOTICE_TABLE_NAME);
		onCreate(db);
	}
}
