/*
 * Decides at startup whether the local downloaded database can be used as is, must be refreshed,
 * or cannot be obtained. It records that outcome as an action code plus a title and message. The
 * constructor gathers the inputs up front: network state, device id, the current database version
 * and whether the last recorded update is over a day old. doInBackground asks a SOAP service up to
 * three times for a link pair. When needed it downloads the database and queues the icons, and it
 * stores the update time after a successful refresh. finish drops the context and worker
 * references.
 */
package cyrivan.itdivision.binusmobile.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteDownloadedDB;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteInitializeMenu;
import cyrivan.itdivision.binusmobile.model.Menu;
import cyrivan.itdivision.binusmobile.util.AppUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

/**
 * Untuk mengecek apakah versi database perlu update
 * Apabila perlu, downloaded database akan di download dan diupdate
 * sesuai dennagn waktu terakhir update
 */
public class CheckVersionModule extends BaseModule {

    /**
     * Outcome codes set by doInBackground and read back through getAction. RETRY is chosen only
     * when a database download fails. TERMINATE is chosen when the service answers "failed" or no
     * database file can be obtained.
     */
    public static final int TERMINATE = 0;
    public static final int CONTINUE = 1;
    public static final int RETRY = 2;

    /**
     * Holds 0, equal to TERMINATE, until doInBackground sets it.
     */
    private int action;

    private Context context;

    /**
     * Set at the start of doInBackground and used by downloadDB to publish progress. finish clears
     * it.
     */
    private ModuleWorker moduleWorker;
    private File fileDownloadedDB;
    /**
     * Both values are fixed in the constructor, so a network change after construction is not
     * seen.
     */
    private boolean isNetworkAvailable, isShouldUpdateDb;
    /**
     * dbVersion is sent to the web service, and it is "0.0" when no database file exists yet.
     */
    private String deviceId, dbVersion;
    private SharedPreferences sharedPreferences;


    /**
     * Opens the downloaded database only long enough to read its version, then closes it.
     */
    public CheckVersionModule(Context c) {
        super(true, true);
        this.context = c;
        this.fileDownloadedDB = SQLiteDownloadedDB.getFile(this.context);
        this.isNetworkAvailable = AppUtil.isOnline(this.context);
        this.deviceId = AppUtil.getWifiAddress(this.context);
        if(this.fileDownloadedDB.exists()) {
            SQLiteDownloadedDB sqLiteDownloadedDB = new SQLiteDownloadedDB(this.context);
            sqLiteDownloadedDB.open();
            this.dbVersion = sqLiteDownloadedDB.getDbVersion();
            sqLiteDownloadedDB.close();
        } else {
            this.dbVersion = "0.0";
        }
        sharedPreferences = c.getSharedPreferences(CheckVersionModule.class.getName(), Context.MODE_PRIVATE);
        // With no saved value, lastUpdate is 0, so 0 + 86,400,000 is below the current time and an
        // update is due. A value saved an hour ago gives a sum still in the future, so no update
        // is needed.
        long lastUpdate = sharedPreferences.getLong("lastUpdateTime", 0);
        if(lastUpdate + (24 * 60 * 60 * 1000) >= System.currentTimeMillis())
            this.isShouldUpdateDb = false;
        else
            this.isShouldUpdateDb = true;
    }

    /**
     * Builds one SOAP 1.1 call carrying deviceID and dbVersion as string parameters, with a header
     * holding the Base64 user name and password from WsConfig. It returns the reply text, or null
     * when the call throws, which getDBVersion treats as a reason to try again.
     */
    private String checkDBVersion(String deviceID, String dbVersion) {
        WsConfig wsc = new WsConfig();
        wsc.wsCheckDBVersion();
        String resultData = null;

        byte[] userBytes = null, passBytes = null;
        try {
            userBytes = wsc.user_text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            passBytes = wsc.pass_text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        String userBase64 = Base64.encodeToString(userBytes, Base64.DEFAULT);
        String passBase64 = Base64.encodeToString(passBytes, Base64.DEFAULT);

        SoapObject request = new SoapObject(wsc.NAMESPACE, wsc.METHOD_NAME);

        PropertyInfo deviceIdPI = new PropertyInfo(), dbVersionPI = new PropertyInfo();
        deviceIdPI.setName("deviceID");
        dbVersionPI.setName("dbVersion");
        deviceIdPI.setValue(deviceID);
        dbVersionPI.setValue(dbVersion);
        deviceIdPI.setType(String.class);
        dbVersionPI.setType(String.class);
        request.addProperty(deviceIdPI);
        request.addProperty(dbVersionPI);

        // Credentials travel in the SOAP header rather than as call parameters.
        Element authHeader = new Element().createElement(wsc.NAMESPACE, "AuthSoapHeader");
        Element userName = new Element().createElement(wsc.NAMESPACE, "UserName");
        userName.addChild(Element.TEXT, userBase64);
        authHeader.addChild(Element.ELEMENT, userName);
        Element password = new Element().createElement(wsc.NAMESPACE, "Password");
        password.addChild(Element.TEXT, passBase64);
        authHeader.addChild(Element.ELEMENT, password);

        Element[] header = new Element[1];
        header[0] = authHeader;

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.headerOut = header;
        //Set output SOAP object
        envelope.setOutputSoapObject(request);
        //Create HTTP call object
        HttpTransportSE androidHttpTransport = new HttpTransportSE(wsc.URL);

        try {
            //Invoke web service
            androidHttpTransport.call(wsc.SOAP_ACTION, envelope);
            //Get the response
            Object response = envelope.getResponse();
            // A null response throws here and is caught below, so the method returns null in that
            // case too.
            resultData = response.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * Digunakan untuk mengunduh ikon - ikon untuk menu
     * @param url URL dimana ikon - ikon berada
     * @return selalu true
     */
    private boolean downloadIcon(String url) {
        // Lists the menus from the downloaded database and records url as the icon base path. It
        // then asks Glide to fetch each icon at original size. The returned futures are ignored,
        // so the method returns before the downloads finish.
        SQLiteDownloadedDB sqLiteDownloadedDB = new SQLiteDownloadedDB(context);
        SQLiteInitializeMenu sqLiteInitializeMenu = new SQLiteInitializeMenu(context);
        sqLiteDownloadedDB.open();
        List<Menu> menus = sqLiteDownloadedDB.getAllMenu();
        sqLiteInitializeMenu.setIconBasePath(url);
        for(Menu m : menus) {
            // Each icon name is appended directly to url, so url must already end with whatever
            // separator the names need.
            String imageUrl = url + m.getIcon();
            Glide.with(context)
                    .load(imageUrl)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        }
        sqLiteDownloadedDB.close();
        sqLiteInitializeMenu.close();
        return true;
    }

    /**
     * Digunakan untuk mengunduh database. Ketika berhasil, feature setiap
     * menu juga dimasukkan (dibutuhkan untuk kalender)
     * @param url URL dimana database berada
     * @return true jika berhasil, false jika gagal
     */
    private boolean downloadDB(String url) {
        BufferedInputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL downloadURL = new URL(url);
            connection = (HttpURLConnection) downloadURL.openConnection();
            connection.connect();
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // This is -1 when the server sends no length, and then no progress is published.
            int fileLength = connection.getContentLength();
            input = new BufferedInputStream(connection.getInputStream());
            byte data[] = new byte[2048];
            int count, total = 0;
            // Writing replaces the existing database file, so a failure mid-stream leaves it
            // partial. The catch below deletes such a file.
            output = new FileOutputStream(fileDownloadedDB);
            while((count = input.read(data)) != -1) {
                total += count;
                if(fileLength > 0)
                    moduleWorker.publishProgress(total * 100 / fileLength);
                output.write(data, 0, count);
            }
            // The new file is opened before output is closed in finally. FileOutputStream does not
            // buffer, so every byte read is already in the file.
            SQLiteDownloadedDB sqLiteDownloadedDB = new SQLiteDownloadedDB(context);
            SQLiteInitializeMenu sqLiteInitializeMenu = new SQLiteInitializeMenu(context);
            sqLiteDownloadedDB.open();
            sqLiteInitializeMenu.open();
            Set<String> features = sqLiteDownloadedDB.getAllFeatures().keySet();
            sqLiteInitializeMenu.insertMSFeatureCalendar(features);
            sqLiteInitializeMenu.close();
            sqLiteDownloadedDB.close();
        } catch (IOException e) {
            e.printStackTrace();
            // file hasil unduhan yang tidak lengkap dihapus
            if(fileDownloadedDB.exists()) fileDownloadedDB.delete();
            return false;
        } finally {
            try {
                if(output != null) output.close();
                if(input != null) input.close();
            } catch (IOException e) {}
            if(connection != null) connection.disconnect();
        }
        return true;
    }

    /**
     * Digunakan ketika berhasil mengunduh database. Digunakan untuk
     * menyimpan waktu unduh database terakhir
     */
    private void saveUpdateTime() {
        // Saved with commit, so the value is stored before doInBackground goes on. The constructor
        // compares against this timestamp on the next run.
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("lastUpdateTime", now);
        editor.commit();
    }

    /**
     * Digunakan untuk mengecek versi database menggunakan web service
     * sebanyak 3 kali. Program ini akan berhenti jika berhasil mendapat balasan
     * dari web service atau sudah mencapai 3 kali
     * @return Data dari web service beruppa URL dari database dan icon
     */
    private String getDBVersion() {
        // Stops at the first non-null reply, including "failed". After three null replies it
        // returns null.
        int count = 0;
        String checkDBVersion = null;
        while(count < 3 && checkDBVersion == null) {
            checkDBVersion = checkDBVersion(deviceId, dbVersion);
            count++;
        }
        return checkDBVersion;
    }

    @Override
    public void doInBackground(ModuleWorker m) {
        this.moduleWorker = m;
        if (isNetworkAvailable) {
            if (fileDownloadedDB.exists()) {
                // Within a day of the last recorded update, the existing database is used without
                // contacting the service.
                if(!isShouldUpdateDb) {
                    this.setAction(CONTINUE);
                } else {
                    String checkDBVersion = getDBVersion();
                    // An unreachable service is not an error when a database is already present,
                    // and the old file is kept.
                    if (checkDBVersion == null) {
                        this.setAction(CONTINUE);
                    } else if (checkDBVersion.equals("failed")) {
                        this.setMessage("Please access properly.");
                        this.setTitle("Access Denied");
                        this.setAction(TERMINATE);
                    } else {
                        // The reply is expected as dbLink#iconLink. A dbLink of "false" means no
                        // new database is offered, so only the icons are refreshed.
                        String[] temp = checkDBVersion.split("#");
                        String dbLink = temp[0], iconLink = temp[1];
                        if (dbLink.equals("false")) {
                            downloadIcon(iconLink);
                            saveUpdateTime();
                            this.setAction(CONTINUE);
                        } else {
                            boolean isDbDownloaded = downloadDB(dbLink);
                            if (isDbDownloaded) {
                                downloadIcon(iconLink);
                                saveUpdateTime();
                                this.setAction(CONTINUE);
                            } else {
                                this.setMessage("Failed to update DB. Please try again later");
                                this.setTitle("Download failed");
                                this.setAction(RETRY);
                            }
                        }
                    }
                }
            } else {
                // No database file exists yet. Every failure here terminates, except a failed
                // download, which can be retried.
                String checkDBVersion = getDBVersion();
                if (checkDBVersion == null) {
                    this.setMessage("Sorry, web service is not available.");
                    this.setTitle("WS Failed");
                    this.setAction(TERMINATE);
                } else if (checkDBVersion.equals("failed")) {
                    this.setMessage("Cannot update, please check your DB Version.");
                    this.setTitle("Incorrect Version");
                    this.setAction(TERMINATE);
                } else {
                    String[] temp = checkDBVersion.split("#");
                    String dbLink = temp[0], iconLink = temp[1];
                    if (dbLink.equals("false")) {
                        this.setMessage("Cannot update, please check your DB Version.");
                        this.setTitle("Incorrect Version");
                        this.setAction(TERMINATE);
                    } else {
                        // This first-download path does not call saveUpdateTime, so the next
                        // construction still sees an update as due.
                        boolean isDBDownloaded = downloadDB(dbLink);
                        if (isDBDownloaded) {
                            downloadIcon(iconLink);
                            this.setAction(CONTINUE);
                        } else {
                            this.setMessage("Failed to update DB. Please try again later");
                            this.setTitle("Download failed");
                            this.setAction(RETRY);
                        }
                    }
                }
            }
        } else {
            // Starting offline works only when a database was downloaded before.
            if(fileDownloadedDB.exists()) {
                this.setAction(CONTINUE);
            } else {
                this.setMessage("Cannot initialize, please connect to the internet.");
                this.setTitle("Internet Connection.");
                this.setAction(TERMINATE);
            }
        }
    }

    @Override
    public void finish() {
        // Drops the references so the module does not keep the context alive after its work ends.
        this.context = null;
        this.moduleWorker = null;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return this.action;
    }

}
