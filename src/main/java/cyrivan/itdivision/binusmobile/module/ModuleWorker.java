/*
 * Runs one BaseModule on an AsyncTask. onPreExecute, on the UI thread, takes a partial wake lock
 * if the module asks for one and reports onStarted. doInBackground, on a worker thread, hands this
 * worker to the module so the module can publish progress. onPostExecute releases the lock, calls
 * module.finish, then reports onCompleted. Each callback step is skipped when callback is null.
 */
package cyrivan.itdivision.binusmobile.module;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

public class ModuleWorker extends AsyncTask<Void, Integer, Void> {

    private Callback callback;
    private BaseModule module;
    private PowerManager.WakeLock wakeLock;
    private PowerManager pm;

    public ModuleWorker(Context context, BaseModule module, Callback callback) {
        this.module = module;
        this.callback = callback;
        this.pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Starts the task through execute. An AsyncTask instance can run once, so a second call throws
     * IllegalStateException.
     */
    public void run() {
        execute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // values[0] is the percentage passed to publishProgress(int).
        if (callback != null)
            callback.onUpdated(module, values[0]);
    }

    @Override
    protected Void doInBackground(Void... params) {
        module.doInBackground(this);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The lock exists only if isShouldWakeLock returned true in onPreExecute, so the module's
        // answer must not change while the task runs.
        if (module.isShouldWakeLock()) {
            wakeLock.release();
        }
        // finish runs before onCompleted. Modules that clear their context in finish have no
        // context when the callback reads them.
        module.finish();
        if (callback != null)
            callback.onCompleted(module);
    }

    public void publishProgress(int percentageComplete) {
        super.publishProgress(percentageComplete);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (module.isShouldWakeLock()) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            wakeLock.acquire();
        }
        if (callback != null)
            callback.onStarted(module);
    }

    public interface Callback {
        void onStarted(BaseModule module);

        void onUpdated(BaseModule module, int percentageComplete);

        void onCompleted(BaseModule module);
    }
}
