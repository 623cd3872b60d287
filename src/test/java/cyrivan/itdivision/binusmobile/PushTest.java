/*
 * Drives the app's push handling under Robolectric. push broadcasts a receive intent and takes the
 * service intent the receiver started, then handle runs that IntentService on the test thread.
 * Assertions read the forum and notification tables, the last broadcast, the NotificationManager,
 * AlarmManager and PowerManager shadows, and the devices and tokens the backend recorded. setPush
 * flips the downloaded database's switch between steps, and logIn signs in so that the
 * re-registration service is started. Every test begins with a MainActivity launched in start.
 */
package cyrivan.itdivision.binusmobile;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.PowerManager;

import cyrivan.itdivision.binusmobile.dataaccess.sqlite.ForumDAO;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteDownloadedDB;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteHelperGeneratedDB;
import cyrivan.itdivision.binusmobile.model.AnnouncementModel;
import cyrivan.itdivision.binusmobile.service.GcmIntentService;
import cyrivan.itdivision.binusmobile.service.GcmReRegistrationIntentService;
import cyrivan.itdivision.binusmobile.service.NotificationIntentService;
import cyrivan.itdivision.binusmobile.util.AppUtil;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import standin.RunApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends WithBackend {

    /**
     * One hour in milliseconds, 60 × 60 × 1000 = 3600000, so later = now + 2 × HOUR sits two hours
     * past the push.
     */
    private static final long HOUR = 3600000L;

    private MainActivity activity;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void start() throws Exception {
        // Launching first gives each test the Application, whose shadow records the services,
        // broadcasts and activities started below.
        activity = launch(new Intent());
        app = activity.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void forumMessageIsStoredNotifiedAndRefreshesTheList() throws Exception {
        Intent service = push("7", "2", System.currentTimeMillis(), "Campus closed");
        // The receiver takes the wake lock before starting the service, and the lock must be
        // released once the service's work has run.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        handle(GcmIntentService.class, service);
        assertFalse(wakeLock.isHeld());

        ForumDAO forum = new ForumDAO(app);
        forum.open();
        List<AnnouncementModel> stored = forum.getAllForumAnnouncement();
        forum.close();
        // Priority "2" sends the message to the forum store, and the forum-list refresh broadcast
        // is the last one sent.
        assertEquals("Campus closed", stored.get(0).getMessage());
        assertEquals("cyrivanMobileUpdateForumListIntent", lastBroadcast().getAction());

        // The notification is found under GcmIntentService's id, and sending its content intent
        // acts as a tap that must open MainActivity with the message's url as the "url" extra.
        Notification notification = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Campus closed", shadowOf(notification).getContentText());
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(backend.base() + "/page/news", opened.getStringExtra("url"));
    }

    @Test
    public void messageDueWithinTheHourIsNotifiedLaterOnesByAlarm() throws Exception {
        handle(GcmIntentService.class, push("7", "1", System.currentTimeMillis(), "Exam moved"));
        assertEquals("Exam moved", notifiedText());
        assertEquals("cyrivanMobileUpdateNotificationListIntent", lastBroadcast().getAction());
        // Clears the shown notification so the size checks below only see what the later message
        // produces.
        notifications.cancelAll();

        long later = System.currentTimeMillis() + 2 * HOUR;
        handle(GcmIntentService.class, push("7", "1", later, "Quiz tomorrow"));
        // A message due two hours ahead shows nothing now but is still stored, so the table holds
        // two rows: this one and the first.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(2, storedAnnouncements());
        assertEquals("cyrivanMobileUpdateNotificationListIntent", lastBroadcast().getAction());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The alarm is set for exactly the message's datetime value, here now + 7200000 ms.
        assertEquals(later, alarm.triggerAtTime);

        // The alarm fires after push was switched off, then again with it on
        setPush("0");
        // Firing the alarm only starts NotificationIntentService; nextService picks up that intent
        // and handle runs it.
        alarm.operation.send();
        handle(NotificationIntentService.class, nextService());
        assertEquals(0, shadowOf(notifications).size());
        setPush("1");
        alarm.operation.send();
        handle(NotificationIntentService.class, nextService());
        assertEquals("Quiz tomorrow", notifiedText());
        // Tapping the alarm's notification opens AnnouncementActivity, marked as coming from the
        // notification bar.
        shadowOf(notifications).getNotification(NotificationIntentService.NOTIFICATION_ID).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AnnouncementActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("notificationBar", opened.getStringExtra("notifSource"));

        // a second later message keeps its own alarm and message
        handle(GcmIntentService.class, push("7", "1", later + HOUR, "Lab closed"));
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Both later messages keep an alarm each; only the one due at later + HOUR is fired, so
        // the notification must show "Lab closed" and not "Quiz tomorrow".
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms) {
            if (scheduled.triggerAtTime == later + HOUR) {
                scheduled.operation.send();
            }
        }
        handle(NotificationIntentService.class, nextService());
        assertEquals("Lab closed", notifiedText());
    }

    @Test
    public void messagesAreIgnoredWhilePushIsOff() throws Exception {
        setPush("0");
        handle(GcmIntentService.class, push("7", "2", System.currentTimeMillis(), "Campus closed"));
        // With the switch at "0" the latest wake lock is not held, nothing is stored or shown, and
        // no refresh broadcast follows.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(0, storedAnnouncements());
        assertEquals(0, shadowOf(notifications).size());
        // The receive intent that push sent is still the last broadcast, so the receiver sent no
        // list-refresh broadcast.
        assertEquals("com.google.android.c2dm.intent.RECEIVE", lastBroadcast().getAction());
    }

    @Test
    public void logoutMessageLogsOutOnlyASignedInUser() throws Exception {
        // Nobody signed in: no logout starts (its work would fail and keep its wake lock)
        handle(GcmIntentService.class, push("255", "", System.currentTimeMillis(), "logout"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Once signed in, the same message clears the stored user and the backend holds no token,
        // so the logout reached the server.
        logIn();
        assertNotNull(signInUser(app));
        handle(GcmIntentService.class, push("255", "", System.currentTimeMillis(), "logout"));
        assertNull(signInUser(app));
        assertTrue(backend.tokens().isEmpty());
    }

    @Test
    public void bootUpdateAndSignInRegisterAndSendTheRegistrationId() throws Exception {
        // logIn returns the service started by sign-in; boot and package-replaced each start one
        // more, so all three intents must name GcmReRegistrationIntentService.
        Intent service = logIn();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // Idling the main looper lets the two receivers run before nextService is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started : new Intent[]{service, nextService(), nextService()}) {
            assertEquals(GcmReRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        }

        handle(GcmReRegistrationIntentService.class, service);
        // The device record is keyed by the wifi address; its pushAddress must equal the regid
        // that the service keeps in a static field.
        Map<String, String> sent = backend.devices().get(AppUtil.getWifiAddress(app));
        assertNotNull(GcmReRegistrationIntentService.regid);
        assertEquals(GcmReRegistrationIntentService.regid, sent.get("pushAddress"));
        assertEquals("2201000001", sent.get("binusianId"));
    }

    @Test
    public void failedRegistrationShowsToastAndRetryNotification() throws Exception {
        Intent service = logIn();
        // With the network off, registration fails: a toast, a device record whose pushAddress is
        // the string "null", and a retry notification.
        networkOff(app);
        handle(GcmReRegistrationIntentService.class, service);

        assertEquals("Google play service registration failed.", ShadowToast.getTextOfLatestToast());
        assertEquals("null", backend.devices().get(AppUtil.getWifiAddress(app)).get("pushAddress"));
        assertTrue(notifiedText().startsWith("Google Cloud Messaging Registration Failed."));
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        // Tapping the failure notification starts the re-registration service again.
        assertEquals(GcmReRegistrationIntentService.class.getName(), nextService().getComponent().getClassName());
    }

    // The push service delivers a message to the app's receiver; the service it started is returned
    private Intent push(String featureId, String priority, long time, String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("featureId", featureId).putExtra("priority", priority)
                .putExtra("datetime", Long.toString(time)).putExtra("message", message)
                .putExtra("url", backend.base() + "/page/news").putExtra("sender", "Admin");
        app.sendBroadcast(intent);
        // The receiver runs on the main looper, so it is idled before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        return nextService();
    }

    // The system runs the service with the intent it was started with
    private void handle(Class<? extends IntentService> service, Intent intent) throws Exception {
        // buildIntentService runs onCreate and then handleIntent on this thread, so the service's
        // work has run when this returns.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
        RunApp.settle();
    }

    private Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last intent broadcast so far; this throws if nothing has been broadcast.
        return sent.get(sent.size() - 1);
    }

    private String notifiedText() {
        // Reads only the first notification, so callers cancel older ones or expect just one.
        return shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString();
    }

    private long storedAnnouncements() {
        SQLiteDatabase db = new SQLiteHelperGeneratedDB(app).getReadableDatabase();
        // Counts rows in the generated database's TABLE_TRNOTIFICATION, where priority "1"
        // messages are stored.
        long count = DatabaseUtils.queryNumEntries(db, SQLiteHelperGeneratedDB.TABLE_TRNOTIFICATION);
        db.close();
        return count;
    }

    // The downloaded DB's 'Push Message' switch, as the code reads it
    private void setPush(String status) {
        // Opens the downloaded database file directly with flags 0, which is
        // SQLiteDatabase.OPEN_READWRITE, so the switch can be written.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SQLiteDownloadedDB.getFile(app).getPath(), null, 0);
        db.execSQL("UPDATE MSCONFIG SET status = ? WHERE feature = 'Push Message'", new Object[]{status});
        db.close();
    }

    // Signs in as the student; the service that the sign-in started is returned
    private Intent logIn() throws Exception {
        logIn(activity, "student", "student-pass");
        // The sign-in starts GcmReRegistrationIntentService, and its intent is handed back so a
        // test can run it.
        return nextService();
    }
}
