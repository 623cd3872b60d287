/*
 * Factory methods for Volley POST requests to url that pass bodyMap along and read the response as
 * a ScheduleModel array, which goes to successListener, while a failure goes to errorListener.
 * Both methods build a request of the same form but do not send it; the caller must add it to a
 * queue, for example through Connection.add.
 */
package cyrivan.itdivision.binusmobile.calendar;

import cyrivan.itdivision.binusmobile.model.ScheduleModel;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

public class ScheduleRequest {

    public static GsonRequest<ScheduleModel[]> findAllSchedule(Map<String, String> bodyMap,
                                                               String url, Response.Listener<ScheduleModel[]> successListener,
                                                               Response.ErrorListener errorListener) {
        return new GsonRequest<ScheduleModel[]>(Request.Method.POST, url,
                bodyMap, ScheduleModel[].class,
                successListener, errorListener);
    }


    public static GsonRequest<ScheduleModel[]> findAllScheduleSync(Map<String, String> bodyMap,
                                                                   String url, Response.Listener<ScheduleModel[]> successListener,
                                                                   Response.ErrorListener errorListener) {
        return new GsonRequest<ScheduleModel[]>(Request.Method.POST, url,
                bodyMap, ScheduleModel[].class,
                successListener, errorListener);
    }
}
