/*
 * WebView client that routes navigation, keeps its own back history and saves pages for offline
 * use. While online with offline mode on, onPageFinished injects script that posts the page's
 * doctype and outer HTML to setWebSource through the interface registered in the constructor;
 * setWebSource compresses it with LZString, writes it under the webcache directory and maps every
 * URL of the redirect chain gathered by onPageStarted to that file in SQLite. While offline,
 * onPageStarted stops the load and shows the saved file or the bundled error page. historyStack
 * stands in for WebView history and is reset whenever a menu's main page finishes.
 */
package cyrivan.itdivision.binusmobile.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cyrivan.itdivision.binusmobile.dataaccess.sqlite.SQLiteInitializeMenu;
import cyrivan.itdivision.binusmobile.model.Config;
import cyrivan.itdivision.binusmobile.model.Menu;
import cyrivan.itdivision.binusmobile.module.WsConfig;
import cyrivan.itdivision.binusmobile.util.AppUtil;
import cyrivan.itdivision.binusmobile.util.LZString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class BasicWebViewClient extends WebViewClient {
	/**
	 * Links ending in one of these go to the callback as downloads; endsWith is case-sensitive, so
	 * a link ending in ".PDF" is not matched.
	 */
	private static final String[] extension = { ".doc", ".docx", ".zip", ".7z", ".xls", ".xlsx", ".ppt", ".pptx", ".pps", ".vsd", ".rar", ".txt", ".pdf", ".swf", ".rtf" };
	
	private Context mContext;
	private Config config;
	private List<String> blockedAds;
	private Callback callback;
	private ArrayList<String>redirectsList;
	private List<Menu> listMenu;
	private WebView webView;
	private Stack<String> historyStack;
	/**
	 * Connectivity as seen by start or by the last change caught in onPageStarted; it picks the
	 * cache mode and whether pages are saved or served from files.
	 */
	private boolean isOnline;
	/**
	 * URL now being shown from a saved file or the error page, so onPageStarted does not replace
	 * that URL a second time.
	 */
	private String currentOfflineLoading = "";
	/**
	 * URLs whose snapshot script has been injected; setWebSource accepts only a URL it can remove
	 * from here, so each injection gives at most one save, and the set is synchronized because
	 * JavaScript interface calls arrive off the UI thread.
	 */
	private final Set<String> pendingSourceUrls = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Static, so the path is built from the first WebView's context and shared by every instance.
	 */
	private static String LOCATION_OFFLINE = null;
	
	public BasicWebViewClient(Context context, Callback callback , List<Menu> menus, Config config, List<String> blockedAds, WebView webView) {
		this.mContext = context;
		this.config 	= config;
		this.blockedAds = blockedAds;
		this.callback 	= callback;
		redirectsList 	=new ArrayList<String>();
		listMenu = menus;
		this.webView = webView;
		// Page scripts reach setWebSource under this exact name, which the script in
		// onPageFinished relies on.
		this.webView.addJavascriptInterface(this,"BasicWebViewClient");
		this.historyStack = new Stack<String>();
		if (LOCATION_OFFLINE == null) {
			LOCATION_OFFLINE = webView.getContext().getFilesDir() + File.separator + "webcache" + File.separator;
		}
	}

	/**
	 * Needs two entries because goBack loads the one below the top.
	 */
	public boolean canGoBack() {
		return historyStack.size() > 1;
	}
	
	private Menu getMenuFromMainUrl(String url) {
		if (url != null) {
			for (Menu menu : listMenu) {
				// A menu matches on its index URL or menu URL, and LOGIN menus also match the two
				// bundled login asset pages; the first match wins.
				if (url.equals(menu.getIndexUrl()) || url.equals(menu.getMenuUrl(false))
						|| ("LOGIN".equals(menu.getType()) && (url.equals("file:///android_asset/login.php") || url.equals("file:///android_asset/success.php")))) {
					return menu;
				}
			}
		}
		return null;
	}
	
	public void start(String url) {
		isOnline = AppUtil.isOnline(mContext);
		// Starts a fresh redirect chain and clears any offline substitute from the previous
		// navigation.
		redirectsList.clear();
		currentOfflineLoading = "";
		if(!isOnline) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		webView.loadUrl(url);
	}
	
	public void goBack() {
		// Loads rather than pops; onPageFinished pops once the finished URL equals this second
		// entry, and calling this with fewer than two entries throws.
		webView.loadUrl(historyStack.get(historyStack.size() -2));
	}
	
	@JavascriptInterface
	public void setWebSource(String html, final String url) {
		if (url == null || !pendingSourceUrls.remove(url)) {
			return;
		}
		new AsyncTask<String, Void, Void>() {
			OutputStream os = null;
			
			@Override
			protected Void doInBackground(String... params) {
				// isOnline is read when the task runs, and the error page is never saved.
				if(config.isOfflineModeEnabled() && isOnline && !"file:///android_asset/error.html".equals(url)) {
					// The chain is taken and the field replaced with a new list so later
					// navigations start their own chain; the final URL is added if onPageStarted
					// missed it.
					ArrayList<String> redirectChain = redirectsList;
					redirectsList = new ArrayList<String>();					
					if(!redirectChain.contains(url)) {
						redirectChain.add(url);
					}
					SQLiteInitializeMenu initializeOffline = new SQLiteInitializeMenu(mContext);
					initializeOffline.open();
					// An existing file for the URL is reused, so saving the same page again
					// overwrites it.
					String targetDirectory = initializeOffline.getTrOfflineFile(url);
					if(targetDirectory == null) {
						// A new file is named by the current time and every chain URL is stored
						// against it, so a chain of A redirecting to B lets an offline start at A
						// or B find the page.
						targetDirectory = LOCATION_OFFLINE + System.currentTimeMillis();
						String waktu = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
						for (String redirectUrl : redirectChain) {
							initializeOffline.insertTrOfflineFile(redirectUrl, targetDirectory, waktu);
						} 
					}
					initializeOffline.close();
					try {
						File directory = new File(LOCATION_OFFLINE);
						if(!directory.exists()) {
							directory.mkdirs();
						}
						
						File fileOffline = new File(targetDirectory);
						if(!fileOffline.exists()) {
							fileOffline.createNewFile();
						}
						os = new FileOutputStream(targetDirectory);
						OutputStreamWriter outputStreamWriter = new OutputStreamWriter(os);
						// Compressed text is written with the default charset and read back in
						// onPageStarted with new String and decompressFromUTF16.
						outputStreamWriter.write(LZString.compressToUTF16(html));
						outputStreamWriter.close();
					}catch (Exception e) {
						System.out.println("Error , can't save the html page because "+e.toString());
					}
				}
				
				return null;
			}
			
		}.execute();
		
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean isReservedUrl = false;
		
		// A URL containing any blocked fragment is dropped and the original URL reloaded.
		if (config.isAdsBlockEnabled()) {
			for (String ads : blockedAds) {
				if (url.contains(ads)) {
					webView.loadUrl(webView.getOriginalUrl());
					return true;
				}
			}
		}
		
		// A download link is reported and the navigation consumed by returning true.
		for (String ext : extension) {
			if (url.endsWith(ext)) {
				callback.onDownloadLinkReceived(url);
				isReservedUrl = true;
				break;
			}
		}

		if (isReservedUrl == false) {
			Menu menu= getMenuFromMainUrl(url);
			if (menu != null) {
				// Menu pages always load inside this WebView.
				return false;
			} else {
				try {
					URL pageUrl = new URL(view.getUrl());
					URL linkUrl = new URL(url);
					// Links to another host open in an outside app via ACTION_VIEW; same-host
					// links return false and load here, and a malformed URL is only logged.
					if (pageUrl.getHost() != null && !pageUrl.getHost().equals(linkUrl.getHost())) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						mContext.startActivity(browserIntent);
						isReservedUrl = true;
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return isReservedUrl;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if(isOnline && config.isOfflineModeEnabled()) {
			// the url goes into a single-quoted JS string literal
			String escapedUrl = url.replace("\\", "\\\\").replace("'", "\\'");
			// Registered before injection so setWebSource accepts the reply.
			pendingSourceUrls.add(url);
			// Rebuilds the doctype, for example "<!DOCTYPE html>" when there is no public or
			// system id, then appends the html element's outer HTML.
			view.loadUrl("javascript:BasicWebViewClient.setWebSource('<!DOCTYPE '"
						+" +  document.doctype.name"
						+" +(document.doctype.publicId?' PUBLIC \"' +  document.doctype.publicId + '\"':'')"
						+" +(document.doctype.systemId?' \"' + document.doctype.systemId + '\"':'') + '>'"
						+" +document.getElementsByTagName('html')[0].outerHTML,'"+escapedUrl+"');");
		}
		String lastSecondUrl = null;
		String lastUrl = null;
		
		if (historyStack.size() > 1) {
			lastSecondUrl = historyStack.get(historyStack.size() - 2);
		}
		if (!historyStack.empty()) {
			lastUrl = historyStack.peek();
		}
		
		// With stack [A, B], finishing A after goBack pops to [A]; finishing C pushes to [A, B,
		// C]; finishing B again leaves it unchanged.
		if(view.getUrl().equals(lastSecondUrl)) {
			historyStack.pop();
		} else {
			if(!view.getUrl().equals(lastUrl)) {
				historyStack.push(view.getUrl());
			}
		}
		
		Menu menu = getMenuFromMainUrl(view.getUrl());
		// A menu page resets history to one entry, so canGoBack is false there.
		if(menu != null) {
			webView.clearHistory();
			this.historyStack.clear();
			this.historyStack.add(view.getUrl());
		}
		// Runs after the history update so the host sees the new state.
		callback.onPageFinished(menu != null, menu);
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		// Loading stops for mailto, but the rest of the method still runs.
		if (url.startsWith("mailto")) {
			view.stopLoading();
		}
		
		// Any URL containing signInFailed ends handling here.
		if (url.contains("signInFailed")) {
			view.stopLoading();
			callback.onSignInFailed();
			return;
		}

		if (config.isAdsBlockEnabled()) {
			for (String ads : blockedAds) {
				if (url.contains(ads)) {
				}
			}
		}
		
		boolean currentOnline = AppUtil.isOnline(mContext);
		Menu menu = getMenuFromMainUrl(url);
		callback.onPageStarted(menu);

		// On a connectivity change the load is stopped, the cache mode switched and the same URL
		// reloaded, which re-enters this method with matching state.
		if(currentOnline != isOnline) {
			view.stopLoading();
			isOnline = currentOnline;
			if (!isOnline) {
				view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			} else {
				view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			}
			view.loadUrl(url);
			return;
		}
		
		// Each distinct URL of the chain is recorded until setWebSource takes the list.
		if(isOnline && !redirectsList.contains(url)) {
			redirectsList.add(url);
		} 
		
		// Offline, any URL not already being substituted is replaced by a saved file or the error
		// page.
		if(!isOnline && !currentOfflineLoading.equals(url)) {
			SQLiteInitializeMenu db = new SQLiteInitializeMenu(mContext);
			db.open();
			String fileUrl = db.getTrOfflineFile(url);
			
			if(fileUrl==null) {
				try {
					InputStream input = webView.getContext().getAssets().open("error.html");
					// available is taken as the whole size, and a single read fills the buffer.
					byte[] buffer = new byte[input.available()];
					input.read(buffer);

					String str = new String(buffer);
					view.stopLoading();
					currentOfflineLoading = "file:///android_asset/error.html";
					// The original URL is kept as the history URL of the error page.
					view.loadDataWithBaseURL("file:///android_asset/error.html", str, "text/html", "UTF-8",url);
					input.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				try {
					FileInputStream input = new FileInputStream(fileUrl);
					byte[] buffer = new byte[input.available()];
					input.read(buffer);
					String redirectedUrl = db.getLastRedirectUrl(fileUrl);

					String str = new String(buffer);
					view.stopLoading();
					// The URL from getLastRedirectUrl serves as base, history URL and
					// currentOfflineLoading for the saved page.
					currentOfflineLoading = redirectedUrl;
					view.loadDataWithBaseURL(redirectedUrl, LZString.decompressFromUTF16(str),"text/html","UTF-8",redirectedUrl);
					input.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			db.close();
		}
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Errors are replaced with the error page only while online.
		if(isOnline) {
			view.loadUrl("file:///android_asset/error.html");	
		} 
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		// Each loaded resource is logged only when the debug flag is set.
		if (WsConfig.showDebugLog) {
			Log.v("MainActivity[LOAD WEB]", url);
		}
		super.onLoadResource(view, url);
	}
	
	public interface Callback {

		public void onSignInFailed();

		public void onPageStarted(Menu menu);

		public void onDownloadLinkReceived(String url);

		public void onPageFinished(boolean isMenuPage, Menu menu);

	}

}
