/*
 * Posts a delayed announcement notification when the alarm set by GcmIntentService fires, with the
 * text from the intent's "message" extra. It first reads the stored config and posts nothing when
 * push messages are off or no config exists. Tapping the notification opens AnnouncementActivity
 * with "notifSource" set to "notificationBar".
 */
package cyrivan.itdivision.binusmobile.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import cyrivan.itdivision.binusmobile.AnnouncementActivity;
import cyrivan.itdivision.binusmobile.R;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteDownloadedDB;
import cyrivan.itdivision.binusmobile.model.Config;
import cyrivan.itdivision.binusmobile.util.AppUtil;

public class NotificationIntentService extends IntentService {

    /**
     * The same id 1 the GCM services use, so each post replaces any of their notifications still
     * showing; e.g. two alarms firing leave only the later message.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // check if push notification is enabled or not
        SQLiteDownloadedDB downloadedDB = new SQLiteDownloadedDB(this);
        downloadedDB.open();
        Config config = downloadedDB.getConfig();
        downloadedDB.close();

        if (config != null) {
            if (config.isPushMessageEnabled() == false) {
                return;
            }
        } else {
            return;
        }

        // pass msg from original intent passed from GcmIntentService
        String msg = intent.getStringExtra("message");

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 and no flags give one shared PendingIntent; its extra never changes, so
        // reusing it carries the same data.
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(this, 0, new Intent(this, AnnouncementActivity.class).putExtra("notifSource", "notificationBar"), 0);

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
