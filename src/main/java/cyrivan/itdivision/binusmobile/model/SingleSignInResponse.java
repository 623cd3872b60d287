/*
 * Parses a sign-in JSON reply into its token, username, photo path, time and a filtered list of
 * menu entries.
 */
package cyrivan.itdivision.binusmobile.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleSignInResponse {

    private String token;
    private String username;
    private String photoPath;
    private String time;
    private List<String[]> menu;

    /**
     * The scalar fields use optString, so a missing key gives an empty string, while a missing
     * menu array or trmenu object throws JSONException. Only ids from menu that are also keys in
     * trmenu are kept, in array order, each stored as {menuId, transactionId}. For menu ["A","B"]
     * and trmenu {"A":"x"}, the list is [{"A","x"}].
     */
    public SingleSignInResponse(String jsonObjectString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonObjectString);
        this.token = jsonObject.optString("token");
        this.username = jsonObject.optString("username");
        this.photoPath = jsonObject.optString("fotoPath");
        this.time = jsonObject.optString("time");

        JSONArray menuLs = jsonObject.getJSONArray("menu");
        JSONObject menuTr = jsonObject.getJSONObject("trmenu");

        menu = new ArrayList<String[]>();
        for (int i = 0; i < menuLs.length(); i++) {
            String menuId = menuLs.getString(i);
            if (menuTr.has(menuId)) {
                this.menu.add(new String[]{menuId, menuTr.getString(menuId)});
            }
        }
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getTime() {
        return time;
    }

    public List<String[]> getMenu() {
        return menu;
    }

}
