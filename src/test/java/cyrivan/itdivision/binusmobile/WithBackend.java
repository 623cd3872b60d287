package cyrivan.itdivision.binusmobile;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import standin.Backend;
import standin.RunApp;

/**
 * Runs each test against the backend stand-in, which ws.url points at, and starts MainActivity as
 * the launcher does.
 */
public abstract class WithBackend {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("ws.url", backend.url());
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
