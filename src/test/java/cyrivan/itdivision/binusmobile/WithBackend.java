package cyrivan.itdivision.binusmobile;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.CalendarContract;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteInitializeMenu;
import cyrivan.itdivision.binusmobile.model.Menu;
import cyrivan.itdivision.binusmobile.model.SignInUser;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;

import standin.Backend;
import standin.CalendarProvider;
import standin.HostWebView;
import standin.RunApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against the backend stand-in, which ws.url points at, with the calendar
 * provider's stand-in registered, and starts MainActivity as the launcher does.
 */
public abstract class WithBackend {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // The server binds port 0, so the port is only known once start() returns; ws.url has to
        // be set after it.
        backend = Backend.start();
        System.setProperty("ws.url", backend.url());
        // Registered again for every test, so each test starts with empty calendars and events
        // tables.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    @After
    public void stopBackend() {
        System.clearProperty("ws.url");
        backend.stop();
    }

    protected MainActivity launch(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible before the test
        // sees it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RunApp.settle();
        return activity;
    }

    /** The login page's form: the LOG IN entry opens it, and its script calls the bridge. */
    protected static void logIn(MainActivity activity, String user, String pass) throws Exception {
        clickEntry(activity, "BINUSIAN LOG IN");
        WebView webView = (WebView) activity.findViewById(R.id.webview1);
        // Checked first, so a wrong page fails here and not at the bridge call.
        assertEquals("file:///android_asset/login.php", shadowOf(webView).getLastLoadedUrl());
        ((MainActivity.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("MyAndroid")).action(user, pass);
        RunApp.settle();
    }

    /** The signed-in user that the app stored, or null. */
    protected static SignInUser signInUser(Context context) {
        SQLiteInitializeMenu db = new SQLiteInitializeMenu(context);
        db.open();
        SignInUser user = db.getTrSignInUser();
        db.close();
        return user;
    }

    /** The device loses its network, as the ConnectivityManager shows it. */
    protected static void networkOff(Context context) {
        // With no active network info, ConnectivityManager reports the device as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The URLs given to the web view, javascript: ones too, in order. */
    protected static List<String> loadedUrls(MainActivity activity) {
        // Shadow.extract casts to HostWebView, so this throws ClassCastException unless
        // HostWebView is the WebView shadow in use.
        return ((HostWebView) Shadow.extract(activity.findViewById(R.id.webview1))).getLoadedUrls();
    }

    protected static String lastLoadedUrl(MainActivity activity) {
        List<String> loaded = loadedUrls(activity);
        // Throws IndexOutOfBoundsException when nothing has been loaded yet.
        return loaded.get(loaded.size() - 1);
    }

    /** Taps the side menu's entry of that name. */
    protected static void clickEntry(MainActivity activity, String name) throws Exception {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Only children are searched, not group headers, and the first entry with that
                // name wins.
                if (name.equals(((Menu) adapter.getChild(g, c)).getName())) {
                    // Expanded first so the child has a position in the flat list that can be
                    // clicked.
                    list.expandGroup(g);
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    RunApp.settle();
                    return;
                }
            }
        }
        throw new AssertionError(name + " is not in the side menu: " + RunApp.sideMenu(activity));
    }
}
