package cyrivan.itdivision.binusmobile.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cyrivan.itdivision.binusmobile.MainActivity;

/**
 * WebChromeClient that reports page progress and opens a file chooser for upload fields.
 * The chosen file comes back through the activity's onActivityResult.
 */
public class BasicWebChromeClient extends WebChromeClient {

	public interface Callback {
		void onProgressChanged(int progress);

		void onValueCallbackReceived(ValueCallback<Uri> uploadMsg);

		void onValueCallbacksReceived(ValueCallback<Uri[]> filePathCallback);
	}

	private Activity activity;
	private Callback callback;
	private boolean showProgress;

	public BasicWebChromeClient(Activity activity, Callback callback, boolean showProgress) {
		this.activity = activity;
		this.callback = callback;
		this.showProgress = showProgress;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// With showProgress false, progress is never reported.
		if (showProgress)
			callback.onProgressChanged(newProgress);
	}

	// Called by the WebView of Android 4.1 to 4.4 (hidden API, so no @Override)
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		// The callback is handed over before the chooser opens, so onActivityResult can answer it.
		callback.onValueCallbackReceived(uploadMsg);
		startFileChooser();
	}

	// Android 5.0 and later
	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		callback.onValueCallbacksReceived(filePathCallback);
		startFileChooser();
		// True means the app will answer filePathCallback. It has to be called, even with null,
		// before the page can open another chooser.
		return true;
	}

	private void startFileChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// Any file type is offered. The accept type and chooser params do not narrow it.
		intent.setType("*/*");
		// MainActivity.onActivityResult tells the chosen file apart by this request code.
		activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), MainActivity.FILECHOOSER_REQUEST_CODE);
	}
}
