/*
 * Finds which menus cannot be shown because a requirement they list is not met on the device. Only
 * the "NFC" requirement is checked, against the flag set through setNFCFeature.
 */
package cyrivan.itdivision.binusmobile.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Requirements {
	public static final String KEY_MENUID = "menuID";
	public static final String KEY_REQUIREMENT = "requirement";
	public static final String KEY_REQUIREMENTID = "requirementID";
	
	private boolean isNFCRequirementFulfilled;
	
	/**
	 * Moves the cursor back to the first row and scans every row. A menu id is added for each row
	 * whose trimmed requirement is "NFC" while the flag is false, so a menu listed twice appears
	 * twice. When the flag is true, the result is an empty array.
	 */
	public static String[] getNotFulfilledMenuId (Cursor c, Requirements requirements ) {
		List<String> notFulfilledMenuId = new ArrayList<String>();
		
		int iMenuID = c.getColumnIndex(Requirements.KEY_MENUID);
		int iRequirement = c.getColumnIndex(Requirements.KEY_REQUIREMENT);
					
		c.moveToFirst();
		while(c.isAfterLast() == false){
			String menuID = c.getString(iMenuID);
			String requirement = c.getString(iRequirement);
			
			if("NFC".equals(requirement.trim()) && !requirements.isNFCRequirementFulfilled()){
				notFulfilledMenuId.add(menuID);
			}
				
			c.moveToNext();
		}
		
		return notFulfilledMenuId.toArray(new String[notFulfilledMenuId.size()]);
	}
	public void setNFCFeature(boolean isFulfilled) {
		this.isNFCRequirementFulfilled = isFulfilled;
	}
	public boolean isNFCRequirementFulfilled(){
		return this.isNFCRequirementFulfilled;
	}
	
}
