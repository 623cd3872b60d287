/*
 * Covers sign-in and sign-out through MainActivity. logIn submits credentials, and the tests then
 * check the stored user and device rows and the tokens and devices the backend recorded. They also
 * check the pages loaded in the web view, the side menu text from RunApp.sideMenu and the calendar
 * account added for the user. Failure paths expect a toast or the page's incorrect() script, and
 * the guest menu must remain. Logout is driven by clicking the LOGOUT menu entry.
 */
package cyrivan.itdivision.binusmobile;

import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cyrivan.itdivision.binusmobile.dataaccess.sqlite.PersonalInfoDAO;
import cyrivan.itdivision.binusmobile.model.Menu;
import cyrivan.itdivision.binusmobile.model.PersonalInfo;
import cyrivan.itdivision.binusmobile.model.SignInUser;
import cyrivan.itdivision.binusmobile.service.GcmReRegistrationIntentService;
import cyrivan.itdivision.binusmobile.util.AppUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.RunApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends WithBackend {

    /**
     * Side menu text with nobody signed in: the SIGN IN group is empty and the native group offers
     * only BINUSIAN LOG IN.
     */
    private static final String GUEST_MENU = "GUEST: HOME, NEWS, EVENTS | SIGN IN: | NATIVE: BINUSIAN LOG IN";

    private MainActivity activity;
    private WebView webView;

    @Before
    public void start() throws Exception {
        activity = launch(new Intent());
        webView = (WebView) activity.findViewById(R.id.webview1);
    }

    @Test
    public void signInStoresUserLoadsSignInPagesAndAddsCalendar() throws Exception {
        logIn(activity, "student", "student-pass");

        // The binusian id is stored in the local device row and sent to the backend in the device
        // record kept under the wifi address.
        assertEquals("2201000001", device().getBinusianId());
        assertEquals("2201000001", backend.devices().get(AppUtil.getWifiAddress(activity)).get("binusianId"));
        assertEquals(GcmReRegistrationIntentService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        SignInUser user = signInUser(activity);
        assertEquals("ANDI PRATAMA", user.getUsername());
        assertEquals(backend.base() + "/photos/student.png", user.getPhotoPath());
        // The token stored with the user must be one the backend issued.
        assertTrue(backend.tokens().contains(user.getToken()));

        // The two SIGNIN menus' sign-in urls load in menu order, with their queries cut by
        // lastPages, and the success page follows them.
        assertEquals(Arrays.asList(backend.base() + "/signin/schedule", backend.base() + "/signin/exams",
                "file:///android_asset/success.php"), lastPages(3));
        assertEquals("Welcome, ANDI PRATAMA", ShadowToast.getTextOfLatestToast());
        assertEquals("GUEST: HOME, NEWS, EVENTS | SIGN IN: SCHEDULE, EXAMS | NATIVE: NOTIFICATION, LOGOUT",
                RunApp.sideMenu(activity));
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
        // Group 0, the guest group, has no txtMenuName header, while group 1 shows "SIGN IN".
        assertNull(list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.txtMenuName));
        TextView header = (TextView) list.getExpandableListAdapter().getGroupView(1, true, null, list).findViewById(R.id.txtMenuName);
        assertEquals("SIGN IN", header.getText().toString());
        assertEquals("ANDI PRATAMA", ((TextView) activity.findViewById(R.id.txtNim)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgPhoto2).getVisibility());

        // The account is added on another thread, so the test waits for it before querying its
        // calendar.
        waitForAccounts(1);
        Cursor calendars = calendarsOf("student");
        assertEquals(1, calendars.getCount());
        calendars.close();
    }

    @Test
    public void signInMenuUrlsCarryTheWholeParam() throws Exception {
        String[] columns = {Menu.KEY_MENU_ID, Menu.KEY_MENU_NAME, Menu.KEY_MENU_ICON, Menu.KEY_MENU_URL, Menu.KEY_INDEX_URL,
                Menu.KEY_MENU_TYPE, Menu.KEY_MENU_VERSION, Menu.KEY_SIGNIN_URL, Menu.KEY_SIGNOUT_URL};
        // A one-row MatrixCursor with the columns Menu reads builds a Menu without a database;
        // moveToFirst puts the cursor on that row.
        MatrixCursor row = new MatrixCursor(columns);
        row.addRow(new Object[]{"4", "SCHEDULE", "", backend.base() + "/page/schedule", backend.base() + "/page/schedule",
                "SIGNIN", "1.0", backend.base() + "/signin/schedule", backend.base() + "/signout/schedule"});
        row.moveToFirst();
        Menu menu = new Menu(row);
        menu.setTransactionId("2201000001");
        // a token whose Base64 form holds '+' and '/'
        menu.setToken("~~~???");
        // The decoded param must give the token back unchanged, joined by '#' to the transaction
        // id and the menu id 4.
        assertEquals("~~~???#2201000001#4", param(menu.getMenuUrl(false)));
        // A line break from Base64 line wrapping would split the url, so the sign-out url must
        // contain none.
        assertFalse(menu.getSignOutUrl().contains("\n"));
        // The sign-out param carries the token and the transaction id only, without the menu id.
        assertEquals("~~~???#2201000001", param(menu.getSignOutUrl()));
    }

    private static String param(String url) throws Exception {
        // Takes the "param" query value, Base64-decodes it with Base64.DEFAULT and reads the bytes
        // as UTF-8.
        return new String(Base64.decode(Uri.parse(url).getQueryParameter("param"), Base64.DEFAULT), "UTF-8");
    }

    @Test
    public void photoSentAsBase64IsStoredAsFile() throws Exception {
        logIn(activity, "lecturer", "lecturer-pass");

        File photo = new File(activity.getFilesDir(), "photo");
        assertEquals(photo.getAbsolutePath(), signInUser(activity).getPhotoPath());
        // The lecturer's photo comes as Base64 and is written to files/photo; its first four bytes
        // must be the PNG signature.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(photo.toPath()), 4));
        assertEquals("GUEST: HOME, NEWS, EVENTS | SIGN IN: SCHEDULE, EXAMS | NATIVE: NOTIFICATION, LOGOUT",
                RunApp.sideMenu(activity));
    }

    @Test
    public void failedSignInsKeepTheGuestMenu() throws Exception {
        logIn(activity, "student", "wrong");
        // A wrong password or an unknown user makes the page run incorrect(), and no token is
        // issued.
        assertEquals("javascript:incorrect();", lastLoadedUrl(activity));
        assertTrue(backend.tokens().isEmpty());

        logIn(activity, "nobody", "student-pass");
        assertEquals("javascript:incorrect();", lastLoadedUrl(activity));

        // Points the web service at port 1 on the local host, so the call cannot reach the backend
        // and the unstable-network toast is expected.
        System.setProperty("ws.url", "http://127.0.0.1:1/ws");
        logIn(activity, "student", "student-pass");
        assertEquals("Network Unstable, Please Check Your Internet Connection.", ShadowToast.getTextOfLatestToast());

        networkOff(activity);
        logIn(activity, "student", "student-pass");
        assertEquals("Please Connect to the Internet.", ShadowToast.getTextOfLatestToast());
        // After all four failures there is still no user, and the guest menu is unchanged.
        assertNull(signInUser(activity));
        assertEquals(GUEST_MENU, RunApp.sideMenu(activity));
    }

    @Test
    public void logOutEndsSessionClearsUserAndOpensLoginPage() throws Exception {
        logIn(activity, "student", "student-pass");
        waitForAccounts(1);
        // A cached page file and a posted notification let the test see that logout deletes the
        // web cache and cancels notifications.
        File cached = new File(activity.getFilesDir(), "webcache/page");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(1, new Notification());

        clickEntry(activity, "LOGOUT");

        assertTrue(backend.tokens().isEmpty());
        // The device record on the backend keeps the string "null" as its binusianId, and the
        // local device row loses its id.
        assertEquals("null", backend.devices().get(AppUtil.getWifiAddress(activity)).get("binusianId"));
        assertNull(device().getId());
        assertNull(signInUser(activity));
        assertFalse(cached.exists());
        assertEquals(0, shadowOf(notifications).size());
        // The calendar account is removed, again on another thread, so the test waits for zero
        // accounts.
        waitForAccounts(0);
        // The sign-out urls of both SIGNIN menus load in order, followed by the login page.
        assertEquals(Arrays.asList(backend.base() + "/signout/schedule", backend.base() + "/signout/exams",
                "file:///android_asset/login.php"), lastPages(3));
        assertEquals(GUEST_MENU, RunApp.sideMenu(activity));
    }

    @Test
    public void pageWithSignInFailedLogsOut() throws Exception {
        logIn(activity, "student", "student-pass");
        clickEntry(activity, "SCHEDULE");
        // Any page whose url carries signInFailed=1 logs out and goes to the login page.
        webView.loadUrl(backend.base() + "/page/schedule/?signInFailed=1");
        RunApp.settle();

        assertNull(signInUser(activity));
        assertEquals("file:///android_asset/login.php", shadowOf(webView).getLastLoadedUrl());
        assertEquals(GUEST_MENU, RunApp.sideMenu(activity));
    }

    @Test
    public void refusedOrOfflineLogOutKeepsTheUser() throws Exception {
        logIn(activity, "student", "student-pass");
        // With its tokens cleared the backend refuses the logout: the user is kept and a "Logout
        // Failed" toast shows.
        backend.tokens().clear();
        clickEntry(activity, "LOGOUT");
        assertEquals("Logout Failed", ShadowToast.getTextOfLatestToast());
        assertTrue(signInUser(activity) != null);

        networkOff(activity);
        clickEntry(activity, "LOGOUT");
        assertEquals("Cannot logout when offline", ShadowToast.getTextOfLatestToast());
        assertTrue(signInUser(activity) != null);
    }

    // The pages loaded last, without their query and without the scripts run in them
    private List<String> lastPages(int count) {
        List<String> pages = new ArrayList<>();
        for (String url : loadedUrls(activity)) {
            if (!url.startsWith("javascript:")) {
                // Cuts each url at "/?", so ".../signin/schedule/?param=x" becomes
                // ".../signin/schedule"; a "?" with no slash before it is kept.
                pages.add(url.split("/\\?")[0]);
            }
        }
        // Keeps the last count pages in load order; this throws if fewer than count pages were
        // loaded.
        return pages.subList(pages.size() - count, pages.size());
    }

    private PersonalInfo device() {
        PersonalInfoDAO dao = new PersonalInfoDAO(activity);
        dao.open();
        PersonalInfo device = dao.getAllPersonalInfo();
        dao.close();
        return device;
    }

    private Cursor calendarsOf(String accountName) {
        // Queries the calendar provider for calendars whose account name matches; the caller
        // closes the cursor.
        return activity.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null,
                CalendarContract.Calendars.ACCOUNT_NAME + " = ?", new String[]{accountName}, null);
    }

    // The calendar account is added on a thread of its own
    private void waitForAccounts(int count) throws InterruptedException {
        AccountManager accounts = AccountManager.get(activity);
        String type = activity.getString(R.string.account_type);
        // Polls up to 100 times at 50 ms, about 5 seconds in all, stopping as soon as the count
        // matches.
        for (int i = 0; i < 100 && accounts.getAccountsByType(type).length != count; i++) {
            Thread.sleep(50);
        }
        // If the wait ran out, this assert reports the count that was expected against the one
        // found.
        assertEquals(count, accounts.getAccountsByType(type).length);
    }
}
