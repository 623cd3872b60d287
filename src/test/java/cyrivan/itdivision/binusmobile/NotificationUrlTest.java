/*
 * Checks how MainActivity handles a "url" extra, both when the activity starts and when
 * onNewIntent later hands it an intent. Each test then reads the web view's last recorded load
 * from its Robolectric shadow. A url on the backend's host must be loaded, and a url on any other
 * host must leave the home page in place.
 */
package cyrivan.itdivision.binusmobile;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RunApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A notification's url opens at start, or in the running activity, only on a menu's host.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationUrlTest extends WithBackend {

    @Test
    public void urlOnAMenuHostOpensAtStart() throws Exception {
        String url = backend.base() + "/page/news?id=7";
        MainActivity activity = launch(new Intent().putExtra("url", url));
        assertEquals(url, lastUrl(activity));
    }

    @Test
    public void urlOnAnotherHostIsIgnoredAtStart() throws Exception {
        // example.org is not the backend's host, so the first page loaded stays the menu's home
        // page.
        MainActivity activity = launch(new Intent().putExtra("url", "http://example.org/page/news"));
        assertEquals(backend.base() + "/page/home", lastUrl(activity));
    }

    @Test
    public void newIntentOpensOnlyUrlsOnAMenuHost() throws Exception {
        MainActivity activity = launch(new Intent());
        // onNewIntent is called straight on the running activity, and RunApp.settle() follows
        // before each assert as after every other action here.
        activity.onNewIntent(new Intent().putExtra("url", "http://example.org/page/events"));
        RunApp.settle();
        assertEquals(backend.base() + "/page/home", lastUrl(activity));

        String url = backend.base() + "/page/events?id=3";
        activity.onNewIntent(new Intent().putExtra("url", url));
        RunApp.settle();
        assertEquals(url, lastUrl(activity));
    }

    /**
     * Returns the url the WebView shadow recorded for the latest loadUrl, so loads made another
     * way are not seen here.
     */
    private static String lastUrl(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview1)).getLastLoadedUrl();
    }
}
