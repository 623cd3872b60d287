/*
 * Builds a three-group side menu for an ExpandableListView from a flat list of Menu items.
 * populateMenu sorts each item into the guest, sign-in or native list by its type string, and
 * setMenu reruns that sort and then tells the list to redraw. A group gets a real header only when
 * its isExpandable flag is set, and populateMenu sets that flag only for the sign-in group, only
 * when it has items; other groups get an empty FrameLayout. Child rows take their text and colours
 * from their group, and in the native group also from the item name, and Glide loads each icon
 * from iconUrlPath plus the item's icon string.
 */
package cyrivan.itdivision.binusmobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cyrivan.itdivision.binusmobile.R;
import cyrivan.itdivision.binusmobile.model.Menu;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ExpandableSideMenuAdapter extends BaseExpandableListAdapter {

    /**
     * Header labels, indexed by group position 0 to 2.
     */
    private String[] GROUP_MENU_NAME = {"GUEST", "SIGN IN", "NATIVE"};
    /**
     * Per group, whether getGroupView draws a real header. populateMenu resets entries 0 and 1 and
     * can set only entry 1, so entry 2 keeps its initial false.
     */
    private boolean[] isExpandable = {false, false, false};
    private ArrayList<Menu> guestMenus = new ArrayList<>();
    private ArrayList<Menu> signInMenus = new ArrayList<>();
    private ArrayList<Menu> nativeMenu = new ArrayList<>();
    private String iconUrlPath;

    public ExpandableSideMenuAdapter(List<Menu> menus, String iconbasePath) {
        iconUrlPath = iconbasePath;
        populateMenu(menus);
    }

    /**
     * Clears all three lists first, so a repeat call through setMenu replaces the menu rather than
     * adding to it. An item whose type matches none of the strings is dropped, and a null type
     * matches nothing because each constant is on the left of equals.
     */
    private void populateMenu(List<Menu> menus) {
        guestMenus.clear();
        signInMenus.clear();
        nativeMenu.clear();
        isExpandable[0] = false;
        isExpandable[1] = false;
        for (Menu menu : menus) {
            if ("GUEST".equals(menu.getType())) {
                guestMenus.add(menu);
            } else if ("SIGNIN".equals(menu.getType())) {
                signInMenus.add(menu);
                isExpandable[1] = true;
            } else if ("NATIVE".equals(menu.getType()) || "LOGIN".equals(menu.getType())) {
                nativeMenu.add(menu);
            }
        }
    }

    /**
     * This method used to notify the adapter to refresh the menu.
     *
     * @param menus
     */
    public void setMenu(List<Menu> menus) {
        populateMenu(menus);
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getGroupCount() {
        // There are always three groups, even when a list is empty; such a group then shows its
        // header, if flagged, with no children.
        return 3;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions outside 0 to 2 report 0 children, and getGroup and getChild return null for
        // them.
        return groupPosition == 0
                ? guestMenus.size()
                : groupPosition == 1
                ? signInMenus.size()
                : groupPosition == 2
                ? nativeMenu.size()
                : 0;
    }

    @Override
    public List<Menu> getGroup(int groupPosition) {
        return groupPosition == 0
                ? guestMenus
                : groupPosition == 1
                ? signInMenus
                : groupPosition == 2
                ? nativeMenu
                : null;
    }

    @Override
    public Menu getChild(int groupPosition, int childPosition) {
        return groupPosition == 0
                ? guestMenus.get(childPosition)
                : groupPosition == 1
                ? signInMenus.get(childPosition)
                : groupPosition == 2
                ? nativeMenu.get(childPosition)
                : null;
    }

    /**
     * Every group and child id is 0; because hasStableIds returns false, the list does not rely on
     * these ids.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view;
        // Example: after setMenu with one SIGNIN item, position 1 gets the inflated header reading
        // "SIGN IN", while positions 0 and 2 each get a new empty FrameLayout on every call.
        if (isExpandable[groupPosition]) {
            // A recycled view may be one of those FrameLayout placeholders, so any view that is
            // not a LinearLayout is replaced by a fresh inflate before findViewById runs.
            if (convertView == null || !(convertView instanceof LinearLayout)) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_menu, parent, false);
            }
            TextView menuName = (TextView) convertView.findViewById(R.id.txtMenuName);
            menuName.setText(GROUP_MENU_NAME[groupPosition]);
            view = convertView;
        } else {
            view = new FrameLayout(parent.getContext());
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Recycled rows keep the colours from their last use, so each branch below sets the text
        // colour and background again.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_menu, parent, false);
        }
        TextView menuName = (TextView) convertView.findViewById(R.id.txtMenuName);
        ImageView menuIcon = (ImageView) convertView.findViewById(R.id.imgMenuIcon);

        String imageUrl = null;

        if (groupPosition == 0) {
            Menu menu = guestMenus.get(childPosition);
            menuName.setText(menu.getName());
            menuName.setTextColor(menuName.getContext().getResources().getColor(R.color.gray_text));
            convertView.setBackgroundResource(R.color.gray_soft);
            imageUrl = menu.getIcon();
        } else if (groupPosition == 1) {
            Menu menu = signInMenus.get(childPosition);
            menuName.setText(menu.getName());
            convertView.setBackgroundResource(R.color.gray_soft);
            menuName.setTextColor(menuName.getContext().getResources().getColor(R.color.gray_text));
            imageUrl = menu.getIcon();
        } else if (groupPosition == 2) {
            // Native rows default to white text, and NOTIFICATION switches back to gray. The
            // background is gray for LOGOUT, orange for BINUSIAN LOG IN and gray_soft for every
            // other item.
            Menu menu = nativeMenu.get(childPosition);
            menuName.setText(menu.getName());
            menuName.setTextColor(menuName.getContext().getResources().getColor(android.R.color.white));

            if (menu.getName().equals("NOTIFICATION")) {
                menuName.setTextColor(menuName.getContext().getResources().getColor(R.color.gray_text));
            }

            imageUrl = menu.getIcon();
            if (menu.getName().equals("LOGOUT")) {
                convertView.setBackgroundResource(R.color.gray);
            } else if (menu.getName().equals("BINUSIAN LOG IN")) {
                convertView.setBackgroundResource(R.color.orange);
            } else {
                convertView.setBackgroundResource(R.color.gray_soft);
            }
        }
        // Runs for every row, so a recycled row's old icon is replaced by the load for the current
        // item.
        Glide.with(menuIcon.getContext()).load(iconUrlPath + imageUrl).into(menuIcon);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
