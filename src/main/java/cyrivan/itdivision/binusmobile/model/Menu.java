/*
 * Describes one menu entry: its ids, name, icon, addresses, type, version and sign-in data, built
 * from a database cursor or from just an id and a transaction id. For SIGNIN menus, getMenuUrl and
 * getSignOutUrl Base64-encode the token from setToken together with the transaction id into a
 * "param" query value; the menu address also includes the menu id. LOGIN menus point at the
 * bundled login page. Every other case returns the stored address unchanged. The static helpers
 * flatten a list of menus into parallel arrays of ids or transaction ids.
 */
package cyrivan.itdivision.binusmobile.model;

import android.database.Cursor;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class Menu {
	public static final String KEY_MENU_ID = "menuID";

	public static final String KEY_MENU_NAME = "menuName";
	public static final String KEY_MENU_ICON = "menuIcon";
	public static final String KEY_INDEX_URL = "indexURL";
	public static final String KEY_MENU_URL = "menuURL";
	public static final String KEY_CALENDAR_URL = "calendarURL";
	
	public static final String KEY_MENU_TYPE = "menuType";
	public static final String KEY_MENU_VERSION = "menuVersion";
	public static final String KEY_SIGNIN_URL = "signInURL";
	public static final String KEY_SIGNOUT_URL = "signOutURL";

	public static final String TYPE_NATIVE = "NATIVE";
	public static final String TYPE_SIGNIN = "SIGNIN";
	public static final String TYPE_GUEST = "GUEST";
	public static final String TYPE_LOGIN = "LOGIN";
	
	public static final String DEFAULT_LOGIN_URL = "file:///android_asset/login.php";
	public static final String DEFAULT_ERROR_URL = 	"file:///android_asset/error.html";
	public static final String DEFAULT_SUCCESS_URL = "file:///android_asset/success.php";
	
	private String id;
	private String name;
	private String icon;
	private String indexUrl;
	private String menuUrl;
	private String type;
	private String version;
	private String signInUrl;
	private String signOutUrl;
	/**
	 * Cached menu address prefix ending in "&flag=", built on the first SIGNIN call to getMenuUrl.
	 */
	private String parameterizedMenuUrl;
	private String transactionId;
	
	private String token;
	
	public Menu(String menuId, String transactionId) {
		this.id = menuId;
		this.transactionId = transactionId;
	}
	
	/**
	 * Copies the transaction id of the first menu in the list with the same id; if none matches,
	 * it stays null.
	 */
	public Menu(String menuId, List<Menu> menu) {
		this.id = menuId;
		
		// Find the specific menu based on the ID and get the transaction id
		for (int i = 0; i < menu.size(); i++) {					//get transaction ID from Menu
			if(menu.get(i).getId().equals(menuId)){
				this.setTransactionId((menu.get(i)).getTransactionId());
				break;
			}
		}		
	}

	/**
	 * Reads each column by name without moving the cursor, so the cursor must already be on the
	 * wanted row; column order does not matter.
	 */
	public Menu(Cursor cursor) {
		int iId = cursor.getColumnIndex(KEY_MENU_ID);
		int iName = cursor.getColumnIndex(KEY_MENU_NAME);			
		int iIcon = cursor.getColumnIndex(KEY_MENU_ICON);
		int iMenuUrl = cursor.getColumnIndex(KEY_MENU_URL);
		int iIndexUrl = cursor.getColumnIndex(KEY_INDEX_URL);
		int iType = cursor.getColumnIndex(KEY_MENU_TYPE);
		int iVersion = cursor.getColumnIndex(KEY_MENU_VERSION);
		int iSignInUrl = cursor.getColumnIndex(KEY_SIGNIN_URL);
		int iSignOutUrl = cursor.getColumnIndex(KEY_SIGNOUT_URL);	
			
		this.id = cursor.getString(iId);
		this.name = cursor.getString(iName);
		this.icon = cursor.getString(iIcon);
		this.menuUrl = cursor.getString(iMenuUrl);
		this.indexUrl = cursor.getString(iIndexUrl);
		this.type = cursor.getString(iType);
		this.version = cursor.getString(iVersion);		
		this.signInUrl = cursor.getString(iSignInUrl);
		this.signOutUrl = cursor.getString(iSignOutUrl);
		
		// Trimmed so that padded values such as "SIGNIN " still match the TYPE_ constants.
		if(this.type != null){
			this.type = this.type.trim();
		}
	}
	
	/**
	 * getAllMenuId and getAllTrId both follow the list order, so the same index refers to the same
	 * menu in both arrays.
	 */
	public static String[] getAllMenuId(List<Menu> menu) {
		String[] menuId = new String[menu.size()];
		for (int i = 0; i < menu.size(); i++) {
			menuId[i] = menu.get(i).getId();
		}
		return menuId;
	}
	
	public static String[] getAllTrId(List<Menu> menu) {
		String[] trId = new String[menu.size()];
		for (int i = 0; i < menu.size(); i++) {
			trId[i] = menu.get(i).getTransactionId();
		}
		return trId;
	}
	
	public String getSignOutUrl(){
		// Requires setToken to have been called, because the parameter is built as
		// token#transactionId before encoding. If encoding fails, the plain sign-out address is
		// returned.
		if(TYPE_SIGNIN.equals(type) && transactionId != null && id != null){
			String param = token.trim()+"#"+transactionId.trim();
			try {
				param = Base64.encodeToString(param.trim().getBytes("UTF-8"), Base64.NO_WRAP);
				return signOutUrl+"/?param="+URLEncoder.encode(param, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} 
		return signOutUrl;
	}

	public String getSignInUrl() {
		return this.signInUrl;
	}
	
	public String getMenuUrl(boolean isForce){
		if(TYPE_SIGNIN.equals(type) && transactionId != null && id != null){
			// Once built, the cached prefix is reused, so a token, transaction id or menu id
			// changed afterwards is not picked up. isForce is appended as text, giving an address
			// ending in "&flag=true" or "&flag=false".
			if(parameterizedMenuUrl!=null){
				return parameterizedMenuUrl+isForce;
			}
			// Joins token, transaction id and menu id with "#", Base64-encodes the UTF-8 bytes
			// without line wrapping, then URL-encodes the result, since Base64 output can contain
			// '+', '/' and '='.
			String param = token.trim()+"#"+transactionId.trim()+"#"+id.trim();
			try {
				param = Base64.encodeToString(param.trim().getBytes("UTF-8"),  Base64.NO_WRAP);
				String query = menuUrl+"/?param="+URLEncoder.encode(param, "UTF-8")+"&flag=";
				parameterizedMenuUrl = query;
				return query + isForce;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if(TYPE_LOGIN.equals(type)){
			return DEFAULT_LOGIN_URL;
		}
		
		return menuUrl;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public String getVersion() {
		return version;
	}	

	public String getType() {
		return type;
	}

	public String getIndexUrl() {
		return indexUrl;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
	
	public void setTransactionId(String transactionId){
		this.transactionId = transactionId;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
}
