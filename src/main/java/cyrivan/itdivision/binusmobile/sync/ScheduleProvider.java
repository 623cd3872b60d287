package cyrivan.itdivision.binusmobile.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Provider for ScheduleEvent.AUTHORITY, the authority the sync adapter syncs. It holds no data:
 * the schedule goes into the device calendar.
 */
public class ScheduleProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		// True tells the system the provider loaded, which sync needs for this authority.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No data is stored here, so every query, insert, delete and update reports nothing.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
