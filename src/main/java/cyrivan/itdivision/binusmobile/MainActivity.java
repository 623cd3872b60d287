/*
 * Runs a web-page app shell: a full-screen WebView with a side drawer menu built from local SQLite
 * data, plus glue for sign-in, sign-out, file upload, downloads and NFC tags. Startup goes
 * onCreate, then setupViews, then a CheckVersionModule whose result reaches onCompleted and
 * handleCheckVersionModule. That handler calls repopulateVariable to load the user, config, menus
 * and blocked ads, and then opens the first page. Background modules run through ModuleWorker and
 * report back through onStarted and onCompleted, which dispatch on the module type. The menus,
 * signInUser, mConfig, webViewClient and nfcV_engine fields are shared with the JavaScript bridge
 * exposed to pages as "MyAndroid", so repopulateVariable must run before pages call into it.
 */
package cyrivan.itdivision.binusmobile;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cyrivan.itdivision.binusmobile.adapter.ExpandableSideMenuAdapter;
import cyrivan.itdivision.binusmobile.calendar.ScheduleEvent;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.PersonalInfoDAO;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteDownloadedDB;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteInitializeMenu;
import cyrivan.itdivision.binusmobile.model.Config;
import cyrivan.itdivision.binusmobile.model.Menu;
import cyrivan.itdivision.binusmobile.model.PersonalInfo;
import cyrivan.itdivision.binusmobile.model.Requirements;
import cyrivan.itdivision.binusmobile.model.SignInUser;
import cyrivan.itdivision.binusmobile.module.BaseModule;
import cyrivan.itdivision.binusmobile.module.CheckVersionModule;
import cyrivan.itdivision.binusmobile.module.LogOutModule;
import cyrivan.itdivision.binusmobile.module.ModuleWorker;
import cyrivan.itdivision.binusmobile.module.SaveUserModule;
import cyrivan.itdivision.binusmobile.module.SingleSignInModule;
import cyrivan.itdivision.binusmobile.nfc.NfcV1Engine;
import cyrivan.itdivision.binusmobile.util.AndroidBug5497Workaround;
import cyrivan.itdivision.binusmobile.util.TypefaceUtil;
import cyrivan.itdivision.binusmobile.view.CircleTransform;
import cyrivan.itdivision.binusmobile.web.BasicWebChromeClient;
import cyrivan.itdivision.binusmobile.web.BasicWebViewClient;
import cyrivan.itdivision.binusmobile.web.QueueWebViewClient;

import com.bumptech.glide.Glide;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import net.simonvt.menudrawer.MenuDrawer;

public class MainActivity extends FragmentActivity implements
        BasicWebChromeClient.Callback,
        BasicWebViewClient.Callback,
        ModuleWorker.Callback,
        ExpandableListView.OnChildClickListener {

    /**
     * Request code for the WebView file chooser; onActivityResult matches it to deliver the picked
     * file back to the page.
     */
    public static final int FILECHOOSER_REQUEST_CODE = 1;
    /**
     * Request code passed to requestPermissions for storage access, matched in
     * onRequestPermissionsResult to resume a pending download.
     */
    public static final int PERMISSION_DOWNLOAD = 15;
    /**
     * Request code for AnnouncementActivity; on RESULT_OK its returned intent goes through
     * onNewIntent, so a "url" extra in it opens that page.
     */
    public static final int ANNOUNCEMENT_REQUEST_CODE = 3;

    /**
     * The pending intent, tech list and intent filters are built once in enableNFC and passed to
     * every enableForegroundDispatch call; intent_filter staying null also marks NFC as not yet
     * set up.
     */
    private PendingIntent pending_intent = null;
    private String[][] tech_list = null;
    private IntentFilter[] intent_filter = null;

    /**
     * Created in onNewIntent each time an NfcV tag is tapped; stays null until the first such tag,
     * and the bridge's NFC methods check for that.
     */
    private NfcV1Engine nfcV_engine = null;

    /**
     * Null when the config disables NFC or the device has no adapter; enableForegroundDispatch and
     * disableForegroundDispatch skip the adapter call in that case.
     */
    private NfcAdapter nfcAdapter = null;

    //WebView
    private WebView webView = null; //webview main component

    /**
     * Single-Uri callback used below Lollipop; it is held from onValueCallbackReceived until
     * onActivityResult delivers a result and clears it.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Uri-array callback used from Lollipop on; it has the same lifecycle as mUploadMessage but is
     * set through onValueCallbacksReceived.
     */
    private ValueCallback<Uri[]> mUploadMessages;


    /**
     * Loaded in repopulateVariable and passed to BasicWebViewClient only when that client is
     * created in openWeb(String).
     */
    private List<String> blockedAds;

    private ProgressBar progressBar;
    private LinearLayout viewUserBox;
    private ImageView btnMenu;
    private ImageView imgPhoto, imgPhoto2;
    /**
     * Reused by both showMessage methods so that a new message replaces the text of the current
     * toast.
     */
    private Toast toast;
    /**
     * One field serves every loading dialog: onStarted and the sign-in/out handlers overwrite it,
     * and onCompleted or the queue callbacks dismiss whichever one is current.
     */
    private ProgressDialog progressDialog;
    // LEFT MENU
    private TextView txtUsername, txtNim, txtWelcome;
    TextView menuTitle;
    private ExpandableListView listView;
    private List<Menu> menus;
    private ExpandableSideMenuAdapter listAdapter;
    private View viewMenu;
    /**
     * True while the top-left button opens the drawer, false while it steps back in web history;
     * onPageFinished recomputes it after each page.
     */
    private boolean asMenuButton = true;
    /**
     * The page sets this through setHistoryProvided; false forces the burger button even when
     * history exists, and each openWeb(String) resets it to true.
     */
    private boolean isHistoryProvided = true;
    /**
     * Taken from the launch intent's "url" extra; it replaces the start page only if its host
     * matches a menu host.
     */
    private String notificationUrl;

    //DATA
    private SignInUser signInUser;
    /**
     * Loaded in repopulateVariable; the bridge's NFC methods dereference it, so they rely on that
     * method having run.
     */
    private Config mConfig;

    //LOCAL VAR
    private String mTempUrl;

    /**
     * Bundle key under which the drawer's state is saved and restored.
     */
    private static final String STATE_MENUDRAWER = "cyrivan.itdivision.binusmobile.menuDrawer";
    private static final String STATE_ACTIVE_VIEW_ID = "cyrivan.itdivision.binusmobile.activeViewId";
    MenuDrawer mMenuDrawer;

    /**
     * The client used for normal navigation; openWeb with a queue sets it to null so that the next
     * openWeb(String) builds a fresh one around the current menus and config.
     */
    private BasicWebViewClient webViewClient;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The drawer state and the WebView's back/forward history go into the same bundle, under
        // separate keys.
        super.onSaveInstanceState(outState);

        outState.putParcelable(STATE_MENUDRAWER, mMenuDrawer.saveState());
        if (webView != null)
            webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The WebView reference may not be set yet at this point, so it is looked up from the
        // layout before its history is restored.
        mMenuDrawer.restoreState(savedInstanceState.getParcelable(STATE_MENUDRAWER));
        if (webView == null)
            webView = (WebView) findViewById(R.id.webview1);
        webView.restoreState(savedInstanceState);
    }

    @Override
    public void onProgressChanged(int progress) {
        // The bar shows only below 90 percent: 45 keeps it visible, 95 hides it; onPageFinished
        // also hides it.
        progressBar.setProgress(progress);
        if (progress < 90)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case FILECHOOSER_REQUEST_CODE:
                // From Lollipop on, the array callback set through onValueCallbacksReceived is
                // answered. Cancelling or a missing intent sends null, which tells the WebView
                // that the chooser closed without a file. The callback is cleared so the next
                // chooser starts fresh.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (null == mUploadMessages)
                        return;
                    Uri[] result;
                    if (null != intent && resultCode == RESULT_OK)
                        result = new Uri[]{intent.getData()};
                    else
                        result = null;
                    mUploadMessages.onReceiveValue(result);
                    mUploadMessages = null;
                } else {
                    // The pre-Lollipop path does the same with the single-Uri callback.
                    if (null == mUploadMessage)
                        return;
                    Uri result = null != intent && resultCode == RESULT_OK ? intent.getData() : null;
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
                break;
            case ANNOUNCEMENT_REQUEST_CODE:
                // A successful return from the announcement screen is handled as a new intent, so
                // a "url" extra opens in the WebView.
                if (resultCode == RESULT_OK)
                    onNewIntent(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen and no-title flags are set before setupViews attaches the content view,
        // because requestWindowFeature has to come before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TypefaceUtil.overrideFont(getApplicationContext(), "MONOSPACE", "fonts/OpenSans_Regular.ttf");
        notificationUrl = getIntent().getStringExtra("url");

        // The stored personal info is read first; when it has no id, SaveUserModule runs with a
        // null callback, so onStarted and onCompleted are not called for it.
        PersonalInfoDAO pInfoDAO = new PersonalInfoDAO(MainActivity.this);
        PersonalInfo pInfoModel;
        pInfoDAO.open();
        pInfoModel = pInfoDAO.getAllPersonalInfo();
        pInfoDAO.close();

        if (pInfoModel.getId() == null) {
            ModuleWorker saveUserWorker = new ModuleWorker(this, new SaveUserModule(this), null);
            saveUserWorker.run();
        }

        // Views must exist before the version check, because its handler fills listView, the
        // sign-in box and the WebView.
        setupViews();
        // The rest of startup continues in onCompleted and handleCheckVersionModule once this
        // check reports back.
        CheckVersionModule checkVersionModule = new CheckVersionModule(this);
        ModuleWorker moduleWorker = new ModuleWorker(this, checkVersionModule, this);
        moduleWorker.run();
    }

    @Override
    public void onValueCallbackReceived(ValueCallback<Uri> uploadMsg) {
        this.mUploadMessage = uploadMsg;
    }

    @Override
    public void onValueCallbacksReceived(ValueCallback<Uri[]> filePathCallback) {
        this.mUploadMessages = filePathCallback;
    }

    @Override
    public void onStarted(BaseModule module) {
        // The dialog is indeterminate and cannot be cancelled, so the user waits until onCompleted
        // dismisses it.
        progressDialog = ProgressDialog.show(this, null, "Loading", true, false);
    }

    @Override
    public void onCompleted(BaseModule module) {
        // The dialog is dismissed for every module; only version check, sign-in and log-out have
        // follow-up handlers, so any other module, such as the NFC engine started in onNewIntent,
        // only closes the dialog.
        progressDialog.dismiss();
        if (module instanceof CheckVersionModule) {
            handleCheckVersionModule((CheckVersionModule) module);
        } else if (module instanceof SingleSignInModule) {
            handleSingleSignInModule((SingleSignInModule) module);
        } else if (module instanceof LogOutModule) {
            handleLogOutModule((LogOutModule) module);
        }
    }

    @Override
    public void onUpdated(BaseModule module, int percent) {
    }

    private void handleSingleSignInModule(SingleSignInModule module) {
        // On success, repopulateVariable reloads the menus for the signed-in user. The sign-in URL
        // of each menu of type "SIGNIN" is queued, followed by the local success page, and
        // QueueWebViewClient loads them one after another.
        if (module.isSuccess()) {
            repopulateVariable();
            ArrayBlockingQueue<String> signInUrls = new ArrayBlockingQueue<>(menus.size());
            for (Menu menu : menus)
                if ("SIGNIN".equals(menu.getType())) {
                    signInUrls.add(menu.getSignInUrl());
                }
            signInUrls.add("file:///android_asset/success.php");
            // A new dialog is needed because onCompleted already dismissed the one from onStarted.
            progressDialog = ProgressDialog.show(this, null, "Loading...", true, false);
            openWeb(signInUrls, new QueueWebViewClient.Callback() {
                @Override
                public void onLoadComplete() {
                    // Once the whole queue has loaded, the dialog closes, the schedule account is
                    // added in the background, and the user is greeted by name.
                    progressDialog.dismiss();
                    addAccountAndSyncSchedule();
                    Toast.makeText(getApplicationContext(), "Welcome, " + signInUser.getUsername(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // A credential failure is sent back to the login page by calling its incorrect()
            // script function; any other failure shows the module's message.
            if (module.getCause() == SingleSignInModule.CAUSE_CREDENTIALS)
                webView.loadUrl("javascript:incorrect();");
            else Toast.makeText(this, module.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleLogOutModule(LogOutModule module) {
        if (module.isSuccess()) {
            // Sign-out URLs are read from the menu list as it stood while signed in, before
            // repopulateVariable replaces menus with the signed-out list.
            ArrayBlockingQueue<String> signOutUrls = new ArrayBlockingQueue<>(menus.size());
            for (Menu menu : menus)
                if ("SIGNIN".equals(menu.getType())) {
                    signOutUrls.add(menu.getSignOutUrl());
                }

            repopulateVariable();

            progressDialog = ProgressDialog.show(this, null, "Loading...", true, false);
            openWeb(signOutUrls, new QueueWebViewClient.Callback() {
                @Override
                public void onLoadComplete() {
                    // After every sign-out URL has loaded, the local login page opens through the
                    // normal client.
                    openWeb("file:///android_asset/login.php");
                    progressDialog.dismiss();
                }
            });
        } else {
            Toast.makeText(this, module.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCheckVersionModule(CheckVersionModule module) {
        // CONTINUE reloads the data and opens the first page; RETRY and TERMINATE show dialogs
        // that cannot be cancelled.
        if (module.getAction() == CheckVersionModule.CONTINUE) {
            repopulateVariable();
            String targetUrl = menus.get(0).getMenuUrl(false);
            try {
                if (notificationUrl != null) {
                    URL url = new URL(notificationUrl);
                    if (isMenuHost(url)) {
                        targetUrl = notificationUrl;
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            openWeb(targetUrl);

            // For a guest, any existing schedule account of this app's account type is removed;
            // for a signed-in user, a ScheduleEvent is built from the transaction id and account
            // type.
            if (signInUser == null) {
                ScheduleEvent scheduleEvent = new ScheduleEvent(this);
                if (scheduleEvent.getAccounts(getString(R.string.account_type))) {
                    // clear schedule event
                    scheduleEvent.removeAccount();
                }
            } else {
                new ScheduleEvent(this, signInUser.getTransactionId(), getString(R.string.account_type), true);
            }
        } else if (module.getAction() == CheckVersionModule.RETRY) {
            // Retry starts a new version check with this activity as callback, so the result comes
            // back through onCompleted into this method again.
            new AlertDialog.Builder(this)
                    .setTitle(module.getTitle())
                    .setMessage(module.getMessage())
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CheckVersionModule checkVersionModule = new CheckVersionModule(MainActivity.this);
                            ModuleWorker moduleWorker = new ModuleWorker(MainActivity.this, checkVersionModule, MainActivity.this);
                            moduleWorker.run();
                        }
                    })
                    .show();
        } else if (module.getAction() == CheckVersionModule.TERMINATE) {
            // The only way out of this dialog is to close the activity.
            new AlertDialog.Builder(this)
                    .setTitle(module.getTitle())
                    .setMessage(module.getMessage())
                    .setCancelable(false)
                    .setPositiveButton("Close App", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Compares hosts case-insensitively against the URL of every menu. "Portal.Example" matches a
     * menu on "portal.example". A null or empty host returns false, and menu URLs that cannot be
     * parsed are skipped rather than failing the check.
     */
    private boolean isMenuHost(URL url) {
        String host = url.getHost();
        if (host == null || host.isEmpty())
            return false;
        for (Menu menu : menus) {
            try {
                if (host.equalsIgnoreCase(new URL(menu.getMenuUrl(false)).getHost()))
                    return true;
            } catch (MalformedURLException e) {
                // menu entry without a parseable URL
            }
        }
        return false;
    }

    private void repopulateVariable() {
        // Both databases stay open together because the menu query needs the signed-in user from
        // one and the config and menus from the other; both close before the views are touched.
        SQLiteInitializeMenu generatedDB = new SQLiteInitializeMenu(this);
        SQLiteDownloadedDB downloadedDB = new SQLiteDownloadedDB(this);
        generatedDB.open();
        downloadedDB.open();

        signInUser = generatedDB.getTrSignInUser();
        mConfig = downloadedDB.getConfig();
        // enableNFC must come after mConfig is loaded, because it reads the NFC setting, and
        // before the Requirements, because it sets nfcAdapter.
        enableNFC();

        Requirements mRequirements = new Requirements();
        mRequirements.setNFCFeature(nfcAdapter != null);

        // Menus are filtered by the current user and by the ids of menus whose requirements are
        // not met; for example, NFC-only menus count as unmet when the adapter is null.
        menus = downloadedDB.getEligibleMenu(signInUser, downloadedDB.getNotFulfilledMenuId(mRequirements));
        blockedAds = downloadedDB.getBlockedAds();

        String iconBasePath = generatedDB.getIconBasePath();

        generatedDB.close();
        downloadedDB.close();

        // The adapter is created once and attached to the list; later calls only swap its menu
        // list.
        if (listAdapter == null) {
            listAdapter = new ExpandableSideMenuAdapter(menus, iconBasePath);
            listView.setAdapter(listAdapter);
        } else {
            listAdapter.setMenu(menus);
        }

        // Guests see group 0 expanded; signed-in users see group 0 collapsed and group 1 expanded.
        // Group 2 is expanded in both cases.
        if (signInUser == null)
            listView.expandGroup(0);
        else {
            listView.collapseGroup(0);
            listView.expandGroup(1);
        }
        listView.expandGroup(2);
        setupSignInBox(signInUser);
    }

    private void addAccountAndSyncSchedule() {
        // The schedule account is added on its own thread, off the UI thread; signInUser is read
        // when the thread runs.
        new Thread() {
            public void run() {
                ScheduleEvent svc = new ScheduleEvent(MainActivity.this.getApplicationContext(), signInUser.getTransactionId(), getString(R.string.account_type));
                svc.addAccount(signInUser.getUsername());
            }
        }.start();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Menu names act as commands: "LOGOUT" runs LogOutModule, "NOTIFICATION" opens the
        // announcement screen for a result, and anything else loads the menu's URL.
        Menu menu = listAdapter.getChild(groupPosition, childPosition);
        if (menu.getName().equals("LOGOUT")) {
            LogOutModule logOutModule = new LogOutModule(this, signInUser);
            ModuleWorker moduleWorker = new ModuleWorker(this, logOutModule, this);
            moduleWorker.run();
        } else if (menu.getName().equals("NOTIFICATION")) {
            Intent annoIntent = new Intent(this, AnnouncementActivity.class);
            startActivityForResult(annoIntent, ANNOUNCEMENT_REQUEST_CODE);
        } else {
            openWeb(menu.getMenuUrl(false));
        }
        // Every click makes the WebView visible, closes the drawer and returns true, so the list
        // does not handle the click further.
        webView.setVisibility(View.VISIBLE);
        mMenuDrawer.closeMenu();
        return true;
    }

    private void setupViews() {
        // The drawer must be attached and given its content and menu layouts before findViewById,
        // because every view looked up below lives in those two layouts.
        mMenuDrawer = MenuDrawer.attach(this);
        mMenuDrawer.setContentView(R.layout.fragment_maincontent);
        mMenuDrawer.setMenuView(R.layout.fragment_mainsidemenu);
        mMenuDrawer.setDropShadowEnabled(false);
        viewMenu = findViewById(R.id.viewMenu);
        viewUserBox = (LinearLayout) findViewById(R.id.llSignInBox);
        menuTitle = (TextView) findViewById(R.id.txtTitle);
        txtUsername = (TextView) findViewById(R.id.txtUsername);
        txtNim = (TextView) findViewById(R.id.txtNim);
        txtWelcome = (TextView) findViewById(R.id.txtWelcome);
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        imgPhoto2 = (ImageView) findViewById(R.id.imgPhoto2);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Tints only the progress drawable of the page-load bar.
        progressBar.getProgressDrawable().setColorFilter(
                Color.parseColor("#A3E8FF"), PorterDuff.Mode.SRC_IN);

        btnMenu = (ImageView) findViewById(R.id.btnMenu);

        webView = (WebView) findViewById(R.id.webview1);

        listView = (ExpandableListView) findViewById(R.id.expandableListView);

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button either opens the drawer or steps back in history, depending on
                // asMenuButton; it does nothing when neither applies.
                if (asMenuButton)
                    mMenuDrawer.openMenu();
                else {
                    if (webViewClient != null && webViewClient.canGoBack())
                        webViewClient.goBack();
                }
            }
        });

        listView.setOnChildClickListener(this);

        // The JavaScript bridge and the settings are applied before any page loads; the first load
        // happens later, in handleCheckVersionModule.
        setupWebSettings(webView);
        AndroidBug5497Workaround.assistActivity(MainActivity.this);
        Handler handler = new Handler();
        // Sizing is posted to the main looper so it runs after onCreate returns instead of inline.
        handler.post(new Runnable() {
            @Override
            public void run() {
                invalidateSideMenuSize();
            }
        });
    }

    private void enableNFC() {
        // NFC Settings
        if (intent_filter == null && mConfig != null && mConfig.isNfcEnabled()) {
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);

            // The pending intent targets this activity with SINGLE_TOP, so tag taps come back
            // through onNewIntent to the existing instance.
            pending_intent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            // Each inner array is one alternative set of technologies for tech-discovered
            // dispatch: a Mifare Ultralight set and a Mifare Classic set.
            tech_list = new String[][]{new String[]{MifareUltralight.class.getName(), Ndef.class.getName(), NfcA.class.getName(), NfcV.class.getName()},
                    new String[]{MifareClassic.class.getName(), Ndef.class.getName(), NfcA.class.getName(), NfcV.class.getName()}};
            intent_filter = new IntentFilter[]{
                    new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
                    new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                    new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
            };

            // Any exception from adding the category is swallowed, and setup continues.
            try {
                intent_filter[2].addCategory(Intent.CATEGORY_DEFAULT);
            } catch (Exception e) {
            }
            // Dispatch is enabled here because onResume may already have run while nfcAdapter was
            // still null.
            enableForegroundDispatch(this, getIntent());
        }

    }

    @SuppressWarnings("deprecation")
    public void invalidateSideMenuSize() {
        // The drawer width is the shorter screen side minus the width of viewMenu, so it stays the
        // same on rotation. A 1080x1920 screen with a 150-pixel viewMenu gives 930.
        final ViewGroup.LayoutParams params = mMenuDrawer.getMenuContainer().getLayoutParams();
        final Display display = getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int width = Math.min(size.x, size.y);

        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = width - viewMenu.getLayoutParams().width;
        mMenuDrawer.setMenuSize(params.width);

        TextView title = (TextView) findViewById(R.id.txtTitle);
        // The title is marked selected, and its width is set to the screen width minus twice
        // viewMenu's width: 1080 - 300 = 780 in the example above.
        title.setSelected(true);
        ViewGroup.LayoutParams txtparams = title.getLayoutParams();
        txtparams.width = size.x - viewMenu.getLayoutParams().width * 2;
    }

    @Override
    public void onPageFinished(boolean isMainUrl, Menu menu) {
        // The back arrow shows only on a non-main URL when the page allows history and the client
        // can go back. asMenuButton is set to the exact negation of that condition, so the icon
        // and the click behaviour always agree.
        if (!isMainUrl && isHistoryProvided && webViewClient.canGoBack())
            btnMenu.setImageResource(R.drawable.icon_arrow_left);
        else
            btnMenu.setImageResource(R.drawable.burger);

        progressBar.setVisibility(View.INVISIBLE);
        asMenuButton = isMainUrl || !isHistoryProvided || !webViewClient.canGoBack();
    }

    @Override
    public void onPageStarted(Menu menu) {
        // Pages that match no menu leave the current title in place.
        if (menu != null)
            menuTitle.setText(menu.getName());
    }

    @Override
    public void onSignInFailed() {
        // This menu broke the session
        LogOutModule logOutModule = new LogOutModule(this, signInUser);
        ModuleWorker moduleWorker = new ModuleWorker(this, logOutModule, this);
        moduleWorker.run();
    }

    /**
     * DOWNLOADER
     **/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request code is handled; when the first permission is granted, the URL
        // stashed in mTempUrl is downloaded. A denial does nothing.
        switch (requestCode) {
            case PERMISSION_DOWNLOAD:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadFromUrl(mTempUrl);
                }
        }
    }

    private void downloadFromUrl(String url) {
        // The system DownloadManager saves the file into the public Downloads folder under the
        // URL's last path segment: ".../files/report.pdf" becomes "report.pdf". A notification
        // stays visible after completion.
        DownloadManager.Request myRequest = new DownloadManager.Request(Uri.parse(url));
        myRequest.setDescription("Download via Cyrivan Mobile");
        myRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
        myRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(myRequest);
    }


    @Override
    public void onDownloadLinkReceived(final String url) {
        // The user confirms first. Without write permission the URL is stored in mTempUrl and
        // permission is requested, through a rationale dialog when the system says one should be
        // shown. With permission the download starts at once.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setMessage("Do You Want to Download?")
                .setCancelable(false)
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Check Permision
                        if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            mTempUrl = url; //Do Download Later
                            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle("ACCESS STORAGE PERMISSION")
                                        .setMessage("We need permission to write the downloaded files " +
                                                "into your phone storage." +
                                                "So you can access it later with other applications")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Request permission
                                                ActivityCompat.requestPermissions(MainActivity.this,
                                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        PERMISSION_DOWNLOAD);
                                            }
                                        })
                                        .show();
                            } else {
                                // Request permission
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        PERMISSION_DOWNLOAD);
                            }
                        } else {
                            // Permission Granted
                            downloadFromUrl(url);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Registered on the WebView as "MyAndroid" so page scripts can call these methods. Such calls
     * arrive on a WebView thread rather than the UI thread, which is why most methods that touch
     * views wrap their work in runOnUiThread.
     */
    public class JavaScriptInterface {
        private MainActivity mainActivity;
        private AlertDialog alertDialog;

        JavaScriptInterface(MainActivity c) {
            mainActivity = c;
        }

        /**
         * Starts sign-in with the credentials typed into the page; the outcome reaches
         * handleSingleSignInModule through onCompleted.
         */
        @JavascriptInterface
        public void action(String user_val, String pass_val) {
            SingleSignInModule singleSignInModule = new SingleSignInModule(mainActivity, user_val, pass_val);
            ModuleWorker moduleWorker = new ModuleWorker(mainActivity, singleSignInModule, mainActivity);
            moduleWorker.run();
        }

        @JavascriptInterface
        public void setTitleByID(final int position) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The position is 1-based: 3 selects menus.get(2). An out-of-range
                        // position or any other exception clears the title.
                        menuTitle.setText(menus.get(position - 1).getName());
                    } catch (Exception e) {
                        menuTitle.setText(null);
                    }
                }
            });
        }

        @JavascriptInterface
        public void setHistoryProvided(boolean isProvided) {
            // Read by onPageFinished and the back handling; false keeps the burger button until
            // the next openWeb(String) resets it.
            isHistoryProvided = isProvided;
        }

        @JavascriptInterface
        public void checkNFCAvailable() {
            // Checks run in order: the config flag, then adapter presence, then whether NFC is
            // switched on. "YES" opens the wireless settings. Nothing is shown when all three
            // pass.
            if (!mConfig.isNfcEnabled()) {
                Toast.makeText(mainActivity, "NFC Feature not enabled", Toast.LENGTH_SHORT).show();
            } else if (nfcAdapter == null) {
                new AlertDialog.Builder(mainActivity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("NFC Not Exists")
                        .setMessage("Your Phone doesn't support NFC feature")
                        .setPositiveButton("OK", null)
                        .show();
            } else if (!nfcAdapter.isEnabled()) {
                new AlertDialog.Builder(mainActivity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("NFC Disabled")
                        .setMessage("Please enable NFC feature and back to application")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        }

        @JavascriptInterface
        public boolean isConnected() {
            boolean res = false;
            // Returns false when the config disables NFC or no tag has been tapped yet; otherwise
            // it reports the engine's connection state.
            if (!mConfig.isNfcEnabled()) {
                Toast.makeText(mainActivity, "NFC Feature not enabled", Toast.LENGTH_SHORT).show();
            } else {
                res = nfcV_engine != null && nfcV_engine.isConnected();
            }
            return res;
        }

        @JavascriptInterface
        public String getTagId() {
            // Returns the UID of the last tapped NfcV tag, or null when NFC is disabled in the
            // config or no tag has been seen.
            String res = null;
            if (!mConfig.isNfcEnabled()) {
                Toast.makeText(mainActivity, "NFC Feature not enabled", Toast.LENGTH_SHORT).show();
            } else {
                res = nfcV_engine != null ? nfcV_engine.getUID() : null;
            }
            return res;
        }

        @JavascriptInterface
        public void showMessage(final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // On the first call toast is null, so this probe throws, and the catch
                        // creates a new toast. Later calls reuse the existing toast and only swap
                        // its text before showing it again.
                        toast.getView().isShown();// true if visible
                        toast.setText(message);
                    } catch (Exception e) { // invisible if exception
                        toast = Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT);
                    }
                    toast.show();  //finally display it
                }
            });
        }

        @JavascriptInterface
        public void setAlertDialog(String title, String message, String pButtonMsg, String nButtonMsg, final boolean cancel) {
            // The builder is filled on the calling thread, and the dialog is created and shown on
            // the UI thread. An empty label leaves that button out; buttons with a null listener
            // only close the dialog. The cancel flag governs both the back key and outside
            // touches.
            final AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);
            adb.setTitle(title);
            adb.setMessage(message);
            adb.setIcon(android.R.drawable.ic_menu_info_details);
            adb.setCancelable(cancel);
            if (!pButtonMsg.isEmpty())
                adb.setPositiveButton(pButtonMsg, null);
            if (!nButtonMsg.isEmpty())
                adb.setNegativeButton(nButtonMsg, null);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is kept so that dismissDialog, including the calls from
                    // setAlarmNFC, can close it later.
                    alertDialog = adb.create();
                    alertDialog.setCanceledOnTouchOutside(cancel);
                    alertDialog.show();
                }
            });
        }

        @JavascriptInterface
        public void goBack() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Goes through the BasicWebViewClient's history handling; it does nothing
                    // while a sign-in or sign-out queue is running, because webViewClient is null
                    // then.
                    if (webViewClient != null)
                        webViewClient.goBack();
                }
            });
        }

        @JavascriptInterface
        public void dismissDialog() {
            // Closes the last dialog opened by setAlertDialog; any exception from dismissing is
            // ignored.
            try {
                if (alertDialog != null)
                    alertDialog.dismiss();
            } catch (Exception e) {
            }
        }

        @JavascriptInterface
        public boolean setAlarmNFC(boolean alarm, String id, String titleError, String descError) {
            // Sets or clears the EAS flag on the tag whose UID equals id, retrying every 16 ms
            // until it succeeds. If an attempt fails while the tag is out of range, the error
            // dialog is shown once, with no buttons and no cancel, until the tag returns. The loop
            // ends on success or when the engine's UID no longer matches id, for example after
            // another tag is tapped. A non-matching id returns false at once.
            boolean success = false;
            boolean showDialog = false;
            do {
                if (nfcV_engine != null && id.equals(nfcV_engine.getUID())) {
                    if (alarm)
                        success = nfcV_engine.setEAS();
                    else
                        success = nfcV_engine.resetEAS();
                    try {
                        Thread.sleep(16);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!(success || nfcV_engine.isConnected())) {
                        if (!showDialog) {
                            dismissDialog();
                            setAlertDialog(titleError, descError, "", "", false);
                        }
                        showDialog = true;
                    }
                }
            } while (!success && nfcV_engine != null && id.equals(nfcV_engine.getUID()));
            dismissDialog();
            return success;
        }

        @JavascriptInterface
        public void clearHistory() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clears the back/forward list so that going back cannot leave the current
                    // page.
                    webView.clearHistory();
                }
            });
        }

        @JavascriptInterface
        public String getIndexUrl() {
            // The back/forward list is read on the UI thread inside a FutureTask, and get() blocks
            // the bridge thread until it finishes. The result is the first history entry's URL; an
            // empty history or any other failure returns null.
            FutureTask<String> indexUrl = new FutureTask<String>(new Callable<String>() {
                @Override
                public String call() {
                    return webView.copyBackForwardList().getItemAtIndex(0).getUrl();
                }
            });
            runOnUiThread(indexUrl);
            try {
                return indexUrl.get();
            } catch (Exception e) {
                return null;
            }
        }

        @JavascriptInterface
        public void loadUrl(final String url) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Loads the URL directly on the WebView, bypassing the client's start() logic.
                    webView.loadUrl(url);
                }
            });
        }

        @JavascriptInterface
        public void setMenuButton() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnMenu.setImageResource(R.drawable.burger);
                    // Replaces the button's click listener with one that only opens the drawer, so
                    // asMenuButton no longer controls the button afterwards.
                    btnMenu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMenuDrawer.openMenu();
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void setTitleByString(final String text) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Any exception while setting the text falls back to an empty title.
                        menuTitle.setText(text);
                    } catch (Exception e) {
                        menuTitle.setText("");
                    }
                }
            });
        }
    }

    public void setupWebSettings(WebView browser) {
        // App cache directory inside the app's folder on external storage; it is created when
        // missing.
        String extPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "Android" + File.separator + "data" +
                File.separator + getPackageName() +
                File.separator + "testdir";
        // Page scripts reach the bridge methods through the global name "MyAndroid".
        browser.addJavascriptInterface(new JavaScriptInterface(this), "MyAndroid");
        WebSettings webSettings = browser.getSettings();
        if (!webSettings.getJavaScriptEnabled())
            webSettings.setJavaScriptEnabled(true);

        // Zoom and viewport settings are applied only if built-in zoom is not already on; the zoom
        // buttons stay hidden while pinch zoom works.
        if (!webSettings.getBuiltInZoomControls()) {
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
        }

        if (!webSettings.getAllowFileAccess()) {
            webSettings.setAllowFileAccess(true);
            // The cache limit is 268435456 bytes, which is 256 MiB.
            webSettings.setAppCacheMaxSize(268435456);

            File extStorageAppBasePath = new File(extPath);
            if (!extStorageAppBasePath.exists())
                extStorageAppBasePath.mkdirs();

            webSettings.setAppCachePath(extPath);
            webSettings.setAppCacheEnabled(true);
        }
        browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setGeolocationEnabled(true);
        // From Jelly Bean on, pages loaded from file URLs cannot read other file URLs or other
        // origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            browser.getSettings().setAllowFileAccessFromFileURLs(false);
            browser.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
    }

    public void setupSignInBox(SignInUser signInUser) {
        Calendar rightNow = Calendar.getInstance();
        String day;

        // With a photo path, Glide loads it circle-cropped into both image views, with
        // placeholders for loading and error; otherwise the bundled no-photo image fills both.
        if (signInUser != null && signInUser.getPhotoPath() != null && !signInUser.getPhotoPath().isEmpty()) {
            Glide.with(this)
                    .load(signInUser.getPhotoPath())
                    .placeholder(R.drawable.no_photo_2)
                    .error(R.drawable.no_photo_2)
                    .transform(new CircleTransform(this))
                    .into(imgPhoto);

            Glide.with(this)
                    .load(signInUser.getPhotoPath())
                    .transform(new CircleTransform(this))
                    .placeholder(R.drawable.no_photo_2)
                    .error(R.drawable.no_photo_2)
                    .into(imgPhoto2);
        } else {
            Glide.with(this)
                    .load(R.drawable.no_photo)
                    .transform(new CircleTransform(this))
                    .into(imgPhoto);

            Glide.with(this)
                    .load(R.drawable.no_photo)
                    .transform(new CircleTransform(this))
                    .into(imgPhoto2);
        }


        // Greeting by hour of day: before 5 is Evening, before 11 is Morning, before 18 is
        // Afternoon, and later is Evening. 03:00 gives Evening, 14:00 gives Afternoon.
        if (rightNow.get(Calendar.HOUR_OF_DAY) < 5)
            day = "Evening";
        else if (rightNow.get(Calendar.HOUR_OF_DAY) < 11)
            day = "Morning";
        else if (rightNow.get(Calendar.HOUR_OF_DAY) < 18)
            day = "Afternoon";
        else
            day = "Evening";
        // Signed in, the username goes into the NIM field while the username text is hidden, and
        // the box turns orange. A guest sees "Guest", no greeting, no second photo and a gray box.
        if (signInUser != null) {
            txtUsername.setText(signInUser.getUsername());
            txtUsername.setVisibility(View.INVISIBLE);
            txtNim.setText(signInUser.getUsername());
            txtWelcome.setText("Good " + day + ",");
            imgPhoto2.setVisibility(View.VISIBLE);
            viewUserBox.setBackgroundResource(R.color.orange);
        } else {
            txtUsername.setVisibility(View.VISIBLE);
            txtUsername.setText("Guest");
            txtNim.setText("");
            txtWelcome.setText("");
            imgPhoto2.setVisibility(View.INVISIBLE);
            viewUserBox.setBackgroundResource(R.color.gray);
        }
    }

    public void openWeb(ArrayBlockingQueue<String> que, QueueWebViewClient.Callback callback) {
        // Clearing webViewClient makes the next openWeb(String) build a fresh BasicWebViewClient.
        // The queue client loads the remaining URLs one by one and then runs the callback.
        webViewClient = null;
        webView.setWebViewClient(new QueueWebViewClient(que, callback));
        webView.setWebChromeClient(new BasicWebChromeClient(this, this, false));
        // Caching is turned off so that each sign-in or sign-out request reaches the server; the
        // first URL is taken from the queue and loaded here.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(que.poll());
    }

    public void openWeb(String url) {
        // The client is created lazily and captures menus, mConfig and blockedAds at that moment,
        // so it has to be created after repopulateVariable; later calls reuse it.
        if (webViewClient == null) {
            webViewClient = new BasicWebViewClient(this, MainActivity.this, menus, mConfig, blockedAds, webView);
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(new BasicWebChromeClient(MainActivity.this, MainActivity.this, true));
        }
        isHistoryProvided = true;
        webViewClient.start(url);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A "url" extra is opened only when its host matches a menu host; malformed or foreign
        // URLs are ignored.
        String url = intent.getStringExtra("url");
        if (url != null) {
            boolean urlChecked = false;
            try {
                urlChecked = isMenuHost(new URL(url));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (urlChecked)
                openWeb(url);
        } else if (Arrays.asList(NfcAdapter.ACTION_NDEF_DISCOVERED, NfcAdapter.ACTION_TECH_DISCOVERED,
                NfcAdapter.ACTION_TAG_DISCOVERED).contains(intent.getAction())) {
            // Only tags detected as "NfcV" are handled; any other tag shows a toast.
            if (NfcV1Engine.detectTapIntent(intent).equals("NfcV")) {
                nfcV_engine = new NfcV1Engine(intent, new NfcV1Engine.Callback() {
                    @Override
                    public void onReadComplete() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each page hook is called only if the page defines it, so pages
                                // without NFC support are unaffected. The tag UID is passed as a
                                // single-quoted string.
                                webView.loadUrl("javascript:" +
                                        "if(typeof onTagConnected === 'function')" +
                                        "onTagConnected();" +
                                        "if(typeof onTagTap === 'function')" +
                                        "onTagTap('" + nfcV_engine.getUID() + "');");
                            }
                        });
                    }

                    @Override
                    public void onDisconnect() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:" +
                                        "if(typeof onTagDisconnected === 'function')" +
                                        "onTagDisconnected();");
                            }
                        });
                    }
                });

                // The engine runs through ModuleWorker with this activity as callback, so the
                // loading dialog opens in onStarted and closes in onCompleted.
                ModuleWorker worker = new ModuleWorker(this, nfcV_engine, this);
                worker.run();
            } else {
                Toast.makeText(this, "the tag isn't compatible", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Works like the bridge's showMessage: a null toast throws, and a new one is
                    // created in the catch.
                    toast.getView().isShown();
                    toast.setText(message);
                } catch (Exception e) { // invisible if exception
                    toast = Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT);
                }
                toast.show();  //finally display it
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Foreground dispatch has to stop while the activity is paused; a failure is only printed.
        if (disableForegroundDispatch(this)) {
        } else {
            System.out.println("disable foreground failed..");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables dispatch with the stored filters each time the activity returns to the
        // foreground.
        if (enableForegroundDispatch(this, getIntent())) {
        } else {
            System.out.println("enable foreground failed..");
        }
    }

    public boolean enableForegroundDispatch(Activity act, Intent intent) {
        // Returns true both after a successful call and when there is no adapter; it returns false
        // only when the adapter call throws.
        boolean ret = false;
        try {
            if (nfcAdapter != null)
                nfcAdapter.enableForegroundDispatch(act, pending_intent, intent_filter, tech_list);
            ret = true;
        } catch (Exception e) {
            Log.e("Engine", e.toString());
        }
        return ret;
    }

    public boolean disableForegroundDispatch(Activity act) {
        boolean ret = false;
        try {
            if (nfcAdapter != null)
                nfcAdapter.disableForegroundDispatch(act);
            ret = true;
        } catch (Exception e) {
            Log.e("Engine", e.toString());
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then steps back through web history when the button
        // shows the arrow, and otherwise asks before finishing.
        if (mMenuDrawer.isMenuVisible()) {
            mMenuDrawer.closeMenu();
        } else if (!asMenuButton && webViewClient != null && webViewClient.canGoBack()) {
            webViewClient.goBack();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Close Application")
                    .setMessage("Do you want to exit?")
                    .setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.finish();
                        }
                    })
                    .setNegativeButton("CANCEL", null)
                    .show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the drawer and title widths when the activity receives a configuration change
        // itself, such as a rotation.
        invalidateSideMenuSize();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The hardware menu key toggles the drawer and counts as handled; all other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mMenuDrawer.isMenuVisible())
                mMenuDrawer.closeMenu();
            else
                mMenuDrawer.openMenu();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
