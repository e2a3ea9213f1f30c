/*
 * Exposes one SQLite database file through content URIs and routes each request by a UriMatcher
 * code to one of four tables: category, location, channel and channel_category_map. Odd codes name
 * a whole table, and even codes name a table followed by a numeric id. getType and query accept
 * both forms. insert, delete and update accept only the whole-table forms and throw
 * IllegalArgumentException for anything else. The database is reached through openReadableDb and
 * openWritableDb from the base provider. Each write then calls notifyChange, so cursors that query
 * registered on the same URI are told their data changed.
 */
package com.zaltatro.fm.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zaltatro.fm.db.contract.CategoryChannelContract;
import com.zaltatro.fm.db.contract.CategoryContract;
import com.zaltatro.fm.db.contract.LocationChannelContract;
import com.zaltatro.fm.db.contract.LocationContract;
import com.zaltatro.framework.component.db.BaseContentProvider;

public class CategoryProvider extends BaseContentProvider {
    /**
     * Shared by every method. A URI that matches no pattern yields NO_MATCH (-1), which each
     * switch sends to its default branch or to the error after the switch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // Codes come in pairs. The '#' pattern matches only a numeric last segment, so
        // resource/category/12 gives 2, while resource/category/abc gives NO_MATCH.
        uriMatcher.addURI("resource", "category", 1);
        uriMatcher.addURI("resource", "category/#", 2);
        uriMatcher.addURI("resource", "location", 3);
        uriMatcher.addURI("resource", "location/#", 4);
        uriMatcher.addURI("resource", "locationchannel", 5);
        uriMatcher.addURI("resource", "locationchannel/#", 6);
        uriMatcher.addURI("resource", "categorychannel", 7);
        uriMatcher.addURI("resource", "categorychannel/#", 8);
    }

    @Override
    protected String getDbName() {
        // File name handed to the base provider, which uses it to open the database behind
        // openReadableDb and openWritableDb.
        return "resource.db";
    }

    @Override
    protected int getDbVersion() {
        return 1;
    }

    @Override
    protected void createTables(SQLiteDatabase databse) {

    }

    @Override
    protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public String getType(Uri uri) {
        String type;
        // Dir types describe a multi-row result for the odd codes, and item types describe a
        // single row for the even codes. Any other URI throws instead of returning null.
        switch (uriMatcher.match(uri)) {
            case 1:
                type = "vnd.android.cursor.dir/channeldb.category";
                break;
            case 2:
                type = "vnd.android.cursor.item/channeldb.category";
                break;
            case 3:
                type = "vnd.android.cursor.dir/channeldb.location";
                break;
            case 4:
                type = "vnd.android.cursor.item/channeldb.location";
                break;
            case 5:
                type = "vnd.android.cursor.dir/channeldb.locationchannel";
                break;
            case 6:
                type = "vnd.android.cursor.item/channeldb.locationchannel";
                break;
            case 7:
                type = "vnd.android.cursor.dir/channeldb.categorychannel";
                break;
            case 8:
                type = "vnd.android.cursor.item/channeldb.categorychannel";
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        int match = uriMatcher.match(uri);
        // Each item code maps to the same table as its list code. The id segment is not added to
        // the WHERE clause, so rows are chosen by selection alone.
        switch (match) {
            case 1:
                table = "category";
                break;
            case 2:
                table = "category";
                break;
            case 3:
                table = "location";
                break;
            case 4:
                table = "location";
                break;
            case 5:
                // The locationchannel URIs read the channel table, and the categorychannel URIs
                // read channel_category_map.
                table = "channel";
                break;
            case 6:
                table = "channel";
                break;
            case 7:
                table = "channel_category_map";
                break;
            case 8:
                table = "channel_category_map";
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri + " matcher" + match);
        }

        // groupBy and having are always passed as null.
        Cursor cursor = openReadableDb().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the request URI, so a later notifyChange on that same URI (as delete and
        // update send) marks this cursor's content as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        long rowId;
        // Works on a copy so the insert leaves the caller's values untouched; null input becomes
        // an empty set.
        final ContentValues insertValues;
        if (values != null) {
            insertValues = new ContentValues(values);
        } else {
            insertValues = new ContentValues();
        }
        SQLiteDatabase writableDb = openWritableDb();
        switch (match) {
            case 1:
                // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
                // success.
                rowId = writableDb.insert("category", null, insertValues);
                if (rowId > 0) {
                    // The change is announced on the contract URI with the new row id appended.
                    // The method itself returns the request URI unchanged, not the row URI.
                    Uri noteUri = ContentUris.withAppendedId(CategoryContract.uri, rowId);
                    getContext().getContentResolver().notifyChange(noteUri, null);
                    return uri;
                }
                break;
            // Code 5 writes to the channel table and announces the change under
            // LocationChannelContract.
            case 5:
                rowId = writableDb.insert("channel", null, insertValues);
                if (rowId > 0) {
                    Uri noteUri = ContentUris.withAppendedId(LocationChannelContract.uri, rowId);
                    getContext().getContentResolver().notifyChange(noteUri, null);
                    return uri;
                }
                break;
            case 3:
                rowId = writableDb.insert("location", null, insertValues);
                if (rowId > 0) {
                    Uri noteUri = ContentUris.withAppendedId(LocationContract.uri, rowId);
                    getContext().getContentResolver().notifyChange(noteUri, null);
                    return uri;
                }
                break;
            case 7:
                rowId = writableDb.insert("channel_category_map", null, insertValues);
                if (rowId > 0) {
                    Uri noteUri = ContentUris.withAppendedId(CategoryChannelContract.uri, rowId);
                    getContext().getContentResolver().notifyChange(noteUri, null);
                    return uri;
                }
                break;
        }
        // Reached on a failed insert and on any code other than 1, 3, 5 or 7, including every item
        // URI. Callers therefore get an exception rather than null.
        throw new IllegalArgumentException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = uriMatcher.match(uri);
        int count;
        SQLiteDatabase writableDb = openWritableDb();
        // Only whole-table URIs are accepted; an item URI such as category/5 throws. To target one
        // row, the caller must express it in selection.
        switch (match) {
            case 1:
                count = writableDb.delete("category", selection, selectionArgs);
                break;
            case 3:
                count = writableDb.delete("location", selection, selectionArgs);
                break;
            case 5:
                count = writableDb.delete("channel", selection, selectionArgs);
                break;
            case 7:
                count = writableDb.delete("channel_category_map",selection,selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri + " Matcher : " + match);
        }
        // Sent even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = openWritableDb();
        // A copy keeps the caller's set untouched by the update; null input becomes an empty set.
        final ContentValues valuesCopy;
        if (values == null) {
            valuesCopy = new ContentValues();
        } else {
            valuesCopy = new ContentValues(values);
        }

        int count;
        // Accepts the same codes as delete, with the same table for each code as insert uses.
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.update("category", valuesCopy, selection, selectionArgs);
                break;
            case 5:
                count = db.update("channel", valuesCopy, selection, selectionArgs);
                break;
            case 3:
                count = db.update("location", valuesCopy, selection, selectionArgs);
                break;
            case 7:
                count = db.update("channel_category_map", valuesCopy, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        // The change is reported on the request URI, which is the URI query registers on its
        // cursors.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
