/*
 * Represents the signed-in user read from one row of the local SQLite table, plus an in-memory map
 * of the menus that user may open. The constructor copies the row's columns. addEligibleMenu then
 * fills the map, which isEligible and getMenuTransactionId read.
 */
package cyrivan.itdivision.binusmobile.model;

import android.database.Cursor;

import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteHelperGeneratedDB;

import java.util.HashMap;

public class SignInUser {

    private int id;
    private String deviceId;
    private String transactionId;
    private String token;
    private String signInTime;
    private String signOutTime;
    private String username;
    private String photoPath;

    /**
     * Maps a menu id to its transaction id. It starts empty on construction, and nothing here
     * writes it back to the database.
     */
    private HashMap<String, String> eligibleMenu;

    /**
     * Reads the cursor's current row, so the caller must first move the cursor onto a row. Each
     * column is looked up by name and must be present in the query's projection.
     */
    public SignInUser(Cursor cursor) {
        int iId = cursor.getColumnIndex(SQLiteHelperGeneratedDB.COLUMN_SIGN_USER_ID);
        int iDevice = cursor.getColumnIndex(SQLiteHelperGeneratedDB.COLUMN_DEVICE_ID);
        int iTransaction = cursor.getColumnIndex(SQLiteHelperGeneratedDB.COLUMN_TRANSACTION_ID);
        int iToken = cursor.getColumnIndex(SQLiteHelperGeneratedDB.COLUMN_TOKEN_ID);
        int iSignIn = cursor.getColumnIndex(SQLiteHelperGeneratedDB.COLUMN_SIGN_IN_TIME);
        int iSignOut = cursor.getColumnIndex(SQLiteHelperGeneratedDB.COLUMN_SIGN_OUT_TIME);
        int iUsername = cursor.getColumnIndex(SQLiteHelperGeneratedDB.COLUMN_USER_NAME);
        int iPhotoPath = cursor.getColumnIndex(SQLiteHelperGeneratedDB.COLUMN_PHOTO_PATH);

        this.id = cursor.getInt(iId);
        this.deviceId = cursor.getString(iDevice);
        this.transactionId = cursor.getString(iTransaction);
        this.token = cursor.getString(iToken);
        this.signInTime = cursor.getString(iSignIn);
        this.signOutTime = cursor.getString(iSignOut);
        this.username = cursor.getString(iUsername);
        this.photoPath = cursor.getString(iPhotoPath);

        this.eligibleMenu = new HashMap<>();
    }

    public int getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getToken() {
        return token;
    }

    public String getSignInTime() {
        return signInTime;
    }

    public String getSignOutTime() {
        return signOutTime;
    }

    public String getUsername() {
        return username;
    }

    /**
     * True only for ids added through addEligibleMenu, matched by exact string key.
     */
    public boolean isEligible(String menuId) {
        return this.eligibleMenu.containsKey(menuId);
    }

    /**
     * Returns null for a menu id that was never added.
     */
    public String getMenuTransactionId(String menuid) {
        return this.eligibleMenu.get(menuid);
    }

    public String getPhotoPath() {
        return this.photoPath;
    }

    /**
     * A second call with the same menuId replaces the earlier transaction id.
     */
    public void addEligibleMenu(String menuId, String transactionId) {
        this.eligibleMenu.put(menuId, transactionId);
    }
}
