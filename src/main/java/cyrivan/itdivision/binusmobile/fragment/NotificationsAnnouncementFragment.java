/*
 * Shows stored announcement notifications in a list, lets the user open one or delete several, and
 * hands the chosen item's link back to the host screen. onCreateView loads every announcement
 * through the data-access object into the adapter. Both objects are kept in static fields, so the
 * two static broadcast receivers can reload the full list or a search result into the same
 * adapter. The receivers are registered in onResume and unregistered in onPause. Every database
 * access opens the data-access object, runs its query and closes it again. Opening an item marks
 * it read, refreshes the list and the unread count, then starts the main screen or returns a
 * result.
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
import android.view.MenuInflater;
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
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.NotificationDAO;
import cyrivan.itdivision.binusmobile.model.AnnouncementModel;
import cyrivan.itdivision.binusmobile.module.WsConfig;

public class NotificationsAnnouncementFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * These are static and shared with the receivers below; they are assigned in onCreateView, and
	 * the receivers rely on that having run before they fire.
	 */
	static NotificationDAO notifDao;
	static AnnouncementItemsAdapter adapter;
	public static ListView notificationListView;
	Context uiThreadCtx;
	
	public static NotificationsAnnouncementFragment newInstance(){
		NotificationsAnnouncementFragment notificationFragment = new NotificationsAnnouncementFragment();
		return notificationFragment;
	}	
	/**
	 * On the list-update broadcast, refreshes the activity's unread-notification display and
	 * replaces the adapter contents with every stored announcement.
	 */
	static BroadcastReceiver mMessageReceiverForNotifications = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        notifDao.open();
	        AnnouncementActivity.showUnopenedNotifications();
			adapter.updateLists(notifDao.getAllNotificationAnnouncement());	
	        notifDao.close();
	    }
	};
	/**
	 * On a search broadcast, reads the query from the "notificationsSearchQuery" extra and shows
	 * only the matching announcements.
	 */
	static BroadcastReceiver mMessageReceiverForNotificationsSearchResult = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        notifDao.open();        
			adapter.updateLists(notifDao.getNotificationsSearchResult(intent.getStringExtra("notificationsSearchQuery")));	
	        notifDao.close();
	    }
	};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {    
    	// Keeps the activity as the context that finishWithResult later uses to start or finish
    	// it.
    	this.uiThreadCtx = getActivity();
		notifDao = new NotificationDAO(getActivity());
		notifDao.open();
        adapter = new AnnouncementItemsAdapter(notifDao.getAllNotificationAnnouncement(),getActivity());
        notifDao.close();
        View rootView = inflater.inflate(R.layout.fragment_announcement_notifications, container, false);
		//Set up the ListView
		notificationListView=(ListView) rootView.findViewById(R.id.listViewNotificationList);  
		notificationListView.setAdapter(adapter);
		notificationListView.setOnItemClickListener(this);	
		
		// Multiple-modal choice opens a contextual action bar on long press; the listener keeps
		// the adapter's own selection in step with the list's checked items.
		notificationListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		notificationListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {		
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				//Inflate the menu for the CAB
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.selection_menu, menu);
				// The added item is matched by its title in onActionItemClicked, not by its id of
				// 0, so the text "Delete" must stay the same in both places.
				menu.add(Menu.NONE,0,Menu.NONE,"Delete");				
				return true;
				
			}	
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {				
				// Returning false tells the framework the menu was not changed.
				return false;
			}		
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				boolean isDeleted = false;
				if(item.getTitle().equals("Delete")){
					SparseBooleanArray selected = adapter.getSelectedIds();
					// Walks the selected positions from highest to lowest, so removing an item
					// does not shift the positions still waiting. For example, with positions 1
					// and 4 selected, 4 is removed first and 1 still points at the right item.
					for(int i = selected.size() -1; i >= 0; i--){
						if(selected.valueAt(i)){
							AnnouncementModel selectedItem = adapter.getItem(selected.keyAt(i));
							// Only items with priority "1" are deleted from the database. Priority
							// "2" and any other value are removed from the on-screen list only.
							if(!selectedItem.getPriority().equals("2")){
								if(selectedItem.getPriority().equals("1")){
									notifDao.open();			
									notifDao.deleteNotificationAnnouncement(selectedItem);
									notifDao.close();
								}	
							}
							adapter.removeItem(selectedItem);	
						}
					}
					// Finishing the mode triggers onDestroyActionMode, which clears the adapter's
					// selection.
					mode.finish();
					isDeleted = true;
				}
				return isDeleted;
			}			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				adapter.removeSelection();	
			}			
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
					boolean checked) {
				// The title uses the list's own count, such as "3 Selected". Toggling the position
				// mirrors the change into the adapter, whose getSelectedIds drives deletion.
				int checkedCount = notificationListView.getCheckedItemCount();
				mode.setTitle(checkedCount + " Selected");
				adapter.toggleSelection(position);				
			}
		});
		return rootView;
    }  
	@Override
	public void onResume(){
		super.onResume();	
		// Stamps the current time into the adapter's shared localTime each time the fragment comes
		// back on screen.
		AnnouncementItemsAdapter.localTime = System.currentTimeMillis();
		// Registered here and removed in onPause, so the receivers update the list only while the
		// fragment is resumed.
		getActivity().registerReceiver(mMessageReceiverForNotifications,
				new IntentFilter("cyrivanMobileUpdateNotificationListIntent"));	
		getActivity().registerReceiver(mMessageReceiverForNotificationsSearchResult,
				new IntentFilter("cyrivanMobileSearchNotificationsIntent"));	
	}
	@Override
	public void onPause(){
		super.onPause();
		getActivity().unregisterReceiver(mMessageReceiverForNotifications);	
		getActivity().unregisterReceiver(mMessageReceiverForNotificationsSearchResult);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Marks the tapped announcement as opened, reloads the list so its new state shows, and
		// refreshes the unread count on the activity.
		notifDao.open();
		notifDao.setNotificationAnnouncementOpen(adapter.announcementItems.get(position));
		adapter.updateLists(notifDao.getAllNotificationAnnouncement());	
        notifDao.close();
        AnnouncementActivity.showUnopenedNotifications();
        String featureId = adapter.announcementItems.get(position).getFeatureId();
        // Looks up the menu and feature names for the item's featureId in the adapter's shared
        // feature map, to build a title of the form "Menu > Feature".
        String menuName = AnnouncementItemsAdapter.featureItems.get(featureId).getMenuName();
        String featureName = AnnouncementItemsAdapter.featureItems.get(featureId).getFeatureName();
        String title = menuName + " > " + featureName;
        if(WsConfig.showDebugLog){
		}
        finishWithResult(adapter.announcementItems.get(position).getUrl(),title);	
	}
	private void finishWithResult(String url,String title){
		Bundle conData = new Bundle();
		if(!url.contains("http://") && !url.contains("https://")){
			url = "http://" + url;
		}
		conData.putString("url", url);
		conData.putString("title", title);
		
        // When callMain is set, starts the main screen with url and title as extras; otherwise
        // returns them as an OK result to the caller. Either way the host activity then finishes.
        if(AnnouncementActivity.callMain){
        	Intent intent = new Intent(uiThreadCtx, MainActivity.class);
            intent.putExtras(conData);
            startActivity(intent);
        	((Activity) uiThreadCtx).finish();
        }
        else{
        	Intent intent = new Intent();
	        intent.putExtras(conData);
	        ((Activity) uiThreadCtx).setResult(Activity.RESULT_OK, intent);
	        ((Activity) uiThreadCtx).finish();
        }
    }
}
