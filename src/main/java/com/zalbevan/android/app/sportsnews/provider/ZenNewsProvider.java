/*
 * Serves article rows from one SQLite table to other components through content URIs, picking the
 * WHERE clause, limit and sort order from which of five URI patterns a request matches. onCreate
 * opens the database once and stores it in the static mDb, which query, insert, update, delete and
 * the link lookup all use. An insert first looks the article up by its link, so a link already
 * stored returns the existing row instead of adding a new one. Inserts that add a row, and all
 * updates and deletes, call notifyQueryUris so cursors registered in query can refresh.
 * DatabaseHelper creates the table and, on upgrade, either purges its rows or rebuilds it.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;

public class ZenNewsProvider extends ContentProvider {

    /**
     * Authority shared by all five URI patterns; it must match the authority the provider is
     * registered under for these URIs to reach it.
     */
    public static final String AUTHORITY = "com.zalbevan.android.app.nfl.chiefsnews.provider";

    private static final String TAG = ZenNewsProvider.class.getSimpleName();

    /**
     * Codes returned by URI_MATCHER; each switch below branches on them, and a URI matching none
     * gets NO_MATCH and an IllegalArgumentException.
     */
    private static final int TYPE_RSSITEM_MULTI = 0;

    private static final int TYPE_RSSITEM_SINGLE = 1;

    private static final int TYPE_RSSITEM_MULTI_LIMIT = 2;

    private static final int TYPE_RSSITEM_MIN = 3;

    private static final int TYPE_RSSITEM_MAX = 4;

    private static UriMatcher URI_MATCHER = null;

    /**
     * Shared by every instance and by findArticleByLink; null until onCreate has run.
     */
    public static SQLiteDatabase mDb;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // define Uri mappings
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MULTIPLE,
                TYPE_RSSITEM_MULTI);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_SINGLE,
                TYPE_RSSITEM_SINGLE);
        URI_MATCHER.addURI(AUTHORITY,
                ZenNewsDb.RssItemTable.PATH_MULTIPLE_LIMIT,
                TYPE_RSSITEM_MULTI_LIMIT);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MIN_INDEX,
                TYPE_RSSITEM_MIN);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MAX_INDEX,
                TYPE_RSSITEM_MAX);
    }

    @Override
    public boolean onCreate() {
        DatabaseHelper helper = new DatabaseHelper(getContext());
        // Opening here creates or upgrades the file through DatabaseHelper before any request is
        // served.
        mDb = helper.getWritableDatabase();
        return (mDb != null);
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // Patterns that can return several rows report the directory MIME type; the id, min and
        // max patterns report the single-item type because they return at most one row.
        switch (URI_MATCHER.match(uri)) {
        case TYPE_RSSITEM_MULTI:
        case TYPE_RSSITEM_MULTI_LIMIT:
            type = ZenNewsDb.RssItemTable.MIME_TYPE_MULTIPLE;
            break;
        case TYPE_RSSITEM_SINGLE:
        case TYPE_RSSITEM_MIN:
        case TYPE_RSSITEM_MAX:
            type = ZenNewsDb.RssItemTable.MIME_TYPE_SINGLE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }
        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // query builder
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // order of display
        String orderBy;
        // limits if any
        String limit = null;

        // get table set and default sort order by URI
        switch (URI_MATCHER.match(uri)) {
        case TYPE_RSSITEM_MULTI:
            qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            orderBy = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
            break;
        case TYPE_RSSITEM_SINGLE:
            qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            // The second path segment is used as the row id; the query builder ANDs this clause
            // with any caller selection, so a URI whose second segment is 7 adds _id = 7.
            qb.appendWhere(ZenNewsDb.RssItemTable._ID + " = "
                    + uri.getPathSegments().get(1));
            orderBy = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
            break;
        case TYPE_RSSITEM_MULTI_LIMIT:
            qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            // The third path segment becomes the SQL LIMIT, so a URI whose third segment is 20
            // returns at most 20 rows in the default order.
            limit = uri.getPathSegments().get(2);
            if (Config.DEBUG) {
                Log.d(TAG, "[query] multi query w/ limit, limit = " + limit);
            }
            orderBy = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
            break;
        case TYPE_RSSITEM_MIN:
            qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            // One row in ascending id order gives the smallest id; MAX below does the same in
            // descending order for the largest.
            limit = "1";
            orderBy = ZenNewsDb.RssItemTable.SORT_ORDER_ID_ASC;
            break;
        case TYPE_RSSITEM_MAX:
            qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
            limit = "1";
            orderBy = ZenNewsDb.RssItemTable.SORT_ORDER_ID_DESC;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }

        // replace default sorting order by sorting order parameter
        if (!TextUtils.isEmpty(sortOrder)) {
            // A caller sortOrder also replaces the id order of MIN and MAX, which then return the
            // first row of that order instead.
            orderBy = sortOrder;
        }

        // get data from query
        cursor = qb
                .query(mDb, projection, selection, selectionArgs, null, null,
                        orderBy, limit);
        // notification
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues cv) {
        Uri result = null;
        long rowId = 0;
        ContentValues contentValues;

        // Copying leaves the caller's values untouched, and a null argument becomes an empty set.
        if (cv == null) {
            contentValues = new ContentValues();
        } else {
            contentValues = new ContentValues(cv);
        }

        switch (URI_MATCHER.match(uri)) {
        case TYPE_RSSITEM_MULTI:
            // check if article is in DB based on its link
            String linkUrl = contentValues
                    .getAsString(ZenNewsDb.RssItemTable.LINK);
            // rowId starts at 0, so values without a link skip both the lookup and the insert, and
            // the method returns null.
            if (!TextUtils.isEmpty(linkUrl)) {
                rowId = findArticleByLink(linkUrl);
            }

            // insert only if no existing article was found
            if (rowId < 0) {
                // SQLiteDatabase.insert returns -1 on failure, which the check below turns into a
                // null result; the notification is sent whenever an insert is attempted.
                rowId = mDb.insert(ZenNewsDb.RssItemTable.TABLE_NAME, "",
                        contentValues);
                // notification
                notifyQueryUris();
            }
            // generate URI only for a positive row id
            result = ZenNewsDb.RssItemTable.CONTENT_URI;
            // An article already found by link also gets its own row URI back, so the result does
            // not tell a stored duplicate from a new row.
            if (rowId > 0) {
                result = ContentUris.withAppendedId(result, rowId);
            } else {
                result = null;
            }

            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }

        return result;
    }

    // update data
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int count;
        switch (URI_MATCHER.match(uri)) {
        case TYPE_RSSITEM_MULTI:
            // The selection goes straight to the table, so a null selection updates every row.
            count = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values, selection, selectionArgs);
            break;
        case TYPE_RSSITEM_SINGLE:
            // A URI whose second segment is 5 with selection read=1 gives the clause _id=5 AND
            // (read=1); selectionArgs still bind to the placeholders in the caller's part.
            StringBuilder where = new StringBuilder(ZenNewsDb.RssItemTable._ID);
            where.append("=").append(uri.getPathSegments().get(1));
            if (!TextUtils.isEmpty(selection)) {
                where.append(" AND (").append(selection).append(")");
            }
            count = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values, where.toString(),
                    selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }
        // Sent even when no row changed.
        notifyQueryUris();
        return count;
    }

    // delete data
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        switch (URI_MATCHER.match(uri)) {
        case TYPE_RSSITEM_MULTI:
            // As in update, a null selection deletes every row.
            count = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, selection, selectionArgs);
            break;
        case TYPE_RSSITEM_SINGLE:
            StringBuilder where = new StringBuilder(ZenNewsDb.RssItemTable._ID);
            where.append("=").append(uri.getPathSegments().get(1));
            if (!TextUtils.isEmpty(selection)) {
                where.append(" AND (").append(selection).append(")");
            }
            count = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, where.toString(),
                    selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }
        // notification
        notifyQueryUris();
        return count;
    }

	// check if an article is in database
	private long findArticleByLink(String linkUrl) {
		Cursor c = null;
		// -1 means not found; if the link is stored more than once, the id of the first row
		// returned is used.
		long rowId = -1;
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
		// Binding the link as an argument keeps its characters out of the SQL text.
		c = qb.query(ZenNewsProvider.mDb, new String[] {ZenNewsDb.RssItemTable._ID},
				ZenNewsDb.RssItemTable.LINK + " = ?", new String[] {linkUrl}, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				rowId = c.getLong(c.getColumnIndex(ZenNewsDb.RssItemTable._ID));
			}
			c.close();
		}
		return rowId;
	}

    private void notifyQueryUris() {
        ContentResolver cr = getContext().getContentResolver();
        // Only these two URIs receive notifyChange; passing a null observer excludes no observer
        // from the notice.
        cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_URI, null);
        cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_LIMIT_URI, null);

    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // DB_VERSION is the value onUpgrade receives as newVersion when the stored file has an
            // older version.
            super(context, ZenNewsDb.DB_FILE, null, ZenNewsDb.DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (Config.INFO) {
                Log.i(TAG, "[DatabaseHelper.onCreate()]");
            }
            db.execSQL(ZenNewsDb.RssItemTable.CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Going from version 2 to 3 keeps the table and deletes its rows; any other pair of
            // versions drops the table and rebuilds it through onCreate, which also loses every
            // row.
            if ((newVersion == 3) && (oldVersion == 2)) {
                db.execSQL("DELETE FROM " + ZenNewsDb.RssItemTable.TABLE_NAME);
                if (Config.INFO) {
                    Log.i(TAG,
                            "[DatabaseHelper.onUpgrade()] v2 -> v3 purge table rows in "+ ZenNewsDb.RssItemTable.TABLE_NAME);
                }
            } else {
                db.execSQL("DROP TABLE IF EXISTS " + ZenNewsDb.RssItemTable.TABLE_NAME);
                onCreate(db);
                if (Config.INFO) {
                    Log.i(TAG,
                            "[DatabaseHelper.onUpgrade()] v1 -> v3 drop table "
                                    + ZenNewsDb.RssItemTable.TABLE_NAME);
                }
            }
        }
    }

}
