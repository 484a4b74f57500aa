/*
 * Holds the schema and URI contract for a SQLite table of RSS items: file name, version, column
 * names, sort orders, the CREATE TABLE statement, URI paths and MIME types. The column constants
 * feed both CREATE_SQL and the sort strings. Each content URI joins ZenNewsProvider.AUTHORITY with
 * one of the paths, so a path and its URI must change together.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ZenNewsDb {
    public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";
    public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir";

    public static final String DB_FILE = "${_team?cap_first}News.db";

    public static final int DB_VERSION = 5;
    
    public static final class RssItemTable implements BaseColumns {
        public static final String TABLE_NAME = "RSS_ITEM";

        public static final String TITLE = "TITLE";

        public static final String LINK = "LINK";

        public static final String DESCRIPTION = "DESCRIPTION";

        public static final String PUB_DATE = "PUB_DATE";

        public static final String CATEGORY = "CATEGORY";

        public static final String CREATOR = "CREATOR";

        public static final String AUTHOR = "AUTHOR";

        public static final String CONTENT = "CONTENT";

        public static final String IS_READ = "IS_READ";

        /**
         * Newest items come first, with ties broken by title. PUB_DATE is stored as TEXT, so this
         * sorts the strings character by character, not by date.
         */
        public static final String DEFAULT_SORT_ORDER = PUB_DATE + " DESC, "
                + TITLE + " ASC";

        public static final String SORT_ORDER_ID_DESC = _ID + " DESC";

        public static final String SORT_ORDER_ID_ASC = _ID + " ASC";

        /**
         * Declaring _ID as INTEGER PRIMARY KEY makes it the SQLite rowid, so it is assigned
         * automatically. Because LINK is UNIQUE, inserting a second row with the same link breaks
         * the constraint.
         */
        public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "( "
                + _ID + " INTEGER PRIMARY KEY, "
                + TITLE + " TEXT NOT NULL, "
                + LINK + " TEXT NOT NULL UNIQUE, "
                + DESCRIPTION + " TEXT, "
                + PUB_DATE + " TEXT, "
                + CREATOR + " TEXT, "
                + AUTHOR + " TEXT, "
                + CONTENT + " TEXT, "
                + IS_READ + " BOOLEAN );";

        // URI paths

        public static final String PATH_MULTIPLE = "rssitems";

        /**
         * In UriMatcher patterns, "#" matches one numeric segment, so this path matches a URI such
         * as rssitems/42.
         */
        public static final String PATH_SINGLE = "rssitems/#";

        /**
         * The numeric segment carries the limit, for example rssitems/limit/10.
         */
        public static final String PATH_MULTIPLE_LIMIT = "rssitems/limit/#";

        public static final String PATH_MAX_INDEX = "rssitems/max";

        public static final String PATH_MIN_INDEX = "rssitems/min";

        public static final Uri CONTENT_URI = Uri.parse("content://"
                + ZenNewsProvider.AUTHORITY + "/" + PATH_MULTIPLE);

        public static final Uri CONTENT_LIMIT_URI = Uri.parse("content://"
                + ZenNewsProvider.AUTHORITY + "/" + PATH_MULTIPLE_LIMIT);

        public static final Uri CONTENT_MIN_INDEX_URI = Uri.parse("content://"
                + ZenNewsProvider.AUTHORITY + "/" + PATH_MIN_INDEX);

        public static final Uri CONTENT_MAX_INDEX_URI = Uri.parse("content://"
                + ZenNewsProvider.AUTHORITY + "/" + PATH_MAX_INDEX);

        public static final String MIME_ITEM = "vnd.zalbevan.rssitem";

        /**
         * The result is "vnd.android.cursor.item/vnd.zalbevan.rssitem", the type for a single row.
         * MIME_TYPE_MULTIPLE gives the matching type for a set of rows.
         */
        public static final String MIME_TYPE_SINGLE = MIME_ITEM_PREFIX + "/"
                + MIME_ITEM;

        public static final String MIME_TYPE_MULTIPLE = MIME_DIR_PREFIX + "/"
                + MIME_ITEM;

    }
}
