/*
 * Keeps the signed-in user, that user's menu rights, per-feature calendar update times and an
 * offline URL-to-file table in a local SQLite database, plus an icon base path in private
 * SharedPreferences. The constructor only builds the helper and preferences; open() must be called
 * before any database method, because the database field stays null until then. Writers use
 * replace, insert, update or delete. Readers turn cursors into model objects or strings and close
 * each cursor before returning. getTrSignInUser calls getTrSignInUserMenu, so one call reads two
 * tables.
 */
package cyrivan.itdivision.binusmobile.dataaccess.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cyrivan.itdivision.binusmobile.model.FeatureModel;
import cyrivan.itdivision.binusmobile.model.Menu;
import cyrivan.itdivision.binusmobile.model.SignInUser;
import cyrivan.itdivision.binusmobile.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SQLiteInitializeMenu {
    private static final String DATABASE_PATH = "/data/data/cyrivan.itdivision.binusmobile/databases/";
    private static final String DATABASE_NAME = "UserDB.sqlite";
    private SharedPreferences sharedPreferences;
    private SQLiteDatabase database;
    private SQLiteHelperGeneratedDB dbHelper;

    public SQLiteInitializeMenu(Context mContext) {
        dbHelper = new SQLiteHelperGeneratedDB(mContext);
        sharedPreferences = mContext.getSharedPreferences(SQLiteInitializeMenu.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * Any handle still open from an earlier call is closed first, so calling open() twice leaves
     * one live connection.
     */
    public void open() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closing the helper closes the database it handed out, so open() is needed again before
     * further queries.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * commit() writes synchronously, so a getIconBasePath call right after sees the new value. The
     * preferences file is private and named after this class.
     */
    public void setIconBasePath(String iconBasePath) {
        sharedPreferences.edit().putString("basePath", iconBasePath).commit();
    }

    public String getIconBasePath() {
        // Returns null until setIconBasePath has run at least once.
        return sharedPreferences.getString("basePath", null);
    }

    /**
     * replace is INSERT OR REPLACE, so a row that conflicts on a unique key is overwritten rather
     * than rejected.
     */
    public void insertSignInUser(String deviceId, String transactionId, String tokenId, String signIn, String signOut, String userName, String photoPath) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelperGeneratedDB.COLUMN_DEVICE_ID, deviceId);
        values.put(SQLiteHelperGeneratedDB.COLUMN_TRANSACTION_ID, transactionId);
        values.put(SQLiteHelperGeneratedDB.COLUMN_TOKEN_ID, tokenId);
        values.put(SQLiteHelperGeneratedDB.COLUMN_SIGN_IN_TIME, signIn);
        values.put(SQLiteHelperGeneratedDB.COLUMN_SIGN_OUT_TIME, signOut);
        values.put(SQLiteHelperGeneratedDB.COLUMN_USER_NAME, userName);
        values.put(SQLiteHelperGeneratedDB.COLUMN_PHOTO_PATH, photoPath);
        database.replace(SQLiteHelperGeneratedDB.TABLE_TRSIGNINUSER, null, values);
    }

    /**
     * Reads every stored feature id into an array first, then inserts only the ids it lacks, each
     * with an empty update time. For example, with stored {"A","B"} and input {"B","C"}, only "C"
     * is written.
     */
    public void insertMSFeatureCalendar(Set<String> setFeatureId) {
        String[] columns = {SQLiteHelperGeneratedDB.COLUMN_FEATURE_ID};
        Cursor cursor = database.query(SQLiteHelperGeneratedDB.TABLE_MSFEATURECALENDAR, columns, null, null, null, null, null);
        String[] listFeatureId = new String[cursor.getCount()];
        cursor.moveToFirst();
        int counter = 0;
        while (!cursor.isAfterLast()) {
            listFeatureId[counter++] = cursor.getString(0);
            cursor.moveToNext();
        }
        cursor.close();

        // only add feature ids that are not stored yet
        for (String featureId : setFeatureId) {
            if (!Arrays.asList(listFeatureId).contains(featureId)) {
                ContentValues values = new ContentValues();
                values.put(SQLiteHelperGeneratedDB.COLUMN_FEATURE_ID, featureId);
                values.put(SQLiteHelperGeneratedDB.COLUMN_CALENDAR_UPDATE_TIME, "");
                database.replace(SQLiteHelperGeneratedDB.TABLE_MSFEATURECALENDAR, null, values);
            }
        }
    }

    /**
     * Both transactionId and deviceId must match; if no row matches, nothing changes and no error
     * is raised.
     */
    public void updateSignOutUserTime(String transactionId, String deviceId, String signOut) {

        ContentValues values = new ContentValues();
        values.put(SQLiteHelperGeneratedDB.COLUMN_SIGN_OUT_TIME, signOut);
        database.update(SQLiteHelperGeneratedDB.TABLE_TRSIGNINUSER, values, "transactionId = ? AND deviceId = ?",
                new String[]{transactionId, deviceId});
    }

    /**
     * Returns null when the table is empty; otherwise only the first row becomes the user, and
     * every row of the user-menu table is attached to it as an eligible menu.
     */
    public SignInUser getTrSignInUser() {

        Cursor c = database.rawQuery("SELECT * FROM " + SQLiteHelperGeneratedDB.TABLE_TRSIGNINUSER, null);
        SignInUser ret = null;
        if (c.moveToFirst()) {
            ret = new SignInUser(c);
            // The cursor is closed before the nested menu query.
            c.close();

            List<Menu> trSignInUserMenu = getTrSignInUserMenu();
            for (Menu trmenu : trSignInUserMenu) {
                ret.addEligibleMenu(trmenu.getId(), trmenu.getTransactionId());
            }
        } else {
            c.close();
        }
        return ret;
    }

    public void replaceSignInUserMenu(String menuId, String transactionId) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelperGeneratedDB.COLUMN_MENU_ID, menuId);
        values.put(SQLiteHelperGeneratedDB.COLUMN_TRANSACTION_ID, transactionId);

        database.replace(SQLiteHelperGeneratedDB.TABLE_TRSIGNINUSERMENU, null, values);
    }

    /**
     * Returns an empty list when the table has no rows. Column indexes are looked up once by name,
     * before the loop.
     */
    public List<Menu> getTrSignInUserMenu() {
        String[] columns = {SQLiteHelperGeneratedDB.COLUMN_USER_MENU_ID, SQLiteHelperGeneratedDB.COLUMN_MENU_ID, SQLiteHelperGeneratedDB.COLUMN_TRANSACTION_ID};
        Cursor c = database.query(SQLiteHelperGeneratedDB.TABLE_TRSIGNINUSERMENU, columns, null, null, null, null, null, null);
        int iMenuId = c.getColumnIndex(SQLiteHelperGeneratedDB.COLUMN_MENU_ID);
        int iTransaction = c.getColumnIndex(SQLiteHelperGeneratedDB.COLUMN_TRANSACTION_ID);

        List<Menu> listMenu = new ArrayList<Menu>();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            listMenu.add(new Menu(c.getString(iMenuId), c.getString(iTransaction)));
        }
        c.close();
        return listMenu;
    }

    public void deleteTrSignInUserMenu() {
        database.delete(SQLiteHelperGeneratedDB.TABLE_TRSIGNINUSERMENU, null, null);
    }

    /**
     * Returns the directory of the first row whose URL matches, or null when none matches.
     */
    public String getTrOfflineFile(String url) {
        String[] columns = {SQLiteHelperGeneratedDB.COLUMN_FILE_DIRECTORY};
        String selection = SQLiteHelperGeneratedDB.COLUMN_OFFLINE_URL + " = ?";
        String[] selectionArgs = {url};
        Cursor c = database.query(SQLiteHelperGeneratedDB.TABLE_TROFFLINEFILE, columns, selection, selectionArgs, null, null, null, null);
        String result = null;
        int iFileDirectory = c.getColumnIndex(SQLiteHelperGeneratedDB.COLUMN_FILE_DIRECTORY);
        if (c.moveToFirst()) {
            result = c.getString(iFileDirectory);
        }
        c.close();
        return result;
    }

    /**
     * Walks every matching row and keeps the last one, so if two rows share a directory, the URL
     * the cursor visits last is returned; null when none match.
     */
    public String getLastRedirectUrl(String filePath) {
        String[] columns = {SQLiteHelperGeneratedDB.COLUMN_OFFLINE_URL};
        String selection = SQLiteHelperGeneratedDB.COLUMN_FILE_DIRECTORY + " = ?";
        String[] selectionArgs = {filePath};
        Cursor c = database.query(SQLiteHelperGeneratedDB.TABLE_TROFFLINEFILE, columns, selection, selectionArgs, null, null, null, null);
        String result = null;
        int iUrlDirectory = c.getColumnIndex(SQLiteHelperGeneratedDB.COLUMN_OFFLINE_URL);
        while (c.moveToNext()) {
            result = c.getString(iUrlDirectory);
        }

        c.close();
        return result;
    }

    /**
     * Uses insert, not replace: on a constraint conflict Android's insert logs the error and
     * returns -1, and the row is not written.
     */
    public void insertTrOfflineFile(String offlineUrl, String fileDirectory, String auditedTime) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelperGeneratedDB.COLUMN_OFFLINE_URL, offlineUrl);
        values.put(SQLiteHelperGeneratedDB.COLUMN_FILE_DIRECTORY, fileDirectory);
        values.put(SQLiteHelperGeneratedDB.COLUMN_AUDITED_TIME, auditedTime);

        database.insert(SQLiteHelperGeneratedDB.TABLE_TROFFLINEFILE, null, values);
    }

    /**
     * args is spliced into the IN clause and the ids from getAllFeatureId are bound to it, so both
     * must have the same count. Each returned row then sets the update time on the matching model,
     * and the list is returned.
     */
    public List<FeatureModel> getFeatureWithCalendarUpdateTime(List<FeatureModel> featureModelList) {
        String args = StringUtil.getArgs(featureModelList.size());
        String query = "select calendarUpdateTime,featureId from msFeatureCalendar WHERE featureId in (" + args + ")";
        Cursor cursor = database.rawQuery(query, FeatureModel.getAllFeatureId(featureModelList));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            featureModelList = FeatureModel.setCalendarUpdateTime(cursor.getString(0), cursor.getString(1), featureModelList);
            cursor.moveToNext();
        }
        cursor.close();
        return featureModelList;
    }

    /**
     * Removes every row of the named table but keeps the table itself.
     */
    public void clear(String tableName) {
        database.delete(tableName, null, null);
    }

    /**
     * Runs one update per map entry, keyed by feature id; keys with no stored row change nothing.
     */
    public void updateCalendarUpdateTime(Map<String, String> map) {
        String selection = "featureId = ? ";

        for (String key : map.keySet()) {
            ContentValues values = new ContentValues();
            values.put(SQLiteHelperGeneratedDB.COLUMN_CALENDAR_UPDATE_TIME, map.get(key));
            String[] selArgs = {key};
            database.update(SQLiteHelperGeneratedDB.TABLE_MSFEATURECALENDAR, values, selection, selArgs);
        }
    }
    
    /**
     * Blanks every feature's update time but keeps the rows, so insertMSFeatureCalendar still
     * treats those ids as stored.
     */
    public void deleteCalendarUpdateTime() {
    	ContentValues values = new ContentValues();
        values.put(SQLiteHelperGeneratedDB.COLUMN_CALENDAR_UPDATE_TIME, "");
        database.update(SQLiteHelperGeneratedDB.TABLE_MSFEATURECALENDAR, values, null, null);
        
    }
}
