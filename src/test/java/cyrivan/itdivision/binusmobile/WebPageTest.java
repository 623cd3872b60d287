/*
 * Exercises MainActivity's web view by playing the web view's and the page's side. tap offers a
 * link to BasicWebViewClient and loads it unless the client takes it. The chrome client's
 * callbacks are called directly, and the MyAndroid and BasicWebViewClient JavaScript interfaces
 * are taken from the WebView shadow and invoked as a page script would. The tests cover link
 * routing, the client's own back history, downloads behind the storage permission, file choosing,
 * saving LZString-compressed page sources in the menu database, offline serving and the error
 * page. Each action is followed by RunApp.settle() before the shadow's recorded loads are read.
 */
package cyrivan.itdivision.binusmobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteInitializeMenu;
import cyrivan.itdivision.binusmobile.util.LZString;
import cyrivan.itdivision.binusmobile.web.BasicWebChromeClient;
import cyrivan.itdivision.binusmobile.web.BasicWebViewClient;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import standin.HostWebView;
import standin.RunApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's web view with BasicWebViewClient, BasicWebChromeClient, the bridge MyAndroid and
 * offline mode (switched on in the stand-in's menu database). The test plays the web view's and the
 * page's part: a tapped link is offered to the client and loaded unless the client takes it; the
 * page's script calls the bridges.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends WithBackend {

    private MainActivity activity;
    private WebView webView;
    private BasicWebViewClient client;
    private String home;
    private String page;

    @Before
    public void start() throws Exception {
        activity = launch(new Intent());
        webView = (WebView) activity.findViewById(R.id.webview1);
        // The cast also checks that the activity installed BasicWebViewClient on this web view.
        client = (BasicWebViewClient) shadowOf(webView).getWebViewClient();
        home = backend.base() + "/page/home";
        // The login.php asset's text serves as a real page source for the saving and compression
        // tests.
        page = asset("login.php");
    }

    @Test
    public void pageLinksFollowTheClient() throws Exception {
        // A deeper link on the menu's host is not taken, so tap loads it.
        assertFalse(tap(home + "/detail"));
        assertTrue(client.shouldOverrideUrlLoading(webView, home + "/adserver/banner"));
        // An ad url is taken, but the main looper has queued work, a reload that still leaves
        // /detail as the last url.
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle()); // the page reloads
        RunApp.settle();
        assertEquals(home + "/detail", url());
        // A link to another host is taken and opened in an outside activity with the link as its
        // data.
        assertTrue(tap("http://example.org/a"));
        assertEquals(Uri.parse("http://example.org/a"), shadowOf(activity).getNextStartedActivity().getData());
        assertFalse(tap(backend.base() + "/page/news"));
        // A menu page link is loaded and sets the title to that menu's name.
        assertEquals("NEWS", title());

        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.progressBar);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 30);
        // Progress 30 shows the bar at 30, and 95 hides it as INVISIBLE rather than GONE.
        assertEquals(30, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 95);
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // The first download, once confirmed, asks for WRITE_EXTERNAL_STORAGE under
        // PERMISSION_DOWNLOAD instead of downloading.
        assertTrue(tap(home + "/report.pdf"));
        download();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.PERMISSION_DOWNLOAD, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The grant is made in the shadow and reported through onRequestPermissionsResult; after
        // that the pending pdf is enqueued as request 0 and the docx tapped next as request 1.
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(tap(home + "/notes.docx"));
        download();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(Uri.parse(home + "/report.pdf"), shadowOf(downloads.getRequest(0)).getUri());
        assertEquals(Uri.parse(home + "/notes.docx"), shadowOf(downloads.getRequest(1)).getUri());
    }

    @Test
    public void historyPushesAndPopsAndAMenuPageIsTheRoot() throws Exception {
        assertFalse(client.canGoBack());
        // a, b and b again are tapped, but the repeat of b is not a second entry, so one goBack
        // reaches a and a second reaches home, leaving nothing to go back to.
        tap(home + "/a");
        tap(home + "/b");
        tap(home + "/b");
        client.goBack();
        RunApp.settle();
        assertEquals(home + "/a", url());
        assertTrue(client.canGoBack());
        client.goBack();
        RunApp.settle();
        assertEquals(home, url());
        assertFalse(client.canGoBack());

        tap(home + "/a");
        // Opening a menu page makes it the new root and drops the a entry from the history.
        tap(backend.base() + "/page/events");
        assertFalse(client.canGoBack());
    }

    @Test
    public void sameHostStaysAdsComeFirstAndMailtoStops() throws Exception {
        // A file url on the same host, with a query, stays in the web view and starts no activity.
        assertFalse(tap(home + "/report.pdf?id=1"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // An ad host is taken ahead of the other-host rule: nothing is opened or loaded, and the
        // last url stays the report.
        assertTrue(tap("http://adserver.example.org/"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(home + "/report.pdf?id=1", url());
        // A mailto link is handed to an ACTION_VIEW activity.
        assertTrue(tap("mailto:desk@example.org"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        client.onPageStarted(webView, "mailto:desk@example.org", null);
        // If the web view starts loading a mailto url anyway, the client stops it once, as counted
        // by HostWebView.
        assertEquals(1, ((HostWebView) Shadow.extract(webView)).stoppedLoads);
    }

    @Test
    public void fileChooserHandsThePickToThePage() throws Exception {
        BasicWebChromeClient chrome = (BasicWebChromeClient) shadowOf(webView).getWebChromeClient();
        final List<Object> got = new ArrayList<Object>();
        ValueCallback<Uri[]> files = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                // Records the first picked uri, or null when the picker returns none.
                got.add(value == null ? null : value[0]);
            }
        };
        Uri picked = Uri.parse("content://media/doc/1");
        // The first chooser gets the picked file and the second is cancelled, giving null.
        chrome.onShowFileChooser(webView, files, null);
        pick(new Intent().setData(picked));
        chrome.onShowFileChooser(webView, files, null);
        pick(null);

        // the older form comes from the web view of Android 4.1 to 4.4
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 19, Android 4.4, for the older callback and restored in finally so
        // later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            chrome.openFileChooser(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri value) {
                    got.add(value);
                }
            }, "*/*", "");
            pick(new Intent().setData(picked));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The three callbacks fire in order: picked, cancelled and then picked through the older
        // form.
        assertEquals(Arrays.asList(picked, null, picked), got);
    }

    @Test
    public void myAndroidDrivesTheScreenAndTheWebView() throws Exception {
        final MainActivity.JavaScriptInterface page = (MainActivity.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("MyAndroid");
        // Id 2 is NEWS in this menu, and an unknown id such as 99 clears the title.
        page.setTitleByID(2);
        assertEquals("NEWS", title());
        page.setTitleByID(99);
        assertEquals("", title());
        page.setTitleByString("Campus map");
        assertEquals("Campus map", title());
        page.showMessage("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        page.setAlertDialog("Notice", "Hold the card still", "OK", "", true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Hold the card still", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // An empty negative label hides the negative button.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        page.dismissDialog();
        assertFalse(dialog.isShowing());

        ImageView btnMenu = (ImageView) activity.findViewById(R.id.btnMenu);
        // Calls from the page's script come on a thread other than the main one, so loadUrl is
        // invoked the same way.
        onBridgeThread(new Callable<String>() {
            public String call() {
                page.loadUrl(home + "/a");
                return null;
            }
        });
        RunApp.settle();
        assertEquals(home + "/a", url());
        assertEquals(R.drawable.icon_arrow_left, shadowOf(btnMenu.getDrawable()).getCreatedFromResId());
        // setMenuButton brings the burger back even with history behind the page.
        page.setMenuButton();
        assertEquals(R.drawable.burger, shadowOf(btnMenu.getDrawable()).getCreatedFromResId());
        btnMenu.performClick();
        RunApp.settle();
        assertTrue(activity.mMenuDrawer.isMenuVisible());
        activity.mMenuDrawer.closeMenu();

        onBridgeThread(new Callable<String>() {
            public String call() {
                page.goBack();
                return null;
            }
        });
        RunApp.settle();
        assertEquals(home, url());
        // With history no longer provided, a deeper page keeps the burger.
        page.setHistoryProvided(false);
        page.loadUrl(home + "/b");
        RunApp.settle();
        assertEquals(R.drawable.burger, shadowOf(btnMenu.getDrawable()).getCreatedFromResId());

        // the web view's own history, as it keeps it
        shadowOf(webView).pushEntryToHistory(home);
        shadowOf(webView).pushEntryToHistory(home + "/b");
        // getIndexUrl gives the first entry of the web view's own history, here home.
        assertEquals(home, onBridgeThread(new Callable<String>() {
            public String call() {
                return page.getIndexUrl();
            }
        }));
        onBridgeThread(new Callable<String>() {
            public String call() {
                page.clearHistory();
                return null;
            }
        });
        RunApp.settle();
        // clearHistory leaves the web view's back-forward list empty.
        assertEquals(0, webView.copyBackForwardList().getSize());

        // a file page that the bridge opens reaches neither other files nor other origins
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    // The page's script calls the bridge on a thread of its own while the main thread runs
    private static String onBridgeThread(Callable<String> call) throws Exception {
        // The main looper is idled in 10 ms steps while the task runs, so a bridge call that waits
        // on work posted to the main thread can finish.
        FutureTask<String> task = new FutureTask<String>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // task.get returns the call's result, or rethrows its failure wrapped in an
        // ExecutionException.
        return task.get();
    }

    @Test
    public void pageSavedOnlineIsServedOffline() throws Exception {
        String script = lastLoadedUrl(activity);
        // When the page finished loading, the client ran a setWebSource script that names the
        // page's url as its last argument.
        assertTrue(script.startsWith("javascript:BasicWebViewClient.setWebSource("));
        assertTrue(script.endsWith(",'" + home + "');"));
        save(page, home);

        networkOff(activity);
        // Offline, menu 0 (home) is shown from its saved source with home as the base url.
        openMenu(0);
        ShadowWebView.LoadDataWithBaseURL shown = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals(home, shown.baseUrl);
        assertEquals(page, shown.data);
        // Menu 1 has no saved source, so the error asset is shown with its own file url as the
        // base.
        openMenu(1);
        shown = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/error.html", shown.baseUrl);
        assertEquals(asset("error.html"), shown.data);
    }

    @Test
    public void sourceIsSavedCompressedOnlyForTheQueuedUrlAndOnce() throws Exception {
        // A url that was not queued for saving stores nothing.
        save(page, home + "/never");
        assertNull(savedFile(home + "/never"));
        save(page, home);
        // Once home is saved, a second source for it is ignored, so the file holds compressToUTF16
        // of the first page.
        save("<html>later</html>", home);
        String stored = new String(Files.readAllBytes(new File(savedFile(home)).toPath()), "UTF-8");
        assertEquals(LZString.compressToUTF16(page), stored);
    }

    @Test
    public void everyUrlOfTheRedirectChainFindsThePageUnderTheLastUrl() throws Exception {
        save(page, home);
        String old = home + "/old";
        String moved = home + "/moved";
        // old starts and the load ends at moved, so saving under moved also records old against
        // the same file.
        client.onPageStarted(webView, old, null);
        webView.loadUrl(moved);
        RunApp.settle();
        save(page, moved);
        assertEquals(savedFile(moved), savedFile(old));

        // the connection drops while the page is open: the next load notices it
        networkOff(activity);
        // Offline, a load of old is served from moved's page with moved as its base url.
        webView.loadUrl(old);
        RunApp.settle();
        assertEquals(moved, shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void loadErrorShowsTheErrorPageOnlyOnline() throws Exception {
        String error = "file:///android_asset/error.html";
        // Online, a load error loads the error asset, and saving that page's source stores
        // nothing.
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", home + "/x");
        RunApp.settle();
        assertEquals(error, shadowOf(webView).getLastLoadedUrl());
        save(page, error);
        assertNull(savedFile(error));

        networkOff(activity);
        webView.loadUrl(home + "/y");
        RunApp.settle();
        // Offline, an error leaves /y as the last loaded url rather than loading the error page.
        client.onReceivedError(webView, -2, "net::ERR_INTERNET_DISCONNECTED", home + "/y");
        RunApp.settle();
        assertEquals(home + "/y", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void lzStringRoundTripsARealPage() throws Exception {
        String compressed = LZString.compressToUTF16(page);
        // The page must shrink to under half its length and come back unchanged.
        assertTrue(compressed.length() < page.length() / 2);
        assertEquals(page, LZString.decompressFromUTF16(compressed));
        // Non-ASCII text must also survive the round trip.
        String wide = page.replace("Log in", "Masuk \u2192 \u5165\u53e3");
        assertEquals(wide, LZString.decompressFromUTF16(LZString.compressToUTF16(wide)));
    }

    /** A link tapped in the page: offered to the client, and loaded unless the client took it. */
    private boolean tap(String link) throws InterruptedException {
        boolean taken = client.shouldOverrideUrlLoading(webView, link);
        if (!taken) {
            webView.loadUrl(link);
        }
        RunApp.settle();
        return taken;
    }

    private void download() throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the confirm dialog's message, then answers yes.
        assertEquals("Do You Want to Download?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunApp.settle();
    }

    /** The picker answers with a file, or is cancelled when data is null. */
    private void pick(Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Checks the chooser's request code and that the wrapped intent is ACTION_GET_CONTENT,
        // then answers with RESULT_OK and the data, or RESULT_CANCELED and null.
        assertEquals(MainActivity.FILECHOOSER_REQUEST_CODE, started.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) started.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        activity.onActivityResult(started.requestCode, data != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString();
    }

    private String url() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The page's script hands over its source, as onPageFinished asks it to. */
    private void save(String html, String url) throws InterruptedException {
        ((BasicWebViewClient) shadowOf(webView).getJavascriptInterface("BasicWebViewClient")).setWebSource(html, url);
        RunApp.settle();
    }

    private String savedFile(String url) {
        SQLiteInitializeMenu db = new SQLiteInitializeMenu(activity);
        db.open();
        // Returns the saved file path for the url, or null when nothing was saved under it.
        String file = db.getTrOfflineFile(url);
        db.close();
        return file;
    }

    private void openMenu(int child) throws InterruptedException {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
        // Opens child number child of group 0, the guest group, through its flat row index.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
        RunApp.settle();
    }

    private String asset(String name) throws Exception {
        InputStream in = activity.getAssets().open(name);
        // The "\\A" delimiter makes the Scanner's single token the whole stream.
        String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return text;
    }
}
