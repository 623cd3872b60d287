/*
 * Stand-in for the device's WebView on this host, on top of Robolectric's ShadowWebView: a page
 * load succeeds at once (the clients get their page-started and page-finished calls on the main
 * looper, with no network or rendering), and a "javascript:" URL runs in the current page, as in
 * a real WebView: it is not navigated to. As on a device, loadUrl, clearHistory and
 * copyBackForwardList throw on a thread other than the main one. getLoadedUrls lists every URL
 * given, in order, and the stopped loads are counted. Registered in robolectric.properties.
 */
package standin;

import android.os.Looper;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

    private final List<String> loadedUrls = Collections.synchronizedList(new ArrayList<String>());
    public int stoppedLoads;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        checkThread();
        loadedUrls.add(url);
        if (url.startsWith("javascript:")) {
            return;
        }
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected void clearHistory() {
        checkThread();
        super.clearHistory();
    }

    @Implementation
    @Override
    protected WebBackForwardList copyBackForwardList() {
        checkThread();
        return super.copyBackForwardList();
    }

    private static void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
        }
    }

    /** The URLs given to loadUrl, javascript: ones too, in order. */
    public List<String> getLoadedUrls() {
        return loadedUrls;
    }

    /**
     * Only counted: the thread is not checked and no load is stopped, whereas a real WebView
     * throws off the main thread.
     */
    @Implementation
    protected void stopLoading() {
        stoppedLoads++;
    }
}
