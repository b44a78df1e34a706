package com.jalvebex.miroro.data;

import java.util.ArrayList;
import java.util.List;

public class CategoryListData implements java.io.Serializable {
    public String breakpoint;
    public String subTitle;
    public String name;
    public ArrayList<Object> navItems = new ArrayList<>();
    public ArrayList<Packet> panels;
    public ArrayList<CategoryItem> items = new ArrayList<>();
    public ArrayList<Object> posters = new ArrayList<>();
    public ArrayList<Packet> packets;
    public ArrayList<CategoryItem> feedItems = new ArrayList<>();
    public Post category;
    public ArrayList<Group> tabs = new ArrayList<>();
    /** The second-level categories: the tabs, under the name the parser fills. */
    public ArrayList<Group> subNavList = tabs;
    public String sortOrder;
    public String keyword;
}
