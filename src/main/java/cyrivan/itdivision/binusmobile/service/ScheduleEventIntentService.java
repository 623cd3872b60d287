package cyrivan.itdivision.binusmobile.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import cyrivan.itdivision.binusmobile.calendar.Connection;
import cyrivan.itdivision.binusmobile.calendar.GsonRequest;
import cyrivan.itdivision.binusmobile.calendar.ScheduleEvent;
import cyrivan.itdivision.binusmobile.calendar.ScheduleRequest;
import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteInitializeMenu;
import cyrivan.itdivision.binusmobile.model.Menu;
import cyrivan.itdivision.binusmobile.model.ScheduleModel;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;

/**
 * Fetches the user's schedule with Volley and, for "addSchedule", writes its events to the
 * calendar account given in the intent.
 */
public class ScheduleEventIntentService extends IntentService {

    public static final String EVENT_ADDSCHEDULE = "addSchedule";
    public static final String EVENT_NEWSCHEDULE = "newSchedule";

    public ScheduleEventIntentService() {
        super("ScheduleEventIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // eventType must be present; if it is missing, the equals call throws a
        // NullPointerException.
        if(intent.getExtras().get("eventType").equals(EVENT_ADDSCHEDULE)) {
            final SQLiteInitializeMenu generatedDB = new SQLiteInitializeMenu(this);
            generatedDB.open();
            final List<Menu> listMenu = generatedDB.getTrSignInUserMenu();
            generatedDB.close();
            // The calendar account is added before the request is queued, so it exists when the
            // response arrives.
            final ScheduleEvent svc = new ScheduleEvent(getApplicationContext(), intent.getExtras().getString("transactionid"), intent.getExtras().getString("type"));
            svc.addAccount(intent.getExtras().getString("username"));
            //get schedule
            GsonRequest<ScheduleModel[]> scheduleRequest = ScheduleRequest.findAllSchedule(Menu.getUserMenu(listMenu),  new Response.Listener<ScheduleModel[]>() {
                @Override
                public void onResponse(ScheduleModel[] scheduleList) {

                    // Volley delivers the response later, after onHandleIntent has returned and
                    // the service may already be stopped.
                    Log.v("syso","" + scheduleList.length);
                    svc.addEventsToCalendar(scheduleList);

                }
            }, new Response.ErrorListener() {
                // Failed requests are dropped silently and nothing is written to the calendar.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            Connection.add(getApplicationContext(), scheduleRequest);
            Connection.start(getApplicationContext());
        }
        else if(intent.getExtras().get("eventType").equals(EVENT_NEWSCHEDULE)){
            final SQLiteInitializeMenu generatedDB = new SQLiteInitializeMenu(this);
            generatedDB.open();
            final List<Menu> listMenu = generatedDB.getTrSignInUserMenu();
            generatedDB.close();
            final ScheduleEvent svc = new ScheduleEvent(getApplicationContext(), intent.getExtras().getString("transactionid"), intent.getExtras().getString("type"));
            svc.addAccount(intent.getExtras().getString("username"));
            //get schedule
            GsonRequest<ScheduleModel[]> scheduleRequest = ScheduleRequest.findAllSchedule(Menu.getUserMenu(listMenu),  new Response.Listener<ScheduleModel[]>() {
                @Override
                public void onResponse(ScheduleModel[] scheduleList) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            Connection.add(getApplicationContext(), scheduleRequest);
            Connection.start(getApplicationContext());
        }
    }
}
