package cyrivan.itdivision.binusmobile.calendar;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Static holder for one shared Volley request queue; it cannot be instantiated.
 */
public class Connection {

    private static RequestQueue mRequestQueue = null;

    private Connection() {

    }

    /**
     * Created lazily from the application context so the shared queue holds no activity.
     */
    private static RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }

    public static void start(Context context) {
        getRequestQueue(context.getApplicationContext()).start();
    }

    /**
     * A stopped queue takes requests but never sends them, so it is dropped and the next call
     * creates a new one; with no queue there is nothing to stop.
     */
    public static void stop(Context context) {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
    }


    /**
     * Requests are queued in the order given; an empty call adds nothing.
     */
    public static void add(Context context, Request<? extends Object>... requestList) {
        RequestQueue requestQueue = getRequestQueue(context.getApplicationContext());
        for (Request<?> request : requestList) {
            requestQueue.add(request);
        }
    }

}
