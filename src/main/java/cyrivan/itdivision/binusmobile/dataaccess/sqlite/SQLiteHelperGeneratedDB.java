/*
 * Defines and creates the local SQLite database UserDB.sqlite, which holds notifications, device
 * info, OS types, sign-in users and their menus, offline files and feature calendar update times.
 * The public constants name each table and column so other classes can build queries against the
 * same schema. SQLiteOpenHelper calls onCreate once, when the database file does not yet exist; it
 * creates all seven tables and then seeds the OS type table. onUpgrade is empty, so raising
 * DB_VERSION triggers it without changing existing tables.
 */
package cyrivan.itdivision.binusmobile.dataaccess.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelperGeneratedDB extends SQLiteOpenHelper {
    /**
     * Read in the constructor, so changing DB_NAME or DB_VERSION only affects helpers constructed
     * afterwards.
     */
    public static String DB_NAME = "UserDB.sqlite";
    public static int DB_VERSION = 1;
    //----Notification table----//
    public static String TABLE_TRNOTIFICATION = "TRNOTIFICATION"; //Table Name
    /**
     * Declared INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it and never reuses ids from
     * deleted rows.
     */
    public static String COLUMN_NOTIFICATIONID_TRNOTIFICATION = "notificationId";//id
    public static String COLUMN_FEATUREID_TRNOTIFICATION = "featureId";
    public static String COLUMN_NOTIFICATIONTIME_TRNOTIFICATION = "notificationTime";
    public static String COLUMN_NOTIFICATIONTITLE_TRNOTIFICATION = "notificationTitle";
    public static String COLUMN_NOTIFICATIONURL_TRNOTIFICATION = "notificationUrl";
    public static String COLUMN_NOTIFICATIONSENDER_TRNOTIFICATION = "notificationSender";
    public static String COLUMN_NOTIFICATIONPRIORITY_TRNOTIFICATION = "notificationPriority";
    public static String COLUMN_NOTIFICATIONOPEN_TRNOTIFICATION = "notificationOpen";

    //------MSUserDevice------//
    public static String TABLE_MSUSERDEVICE = "MSUSERDEVICE";
    /**
     * Text primary key, so each id holds at most one device row.
     */
    public static String COLUMN_ID_MSUSERDEVICE = "id";
    public static String COLUMN_DEVICEID_MSUSERDEVICE = "deviceId";
    public static String COLUMN_APPVERSION_MSUSERDEVICE = "appVersion";
    public static String COLUMN_OSTYPEID_MSUSERDEVICE = "OSTypeId";
    public static String COLUMN_OSVERSION_MSUSERDEVICE = "OSVersion";
    public static String COLUMN_BINUSIANID_MSUSERDEVICE = "binusianId";
    public static String COLUMN_PUSHADDRESS_MSUSERDEVICE = "pushAddress";
    public static String COLUMN_LASTOPENTIME_MSUSERDEVICE = "lastOpenTime";

    //------MSOSType------//
    public static String TABLE_MSOSTYPE = "MSOSTYPE";
    public static String COLUMN_OSTYPEID_MSOSTYPE = "OSTypeId";
    public static String COLUMN_OSTYPEDESC_MSOSTYPE = "OSTypeDesc";

    //-----trSignInUserMenu-----//
    public static String TABLE_TRSIGNINUSERMENU = "trSignInUserMenu";
    public static String COLUMN_USER_MENU_ID = "userMenuId";
    public static String COLUMN_MENU_ID = "menuId";
    /**
     * Used as a column name in both trSignInUserMenu and trSignInUser, and NOT NULL in each.
     */
    public static String COLUMN_TRANSACTION_ID = "transactionId";

    //-----trSignInUser-----//
    public static String TABLE_TRSIGNINUSER = "trSignInUser";
    public static String COLUMN_SIGN_USER_ID = "signInUserId";
    public static String COLUMN_DEVICE_ID = "deviceId";
    public static String COLUMN_TOKEN_ID = "tokenId";
    public static String COLUMN_SIGN_IN_TIME = "signInTime";
    public static String COLUMN_SIGN_OUT_TIME = "signOutTime";
    public static String COLUMN_USER_NAME = "userName";
    public static String COLUMN_PHOTO_PATH = "photoPath";

    //-----trOfflineFile-----//
    public static String TABLE_TROFFLINEFILE = "trOfflineFile";
    public static String COLUMN_OFFLINE_FILE_ID = "offlineFileId";
    /**
     * UNIQUE in trOfflineFile, so a second insert for the same URL fails the constraint instead of
     * adding a duplicate row.
     */
    public static String COLUMN_OFFLINE_URL = "offlineUrl";
    public static String COLUMN_FILE_DIRECTORY = "fileDirectory";
    public static String COLUMN_AUDITED_TIME = "auditedTime";

    //-----msFeatureCalendar-----//
    public static String TABLE_MSFEATURECALENDAR = "msFeatureCalendar";
    public static String COLUMN_FEATURE_CALENDAR_ID = "featureCalendarId";
    /**
     * UNIQUE in msFeatureCalendar, which allows one calendar update time per feature; the
     * notification table's featureId column has the same name.
     */
    public static String COLUMN_FEATURE_ID = "featureId";
    public static String COLUMN_CALENDAR_UPDATE_TIME = "calendarUpdateTime";

    public SQLiteHelperGeneratedDB(Context context) {
        // A null CursorFactory means the default cursors are used.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table statement uses IF NOT EXISTS, so a table that already exists in the file is
        // skipped rather than raising an error.
        String createTrNotification = "CREATE TABLE IF NOT EXISTS " +
                TABLE_TRNOTIFICATION + " (" +
                COLUMN_NOTIFICATIONID_TRNOTIFICATION + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                COLUMN_NOTIFICATIONTIME_TRNOTIFICATION + " TEXT NOT NULL, " +
                COLUMN_FEATUREID_TRNOTIFICATION + " TEXT, " +
                COLUMN_NOTIFICATIONTITLE_TRNOTIFICATION + " TEXT, " +
                COLUMN_NOTIFICATIONURL_TRNOTIFICATION + " TEXT, " +
                COLUMN_NOTIFICATIONSENDER_TRNOTIFICATION + " TEXT, " +
                COLUMN_NOTIFICATIONPRIORITY_TRNOTIFICATION + " TEXT, " +
                COLUMN_NOTIFICATIONOPEN_TRNOTIFICATION + " TEXT );";

        String createMsUserDevice = "CREATE TABLE IF NOT EXISTS " +
                TABLE_MSUSERDEVICE + " (" +
                COLUMN_ID_MSUSERDEVICE + " TEXT NOT NULL," +
                COLUMN_DEVICEID_MSUSERDEVICE + " TEXT," +
                COLUMN_APPVERSION_MSUSERDEVICE + " INTEGER," +
                COLUMN_OSTYPEID_MSUSERDEVICE + " TEXT," +
                COLUMN_OSVERSION_MSUSERDEVICE + " TEXT," +
                COLUMN_BINUSIANID_MSUSERDEVICE + " TEXT," +
                COLUMN_PUSHADDRESS_MSUSERDEVICE + " TEXT," +
                COLUMN_LASTOPENTIME_MSUSERDEVICE + " TEXT, " +
                "PRIMARY KEY(" + COLUMN_ID_MSUSERDEVICE + "));";

        String createMsOSType = "CREATE TABLE IF NOT EXISTS " +
                TABLE_MSOSTYPE + " (" +
                COLUMN_OSTYPEID_MSOSTYPE + " TEXT NOT NULL," +
                COLUMN_OSTYPEDESC_MSOSTYPE + " TEXT, " +
                "PRIMARY KEY(" + COLUMN_OSTYPEID_MSOSTYPE + "));";

        String createTrSignInUserMenu =  "CREATE TABLE IF NOT EXISTS " +
                TABLE_TRSIGNINUSERMENU + " (" +
                COLUMN_USER_MENU_ID +" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_MENU_ID +" TEXT NOT NULL, " +
                COLUMN_TRANSACTION_ID +" TEXT NOT NULL);";

        // trSignInUser requires device, transaction, token, sign-in time and user name; sign-out
        // time and photo path may be left null.
        String createTrSignInUser =  "CREATE TABLE IF NOT EXISTS " +
                TABLE_TRSIGNINUSER +" ("+
                COLUMN_SIGN_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_DEVICE_ID + " TEXT NOT NULL, " +
                COLUMN_TRANSACTION_ID + " TEXT NOT NULL, " +
                COLUMN_TOKEN_ID + " TEXT NOT NULL, " +
                COLUMN_SIGN_IN_TIME + " TEXT NOT NULL, " +
                COLUMN_SIGN_OUT_TIME + " TEXT, " +
                COLUMN_USER_NAME + " TEXT NOT NULL, " +
                COLUMN_PHOTO_PATH + " TEXT );";

        // Seeds the four OS type rows; the ids are quoted text to match the TEXT primary key of
        // MSOSTYPE.
        String insertMSOSType = "INSERT INTO " +
                TABLE_MSOSTYPE +
                " VALUES ('1','ANDROID'), ('2','IOS'), ('3','Windows Phone'), ('4','Blackberry')";

        String createTrOfflineFile = "CREATE TABLE IF NOT EXISTS " +
                TABLE_TROFFLINEFILE + " (" +
                COLUMN_OFFLINE_FILE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_OFFLINE_URL + " TEXT NOT NULL UNIQUE," +
                COLUMN_FILE_DIRECTORY + " TEXT NOT NULL, "+
                COLUMN_AUDITED_TIME + " TEXT NOT NULL);";

        String createMSFeatureCalendar = "CREATE TABLE IF NOT EXISTS " +
                TABLE_MSFEATURECALENDAR + " (" +
                COLUMN_FEATURE_CALENDAR_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_FEATURE_ID + " TEXT NOT NULL  UNIQUE," +
                COLUMN_CALENDAR_UPDATE_TIME + " TEXT NOT NULL);";

        // Tables are created before the seed insert, since the insert needs MSOSTYPE to exist.
        db.execSQL(createTrNotification);
        db.execSQL(createMsUserDevice);
        db.execSQL(createMsOSType);
        db.execSQL(createTrSignInUserMenu);
        db.execSQL(createTrSignInUser);
        db.execSQL(createTrOfflineFile);
        db.execSQL(createMSFeatureCalendar);
        // The seed insert is wrapped so that a failure, such as duplicate primary keys when the
        // rows are already there, is printed and does not abort onCreate. The table-creation
        // statements above are not wrapped, so their failures propagate.
        try{
            db.execSQL(insertMSOSType);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * SQLiteOpenHelper calls this when DB_VERSION exceeds the stored version; with an empty body,
     * existing databases keep their current schema and only the new version number is recorded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
