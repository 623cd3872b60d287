/*
 * Keeps a single device-and-user record for this install in the user-device table and reads it
 * back as a PersonalInfo. As with the other DAOs here, open() must run before the insert, read or
 * delete, and close() releases the helper afterwards.
 */
package cyrivan.itdivision.binusmobile.dataaccess.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cyrivan.itdivision.binusmobile.model.PersonalInfo;

public class PersonalInfoDAO {
	// Database fields
	private SQLiteDatabase database;
	private SQLiteHelperGeneratedDB dbHelper;

	public PersonalInfoDAO(Context mContext) {
		dbHelper = new SQLiteHelperGeneratedDB(mContext);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	public void insertMsUserDevice(String deviceId, int appVersion, String osTypeId, String osVersion, String binusianId, String pushAddress, String lastOpenTime) {
		// Always writes '1' as the first column, the same id that deleteMsUserDevice targets; with
		// a unique key on that column each call replaces the earlier row. The VALUES list is
		// positional, so the table needs exactly these eight columns in this order.
		String query = "INSERT OR REPLACE INTO " + SQLiteHelperGeneratedDB.TABLE_MSUSERDEVICE +
				" VALUES ('1', ?, ?, ?, ?, ?, ?, ?)";
				
		database.execSQL(query, new Object[]{deviceId, appVersion, osTypeId, osVersion,
				binusianId, pushAddress, lastOpenTime});
	}
	
	/**
	 * When the table is empty, a new PersonalInfo is returned with its fields unset.
	 */
	public PersonalInfo getAllPersonalInfo() {
		PersonalInfo personalInfo = new PersonalInfo();

    	// Any exception, including one from calling this before open(), is swallowed and the blank
    	// PersonalInfo is returned instead.
    	try {
            Cursor cursor = database.rawQuery("SELECT * FROM " + SQLiteHelperGeneratedDB.TABLE_MSUSERDEVICE, null);
            
    	    // Only the first row is read; any further rows are ignored.
    	    if (cursor.moveToFirst())
	    		personalInfo = cursorToPersonalInfoModel(cursor);
	    	
			cursor.close();
    	}
    	catch (Exception e) {
		}
    	
		return personalInfo;
	}
	
	public void deleteMsUserDevice() {
		String query = "DELETE FROM " + SQLiteHelperGeneratedDB.TABLE_MSUSERDEVICE + " WHERE " +
				SQLiteHelperGeneratedDB.COLUMN_ID_MSUSERDEVICE + "=='1'";
		
		database.execSQL(query);
	}
	
	/**
	 * Reads by position: id, device id, app version as an int, OS type, OS version, binusian id,
	 * push address, and last open time.
	 */
	private PersonalInfo cursorToPersonalInfoModel(Cursor cursor) {
		PersonalInfo personalInfo = new PersonalInfo();
		personalInfo.setId(cursor.getString(0));
		personalInfo.setDeviceId(cursor.getString(1));
		personalInfo.setAppVersion(cursor.getInt(2));
		personalInfo.setOSTypeId(cursor.getString(3));
		personalInfo.setOSVersion(cursor.getString(4));
		personalInfo.setBinusianId(cursor.getString(5));
		personalInfo.setPushAddress(cursor.getString(6));
		personalInfo.setLastOpenTime(cursor.getString(7));

		return personalInfo;
	}
}
