/*
 * Volley listener that receives a parsed array of ScheduleModel objects and keeps the SyncAdapter
 * given at construction in a final field.
 */
package cyrivan.itdivision.binusmobile.sync;

import cyrivan.itdivision.binusmobile.model.ScheduleModel;

import com.android.volley.Response;

class ScheduleResponseListener implements Response.Listener<ScheduleModel[]> {
	final SyncAdapter syncAdapter;
	ScheduleResponseListener(SyncAdapter syncAdapter) {
		this.syncAdapter	= syncAdapter;
	}
	@Override
	public void onResponse(ScheduleModel[] scheduleList) {
		
	}
}
