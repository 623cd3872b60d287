/*
 * Loads a queue of URLs one after another in one WebView while keeping it invisible, then shows it
 * and notifies the callback once. Each onPageFinished polls the next URL; when the queue is empty
 * and a callback is set, isFinished becomes true and later page events leave visibility alone.
 */
package cyrivan.itdivision.binusmobile.web;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.ArrayBlockingQueue;

public class QueueWebViewClient extends WebViewClient {
	private ArrayBlockingQueue<String> urlQueue;
	private Callback callback;
	private boolean isFinished;

	public interface Callback {
		void onLoadComplete();
	}

	public QueueWebViewClient(ArrayBlockingQueue<String> que, Callback callback) {
		this.urlQueue = que;
		this.callback = callback;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every link loads inside this WebView.
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (!isFinished) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (!isFinished) {
			String nextUrl = urlQueue.poll();
			if (nextUrl != null) {
				view.loadUrl(nextUrl);
			} else if (callback != null) {
				view.setVisibility(View.VISIBLE);
				isFinished = true;
				callback.onLoadComplete();
			}
		}
	}
}
