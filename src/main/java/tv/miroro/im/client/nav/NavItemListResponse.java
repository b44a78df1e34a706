/*
 * Holds a named, styled list of NavItem, the type GetOnlineRoomsCallback delivers on success; the
 * setters keep the name and the list non-null.
 */
package tv.miroro.im.client.nav;

import java.util.ArrayList;
import java.util.List;

public class NavItemListResponse {

    private String name = "";
    private int style = 1;
    private List<NavItem> navItemList = new ArrayList<NavItem>();

    public NavItemListResponse() {
    }

    public String getName() {
        return name;
    }

    public void setName(String s) {
        name = (s != null ? s : "");
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public List<NavItem> getNavItemList() {
        return navItemList;
    }

    public void setNavItemList(List<NavItem> list) {
        // Null becomes a fresh empty list, so callers can iterate getNavItemList without a null
        // check; a non-null list is stored as it is, not copied.
        navItemList = (list != null ? list : new ArrayList<NavItem>());
    }

    @Override
    public String toString() {
        return "NavItemListResponse [name=" + name + ", style=" + style + ", navItemList=" + navItemList + "]";
    }

}
