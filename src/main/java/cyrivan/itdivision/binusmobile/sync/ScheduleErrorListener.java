/*
 * Volley error listener for schedule requests that keeps the SyncAdapter it is built with in a
 * final field.
 */
package cyrivan.itdivision.binusmobile.sync;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ScheduleErrorListener implements Response.ErrorListener {
	final SyncAdapter syncAdapter;
	ScheduleErrorListener(SyncAdapter syncAdapter) {
		this.syncAdapter = syncAdapter;
	}
	@Override
	public void onErrorResponse(VolleyError error) {

	}
}
