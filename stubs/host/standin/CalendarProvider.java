/*
 * Stand-in for the device's calendar provider (CalendarContract's authority), which Robolectric
 * doesn't have: the calendars and events tables over SQLite, with the columns that the app reads
 * and writes. Queries, updates and deletes honour the selection and its arguments; inserts answer
 * the new row's URI. Registered by RunApp and the tests as the host's part.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

public class CalendarProvider extends ContentProvider {

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE calendars (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Calendars.ACCOUNT_NAME + " TEXT, " + Calendars.ACCOUNT_TYPE + " TEXT, "
                + Calendars.NAME + " TEXT, " + Calendars.CALENDAR_DISPLAY_NAME + " TEXT, "
                + Calendars.CALENDAR_ACCESS_LEVEL + " INTEGER, " + Calendars.OWNER_ACCOUNT + " TEXT, "
                + Calendars.CALENDAR_TIME_ZONE + " TEXT, " + Calendars.SYNC_EVENTS + " INTEGER)");
        database.execSQL("CREATE TABLE events (" + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Events.CALENDAR_ID + " INTEGER, " + Events.EVENT_TIMEZONE + " TEXT, "
                + Events.TITLE + " TEXT, " + Events.EVENT_LOCATION + " TEXT, " + Events.DESCRIPTION + " TEXT, "
                + Events.DTSTART + " INTEGER, " + Events.DTEND + " INTEGER, "
                + Events.SYNC_DATA1 + " TEXT, " + Events.SYNC_DATA2 + " TEXT, " + Events.SYNC_DATA3 + " TEXT)");
        return true;
    }

    // The table named by the URI's first path segment: calendars or events
    private static String table(Uri uri) {
        // Any id after the table segment is ignored here, so events/5 acts on every matching row,
        // unlike Android, which limits the call to that row.
        String table = uri.getPathSegments().get(0);
        if (!table.equals("calendars") && !table.equals("events")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database.insert(table(uri), null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
