/*
 * Checks MainActivity's side drawer and its menu button as a user would meet them. The menu key
 * and the burger button open the drawer, a child entry loads its page and closes the drawer, and
 * back walks the web history before asking to exit. Each test launches a fresh activity and acts
 * through the views or the activity's key and back handlers. It then reads the web view's last
 * loaded url from its shadow.
 */
package cyrivan.itdivision.binusmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.RunApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SideMenuNavigationTest extends WithBackend {

    private MainActivity activity;
    private WebView webView;
    private ImageView btnMenu;

    @Before
    public void start() throws Exception {
        activity = launch(new Intent());
        webView = (WebView) activity.findViewById(R.id.webview1);
        btnMenu = (ImageView) activity.findViewById(R.id.btnMenu);
    }

    @Test
    public void childEntryOpensItsPageAndClosesTheDrawer() throws Exception {
        pressMenuKey();
        assertTrue(activity.mMenuDrawer.isMenuVisible());
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandableListView);
        // Child 1 of group 0 is NEWS in the guest menu; getFlatListPosition turns that packed
        // position into the row index performItemClick expects.
        int news = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        list.performItemClick(null, news, 0);
        RunApp.settle();

        assertEquals(backend.base() + "/page/news", url());
        assertEquals("NEWS", ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString());
        assertFalse(activity.mMenuDrawer.isMenuVisible());
    }

    @Test
    public void menuKeyTogglesTheDrawerAndBackClosesIt() throws Exception {
        pressMenuKey();
        assertTrue(activity.mMenuDrawer.isMenuVisible());
        pressMenuKey();
        assertFalse(activity.mMenuDrawer.isMenuVisible());
        pressMenuKey();
        // Back pressed with the drawer open only closes it: the page stays home and the activity
        // is not asked to exit.
        activity.onBackPressed();
        RunApp.settle();
        assertFalse(activity.mMenuDrawer.isMenuVisible());
        assertEquals(backend.base() + "/page/home", url());
    }

    @Test
    public void backArrowFollowsHistoryThenBackAsksToExit() throws Exception {
        // The button shows the burger on a menu page and the left arrow once a deeper page is
        // loaded.
        assertEquals(R.drawable.burger, shadowOf(btnMenu.getDrawable()).getCreatedFromResId());
        webView.loadUrl(backend.base() + "/page/home/detail");
        RunApp.settle();
        assertEquals(R.drawable.icon_arrow_left, shadowOf(btnMenu.getDrawable()).getCreatedFromResId());

        // On a deeper page, clicking the arrow goes back to the menu page and brings the burger
        // back.
        btnMenu.performClick();
        RunApp.settle();
        assertEquals(backend.base() + "/page/home", url());
        assertEquals(R.drawable.burger, shadowOf(btnMenu.getDrawable()).getCreatedFromResId());

        webView.loadUrl(backend.base() + "/page/home/detail");
        RunApp.settle();
        activity.onBackPressed();
        RunApp.settle();
        assertEquals(backend.base() + "/page/home", url());

        // On the menu page with no history left, back opens the exit dialog, and its positive
        // button finishes the activity.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Close Application", shadowOf(dialog).getTitle().toString());
        assertEquals("Do you want to exit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RunApp.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void burgerOpensTheDrawer() throws Exception {
        btnMenu.performClick();
        RunApp.settle();
        assertTrue(activity.mMenuDrawer.isMenuVisible());
    }

    private void pressMenuKey() throws InterruptedException {
        // Calls onKeyDown directly with a menu key-down event; each call toggles the drawer.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        RunApp.settle();
    }

    private String url() {
        return shadowOf(webView).getLastLoadedUrl();
    }
}
