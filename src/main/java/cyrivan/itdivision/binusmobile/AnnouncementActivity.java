package cyrivan.itdivision.binusmobile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cyrivan.itdivision.binusmobile.dataaccess.sqlite.ForumDAO;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.NotificationDAO;
import cyrivan.itdivision.binusmobile.fragment.ForumsAnnouncementFragment;
import cyrivan.itdivision.binusmobile.fragment.NotificationsAnnouncementFragment;

/**
 * Announcements screen: a Notifications tab and a Forums tab, each with its unread count, and a
 * search field whose text is sent to the shown list as a broadcast.
 */
public class AnnouncementActivity extends FragmentActivity {

    // True when opened from the notification bar: a chosen item then starts MainActivity instead of
    // returning a result.
    public static boolean callMain;

    // The last created screen, so the fragments can refresh the counts through the static call.
    private static AnnouncementActivity currentActivity;

    private TextView notificationsTab;
    private TextView forumsTab;
    private EditText searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        // Only this exact extra value sets the flag; a missing extra gives false, since equals is
        // called on the literal.
        callMain = "notificationBar".equals(getIntent().getStringExtra("notifSource"));
        // Set before onResume runs, because onResume calls the static count refresh, which reads
        // this field.
        currentActivity = this;

        notificationsTab = (TextView) findViewById(R.id.textViewTabNotifications);
        forumsTab = (TextView) findViewById(R.id.textViewTabForums);
        searchText = (EditText) findViewById(R.id.editTextAnnouncementSearch);

        notificationsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        forumsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });

        // Only the shown fragment has its search receiver registered, so both broadcasts are sent.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sendBroadcast(new Intent("cyrivanMobileSearchNotificationsIntent")
                        .putExtra("notificationsSearchQuery", s.toString()));
                sendBroadcast(new Intent("cyrivanMobileSearchForumsIntent")
                        .putExtra("forumsSearchQuery", s.toString()));
            }
        });

        // The screen always opens on the Notifications tab.
        showTab(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so counts changed elsewhere are shown.
        showUnopenedNotifications();
    }

    /**
     * Highlights the chosen tab and shows its list; a search in progress is cleared.
     */
    private void showTab(boolean isNotifications) {
        // Clearing only non-empty text avoids two needless search broadcasts from the watcher.
        if (searchText.length() > 0) {
            searchText.setText("");
        }
        setTabHighlight(notificationsTab, isNotifications);
        setTabHighlight(forumsTab, !isNotifications);

        Fragment fragment;
        if (isNotifications) {
            fragment = NotificationsAnnouncementFragment.newInstance();
        } else {
            fragment = ForumsAnnouncementFragment.newInstance();
        }
        // Replace drops the previous fragment, so the frame holds one list and one search receiver
        // at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayoutAnnouncementContent, fragment).commit();
    }

    private void setTabHighlight(TextView tab, boolean isChosen) {
        tab.setBackgroundColor(getResources().getColor(isChosen ? R.color.blue : R.color.gray_soft));
        tab.setTextColor(isChosen ? Color.WHITE : getResources().getColor(R.color.gray_text));
    }

    /**
     * Writes the unread counts into the tab titles, for example "Notifications (2)".
     */
    public static void showUnopenedNotifications() {
        // Works on the last created screen, so it may only be called after some onCreate has run.
        // Each DAO is opened and closed for one read.
        NotificationDAO notifDao = new NotificationDAO(currentActivity);
        notifDao.open();
        int notificationCount = notifDao.getNotificationsOpenStatus();
        notifDao.close();

        ForumDAO forumDao = new ForumDAO(currentActivity);
        forumDao.open();
        int forumCount = forumDao.getForumsOpenStatus();
        forumDao.close();

        // Counts go straight into the titles; for example 0 gives "Notifications (0)".
        currentActivity.notificationsTab.setText("Notifications (" + notificationCount + ")");
        currentActivity.forumsTab.setText("Forums (" + forumCount + ")");
    }
}
