/*
 * Robolectric tests of the announcement screen, run against the test backend. The setup signs in
 * through MainActivity and writes notification and forum rows straight into storage through the
 * DAOs. Each test opens AnnouncementActivity through open() and checks one behaviour: tab counts,
 * row contents, where a tapped item's address ends up, search and broadcast refresh, and
 * multi-choice delete. The main and news fields are set once per test in the setup. news is the
 * address every test expects a tapped item to load in MainActivity's WebView.
 */
package cyrivan.itdivision.binusmobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cyrivan.itdivision.binusmobile.dataaccess.sqlite.ForumDAO;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.NotificationDAO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest extends WithBackend {

    private MainActivity main;
    private String news;

    // Signed in, with the rows that push messages leave: two notifications whose time has come
    // (one unread), one due in an hour, and an unread forum post
    @Before
    public void signInWithAnnouncements() throws Exception {
        // launch comes from WithBackend and returns the started MainActivity, which the DAOs also
        // use as their Context.
        main = launch(new Intent());
        logIn(main, "student", "student-pass");
        // Address of the "Lab closed" row, the newest due notification, so it sits at list
        // position 0 in the item-click tests.
        news = backend.base() + "/page/news?id=7";
        long now = System.currentTimeMillis();
        NotificationDAO notifications = new NotificationDAO(main);
        notifications.open();
        // Times are epoch milliseconds passed as strings: two hours ago here, five minutes ago
        // next, one hour ahead for "Later". The tests expect the future row to be left out of the
        // list (2 rows, not 3). Of the due rows, only the one whose last argument is "0" is
        // counted in the tab title.
        notifications.insertMsAnnouncementNotification("" + (now - 2 * 3600000), "10", "Exam week", backend.base() + "/page/home?id=3", "Dean", "1", "1");
        notifications.insertMsAnnouncementNotification("" + (now - 5 * 60000), "11", "Lab closed", news, "Admin", "1", "0");
        notifications.insertMsAnnouncementNotification("" + (now + 3600000), "10", "Later", backend.base() + "/page/home?id=9", "Dean", "1", "0");
        notifications.close();
        ForumDAO forums = new ForumDAO(main);
        forums.open();
        forums.insertMsAnnouncementForum("" + (now - 60000), "40", "New reply", backend.base() + "/page/schedule?id=2", "Budi", "2", "0");
        forums.close();
    }

    @Test
    public void notificationEntryShowsCountsAndItemOpensInMain() throws Exception {
        clickEntry(main, "NOTIFICATION");
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        AnnouncementActivity screen = open(started);

        assertEquals("Notifications (1)", text(screen, R.id.textViewTabNotifications));
        assertEquals("Forums (1)", text(screen, R.id.textViewTabForums));
        ListView list = (ListView) screen.findViewById(R.id.listViewNotificationList);
        // Two rows, because the row due in an hour is not shown yet.
        assertEquals(2, list.getCount());
        // Position 0 is the five-minute-old row, so the list is expected newest first.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lab closed", text(row, R.id.textViewAnnouncementMessage));
        assertEquals("Admin", text(row, R.id.textViewAnnouncementSender));
        assertEquals("NEWS > Campus News", text(row, R.id.textViewAnnouncementFeature));
        // now - 5 * 60000 ms is rendered as "5 minutes ago".
        assertEquals("5 minutes ago", text(row, R.id.textViewAnnouncementTime));

        // Tapping the unread row marks it read, so the tab count falls from 1 to 0, and the screen
        // finishes with a result instead of opening the page itself.
        list.performItemClick(row, 0, 0);
        assertEquals("Notifications (0)", text(screen, R.id.textViewTabNotifications));
        assertTrue(screen.isFinishing());
        // Robolectric does not route a finished activity's result back on its own. It is handed to
        // main by hand, and the looper is idled so main can act on it and load the URL.
        shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(news, shadowOf((WebView) main.findViewById(R.id.webview1)).getLastLoadedUrl());
    }

    @Test
    public void itemOpenedFromNotificationBarStartsMain() throws Exception {
        // With notifSource set to "notificationBar", a tapped item is expected to start
        // MainActivity with a "url" extra rather than return a result.
        AnnouncementActivity screen = open(new Intent(main, AnnouncementActivity.class).putExtra("notifSource", "notificationBar"));
        ListView list = (ListView) screen.findViewById(R.id.listViewNotificationList);
        list.performItemClick(null, 0, 0);

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(news, intent.getStringExtra("url"));
        assertTrue(screen.isFinishing());
        // The started intent is only recorded by Robolectric, so it is delivered to the existing
        // MainActivity by calling onNewIntent directly.
        main.onNewIntent(intent);
        assertEquals(news, shadowOf((WebView) main.findViewById(R.id.webview1)).getLastLoadedUrl());
    }

    @Test
    public void searchAndRefreshReloadTheShownList() throws Exception {
        AnnouncementActivity screen = open(new Intent(main, AnnouncementActivity.class));
        ((EditText) screen.findViewById(R.id.editTextAnnouncementSearch)).setText("lab");
        // Idling runs the search that the text change triggers; "lab" is expected to match only
        // "Lab closed", so matching ignores case.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) screen.findViewById(R.id.listViewNotificationList)).getCount());

        screen.findViewById(R.id.textViewTabForums).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView forums = (ListView) screen.findViewById(R.id.listViewForumList);
        assertEquals(1, forums.getCount());
        ForumDAO dao = new ForumDAO(screen);
        dao.open();
        // A row written behind the screen's back leaves the forum list unchanged until the
        // broadcast below.
        dao.insertMsAnnouncementForum("" + System.currentTimeMillis(), "50", "Room changed", news, "Budi", "2", "0");
        dao.close();
        // The screen is expected to reload both the forum list and its tab count on this broadcast
        // action; the new row is unread, so the count goes to 2.
        screen.sendBroadcast(new Intent("cyrivanMobileUpdateForumListIntent"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, forums.getCount());
        assertEquals("Forums (2)", text(screen, R.id.textViewTabForums));
    }

    @Test
    public void deleteRemovesSelectedRowsOfEachTabFromStorage() throws Exception {
        AnnouncementActivity screen = open(new Intent(main, AnnouncementActivity.class));
        ListView notifications = (ListView) screen.findViewById(R.id.listViewNotificationList);
        // Position 1 is the older "Exam week" row, so "Lab closed" must be what survives in
        // storage.
        delete(notifications, 1);
        assertEquals(1, notifications.getCount());

        screen.findViewById(R.id.textViewTabForums).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removes the only forum row, leaving the forum table empty.
        delete((ListView) screen.findViewById(R.id.listViewForumList), 0);

        NotificationDAO notificationDao = new NotificationDAO(screen);
        notificationDao.open();
        assertEquals("Lab closed", notificationDao.getAllNotificationAnnouncement().get(0).getMessage());
        assertEquals(1, notificationDao.getAllNotificationAnnouncement().size());
        notificationDao.close();
        ForumDAO forumDao = new ForumDAO(screen);
        forumDao.open();
        assertEquals(0, forumDao.getAllForumAnnouncement().size());
        forumDao.close();
    }

    private AnnouncementActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume; idling then lets any work
        // posted during startup, such as filling the lists, finish before the test looks.
        AnnouncementActivity screen = Robolectric.buildActivity(AnnouncementActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    // A long press selects the row and starts the selection bar, whose Delete is then tapped
    private static void delete(ListView list, int position) {
        list.setItemChecked(position, true);
        // ListView keeps the running action mode in its private field mChoiceActionMode, so it is
        // read by reflection to reach the selection bar's menu.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        // Runs the menu item whose id is 0, which these tests rely on being Delete.
        mode.getMenu().performIdentifierAction(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Rows built through the adapter are not attached to the activity, so their text views are
     * looked up on the row itself.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
