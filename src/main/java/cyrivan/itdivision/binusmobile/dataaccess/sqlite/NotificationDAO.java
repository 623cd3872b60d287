/*
 * Handles announcement rows with priority '1' in the same notification table that forum rows use,
 * and hides any row whose stored time is still ahead of the current clock. The caller builds it
 * with a Context, calls open() before any other method and close() when done. Listing, searching
 * and the unread count each read System.currentTimeMillis() on every call and compare the time
 * column with it, so a scheduled row shows up on its own once its time passes, with no write
 * needed. Rows become AnnouncementModel objects through a private mapper that reads columns by
 * position.
 */
package cyrivan.itdivision.binusmobile.dataaccess.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cyrivan.itdivision.binusmobile.model.AnnouncementModel;

import java.util.ArrayList;

public class NotificationDAO {
	/**
	 * Null until open() assigns it; every insert, query, update and delete uses it, so calling any
	 * of them first throws NullPointerException.
	 */
	private SQLiteDatabase database;
	private SQLiteHelperGeneratedDB dbHelper;

	public NotificationDAO(Context mContext) {
		dbHelper = new SQLiteHelperGeneratedDB(mContext);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	/**
	 * A row stored with a future time is kept, but every read here leaves it out until the clock
	 * reaches that time.
	 */
	public void insertMsAnnouncementNotification(String datetime, String featureId, String message, String url, String sender, String priority, String open) {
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
	
	public ArrayList<AnnouncementModel> getAllNotificationAnnouncement() {
		ArrayList<AnnouncementModel> notifList = new ArrayList<AnnouncementModel>();
		String orderBy = SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONTIME_TRNOTIFICATION + " DESC";
		
		// get new notifications only; which is whose active date has come
		Long longTime = System.currentTimeMillis(); // get current Epoch time in milliseconds
		String currMillis = Long.toString(longTime);

        // Keeps priority '1' rows whose time is at or before now, newest first; for example, with
        // now at 5000 ms a row timed 3000 is listed, while one timed 9000 stays hidden for four
        // more seconds.
        Cursor cursor = database.rawQuery("SELECT * FROM " + SQLiteHelperGeneratedDB.TABLE_TRNOTIFICATION + " WHERE " +
                SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONPRIORITY_TRNOTIFICATION + " LIKE '1' AND " +
                SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONTIME_TRNOTIFICATION + " <= '" + currMillis + "' ORDER BY "
                	+ orderBy, null);
		
	    // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
	    // skipped and an empty list comes back.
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
	 * sender, priority and open in that order; a change to the column order would shift every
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
	
	public ArrayList<AnnouncementModel> getNotificationsSearchResult(String query) {
		ArrayList<AnnouncementModel> notifList = new ArrayList<AnnouncementModel>();
		String orderBy = SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONTIME_TRNOTIFICATION + " DESC";
		
		// Read afresh on each search, so search results follow the clock the same way the full
		// list does.
		Long longTime = System.currentTimeMillis(); // get current Epoch time in milliseconds
		String currMillis = Long.toString(longTime);

        // The title filter wraps the bound query in %, so it matches anywhere in the title; an
        // empty query becomes %% and keeps every due priority '1' row.
        Cursor cursor = database.rawQuery("SELECT * FROM " + SQLiteHelperGeneratedDB.TABLE_TRNOTIFICATION + " WHERE " +
                SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONPRIORITY_TRNOTIFICATION + " LIKE '1' AND " +
                SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONTITLE_TRNOTIFICATION + " LIKE ? AND " + 
                SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONTIME_TRNOTIFICATION + " <= '" + currMillis + "' ORDER BY "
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
	
	public void deleteNotificationAnnouncement(AnnouncementModel selectedItem) {
		// Deletes by numeric id alone, so the row is removed whatever its priority or time.
		String query = "DELETE FROM " + SQLiteHelperGeneratedDB.TABLE_TRNOTIFICATION + " WHERE " +
				SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONID_TRNOTIFICATION + " = " + selectedItem.getNotificationId();
				
		database.execSQL(query);
	}
	
	public void setNotificationAnnouncementOpen(AnnouncementModel selectedItem) {
		ContentValues openValues = new ContentValues();
		openValues.put(SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONOPEN_TRNOTIFICATION, "1");
		
		// Rows are matched by time, title and url rather than by id, so every row sharing all
		// three values is marked opened, including rows of another priority.
		database.update(SQLiteHelperGeneratedDB.TABLE_TRNOTIFICATION, 
						openValues, 
						SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONTIME_TRNOTIFICATION + "=? AND " +
							SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONTITLE_TRNOTIFICATION + "=? AND " +
							SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONURL_TRNOTIFICATION + "=?",
						new String[]{selectedItem.getDatetime(), selectedItem.getMessage(), selectedItem.getUrl()});
	}
	
	public int getNotificationsOpenStatus() {
		// get only the number of new notifications; which their active date has come
		Long longTime = System.currentTimeMillis(); // get current Epoch time in milliseconds
		String currMillis = Long.toString(longTime);

        // Counts unread priority '1' rows that are already due; an unread row timed in the future
        // adds nothing until its time passes. count(*) always returns one row, so an empty table
        // gives 0.
        Cursor cursor = database.rawQuery("SELECT count(*) FROM " + SQLiteHelperGeneratedDB.TABLE_TRNOTIFICATION + " WHERE " +
        		SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONPRIORITY_TRNOTIFICATION + " LIKE '1' AND " +
                SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONOPEN_TRNOTIFICATION + " LIKE '0' AND " +
                SQLiteHelperGeneratedDB.COLUMN_NOTIFICATIONTIME_TRNOTIFICATION + " <= '" + currMillis + "'", null);

	    cursor.moveToFirst();
	    int result = cursor.getInt(0);
	    cursor.close();

	    return result;
	}
}
