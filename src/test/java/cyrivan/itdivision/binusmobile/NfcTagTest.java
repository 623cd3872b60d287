/*
 * Robolectric tests of NFC handling in MainActivity. The setup marks the device as having NFC
 * hardware. Tests reach the page's JavaScript bridge, registered on the WebView as "MyAndroid",
 * through bridge(). They deliver taps from the NfcVTag helper to onNewIntent and read the page's
 * side through the WebView's last loaded URL, which carries calls such as onTagTap. The tag's near
 * and EAS state is shared by the app and the test: the test moves the tag away or back with
 * setNear and reads isEasSet to see what the bridge wrote.
 */
package cyrivan.itdivision.binusmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.webkit.WebView;

import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteDownloadedDB;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import standin.NfcVTag;
import standin.RunApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NFC: a tag's tap reaches the page, the bridge sets and resets its EAS, availability dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class NfcTagTest extends WithBackend {

    private static final String UID = "E0040150A1B2C3D4";
    /**
     * JUnit builds a new test instance for each test method, so every test starts with a fresh
     * tag.
     */
    private final NfcVTag tag = new NfcVTag(new byte[]{(byte) 0xe0, 0x04, 0x01, 0x50, (byte) 0xa1, (byte) 0xb2, (byte) 0xc3, (byte) 0xd4}, true);

    @Before
    public void deviceWithNfc() {
        // Without this feature flag the app would see no NFC hardware.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @Test
    public void tapReachesThePageAndTheBridgeResetsEas() throws Exception {
        MainActivity activity = launch(new Intent());
        // before any tap the page finds no tag
        final MainActivity.JavaScriptInterface bridge = bridge(activity);
        assertFalse(bridge.isConnected());
        assertNull(bridge.getTagId());
        // the NFC service hands the tap to the foreground dispatch's pending intent
        shadowOf(NfcAdapter.getDefaultAdapter(activity)).getIntent().send(activity, 0, tag.tap());
        // Robolectric only records the activity start, so the next line delivers the intent by
        // hand.
        Intent delivered = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), delivered.getComponent().getClassName());
        activity.onNewIntent(delivered);
        RunApp.settle();
        assertTrue(lastLoadedUrl(activity).contains("onTagConnected();"));
        // The page is told of the connection first and then of the tap with the tag's id.
        assertTrue(lastLoadedUrl(activity).endsWith("onTagTap('" + UID + "');"));

        assertTrue(bridge.isConnected());
        assertEquals(UID, bridge.getTagId());
        // With the connected tag's id, clearing the alarm returns true and leaves EAS unset.
        assertTrue(bridge.setAlarmNFC(false, UID, "Tag lost", "Hold the tag"));
        assertFalse(tag.isEasSet());
        // another tag's id is answered false, on the page's own thread
        final boolean[] other = {true};
        Thread page = new Thread() {
            public void run() {
                other[0] = bridge.setAlarmNFC(true, "E004000000000000", "Tag lost", "Hold the tag");
            }
        };
        // Daemon, so a call that never returns cannot keep the JVM alive.
        page.setDaemon(true);
        page.start();
        page.join(10000);
        // Still alive after the 10 s join would mean the call blocked for another tag's id.
        assertFalse(page.isAlive());
        assertFalse(other[0]);
        assertFalse(tag.isEasSet());

        // Taking the tag away must make the app call onTagDisconnected and report no connection.
        tag.setNear(false);
        RunApp.settle();
        assertTrue(lastLoadedUrl(activity).endsWith("onTagDisconnected();"));
        assertFalse(bridge.isConnected());
    }

    @Test
    public void setAlarmWhileTheTagIsAwayShowsTheErrorUntilItIsBack() throws Exception {
        final MainActivity activity = launch(new Intent());
        activity.onNewIntent(tag.tap());
        RunApp.settle();
        tag.setNear(false);
        final boolean[] done = new boolean[1];
        // the page's script calls the bridge on its own thread
        Thread page = new Thread() {
            public void run() {
                done[0] = bridge(activity).setAlarmNFC(true, UID, "Tag lost", "Hold the tag");
            }
        };
        page.start();
        // While the tag is away the call blocks, and settling the main looper lets the dialog with
        // the caller's title appear.
        RunApp.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Tag lost", shadowOf(dialog).getTitle().toString());

        // Bringing the tag back lets the blocked call finish with true, set EAS and dismiss the
        // dialog.
        tag.setNear(true);
        page.join(10000);
        RunApp.settle();
        assertTrue(done[0]);
        assertTrue(tag.isEasSet());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tagWithoutNfcVIsNotCompatible() throws Exception {
        MainActivity activity = launch(new Intent());
        // The shadow's mock tag offers no NfcV technology, so the app only shows a toast.
        activity.onNewIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag()));
        assertEquals("the tag isn't compatible", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void foregroundDispatchFollowsResumeAndPause() throws Exception {
        // setup() runs onResume, which must enable foreground dispatch for this activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        RunApp.settle();
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(controller.get());
        assertSame(controller.get(), shadowOf(nfc).getEnabledActivity());
        controller.pause();
        assertSame(controller.get(), shadowOf(nfc).getDisabledActivity());
        // another activity in front takes the dispatch; back in front, MainActivity takes it again
        nfc.enableForegroundDispatch(Robolectric.buildActivity(Activity.class).get(), null, null, null);
        controller.resume();
        assertSame(controller.get(), shadowOf(nfc).getEnabledActivity());
    }

    @Test
    public void disabledAdapterAsksToOpenTheSettings() throws Exception {
        MainActivity activity = launch(new Intent());
        // The shadow adapter starts disabled, so this check is expected to show "NFC Disabled".
        bridge(activity).checkNFCAvailable();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("NFC Disabled", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunApp.settle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());

        shadowOf(NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
        bridge(activity).checkNFCAvailable();
        // Once the adapter is on, the check shows nothing new, so the latest dialog is still the
        // old one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void signInMenuNeedingNfcShowsOnlyWithAnAdapter() throws Exception {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        MainActivity activity = launch(new Intent());
        bridge(activity).checkNFCAvailable();
        assertEquals("NFC Not Exists", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        // the student may open the sign-in menus 4, 5 and 6; 6 needs NFC
        logIn(activity, "student", "student-pass");
        // Without an adapter, ATTENDANCE, the sign-in menu that needs NFC, is left out.
        assertEquals("GUEST: HOME, NEWS, EVENTS | SIGN IN: SCHEDULE, EXAMS | NATIVE: NOTIFICATION, LOGOUT", RunApp.sideMenu(activity));
        ShadowNfcAdapter.setNfcHardwareExists(true);
        // A new launch rebuilds the menu now that the hardware exists.
        activity = launch(new Intent());
        assertEquals("GUEST: HOME, NEWS, EVENTS | SIGN IN: SCHEDULE, EXAMS, ATTENDANCE | NATIVE: NOTIFICATION, LOGOUT", RunApp.sideMenu(activity));
    }

    @Test
    public void featureOffGivesToastsOnly() throws Exception {
        MainActivity activity = launch(new Intent());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SQLiteDownloadedDB.getFile(activity).getPath(), null, 0);
        // Turning off the "NFC Reader" row in the downloaded config, then relaunching, makes the
        // app read the feature as off.
        db.execSQL("UPDATE MSCONFIG SET status = ? WHERE feature = ?", new Object[]{"0", "NFC Reader"});
        db.close();
        activity = launch(new Intent());

        MainActivity.JavaScriptInterface bridge = bridge(activity);
        bridge.checkNFCAvailable();
        assertFalse(bridge.isConnected());
        assertNull(bridge.getTagId());
        // Three toasts are expected after the three bridge calls above, the last saying the
        // feature is off.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("NFC Feature not enabled", ShadowToast.getTextOfLatestToast());
    }

    private static MainActivity.JavaScriptInterface bridge(MainActivity activity) {
        // Returns the object the activity added to its WebView under the name "MyAndroid".
        return (MainActivity.JavaScriptInterface) shadowOf((WebView) activity.findViewById(R.id.webview1)).getJavascriptInterface("MyAndroid");
    }
}
