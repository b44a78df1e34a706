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
    public ArrayList<Object> items;
    public ArrayList<Object> posters;
    public Post gameZone;
    public String packets;
    public String feedItems;
    public String category;
    public String tabs;
    public String sortOrder;
    public String keyword;
}
