package com.jalvebex.miroro.data;

import java.util.ArrayList;
import java.util.List;

public class CategoryListData implements java.io.Serializable {
    public String breakpoint;
    public String subTitle;
    public String name;
    public ArrayList<Object> subNavList;
    public ArrayList<Object> navItems;
    public ArrayList<Packet> panels;
    public ArrayList<CategoryItem> items;
    public ArrayList<Object> posters;
    public Post gameZone;
    public ArrayList<Packet> packets;
    public ArrayList<CategoryItem> feedItems;
    public Post category;
    public ArrayList<Group> tabs;
    public String sortOrder;
    public String keyword;
}
