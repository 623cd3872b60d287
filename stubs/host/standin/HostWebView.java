/*
 * Stand-in for the device's WebView on this host, on top of Robolectric's ShadowWebView: a page
 * load succeeds at once (the clients get their page-started and page-finished calls on the main
 * looper, with no network or rendering), and a "javascript:" URL runs in the current page, as in
 * a real WebView: it is not navigated to. Registered in robolectric.properties.
 */
package standin;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            return;
        }
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }
}
