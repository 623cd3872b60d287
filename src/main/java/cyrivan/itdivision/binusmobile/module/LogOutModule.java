/*
 * Signs the current user out as a background module. The constructor stops the calendar
 * Connection, records whether the device is online and keeps the SignInUser. doInBackground,
 * called by a ModuleWorker, sends the user's token to the sign-out SOAP service. Only when the
 * reply is exactly "true" does it clear local sign-in state: the push address, the device row,
 * session cookies, the calendar account, the offline web cache, the sign-in tables and
 * notifications. Every other outcome sets a message through setMessage and leaves isSuccess false.
 * finish drops the context once the worker has completed.
 */
package cyrivan.itdivision.binusmobile.module;

import android.app.NotificationManager;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cyrivan.itdivision.binusmobile.R;
import cyrivan.itdivision.binusmobile.calendar.Connection;
import cyrivan.itdivision.binusmobile.calendar.ScheduleEvent;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.PersonalInfoDAO;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteHelperGeneratedDB;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteInitializeMenu;
import cyrivan.itdivision.binusmobile.dataaccess.webservices.GcmWebService;
import cyrivan.itdivision.binusmobile.model.PersonalInfo;
import cyrivan.itdivision.binusmobile.model.SignInUser;
import cyrivan.itdivision.binusmobile.util.AppUtil;

import java.io.File;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class LogOutModule extends BaseModule {

    private Context context;
    /**
     * Becomes true only at the end of the successful branch of doInBackground, so callers should
     * read it through isSuccess() after the worker's onCompleted callback.
     */
    private boolean isSuccess;
    /**
     * Captured once in the constructor, so a connection change between construction and the
     * background run is not seen.
     */
    private boolean isNetworkAvailable;
    private SignInUser signInUser;

    public LogOutModule(Context context, SignInUser signInUser) {
        super(true, true);
        Connection.stop(context);
        this.context = context;
        this.isNetworkAvailable = AppUtil.isOnline(context);
        this.signInUser = signInUser;
        this.isSuccess = false;
    }

    @Override
    public void doInBackground(ModuleWorker moduleWorker) {
        // The sign-out request is sent before the connectivity check. When isNetworkAvailable is
        // false, its reply is ignored and the offline message is shown instead.
        String result = logoutToken(this.signInUser.getToken());

        if (!isNetworkAvailable) {
            setMessage("Cannot logout when offline");
        } else {
            // logoutToken returns null when the SOAP call or reading its response throws.
            if (result == null) {
                setMessage("Network Unstable, Please Check Your Internet Connection");
            } else if (result.contains("Error")) {
                setMessage("Logout Error");
            } else if (result.equals("true")) {
                //detach the user from this device's push address when signing out
                GcmWebService objGCMWS = new GcmWebService();
                // The device id, OS type and OS version are read here, before deleteMsUserDevice
                // runs further down.
                PersonalInfoDAO pInfo = new PersonalInfoDAO(context);
                pInfo.open();
                PersonalInfo pInfoModel = pInfo.getAllPersonalInfo();
                pInfo.close();
                // The literal text "null", not a Java null, is sent for the user and the last
                // field, as in SaveUserModule's guest registration.
                objGCMWS.updatePushAddress(pInfoModel.getDeviceId(),
                        "null",
                        pInfoModel.getOSTypeId(),
                        pInfoModel.getOSVersion(),
                        "null");

                //delete MsUserDevice table
                PersonalInfoDAO pInfoDao = new PersonalInfoDAO(context);
                pInfoDao.open();
                pInfoDao.deleteMsUserDevice();
                pInfoDao.close();

                //clear session cookies
                try {
                    // Exceptions from the cookie step are caught and printed so the remaining
                    // cleanup still runs. The catch also covers CookieSyncManager.getInstance,
                    // which throws IllegalStateException when no instance was created.
                    CookieManager cookieManager =  CookieManager.getInstance();
                    cookieManager.removeSessionCookie();
                    CookieSyncManager.getInstance().sync();
                }catch (Exception e){
                    e.printStackTrace();
                }

                //signout Calendar Sync Event/Account
                Connection.stop(context);
                // The account to remove is identified by the sign-in transaction id and the app's
                // account_type string resource.
                ScheduleEvent event = new ScheduleEvent(context,
                        this.signInUser.getTransactionId(), context.getString(R.string.account_type));
                event.removeAccount();

                //delete app cache
                String offlineLocation = context.getFilesDir() + File.separator + "webcache" + File.separator;
                File offline = new File(offlineLocation);
                AppUtil.deleteDirectory(offline);

                //SQLite Delete tables data signout
                SQLiteInitializeMenu db = new SQLiteInitializeMenu(context);
                db.open();
                // One open SQLiteInitializeMenu handle clears the offline-file, sign-in user and
                // sign-in user menu tables and the stored calendar update time before it is
                // closed.
                db.clear(SQLiteHelperGeneratedDB.TABLE_TROFFLINEFILE);
                db.clear(SQLiteHelperGeneratedDB.TABLE_TRSIGNINUSER);
                db.clear(SQLiteHelperGeneratedDB.TABLE_TRSIGNINUSERMENU);
                db.deleteCalendarUpdateTime();
                db.close();

                //clear notification when logging out
                NotificationManager notificationManager = (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels every notification this app has posted.
                notificationManager.cancelAll(); //returns void

                // If any step above throws, this line is not reached and the exception leaves
                // doInBackground with isSuccess still false.
                isSuccess = true;
            } else {
                setMessage("Logout Failed");
            }
        }
    }

    @Override
    public void finish() {
        // ModuleWorker calls finish from onPostExecute after doInBackground. The module cannot use
        // its context after this.
        context = null;
    }

    /**
     * Builds a SOAP 1.1 request with a single "token" parameter and an AuthSoapHeader whose
     * UserName and Password come from WsConfig.wsSignOut. It posts the request to that config's
     * URL and returns the response's toString, or null if the call or the response handling
     * throws.
     */
    @SuppressWarnings("deprecation")
    private String logoutToken(String token) {
        //WSDL
        WsConfig ws = new WsConfig();
        ws.wsSignOut();
        String out = null;

        //Parameters
        SoapObject request = new SoapObject(ws.NAMESPACE, ws.METHOD_NAME);
        PropertyInfo tokenPI = new PropertyInfo();

        tokenPI.setName("token");
        tokenPI.setValue(token);
        tokenPI.setType(String.class);
        request.addProperty(tokenPI);

        //Set Header Username and Password
        Element[] header = new Element[1];
        header[0] = new Element().createElement(ws.NAMESPACE, "AuthSoapHeader");

        Element userName = new Element().createElement(ws.NAMESPACE, "UserName");
        userName.addChild(Node.TEXT, ws.user_text);
        header[0].addChild(Node.ELEMENT, userName);

        Element password = new Element().createElement(ws.NAMESPACE, "Password");
        password.addChild(Node.TEXT, ws.pass_text);
        header[0].addChild(Node.ELEMENT, password);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Switches ksoap2 to its .NET-style serialization for this envelope.
        envelope.dotNet = true;
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(ws.URL);
        //call and get response
        try {
            androidHttpTransport.call(ws.SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            // A null response makes toString throw a NullPointerException, which the catch turns
            // into a null return.
            out = response.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
