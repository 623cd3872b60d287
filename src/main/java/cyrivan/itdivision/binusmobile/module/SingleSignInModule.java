/*
 * Signs a user in through two SOAP calls. saveBinusianUser sends the device and user and gets back
 * a binusian id. That id is stored with the device info locally, sent as the push address, and a
 * push re-registration service is started. checkSignin then checks the password and returns JSON.
 * SingleSignInResponse parses it, and its menu, token, time, username and photo are written to the
 * sign-in tables. Most failures delete the local device row, set a message and record a CAUSE_*
 * value. Callers read isSuccess and getCause after the worker completes.
 */
package cyrivan.itdivision.binusmobile.module;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Base64;
import android.webkit.URLUtil;

import cyrivan.itdivision.binusmobile.dataaccess.sqlite.PersonalInfoDAO;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteInitializeMenu;
import cyrivan.itdivision.binusmobile.dataaccess.webservices.GcmWebService;
import cyrivan.itdivision.binusmobile.model.SingleSignInResponse;
import cyrivan.itdivision.binusmobile.service.GcmReRegistrationIntentService;
import cyrivan.itdivision.binusmobile.util.AppUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class SingleSignInModule extends BaseModule {

    /**
     * Codes returned by getCause. Success never sets cause, so it keeps its default 0, which none
     * of these constants use.
     */
    public static final int CAUSE_CREDENTIALS = 1;
    public static final int CAUSE_WEBSERVICE = 3;
    public static final int CAUSE_INTERNET = 2;
    
    private Context context;
    private String deviceId;
    private String user;
    private String pass;
    private int cause;
    private boolean isSuccess;
    private boolean isNetworkAvailable;

    public SingleSignInModule(Context context, String user, String pass) {
        super(true, true);
        this.context = context;
        this.isNetworkAvailable = AppUtil.isOnline(context);
        // The wifi address acts as the device id. It is sent to both services and stored as the
        // signed-in user's device.
        this.deviceId = AppUtil.getWifiAddress(context);
        this.user = user;
        this.pass = pass;
        // ModuleWorker acquires a partial wake lock for the whole run when isShouldWakeLock
        // returns true.
        setShouldWakeLock(true);
    }

    @Override
    public void doInBackground(ModuleWorker moduleWorker) {
        // The first SOAP call runs before the connectivity check. When offline, its reply is
        // ignored and no local data is touched.
        String result = saveBinusianUser(deviceId, user);

        if (!isNetworkAvailable) {
            setMessage("Please Connect to the Internet.");
            isSuccess = false;
            cause = CAUSE_INTERNET;
        } else {
            // A null reply means the SOAP call or reading its response threw.
            if (result == null) {
                PersonalInfoDAO pInfoDao = new PersonalInfoDAO(context);
                pInfoDao.open();
                pInfoDao.deleteMsUserDevice();
                pInfoDao.close();
                isSuccess = false;
                cause = CAUSE_INTERNET;
                setMessage("Network Unstable, Please Check Your Internet Connection.");
            } else if (result.equals("failed")) {
                PersonalInfoDAO pInfoDao = new PersonalInfoDAO(context);
                pInfoDao.open();
                pInfoDao.deleteMsUserDevice();
                pInfoDao.close();

                cause = CAUSE_WEBSERVICE;
                isSuccess = false;
                setMessage("Login Failed Please Try Again.");
            } else if (result.equals("false")) {
                PersonalInfoDAO pInfoDao = new PersonalInfoDAO(context);
                pInfoDao.open();
                pInfoDao.deleteMsUserDevice();
                pInfoDao.close();
                isSuccess = false;
                cause = CAUSE_CREDENTIALS;
                setMessage("Wrong Username or Password.");
            } else if (result.contains("Error")) {
                PersonalInfoDAO pInfoDao = new PersonalInfoDAO(context);
                pInfoDao.open();
                pInfoDao.deleteMsUserDevice();
                pInfoDao.close();
                isSuccess = false;
                cause = CAUSE_WEBSERVICE;
                setMessage("Login error, please try again.");
            } else {

                String binusianId = result;
                String macAddress = AppUtil.getWifiAddress(context);

                String OSTypeId = "1";
                String OSVersion = Build.VERSION.RELEASE;
                int appVersion = AppUtil.getAppVersion(context);
                String lastOpenTime = Long.toString(System.currentTimeMillis());

                PersonalInfoDAO personalInfo = new PersonalInfoDAO(context);
                personalInfo.open();
                // Unlike the guest row in SaveUserModule, this row carries the binusian id and an
                // empty string in the sixth field.
                personalInfo.insertMsUserDevice(macAddress,
                        appVersion,
                        OSTypeId,
                        OSVersion,
                        binusianId,
                        "",
                        lastOpenTime);
                personalInfo.close();

                GcmWebService objGCMWS = new GcmWebService();
                // The same call as the guest registration, but the binusian id replaces the "null"
                // user.
                objGCMWS.updatePushAddress(macAddress,
                        binusianId,
                        OSTypeId,
                        OSVersion,
                        "null");

                // update yang belum ke call apabila gagal...
                Intent triggerTryGCM = new Intent(context, GcmReRegistrationIntentService.class);
                // The service is started whether or not updatePushAddress succeeded.
                context.startService(triggerTryGCM);

                // The sign-in reply is classified with the same order of checks as the first call.
                // Each failure below deletes the device row that was just inserted.
                result = checkSignin(deviceId, user, pass);

                if (result == null) {
                    PersonalInfoDAO pInfoDao = new PersonalInfoDAO(context);
                    pInfoDao.open();
                    pInfoDao.deleteMsUserDevice();
                    pInfoDao.close();

                    setMessage("Network Unstable, Please Check Your Internet Connection.");
                    isSuccess = false;
                    cause = CAUSE_INTERNET;
                } else if (result.equals("failed")) {
                    PersonalInfoDAO pInfoDao = new PersonalInfoDAO(context);
                    pInfoDao.open();
                    pInfoDao.deleteMsUserDevice();
                    pInfoDao.close();

                    isSuccess = false;
                    cause = CAUSE_WEBSERVICE;
                    setMessage("Login Failed Please Try Again.");
                } else if (result.equals("false")) {
                    PersonalInfoDAO pInfoDao = new PersonalInfoDAO(context);
                    pInfoDao.open();
                    pInfoDao.deleteMsUserDevice();
                    pInfoDao.close();

                    isSuccess = false;
                    cause = CAUSE_CREDENTIALS;
                    setMessage("Wrong Username or Password.");
                } else if (result.contains("Error")) {
                    PersonalInfoDAO pInfoDao = new PersonalInfoDAO(context);
                    pInfoDao.open();
                    pInfoDao.deleteMsUserDevice();
                    pInfoDao.close();

                    isSuccess = false;
                    cause = CAUSE_WEBSERVICE;
                    setMessage("Login error, please try again.");
                } else {
                    SingleSignInResponse response;
                    try {
                        // On a JSON parse failure the method returns early. The device row stays,
                        // and the sign-in tables are left untouched.
                        response = new SingleSignInResponse(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isSuccess = false;
                        cause = CAUSE_WEBSERVICE;
                        setMessage("Login error, please try again.");
                        return;
                    }
                    SQLiteInitializeMenu init = new SQLiteInitializeMenu(context);
                    init.open();
                    //replace the signed-in user's menu table data
                    init.deleteTrSignInUserMenu();
                    // Each menu entry is a pair, and its first two elements are stored.
                    for (String[] arr : response.getMenu()) {
                        init.replaceSignInUserMenu(arr[0], arr[1]);
                    }

                    String photo = response.getPhotoPath();

                    // A valid URL is pre-fetched by Glide at full size, and the URL itself is
                    // stored. Anything else is decoded as base64 and written to "photo" in the
                    // files directory, and that file's absolute path is stored.
                    if (URLUtil.isValidUrl(photo)) {
                        //pre-cache the photo at its original size
                        Glide.with(context)
                                .load(photo)
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                    } else {
                        //photo comes as base64 data, store it as a local file
                        byte[] photoByte = Base64.decode(photo, Base64.DEFAULT);
                        File photoFile = new File(context.getFilesDir() + File.separator + "photo");

                        try (FileOutputStream os = new FileOutputStream(photoFile)) {
                            os.write(photoByte);
                            photo = photoFile.getAbsolutePath();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // When the write fails, the sign-in still completes, but with no photo
                            // path.
                            photo = null;
                        }
                    }

                    // The fifth value is passed as null. The token and time come from the parsed
                    // sign-in response.
                    init.insertSignInUser(deviceId,
                            user,
                            response.getToken(),
                            response.getTime(),
                            null,
                            response.getUsername(),
                            photo);

                    init.close();
                    // The only place isSuccess becomes true. cause is not set on this path.
                    isSuccess = true;
                }
            }
        }
    }

    @Override
    public void finish() {
        context = null;
    }

    /**
     * Sends "device" and "userId" as string parameters, with an AuthSoapHeader built from the
     * _BINUSIANID fields that wsSaveBinusianUser fills. Returns the response's toString, or null
     * if the call or a null response throws.
     */
    @SuppressWarnings("deprecation")
    private String saveBinusianUser(String device, String user) {

        //WSDL
        WsConfig ws = new WsConfig();
        ws.wsSaveBinusianUser();
        String out = null;

        //Parameters
        SoapObject request = new SoapObject(ws.NAMESPACE_BINUSIANID, ws.METHOD_NAME_BINUSIANID);
        PropertyInfo deviceIdPI = new PropertyInfo();
        PropertyInfo userIdPI = new PropertyInfo();

        deviceIdPI.setName("device");
        userIdPI.setName("userId");

        deviceIdPI.setValue(device);
        userIdPI.setValue(user);

        deviceIdPI.setType(String.class);
        userIdPI.setType(String.class);

        request.addProperty(deviceIdPI);
        request.addProperty(userIdPI);

        //Set Header Username and Password
        Element[] header = new Element[1];
        header[0] = new Element().createElement(ws.NAMESPACE_BINUSIANID, "AuthSoapHeader");

        Element userName = new Element().createElement(ws.NAMESPACE_BINUSIANID, "UserName");
        userName.addChild(Node.TEXT, ws.user_text);
        header[0].addChild(Node.ELEMENT, userName);

        Element password = new Element().createElement(ws.NAMESPACE_BINUSIANID, "Password");
        password.addChild(Node.TEXT, ws.pass_text);
        header[0].addChild(Node.ELEMENT, password);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(ws.URL_BINUSIANID);
        //call and envelope response
        try {
            androidHttpTransport.call(ws.SOAP_ACTION_BINUSIANID, envelope);
            Object response = envelope.getResponse();
            out = response.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return out;
    }

    /**
     * Sends "deviceId", "userId" and "encrypted_pass", where pass goes unchanged under the last
     * name. It uses the fields set by wsSingleSignIn. Returns the reply text, which doInBackground
     * parses as JSON on success, or null when the call throws.
     */
    @SuppressWarnings("deprecation")
    public String checkSignin(String device, String user, String pass) {
        //WSDL
        WsConfig ws = new WsConfig();
        ws.wsSingleSignIn();
        String out = null;
        //parameter
        SoapObject request = new SoapObject(ws.NAMESPACE, ws.METHOD_NAME);
        PropertyInfo deviceIdPI = new PropertyInfo();
        PropertyInfo userIdPI = new PropertyInfo();
        PropertyInfo encrypted_passPI = new PropertyInfo();

        deviceIdPI.setName("deviceId");
        userIdPI.setName("userId");
        encrypted_passPI.setName("encrypted_pass");

        deviceIdPI.setValue(device);
        userIdPI.setValue(user);
        encrypted_passPI.setValue(pass);

        deviceIdPI.setType(String.class);
        userIdPI.setType(String.class);
        encrypted_passPI.setType(String.class);

        request.addProperty(deviceIdPI);
        request.addProperty(userIdPI);
        request.addProperty(encrypted_passPI);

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
        envelope.dotNet = true;
        envelope.headerOut = header;
        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(ws.URL);
        //call and envelope response
        try {
            androidHttpTransport.call(ws.SOAP_ACTION, envelope);
            Object response = envelope.getResponse();
            out = response.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * Meaningful only after a failed run. After a success it is 0.
     */
    public int getCause() {
        return cause;
    }
}
