/*
 * Turns rows of a feature/status table into four on-off switches: ad blocking, NFC reading,
 * offline mode and push messages. The constructor reads the whole cursor once, and the getters
 * just return the stored flags.
 */
package cyrivan.itdivision.binusmobile.model;

import android.database.Cursor;

public class Config {
	public static final String KEY_CONFIG_FEATURE = "feature";
	public static final String KEY_CONFIG_STATUS = "status";
	public static final String KEY_CONFIG_TIME = "auditedTime";
	
	private boolean isAdsBlockEnabled;
	private boolean isNfcEnabled;
	private boolean isOfflineModeEnabled;
	private boolean isPushMessageEnabled;
	
	public Config(Cursor c){
		// Columns are found by name and the cursor is moved back to its first row, so its earlier
		// position does not matter.
		int iFeature = c.getColumnIndex(KEY_CONFIG_FEATURE);
		int iStatus = c.getColumnIndex(KEY_CONFIG_STATUS);			
		c.moveToFirst();
		while(c.isAfterLast() == false){
			String featureName = c.getString(iFeature);
			// Only a status of exactly "1" enables a feature; any other value, or null, disables
			// it. Names are trimmed before matching and unknown names are skipped. A feature with
			// no row stays false, and when a name repeats, the last row wins.
			boolean isEnabled = "1".equals(c.getString(iStatus));
			
			if("Adsblock".equals(featureName.trim())){
				isAdsBlockEnabled = isEnabled;
			}
			else if("NFC Reader".equals(featureName.trim())){
				isNfcEnabled = isEnabled;
			}
			else if("Offline Mode".equals(featureName.trim())){
				isOfflineModeEnabled = isEnabled;
			}
			else if("Push Message".equals(featureName.trim())){
				isPushMessageEnabled = isEnabled;
			}
				
			c.moveToNext();
		}
	}	
	
	public boolean isAdsBlockEnabled() {
		return isAdsBlockEnabled;
	}

	public boolean isNfcEnabled() {
		return isNfcEnabled;
	}

	public boolean isOfflineModeEnabled() {
		return isOfflineModeEnabled;
	}

	public boolean isPushMessageEnabled() {
		return isPushMessageEnabled;
	}

}
