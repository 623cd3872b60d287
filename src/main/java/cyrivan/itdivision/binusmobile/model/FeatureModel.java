/*
 * Holds one feature's ids, names, image path and the calendar data used to call a calendar web
 * service. A feature is built either from a database row, or from a menu id plus the menu list,
 * taking the transaction id of the matching menu. Static helpers set a calendar update time on the
 * matching feature in a list, build request parameters from a feature's transaction id and last
 * update time, and collect feature ids.
 */
package cyrivan.itdivision.binusmobile.model;

import android.database.Cursor;

import cyrivan.itdivision.binusmobile.module.WsConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeatureModel {
	private String featureId, featureName,		
			menuId, menuName, 
			calendarUpdateTime,					//is null until get the result from web service
			calendarURL, transactionId,			// TransactionID is for calendarWebservice
			imagePath;
	
	/**
	 * Reads columns by position, so the query must select feature id, menu id, feature name, menu
	 * name and image path in exactly that order.
	 */
	public FeatureModel(Cursor cursor){
		setFeatureId(cursor.getString(0));
		setMenuId(cursor.getString(1));
		setFeatureName(cursor.getString(2));
		setMenuName(cursor.getString(3));
		setImagePath(cursor.getString(4));
	}
	
	/**
	 * Names and calendarUpdateTime stay null here, and transactionId stays null if no menu in the
	 * list has this menuId.
	 */
	public FeatureModel(String featureId, String menuId, 
			String calendarURL, List<Menu> menu) {
		super();
		this.featureId = featureId;
		this.menuId = menuId;
		this.calendarURL = calendarURL;
		
		//If menuId is the same compare with the IDs in the menu, then copy the transactionID into FeatureModel
		for (int i = 0; i < menu.size(); i++) {					//get transaction ID from Menu
			if(menuId.equals((menu.get(i)).getId())){
				this.setTransactionId((menu.get(i)).getTransactionId());
				break;
			}
		}		
	}

	/**
	 * Changes only the first feature whose id matches, in place, and returns the same list; with
	 * no match the list comes back unchanged.
	 */
	public static List<FeatureModel> setCalendarUpdateTime(String calendarUpdateTime, String featureId, List<FeatureModel> featureModelList) {
		for (int i = 0; i < featureModelList.size(); i++) {					//set update time on the matching feature
			if(featureId.equals((featureModelList.get(i)).getFeatureId())){
				featureModelList.get(i).setCalendarUpdateTime(calendarUpdateTime);
				break;
			}
		}	
		
		return featureModelList;
	}
	
	public static Map<String, String> getParamTrIdAndAuditedTime(FeatureModel featureModel) {
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("transactionid", featureModel.getTransactionId());
		// A missing update time is sent as an empty string rather than null, so all three keys
		// always carry a value.
		params.put("auditedtime", 	(featureModel.getCalendarUpdateTime() == null) 
				? "" : featureModel.getCalendarUpdateTime());
		params.put("apikey", 		(new WsConfig()).wsCalendar());
		
		return params;
	}
	
	/**
	 * Ids keep the list's order; an empty list gives an empty array.
	 */
	public static String[] getAllFeatureId(List<FeatureModel> featureModels) {
		String[] featureId = new  String[featureModels.size()];
		
		for (int i = 0; i < featureModels.size(); i++) {
			featureId[i] = featureModels.get(i).getFeatureId();
		}
		
		return featureId;
	}
	
	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getFeatureId() {
		return featureId;
	}

	public void setFeatureId(String featureId) {
		this.featureId = featureId;
	}
	
	public String getFeatureName() {
		return featureName;
	}

	public void setFeatureName(String featureName) {
		this.featureName = featureName;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}	
	
	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	
	public String getCalendarUpdateTime() {
		return calendarUpdateTime;
	}

	public void setCalendarUpdateTime(String calendarUpdateTime) {
		this.calendarUpdateTime = calendarUpdateTime;
	}

	public String getCalendarURL() {
		return calendarURL;
	}

	public void setCalendarURL(String calendarURL) {
		this.calendarURL = calendarURL;
	}
	
	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
}
