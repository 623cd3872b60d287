package cyrivan.itdivision.binusmobile.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cyrivan.itdivision.binusmobile.MainActivity;
import cyrivan.itdivision.binusmobile.R;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.ForumDAO;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.NotificationDAO;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteDownloadedDB;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteInitializeMenu;
import cyrivan.itdivision.binusmobile.model.Config;
import cyrivan.itdivision.binusmobile.model.SignInUser;
import cyrivan.itdivision.binusmobile.module.LogOutModule;
import cyrivan.itdivision.binusmobile.module.ModuleWorker;
import cyrivan.itdivision.binusmobile.receiver.GcmBroadcastReceiver;
import cyrivan.itdivision.binusmobile.util.AppUtil;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;

/**
 * Handles incoming GCM intents: logout commands, forum and notification announcements, and delayed
 * notifications via AlarmManager.
 */
public class GcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "GCM Demo";
    public static String GCMREGISTRATIONID_LASTRESORT = null;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // check if push notification is enabled or not
        SQLiteDownloadedDB downloadedDB = new SQLiteDownloadedDB(this);
        downloadedDB.open();
        Config config = downloadedDB.getConfig();
        downloadedDB.close();

        // A missing config is treated the same as push disabled, so nothing is processed.
        if (config != null) {
            if (config.isPushMessageEnabled() == false) {
                GcmBroadcastReceiver.completeWakefulIntent(intent);
                return;
            }
        } else {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
            return;
        }
		
        // Kept for GcmReRegistrationIntentService, which falls back to this ID when its own
        // register call fails.
        try {
			GCMREGISTRATIONID_LASTRESORT = intent.getStringExtra("registration_id");
		} catch (Exception e) {
            // ignored
        }
		
        // This must stay the same intent the receiver got, because completeWakefulIntent at the
        // end releases that intent's wake lock.
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; any message types that are
             * not handled are ignored.
			*/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // ignore for now
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // ignore for now
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // Regular GCM message: store the announcement and notify
                String featureId = extras.getString("featureId");
                String message = extras.getString("message");
                String url = extras.getString("url");
                String datetime = extras.getString("datetime");
                String sender = extras.getString("sender");
                String priority = extras.getString("priority");
                String newAnnouncement = "0";

                // Feature ID "255" forces a logout, and only when a user is signed in.
                if ("255".equals(featureId)) { // Logout
                    // terminate only when under logged in state
                    File f = getDatabasePath("UserDB.sqlite");

                    if (f.exists()) {
                        SQLiteInitializeMenu initialize = new SQLiteInitializeMenu(this);
                        initialize.open();
                        SignInUser signInUser = initialize.getTrSignInUser();
                        initialize.close();

                        if (signInUser != null) {
                            ModuleWorker mw = new ModuleWorker(this, new LogOutModule(this, signInUser),
                                    null);
                            mw.run();
                        }
                    }
                } else {
					// Any priority other than "1" or "2" still broadcasts this blank, actionless
					// intent.
					Intent intentUpdateNotif = new Intent();
					
					// priority = 2 -> Announcement to Forum
                    if ("2".equals(priority)) {
                        ForumDAO forumDAO = new ForumDAO(this);
                        forumDAO.open();
                        forumDAO.insertMsAnnouncementForum(datetime, featureId, message, url, sender, priority, newAnnouncement);
                        forumDAO.close();
						
                        intentUpdateNotif = new Intent("cyrivanMobileUpdateForumListIntent");
                        sendNotification(extras.getString("message"), url);
                    }
					// priority =  1 -> Announcement to Notification
                    else if ("1".equals(priority)) {
                        NotificationDAO notifDao = new NotificationDAO(this);
                        notifDao.open();
                        notifDao.insertMsAnnouncementNotification(datetime, featureId, message, url, sender, priority, newAnnouncement);
                        notifDao.close();
                        // update announcement activity
                        intentUpdateNotif = new Intent("cyrivanMobileUpdateNotificationListIntent");
                        
						// Set Alarm Manager for future push notification if the time is more than 1 hour from now
						// datetime must be epoch milliseconds as a numeric string; a null or
						// malformed value makes parseLong throw before the wake lock is released.
						long diff = Long.parseLong(datetime) - System.currentTimeMillis();

                        // 3600000 ms is one hour; only announcements scheduled further ahead than
                        // that are deferred.
                        if (diff > 3600000L){
                            // set Intent to pass to AlarmManager
                            Intent alarmNotifIntent = new Intent(this, NotificationIntentService.class);
                            alarmNotifIntent.putExtra("message", message);

                            AlarmManager aManager = (AlarmManager)getSystemService(ALARM_SERVICE);
                            // A request code of its own per announcement, so each alarm keeps its message.
                            PendingIntent pendingAlarmNotifIntent = PendingIntent.getService(getApplicationContext(), (int) System.currentTimeMillis(), alarmNotifIntent, 0);
                            aManager.set(AlarmManager.RTC_WAKEUP, Long.parseLong(datetime), pendingAlarmNotifIntent);
						// Send notification instantly since it's happened within the hour
                        } else {
                            sendNotification(extras.getString("message"), url);
                        }
                    }

                    // update announcement activity upon receive new push notification
                    intentUpdateNotif.putExtras(extras);
                    // Sends the whole GCM payload to open list screens so they can refresh.
                    sendBroadcast(intentUpdateNotif);
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msg, String url) {
        // Every call uses the same notification ID, so a new announcement replaces the one shown
        // before it.
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).putExtra("url", url), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(AppUtil.getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher))
                .setColor(getResources().getColor(R.color.blue))
                .setTicker(msg)
                .setContentTitle("Cyrivan Mobile")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true)
                .setLights(8254207, 100, 3000)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);

        mBuilder.setContentIntent(notifyPendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
