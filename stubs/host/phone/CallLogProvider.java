/*
 * Stand-in for the phone's call-log provider (authority call_log), which a real phone provides
 * and this machine lacks. A small SQLite store with one calls table under the CallLog.Calls
 * column names; the sort order is passed to SQLite as it comes, so "date DESC LIMIT 0, 100" pages
 * as on a phone. Registered as a phone has it:
 * Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY); then insert calls
 * into CallLog.Calls.CONTENT_URI.
 */
package host.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

/**
 * A content provider that keeps calls in one SQLite table: a calls URI reaches the whole table,
 * calls/# one row by id, and every insert, update or delete notifies observers of the calls URI.
 */
public class CallLogProvider extends ContentProvider {

    private static final int CALLS = 1, CALL_ID = 2;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
        MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALL_ID);
    }

    private SQLiteOpenHelper store;

    @Override
    public boolean onCreate() {
        store = new SQLiteOpenHelper(getContext(), "phone_calllog.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                        + " presentation INTEGER NOT NULL DEFAULT " + Calls.PRESENTATION_ALLOWED + ","
                        + " date INTEGER, duration INTEGER, type INTEGER, new INTEGER, is_read INTEGER,"
                        + " name TEXT, numbertype INTEGER, numberlabel TEXT, countryiso TEXT,"
                        + " photo_id INTEGER NOT NULL DEFAULT 0, photo_uri TEXT, formatted_number TEXT,"
                        + " normalized_number TEXT, matched_number TEXT, lookup_uri TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = store.getReadableDatabase().query("calls", projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CALLS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = store.getWritableDatabase().insertOrThrow("calls", "number", values);
        notifyChange();
        return ContentUris.withAppendedId(Calls.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = store.getWritableDatabase().update("calls", values, where(uri, selection), whereArgs(uri, selectionArgs));
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = store.getWritableDatabase().delete("calls", where(uri, selection), whereArgs(uri, selectionArgs));
        notifyChange();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // This gives null for every URI, unlike the phone's call-log provider, which answers the
        // calls directory and single-call MIME types.
        return null;
    }

    private static String where(Uri uri, String selection) {
        switch (MATCHER.match(uri)) {
            case CALLS:
                return selection;
            case CALL_ID:
                return DatabaseUtils.concatenateWhere("_id=?", selection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) != CALL_ID) {
            return selectionArgs;
        }
        String[] id = {uri.getLastPathSegment()};
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(Calls.CONTENT_URI, null);
    }
}
