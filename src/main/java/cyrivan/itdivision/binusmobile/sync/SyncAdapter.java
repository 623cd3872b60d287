/*
 * Runs a sync that pulls schedule data for calendar features and writes it into the device
 * calendar of the syncing account. onPerformSync reads the signed-in user's menus from one SQLite
 * store, asks a second store which of them have calendar features, and gets those features with
 * their last calendar update time, closing both stores before any network call. For each feature
 * it queues a Volley request through Connection, blocks the sync thread on a RequestFuture, then
 * hands any returned schedules to ScheduleEvent with the feature's menu and feature ids. Failures
 * are counted in SyncResult and the loop moves on to the next feature.
 */
package cyrivan.itdivision.binusmobile.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import cyrivan.itdivision.binusmobile.calendar.Connection;
import cyrivan.itdivision.binusmobile.calendar.GsonRequest;
import cyrivan.itdivision.binusmobile.calendar.ScheduleEvent;
import cyrivan.itdivision.binusmobile.calendar.ScheduleRequest;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteDownloadedDB;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteInitializeMenu;
import cyrivan.itdivision.binusmobile.model.FeatureModel;
import cyrivan.itdivision.binusmobile.model.Menu;
import cyrivan.itdivision.binusmobile.model.ScheduleModel;

import com.android.volley.toolbox.RequestFuture;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

	public static final int PERMISSION_CALENDAR = 16;

	public SyncAdapter(Context context, boolean autoInitialize) {
		// Delegates with allowParallelSyncs set to false.
		this(context, autoInitialize, false);
	}

	public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
		super(context, autoInitialize, allowParallelSyncs);
	}
	
	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		SQLiteInitializeMenu userDB = new SQLiteInitializeMenu(getContext());
		SQLiteDownloadedDB downloadedDB = new SQLiteDownloadedDB(getContext());
		
		userDB.open();
		downloadedDB.open();
		
		List<Menu> listMenu = userDB.getTrSignInUserMenu();
		// The menu list goes to the downloaded store to pick calendar features, and the result
		// goes back to the user store to attach update times.
		List<FeatureModel> listFeature = userDB.getFeatureWithCalendarUpdateTime(downloadedDB.getCalendarFeaturesByMenuId(listMenu));
		
		// Both stores are closed before the loop, so no database handle stays open while requests
		// wait.
		downloadedDB.close();
		userDB.close();
		
		// A null or empty feature list ends the sync with nothing recorded.
		if (listFeature != null && listFeature.size() != 0) {
			for (FeatureModel feature : listFeature) {
				// The future serves as both the success and error listener, so the result or
				// failure comes back through get on this thread.
				RequestFuture<ScheduleModel[]> future = RequestFuture.newFuture();
			    GsonRequest<ScheduleModel[]> scheduleRequest = ScheduleRequest.findAllScheduleSync(FeatureModel.getParamTrIdAndAuditedTime(feature), feature.getCalendarURL(), future, future);
				Connection.add(getContext(), scheduleRequest);
				
				try {
			        // Waits up to 120 seconds per feature, so three slow features can hold the
			        // sync for six minutes.
			        ScheduleModel[] scheduleList = future.get(120, TimeUnit.SECONDS);
			        if (scheduleList != null) {
			        	ScheduleEvent svc = new ScheduleEvent(getContext(), account.name, account.type);
			        	svc.addEventsToCalendar(scheduleList, feature.getMenuId(), feature.getFeatureId());
			        }
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Each failed feature adds one I/O exception to the stats; the remaining
					// features are still tried.
					syncResult.stats.numIoExceptions++;
					// Restores the interrupt flag that get cleared when it threw.
					Thread.currentThread().interrupt();
				} catch (ExecutionException e) {
					e.printStackTrace();
					syncResult.stats.numIoExceptions++;
				} catch (TimeoutException e) {
					e.printStackTrace();
					syncResult.stats.numIoExceptions++;
				}
			}
		}
	}
}
