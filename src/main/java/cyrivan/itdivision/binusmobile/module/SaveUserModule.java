/*
 * Registers this device as a guest, with no signed-in user. The background run stores a device row
 * locally with the wifi address, app version, OS info and access time. It then sends the wifi
 * address to the push-address service with the literal text "null" as the user. Any exception is
 * swallowed, so the worker always reaches completion.
 */
package cyrivan.itdivision.binusmobile.module;

import android.content.Context;
import android.os.Build;

import cyrivan.itdivision.binusmobile.dataaccess.sqlite.PersonalInfoDAO;
import cyrivan.itdivision.binusmobile.dataaccess.webservices.GcmWebService;
import cyrivan.itdivision.binusmobile.util.AppUtil;

public class SaveUserModule extends BaseModule {

    private Context context;

    public SaveUserModule(Context context) {
        super(false, false);
        this.context = context;
    }

    @Override
    public void doInBackground(ModuleWorker moduleWorker) {
        // Both steps share one try. If the local save throws, the backend update is skipped and
        // nothing is reported.
        try {
            saveOnlineUserInLocalDB(context);
            sendGuestIdToBackend(context);
        } catch (Exception e) {
        }
    }

    @Override
    public void finish() {
        context = null;
    }

    private static void sendGuestIdToBackend(Context ctx) {
        GcmWebService objGCMWS = new GcmWebService();
        String macAddress = AppUtil.getWifiAddress(ctx);
        // The OS type id is the fixed string "1", the same value SingleSignInModule sends.
        String OSTypeId = "1";
        String OSVersion = Build.VERSION.RELEASE;

        // The wifi address serves as the device id. The user and the last field are sent as the
        // text "null".
        objGCMWS.updatePushAddress(macAddress,
                "null",
                OSTypeId,
                OSVersion,
                "null");
    }

    /**
     * Saves this device's wifi address, app version, OS info and access time
     * to the local database, without a binusian id or mobile number.
     *
     * @param context context used to read device info and open the database
     */
    void saveOnlineUserInLocalDB(Context context) {
        String macAddress = AppUtil.getWifiAddress(context);
        int appVersion = AppUtil.getAppVersion(context);
        String OSTypeId = "1";
        String OSVersion = Build.VERSION.RELEASE;
        // Milliseconds since the epoch written as a decimal string, for example 1234567890123
        // becomes "1234567890123".
        String lastOpenTime = Long.toString(System.currentTimeMillis());

        PersonalInfoDAO personalInfo = new PersonalInfoDAO(context);
        personalInfo.open();
        // The two empty user fields are filled with the literal string "null" rather than a Java
        // null.
        personalInfo.insertMsUserDevice(macAddress,
                appVersion,
                OSTypeId,
                OSVersion,
                "null",
                "null",
                lastOpenTime);
        personalInfo.close();
    }

    public void updateOnlineUserInLocalDB(Context ctx, String regId, String binusianId) {
        String macAddress = AppUtil.getWifiAddress(ctx);
        int appVersion = AppUtil.getAppVersion(ctx);
        String osVersion = Build.VERSION.RELEASE;
        long lLastOpenTime = System.currentTimeMillis();
        String lastOpenTime = Long.toString(lLastOpenTime);
    }
}
