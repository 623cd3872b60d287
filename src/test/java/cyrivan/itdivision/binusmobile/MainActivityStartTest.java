/*
 * Robolectric tests of MainActivity's first start. With the backend running, the tests expect the
 * device to be saved and registered as a guest and the downloaded database to report version 1.0
 * with the backend's icon path. They also expect the side menu to hold only the guest entries and
 * the sign-in entry, and the home page to load. With ws.url cleared, the tests expect a "WS
 * Failed" dialog whose button finishes the activity.
 */
package cyrivan.itdivision.binusmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cyrivan.itdivision.binusmobile.dataaccess.sqlite.PersonalInfoDAO;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteDownloadedDB;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteInitializeMenu;
import cyrivan.itdivision.binusmobile.model.PersonalInfo;
import cyrivan.itdivision.binusmobile.util.AppUtil;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.RunApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest extends WithBackend {

    @Test
    public void firstStartSavesGuestDownloadsMenusAndOpensFirstPage() throws Exception {
        MainActivity activity = launch(new Intent());

        PersonalInfoDAO dao = new PersonalInfoDAO(activity);
        dao.open();
        PersonalInfo device = dao.getAllPersonalInfo();
        dao.close();
        // A guest is stored with the literal string "null" as its id, and the same string is sent
        // to the backend.
        assertEquals("null", device.getBinusianId());
        // The backend keeps registered devices keyed by the device's Wi-Fi address.
        Map<String, String> sent = backend.devices().get(AppUtil.getWifiAddress(activity));
        assertEquals("null", sent.get("binusianId"));
        assertEquals("1", sent.get("OSTypeId"));

        SQLiteDownloadedDB downloaded = new SQLiteDownloadedDB(activity);
        downloaded.open();
        assertEquals("1.0", downloaded.getDbVersion());
        downloaded.close();
        SQLiteInitializeMenu generated = new SQLiteInitializeMenu(activity);
        assertEquals(backend.base() + "/icons/", generated.getIconBasePath());

        // sideMenu summarises each menu group with its entries; no one is signed in, so the
        // sign-in group is empty.
        assertEquals("GUEST: HOME, NEWS, EVENTS | SIGN IN: | NATIVE: BINUSIAN LOG IN", RunApp.sideMenu(activity));
        WebView webView = (WebView) activity.findViewById(R.id.webview1);
        assertEquals(backend.base() + "/page/home", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void startWithoutServiceOffersToClose() throws Exception {
        // With no service address, start-up cannot reach the service at all.
        System.clearProperty("ws.url");
        MainActivity activity = launch(new Intent());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("WS Failed", shadowOf(dialog).getTitle().toString());
        assertEquals("Sorry, web service is not available.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
