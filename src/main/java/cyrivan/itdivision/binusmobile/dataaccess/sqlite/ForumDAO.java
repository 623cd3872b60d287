/*
 * Reads and writes forum announcements, which share the notification table with other
 * announcements and are told apart by a priority value of '2'. A caller builds the DAO with a
 * Context, calls open() to get a writable database, then inserts, lists, searches, marks as
 * opened, deletes or counts rows, and calls close() when done. Every query turns rows into
 * AnnouncementModel objects through one private mapper that reads columns by position, so the
 * table's column order is part of the contract.
 */
package cyrivan.itdivision.binusmobile.dataaccess.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cyrivan.itdivision.binusmobile.model.AnnouncementModel;

import java.util.ArrayList;

public class ForumDAO {
	// Database fields
	private SQLiteDatabase database;
	private SQLiteHelperGeneratedDB dbHelper;

	public ForumDAO(Context mContext) {
		dbHelper = new SQLiteHelperGeneratedDB(mContext);
	}

	/**
	 * Must run before any read or write, because those methods use the database field set here;
	 * calling them first throws NullPointerException.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Stores whatever priority and open flag the caller passes; only rows given priority '2' are
	 * seen by this class's reads, and an open value of '0' is what the unread count looks for.
	 */
	public void insertMsAnnouncementForum(String datetime, String featureId, String message, String url, String sender, String priority, String open) {
		ContentValues values = new ContentValues();
		values.put(SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONTIME_TRNOTIFICATION, datetime);
		values.put(SQLiteHelperGeneratedDB.COLUMN_FEATUREID_TRNOTIFICATION, featureId);
		values.put(SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONTITLE_TRNOTIFICATION, message);
		values.put(SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONURL_TRNOTIFICATION, url);
		values.put(SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONSENDER_TRNOTIFICATION, sender);
		values.put(SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONPRIORITY_TRNOTIFICATION, priority);
		values.put(SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONOPEN_TRNOTIFICATION, open);
		database.insert(SQLiteHelperGeneratedDB.TABLE_TRNOTIFICATION, null, values);
	}
	
	public ArrayList<AnnouncementModel> getAllForumAnnouncement() {
		ArrayList<AnnouncementModel> notifList = new ArrayList<AnnouncementModel>();
		String orderBy = SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONTIME_TRNOTIFICATION + " DESC";

        // LIKE '2' has no wildcards, so it keeps only rows whose priority is exactly '2'; the
        // newest time comes first.
        Cursor cursor = database.rawQuery("SELECT * FROM " + SQLiteHelperGeneratedDB.TABLE_TRNOTIFICATION + " WHERE " +
                SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONPRIORITY_TRNOTIFICATION + " LIKE '2' ORDER BY "
                    + orderBy, null);

	    // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
	    // skipped and an empty list is returned.
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	AnnouncementModel announce = cursorToAnnouncementModel(cursor);
	    	notifList.add(announce);
	      	cursor.moveToNext();
	    }
		cursor.close();

		return notifList;
	}
	
	/**
	 * Reads by index on the assumption that SELECT * yields id, time, feature id, title, url,
	 * sender, priority and open in that order; reordering the table's columns would shift every
	 * field. System and menu have no column and are set to empty strings.
	 */
	private AnnouncementModel cursorToAnnouncementModel(Cursor cursor) {
		AnnouncementModel notif = new AnnouncementModel();
		notif.setNotificationId(cursor.getInt(0));
		notif.setDatetime(cursor.getString(1));
		notif.setFeatureId(cursor.getString(2));
		notif.setSystem("");
		notif.setMenu("");
		notif.setMessage(cursor.getString(3));
		notif.setUrl(cursor.getString(4));
		notif.setSender(cursor.getString(5));
		notif.setPriority(cursor.getString(6));
		notif.setOpen(cursor.getString(7));

		return notif;
	}
	
	public ArrayList<AnnouncementModel> getForumsSearchResult(String query) {
		ArrayList<AnnouncementModel> notifList = new ArrayList<AnnouncementModel>();
		String orderBy = SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONTIME_TRNOTIFICATION + " DESC";

        // The search text is bound as a parameter and wrapped in %, so it matches anywhere in the
        // title; an empty query becomes %% and returns every forum row, and any % or _ the user
        // types acts as a wildcard.
        Cursor cursor = database.rawQuery("SELECT * FROM " + SQLiteHelperGeneratedDB.TABLE_TRNOTIFICATION + " WHERE " +
                SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONPRIORITY_TRNOTIFICATION + " LIKE '2' AND " +
                SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONTITLE_TRNOTIFICATION + " LIKE ? ORDER BY "
                	+ orderBy, new String[]{"%" + query + "%"});

	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	AnnouncementModel announce = cursorToAnnouncementModel(cursor);
	    	notifList.add(announce);
	      	cursor.moveToNext();
	    }
	    cursor.close();

		return notifList;
	}
	
	public void deleteForumAnnouncement(AnnouncementModel selectedItem) {
		// Deletes by numeric id alone, so the row is removed whatever its priority.
		String query = "DELETE FROM " + SQLiteHelperGeneratedDB.TABLE_TRNOTIFICATION + " WHERE " +
				SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONID_TRNOTIFICATION + " = " + selectedItem.getNotificationId();
				
		database.execSQL(query);
	}
	
	public void setForumAnnouncementOpen(AnnouncementModel selectedItem) {
		ContentValues openValues = new ContentValues();
		openValues.put(SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONOPEN_TRNOTIFICATION, "1");
		
		// Rows are matched by time, title and url rather than by id, so every row sharing all
		// three values is marked opened, whatever its priority.
		database.update(SQLiteHelperGeneratedDB.TABLE_TRNOTIFICATION, 
						openValues, 
						SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONTIME_TRNOTIFICATION + "=? AND " +
							SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONTITLE_TRNOTIFICATION + "=? AND " +
							SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONURL_TRNOTIFICATION + "=?",
						new String[]{selectedItem.getDatetime(), selectedItem.getMessage(), selectedItem.getUrl()});
	}
	
	public int getForumsOpenStatus() {
        // count(*) always yields exactly one row, so moveToFirst succeeds and an empty table gives
        // 0; the number is the forum rows still flagged '0'.
        Cursor cursor = database.rawQuery("SELECT count(*) FROM " + SQLiteHelperGeneratedDB.TABLE_TRNOTIFICATION + " WHERE " +
                SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONPRIORITY_TRNOTIFICATION + " LIKE '2' AND " +
                SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONOPEN_TRNOTIFICATION + " LIKE '0'", null);

	    cursor.moveToFirst();
	    int result = cursor.getInt(0);
	    cursor.close();

	    return result;
	}
}
