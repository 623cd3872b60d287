/*
 * Same as the boot receiver: any broadcast, whatever its action, starts
 * GcmReRegistrationIntentService to attempt the push registration again.
 */
package cyrivan.itdivision.binusmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cyrivan.itdivision.binusmobile.service.GcmReRegistrationIntentService;

public class UpdateReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent triggerTryGCM = new Intent(context, GcmReRegistrationIntentService.class);
		context.startService(triggerTryGCM);
	}
}
