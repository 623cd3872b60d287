/*
 * Robolectric tests of writing the student's schedule into the device calendar. sync() acts as the
 * system: it binds SyncService, calls startSync on its binder and waits for onFinished, idling the
 * main looper meanwhile. Results are read back as event titles sorted by title, and requests()
 * lists what the backend recorded. The setup launches MainActivity, builds the Account the app is
 * expected to add for "student", and signs in, waiting until that account exists. Other tests
 * cover the once-a-day purge keyed by "lastCheckDelete", logout, and ScheduleEventIntentService.
 */
package cyrivan.itdivision.binusmobile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.provider.CalendarContract;

import cyrivan.itdivision.binusmobile.calendar.ScheduleEvent;
import cyrivan.itdivision.binusmobile.service.ScheduleEventIntentService;
import cyrivan.itdivision.binusmobile.sync.SyncService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import standin.RunApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The signed-in user's schedule synced into the account's calendar and fetched on request.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest extends WithBackend {

    /**
     * Kept in title order, since titles() sorts by TITLE, so the comparison does not depend on
     * insert order.
     */
    private static final List<String> SYNCED = Arrays.asList("Algorithms", "Databases Lab", "Final Exam");

    private MainActivity activity;
    private Account account;

    @Before
    public void signIn() throws Exception {
        activity = launch(new Intent());
        // The account type comes from the app's own resources, so it matches the account the
        // sign-in adds.
        account = new Account("student", activity.getString(R.string.account_type));
        logIn();
    }

    // C1 inserted, C2 inserted then replaced by its update, C3 inserted then deleted; E1 of the exams
    @Test
    public void syncThroughItsServiceWritesTheSchedule() throws Exception {
        sync();
        assertEquals(SYNCED, titles());
    }

    @Test
    public void updateTimeIsStoredAndSentNextTime() throws Exception {
        sync();
        sync();
        // Two syncs make four backend calls. The first sync sends both transaction ids with an
        // empty audited time, which leaves a trailing space in requests(). The second sync sends
        // the update times stored from the first answers.
        assertEquals(Arrays.asList("TR-4-2201000001 ", "TR-5-2201000001 ",
                "TR-4-2201000001 2024-02-01 08:00:00", "TR-5-2201000001 2024-01-20 10:00:00"), requests());
        // A repeated sync must not duplicate or lose events.
        assertEquals(SYNCED, titles());
    }

    @Test
    public void eventsOlderThan30DaysArePurgedAtStartOnceADay() throws Exception {
        sync();
        SharedPreferences prefs = activity.getSharedPreferences(ScheduleEvent.class.getName(), Context.MODE_PRIVATE);
        // 23 hours ago is under a day, so the relaunch must skip the purge and keep all three
        // titles.
        prefs.edit().putLong("lastCheckDelete", System.currentTimeMillis() - 23 * 3600000L).commit();
        launch(new Intent());
        assertEquals(SYNCED, titles());

        // 25 hours ago is over a day, so the relaunch purges, and only "Algorithms" is expected to
        // go.
        prefs.edit().putLong("lastCheckDelete", System.currentTimeMillis() - 25 * 3600000L).commit();
        launch(new Intent());
        assertEquals(Arrays.asList("Databases Lab", "Final Exam"), titles());
    }

    // After the logout has stopped the request queue, the next user's sync still runs
    @Test
    public void logOutRemovesAccountAndCalendar() throws Exception {
        clickEntry(activity, "LOGOUT");
        assertEquals(0, AccountManager.get(activity).getAccountsByType(account.type).length);
        Cursor calendars = activity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
        assertEquals(0, calendars.getCount());
        calendars.close();

        logIn();
        sync();
        assertEquals(SYNCED, titles());
    }

    @Test
    public void scheduleServiceAddsAccountAndWritesOnlyForAddSchedule() throws Exception {
        // The account is removed first, so the service itself must add it back.
        AccountManager.get(activity).removeAccountExplicitly(account);
        startScheduleService(ScheduleEventIntentService.EVENT_NEWSCHEDULE);
        // The service works off the main thread, so the test polls for the two backend calls for
        // up to 200 × 50 ms = 10 s.
        for (int i = 0; i < 200 && backend.calendarRequests().size() < 2; i++) {
            Thread.sleep(50);
        }
        RunApp.settle();
        assertEquals(2, backend.calendarRequests().size());
        assertEquals(1, AccountManager.get(activity).getAccountsByType(account.type).length);
        // EVENT_NEWSCHEDULE is expected to add the account and call the backend but write no
        // events.
        assertEquals(0, titles().size());

        startScheduleService(ScheduleEventIntentService.EVENT_ADDSCHEDULE);
        // Events arrive through responses delivered on the main looper, so each round idles it
        // before sleeping; this waits up to 10 s.
        for (int i = 0; i < 200 && titles().size() < SYNCED.size(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(SYNCED, titles());
    }

    // Plays the system's part: binds the sync service and starts a sync through its binder
    private void sync() throws Exception {
        final CountDownLatch finished = new CountDownLatch(1);
        IBinder binder = Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter"));
        // Makes the following binder call appear to come from the system process, as a real sync
        // request would.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        ISyncAdapter.Stub.asInterface(binder).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished.countDown();
            }
        }, ScheduleEvent.AUTHORITY, account, new Bundle());
        // Volley delivers on the main looper; a stopped request queue would hold the sync 120 s
        for (int i = 0; i < 300 && !finished.await(50, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The count is still 1 if onFinished was never called in time, which fails the test.
        assertEquals(0, finished.getCount());
    }

    private void startScheduleService(String eventType) {
        // The account name goes out as "transactionid" and the account type as "type", the extras
        // the service reads to find the account.
        Robolectric.buildService(ScheduleEventIntentService.class, new Intent().putExtra("eventType", eventType)
                .putExtra("transactionid", account.name).putExtra("type", account.type)
                .putExtra("username", "ANDI PRATAMA")).create().startCommand(0, 1);
    }

    private List<String> titles() {
        Cursor c = activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE}, null, null, CalendarContract.Events.TITLE);
        List<String> titles = new ArrayList<>();
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }

    private List<String> requests() {
        List<String> requests = new ArrayList<>();
        for (int i = 0; i < backend.calendarRequests().size(); i++) {
            // An empty audited time yields "id " with a trailing space, as the expected lists
            // show.
            requests.add(backend.calendarRequests().get(i).get("transactionid") + " "
                    + backend.calendarRequests().get(i).get("auditedtime"));
        }
        return requests;
    }

    // Signs in as the student; the calendar account is added on a thread of its own
    private void logIn() throws Exception {
        logIn(activity, "student", "student-pass");
        // Polls up to 100 × 50 ms = 5 s for the account, since it is not there when logIn returns.
        for (int i = 0; i < 100 && AccountManager.get(activity).getAccountsByType(account.type).length == 0; i++) {
            Thread.sleep(50);
        }
    }
}
