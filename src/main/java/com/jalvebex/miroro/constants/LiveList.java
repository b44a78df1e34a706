package com.jalvebex.miroro.constants;

import java.util.ArrayList;
import java.util.List;

public class LiveList implements java.io.Serializable {
    public ArrayList<Object> items;
    public ArrayList<GameTabItem> tabs;
    public ArrayList<ListItem> recommendItems;
    public ArrayList<GameTabItem> tabItems;
    public String primaryExtra;
    public String secondaryExtra;
}
