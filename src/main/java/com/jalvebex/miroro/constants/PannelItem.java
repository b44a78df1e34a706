package com.jalvebex.miroro.constants;

import java.util.ArrayList;
import java.util.List;

public class PannelItem implements java.io.Serializable {
    public ArrayList<ListItem> listItems;
    public ArrayList<Object> items;
    public String iconUrl;
    public String title;
    public String moreItem;
    public String icon;
    public String headerItem;
}
