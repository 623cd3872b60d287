/*
 * Keeps a device calendar, owned by an app account, in step with schedule data from the server. An
 * instance works on one account name and type, held in transactionId and type and set by a
 * constructor or by getAccounts; calendar lookups, inserts and deletes filter on that pair.
 * getCalendarId finds the calendar row or returns -1. addAccount creates the calendar and the
 * system account and schedules sync, removeAccount deletes both, and addEventsToCalendar applies
 * event inserts, updates and deletes and then saves the latest audited time per feature. Writes go
 * through URIs marked as coming from a sync adapter.
 */
package cyrivan.itdivision.binusmobile.calendar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.CalendarContract;

import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteInitializeMenu;
import cyrivan.itdivision.binusmobile.model.ScheduleModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ScheduleEvent {

    /**
     * Sync authority that addAccount passes to ContentResolver for periodic, automatic and
     * on-demand sync of the account.
     */
    public static final String AUTHORITY = "cyrivan.itdivision.binusmobile.provider";

    private Context context;
    private String transactionId;
    private String type;
    private boolean shouldCheckDelete;
    private SharedPreferences sharedPreferences;

    /**
     * Audited timestamps grouped by feature id. Each addEventsToCalendar run builds it anew and
     * fills it through putObject.
     */
    Map<String, List<Long>> map;

    private final String[] projection = {BaseColumns._ID};
    /**
     * Matches a calendar row by account name and type; getCalendarId and deleteAccount both bind
     * transactionId and type to it.
     */
    private final String selection = CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " +
            CalendarContract.Calendars.ACCOUNT_TYPE + " = ? ";


    public ScheduleEvent(Context context) {
        this.context = context;
    }

    public ScheduleEvent(Context context, String transactionId, String type) {
        this.context = context;
        this.transactionId = transactionId;
        this.type = type;
    }

    /**
     * With checkDelete true, the old-event cleanup runs at once. transactionId and type are
     * assigned before it because the cleanup URI uses them.
     */
    public ScheduleEvent(Context context, String transactionId, String type, boolean checkDelete) {
        this.context = context;
        this.transactionId = transactionId;
        this.type = type;
        if (checkDelete) {
            checkDelete(context);
        }
    }

    /**
     * Does nothing when the account has no calendar. Otherwise it runs at most once a day: the
     * last run time is kept in private preferences named after this class, and a missing value
     * reads as 0, so the first call always cleans. It deletes events in this calendar that ended
     * more than 30 days ago. Example: after a run at time T, a call at T plus 23 hours skips, and
     * a call at T plus 25 hours deletes and stores the new time.
     */
    private void checkDelete(Context context) {
        long calId = getCalendarId();
        if (calId != -1) {
            ContentResolver cr = context.getContentResolver();
            sharedPreferences = context.getSharedPreferences(ScheduleEvent.class.getName(), Context.MODE_PRIVATE);

            long lastCheckDelete = sharedPreferences.getLong("lastCheckDelete", 0);
            Calendar cal = Calendar.getInstance();
            long today = cal.getTimeInMillis();
            shouldCheckDelete = (lastCheckDelete + 86400000 < today);
            if (shouldCheckDelete) {
                shouldCheckDelete = false;
                // 30 times 86400000 is 2,592,000,000, which is above the int maximum of
                // 2,147,483,647, so the cast keeps the product in long arithmetic.
                long time = today - (30 * (long) (86400000));
                String selection = CalendarContract.Events.CALENDAR_ID + " = ? AND " +
                        CalendarContract.Events.DTEND + " < ? ";
                String[] selArgs = {"" + calId, "" + time};
                Uri updateUri = asSyncAdapter(CalendarContract.Events.CONTENT_URI
                        , transactionId, type);
                cr.delete(updateUri, selection, selArgs);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong("lastCheckDelete", today);
                editor.commit();
            }
        }
    }

    /**
     * Adopts the first account of the given type, overwriting transactionId and type. Returns
     * false and changes nothing when no such account exists.
     */
    public boolean getAccounts(String type) {
        boolean isAccount = false;
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType(type);
        if (accounts.length > 0) {
            transactionId = accounts[0].name;
            this.type = accounts[0].type;
            isAccount = true;
        }
        return isAccount;
    }

    /**
     * Needs transactionId and type to be set. It creates the calendar only when getCalendarId
     * finds none, then registers the account. It asks for a sync every 28800 seconds (8 hours),
     * turns on automatic sync and requests one manual, expedited sync at once.
     */
    public Account addAccount(String username) {
        createAccount(username);
        Account account = createSyncAccount();
        ContentResolver.addPeriodicSync(
            account,
            AUTHORITY,
            Bundle.EMPTY,
            28800L);

        ContentResolver.setSyncAutomatically(account,
            AUTHORITY, true);

        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        ContentResolver.requestSync(account, AUTHORITY, settingsBundle);

        return account;
    }

    //INSERT CALENDAR
    private long createAccount(String username) {
        // Returns the existing calendar id if there is one. Otherwise it inserts a new owner-level
        // calendar for the account, with the username as display name and the device time zone,
        // and reads the new id from the last path segment of the returned URI.
        long calId = getCalendarId();
        if (calId == -1) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.ACCOUNT_NAME, transactionId);
            values.put(CalendarContract.Calendars.ACCOUNT_TYPE, type);
            values.put(CalendarContract.Calendars.NAME, "Cyrivan Mobile");
            values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, username);
            values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            values.put(CalendarContract.Calendars.OWNER_ACCOUNT, transactionId);
            values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

            Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
            builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, transactionId);
            builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, type);
            // The calendar provider accepts new calendar rows only from a sync adapter; this flag,
            // together with the account name and type, marks the insert as one.
            builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
            Uri uri = context.getContentResolver().insert(builder.build(), values);
            context.getContentResolver().notifyChange(uri, null);

            calId = Long.parseLong(uri.getLastPathSegment());
        }
        return calId;
    }

    public Account createSyncAccount() {
        Account newAccount = new Account(transactionId, type);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        accountManager.addAccountExplicitly(newAccount, null, null);
        return newAccount;
    }

    /**
     * Deletes the calendar rows first, then the system account; both steps use the current
     * transactionId and type.
     */
    public void removeAccount() {
        deleteAccount();
        deleteSyncAccount();
    }

    //DELETE CALENDAR
    private long deleteAccount() {
        // The delete runs only when a calendar is found; the return value is the deleted row
        // count, not an id.
        long calId = getCalendarId();
        if (calId != -1) {
            String[] selArgs = {transactionId, type};

            Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
            builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, transactionId);
            builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, type);
            builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
            calId = context.getContentResolver().delete(builder.build(), selection, selArgs);
        }
        return calId;
    }

    private void deleteSyncAccount() {
        Account account = new Account(transactionId, type);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // removeAccountExplicitly exists from API 22; older devices use removeAccount with no
        // callback or handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            accountManager.removeAccountExplicitly(account);
        } else {
            accountManager.removeAccount(account, null, null);
        }
    }

    /**
     * Returns the _ID of the first calendar that matches the account. It returns -1 when none
     * matches, or when the query throws SecurityException, as it does without calendar permission.
     * Each caller treats -1 as a reason to skip its work.
     */
    private long getCalendarId() {
        String[] selArgs = {transactionId, type};
        try {
            Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection,
                    selection, selArgs, null);
            if (cursor.moveToFirst()) {
                long calId = cursor.getLong(0);
                cursor.close();
                return calId;
            } else {
                cursor.close();
                return -1;
            }
        } catch (SecurityException se) {
            return -1;
        }

    }


    // SYNC
    static Uri asSyncAdapter(Uri uri, String account, String accountType) {
        // Adds the sync-adapter flag and the account to a URI; every event write in this class
        // goes through it.
        return uri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, account)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType).build();
    }


    /**
     * Appends a value to the list under key, creating the list on first use. map must already
     * exist, and addEventsToCalendar creates it before its loop.
     */
    public void putObject(String key, Long audited) {
        List<Long> list = map.get(key);
        if (list == null)
            list = new ArrayList<Long>();
        list.add(audited);

        map.put(key, list);
    }

    @SuppressLint("NewApi")
    public void addEventsToCalendar(ScheduleModel[] data, String menuId, String featureId) {
        long calId = getCalendarId();
        if (calId != -1) {
            ContentResolver cr = context.getContentResolver();

            List<ContentValues> listCVInsert = new ArrayList<>();
            List<ContentValues> listCVUpdate = new ArrayList<>();
            List<ContentValues> listCVDelete = new ArrayList<>();

            List<Long> listAuditedDeleted = new ArrayList<>();

            // A fresh map per call keeps timestamps from an earlier call out of the saved time.
            map = new HashMap<String, List<Long>>();

            ContentValues values;
            if (data != null) {
                for (ScheduleModel model : data) {
                    putObject(featureId, model.getAudited());
                    if (!model.getAuditedActivity().equals("I")
                            && !model.getAuditedActivity().equals("U")) {
                        values = new ContentValues();

                        values.put(CalendarContract.Events.CALENDAR_ID, calId);
                        values.put(CalendarContract.Events.SYNC_DATA1, menuId);
                        values.put(CalendarContract.Events.SYNC_DATA2, featureId);
                        values.put(CalendarContract.Events.SYNC_DATA3, model.getId());
                        listCVDelete.add(values);
                    } else {
                        values = new ContentValues();

                        values.put(CalendarContract.Events.CALENDAR_ID, calId);
                        // Start and end are taken from the model as given, and the event time zone
                        // is fixed rather than taken from the device.
                        values.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Jakarta");
                        values.put(CalendarContract.Events.TITLE, model.getTitle());
                        values.put(CalendarContract.Events.EVENT_LOCATION, model.getLocation());
                        values.put(CalendarContract.Events.DESCRIPTION, model.getDescription());
                        values.put(CalendarContract.Events.DTSTART, model.getStart());
                        values.put(CalendarContract.Events.DTEND, model.getEnd());
                        values.put(CalendarContract.Events.SYNC_DATA1, menuId);
                        values.put(CalendarContract.Events.SYNC_DATA2, featureId);
                        values.put(CalendarContract.Events.SYNC_DATA3, model.getId());

                        if (model.getAuditedActivity().equals("I"))
                            listCVInsert.add(values);
                        else
                            listCVUpdate.add(values);
                    }
                }

            }

            // map gets an entry for every model, so this test fails only when data is null or
            // empty. In that case no writes happen and no update time is saved.
            if (map.size() > 0) {
                String selection = CalendarContract.Events.CALENDAR_ID + " = ? AND " +
                        CalendarContract.Events.SYNC_DATA1 + " = ? AND " +
                        CalendarContract.Events.SYNC_DATA2 + " = ? AND " +
                        CalendarContract.Events.SYNC_DATA3 + " = ? ";
                String[] selArgs;
                Uri updateUri;


                // All inserts go in one bulkInsert call.
                if (listCVInsert.size() != 0) {
                    updateUri = asSyncAdapter(CalendarContract.Events.CONTENT_URI, transactionId, type);
                    cr.bulkInsert(updateUri, listCVInsert.toArray(new ContentValues[listCVInsert.size()]));
                }

                if (listCVUpdate.size() != 0) {
                    // An update is applied as a delete of the matching event followed by an insert
                    // of the new values, so the insert still creates the event even if no match
                    // existed.
                    for (ContentValues cv : listCVUpdate) {
                        selArgs = new String[]{"" + calId, cv.getAsString(CalendarContract.Events.SYNC_DATA1),
                                cv.getAsString(CalendarContract.Events.SYNC_DATA2), cv.getAsString(CalendarContract.Events.SYNC_DATA3)};
                        updateUri = asSyncAdapter(CalendarContract.Events.CONTENT_URI, transactionId, type);

                        cr.delete(updateUri, selection, selArgs);

                        updateUri = asSyncAdapter(CalendarContract.Events.CONTENT_URI, transactionId, type);
                        cr.insert(updateUri, cv);
                    }
                }

                if (listCVDelete.size() != 0) {
                    for (ContentValues cv : listCVDelete) {
                        // Delete rows carry only the key columns, and those are exactly the
                        // selection arguments.
                        selArgs = new String[]{"" + calId, cv.getAsString(CalendarContract.Events.SYNC_DATA1),
                                cv.getAsString(CalendarContract.Events.SYNC_DATA2), cv.getAsString(CalendarContract.Events.SYNC_DATA3)};
                        updateUri = asSyncAdapter(CalendarContract.Events.CONTENT_URI, transactionId, type);
                        cr.delete(updateUri, selection, selArgs);
                    }
                }

                // Every key is the featureId passed in, so this map holds one entry: the largest
                // audited value, formatted in the device time zone. Example: for audited values
                // 1000 and 5000, the time 5000 ms after the epoch is saved.
                HashMap<String, String> max = new HashMap<String, String>();
                Calendar cal = Calendar.getInstance();
                for (String key : map.keySet()) {
                    cal.setTimeInMillis(Collections.max(map.get(key)));

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    max.put(key, sdf.format(cal.getTime()));
                }

                // Saves the per-feature times through the local menu database, opened and closed
                // around this single call.
                SQLiteInitializeMenu userDB = new SQLiteInitializeMenu(context);
                userDB.open();
                userDB.updateCalendarUpdateTime(max);
                userDB.close();

            }
        }
    }
}
