/*
 * Fetches the signed-in user's schedules for each calendar feature and, for the "addSchedule"
 * event, writes them to the device calendar under an account named by the intent. Both events read
 * the user's menus and matching calendar features from the two local databases and build a
 * ScheduleEvent from the intent's transactionid, type and username extras. They then queue one
 * Volley request per feature on Connection and start it. Only the "addSchedule" listener uses the
 * response; for "newSchedule" both listeners are empty, so responses are dropped.
 */
package cyrivan.itdivision.binusmobile.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import cyrivan.itdivision.binusmobile.calendar.Connection;
import cyrivan.itdivision.binusmobile.calendar.GsonRequest;
import cyrivan.itdivision.binusmobile.calendar.ScheduleEvent;
import cyrivan.itdivision.binusmobile.calendar.ScheduleRequest;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteDownloadedDB;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteInitializeMenu;
import cyrivan.itdivision.binusmobile.model.FeatureModel;
import cyrivan.itdivision.binusmobile.model.Menu;
import cyrivan.itdivision.binusmobile.model.ScheduleModel;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

public class ScheduleEventIntentService extends IntentService {

    public static final String EVENT_ADDSCHEDULE = "addSchedule";
    public static final String EVENT_NEWSCHEDULE = "newSchedule";

    public ScheduleEventIntentService() {
        super("ScheduleEventIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getExtras() and the "eventType" extra must be present; any value other than the two
        // constants does nothing.
        if(intent.getExtras().get("eventType").equals(EVENT_ADDSCHEDULE)) {
            final SQLiteInitializeMenu generatedDB = new SQLiteInitializeMenu(this);
            generatedDB.open();
            final List<Menu> listMenu = generatedDB.getTrSignInUserMenu();
            List<FeatureModel> listFeature = getCalendarFeatures(generatedDB, listMenu);
            generatedDB.close();
            final ScheduleEvent svc = new ScheduleEvent(getApplicationContext(), intent.getExtras().getString("transactionid"), intent.getExtras().getString("type"));
            // The account is added before any request is queued, so it already exists when
            // addEventsToCalendar runs.
            svc.addAccount(intent.getExtras().getString("username"));
            //get schedule
            for (final FeatureModel feature : listFeature) {
                // One request per feature, with parameters built from the feature's transaction id
                // and audited time, sent to that feature's own calendar URL.
                GsonRequest<ScheduleModel[]> scheduleRequest = ScheduleRequest.findAllSchedule(FeatureModel.getParamTrIdAndAuditedTime(feature), feature.getCalendarURL(), new Response.Listener<ScheduleModel[]>() {
                    @Override
                    public void onResponse(ScheduleModel[] scheduleList) {

                        Log.v("syso","" + scheduleList.length);
                        // Events are tagged with the menu and feature ids of the feature whose
                        // request this is.
                        svc.addEventsToCalendar(scheduleList, feature.getMenuId(), feature.getFeatureId());

                    }
                }, new Response.ErrorListener() {
                    // Errors are dropped, so a failed feature simply adds no events.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                Connection.add(getApplicationContext(), scheduleRequest);
            }
            // Started once, after every feature's request has been queued.
            Connection.start(getApplicationContext());
        }
        else if(intent.getExtras().get("eventType").equals(EVENT_NEWSCHEDULE)){
            final SQLiteInitializeMenu generatedDB = new SQLiteInitializeMenu(this);
            generatedDB.open();
            final List<Menu> listMenu = generatedDB.getTrSignInUserMenu();
            List<FeatureModel> listFeature = getCalendarFeatures(generatedDB, listMenu);
            generatedDB.close();
            final ScheduleEvent svc = new ScheduleEvent(getApplicationContext(), intent.getExtras().getString("transactionid"), intent.getExtras().getString("type"));
            svc.addAccount(intent.getExtras().getString("username"));
            //get schedule
            for (final FeatureModel feature : listFeature) {
                // Same request as in "addSchedule", but its response is not used.
                GsonRequest<ScheduleModel[]> scheduleRequest = ScheduleRequest.findAllSchedule(FeatureModel.getParamTrIdAndAuditedTime(feature), feature.getCalendarURL(), new Response.Listener<ScheduleModel[]>() {
                    @Override
                    public void onResponse(ScheduleModel[] scheduleList) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
                Connection.add(getApplicationContext(), scheduleRequest);
            }
            Connection.start(getApplicationContext());
        }
    }

    /**
     * The calendar features of the signed-in user's menus, each with its URL, menu id and last
     * update time, as SyncAdapter takes them.
     */
    private List<FeatureModel> getCalendarFeatures(SQLiteInitializeMenu generatedDB, List<Menu> listMenu) {
        // The caller owns generatedDB and closes it after this returns; this method opens and
        // closes the downloaded database itself.
        SQLiteDownloadedDB downloadedDB = new SQLiteDownloadedDB(this);
        downloadedDB.open();
        List<FeatureModel> listFeature = generatedDB.getFeatureWithCalendarUpdateTime(downloadedDB.getCalendarFeaturesByMenuId(listMenu));
        downloadedDB.close();
        return listFeature;
    }
}
