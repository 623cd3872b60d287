package cyrivan.itdivision.binusmobile.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import cyrivan.itdivision.binusmobile.R;

import java.io.File;

/**
 * Device and app helpers: network state, device id, app version, files and the notification icon.
 */
public class AppUtil {

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * The device id sent to the services: the Wi-Fi MAC address.
	 */
	public static String getWifiAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getConnectionInfo().getMacAddress();
	}

	public static int getAppVersion(Context context) {
		try {
			// Flags 0: only the version code is needed.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Our own package is always installed
			throw new RuntimeException("Could not get package info: " + e);
		}
	}

	/**
	 * Deletes a file or a directory with everything in it.
	 */
	public static void deleteDirectory(File path) {
		File[] files = path.listFiles();
		// listFiles gives null for a plain file or on a read error, so only the file itself is
		// deleted.
		if (files != null) {
			for (File file : files)
				deleteDirectory(file);
		}
		// Children go first, since a directory must be empty to delete. The result is ignored.
		path.delete();
	}

	/**
	 * Lollipop and later show small icons as white silhouettes, so they get the silhouette icon.
	 */
	public static int getNotificationIcon() {
		// Older versions use the full-colour launcher icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			return R.drawable.ic_notification;
		return R.drawable.ic_launcher;
	}
}
