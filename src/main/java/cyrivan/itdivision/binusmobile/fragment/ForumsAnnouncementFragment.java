/*
 * Shows stored forum announcements in a list backed by ForumDAO. The list view, adapter and DAO
 * are static so the two static broadcast receivers can reach them. Those receivers reload the list
 * or show search results, and only while the fragment is resumed. A long press starts multi-select
 * deletion. A tap marks the item opened and hands its URL and a title either to MainActivity or
 * back to the calling activity. Each DAO use is wrapped in its own open/close pair.
 */
package cyrivan.itdivision.binusmobile.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cyrivan.itdivision.binusmobile.AnnouncementActivity;
import cyrivan.itdivision.binusmobile.MainActivity;
import cyrivan.itdivision.binusmobile.R;
import cyrivan.itdivision.binusmobile.adapter.AnnouncementItemsAdapter;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.ForumDAO;
import cyrivan.itdivision.binusmobile.model.AnnouncementModel;
import cyrivan.itdivision.binusmobile.module.WsConfig;

public class ForumsAnnouncementFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static ListView forumListView;
    static AnnouncementItemsAdapter adapter;
    static ForumDAO forumDao;
    Context uiThreadCtx;

    public static ForumsAnnouncementFragment newInstance() {
        ForumsAnnouncementFragment forumsFragment = new ForumsAnnouncementFragment();
        return forumsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Kept for finishWithResult, which starts activities, sets the result and finishes through
        // this context.
        uiThreadCtx = getActivity();
        forumDao = new ForumDAO(getActivity());
        forumDao.open();
        // The list is loaded once per view creation, and the DAO is closed right after.
        adapter = new AnnouncementItemsAdapter(forumDao.getAllForumAnnouncement(), getActivity());
        forumDao.close();

        View rootView = inflater.inflate(R.layout.fragment_announcement_forums, container, false);
        forumListView = (ListView) rootView.findViewById(R.id.listViewForumList);
        forumListView.setAdapter(adapter);
        forumListView.setOnItemClickListener(this);
        // In multiple-modal mode a long press starts the contextual action mode, and later taps
        // toggle checks instead of firing onItemClick.
        forumListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        forumListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // inflate contextual menu
                mode.getMenuInflater().inflate(R.menu.selection_menu, menu);

                // Create dynamic item
                menu.add(Menu.NONE, 0, Menu.NONE, "Delete");
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Matched by the title of the item added in onCreateActionMode, not by an id from
                // the inflated menu.
                if (item.getTitle().equals("Delete")) {
                        SparseBooleanArray selected = adapter
                                .getSelectedIds();

                        // Walks the selection from the end so that removing an item does not shift
                        // items not yet handled. For example, with positions 1 and 3 selected, 3
                        // goes first and 1 still points at the same item.
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {
                                AnnouncementModel selectedItem = adapter
                                        .getItem(selected.keyAt(i));
                                // Remove selected items following the
                                // ids
                            	if (selectedItem.getPriority().equals("2")){
                            		// Only delete priority 2 from the database
                                    forumDao.open();
                                    forumDao.deleteForumAnnouncement(selectedItem);
                                    forumDao.close();
                                }
                                else if (selectedItem.getPriority().equals("1")){
                                    // priority 1 is kept in the database
                                }
                                // Removed from the adapter whatever its priority, so a priority 1
                                // item leaves the list but stays in the database and comes back on
                                // the next full reload.
                                adapter.removeItem(selectedItem);
                            }
                        }

                        // Close CAB
                        mode.finish();
                        return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends, whether by mode.finish() or by the user dismissing
                // it, so the adapter's selection never outlives the mode.
                adapter.removeSelection();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode,
                    int position, long id, boolean checked) {
                // Capture total checked items
                final int checkedCount = forumListView
                        .getCheckedItemCount();
                // Set the CAB title according to total checked items
                mode.setTitle(checkedCount + " Selected");
                // The title count comes from the list view's checks, while the adapter keeps its
                // own selection; this toggle keeps the two in step.
                adapter.toggleSelection(position);
            }
        });

        return rootView;
    }

    /**
     * Relies on the static forumDao and adapter set in onCreateView; it is registered only in
     * onResume, after the view has been created.
     */
    static BroadcastReceiver mMessageReceiverForForums = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            forumDao.open();

            // update the notification tab icons
            AnnouncementActivity.showUnopenedNotifications();
            adapter.updateLists(forumDao.getAllForumAnnouncement());

            forumDao.close();
        }
    };

    static BroadcastReceiver mMessageReceiverForForumsSearchResult = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            forumDao.open();
            // Replaces the list contents with the DAO's results for the query carried in the
            // intent extra.
            adapter.updateLists(forumDao.getForumsSearchResult(intent.getStringExtra("forumsSearchQuery")));
            forumDao.close();
        }
    };


    @Override
    public void onResume() {
        super.onResume();

        // Sets the adapter's shared static clock on each resume.
        AnnouncementItemsAdapter.localTime = System.currentTimeMillis();

        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // fragment is in the foreground.
        getActivity().registerReceiver(mMessageReceiverForForums,
                new IntentFilter("cyrivanMobileUpdateForumListIntent"));
        getActivity().registerReceiver(mMessageReceiverForForumsSearchResult,
                new IntentFilter("cyrivanMobileSearchForumsIntent"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mMessageReceiverForForums);
        getActivity().unregisterReceiver(mMessageReceiverForForumsSearchResult);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        forumDao.open();
        // The item is marked opened and then the list is reloaded. The lines below read the
        // position again from this reloaded list.
        forumDao.setForumAnnouncementOpen(adapter.announcementItems.get(position));
        adapter.updateLists(forumDao.getAllForumAnnouncement());
        forumDao.close();
        
        // update the notification tab icons
        AnnouncementActivity.showUnopenedNotifications();

        // Both names come from the static feature map, keyed by the announcement's feature id.
        String menuName = AnnouncementItemsAdapter.featureItems.get(adapter.announcementItems.get(position).getFeatureId()).getMenuName();
        String featureName = AnnouncementItemsAdapter.featureItems.get(adapter.announcementItems.get(position).getFeatureId()).getFeatureName();

        // For example, menu "Course" and feature "Forum" give the title "Course > Forum".
        String title = menuName + " > " + featureName;

        if (WsConfig.showDebugLog) {
        }

        finishWithResult(adapter.announcementItems.get(position).getUrl(), title);
    }


    private void finishWithResult(String url, String title) {
        Bundle conData = new Bundle();
        if (url.contains("http://") || url.contains("https://")) {
            conData.putString("url", url);
        } else {
            conData.putString("url", "http://" + url);
        }
        conData.putString("title", title);

        // The static flag picks the route: open MainActivity with the extras and finish, or return
        // RESULT_OK with the extras to the activity that started this one.
        if (AnnouncementActivity.callMain) {
            Intent intent = new Intent(uiThreadCtx, MainActivity.class);
            intent.putExtras(conData);
            startActivity(intent);
            ((Activity) uiThreadCtx).finish();
        } else {
            Intent intent = new Intent();
            intent.putExtras(conData);
            ((Activity) uiThreadCtx).setResult(Activity.RESULT_OK, intent);
            ((Activity) uiThreadCtx).finish();
        }
    }
}
