/*
 * Stand-in for the device's WebView on this host, on top of Robolectric's ShadowWebView: a page
 * load succeeds at once (the clients get their page-started and page-finished calls on the main
 * looper, with no network or rendering), and a "javascript:" URL runs in the current page, as in
 * a real WebView: it is recorded, not navigated to. Registered in robolectric.properties.
 */
package standin;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

    private final List<String> scripts = new ArrayList<String>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            scripts.add(url);
            return;
        }
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }

    /**
     * The scripts the app ran in its pages, oldest first.
     */
    public List<String> getScripts() {
        return scripts;
    }
}
