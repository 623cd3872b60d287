package cyrivan.itdivision.binusmobile.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service the system binds to run a sync: it hands out the sync adapter's binder.
 */
public class SyncService extends Service {

	private SyncAdapter syncAdapter;

	@Override
	public void onCreate() {
		// The application context keeps the adapter from holding this service. true asks for
		// automatic initialization.
		syncAdapter = new SyncAdapter(getApplicationContext(), true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Built in onCreate, so it exists by the time the system binds.
		return syncAdapter.getSyncAdapterBinder();
	}
}
