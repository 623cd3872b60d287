/*
 * Starts GcmReRegistrationIntentService for any broadcast it gets, without checking the intent's
 * action, so the push registration is attempted again.
 */
package cyrivan.itdivision.binusmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cyrivan.itdivision.binusmobile.service.GcmReRegistrationIntentService;

public class BootUpReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent triggerTryGCM = new Intent(context, GcmReRegistrationIntentService.class);
		context.startService(triggerTryGCM);
	}
}
