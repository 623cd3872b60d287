/*
 * Registers the device for push messages again and sends the new registration id to the backend.
 * onHandleIntent calls tryGCM only when stored personal info has a Binusian id. tryGCM checks Play
 * Services and starts a background task that registers, falling back to an id GcmIntentService
 * stored from an incoming intent when registration throws. If that fails too, the task shows a
 * toast and posts a notification whose tap restarts this service. gcm, regid and the context are
 * static and shared by every caller of tryGCM.
 */
package cyrivan.itdivision.binusmobile.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import cyrivan.itdivision.binusmobile.R;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.PersonalInfoDAO;
import cyrivan.itdivision.binusmobile.dataaccess.webservices.GcmWebService;
import cyrivan.itdivision.binusmobile.model.PersonalInfo;
import cyrivan.itdivision.binusmobile.module.WsConfig;
import cyrivan.itdivision.binusmobile.util.AppUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmReRegistrationIntentService extends IntentService {
    private static final String TAG = "GcmReRegistrationIntentService";
    private static final int NOTIFICATION_ID = 1;
    /**
     * Set only by onHandleIntent; onPostExecute reads it for the retry notification instead of the
     * ctx the task was started with.
     */
    private static Context GCMReRegistrationContext; // for background task
    /**
     * Shared with the background task; regid holds the last id sent to the backend, whether from
     * register or from the fallback.
     */
    public static GoogleCloudMessaging gcm;
    public static String regid;


    public GcmReRegistrationIntentService() {
        super("GCMReRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GCMReRegistrationContext = getApplicationContext();
        PersonalInfo pInfoModel = new PersonalInfo();
        PersonalInfoDAO pInfoDAO = new PersonalInfoDAO(GCMReRegistrationContext);
        pInfoDAO.open();
        pInfoModel = pInfoDAO.getAllPersonalInfo();
        pInfoDAO.close();

        // Registration is skipped when no Binusian id is stored; the stored info is used without a
        // null check.
        if (pInfoModel.getBinusianId() != null) {
            tryGCM(GCMReRegistrationContext);
        }
    }

    /**
     * Public and static so other code can start a registration with its own context; without Play
     * Services it returns without registering.
     */
    public static void tryGCM(Context ctx){

        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices(ctx)) {
            gcm = GoogleCloudMessaging.getInstance(ctx);
            registerInBackground(ctx);
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't and the error is user recoverable, show an error notification.
     */
    private static boolean checkPlayServices(Context ctx) {
        // Any result other than SUCCESS returns false; the platform's error notification is shown
        // only for errors the user can resolve.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.showErrorNotification(resultCode, ctx);
            }
            return false;
        }
        return true;
    }


    private static void registerInBackground(final Context ctx) {
        // register and the backend call run in doInBackground; the message it returns decides in
        // onPostExecute whether failure is reported.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(ctx);
                    }

                    // reset last resort regid
                    GcmIntentService.GCMREGISTRATIONID_LASTRESORT = null;

                    // Only this call can throw the caught IOException; msg then starts with "Error
                    // :" unless the fallback below succeeds.
                    regid = gcm.register(WsConfig.SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    // Send the registration ID to the backend.
                    sendRegistrationIdToBackend(ctx, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();

                    // Use last resort registration id if registration failed
                    if (GcmIntentService.GCMREGISTRATIONID_LASTRESORT != null && !GcmIntentService.GCMREGISTRATIONID_LASTRESORT.isEmpty()) {
                        // The success message replaces the error, so onPostExecute shows no toast
                        // or retry notification in this case.
                        regid = GcmIntentService.GCMREGISTRATIONID_LASTRESORT;
                        msg = "Device registered, registration ID=" + regid;
                        sendRegistrationIdToBackend(ctx, regid);
                    }
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // Any message containing "Error" counts as failure, e.g. "Error
                // :SERVICE_NOT_AVAILABLE"; doInBackground always returns one of the two messages
                // it builds, never null or empty.
                if (msg.contains("Error") || msg == null || msg.equals("") )
                {
                    Toast.makeText(ctx, "Google play service registration failed.", Toast.LENGTH_SHORT).show();
                    sendReRegisterNotification(GCMReRegistrationContext);
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Sends the registration ID to the backend.
     */
    private static void sendRegistrationIdToBackend(Context ctx, String regid) {
        PersonalInfoDAO pInfoDAO = new PersonalInfoDAO(ctx);
        pInfoDAO.open();
        // Personal info is read again, so the backend gets what is stored when the task runs
        // rather than what onHandleIntent saw.
        PersonalInfo pInfoModel = pInfoDAO.getAllPersonalInfo();
        pInfoDAO.close();

        // store pushaddress to backend
        GcmWebService objGCMWS = new GcmWebService();
        objGCMWS.updatePushAddress(pInfoModel.getDeviceId(), pInfoModel.getBinusianId(), pInfoModel.getOSTypeId(), pInfoModel.getOSVersion(), regid);
    }

    /**
     * Uses notification id 1, the same id GcmIntentService and NotificationIntentService post
     * with, so a later post from any of them replaces this one and this one replaces theirs.
     */
    private static void sendReRegisterNotification(Context ctx) {
        String msg = "Google Cloud Messaging Registration Failed. Please check your internet connection and tap to retry.";
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping starts this service again with an intent that has no extras, which reruns
        // onHandleIntent and so the whole check and registration.
        PendingIntent reRegisterIntent = PendingIntent.getService(ctx, 0, new Intent(ctx, GcmReRegistrationIntentService.class), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
                .setSmallIcon(AppUtil.getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(),
                        R.drawable.ic_launcher))
                .setColor(ctx.getResources().getColor(R.color.blue))
                .setTicker(msg)
                .setContentTitle("Cyrivan Mobile")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg)
                .setAutoCancel(true)
                .setLights(8254207, 100, 3000)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);

        builder.setContentIntent(reRegisterIntent);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

}
