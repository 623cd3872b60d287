package cyrivan.itdivision.binusmobile;

import android.content.Intent;
import android.provider.CalendarContract;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import standin.Backend;
import standin.CalendarProvider;
import standin.RunApp;

/**
 * Runs each test against the backend stand-in, which ws.url points at, with the calendar
 * provider's stand-in registered, and starts MainActivity as the launcher does.
 */
public abstract class WithBackend {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("ws.url", backend.url());
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    @After
    public void stopBackend() {
        System.clearProperty("ws.url");
        backend.stop();
    }

    protected MainActivity launch(Intent intent) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RunApp.settle();
        return activity;
    }
}
