/*
 * Reads an already-downloaded SQLite file from the app's files directory and turns its rows into
 * menu, feature, config, blocked-ad and version data. Callers construct it with a Context, call
 * open() to get the shared SQLiteDatabase handle that every query method uses, and call close()
 * when done. Each query runs one statement, walks the cursor into model objects and closes the
 * cursor before returning. getEligibleMenu takes the sign-in user and the ids from
 * getNotFulfilledMenuId to decide which menus show. getTrSignInUserMenuWithMsMenu reads sign-in
 * menus from a second helper, then matches them against this file's menu table.
 */
package cyrivan.itdivision.binusmobile.dataaccess.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import cyrivan.itdivision.binusmobile.model.Config;
import cyrivan.itdivision.binusmobile.model.FeatureModel;
import cyrivan.itdivision.binusmobile.model.Menu;
import cyrivan.itdivision.binusmobile.model.Requirements;
import cyrivan.itdivision.binusmobile.model.SignInUser;
import cyrivan.itdivision.binusmobile.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SQLiteDownloadedDB {
    public static final String DATABASE_NAME = "MobDB";
    private Context context;

    // Table name
    private static final String DATABASE_TABLE_FEATURE = "MSFEATURE";
    private static final String DATABASE_TABLE_REQUIREMENTS = "MSMENUREQUIREMENTS";
    private static final String DATABASE_TABLE_BLOCKED_ADS = "MSBLOCKEDADS";
    private static final String DATABASE_TABLE_DB_VERSION = "MSDB";
    private static final String DATABASE_TABLE_CONFIG = "MSCONFIG";
    public static final String DATABASE_TABLE_MENU = "MSMENU";


    // Column Table Feature
    public static final String KEY_FEATURE_ID = "featureId";
    public static final String KEY_FEATURE_VERSION = "featureVersion";
    public static final String KEY_FEATURE_NAME = "featureName";
    public static final String KEY_FEATURE_ICON = "featureIcon";
    /**
     * Same column name as KEY_ADS_TIME; the two constants name the audited-time column of
     * different tables.
     */
    public static final String KEY_FEATURE_TIME = "auditedTime";
    public static final String KEY_FEATURE_CALENDAR_UPDATE_TIME = "calendarUpdateTime";

    // Column Table ADS
    public static final String KEY_ADS_ID = "adsId";
    public static final String KEY_ADS_TIME = "auditedTime";
    public static final String KEY_KEYWORD = "keyword";

    // Column Table DB Version
    public static final String KEY_DBVERSION = "dbVersion";

    /**
     * Single handle shared by every query method; it is null until open() runs.
     */
    private SQLiteDatabase myDatabase;

    //get .db file instance
    public static File getFile(Context context){
        // The file sits directly in the app's private files directory, named DATABASE_NAME with no
        // extension, and open() reads it from exactly this path.
        return new File(context.getFilesDir() + File.separator + DATABASE_NAME);
    }

    public SQLiteDownloadedDB(Context ctx)
    {
        context = ctx;
    }

    public void open()
    {
        // Closes any handle still open before reopening, so calling open() twice does not leave
        // the earlier connection open.
        if(myDatabase != null && myDatabase.isOpen()){
            myDatabase.close();
        }

        // The flags hold no CREATE_IF_NECESSARY, so the file must already exist at getFile(); a
        // missing file makes openDatabase throw instead of creating an empty database.
        // NO_LOCALIZED_COLLATORS skips setting up the locale collator.
        myDatabase = SQLiteDatabase.openDatabase(getFile(context).getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public void close()
    {
        // Clearing the context means open() and getTrSignInUserMenuWithMsMenu() need a fresh
        // instance after close, because both read context.
        context = null;
        myDatabase.close();
    }

    public List<Menu> getAllMenu(){
        Cursor cursor = myDatabase.rawQuery("SELECT * FROM " + DATABASE_TABLE_MENU,
                null);

        List<Menu> listMenus = new ArrayList<>();
        while(cursor.moveToNext()){
            listMenus.add(new Menu(cursor));
        }
        cursor.close();
        return listMenus;
    }

    public List<Menu> getEligibleMenu(@Nullable SignInUser signInUser, @Nullable String[] notFulfilledMenuId){
        Cursor cursor = myDatabase.rawQuery("SELECT * FROM " + DATABASE_TABLE_MENU,
                null);

        List<Menu> listMenus = new ArrayList<>();
        while(cursor.moveToNext()){
            Menu menu = new Menu(cursor);

            // Filters run in order and any match drops the row. Signed-out users lose SIGNIN-type
            // menus and the LOGOUT and NOTIFICATION names, signed-in users lose LOGIN-type menus,
            // and a blank type is dropped for everyone. For example, a SIGNIN menu with a user
            // present passes all of these and reaches the eligibility block below.
            if("SIGNIN".equals(menu.getType()) && signInUser == null){
                continue;
            }

            if("LOGIN".equals(menu.getType()) && signInUser != null){
                continue;
            }

            if("LOGOUT".equals(menu.getName()) && signInUser == null){
                continue;
            }

            if(menu.getType().trim().isEmpty()){
                continue;
            }

            if("NOTIFICATION".equals(menu.getName()) && signInUser == null){
                continue;
            }

            // Only signed-in SIGNIN menus reach this block; the user must be eligible for the id,
            // and the id must not be in the unmet-requirements list.
            if(signInUser != null && "SIGNIN".equals(menu.getType())){ // For sign in menu
                if(!signInUser.isEligible(menu.getId())){
                    continue;
                }

                // Arrays.binarySearch gives a dependable answer only on an array sorted in natural
                // String order; a non-negative result means the id was found, so the menu is
                // hidden.
                if (notFulfilledMenuId != null && notFulfilledMenuId.length != 0
                        && Arrays.binarySearch(notFulfilledMenuId, menu.getId()) > -1){ //Check requirements met
                    continue;
                }

                // Sign-in menus that pass are stamped with the user's per-menu transaction id and
                // shared token before they are returned.
                menu.setTransactionId(signInUser.getMenuTransactionId(menu.getId()));
                menu.setToken(signInUser.getToken());
            }

            listMenus.add(menu);
        }
        cursor.close();
        return listMenus;
    }

    public List<String> getBlockedAds(){
        String db_query = "select * from " + DATABASE_TABLE_BLOCKED_ADS;
        Cursor c = myDatabase.rawQuery(db_query, null);

        List<String> listBlockedAds = new ArrayList<String>();
        int iKeyword = c.getColumnIndex(KEY_KEYWORD);

        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
            listBlockedAds.add(c.getString(iKeyword));
        }

        c.close();

        return listBlockedAds;
    }

    public Config getConfig() {
        String db_query = "select * from " + DATABASE_TABLE_CONFIG;
        Cursor c = myDatabase.rawQuery(db_query, null);

        // Config receives the whole cursor and must read everything it needs inside its
        // constructor, because the cursor is closed right after.
        Config result = new Config(c);

        c.close();

        return result;
    }

    public String getDbVersion(){
        String[] columns = {KEY_DBVERSION};
        Cursor c = myDatabase.query(DATABASE_TABLE_DB_VERSION,columns,
                null, null, null, null, null, null);
        // Stays "0.0" when the table has no rows; with several rows the loop keeps the last one
        // read.
        String result ="0.0";

        int iDbVersion = c.getColumnIndex(KEY_DBVERSION);
        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
            result = c.getString(iDbVersion);
        }
        c.close();

        return result;
    }

    public String[] getNotFulfilledMenuId(Requirements os){
        String db_query = "select * from " + DATABASE_TABLE_REQUIREMENTS;
        Cursor c = myDatabase.rawQuery(db_query, null);
        // Requirements compares the rows against os; this method only supplies every requirement
        // row and closes the cursor.
        String[] notFulfilledMenuId = Requirements.getNotFulfilledMenuId(c, os);
        c.close();

        return notFulfilledMenuId;
    }

    public List<Menu> getTrSignInUserMenuWithMsMenu(){
        // Sign-in menus come from a separate helper that is opened and closed here, which is why
        // this method needs context still set.
        SQLiteInitializeMenu initializeDatabase = new SQLiteInitializeMenu(context);
        initializeDatabase.open();
        List<Menu> menusDB = initializeDatabase.getTrSignInUserMenu();
        initializeDatabase.close();

        String[] columns = {"menuID", "calendarURL"};
        String[] selectionArgs = Menu.getAllMenuId(menusDB);

        String questionMarks = "";

        // One placeholder per menu: three menus give "?,?,?," and the trailing comma is trimmed
        // below to "?,?,?". The count must match the length of selectionArgs or binding fails.
        for (int i = 0; i < menusDB.size(); i++) {
            questionMarks = questionMarks + "?,";
        }

        if (questionMarks.endsWith(",")) {
            questionMarks = questionMarks.substring(0, questionMarks.length() - 1);
        }
        // Rows whose calendarURL is empty or the literal text 'NULL' are excluded; an SQL NULL is
        // excluded too, because a <> comparison with NULL is never true.
        String selection = "menuID IN(" + questionMarks +") AND (calendarURL <> '' AND calendarURL <> 'NULL')";
        Cursor c = myDatabase.query(DATABASE_TABLE_MENU,columns, selection, selectionArgs,
                null, null, null, null);

        int iMenuId = c.getColumnIndex("menuID");

        List<Menu> listMenu = new ArrayList<>();

        for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()){
            // Each matching id becomes a Menu built from the list read from the other database.
            listMenu.add(new Menu(c.getString(iMenuId), menusDB));
        }

        c.close();
        return listMenu;
    }

    public HashMap<String, FeatureModel> getAllFeatures(){
        HashMap<String, FeatureModel> listFeatures = new HashMap<>();

        // The LEFT OUTER JOIN keeps features whose menuID has no MSMENU row, leaving menuName null
        // for them. Column order is featureId, menuID, featureName, menuName, featureIcon, and
        // index 0 is used as the map key below.
        String selectQuery = "select " + DATABASE_TABLE_FEATURE + "." + KEY_FEATURE_ID + ", "
                + DATABASE_TABLE_FEATURE + "." + "menuID" + ", "
                + DATABASE_TABLE_FEATURE + "." + KEY_FEATURE_NAME + ", "
                + DATABASE_TABLE_MENU + "." + "menuName" + ", "
                + DATABASE_TABLE_FEATURE + "." + KEY_FEATURE_ICON
                + " from " + DATABASE_TABLE_FEATURE
                + " LEFT OUTER JOIN " + DATABASE_TABLE_MENU
                + " on " + DATABASE_TABLE_FEATURE + "." + "menuID"
                + " = " + DATABASE_TABLE_MENU + "." + "MenuID"
                + ";";
        Cursor cursor = myDatabase.rawQuery(selectQuery, null);

        for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            FeatureModel feature = new FeatureModel(cursor);
            // Keyed by feature id; if the join returns the same feature id twice, the later row
            // replaces the earlier one.
            listFeatures.put(cursor.getString(0), feature);
        }

        cursor.close();

        return listFeatures;
    }

    public List<FeatureModel> getCalendarFeaturesByMenuId(List<Menu> listMenu){
        List<FeatureModel> listFeatures = new ArrayList<>();
        // The placeholder text is sized from listMenu.size() and bound to the ids from
        // Menu.getAllMenuId, so the two must agree in count.
        String argumentOfQuery = StringUtil.getArgs(listMenu.size());
        // Only features with a non-empty calendarURL are read; NULL URLs drop out as well, since
        // NULL <> '' is not true.
        String selectQuery = "select " + KEY_FEATURE_ID + ", " + "menuID"
                + "," + "calendarURL" + " from " +  DATABASE_TABLE_FEATURE
                + " WHERE " + "menuID" + " in (" + argumentOfQuery
                + ") AND " + "calendarURL" + " <> ''";

        Cursor cursor = myDatabase.rawQuery(selectQuery, Menu.getAllMenuId(listMenu));

        for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // Columns are read by position in select order: featureId, menuID, calendarURL.
            FeatureModel feature = new FeatureModel(cursor.getString(0), cursor.getString(1), cursor.getString(2), listMenu);
            listFeatures.add(feature);
        }

        cursor.close();
        return listFeatures;
    }
}
